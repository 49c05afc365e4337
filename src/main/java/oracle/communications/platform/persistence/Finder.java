package oracle.communications.platform.persistence;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Defines the interface for a database finder which can be used to construct a database query. Each method adds parameters that are formatted
 * for either JPQL or SQL, each with their own format requirements; parameter order is preserved when creating the JPQL or SQL criteria and
 * parameter names are assumed to be valid for either JPQL or SQL.
 * <p>
 * Once populated with the required parameters the methods starting with find will return a Collection of objects of the type
 * specified in the parameter list.
 * <p>
 * The launch methods (for example, find* and get*) will throw a runtime exception if the Finder is not set up properly.
 */
public interface Finder extends Search {

    /**
     * Service bean identifier.
     */
    public static final String FINDER = "finder";

    /**
     * Return the instance from the database. If the instance is not found an exception is thrown.
     * @param type of the instance
     * @param oid the instance oid
     * @return the instance 
     */
    <E extends Persistent> E get(Class<E> type, String oid);
    
    /**
     * Return the instance from the database. If the instance is not found and checkExists is specified the an exception is thrown, otherwise a null
     * is returned.
     * @param type of the instance
     * @param oid the instance oid
     * @param checkExists if true the exception is thrown if the instance does not exist, null is returned otherwise 
     * @return the instance or null if not found and checkExists is false
     */
    <E extends Persistent> E get(Class<E> type, String oid, boolean checkExists) throws Exception;

    /**
     * Refresh the entity state with the persistent state.
     * @param entity the persistent entity
     * @return the refreshed entity
     */
    <E extends Persistent> E refresh(E entity);
    
    /**
     * Refresh the state of the entities with the persistent state.
     * @param entities the set of persistent elements
     * @return the refreshed elements
     */
    <E extends Persistent> Collection<E> refresh(Collection<E> entities);

    /**
     * Reset the state of the finder to the default parameters.
     */
    void reset();

    /**
     * Set the return class of the search, typically in conjunction with a native SQL query in which multiple
     * expressions are returned.
     * @param resultClass the return class 
     */
    void setResultClass(Class resultClass);
    
    /**
     * Add a join clause to the JPQL query.
     * @param joinClause the join clause to add
     * @see #addJPQLJoin(boolean, java.lang.String) 
     */
    void addJPQLJoin(String joinClause);

    /**
     * Add a join clause to the JPQL query.
     * @param join if true the joinClause is applied, otherwise it is discarded
     * @param joinClause the join clause to add
     * @see #addJPQLJoin(java.lang.String) 
     */
    void addJPQLJoin(boolean join, String joinClause);

    /**
     * Add a left join clause to the JPQL query.
     * @param joinClause the join clause to add
     * @see #addJPQLLeftJoin(boolean, java.lang.String) 
     */
    void addJPQLLeftJoin(String joinClause);

    /**
     * Add a left join clause to the JPQL query.
     * @param join if true the leftJoinClause is applied, otherwise it is discarded
     * @param leftJoinClause the left join clause to add
     * @see #addJPQLLeftJoin(java.lang.String) 
     */
    void addJPQLLeftJoin(boolean join, String leftJoinClause);

    /**
     * Set the JPQL filter clause.
     * @param filter the filter
     */
    void setJPQLFilter(String filter);

    /**
     * Set the JPQL named query.
     * @param queryName the name of the query
     */
    void setJPQLNamedQuery(String queryName);

    /**
     * Add the comma separated attributes to the ordering criteria for descending sort.
     * @param attributes add attributes to the ordering criteria for descending sort
     * @see #addDescendingOrdering(boolean, java.lang.String[]) 
     */
    void addDescendingOrdering(String... attributes);

    /**
     * Add the comma separated attributes to the ordering criteria for descending sort.
     * @param order if true the sort is applied
     * @param attributes add attributes to the ordering criteria for descending sort
     * @see #addDescendingOrdering(java.lang.String[]) 
     */
    void addDescendingOrdering(boolean order, String... attributes);

    /**
     * Add the comma separated attributes to the ordering criteria for ascending sort.
     * @param attributes add attributes to the ordering criteria for ascending sort
     * @see #addAscendingOrdering(boolean, java.lang.String[]) 
     */
    void addAscendingOrdering(String... attributes);

