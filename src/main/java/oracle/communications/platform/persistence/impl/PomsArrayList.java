package oracle.communications.platform.persistence.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Spliterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.util.Utils;

/**
 * PomsArrayList class
 * 
 *
 * @param <E>
 */
public class PomsArrayList<E> extends ArrayList<E> {

	/** Default serialVersionUID  */
	protected static final long serialVersionUID = 1L;

	/**
	 * Shared across all lists and threads, keyed by element class name plus method name, so each
	 * reflective lookup runs once per class.
	 */
	private static Map<String, Method> methods = new ConcurrentHashMap<String, Method>();

	/**
	 * The delegate that holds the real elements; most overrides read and write this list, not the
	 * inherited ArrayList storage.
	 */
	protected List<E> list = new ArrayList<E>();
	protected Class elementClass;
	protected String orderName;
	protected String attrName;
	protected Persistent entity;
	protected Class entityInterface;
	protected String otherSide;
	protected boolean isManyToMany;
	protected boolean elementIsPersistent = false;
	protected boolean isDependent = false;

	/**
	 * Constructor
	 */
	public PomsArrayList() {

	}

	/**
	 * Constructor
	 *
	 * @param list
	 * @param entity
	 * @param orderName
	 * @param attrName
	 * @param entityInterface
	 * @param elementClass
	 * @param otherSide
	 * @param isManyToMany
	 * @param isDependent
	 */
	@SuppressWarnings("unchecked")
	public PomsArrayList(List<E> list, Persistent entity, String orderName, String attrName,
			Class entityInterface, Class elementClass, String otherSide, boolean isManyToMany, boolean isDependent) {
		// Unwraps another PomsArrayList so wrappers never nest and both share the same backing
		// list.
		if (list instanceof PomsArrayList) {
			this.list = ((PomsArrayList) list).list;
		} else {
			this.list = list;
		}
		// A null list is replaced by an empty one, so later calls never meet a null delegate.
		if (this.list == null) {
			this.list = new ArrayList<E>();
		}
		this.entity = entity;
		this.entityInterface = entityInterface;
		this.orderName = orderName;
		this.elementClass = elementClass;
		this.attrName = attrName;
		this.otherSide = otherSide;
		this.isManyToMany = isManyToMany;
		this.isDependent = isDependent;
		// With no element class, elements are treated as non-persistent and persistRelationship
		// does nothing.
		if (elementClass != null)
			this.elementIsPersistent = Persistent.class.isAssignableFrom(elementClass);
		// Runs last so subclasses see every field set.
		postConstruct();
	}

	/**
	 * postConstruct method
	 */
	public void postConstruct() {
	}

