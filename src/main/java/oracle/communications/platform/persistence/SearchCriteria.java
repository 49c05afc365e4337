package oracle.communications.platform.persistence;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Defines the object contract for passing search criteria to the "Finder" query.
 *
 */
public interface SearchCriteria
{
    /**
     * Gets a criteria item corresponding to the specified field.
     *
     * @param field is the name of the field that corresponds to this criteria item.
     *
     * @return The criteria item, or <code>null</code> if the query criteria does not define a restriction for <i>field</i>.
     */
    CriteriaItem getCriteriaItem(String field);

    /**
     * Adds a SearchCriteriaItem to the list of items
     * @param criteriaItem The searchCriteriaItem to set.
     */
    void setCriteriaItem(CriteriaItem criteriaItem);

    /**
     * Adds a list of SearchCriteriaItems to the list of items
     * @param criteriaItem The Collection of searchCriteriaItems to set.
     */
    void addCriteriaItems(Collection<CriteriaItem> criteriaItem);

    /**
     * Make a CriteriaItem instance.
     * @return A CriteriaItem object.
     */
    CriteriaItem makeCriteriaItem();

    /**
     * Get the range for this search criteria.
     * @return The range broken out as an array of long values.
     */
    long[] getRange();

    /**
     * Set the range for this search criteria.
     * @param start Start for the range.
     * @param end End for the range.
     */
    void setRange(long start, long end);

    /**
     * Set the range to null so it is unpopulated.  You should only do this if you really know what you are doing!
     */
    public void unpopulateRange();

    /**
     * Get the lastModifiedUser as a searchCriteriaItem.
     * @return The populated criteriaItem.
     */
    public CriteriaItem getLastModifiedUser();

    /**
     * Set the lastModifiedUser Field to a searchCriteriaItem.
     * @param last The criteriaItem to set.
     */
    public void setLastModifiedUser(CriteriaItem last);

    /**
     * Sets the characteristicData structure.
     * @param characteristicData The characteristicData to set.
     */
    public void setCharacteristicData(CriteriaItem characteristicData);

    /**
     * Adds the collection to the characteristicData structure.
     * @param characteristicData Collection to add to the characteristicData.
     */
    public void addCharacteristicData(Collection<CriteriaItem> characteristicData);

    /**
     * Gets the characteristicData structure as a list.
     * @return The characteristicData structure as a list.
     */
    public List<CriteriaItem> getCharacteristicData();

    /**
     * Get the single search filter for a global search (NOTE: overrides all specific <code>CriteriaItems</code> fields and values - used with TMF search)
     * @return globalSearchCriteria The criteria specified in the search filter parameter of the TMF request.
     */
    public String getGlobalSearchCriteria();

    /**
     * Set the search filter for a global search (NOTE: overrides all specific <code>CriteriaItems</code> fields and values - used with TMF search)
     * @param globalSearchCriteria The criteria specified in the search filter parameter of the TMF request.
     */
    public void setGlobalSearchCriteria(String globalSearchCriteria);

    /**
     * Get the custom information to pass to the finder.
     * @return customInfo Structure to store and retrieve custom data in a search.
     */
    Map<Object, Object> getCustomInfo();

    /**
     * Get custom info from SearchCriteria.
     * @param key The key to the customInfo mapping
     * @return The customInfo stored as an Object.
     */
    public Object getCustomInfo(Object key);

    /**
     * Add custom info for the search.
     * @param key Identifies the custom information, stored as <code>Object</code>s.
     * @param data Information to store as part of the search criteria.
     */
    public void addCustomInfo(Object key, Object data);
}