    /**
     * Add the comma separated attributes to the ordering criteria for ascending sort.
     * @param order if true the sort is applied
     * @param attributes add attributes to the ordering criteria for ascending sort
     * @see #addAscendingOrdering(java.lang.String[]) 
     */
    void addAscendingOrdering(boolean order, String... attributes);

    /**
     * Set the range of objects to be returned.
     * Note: Not all queries are eligible for range optimization, therefore application developers must not expect that providing
     * range values (start and end) will guarantee that a smaller number of results are being returned.
     * @see #findByJPQL(java.lang.String) 
     * @param start index for the first row of the set returned
     * @param end index for the last row of the set returned
     */
    void setRange(long start, long end);

    /**
     * Add a named parameter. Parameters are applied directly for a query using a JPQL filter.
     * @param name the parameter name
     * @param value the parameter value
     */
    void addParameter(String name, Object value);

    /**
     * Add an indexed parameter. Parameters are applied directly for a query using a JPQL filter.
     * @param index the parameter index
     * @param value the parameter value
     */
    void addParameter(Integer index, Object value);

    /**
     * Set the named parameters in a set. With the same index, a name/value from the array can be parsed as a NameValuePair.
     * @see #addParameter(String, Object)
     * @param names array of parameter names
     * @param values array of parameter values
     * 
     */
    void setParameters(String[] names, Object[] values);
    

    /**
     * Set the indexed parameters in a set. With the same index, a position/value from the array can be parsed as a pair.
     * @see #addParameter(Integer, Object)
     * @param positions array of parameter indices
     * @param values array of parameter values
     * 
     */
    void setParameters(Integer[] positions, Object[] values);
    
    /**
     * Declare variables used in the finder query filter.
     * 
     * This method is the same as {@link #setVariables(Class[], String[])}. The names and types arrays must be of the same length.
     * The two arrays can be viewed as a list of two-dimensional coordinates, each coordinate consisting of a type and a name.
     * 
     * @param types array each defined by a Class type
     * @param names array each defined by a String defined in the finder query filter.
     */
    void declareVariables(Class[] types, String[] names);
    

    /**
     * Set variables used in the finder query filter.
     * @param types array each defined by a Class type
     * @param names array each defined by a String defined in the finder query filter.
     */
    void setVariables(Class[] types, String[] names);

    /**
     * Set a variable used in the finder query filter.
     * @param type used to represent the type of the variable.
     * @param name the variable that is defined by a String defined in the finder query filter.
     */
    void addVariable(Class type, String name);

    /**
     * Add a query hint.
     * @param name the hint name
     * @param value the hint value
     */
    void addHint(String name, Object value);

    /**
     * Add a relational entity attribute to be fetched eagerly. Multiple invocations of this method will result in an 
     * accumulation of attributes to be fetched eagerly. When used excessively to fetch more than is necessary this
     * feature can also degrade performance of queries by returning large joined row sets from the database.
     * 
     * @param eagerFetchType the type of the eager fetch, can be one of the following: BATCH, LEFT_FETCH, FETCH.
     * @param attribute the relational attribute to be fetched eagerly using a join column. Note that this should be a table
     *    or depend table, otherwise only the foreign key will be joined in the query, and the collection entities themselves
     *    will need to be fetched one by one
     * @see #setFetchGroups(String[]) 
     */
    void addEagerFetchField(EagerFetch eagerFetchType, String attribute);

    /**
     * Add list of fields to be fetched eagerly. Note that the eagerly fetched attribute should be a table
     * or depend table, otherwise the collection entities themselves will need to be fetched one by one
     * @param fields a list of @Persitent fields to be eagerly fetched
     * @see #setFetchGroups(String[]) 
     * @see #addEagerFetchField(oracle.communications.platform.persistence.EagerFetch, java.lang.String)
     */
    void addEagerFetchFields(String... fields);

    /**
     * Set the relational entity attributes to be fetched eagerly. 
     * @param attributes the relational attributes used in the query to be fetched eagerly using a join column
     * @see #addEagerFetchField(oracle.communications.platform.persistence.EagerFetch, java.lang.String) 
     */
    void setFetchGroups(String[] attributes);

    /**
     * Clear the fields to be fetched eagerly.
     */
    void clearEagerFetchFields();