	/**
	 * getAttributeMethod method.
	 * 
	 * @return attribute Method
	 */
	protected Method getAttributeMethod() {
		// Returns null when either attrName or entity is null.
		if (this.attrName == null || this.entity == null)
			return null;

		// The key joins class and getter name, for example a class Foo with attribute "owner"
		// gives "Foo.getOwner".
		String methodName = this.getter(this.attrName);
		String key = this.entity.getClass().getName() + "." + methodName;

		Method method = methods.get(key);
		if (method != null) {
			return method;
		}

		try {
			// Lookup failures are printed and null is returned, so callers just skip the inverse
			// update.
			method = this.entity.getClass().getMethod(methodName);
			if (method != null) {
				methods.put(key, method);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return method;
	}

	/**
	 * getOrderMethod method.
	 * 
	 * @return order Method
	 */
	protected Method getOrderMethod() {
		return null;
	}

	/**
	 * setOrderMethod method.
	 * 
	 * @return Method
	 */
	protected Method setOrderMethod() {
		return null;
	}

	/**
	 * getOtherSideMethod method.
	 * 
	 * @return side Method
	 */
	protected Method getOtherSideMethod() {
		// Without otherSide, element class or owner interface there is no inverse side to
		// maintain.
		if (this.otherSide == null || this.elementClass == null || this.entityInterface == null)
			return null;

		String methodName = this.getter(this.otherSide);
		String key = this.elementClass.getName() + "." + methodName;

		Method method = methods.get(key);
		if (method != null) {
			return method;
		}

		try {
			method = this.elementClass.getMethod(methodName);
			if (method != null) {
				methods.put(key, method);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return method;
	}

	/**
	 * setOtherSideMethod method.
	 * 
	 * @return (setter) Method
	 */
	protected Method setOtherSideMethod() {
		if (this.otherSide == null || this.elementClass == null || this.entityInterface == null)
			return null;

		// Shares the cache with getters; the set prefix keeps keys distinct for the same property.
		String methodName = this.setter(this.otherSide);
		String key = this.elementClass.getName() + "." + methodName;

		Method method = methods.get(key);
		if (method != null) {
			return method;
		}

		try {
			// The setter must take the owner interface and a boolean; any other signature is not
			// found.
			method = this.elementClass.getMethod(methodName, this.entityInterface, boolean.class);
			if (method != null) {
				methods.put(key, method);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return method;
	}

	/**
	 * getter method.
	 * 
	 * @param propertyName
	 * @return Method as string
	 */
	protected String getter(String propertyName) {
		// Capitalises only the first character: "owner" becomes "getOwner". An empty name throws
		// from substring.
		return "get" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
	}

	/**
	 * setter method.
	 * 
	 * @param propertyName
	 * @return Method as string
	 */
	protected String setter(String propertyName) {
		return "set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
	}

	/**
	 * getProxy method.
	 * 
	 * @return List<E>
	 */
	public List<E> getProxy() {
		return this.list;
	}

	/**
	 * setProxy method.
	 * 
	 * @param proxy
	 */
	public void setProxy(List<E> proxy) {
		this.list = proxy;
	}

	/**
	 * add method
	 * 
	 * E object to add
	 */
	@Override
	public boolean add(E obj) {
		// A false preAdd vetoes the add entirely; nothing is persisted or linked.
		if (!this.preAdd(obj))
			return false;
		// Persisting only happens for elements not yet present, but duplicates are still appended
		// below.
		if (!this.list.contains(obj)) {
			this.persistRelationship(obj);
		}
		// The inverse side is updated only after the element is really in the list.
		boolean result = this.list.add(obj);
		if (result) {
			this.postAdd(obj);
		}
		return result;
	}

	/**
	 * preAdd method
	 * 
	 * E obj
	 * 
	 * @return boolean
	 */
	protected boolean preAdd(E obj) {
		return true;
	}

	/**
	 * wrapperAdd method
	 * 
	 * E object to add
	 */
	public boolean wrapperAdd(E obj) {
		return super.add(obj);
	}

	@Override
	public void add(int index, E obj) {
		// An element already present is handed to processAddExistingElement, which here does
		// nothing, so indexed add never duplicates.
		if (this.contains(obj)) {
			this.processAddExistingElement(index, obj);
			return;
		}
		this.addElement(index, obj);
	}

	/**
	 * addElement method
	 * 
	 * @param index
	 * @param obj
	 */
	protected void addElement(int index, E obj) {
		// preAdd may move the index or return -1 to cancel the insert.
		index = this.preAdd(index, obj);
		if (index == -1) {
			return;
		}
		this.persistRelationship(obj);
		this.list.add(index, obj);
		this.postAdd(obj);
	}

	/**
	 * processAddExistingElement method
	 * 
	 * @param index
	 * @param obj
	 */
	public void processAddExistingElement(int index, E obj) {

	}

	/**
	 * preAdd method
	 * 
	 * @param index
	 * @param obj
	 * 
	 * @returns integer index
	 */
	protected int preAdd(int index, E obj) {
		return index;
	}

	/**
	 * wrapper add method
	 * 
	 * @param index
	 * @param obj
	 */
	public void wrapperAdd(int index, E obj) {
		super.add(index, obj);
	}

	/**
	 * persistRelationship method
	 * 
	 * @param obj
	 */
	protected void persistRelationship(E obj) {
		// Keeps both ends persisted inside a transaction: whichever side is transient is persisted
		// when the other is already persistent.
		if (obj == null || this.entity == null)
			return;
		if (this.elementIsPersistent) {
			PersistentBaseImpl mgr = (PersistentBaseImpl) this.entity;
			Persistent pobj = (Persistent) obj;

			// Outside a transaction, or for a deleted element, nothing is persisted.
			if (this.entity.isTransactional()) {
				if (!pobj.isDeleted()) {
					if (this.entity.isPersistent() && pobj.isTransient()) {
						mgr.getPersistenceManager().persist(pobj);
					} else if (pobj.isPersistent() && this.entity.isTransient()) {
						mgr.getPersistenceManager().persist(this.entity);
					}
				}
			}
		}
	}

	/**
	 * postAdd method
	 * 
	 * @param obj
	 */
	protected void postAdd(E obj) {
		// Updates the inverse side: a single owner reference for one-to-many, the other collection
		// for many-to-many.
		if (obj == null || this.entity == null)
			return;
		Method method = null;

		if (!isManyToMany) {
			method = this.setOtherSideMethod();
			if (method != null) {
				try {
					// The false flag is passed to the element setter along with the owner.
					method.invoke(obj, this.entity, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			method = this.getOtherSideMethod();
			if (method != null) {
				try {
					Collection cltn = (Collection) method.invoke(obj);
					if (cltn != null) {
						// Checked first so the owner appears at most once in the other side's
						// collection.
						if (!cltn.contains(this.entity)) {
							cltn.add(this.entity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * postRemove method
	 * 
	 * @param obj
	 */
	protected void postRemove(E obj) {
		if (obj == null || this.entity == null)
			return;
		Method method = null;

		if (!this.isManyToMany) {
			method = this.setOtherSideMethod();
			if (method != null) {
				try {
					// Clears the element's owner reference by passing null with the same false
					// flag.
					method.invoke(obj, null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			method = this.getOtherSideMethod();
			if (method != null) {
				try {
					Collection cltn = (Collection) method.invoke(obj);
					if (cltn != null) {
						if (cltn.contains(this.entity)) {
							cltn.remove(this.entity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	/**
	 * addAll method
	 * 
	 * @param cltn
	 */
	public boolean addAll(Collection<? extends E> cltn) {
		// Appends by inserting at the current end, so each element goes through the indexed add
		// rules.
		return this.addAll(this.list.size(), cltn);
	}

	/**
	 * wrapper addAll.
	 * 
	 * @param cltn
	 * @return addAll super
	 */
	public boolean wrapperAddAll(Collection<? extends E> cltn) {
		return super.addAll(cltn);
	}

	@Override
	/**
	 * addAll method
	 * 
	 * @param index
	 * @param cltn
	 */
	public boolean addAll(int index, Collection<? extends E> cltn) {
		// Null or empty input is a no-op and reports false.
		if (cltn == null || cltn.size() == 0)
			return false;
		// The bound check is against the delegate list, matching List.addAll semantics.
		if (index < 0 || index > this.list.size())
			throw new IndexOutOfBoundsException(
					"The specified index " + index + " is less than zero or greater than current list size");
		int i = 0;
		for (E element : cltn) {
			// Elements already present are skipped by add; only elements really inserted advance i.
			int size = this.list.size();
			this.add(i + index, element);
			if (this.list.size() > size)
				i++;
		}
		// Reports false when every element was already present and nothing changed.
		return i > 0;
	}

	/**
	 * wrapper addAll.
	 * 
	 * @param cltn
	 * @return addAll super
	 */
	public boolean wrapperAddAll(int index, Collection<? extends E> cltn) {
		return super.addAll(index, cltn);
	}

	@Override
	/**
	 * clear method
	 */
	public void clear() {
		// Removes through the wrapping iterator so each element's inverse side is cleared.
		preClear();
		Iterator<E> itr = this.iterator();
		while (itr.hasNext()) {
			itr.next();
			itr.remove();
		}
	}

	/**
	 * preClear method 
	 */
	protected void preClear() {

	}

	/**
	 * Clear super
	 */
	public void wrapperClear() {
		super.clear();
	}

	@Override
	/**
	 * listIterator method
	 * 
	 * @return ListIterator
	 */
	public ListIterator listIterator() {
		// This iterator writes straight to the delegate and skips the inverse-side updates done by
		// iterator().
		return this.list.listIterator();
	}

	/**
	 * wrapper listIterator
	 * 
	 * @return ListIterator
	 */
	public ListIterator wrapperListIterator() {
		return super.listIterator();
	}

	/*
	 * The inherited storage stays empty, so these inherited methods read the delegate too; like
	 * listIterator(), the iterator, sub list and sort write straight to it.
	 */
	@Override
	public ListIterator<E> listIterator(int index) {
		return this.list.listIterator(index);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		return this.list.subList(fromIndex, toIndex);
	}

	@Override
	public Spliterator<E> spliterator() {
		return this.list.spliterator();
	}

	@Override
	public void forEach(Consumer<? super E> action) {
		this.list.forEach(action);
	}

	@Override
	public void sort(Comparator<? super E> c) {
		this.list.sort(c);
	}

	@Override
	public boolean removeIf(Predicate<? super E> filter) {
		// Removes through the wrapping iterator, as clear does.
		boolean removed = false;
		for (Iterator<E> itr = this.iterator(); itr.hasNext();) {
			if (filter.test(itr.next())) {
				itr.remove();
				removed = true;
			}
		}
		return removed;
	}

	@Override
	public boolean equals(Object o) {
		return this.list.equals(o);
	}

	@Override
	public int hashCode() {
		return this.list.hashCode();
	}

	@Override
	/**
	 * clone method
	 * 
	 * @return Object list
	 */
	public Object clone() {
		Object obj = preClone();
		if (obj != null) {
			return obj;
		}
		// A plain ArrayList copy of the delegate, whatever List type the delegate is.
		return new ArrayList<E>(this.list);
	}

	/**
	 * preClone method
	 * 
	 * @return null
	 */
	protected Object preClone() {
		return null;
	}

	/**
	 * clone super.
	 * 
	 * @return Object super
	 */
	public Object wrapperClone() {
		return super.clone();
	}

	@Override
	/**
	 * contains method
	 * 
	 * @returns list
	 */
	public boolean contains(Object elem) {
		// A true preContains means its answer in result[0] replaces the delegate check.
		boolean[] result = new boolean[1];
		if (preContains(elem, result)) {
			return result[0];
		}
		return this.list.contains(elem);
	}

	/**
	 * preContains method
	 * 
	 * @param elem
	 * @param result
	 * @return boolean
	 */
	protected boolean preContains(Object elem, boolean[] result) {
		return false;
	}

	/**
	 * wrapper contains method
	 * 
	 * @returns super
	 */
	public boolean wrapperContains(Object elem) {
		return super.contains(elem);
	}

	@Override
	/**
	 * containsAll method
	 * 
	 * @param c Collection
	 * @returns list
	 */
	public boolean containsAll(Collection<?> c) {
		boolean[] result = new boolean[1];
		if (preContainsAll(c, result)) {
			return result[0];
		}
		return this.list.containsAll(c);
	}

	/**
	 * preContainsAll method
	 * 
	 * @param c Collection
	 * @param result boolean
	 * @return boolean
	 */
	protected boolean preContainsAll(Collection<?> c, boolean[] result) {
		return false;
	}

	/**
	 * containsAll super
	 * 
	 * @param c Collection
	 * @return super
	 */
	public boolean wrapperContainsAll(Collection<?> c) {
		return super.containsAll(c);
	}

	@Override
	/**
	 * get method
	 * 
	 * @param int index
	 */
	public E get(int index) {
		// preGet can supply the element through result[0] and bypass the delegate.
		Object[] result = new Object[1];
		if (preGet(index, result)) {
			return (E) result[0];
		}
		return this.list.get(index);
	}

	/**
	 * preGet method
	 * 
	 * @param index
	 * @param result
	 * 
	 * @return boolean
	 */
	protected boolean preGet(int index, Object[] result) {
		return false;
	}

	/**
	 * wrapperGet method
	 * 
	 * @param index
	 */
	public E wrapperGet(int index) {
		return super.get(index);
	}

	@Override
	/**
	 * indexof method
	 * 
	 * @param elem
	 * @return index
	 */
	public int indexOf(Object elem) {
		return this.list.indexOf(elem);
	}

	/**
	 * wrapperIndexOf method
	 * 
	 * @param elem
	 * 
	 * @return wrapper indexOf
	 */
	public int wrapperIndexOf(Object elem) {
		return super.indexOf(elem);
	}

	@Override
	/**
	 * 
	 * isEmpty method
	 * 
	 * @return list
	 */
	public boolean isEmpty() {
		boolean[] result = new boolean[1];
		if (preIsEmpty(result)) {
			return result[0];
		}
		return this.list.isEmpty();
	}

	/**
	 * preIsEmpty method
	 * 
	 * @param result
	 */
	protected boolean preIsEmpty(boolean[] result) {
		return false;
	}

	/**
	 * wrapperIsEmpty method
	 * 
	 * @return wrapperIsEmpty
	 */
	public boolean wrapperIsEmpty() {
		return super.isEmpty();
	}

	@Override
	/**
	 * lastIndexOf method
	 * 
	 * @param elem
	 * @return list
	 */
	public int lastIndexOf(Object elem) {
		int[] result = new int[1];
		if (preLastIndexOf(elem, result)) {
			return result[0];
		}
		return this.list.lastIndexOf(elem);
	}

	/**
	 * preLastIndexOf method
	 * 
	 * @param elem
	 * @param result
	 * @return boolean
	 */
	protected boolean preLastIndexOf(Object elem, int[] result) {
		return false;
	}

	/**
	 * wrapperLastIndexOf method
	 * 
	 * @param elem
	 * @return super
	 */
	public int wrapperLastIndexOf(Object elem) {
		return super.lastIndexOf(elem);
	}

	@Override
	/**
	 * remove method
	 * 
	 * @param elem
	 * @return remove (true)
	 */
	public boolean remove(Object obj) {
		// Both remove overloads pass resetOrder true, yet remove(int, boolean) never reads it.
		return this.remove(obj, true);
	}

	/**
	 * wrapperRemove method
	 * 
	 * @param elem
	 * @return super
	 */
	public boolean wrapperRemove(Object obj) {
		return super.remove(obj);
	}

	protected boolean remove(Object obj, boolean resetOrder) {
		// Removes only the first match, located by equals on the delegate.
		int index = this.indexOf(obj);
		if (index == -1)
			return false;
		this.remove(index, resetOrder);
		return true;
	}

	@Override
	/**
	 * remove method
	 * 
	 * @param index
	 * @return remove (true)
	 */
	public E remove(int index) {
		return this.remove(index, true);
	}

	/**
	 * wrapperRemove(int) method
	 * 
	 * @param index
	 * @return super
	 */
	public E wrapperRemove(int index) {
		return super.remove(index);
	}

	/**
	 * remove method
	 * 
	 * @param index
	 * @param resetOrder
	 * @return result
	 */
	protected E remove(int index, boolean resetOrder) {
		// A null element is removed too; only a non-null one has an inverse side to clear.
		E result = this.list.remove(index);
		if (result != null) {
			this.postRemove(result);
		}
		return result;
	}

	@Override
	/**
	 * removeAll method
	 * 
	 * @param c collection
	 * @return changed
	 */
	public boolean removeAll(Collection<?> c) {
		// Removal is per element and by first match, so a duplicated element needs one entry in c
		// for each copy.
		if (Utils.isEmpty(c))
			return false;
		Iterator itr = c.iterator();
		boolean changed = false;
		while (itr.hasNext()) {
			if (this.remove(itr.next(), false)) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * wrapperRemoveAll method
	 * 
	 * @param c collection
	 * @return super
	 */
	public boolean wrapperRemoveAll(Collection<?> c) {
		return super.removeAll(c);
	}

	@Override
	/**
	 * retainAll method
	 * 
	 * @param c collection
	 * @return removeAll
	 */
	public boolean retainAll(Collection<?> c) {
		// An empty or null c removes everything, as List.retainAll requires; a copy is iterated.
		if (Utils.isEmpty(c))
			return this.removeAll(new ArrayList<E>(this.list));
		// Collects first and removes after so the iteration never sees a concurrent change.
		Iterator itr = this.iterator();
		ArrayList deleteList = new ArrayList();
		while (itr.hasNext()) {
			Object o = itr.next();
			if (c.contains(o))
				continue;
			deleteList.add(o);
		}
		return this.removeAll(deleteList);
	}

	/**
	 * wrapperRetainAll method
	 * 
	 * @param c collection
	 * @return super
	 */
	public boolean wrapperRetainAll(Collection<?> c) {
		return super.retainAll(c);
	}

	@Override
	/**
	 * set method
	 * 
	 * @param index
	 * @param element
	 * @return result
	 */
	public E set(int index, E element) {
		Object[] results = new Object[1];
		// A true result from the three-argument set means it handled the call and its value is
		// returned.
		if (this.set(index, element, results)) {
			return (E) results[0];
		}
		E result = this.list.set(index, element);

		// The replaced element's inverse side is cleared and the new element's is set; a null on
		// either side calls no hook.
		if (result != null) {
			this.postRemove(result);
		}
		if (element != null) {
			this.postAdd(element);
		}
		return result;
	}

	/**
	 * set method
	 * 
	 * @param index
	 * @param element
	 * @param result
	 * @return boolean
	 */
	public boolean set(int index, E element, Object[] result) {
		return false;
	}

	/**
	 * wrapperSet method
	 * 
	 * @param index
	 * @param element
	 * 
	 * @return set
	 */
	public E wrapperSet(int index, E element) {
		return super.set(index, element);
	}

	@Override
	/**
	 * size method 
	 * 
	 * @return size of list
	 */
	public int size() {
		return this.list.size();
	}

	/**
	 * size method
	 * 
	 * @return super
	 */
	public int wrapperSize() {
		return super.size();
	}

	@Override
	/**
	 * toArray method
	 * 
	 * @return array of the list elements
	 */
	public Object[] toArray() {
		return this.list.toArray();
	}

	/**
	 * wrapperToArray method
	 * 
	 * @return super
	 */
	public Object[] wrapperToArray() {
		return super.toArray();
	}

	@Override
	/**
	 * toArray method
	 * 
	 * @param <T>
	 * @param a 
	 * 				array to convert
	 * @return array of the list elements
	 */
	public <T> T[] toArray(T[] a) {
		return this.list.toArray(a);
	}

	/**
	 * wrapperToArray method super
	 * 
	 * 
	 * @param <T>
	 * @param a
	 * @return super
	 */
	public <T> T[] wrapperToArray(T[] a) {
		return super.toArray(a);
	}

	@Override
	/**
	 * 
	 * iterator method
	 * 
	 * @return iterator
	 */
	public Iterator<E> iterator() {
		// The wrapping iterator lets remove also clear the element's inverse side.
		return new PomsArrayListIterator(this, this.list.iterator());
	}

	/**
	 * wrapperIterator method 
	 * 
	 * @return iterator
	 */
	public Iterator<E> wrapperIterator() {
		return super.iterator();
	}

	@Override
	/**
	 * toString method
	 * 
	 * @return list string
	 */
	public String toString() {
		return this.list.toString();
	}

	/**
	 * wrapperToString method 
	 * 
	 * @return super
	 */
	public String wrapperToString() {
		return super.toString();
	}

	/**
	 * getEntity method
	 * 
	 * @return Entity
	 */
	public Persistent getEntity() {
		return entity;
	}

	/**
	 * setEntity method
	 * 
	 */
	public void setEntity(Persistent entity) {
		this.entity = entity;
	}

	/**
	 * resetOrder method 
	 * 
	 * @param idx
	 */
	protected void resetOrder(int idx) {

	}

	/**
	 * resetOrder method 
	 * 
	 * @param element
	 */
	protected void resetOrder(E element) {

	}

	/**
	 * resetOrder method
	 * 
	 * @param element
	 * @param order
	 */
	protected void resetOrder(E element, int order) {

	}

	/**
	 * getElementClass method
	 * 
	 * @return Element class
	 */
	public Class getElementClass() {
		return elementClass;
	}

	/**
	 * Inner class PomsArrayListIterator implements Iterator
	 */
	class PomsArrayListIterator implements Iterator<E> {

		/**
		 * Wraps the delegate's iterator and keeps the last returned element for remove.
		 */
		PomsArrayList<E> owner;
		Iterator<E> iterator;
		E last;

		/**
		 * Constructor 
		 * 
		 * @param owner
		 * @param iterator
		 */
		private PomsArrayListIterator(PomsArrayList<E> owner, Iterator<E> iterator) {
			this.owner = owner;
			this.iterator = iterator;
		}

		@Override
		/**
		 * hasNext method
		 */
		public boolean hasNext() {
			return this.iterator.hasNext();
		}

		@Override
		/**
		 * next method
		 */
		public E next() {
			this.last = this.iterator.next();
			return this.last;
		}

		@Override
		/**
		 * remove method
		 */
		public void remove() {
			// A null last element is removed with no inverse side to clear.
			if (this.last != null) {
				// The index is read before removal only to confirm the element is present before
				// postRemove.
				int index = this.owner.indexOf(this.last);
				this.iterator.remove();
				if (index != -1) {
					this.owner.postRemove(this.last);
				}
			}
			else {
				this.iterator.remove();
			}
		}

	}

}
