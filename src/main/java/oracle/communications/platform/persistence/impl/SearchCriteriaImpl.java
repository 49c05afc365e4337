/*
 * Mutable holder of search parameters. It keeps named criteria items, one per name, where a later
 * item with the same name replaces the earlier one. It also keeps an optional start/end range, a
 * free-text global criterion, a list of characteristic-data items that allows repeated names, and
 * a custom key/value map. Getters hand out the internal array, list and map themselves.
 */
package oracle.communications.platform.persistence.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.SearchCriteria;

public class SearchCriteriaImpl implements SearchCriteria {
	private HashMap<String, CriteriaItem> criteriaMap = new HashMap<String, CriteriaItem>();
	/**
	 * Null means no range. Index 0 is the start and index 1 the end, and their order is not
	 * checked.
	 */
	private long[] range = null;
	private String globalSearchCriteria = null;
	/**
	 * The last-modified user is an ordinary entry under this name, so getCriteriaItem with the
	 * same name returns it and setCriteriaItem can replace it.
	 */
	protected final String LAST_MODIFIED_USER = "lastModifiedUser";
	private List<CriteriaItem> characteristicData = new ArrayList<CriteriaItem>();
	private Map<Object, Object> customInfo = new HashMap<Object, Object>();

	public CriteriaItem getCriteriaItem(String criteriaName) {
		if (criteriaName == null) {
			throw new IllegalArgumentException();
		}

		return criteriaMap.get(criteriaName);
	}

	public void setCriteriaItem(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}

		if (criteriaItem.getName() == null) {
			throw new IllegalArgumentException();
		}
		criteriaMap.put(criteriaItem.getName(), criteriaItem);
	}

	/**
	 * Unlike setCriteriaItem, elements are not validated. A null element throws
	 * NullPointerException, and a null name is stored under the null key. A later element
	 * overwrites an earlier one with the same name.
	 */
	public void addCriteriaItems(Collection<CriteriaItem> items) {
		if (items == null) {
			throw new IllegalArgumentException();
		}
		Iterator<CriteriaItem> it = items.iterator();
		while (it.hasNext()) {
			CriteriaItem criteriaItem = it.next();
			criteriaMap.put(criteriaItem.getName(), criteriaItem);
		}
	}

	public CriteriaItem makeCriteriaItem() {
		return new CriteriaItemImpl();
	}

	/**
	 * Writing to the returned array changes the stored range.
	 */
	public long[] getRange() {
		return range;
	}

	public void setRange(long startRange, long endRange) {
		range = new long[2];
		range[0] = startRange;
		range[1] = endRange;
	}

	public void unpopulateRange() {
		range = null;
	}

	public CriteriaItem getLastModifiedUser() {
		return getCriteriaItem(LAST_MODIFIED_USER);
	}

	/**
	 * The passed item itself is renamed. Anything stored under its old name remains.
	 */
	public void setLastModifiedUser(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(LAST_MODIFIED_USER);
		setCriteriaItem(criteriaItem);
	}

	public void setCharacteristicData(CriteriaItem aCharacteristicData) {
		if (aCharacteristicData == null) {
			throw new IllegalArgumentException();
		}

		if (aCharacteristicData.getName() == null) {
			throw new IllegalArgumentException();
		}

		// Appends rather than replacing, so several items may share a name.
		characteristicData.add(aCharacteristicData);
	}
	
	/**
	 * Unlike setCharacteristicData, the elements' names are not checked here.
	 */
	public void addCharacteristicData(Collection<CriteriaItem> aCharacteristicData) {
		if (aCharacteristicData == null) {
			throw new IllegalArgumentException();
		}

		characteristicData.addAll(aCharacteristicData);
	}
	
	public List<CriteriaItem> getCharacteristicData() {
		return characteristicData;
	}


	public String getGlobalSearchCriteria() {
		return globalSearchCriteria;
	}

	public void setGlobalSearchCriteria(String globalSearchCriteria) {
		this.globalSearchCriteria = globalSearchCriteria;
	}
	
    /**
     * @return A map of custom information related to the search.
     */
    public Map<Object, Object> getCustomInfo() {
    	return customInfo;    	
    }
    
    /**
     * Returns null both when the key is absent and when it maps to null.
     */
    public Object getCustomInfo(Object key) {
    	return customInfo.get(key);
    }
    
    public void addCustomInfo(Object key, Object value) {
    	customInfo.put(key, value);
    }

}