    /**
     * Clear any fetch groups.
     * @see #setFetchGroups(java.lang.String[]) 
     */
    void clearFetchGroups();
    
    /**
     * Create an instance of an object reference.
     * <p>
     * This is primarily for internal use, applications will rarely need to use this. 
     * @param type the type of entity
     * @param oid the entity oid
     * @return the object reference
     */
    ObjectRef makeReference(Class type, String oid);

    /**
     * Find all top-level entities of the given type with the given unique name.
     * @param <E> the searched type 
     * @param type the searched type 
     * @param name the entity name
     * @return a Collection of top-level entities
     */
    <E extends Persistent> Collection<E> findByName(Class<E> type, String name);
    
    /**
     * Find all top-level entities of the given type with the given unique name. This method is the same as {@link #findByName(java.lang.Class, java.lang.String)}
     * with the additional possibility of specifying an expiration date on which to do the check.
     * @param <E> the searched type 
     * @param type the searched type 
     * @param name the entity name
     * @param expiresDate checked against the expires date attribute of the entity, usually a future date
     * @return a Collection of top-level entities
     */
    <E extends Persistent> Collection<E> findByName(Class<E> type, String name, Date expiresDate);

    /**
     * Find candidate objects that match the given entity. A match is returned for an entity that has the same oid,
     * same name or the same name in the Reference collection. 
     * @param entity to be tested for uniqueness
     * @param attributes the attributes to match
     * @return a Collection of the matching entities
     */
    <E extends Persistent> Collection<E> findByEntity(E entity, String... attributes);
    
    /**
     * Find an entity that was not made by the entity manager, but has the same name as an entity
     * that has been loaded by the entity manager. This method will traverse relationships
     * upwards until it arrives at the top level parent and then test it against the instances 
     * loaded in the entity manager.
     * @param entity the entity object to be tested
     * @return the entity if it is found, null otherwise
     */
    <E extends Persistent> E findNonManagedEntity(E entity);

    /**
     * Find objects of the specified type given a key name.
     * @param <E> extends a Persistent type
     * @param type the type of the searched objects
     * @param attribute mapped to the searched objects
     * @return a Collection of objects of the specified type of Class
     */
    <E extends Persistent> Collection<E> find(Class<E> type, String attribute);
    
    /**
     * Find the minimum value of the given attribute of the specified type of Class.
     * @param <E> extends a Persistent type
     * @param type the type of the searched objects
     * @param attribute the attribute to be evaluated
     * @return the minimum value of the given attribute as an Object
     */
    <E extends Persistent> Object findMin(Class<E> type, String attribute);
    
    /**
     * Find the maximum value of the given attribute of the specified type of Class.
     * @param <E> extends a Persistent type
     * @param type the type of the searched objects
     * @param attribute the attribute to be evaluated
     * @return the maximum value of the given attribute as an Object
     */
    <E extends Persistent> Object findMax(Class<E> type, String attribute);

    /**
     * Find objects of the specified type given a key name and a set of name value pairs.
     * @param <E> extends a Persistent type
     * @param type the type of the searched objects
     * @param attribute the attribute to be searched
     * @param parameterNames the parameter names for the test values
     * @param parameterValues the parameter values for the tests
     * @return a Collection of objects of the specified type of Class
     */
    <E extends Persistent> Collection<E> find(Class<E> type, String attribute, String[] parameterNames, Object[] parameterValues);
    
    /**
     * Find the objects of the specified type given by an identifier.
     * @param <E> extends a Persistent type
     * @param type the type of the searched object
     * @param identifier the key value
     * @return a Collection of objects of the specified type of Class
     */
    <E extends Persistent> Collection<E> findById(Class<E> type, String identifier);
    
    /**
     * Find all the objects represented by a list of oids.
     * @param oids the oids to search
     * @return collection of Objects belonging to the oids
     */
    Collection findMatches(List<Long> oids);
    
    /**
     * Find all the objects with name matching search text.
     * @param searchText the text to search
     * @return a collection of objects with names that match the search text
     */
    Collection findMatches(String searchText);
    
    /**
     * Find all the objects with name matching search text and member of a subset of object types.
     * @param searchText the text to search.
     * @param types the subset of object types.
     * @return a collection whose members are objects contain the search text
     */
    Collection findMatches(String searchText, List<Class> types);
    
