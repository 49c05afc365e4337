/*
 * Wraps an entity's collection attribute as a Set that keeps both sides of a bidirectional
 * relationship in step. Elements live in a separate backing set. add persists a transient side
 * through the owning entity's persistence manager, then uses reflection to set the element's
 * single back-reference or add the entity to the element's own collection; remove, clear,
 * retainAll and iterator removal undo that link. Reflected methods are cached in a static map
 * shared by all instances. Protected pre/post hooks let subclasses intercept operations, and the
 * wrapper* methods reach the inherited HashSet storage, which is separate from the backing set.
 */
package oracle.communications.platform.persistence.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.util.Utils;

public class PomsHashSet<E> extends HashSet<E> {
	protected static final long serialVersionUID = 1L;
	/**
	 * Keyed by class name plus method name, such as "<element class name>.getOrders"; shared
	 * across every instance and thread.
	 */
	private static Map<String, Method> methods = new ConcurrentHashMap<String, Method>();

	/**
	 * Holds the real elements; the reading and mutating methods below delegate here rather than to
	 * the inherited HashSet.
	 */
	protected Set<E> set = new HashSet<E>();
	protected Persistent entity;
	protected Class elementClass;
	protected String attrName;
	protected Class entityInterface;
	protected String otherSide;
	protected boolean isManyToMany;
	protected boolean elementIsPersistent = false;
	protected boolean isDependent = false;

	public PomsHashSet(){
	}

	public PomsHashSet(Set<E> set, Persistent entity, String attrName, Class entityInterface, Class elementClass, String otherSide, boolean isManyToMany, boolean isDependent ){
		// Unwrapping another PomsHashSet shares its backing set instead of nesting wrappers, so
		// changes made through either wrapper are visible to both.
		if ( set instanceof PomsHashSet ){
			this.set = ((PomsHashSet)set).set;
		}else{
			this.set = set;
		}
		if ( this.set == null ){
			this.set = new HashSet<E>();
		}

		this.entity = entity;
		this.entityInterface = entityInterface;
		this.attrName = attrName;
		this.elementClass = elementClass;
		this.otherSide = otherSide;
		this.isManyToMany = isManyToMany;
		this.isDependent = isDependent;
		if( elementClass != null )
			elementIsPersistent = Persistent.class.isAssignableFrom(elementClass);

		// Runs after every field is set, so a subclass override can rely on them.
		postConstruct();
	}
	
	public void postConstruct(){
	}

	public boolean add(E obj) {
		if ( !preAdd(obj) ){
			return false;
		}

		// Persisting happens only for elements not yet present, and before insertion; the
		// back-reference update runs only when set.add reports a change, so a duplicate add
		// changes nothing.
		if ( !set.contains(obj)){
			persistRelationship(obj);
		}
		boolean result = set.add(obj);
		if (result) {
			// set.add has already run, so if the element's collection adds the entity back and
			// consults this set, contains already finds obj and the cycle stops.
			postAdd(obj);
		}

		return result;
	}

	protected boolean preAdd(E obj) {
		return true;
	}

	public boolean wrapperAdd(E obj){
		return super.add(obj);
	}

	public boolean addAll(Collection<? extends E> cltn) {
		// Each element goes through add, so every new element gets its own persistence and
		// back-reference handling; null or empty input returns false.
		if ( cltn == null || cltn.size() == 0 ){
			return false;
		}
		boolean changed = false;
		for ( E element : cltn ){
			if ( add(element) ){
				changed = true;
			}
		}
		return changed;
	}

	public boolean wrapperAddAll(Collection<? extends E> cltn){
		return super.addAll(cltn);
	}

