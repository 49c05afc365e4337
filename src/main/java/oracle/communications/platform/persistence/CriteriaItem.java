package oracle.communications.platform.persistence;

import java.util.Collection;

/**
 * The CriteriaItem interface is used to define set comparison expressions.
 */
public interface CriteriaItem {

    /**
     * Get the name part of the search item.
     * @return attribute name
     */
    String getName();

    /**
     * Set the name part of the search item.
     * @param name the name
     */
    void setName(String name);

    /**
     * Get the value part of the search item.
     * @return value
     */
    Object getValue();

    /**
     * Set the value part of the search item.
     * @param value the value
     */
    void setValue(Object value);

    /**
     * Get the operator part of the search item.
     * @return operator
     */
    CriteriaOperator getOperator();

    /**
     * Set the operator part of the search item.
     * @param operator the operator
     */
    void setOperator(CriteriaOperator operator);

    /**
     * Generate the expression part of the CriteriaItem given parameter names and parameter values and a StringBuilder.
     * For example, this can generate the JQPL expression specific to the subclass
     * @param parameterNames where to store the parameter names as they are generated
     * @param parameterValues where to store the parameter values as they are generated
     * @param str where to put parameters in the criteria function
     * @return the StringBuilder
     */
    StringBuilder extractCriteria(Collection<String> parameterNames, Collection<Object> parameterValues, StringBuilder str);

    /**
     * Determine if the criteria item is set (has a non-null value) and is set to a non-empty string if non-empty strings
     * are allowed in this CriteriaItem.
     * @return true if the CriteriaItem is set
     */
    boolean isValueSet();

    /**
     * In the case where this CriteriaItem is used to search for a specific Persistent entity or attribute, is used to
     *    define the Class of attribute handled by this CriteriaItem. Can be null.
     * @return the Class of the attribute targeted by this CriteriaItem
     */
    Class getCriteriaClass();

    /**
     * In the case where this CriteriaItem is used to search for a specific Persistent entity or attribute, is used to
     *    define the Class of attribute handled by this CriteriaItem. Can be null.
     * @param criteriaClass the Class of the attribute targeted by this CriteriaItem
     */
    void setCriteriaClass(Class criteriaClass);
    
    /**
     * In the case where this CriteriaItem is used to construct JQPL select query, is used to
     *    define the identifier variable for mapped super class.(For example, location.reference.value).
     * @return the identification variable used in the criteria item 
     */
    public String getIdentificationVariable();
    
    /**
     * In the case where this CriteriaItem is used to construct JQPL select query, is used to
     *    define the identifier variable for mapped super class.(For example, location.reference.value).
     * @param identificationVariable name to be used for the identification variable 
     */
    public void setIdentificationVariable(String identificationVariable);
}