    /**
     * Find all the objects with name containing search text.
     * @param oids list of oids of the entities to be returned
     * @param searchText the name of the text to be returned
     * @return a list of objects with name containing the keyword
     */
    Collection findMatches(List<Long> oids, String searchText);
    
    /**
     * Find a Collection of entities using a JPQL named query.
     * @param queryName the query name
     * @return a Collection of all Objects in the return Class set by {@link #setResultClass(java.lang.Class) } found by the query
     */
    Collection findByNamedQuery(String queryName);

    /**
     * Find a Collection of entities using a JPQL query.
     * @param jpqlFilter the JPQL filter
     * @return a Collection of all Objects in the return Class set by {@link #setResultClass(java.lang.Class) } found by the query
     */
    Collection findByJPQL(String jpqlFilter);
    
    /**
     * Executes a JPQL bulk update. Bulk updates are subject to caching issues (cache synchronization).
     * @param jpqlFilter the JPQL filter
     * @return the number of entities updated by the operation
     */
    int executeUpdateJPQL(String jpqlFilter);

    /**
     * Find a collection of entities using a native SQL query.
     * @param nativeSQLFilter the SQl filter
     * @return a Collection of all Objects in the return Class set by {@link #setResultClass(java.lang.Class) } found by the query
     */
    Collection findByNativeSQL(String nativeSQLFilter);

    /**
     * Find a collection of entities using a native SQL query.
     * @param type the type to be returned
     * @param nativeSQLFilter the SQl filter
     * @return a Collection of all Objects of the given type found by the query
     */
    Collection findByNativeSQL(Class type, String nativeSQLFilter);
    
    /**
     * Executes a native SQL update query. 
     * @param nativeSQLFilter the SQL filter
     * @return the number of entities updated by the operation
     */
    int executeUpdateNativeSQL(String nativeSQLFilter);

    /**
     * Translate a Collection of entities to be a comma separated list of oids in a JPQL filter.
     * @param entities the entities whose oids are used
     * @return the JPQL filter string
     */
    String setParamFromOidArray(Collection<? extends Persistent> entities);

    /**
     * Translate a List of oids to be a comma separated list in a JPQL filter.
     * @param oids List of oids to be converted into a criteria
     * @return the JPQL string
     */
    String setParamFromOidArray(List<String> oids);

    /**
     * Add a Collection of candidate entities to be searched in JPQL for the Finder. Candidates are Persistent entities that
     * have a reference, for example, the primary key.
     * @param candidates the candidates to be searched
     */
    void setCandidates(Collection<? extends Persistent> candidates);

    /**
     *  Translate a Collection of CriteriaItem elements into a JPQL criteria.
     * @param items the criteria elements translated to a JPQL criteria
     * @return the JPQL string
     */
    String setParamFromCharacteristics(List<CriteriaItem> items);

    /**
     * Ask if the finder is extended for session context caching.
     * @return true if the finder is extended, false otherwise
     */
    boolean isExtendForContext();

    /**
     * Set whether the finder is extended for session context caching.
     * @param extendForContext if true the finder is extended, false otherwise
     */
    void setExtendForContext(boolean extendForContext);

    /**
     * Return the persistence manager used by the finder.
     * @return the persistence manager
     */
    EntityManager getPersistenceManager();
    
    /**
     * Convert a search query into a string usable by free text query search.
     * @param query the search query
     * @return search query String
     */
    String translateWebSearchToOracleText(String query);
    
    /**
     * Set whether distinct parameters are to be queried
     * @param distinct if true distinct parameters are used.
     */
    void setDistinct(boolean distinct);
    
    /**
     * Get the from clause of the JPQL query that will be used to search.
     * @return JPQL string
     */
    String getFromClause();

    /**
     * Get the where clause of the JPQL query that will be used to search.
     * @return JPQL string
     */
    String getWhereClause();

    /**
     * Get the order by clause of the JPQL query that will be used to search.
     * @return JPQL string
     */
    String getOrderBy();
    
    /**
     * Set the default search policy for the finder.
     * @param searchPolicy the search policy for the search
     */
    void setSearchPolicy(SearchPolicy searchPolicy);
}