	protected Method getAttributeMethod(){
		if (attrName == null || entity == null) {
			return null;
		}
		Method method = null;
		String methodName = getter(attrName);
		String key = entity.getClass().getName() + "." + methodName;
		method = methods.get(key);
		if ( method != null ){
			return method;
		}
		try {
			method = entity.getClass().getMethod(methodName);
			if ( method != null ){
				methods.put(key, method);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}

	protected Method getOtherSideMethod(){
		if (otherSide == null || elementClass == null || entityInterface == null) {
			return null;
		}
		
		Method method = null;
		String methodName = getter(otherSide);
		String key = elementClass.getName() + "." + methodName;
		method = methods.get(key);
		if ( method != null ){
			return method;
		}
		try {
			// If the element class has no such getter, the stack trace is printed and null is
			// returned, so postAdd and postRemove skip the update; nothing is cached, so the
			// lookup is retried on the next call.
			method = elementClass.getMethod(methodName);
			if ( method != null ){
				methods.put(key, method);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}

	protected Method setOtherSideMethod(){
		if (otherSide == null || elementClass == null || entityInterface == null) {
			return null;
		}
		
		Method method = null;
		String methodName = setter(otherSide);
		String key = elementClass.getName() + "." + methodName;
		method = methods.get(key);
		if ( method != null ){
			return method;
		}
		try {
			// The setter must take exactly the entity interface and a boolean; for otherSide
			// "order" that is setOrder(<entity interface>, boolean).
			method = elementClass.getMethod(methodName, entityInterface, boolean.class);
			if ( method != null ){
				methods.put(key, method);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}
	
	protected void persistRelationship(E obj) {
		if (obj == null || entity == null ) {
			return;
		}
		
		if ( !elementIsPersistent ){
			return;
		}

		// Assumes the owning entity is a PersistentBaseImpl; any other Persistent implementation
		// fails here with ClassCastException.
		PersistentBaseImpl mgr = (PersistentBaseImpl) entity;
		Persistent pobj = (Persistent) obj;
		if ( !entity.isTransactional() || pobj.isDeleted() ){
			return;
		}

		// Whichever side is already persistent pulls the transient one in: a new element added to
		// a stored entity is persisted, or a new entity is persisted through a stored element; if
		// both are persistent or both are transient, nothing happens.
		if ( entity.isPersistent() && pobj.isTransient() ) {
			mgr.getPersistenceManager().persist(pobj);
		} else if ( pobj.isPersistent() && entity.isTransient() ){
			mgr.getPersistenceManager().persist(entity);
		}
	}

	protected void postAdd(E obj) {
		if (obj == null || entity == null ) {
			return;
		}

		Method method = null;
		if (!isManyToMany) {
			method = setOtherSideMethod();
			if (method != null) {
				try {
					// On a non-many-to-many side, points the element's single reference at this
					// entity, passing false as the setter's boolean argument.
					method.invoke(obj, entity, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			method = getOtherSideMethod();
			if (method != null) {
				try {
					Collection cltn = (Collection)method.invoke(obj);
					if ( cltn != null && !cltn.contains(entity) ){
						cltn.add(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void postRemove(E obj) {
		if (obj == null || entity == null ) {
			return;
		}

		Method method = null;
		if (!isManyToMany) {
			method = setOtherSideMethod();
			if (method != null) {
				try {
					// Clears the element's reference by passing null in place of the entity.
					method.invoke(obj, null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			method = getOtherSideMethod();
			if (method != null) {
				try {
					Collection cltn = (Collection)method.invoke(obj);
					if ( cltn != null ){
						if ( cltn.contains(entity) ){
							cltn.remove(entity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected String getter( String propertyName ){
		// Builds bean-style names, so "lineItems" becomes "getLineItems"; only the first character
		// is upper-cased.
		return "get" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
	}

	protected String setter( String propertyName ){
		return "set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
	}

	public Set<E> getProxy(){
		return set;
	}

	public void setProxy( Set<E> proxy ){
		set = proxy;
	}

	public void clear() {
		preClear();
		// Removing through the wrapping iterator, not the backing set, makes postRemove run for
		// each element so every back-reference is cleared.
		Iterator<E> itr = iterator();
		while ( itr.hasNext() ){
			itr.next();
			itr.remove();
		}
	}

	protected void preClear(){
	}

	public void wrapperClear(){
		super.clear();
	}
	
	public Object clone() {
		Object obj = preClone();
		if ( obj != null ){
			return obj;
		}
		// Returns a copy of the backing elements, not a PomsHashSet, and requires the backing set
		// to be a HashSet or the cast fails.
		return ((HashSet)set).clone();
	}

	protected Object preClone(){
		return null;
	}

	public Object wrapperClone(){
		return super.clone();
	}

	public boolean contains(Object elem){
		boolean[] result = new boolean[1];
		// A hook that returns true supplies the answer in result[0]; false falls through to the
		// backing set.
		if ( preContains(elem, result)){
			return result[0];
		}
		return set.contains(elem);
	}

	protected boolean preContains( Object elem, boolean[] result){
		return false;
	}

	public boolean wrapperContains(Object elem){
		return super.contains(elem);
	}

	public boolean containsAll(Collection<?> c){
		boolean[] result = new boolean[1];
		if ( preContainsAll(c,result)){
			return result[0];
		}
		return set.containsAll(c);
	}

	protected boolean preContainsAll( Collection<?> c, boolean[] result){
		return false;
	}

	public boolean wrapperContainsAll(Collection<?> c){
		return super.containsAll(c);
	}


	public boolean isEmpty(){
		boolean[] result = new boolean[1];
		if ( preIsEmpty(result)){
			return result[0];
		}
		return set.isEmpty();
	}

	protected boolean preIsEmpty( boolean[] result){
		return false;
	}

	public boolean wrapperIsEmpty(){
		return super.isEmpty();
	}

	public boolean remove(Object obj) {
		return remove( obj, true );
	}

	/**
	 * Passing false removes the element without touching the other side of the relationship.
	 */
	protected boolean remove(Object obj, boolean postRemove) {
		boolean result = set.remove(obj);
		if (result && postRemove) {
			postRemove((E)obj);
		}
		return result;
	}

	public boolean wrapperRemove(Object obj){
		return super.remove(obj);
	}

	public boolean removeAll(Collection<?> c){
		if ( Utils.isEmpty(c) ){
			return false;
		}
		Iterator<?> itr = c.iterator();
		boolean changed = false;
		while (itr.hasNext()) {
			Object o = itr.next();
			if ( remove(o) ){
				changed = true;
			}
		}
		return changed;
	}

	public boolean wrapperRemoveAll(Collection<?> c){
		return super.removeAll(c);
	}

	public boolean retainAll(Collection<?> c){
		if ( Utils.isEmpty(c) ){
			// iterate over a copy, since removeAll removes from set
			return removeAll(new ArrayList(set));
		}
		// Elements to drop are collected first and removed afterwards, so the backing set is not
		// modified while it is being iterated; for example, set {a,b,c} retaining [b] removes a
		// and c.
		Iterator itr = iterator();
		ArrayList deleteList = new ArrayList();
		while (itr.hasNext()) {
			Object o = itr.next();
			if ( c.contains( o ) ){
				continue;
			}
			deleteList.add(o);
		}
		return removeAll(deleteList);
	}

	public boolean wrapperRetainAll(Collection<?> c){
		return super.retainAll(c);
	}

	public int size(){
		return set.size();
	}

	public int wrapperSize(){
		return super.size();
	}

	public Object[] toArray(){
		return set.toArray();
	}

	public Object[] wrapperToArray(){
		return super.toArray();
	}

	public <T> T[] toArray(T[] a){
		return set.toArray(a);
	}

	public <T> T[] wrapperToArray(T[] a){
		return super.toArray(a);
	}

	public Iterator<E> iterator(){
		// Wrapping the backing iterator routes Iterator.remove through postRemove, which clear
		// depends on.
		return new PomsHashSetIterator(this, set.iterator());
	}

	public Iterator<E> wrapperIterator(){
		return super.iterator();
	}

	public String toString(){
		return set.toString();
	}

	public String wrapperToString(){
		return super.toString();
	}

	public Persistent getEntity() {
		return entity;
	}

	public void setEntity(Persistent entity) {
		this.entity = entity;
	}

	public Class getElementClass() {
		return elementClass;
	}

	/**
	 * Iterator over the backing set that updates the other side of the
	 * relationship when an element is removed.
	 */
	class PomsHashSetIterator implements Iterator<E> {
		PomsHashSet<E> owner;
		Iterator<E> iterator;
		E last;

		private PomsHashSetIterator(PomsHashSet<E> owner, Iterator<E> iterator){
			this.owner = owner;
			this.iterator = iterator;
		}

		public boolean hasNext() {
			return iterator.hasNext();
		}

		public E next() {
			last = iterator.next();
			return last;
		}

		public void remove() {
			// A null last element, including a remove called before any next, is not removed and
			// gets no postRemove.
			if ( last != null ){
				iterator.remove();
				owner.postRemove(last);
			}
		}
	}

}
