/*
 * Builds and runs JPA queries for persistent entities through a stateful, reusable finder. Callers
 * first configure the result class, filter, joins, variables, ordering, parameters, range, hints,
 * eager fetches and candidates, then call a find method. Most finders assemble JPQL as SELECT,
 * entity o, declared variables, JOINs then LEFT JOINs, WHERE (with a candidate entityId IN list
 * ANDed on), then ORDER BY. executeQuery then binds parameters, range and hints, runs the query,
 * optionally runs a COUNT query and applies any SearchPolicy. Settings and parameters live in
 * instance fields and carry over between queries until reset(). The class also pages results and
 * translates web-style search text into Oracle Text syntax.
 */
package oracle.communications.platform.persistence.impl;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.Trackable;
import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.EagerFetch;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.ObjectRef;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.SearchPolicy;
import oracle.communications.platform.util.Utils;

import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.queries.QueryByExamplePolicy;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Implementation of the {@link oracle.communications.platform.persistence.Finder Finder} interface.
 */
public class FinderBean extends PersistentBaseImpl
implements Finder
{
    // static logger shared by all instances
    protected static Log logger = LogFactory.getLog(Finder.class);

    /**
     * Query kinds passed to executeQuery. Internal means JPQL built by this class, and only that
     * kind can get the total-count query. External means caller-written or named JPQL. Both JPQL
     * kinds receive eager-fetch hints; native SQL receives neither.
     */
    protected static final int INTERNAL_JPQL_QUERY = 0;
    protected static final int EXTERNAL_JPQL_QUERY = 1;
    protected static final int NATIVE_SQL_QUERY = 2;

    protected static Method getChildBusinessInteractions = null;
    
    /**
     * One ORDER BY term. extendOrderBy emits the terms in the order they were added, and
     * prefixDefaultVariable decides whether normalizeAttributeName puts "o." in front of the
     * attribute.
     */
    class OrderBy {
    	/**
    	 * These are the only direction codes the ordering methods store; extendOrderBy compares
    	 * against them to choose ASC or DESC.
    	 */
    	public static final int ASC = 0;
    	public static final int DESC = 1;
    	int direction;
    	String attributeName;
    	boolean prefixDefaultVariable;
    	
    	public OrderBy(int direction, String attributeName, boolean prefixDefaultVariable) {
    		this.direction = direction;
    		this.attributeName = attributeName;
    		this.prefixDefaultVariable = prefixDefaultVariable;
    	}
    }
    
    /**
     * A JOIN path such as "address a". setJoin and setLeftJoin prefix it with "o." when
     * prefixDefaultVariable is true, so "address a" becomes " JOIN o.address a".
     */
    class JoinExpression {
    	String expression;
    	boolean prefixDefaultVariable;
    	
    	public JoinExpression(String expression, boolean prefixDefaultVariable) {
    		this.expression = expression;
    		this.prefixDefaultVariable = prefixDefaultVariable;
    	}
    }
    
    /**
     * class type of FinderResult
     */
    protected Class resultClass;
    
    /**
     * type of LifeCycle
     */
    protected String lifeCycleFilter;
    
    /**
     * JPQL navigation to adjust JOIN 
     */
    
    protected List<JoinExpression> jpqlJoin = new ArrayList<JoinExpression>();
    /**
     * Left joins always follow every inner join in the query text, whatever order the add methods
     * were called in.
     */
    protected List<JoinExpression> jpqlLeftJoin = new ArrayList<JoinExpression>();
    
    
    /**
     * JPQL search expression to adjust results
     */
    protected String jpqlFilter;
    
    
    /**
     * When set, findMatches runs this named query as given instead of building JPQL, so filter,
     * joins, variables and ordering are ignored and no count is made.
     */
    protected String queryName;
    
    
    /**
     * Holds terms from the ascending and descending methods in call order; the order here is the
     * order of the ORDER BY terms.
     */
    protected List<OrderBy> orderByList = new ArrayList<OrderBy>();
    
    
    /**
     * Inclusive row range set by setRange. rangeSet guards the bounds, because reset stores -1 in
     * both.
     */
    protected int startRange;
    protected int endRange;
    protected boolean rangeSet;
    
    
    /**
     * map for parameters (jpql expected positional starting with "1", named paraemters are also allowed)
     */
    protected Map<Object, Object> params = new HashMap<Object, Object>();
    
    
    /**
     * list of declared variables
     */
    protected Map<String, Class> variables = new HashMap<String, Class>();
    
    
    /**
     * map of query hints
     */
    protected Map<String, Object> hints = new HashMap<String, Object>();
    
    
    /**
     * map of eager fetch fields and their fetch modes
     */
    protected Map<String, EagerFetch> eagerFetchFields = new HashMap<String, EagerFetch>();
    
    
    /**
     * list of fetch groups
     */
    protected String[] fetchGroups;

    
    /**
     * Whether or not to extend JPQL queries based on context
     */
    protected boolean extendForContext = true;


    /**
     * Whether or not to provide total hit count. Invoked implicitly by {@link #findMatches(List,String)}}
     */
    protected boolean getTotalCount = false;


    /**
     * Total result count. Only set when the total hit count has been requested.
     */
    protected long totalCount;


    /**
     * Whether or not to applied DISTINCT qualifier in the query. Applies to JPQL only.
     */
    protected boolean distinct = false;


    /**
     * {@link SearchPolicy} for this query.
     */
    protected SearchPolicy searchPolicy;

    
    /**
     * Candidate objects for the query. If not null result must have intersection
     */
    protected Collection<? extends Persistent> candidates;

    /**
     * Cache of business interaction contained within the hierarchy of the user's party.
     */
    protected Set<Persistent> childBIs = null;

    /**
     * Flag used to determine if the businessInteractionHierarchyVisibility
     * feature is enabled.
     */
    protected boolean businessInteractionHierarchyVisibilityEnabled = false;

    /**
     * Word lists filled by processString and read by getQuery for translateWebSearchToOracleText.
     * They hold WordData entries and are replaced on every translation.
     */
    protected List reqWords      = new ArrayList();
    protected List optWords= new ArrayList();
    protected List notWords    = new ArrayList();

    /**
     * One search term after its +/- prefix is removed and * is replaced by %. fieldName stays
     * empty unless the term had a field:word form.
     */
    private static class WordData {
      String text;
      String fieldName;
    }

    /**
     * Classification codes for addWord: required for a leading '+', notwanted for a leading '-',
     * optional otherwise.
     */
    protected static final int required =1;
    protected static final int optional =2;
    protected static final int notwanted =3;

    /**
     * Set only while findOne runs. It switches executeQuery to getSingleResult and skips the count
     * query.
     */
    protected boolean singleResult = false;


    //
    // Finder methods
    //

    /**
     * @see oracle.communications.platform.persistence.Finder#get(java.lang.Class,java.lang.String)
     */
    public <E extends Persistent> E get(Class<E> type, String key)
    {
        // Delegates with validation off and swallows any Throwable. The caller therefore sees null
        // alike for an unknown type, a bad key, a missing entity or a lookup failure.
        E object = null;
        
        try {
        	object = get(type, key, false);
        }
        catch (Throwable t) {
        	// 	suppress
        }
        
        return(object);
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#get(java.lang.Class,java.lang.String,boolean)
     */
    public <E extends Persistent> E get(Class<E> type, String key, boolean validate)
    throws Exception
    {
        // Maps the requested type to its implementation class. When that fails but the type is
        // itself a registered interface, the interface is used as given.
        Class<?> klass = typeRegistry.classFor(type);
        if (klass == null)
        {
            // resultClass already refers to a persistent interface
            if (typeRegistry.interfaceFor(type) != null)
            {
                klass = type;
            }
        }

        E object = null;
        
        try {
        	// Builds the identity object from the key string and loads it. A null load becomes an
        	// IllegalArgumentException, so the validate branch reports missing rows the same way
        	// as lookup errors.
        	Object oid = newObjectIdInstance(klass, key);
        	object = (E) getObjectById(oid, validate);
        	
        	if (object == null)
        	{
        		throw new IllegalArgumentException("Entity " + type.getSimpleName() + " with OID " + key + " does not exist.");
        	}
        }
        catch (Exception e) {
        	// With validate false, every exception is dropped and null is returned, including the
        	// missing-entity one thrown above.
        	if (validate)
        	{
        		throw (e);
        	}
            // else suppress
        }
        
        return(object);
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#refresh(oracle.communications.platform.persistence.Persistent)
     */
    @SuppressWarnings("unchecked")
    public <E extends Persistent> E refresh(E object)
    {
    	return(super.refresh(object));
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#refresh(java.util.Collection)
     */
    @SuppressWarnings("unchecked")
    public <E extends Persistent> Collection<E> refresh(Collection<E> objects)
    {
    	return(super.refresh(objects));
    }

    
    /**
     * Appends one range declaration per declared variable, using the registered interface's simple
     * name as the entity name. For example, variable p of a type mapped to interface Party turns
     * "SELECT o FROM Customer o" into "SELECT o FROM Customer o, Party p". Order follows the
     * HashMap, not declaration order. Null text passes through.
     */
    protected String setVariables(String jpql)
    {
    	if (jpql == null)
    	{
    		return(null);
    	}
    	
        Set<Map.Entry<String, Class>> entries = variables.entrySet();
        for (Map.Entry<String, Class> entry : entries)
        {
            Class<?> entityType = typeRegistry.interfaceFor(entry.getValue());
            jpql += (", " + entityType.getSimpleName() + " " + entry.getKey());
        }
        
    	return(jpql);
    }
    
    
    /**
     * Adds every inner JOIN and then delegates to setLeftJoin, so one call yields both kinds. For
     * example, inner "address a" and left "notes n" give " JOIN o.address a LEFT JOIN o.notes n".
     */
    protected String setJoin(String jpql)
    {
    	if (jpql == null)
    	{
    		return(null);
    	}

    	for (JoinExpression join : jpqlJoin)
        {
        	String expression = normalizeAttributeName(join.expression, join.prefixDefaultVariable);
    		jpql += (" JOIN " + expression);
        }
        
        jpql = setLeftJoin(jpql);

    	return(jpql);
    }
    
    
    protected String setLeftJoin(String jpql)
    {
    	if (jpql == null)
    	{
    		return(null);
    	}

    	for (JoinExpression join : jpqlLeftJoin)
        {
        	String expression = normalizeAttributeName(join.expression, join.prefixDefaultVariable);
    		jpql += (" LEFT JOIN " + expression);
        }

    	return(jpql);
    }
    
    
    /**
     * @see oracle.communications.platform.persistence.Finder#findByName(java.lang.String)
     */
    public <E extends Persistent> Collection<E> findByName(Class<E> candidateType, String name)
    {
    	// Rejects types the registry cannot map, then takes the interface's simple name as the
    	// JPQL entity name.
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

        Class<?> intf = candidateType;
        if (!candidateType.isInterface())
        {
            intf = typeRegistry.interfaceFor(candidateType);
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = intf.getSimpleName();

        Collection<E> result = null;
    	try
    	{
    		// Uses an underscore parameter name, reserved for the finder itself. extendFilter may
    		// AND a candidate entityId list onto it before the query text is assembled.
    		String filter = "(o.name = :_name)";
    		filter = extendFilter(filter, candidateClass);
    		
    		String jpql = "SELECT o FROM " + entityType + " o";
    		jpql = setVariables(jpql);
    		jpql = setJoin(jpql);
    		jpql += (" WHERE " + filter);
    		jpql = extendOrderBy(jpql);
    		
    		Query query = getPersistenceManager().createQuery(jpql);
    		
    		// Binding after createQuery works because parameters are applied only inside
    		// executeQuery. The _name entry stays in params for later queries until reset.
    		addParameter("_name", name);
    		
    		result = (Collection<E>)executeQuery(query);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        // filterByPermission returns the results unchanged in this class, and convertToCollection
        // passes a List through as is.
        return(convertToCollection(filterByPermission(result)));
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#findByName(java.lang.String, java.util.Date)
     */
    public <E extends Persistent> Collection<E> findByName(Class<E> candidateType, String name, Date date)
    {
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

        Class<?> intf = candidateType;
        if (!candidateType.isInterface())
        {
            intf = typeRegistry.interfaceFor(candidateType);
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = intf.getSimpleName();

    	Collection<?> result = null;
    	try
    	{
    		// Matches the name whose validity window contains the date, with start inclusive and
    		// end exclusive. A window from t1 to t2 matches t1 but not t2.
    		String filter = "(o.name = :_name AND o.startDate <= :_date AND o.endDate > :_date)";
    		filter = extendFilter(filter, candidateClass);
    		
    		String jpql = "SELECT o FROM " + entityType + " o";
    		jpql = setVariables(jpql);
    		jpql = setJoin(jpql);
    		jpql += (" WHERE " + filter);
    		jpql = extendOrderBy(jpql);
    		
    		Query query = getPersistenceManager().createQuery(jpql);
    		
    		addParameter("_name", name);
    		// setParameters binds Date values as TIMESTAMP, so the time of day takes part in both
    		// comparisons.
    		addParameter("_date", date);
    		
    		result = (Collection<?>)executeQuery(query);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(convertToCollection(filterByPermission(result)));
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#findById(java.lang.String)
     */
    public <E extends Persistent> Collection<E> findById(Class<E> candidateType, String id)
    {
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

        Class<?> intf = candidateType;
        if (!candidateType.isInterface())
        {
            intf = typeRegistry.interfaceFor(candidateType);
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = intf.getSimpleName();

        Collection<E> result = null;
    	try
    	{
    		// Exact match on the id attribute. Any candidates and the configured joins, variables
    		// and ordering still apply.
    		String filter = "(o.id = :_id)";
    		filter = extendFilter(filter, candidateClass);
    		
    		String jpql = "SELECT o FROM " + entityType + " o";
    		jpql = setVariables(jpql);
    		jpql = setJoin(jpql);
    		jpql += (" WHERE " + filter);
    		jpql = extendOrderBy(jpql);
    		
    		Query query = getPersistenceManager().createQuery(jpql);
    		
    		addParameter("_id", id);
    		
    		result = (Collection<E>)executeQuery(query);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(convertToCollection(filterByPermission(result)));
    }
    
    
    /**
     * @see oracle.communications.platform.persistence.Finder#findByEntity(E)
     */
    public <E extends Persistent> Collection<E> findByEntity(E entity, String... mustUseAttributes)
    {
    	if (entity == null)
    	{
    		throw(new IllegalArgumentException("null entity"));
    	}
    	
        // Query by example: the registry maps the entity's runtime class to its persistent class,
        // and the entity itself becomes the example object.
        Class<?> entityClass = typeRegistry.classFor(entity.getClass());
        
        Collection<?> result = null;
    	try
    	{
    		EntityManager pm = getPersistenceManager();
    		ReadAllQuery raq = new ReadAllQuery((Class)entityClass);
            if(entity instanceof Trackable){
                ((Trackable)entity).resetTrackable();
            }
    		raq.setExampleObject(entity);
    		
    		// EclipseLink's query-by-example leaves null and default primitive values such as 0 or
    		// false out of the criteria. alwaysIncludeAttribute forces each named attribute in
    		// even then.
    		QueryByExamplePolicy policy = new QueryByExamplePolicy();
    		if(mustUseAttributes != null)
    		{
    			for(String attr : mustUseAttributes)
    			{
    				policy.alwaysIncludeAttribute(entityClass, attr);
    			}
    		}
    		raq.setQueryByExamplePolicy(policy);
    		
    		// JpaHelper wraps the ReadAllQuery in a JPA Query, so executeQuery binds parameters,
    		// range and hints to it. No JPQL text is passed, so no count query runs.
    		Query query = JpaHelper.createQuery(raq, pm);
    		
    		result = (Collection<?>)executeQuery(query);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(convertToCollection(filterByPermission(result)));
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#find(java.lang.Class,java.lang.String,java.lang.String[],java.lang.Object[])
     */
    @SuppressWarnings("unchecked")
    public <E extends Persistent> Collection<E> find(Class<E> candidateType, String filter, String[] paramNames, Object[] paramValues)
    {
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

    	// Null name or value arrays count as empty, and the two arrays must pair up by length.
    	if (paramNames == null)
    	{
    		paramNames = new String[0];
    	}
    	
    	if (paramValues == null)
    	{
    		paramValues = new Object[0];
    	}
    	
    	if (paramNames.length != paramValues.length)
    	{
    		throw(new IllegalArgumentException("parameter mismatch"));
    	}
    	
        Class<?> intf = candidateType;
        if (!candidateType.isInterface())
        {
            intf = typeRegistry.interfaceFor(candidateType);
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = intf.getSimpleName();

        Collection<?> result = null;
    	try
    	{
    		filter = extendFilter(filter, candidateClass);
    		
    		String jpql = "SELECT o FROM " + entityType + " o";
    		jpql = setVariables(jpql);
    		jpql = setJoin(jpql);
    		
    		// filter can be null when only candidates are specified
    		if (!Utils.isEmpty(filter)) 
    		{
    			jpql += (" WHERE " + filter);
    		}

    		// These pairs go straight into params without the underscore check of setParameters,
    		// and they remain there after the call.
    		for (int i=0; i<paramNames.length; i++)
    		{
    			params.put(paramNames[i], paramValues[i]);
    		}
    		
    		jpql = extendOrderBy(jpql);
    		
    		Query query = getPersistenceManager().createQuery(jpql);
    		
    		result = (Collection<?>)executeQuery(query);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(convertToCollection(filterByPermission(result)));
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#find(java.lang.Class,java.lang.String)
     */
    public <E extends Persistent> Collection<E> find(Class<E> candidateType, String filter)
    {
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

        Class<?> intf = candidateType;
        if (!candidateType.isInterface())
        {
            intf = typeRegistry.interfaceFor(candidateType);
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = intf.getSimpleName();

        Collection<?> result = null;
    	try
    	{
    		filter = extendFilter(filter, candidateType);
    		
    		String jpql = "SELECT o FROM " + entityType + " o";
    		jpql = setVariables(jpql);
    		jpql = setJoin(jpql);
    		
    		// filter can be null when only candidates are specified
    		if (!Utils.isEmpty(filter)) 
    		{
    			jpql += (" WHERE " + filter);
    		}

    		jpql = extendOrderBy(jpql);
    		    		
        	EntityManager pm = getPersistenceManager();
    		Query query = pm.createQuery(jpql); 
    		
    		result = (Collection<?>)executeQuery(query);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(convertToCollection(filterByPermission(result)));
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#findMatches()
     */
    public Collection findMatches()
    {
        // resultClass must be set first through setResultClass; every other setting is optional.
        if (resultClass == null)
        {
            throw(new IllegalStateException("illegal result class"));
        }
        
        // Falls back to resultClass itself when the registry has no implementation class, so
        // extendFilter still gets a target type.
        Class<?> candidateClass = typeRegistry.classFor(resultClass);
        if (candidateClass == null)
        {
        	candidateClass = resultClass;
        }

        Object result = null;

        Class<?> intf = resultClass;
        if (!resultClass.isInterface())
        {
            intf = typeRegistry.interfaceFor(resultClass);
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = intf.getSimpleName();

        try 
        {
    		Query query = null;
        	String jpql = null;

    		if (queryName != null)
    		{
    			query = getPersistenceManager().createNamedQuery(queryName);
    		}
    		else
    		{
        		String filter = jpqlFilter;
        		filter = extendFilter(filter, candidateClass);
        		
        		jpql = "SELECT ";
        		
        		if (distinct == true)
        		{
        			jpql += "DISTINCT ";
        		}
        		jpql += ("o FROM " + entityType + " o");
        		
        		jpql = setVariables(jpql);
        		jpql = setJoin(jpql);
        		// extendFromClause runs after the joins, so anything it appends follows them and
        		// precedes WHERE.
        		jpql = extendFromClause(jpql);
        		
        		// filter can be null when only candidates are specified
        		if (!Utils.isEmpty(filter)) 
        		{
        			jpql += (" WHERE " + filter);
        		}
        		
        		jpql = extendOrderBy(jpql);
        		
            	query = getPersistenceManager().createQuery(jpql);
    		}
        	
    		// The JPQL text is passed so executeQuery can derive the COUNT query. On the
    		// named-query path it is null, so no count is made.
    		result = executeQuery(query, jpql);
        }
        
        catch (Throwable e)
        {
            throw(e);
        }
        
        // convertToCollection runs before and after filterByPermission, so the filter receives a
        // Collection even if the raw result were an array or a single object.
        return(convertToCollection(filterByPermission(convertToCollection(result))));
    }

    /**
     * Rebuilds the FROM part exactly as findMatches does, without SELECT; for example "FROM
     * Customer o JOIN o.address a".
     */
    public String getFromClause()
    {
        Class<?> candidateClass = typeRegistry.classFor(resultClass);
        if (candidateClass == null)
        {
        	candidateClass = resultClass;
        }

        Class<?> intf = resultClass;
        if (!resultClass.isInterface())
        {
            intf = typeRegistry.interfaceFor(resultClass);
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = intf.getSimpleName();

        String jpql = "FROM " + entityType + " o";
        jpql = setVariables(jpql);
        jpql = setJoin(jpql);
        jpql = extendFromClause(jpql);

        return(jpql);
    }

    /**
     * Returns the text unchanged. findMatches and getFromClause call it after the joins are added.
     */
    protected String extendFromClause(String filter)
    {
    	return(filter);
    }

    /**
     * Returns "WHERE <filter>" with no leading space, or an empty string when neither jpqlFilter
     * nor the candidates produce a filter.
     */
    public String getWhereClause()
    {
        String jpql = "";

        String filter = jpqlFilter;
        Class<?> candidateClass = typeRegistry.classFor(resultClass);
        if (candidateClass == null)
        {
        	candidateClass = resultClass;
        }
        filter = extendFilter(filter, candidateClass);
        if (!Utils.isEmpty(filter))
        {
            jpql += ("WHERE " + filter);
        }

        return(jpql);
    }

    /**
     * Starts from an empty string, so the result is either empty or begins with a space, as in "
     * ORDER BY o.name ASC".
     */
    public String getOrderBy()
    {
        String jpql = "";

        jpql = extendOrderBy(jpql);

        return(jpql);
    }
    
    /**
     * @see oracle.communications.platform.persistence.Finder#findMatches(String)
     */
    @Override
	public Collection findMatches(String searchExpression) {
    	// A blank search runs plain findMatches. Otherwise the Oracle Text search on the mapped
    	// class's table yields entity ids, and an entityId IN list built from them replaces
    	// jpqlFilter. Any filter the caller had set is overwritten.
    	Object result = null;

        if (this.resultClass == null) {
            throw new IllegalStateException("illegal result class");
        }
        
        if (searchExpression == null || searchExpression.length() <= 0) {
        	result = findMatches();
        }
        else {
            Class<?> klass = typeRegistry.classFor(resultClass);
            List<String> ids = getEntityIds(klass, searchExpression);

            // When the text search finds nothing, result stays null and the method returns null
            // rather than an empty collection.
            if (ids != null && ids.size() > 0) {
                String addFilter = setParamFromOidArray(ids);
                this.setJPQLFilter(addFilter);
                result = findMatches();
            }
        }

        return(convertToCollection(filterByPermission(convertToCollection(result))));
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#findMatches(String, List)
     */
    @Override
	public Collection findMatches(String searchExpression, List<Class> resultList) {
    	List<Object> result = new ArrayList<Object>();

        if (resultList == null) {
            throw new IllegalStateException("illegal result class list");
        }

        if (searchExpression != null && searchExpression.length() > 0) {
        	Collection interumResult = null;
        	// Each class in turn overwrites jpqlFilter and resultClass, so afterwards the finder
        	// keeps the settings of the last class that had hits. Joins, ordering and parameters
        	// set by the caller apply to every class.
        	for (Class<?> resultClass: resultList) {
                List<String> ids = getEntityIds(resultClass, searchExpression);

                if (ids != null && ids.size() > 0) {
                    String addFilter = setParamFromOidArray(ids);
                    this.setJPQLFilter(addFilter);
                    this.setResultClass(typeRegistry.interfaceFor(resultClass));
                    interumResult = findMatches();
                    result.addAll(interumResult);
                }
        	}
        }

        // A blank search expression, or no hits in any class, yields an empty list.
        return(convertToCollection(filterByPermission(convertToCollection(result))));
    }

    /**
     * Search collection with result class. 
     * @param klass : result class from the search
     * @param searchExpression 
     * @return list of search id 
     */
    private List<String> getEntityIds(Class klass, String searchExpression) {
    	// Runs a native Oracle Text CONTAINS query on the table named by the class's @Table
    	// annotation, column indexforsearch. The search text is bound as positional parameter 1.
    	// Ids arrive as BigDecimal and are turned into decimal strings, so 1234 becomes "1234".
    	List<String> ids = new ArrayList<String>();

    	Table table = (Table) klass.getAnnotation(Table.class);

        String sql = "SELECT o.entityId FROM " + table.name() + " o";
    	sql += " WHERE  contains(o.indexforsearch, ?1, 0) > 0";
        
        Query query = getPersistenceManager().createNativeQuery(sql);
        query.setParameter(1, searchExpression);
        
        List<BigDecimal> entityIds = (List<BigDecimal>)query.getResultList();
        
        if (entityIds != null && entityIds.size() > 0) {
        	for (BigDecimal entityId: entityIds) {
        		ids.add(entityId.toString());
        	}
        }
        
        return ids;
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#findMatches(List)
     */
    @Override
	public Collection findMatches(List<Long> totalCount)
    {
        // getTotalCount is set but never cleared here, so later findMatches calls on this instance
        // keep running the count query until reset.
        Collection<?> result = null;

        if (totalCount != null)
        {
            // signal that the total number of matches is also required
            getTotalCount = true;

        	// After this call the totalCount field holds the COUNT result. If findMatches used a
        	// named query, no count ran and the field keeps its earlier value, which is 0 after
        	// reset.
        	result = findMatches();

            // add total match count to the provided list
            totalCount.add(this.totalCount);
        }
        else
        {
        	result = findMatches();
        }

        return(result);
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#findMatches(List, String)
     */
    @Override
	public Collection findMatches(List<Long> totalCount, String searchExpression)
    {
        Collection<?> result = null;

        if (totalCount != null)
        {
            // signal that the total number of matches is also required
            getTotalCount = true;

            // When the search finds no ids, findMatches() is never reached, and the previous
            // totalCount value is what gets appended.
            result = findMatches(searchExpression);

            // add total match count to the provided list
            totalCount.add(this.totalCount);
        }
        else
        {
        	result = findMatches(searchExpression);
        }

        return(result);
    }

    
    /**
     * @see oracle.communications.platform.persistence.Finder#findMin(java.lang.Class, java.lang.String)
     */
    public <E extends Persistent> Object findMin(Class<E> candidateType, String param)
    {
    	// Uses candidateType's own simple name as the entity name, so the interface type is
    	// expected. param is pasted into the text: "startDate" gives SELECT MIN(o.startDate) FROM
    	// Party o. The query bypasses executeQuery, so no parameters, range, hints, candidates,
    	// joins or SearchPolicy apply. JPQL MIN over no rows yields null.
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

        if (param == null)
        {
            throw(new IllegalArgumentException("Missing param"));
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = candidateType.getSimpleName();

        Object result = null;
    	try
    	{
    		String jpql = "SELECT MIN(o." + param + ") FROM " + entityType + " o";
    		
    		EntityManager pm = getPersistenceManager();
    		Query query = pm.createQuery(jpql);
    		
    		result = query.getSingleResult();
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(result);
    }
    

    /**
     * @see oracle.communications.platform.persistence.Finder#findMax(java.lang.Class, java.lang.String)
     */
    public <E extends Persistent> Object findMax(Class<E> candidateType, String param)
    {
    	// Same construction as findMin with MAX. The query skips executeQuery, so only the bare
    	// aggregate over all rows of the entity is returned.
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

        if (param == null)
        {
            throw(new IllegalArgumentException("Missing param"));
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = candidateType.getSimpleName();

        Object result = null;
    	try
    	{
    		String jpql = "SELECT MAX(o." + param + ") FROM " + entityType + " o";
    		
    		EntityManager pm = getPersistenceManager();
    		Query query = pm.createQuery(jpql);
    		
    		result = query.getSingleResult();
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(result);
    }
    

    /**
     * @see oracle.communications.platform.persistence.Finder#findByNamedQuery(java.lang.String)
     */
    public Collection findByNamedQuery(String queryName)
    {
        // Qualifies the query name with the result class's simple name, so resultClass Customer
        // and "byStatus" run the named query "Customer.byStatus". It runs as external JPQL:
        // parameters, range, hints and eager fetches apply, but there is no count and no candidate
        // filter.
        if (Utils.isBlank(queryName))
        {
            throw(new IllegalArgumentException("Missing queryName"));
        }

        if (resultClass == null)
        {
            throw(new IllegalStateException("illegal result class"));
        }

        // use interface simple name as entity name (note that interfaces and their implementations must have the same simple class names)
        String entityType = resultClass.getSimpleName();

    	Collection<?> result = null;
    	try
    	{
    		Query query = getPersistenceManager().createNamedQuery(entityType + "." + queryName);
    		result = (Collection<?>)executeQuery(query, EXTERNAL_JPQL_QUERY);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(convertToCollection(filterByPermission(result)));
    }
    
    
    /**
     * @see oracle.communications.platform.persistence.Finder#findByJPQL(java.lang.String)
     */
    public Collection findByJPQL(String jpql)
    {
        // Runs caller-written JPQL as an external query. This finder's candidates, joins,
        // variables and ordering are not added, but its parameters, range, hints and eager fetches
        // are.
        if (Utils.isBlank(jpql))
        {
            throw(new IllegalArgumentException("Missing JPQL"));
        }

    	Collection<?> result = null;
    	try
    	{
    		Query query = getPersistenceManager().createQuery(jpql);
    		result = (Collection<?>)executeQuery(query, EXTERNAL_JPQL_QUERY);
    	}
    	
        catch (Throwable e)
        {
            throw(e);
        }
        
        return(convertToCollection(filterByPermission(result)));
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#executeUpdateJPQL(java.lang.String)
     */
    public int executeUpdateJPQL(String jpql)
    {
    	// executeUpdateQuery binds only the parameters, not range or hints, and the affected-row
    	// count is returned.
    	if (Utils.isBlank(jpql))
    	{
    		throw(new IllegalArgumentException("Missing JPQL"));
    	}

    	int result = 0;
    	try
    	{
    		Query query = getPersistenceManager().createQuery(jpql);
    		result = executeUpdateQuery(query);
    	}
    	
    	catch (Throwable e)
    	{
    		throw(e);
    	}
    	
    	return(result);
    }
    

    /**
     * @see oracle.communications.platform.persistence.Finder#findByNativeSQL(java.lang.Class, java.lang.String)
     */
    public Collection findByNativeSQL(Class candidateType, String sql)
    {
    	// A null candidate type falls back to resultClass. Rows are mapped onto the registry's
    	// implementation class, and the native query gets parameters, range and hints but no eager
    	// fetch.
    	if (candidateType == null)
    	{
    		candidateType = resultClass;
    		if (candidateType == null)
    		{
    			throw(new IllegalArgumentException("Missing candidateType"));
    		}
    	}
    	
    	if (Utils.isBlank(sql))
    	{
    		throw(new IllegalArgumentException("Missing SQL"));
    	}
    	Class<?> candidateClass = typeRegistry.classFor(candidateType);
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("invalid type " + candidateType.getName()));
        }

        Collection<?> result = null;
    	try
    	{
    		Query query = getPersistenceManager().createNativeQuery(sql, candidateClass);
    		result = (Collection<?>)executeQuery(query, NATIVE_SQL_QUERY);
    	}
    	
    	catch (Throwable e)
    	{
    		throw(e);
    	}
    	
    	return(convertToCollection(filterByPermission(result)));
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#findByNativeSQL(java.lang.String)
     */
    public Collection findByNativeSQL(String sql)
    {
    	// Without a result class the provider returns raw rows. convertToCollection keeps the
    	// returned list as it is.
    	if (Utils.isBlank(sql))
    	{
    		throw(new IllegalArgumentException("Missing SQL"));
    	}

        Collection<?> result = null;
    	try
    	{
    		Query query = getPersistenceManager().createNativeQuery(sql);
    		result = (Collection<?>)executeQuery(query, NATIVE_SQL_QUERY);
    	}
    	
    	catch (Throwable e)
    	{
    		throw(e);
    	}
    	
    	return(convertToCollection(filterByPermission(result)));
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#executeUpdateNativeSQL(java.lang.String)
     */
    public int executeUpdateNativeSQL(String sql)
    {
    	// Binds the finder's parameters to the native statement and returns the affected-row
    	// count.
    	if (Utils.isBlank(sql))
    	{
    		throw(new IllegalArgumentException("Missing sql"));
    	}

    	int result = 0;
    	try
    	{
    		Query query = getPersistenceManager().createNativeQuery(sql);
    		result = executeUpdateQuery(query);
    	}
    	
    	catch (Throwable e)
    	{
    		throw(e);
    	}
    	
    	return(result);
    }
    

    /**
     * @see oracle.communications.platform.persistence.Finder#close()
     */
    public void close()
    {
        // close the data manager
        super.close();
    }


    /**
     * Hook for closing open query result objects; does nothing by default.
     */
    public void closeQueries()
    {
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#reset()
     */
    public void reset()
    {
    	// Reset reusable object state
    	resultClass = null;
    	// Fresh collections replace the old ones instead of clearing them, so maps handed out
    	// earlier, such as through getHints, are detached. The Oracle Text word lists,
    	// singleResult, extendForContext and the visibility flag are not touched here.
    	lifeCycleFilter = null;
    	jpqlJoin = new ArrayList<JoinExpression>();
    	jpqlLeftJoin = new ArrayList<JoinExpression>();
    	jpqlFilter = null;
    	queryName = null;
    	orderByList = new ArrayList<OrderBy>();
    	// The -1 bounds do nothing while rangeSet is false, because setRange(Query) reads them
    	// only when rangeSet is true.
    	startRange = -1;
   		endRange = -1;
   		rangeSet = false;
   		variables = new HashMap<String, Class>();
    	params = new HashMap<Object,Object>();
    	hints = new HashMap<String,Object>();
    	eagerFetchFields = new HashMap<String,EagerFetch>();
    	fetchGroups = null;
    	candidates = null;
    	getTotalCount = false;
    	totalCount = 0L;
    	distinct = false;
    	searchPolicy = null;
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#setResultClass(java.lang.Class)
     */
    public void setResultClass(Class resultClass)
    {
        // persistent class must be mapped
        Class<?> candidateClass = typeRegistry.classFor(resultClass);
        // The class must be known to the type registry; either an interface or an implementation
        // is accepted if it maps.
        if (candidateClass == null)
        {
            throw(new IllegalArgumentException("ResultClass " + resultClass.getName() + " not found in the TypeRegistry."));
        }

        this.resultClass = resultClass;
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#addJPQLJoin(java.lang.String)
     */
    public void addJPQLJoin(String join)
    {
        // The join path gets "o." prepended unless it already starts with it, so "address a"
        // yields " JOIN o.address a".
        this.jpqlJoin.add(new JoinExpression(join, true));
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#addJPQLJoin(boolean, java.lang.String)
     */
    public void addJPQLJoin(boolean prefixDefaultVariable, String join)
    {
        this.jpqlJoin.add(new JoinExpression(join, prefixDefaultVariable));
    }

    
    /**
     * @see oracle.communications.platform.persistence.Finder#addJPQLLeftJoin(java.lang.String)
     */
    public void addJPQLLeftJoin(String join)
    {
        this.jpqlLeftJoin.add(new JoinExpression(join, true));
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#addJPQLLeftJoin(boolean, java.lang.String)
     */
    public void addJPQLLeftJoin(boolean prefixDefaultVariable, String join)
    {
        this.jpqlLeftJoin.add(new JoinExpression(join, prefixDefaultVariable));
    }

    
    /**
     * @see oracle.communications.platform.persistence.Finder#setJPQLNamedQuery(java.lang.String)
     */
    public void setJPQLNamedQuery(String queryName)
    {
    	// findMatches uses this name exactly as given, unlike findByNamedQuery, which prefixes the
    	// entity name.
    	this.queryName = queryName;
    }
    
    
    /**
     * @see oracle.communications.platform.persistence.Finder#setJPQLFilter(java.lang.String)
     */
    public void setJPQLFilter(String filter)
    {
        // Raw JPQL using the alias o. findMatches(String) and findMatches(String, List) overwrite
        // it with an entityId IN list.
        this.jpqlFilter = filter;
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#addDescendingOrdering(java.lang.String[])
     */
    public void addDescendingOrdering(String... attributeNames)
    {
    	// Null or empty input is ignored. Each attribute becomes its own DESC term, appended after
    	// any earlier terms.
    	if (Utils.isEmpty(attributeNames))
    	{
    		return;
    	}
    	
        for (String attributeName : attributeNames)
        {
        	orderByList.add(new OrderBy(OrderBy.DESC, attributeName, true));
        }
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#addDescendingOrdering(boolean, java.lang.String[])
     */
    public void addDescendingOrdering(boolean prefixDefaultVariable, String... attributeNames)
    {
    	if (Utils.isEmpty(attributeNames))
    	{
    		return;
    	}

        for (String attributeName : attributeNames)
        {
        	orderByList.add(new OrderBy(OrderBy.DESC, attributeName, prefixDefaultVariable));
        }
    }

    
    /**
     * @see oracle.communications.platform.persistence.Finder#addAscendingOrdering(java.lang.String[])
     */
    public void addAscendingOrdering(String... attributeNames)
    {
    	if (Utils.isEmpty(attributeNames))
    	{
    		return;
    	}
    	
        for (String attributeName : attributeNames)
        {
        	orderByList.add(new OrderBy(OrderBy.ASC, attributeName, true));
        }
    }

    /**
     * @see oracle.communications.platform.persistence.Finder#addAscendingOrdering(boolean, java.lang.String[])
     */
    public void addAscendingOrdering(boolean prefixDefaultVariable, String... attributeNames)
    {
    	if (Utils.isEmpty(attributeNames))
    	{
    		return;
    	}
    	
        for (String attributeName : attributeNames)
        {
        	orderByList.add(new OrderBy(OrderBy.ASC, attributeName, prefixDefaultVariable));
        }
    }
    
    
    /**
     * @see oracle.communications.platform.persistence.Finder#setRange(long,long)
     */
    public void setRange(long start, long end)
    {
    	// Both bounds are inclusive and truncated to int. setRange(10, 19) later becomes
    	// setFirstResult(10) and setMaxResults(10).
    	startRange = (int)start;
    	endRange = (int)end;
    	rangeSet = true;
    }
    
    
    /**
     * @see oracle.communications.platform.persistence.Finder#addParameter(java.lang.String,java.lang.Object)
     */
    public void addParameter(String name, Object param)
    {
        // A named parameter. A later value for the same name replaces the earlier one, and
        // underscore names are not checked here.
        params.put(name, param);
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#addParameter(java.lang.Integer, java.lang.Object)
     */
    @Override
    public void addParameter(Integer position, Object param)
    {
        // Positional keys are bound through intValue in setParameters(Query); they sit in the same
        // map as the named keys.
        params.put(position, param);
    }

    
    /**
     * @see oracle.communications.platform.persistence.Finder#setParameters(String[], Object[])
     */
    public void setParameters(String[] names, Object[] params)
    {
    	// Null arrays count as empty, and a length mismatch is rejected before anything is stored.
    	if(names == null)
    	{
    		names = new String[0];
    	}
    	
    	if(params == null)
    	{
    		params = new Object[0];
    	}
    	
    	if (names.length != params.length)
    	{
    		throw(new IllegalArgumentException("parameter mismatch"));
    	}
    		
    	if (this.params == null)
    	{
    		this.params = new HashMap<Object, Object>();
    	}
    	
    	for (int p=0; p<params.length; p++)
    	{
    		// Names starting with "_" are reserved for parameters the finder adds itself (_name,
    		// _date, _id, _charName_N, _charValue_N). The check runs pair by pair, so pairs before
    		// a rejected name are already stored.
    		if (names[p].startsWith("_"))
    		{
        		throw(new IllegalArgumentException("illegal parameter name: " + names[p]));
    		}
    		
        	this.params.put(names[p], params[p]);
    	}
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#setParameters(Integer[], Object[])
     */
    @Override
    public void setParameters(Integer[] positions, Object[] params)
    {
    	if(positions == null)
    	{
    		positions = new Integer[0];
    	}

    	if(params == null)
    	{
    		params = new Object[0];
    	}
    	
    	if (positions.length != params.length)
    	{
    		throw(new IllegalArgumentException("parameter mismatch"));
    	}
    		
    	if (this.params == null)
    	{
    		this.params = new HashMap<Object, Object>();
    	}

    	for (int p=0; p<params.length; p++)
    	{
        	// Positions are stored as Integer keys, which setParameters(Query) binds as positional
        	// parameters.
        	this.params.put(positions[p], params[p]);
    	}
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#addVariable(java.lang.Class, java.lang.String)
     */
    public void addVariable(Class type, String variable)
    {
    	// Keyed by variable name, so declaring the same name twice keeps only the last type.
    	variables.put(variable, type);
    }


    /**
     * Same as {@link #setVariables(Class[],String[])}.
     * 
     * @see oracle.communications.platform.persistence.Finder#declareVariables(Class[], String[])
     */
    public void declareVariables(Class[] types, String[] variables)
    {
    	setVariables(types, variables);
    }

    
    /**
     * @see oracle.communications.platform.persistence.Finder#setVariables(Class[], String[])
     */
	public void setVariables(Class[] classes, String[] variables)
    {
		if(classes == null)
		{
			classes = new Class[0];
		}
		
		if(variables == null)
		{
			variables = new String[0];
		}
		
        if (classes.length != variables.length)
        {
            throw(new IllegalArgumentException("number of classes != number of variables"));
        }

        // Entries are added to earlier declarations rather than replacing them; reset is the only
        // place the map is cleared.
        for (int p=0; p<classes.length; p++)
        {
        	this.variables.put(variables[p], classes[p]);
        }
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#addHint(java.lang.String,java.lang.Object)
     */
    public void addHint(String key, Object value)
    {
    	// setHints applies these at execution. The keys poms.paging.queryHint and
    	// poms.rownum.limit.queryHint get special handling there, and all other keys go to
    	// Query.setHint.
    	hints.put(key, value);
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#addEagerFetchField(oracle.communications.platform.persistence.EagerFetch, java.lang.String)
     */
    public void addEagerFetchField(EagerFetch fetchMode, String eagerFetchField)
    {
    	// Keyed by field, so adding a field again replaces its fetch mode.
    	this.eagerFetchFields.put(eagerFetchField, fetchMode);
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#addEagerFetchFields(java.lang.String[])
     */
    public void addEagerFetchFields(String... eagerFetchFields)
    {
    	// A null varargs array is ignored. Each field gets EagerFetch.BATCH, replacing any mode
    	// set earlier for that field.
    	if (eagerFetchFields != null)
    	{
        	for (String field : eagerFetchFields)
        	{
        		this.eagerFetchFields.put(field, EagerFetch.BATCH);
            }
    	}
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#setFetchGroups(java.lang.String[])
     */
    public void setFetchGroups(String[] fetchGroups)
    {
    	this.fetchGroups = fetchGroups;
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#clearEagerFetchFields()
     */
    public void clearEagerFetchFields()
    {
    	eagerFetchFields = new HashMap<String, EagerFetch>();
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#clearFetchGroups()
     */
    public void clearFetchGroups()
    {
    	fetchGroups = null;
    }
    
    
    /**
     * Creates a persistent object reference consisting of the specified Persistent interface and object identifier.
     * The target object is not required to exist, nor is the specified identifier required to be valid.
     * 
     * @see oracle.communications.platform.persistence.Finder#makeReference(java.lang.Class, java.lang.String)
     */
    public ObjectRef makeReference(Class type, String oid)
    {
    	// Returns a mutable anonymous ObjectRef and loads nothing now. bindParameters resolves it
    	// to an entity only when it is used as a query parameter.
    	return(new ObjectRef()
		{
    		private Class<?> _type = type;
    		private String _oid = oid;
    		
			public Class getType()
			{
				return(_type);
			}

			public void setType(Class t)
			{
				_type = t;
			}
			
			public String getOid()
			{
				return(_oid);
			}

			public void setOid(String o)
			{
				_oid = o;
			}
		});
    }
    
    
    /**
     * @see oracle.communications.platform.persistence.Finder#fetch(java.util.Collection, int, int)
     */
    public Object[] fetch(Collection matches, int start, int size)
    {
    	// Copies at most size elements, starting at index start, and stops at the end of the list.
    	// For example, 5 matches with start 3 and size 10 give elements 3 and 4. A null collection
    	// gives null, not an empty array.
    	if (matches == null)
    	{
    		return(null);
    	}

    	// A non-List collection is copied into a list, so the positions follow its iteration
    	// order.
    	List<?> list = convertToList(matches);
    	
    	ArrayList<Object> results = new ArrayList<Object>();
    	Object resArray[];
    	try
    	{
    		for (int i=0; i<size && (start+i)<list.size(); i++)
    		{
    			Object res = list.get(start+i);
    			results.add(res);
    		}
        }
        
        catch (Throwable e)
        {
            throw(e);
        }

        resArray = new Object[results.size()];
        resArray = results.toArray(resArray);
        return(resArray);
    }


    /**
     * @see oracle.communications.platform.persistence.Finder#findOne()
     */
    @Override
    public Object findOne()
    {
        try
        {
            // The flag makes executeQuery call getSingleResult, which under JPA throws when there
            // is no row or more than one. The finally block clears the flag even then. Only a
            // one-element result is returned; anything else raises IllegalStateException.
            singleResult = true;

            Collection<?> matches = this.findMatches();
            if (matches.size() == 1)
            {
                return(matches.iterator().next());
            }

            throw(new IllegalStateException());
        }

        finally
        {
            singleResult = false;
        }
    }


    //
    // Local methods
    //
    
    
    /**
     * Returns a Map containing the query parameters for the current query. Handles dereferencing of any ObjectRef parameters.
     * 
     * @return map of query parameters
     */
    protected Map<Object,Object> bindParameters()
    {
    	// Builds a fresh map so params keeps its ObjectRef values. Each ObjectRef is replaced by
    	// the entity it names, or by null when its OID is null; other values pass through.
    	Map<Object,Object> result = new HashMap<Object,Object>();
    	
    	Iterator<Map.Entry<Object,Object>> it = params.entrySet().iterator();
    	while (it.hasNext())
    	{
    		Map.Entry<Object,Object> entry = it.next();
    	
    		Object value = entry.getValue();
    		if (value instanceof ObjectRef)
    		{
    			ObjectRef ref = (ObjectRef)value;
    			
    			Class<?> refCls = typeRegistry.classFor(ref.getType());
    			
				String oidString = ref.getOid();
				if (oidString != null)
				{
	    			// The OID is turned into an identity for the registry's implementation class
	    			// and loaded with validation off.
	    			Object oid = newObjectIdInstance(refCls, ref.getOid());
	    			value = getObjectById(oid, false);
				}
				else
				{
					value = null;
				}
    		}
    		
    		result.put(entry.getKey(), value);
    	}
    	
    	return(result);
    }
    
    
    protected Collection convertToCollection(Object result)
    {
        // Null and collections pass through unchanged. An object array becomes a fixed-size list
        // view, and any other value, such as a scalar from a native query, is wrapped in a
        // one-element list.
        if ((result == null) || (result instanceof Collection))
        {
            return (Collection)result;
        }
        else if (result.getClass().isArray())
        {
        	return Arrays.asList((Object[])result);
        }
        else
        {
            Collection<Object> r = new ArrayList<Object>();
            r.add(result);
            return (Collection)r;
        }
    }

    
    protected List convertToList(Collection matches)
    {
    	if ((matches == null) || (matches instanceof List))
    	{
    		return((List)matches);
    	}
    	
    	List<?> list = new ArrayList<Object>(matches);
    	return(list);
    }
    
    
    /**
     * For each field the hint name is the EagerFetch mode's string and the value is the path with
     * the alias. For example, "address" in BATCH mode sets a hint named BATCH.toString() to
     * "o.address". Fields are always prefixed, unlike joins and orderings.
     */
    private void setEagerFetch(Query query)
    {
    	// set join fetches
    	Set<String> fields = eagerFetchFields.keySet();
    	for (String field : fields)
    	{
    		EagerFetch mode = eagerFetchFields.get(field);
    		
    		field = normalizeAttributeName(field, true);
    		
    		query.setHint(mode.toString(), field);
    	}
    	
    	
    	// set eager fetch groups (nothing yet)
    	if (!Utils.isEmpty(fetchGroups))
    	{
        	
    	}
    }
    
    
    /**
     * ANDs the candidate filter onto the given one. Filter "(o.name = :_name)" with candidates 5
     * and 7 yields "(o.name = :_name) AND  ( o.entityId IN (5,7) )". A blank filter is replaced by
     * the candidate filter, and with no candidates the filter comes back as is, possibly null.
     */
    protected String extendFilter(String filter, Class targetClass)
    {
    	String result = filter;
    	
    	String candidatesFilter = getCandidatesFilter();
    	if (!Utils.isBlank(candidatesFilter))
    	{
        	if (Utils.isBlank(result))
        	{
        		result = candidatesFilter;
        	}
        	else
        	{
        		result += (" AND " + candidatesFilter);
        	}
    	}
    	
    	return(result);
    }
    
    
    /**
     * If the text already contains ORDER BY in any case, new terms are joined with commas instead
     * of opening a new clause. "SELECT o FROM Customer o" with ascending name and descending
     * "o.id" becomes "SELECT o FROM Customer o ORDER BY o.name ASC, o.id DESC". Blank input is
     * treated as empty.
     */
    protected String extendOrderBy(String filter)
    {
    	String result = filter;
    	
        if (!Utils.isEmpty(orderByList))
        {
        	if (Utils.isBlank(result))
        	{
        		result = "";
        	}
        	
        	boolean declared = false;
        	if (result.toUpperCase().contains("ORDER BY"))
        	{
        		declared = true;
        	}
        	
        	for (OrderBy orderBy : orderByList)
        	{
            	if (!declared)
            	{
            		declared = true;
            		result += " ORDER BY ";
            	}
            	else
            	{
            		result += ", ";
            	}

            	if (orderBy.direction == OrderBy.ASC)
            	{
            		result += (normalizeAttributeName(orderBy.attributeName, orderBy.prefixDefaultVariable) + " ASC");
            	}
            	
            	else if (orderBy.direction == OrderBy.DESC)
            	{
            		result += (normalizeAttributeName(orderBy.attributeName, orderBy.prefixDefaultVariable) + " DESC");
            	}
        	}
        }

    	return(result);
    }
	
	
	/**
	 * Prefixes "o." unless the path already starts with it: "name" gives "o.name", "o.name" is
	 * unchanged, and "obj.x" gives "o.obj.x". Null, or prefix false, returns the input unchanged.
	 */
	protected String normalizeAttributeName(String attribute, boolean prefixDefaultVariable)
    {
		if (attribute != null && prefixDefaultVariable)
    	{
    		if (attribute.indexOf("o.") == 0)
        	{
        		return(attribute);
        	}
    		
    		return("o." + attribute);
    	}
    	
    	return(attribute);
    }
	
	
	private boolean isCandidateVersioned(Query query)
    {
    	return(false);
    }
    
    
    /**
     * Derives the COUNT query from the built JPQL. It keeps the first word, counts o (DISTINCT
     * when set) and reuses the text from the first "FROM" up to " ORDER BY". For example, "SELECT
     * DISTINCT o FROM Customer o WHERE (o.x = :p) ORDER BY o.name ASC" becomes "SELECT
     * COUNT(DISTINCT o) FROM Customer o WHERE (o.x = :p)". Only parameters are bound, so it counts
     * all matches, not one page.
     */
    private Query getTotalCountQuery(Query query, String jpql)
    {
    	Query newQuery = null;
    	
        if (getTotalCount && jpql != null)
        {
            int fromIdx = jpql.indexOf("FROM");
            
            if (fromIdx > 0)
            {
                String countSql = jpql.substring(0, jpql.indexOf(" ")) + " COUNT(";
                if (distinct == true)
                {
                    countSql += "DISTINCT ";
                }
                // The ordering does not apply to a count, and databases reject it there.
                int orderIdx = jpql.indexOf(" ORDER BY ");
                countSql += "o) " + jpql.substring(fromIdx, orderIdx > 0 ? orderIdx : jpql.length());
                
                EntityManager pm = getPersistenceManager();
                newQuery = pm.createQuery(countSql);
                
                setParameters(newQuery);
            }
        }

        return(newQuery);
    }


    /**
     * String keys bind named parameters and Number keys bind positional ones through intValue;
     * keys of other types are skipped. Date and Calendar values bind with TemporalType.TIMESTAMP,
     * which keeps the time part.
     */
    private void setParameters(Query query)
    {
    	Map<Object,Object> params = bindParameters();
    	Set<Object> keys = params.keySet();
    	for (Object key : keys)
    	{
    		Object param = params.get(key);
    		if (key instanceof String)
    		{
        		if (param instanceof Date)
        		{
        			query.setParameter((String)key, (Date)param, TemporalType.TIMESTAMP);
        		}
        		else if (param instanceof Calendar)
                {
         			query.setParameter((String)key, (Calendar)param, TemporalType.TIMESTAMP);
                }
        		else
        		{
         			query.setParameter((String)key, param);
        		}
    		}
    		
    		else if (key instanceof Number)
    		{
        		if (param instanceof Date)
        		{
        			query.setParameter(((Number)key).intValue(), (Date)param, TemporalType.TIMESTAMP);
        		}
        		else if (param instanceof Calendar)
                {
        			query.setParameter(((Number)key).intValue(), (Calendar)param, TemporalType.TIMESTAMP);
                }
        		else
        		{
        			query.setParameter(((Number)key).intValue(), param);
        		}
    		}
    	}
    }


    /**
     * (endRange - startRange) + 1 counts both ends, so setRange(0, 0) fetches exactly one row.
     */
    private void setRange(Query query)
    {
    	if (rangeSet)
    	{
			query.setFirstResult(startRange);
    		query.setMaxResults((endRange - startRange) + 1);
    	}
    }


    /**
     * Executes the given internal JPQL query with the current parameters, range and hints.
     */
    protected Object executeQuery(Query query)
    {
    	// No JPQL text is passed, so no count query runs even when a total count was requested.
    	return(executeQuery(query, INTERNAL_JPQL_QUERY, null));
    }


    /**
     * Executes the given internal JPQL query with the current parameters, range and hints.
     * The JPQL text is used to build the total count query when requested.
     */
    protected Object executeQuery(Query query, String jpql)
    {
    	return(executeQuery(query, INTERNAL_JPQL_QUERY, jpql));
    }


    /**
     * Executes the given query of the given type with the current parameters, range and hints.
     */
    protected Object executeQuery(Query query, int queryType)
    {
    	return(executeQuery(query, queryType, null));
    }


    /**
     * Executes the given query of the given type with the current parameters, range and hints.
     * The JPQL text is used to build the total count query when requested.
     */
    protected Object executeQuery(Query query, int queryType, String jpql)
    {
    	// Parameters, then range, then hints: this order lets a poms.rownum.limit hint without an
    	// explicit range set first result 0 and max 25 after setRange did nothing.
    	List result = null;
    	
    	// set parameters, ranges, hints etc.
    	setParameters(query);
    	setRange(query);
    	setHints(query);
    	
    	if (queryType == INTERNAL_JPQL_QUERY ||
    		queryType == EXTERNAL_JPQL_QUERY)
    	{
        	if (isCandidateVersioned(query))
        	{
        		extendDeclaredParameters(query);
        	}
        	
        	// Eager-fetch hints go to JPQL queries only; native SQL skips them.
        	setEagerFetch(query);
    	}

        // setup SearchPolicy if necessary
        if (this.searchPolicy != null)
        {
            // The SearchPolicy adjusts the query before execution, and populateSearchPolicy later
            // post-processes the result list, which it may replace.
            searchPolicy.configure(query, this);
        }


        //
        // Execute the query
        //

        if (!singleResult)
        {
            result = query.getResultList();
    	
            // The count runs only for internal JPQL with text available, which here means
            // findMatches' built query. getTotalCountQuery also returns null unless getTotalCount
            // is set and the text contains FROM after its start.
            if ((queryType == INTERNAL_JPQL_QUERY) && (jpql != null))
            {
                Query countQuery = getTotalCountQuery(query, jpql);
                if (countQuery != null)
                {
                    // setup SearchPolicy if necessary
                    if (this.searchPolicy != null)
                    {
                        searchPolicy.configure(countQuery, this);
                    }

                    // JPQL COUNT yields a Long, so the single result is cast to Long.
                    totalCount = ((Long)countQuery.getSingleResult()).longValue();
                }
            }
        }

        else
        {
            // Single-result queries default to checking the EclipseLink cache before the database
            // unless the caller supplied a cache-usage hint. The hint is set on this Query only,
            // not added to hints.
            if (!hints.containsKey("eclipselink.cache-usage"))
            {
                query.setHint("eclipselink.cache-usage", "CheckCacheThenDatabase");
            }

            result = new ArrayList();
            Object entity = query.getSingleResult();

            if (entity != null)
            {
                result.add(entity);
            }
        }


        //
        // Execute SearchPolicy if necessary
        //

        if (this.searchPolicy != null)
        {
            result = searchPolicy.populateSearchPolicy(result);
        }

    	return(result);
    }
    
    /**
     * The two poms keys become properties of the underlying EclipseLink ReadAllQuery instead of
     * Query hints, and are dropped when no ReadAllQuery is available. The rownum limit without a
     * range also restricts the query to rows 0 to 24 and adds poms.no.paging.queryHint. All other
     * keys go to Query.setHint, and a null query does nothing.
     */
    public void setHints(Query query) {
		ReadAllQuery rq = null;
		if(query != null)
		{
	    	Set<String> keys = hints.keySet();
	    	for (String key : keys)
	    	{
	    		if("poms.paging.queryHint".equals(key)){
	    			rq = getReadAllQuery(query);
	    			if(rq != null)
	    			{
	    				rq.getProperties().put(key, hints.get(key));
	    			}
	    		}else{
	    			if("poms.rownum.limit.queryHint".equals(key)){
	    				rq = getReadAllQuery(query);
		    			if(rq != null)
		    			{
		    				rq.getProperties().put(key, hints.get(key));
		    				if(!rangeSet)
		    				{
		    					// no explicit range: limit to the first 25 rows and disable paging
		    					query.setFirstResult(0);
		    					query.setMaxResults(25);
		    					rq.getProperties().put("poms.no.paging.queryHint",true);
		    				}
		    			}
	    			}else{
	    				query.setHint(key, hints.get(key));
	    			}
	    		}
	    	}
    	}
	}
    
	/**
	 * Any exception from JpaHelper becomes null, for instance for a query not backed by a
	 * ReadAllQuery, so setHints skips the special hints instead of failing.
	 */
	protected ReadAllQuery getReadAllQuery(Query query){
		ReadAllQuery rq = null;
		try{
			rq = JpaHelper.getReadAllQuery(query);
		}catch(Exception e){
			rq = null;
		}
		
		return rq;
	}


    /**
     * Executes the given UPDATE query with the current parameters.
     */
    protected int executeUpdateQuery(Query query)
    {
    	// Binds the finder's parameters and returns the row count from executeUpdate; range, hints
    	// and SearchPolicy are not applied.
    	setParameters(query);
    	return(query.executeUpdate());
    }
    
    
    /**
     * Extension point. Called to allow subclasses to add any necessary declared parameters.
     * 
     * @param query
     */
    protected void extendDeclaredParameters(Query query)
    {
    	// NOP the default implementation
    }


	/** 
	 * Local access to hints in a subclass
	 **/

    public Map<String, Object> getHints()
    {
    	// Returns the live map, so additions by a subclass or caller take effect on the next
    	// execution.
    	return(hints);
    }

    
    /**
     * Returns its argument unchanged, including null. The collection-returning finders pass their
     * results through here before returning.
     */
    public Collection filterByPermission(Collection entities)
    {
    	return(entities);
    }
    

    /**
     * Sets filter based on OIDs.
     * Due to Oracle database restriction, any IN clause exceeding 1000 items must use a formulation such as
     * "SELECT c.entityId FROM Customer c WHERE (c.entityId IN (1,2,3,4,...,999) OR c.entityId IN (1000,1001,...,1999)" 
     * 
     * @param aPersistent
     * @return filter the JPQL query filter
     */
    @Override
	public String setParamFromOidArray(Collection<? extends Persistent> aPersistent) {
    	// Collects each entity's OID string and delegates to the String-list overload.
    	List<String> oids = new ArrayList<String>();

    	for (Persistent persistent : aPersistent) {
    		oids.add(persistent.getOid());
    	}

    	return setParamFromOidArray(oids);
    }

    
    /**
     * Sets filter based on array of OID Strings. 
     * Due to Oracle database restriction, any IN clause exceeding 1000 items must use a formulation such as
     * "SELECT c.entityId FROM Customer c WHERE (c.entityId IN (1,2,3,4,...,999) OR c.entityId IN (1000,1001,...,1999)"
     *  
     * @param aOid array of OID Strings
     * @return filter the JPQL query filter
     */
    @Override
	public String setParamFromOidArray(List<String> aOid) {    	
    	
    	// IN list cannot exceed 1000 in Oracle or error will return. 
    	// Use OR to include more than 1000.
    	
    	int i=0;
    	// Each OID goes through Utils.getJdoId and is written with an L suffix as a JPQL long
    	// literal. Every 1000 ids the IN list closes, and a new "OR o.entityId IN (" opens only if
    	// more ids follow. So 1001 ids give " ( o.entityId IN (a1L,...,a1000L) OR o.entityId IN
    	// (a1001L) )", while exactly 1000 give a single IN list.
    	StringBuffer filter = new StringBuffer(" ( o.entityId IN (");
    	Iterator<String> itr = aOid.iterator();
    	boolean firstElement = true;
        while (itr.hasNext()) {
        	long entityId = Utils.getJdoId(itr.next());
            
            if (!firstElement)
            {
                filter.append(",");
            }
            else
            {
            	firstElement = false;
            }
        
            filter.append(entityId + "L");
                    
            // Exceed 1000?
            if(++i == 1000){
            	//reset 
            	firstElement = true;
            	// Resetting the counter and firstElement makes the next id start a fresh list with
            	// no leading comma.
            	i = 0;
            	if(itr.hasNext()){
    	            filter.append(") OR o.entityId IN (");
            	}
            }
        }	

        filter.append(") )");
                
        return filter.toString();
    }

	/**
	 * Returns a {@code SearchPolicy} object or null. This indicates which SearchPolicy object will
	 * be {@link SearchPolicy#configure(Query,Finder) passed} the query. After query execution {@link SearchPolicy#populateSearchPolicy(List)}
	 * will be called.
	 * 
	 * @return the current SearchPolicy instance or null
	 */
	public SearchPolicy getSearchPolicy()
	{
		return(this.searchPolicy);
	}
	
	
	/**
     * @see oracle.communications.platform.persistence.Finder#setSearchPolicy(SearchPolicy)
	 */
	@Override
	public void setSearchPolicy(SearchPolicy searchPolicy)
	{
		this.searchPolicy = searchPolicy;
	}


	/**
     * 
     * @see oracle.communications.platform.persistence.Finder#setCandidates(java.util.Collection)
	 */
	@Override
	public void setCandidates(Collection<? extends Persistent> candidates)
	{
		// Stored by reference. Each later finder that calls extendFilter turns it into an entityId
		// IN filter until reset clears it.
		this.candidates = candidates;
	}

	   
	/**
	 * Translate the set of candidates, if any, to a String filter.
     * Due to Oracle database restriction, any IN clause exceeding 1000 items must use a formulation such as
     * "SELECT c.entityId FROM Customer c WHERE (c.entityId IN (1,2,3,4,...,999) OR c.entityId IN (1000,1001,...,1999)"
	 * @return null or String filter designating set of oids 
	 */
	protected String getCandidatesFilter()
	{
		// Splits ids into IN lists of 1000, like setParamFromOidArray, but uses getEntityId values
		// written without the L suffix. Candidates with ids 5 and 7 give " ( o.entityId IN (5,7)
		// )". Null or empty candidates give null, which extendFilter treats as no filter.
		if(Utils.isEmpty(candidates))
		{
			return(null);
		}

        int i = 0;
        String filter="";
        filter=" ( o.entityId IN (";
        Iterator<?> itr = candidates.iterator();
        boolean firstElement = true;
        while (itr.hasNext()) {
            long entityId = ((Persistent)itr.next()).getEntityId();
            if (!firstElement)
            {
                filter+=",";
            }
            else
            {
                firstElement = false;
            }

            filter += entityId;

            // Exceed 1000?
            if(++i == 1000){
 	            //reset 
            	firstElement = true;
            	i = 0;
            	if(itr.hasNext()){
                    filter+=") OR o.entityId IN (";
            	}
            }
        }

        filter+=") )";
        
	    return(filter);
	}

	
    /**
     * Returns a Filter string.
     *  
     * @param aCharacteristicData a list of CriteriaItem objects
     * 
     * @return Filter The JPQL search expression
     */
    @Override
	public String setParamFromCharacteristics(List<CriteriaItem> aCharacteristicData)
    {
        // Filter initialization 
    	int i = 0;
    	// Builds one ANDed clause per item, each with its own alias charsN over o.characteristics
    	// and its own parameters _charName_N and _charValue_N. It adds these joins and parameters
    	// to this finder, so the returned filter only works on this finder before reset.
    	String filter = "";
    	boolean first = true;

    	
        if (aCharacteristicData != null)
        {
            for (CriteriaItem characteristicData : aCharacteristicData)
            {
                String charName = characteristicData.getName();
                // The value is always bound as a string, even when Utils.isNumber selects the
                // numeric comparison.
                String charValue = characteristicData.getValue().toString();
                String paramName = "_charName_" + i;
                String paramValue = "_charValue_" + i;
                            
                //
                // Creates filter
                //
                if (first)
                {
                    first = false;
                }
                else
                {
                    filter += " AND ";
                }

                // Two items give "((chars0.name = :_charName_0 AND  <match0>) AND (chars1.name =
                // :_charName_1 AND  <match1>))", where each match text comes from
                // CriteriaOperator.
                filter += "(chars" + i + ".name = :" + paramName + " AND ";

                CriteriaOperator criteriaOperator = characteristicData.getOperator();
                if (criteriaOperator == null)
                {
                	// A missing operator means equality.
                	criteriaOperator = CriteriaOperator.EQUALS;
                }
                
                if (Utils.isNumber(charValue))
                {
                    filter += (" " + CriteriaOperator.translateNumericMatch("chars" + i + ".value", paramValue, criteriaOperator, false));
                }

                else
                {
                    filter += (" " + CriteriaOperator.translateStringMatch("chars" + i + ".value", paramValue, criteriaOperator, false));
                }

                filter += ")";


                //
                // Prepares command parameter
                //            	
            	addParameter(paramName, charName);
                addParameter(paramValue, charValue);
                // addJPQLJoin prefixes the alias, so the join becomes " JOIN o.characteristics
                // chars0", one join per item.
                addJPQLJoin("characteristics chars" + i);
                                        
                i++;
            }// end for
            
            // A null or empty list skips the wrapping, and the result is an empty string.
            if (i>0)
            {
            	// Encloses the filter between parentheses
            	filter = "(" + filter + ")";
            }
        }
        
        return (filter);
    }


	/**
	 * @see oracle.communications.platform.persistence.Finder#isExtendForContext()
	 */
	@Override
	public boolean isExtendForContext()
	{
		return extendForContext;
	}


	/**
	 * @see oracle.communications.platform.persistence.Finder#setExtendForContext(boolean)
	 */
	@Override
	public void setExtendForContext(boolean extendForContext)
	{
		this.extendForContext = extendForContext;
	}


	/**
	 * @return Returns true if the businessInteractionHierarchyVisibility enabled.
	 */
	public boolean isBusinessInteractionHierarchyVisibilityEnabled()
	{
		return businessInteractionHierarchyVisibilityEnabled;
	}


	/**
	 * Set to true if the businessInteractionHierarchyVisibility enabled.
	 * 
	 * @param businessInteractionHierarchyVisibilityEnabled
	 */
	public void setBusinessInteractionHierarchyVisibilityEnabled(boolean businessInteractionHierarchyVisibilityEnabled)
	{
		this.businessInteractionHierarchyVisibilityEnabled = businessInteractionHierarchyVisibilityEnabled;
	}
	
	
    /**
     * @see oracle.communications.platform.persistence.Finder#fetchIds(java.util.Collection,int,int)
     */
	@Override
    public String[] fetchIds(Collection matches, int start, int size)
    {
    	// Pages like fetch, but only objects that are Persistent and pass isPersistent contribute
    	// their OID. The array can therefore be shorter than the page: a page of 3 with one
    	// transient object gives 2 ids.
    	if (matches == null)
    	{
    		return(null);
    	}

    	List<?> list = convertToList(matches);
    	
    	ArrayList<String> ids = new ArrayList<String>();
    	String resArray[];
    	try
    	{
    		for (int i=0; i<size && (start+i)<list.size(); i++)
    		{
    			Object obj = list.get(start+i);
    			if(obj instanceof Persistent && isPersistent((Persistent)obj))
    			{
    				ids.add(((Persistent)obj).getOid());
    			}
    		}
        }
        
        catch (Throwable e)
        {
            throw(e);
        }

        resArray = new String[ids.size()];
        resArray = ids.toArray(resArray);
        return(resArray);
    }

    /**
     * 
     * @param input original search text
     * Converts a web-style search expression into an Oracle Text search expression.
     * The generated expression is the remainder of the conditional beyond the 'search' operator
     */

    @Override
    public String translateWebSearchToOracleText(String input) {

      // processString must run first, because it fills the word lists that getQuery reads. "+red
      // car -blue" yields required red, optional car and unwanted blue.
      processString(input);
      return(getQuery());

    }

    /**
     * Stores the term and its field in the list that matches the setting; the lists keep insertion
     * order, which getQuery follows.
     */
    private void addWord(String word, int setting, String field) {
      WordData wd = new WordData();
      wd.text = word;
      wd.fieldName = field;

      switch (setting) {
        case required:  // has ' + ' in front
          reqWords.add(wd);
          break;
        case optional:         
          optWords.add(wd);
          break;
        case notwanted:  // has ' - ' in front
          notWords.add(wd);
      }
    }

    /**
     * Splits on spaces, except inside double quotes, which stay part of the word, so "x y" in
     * quotes is one term. A leading + or - marks the word required or unwanted and is stripped,
     * and * becomes %. Text before a colon that is not the first character is the field, so
     * "+title:foo*" is required "foo%" within title.
     */
    private void processString(String input) {
      int p,startWord;
      String theWord;
      p=0;
      reqWords     = new ArrayList();
      optWords= new ArrayList();
      notWords     = new ArrayList();
      do {
        startWord = p;
        while ((p<input.length()) && (input.charAt(p)!=' ')) {
          if (input.charAt(p)=='"') {
            // skip to end of quoted string
            p++;
            while ((p<input.length()) && (input.charAt(p)!='"')) {
              p++;
            }
            // An unterminated quote extends the word to the end of the input.
            if ((p<input.length()) && (input.charAt(p)=='"')) {p++;}            
          } else {
            p++;
          }
        }
        theWord = input.substring(startWord,p);
        // Consecutive spaces produce empty words, which are skipped. Empty input adds nothing, and
        // getQuery then returns "()".
        if (theWord.length() == 0) {  // no word between two spaces, or no text at all
          p++;
          continue;
        }

        int flag = optional;
        String fieldName = "";
        
        if (theWord.charAt(0)=='+') {
          flag = required;
          theWord = theWord.substring(1);        	
        } else if (theWord.charAt(0)=='-') {
          flag = notwanted;
          theWord = theWord.substring(1);        	
        }
        theWord = theWord.replace('*','%');
        
        int pp=theWord.indexOf(":");
        // pp > 0, so a word starting with a colon keeps the colon and has no field.
        if (pp>0) {
          fieldName = theWord.substring(0,pp);
          theWord = theWord.substring(pp+1,theWord.length());        	          	
        }
        
        addWord(theWord,flag, fieldName);
        p++;
      } while (p< input.length());
    }

    /**
     * Wraps the term in braces and appends WITHIN with the field when one was given, as in "{foo%}
     * WITHIN title".
     */
    private String getWord(List words, int pos) {
      String ts = ("{"+((WordData)words.get(pos)).text+"}");
      if (((WordData)words.get(pos)).fieldName.length()>0) {
        ts=ts+" WITHIN "+((WordData)words.get(pos)).fieldName;
      }
      return ts;
    }

    /**
     * "+red car -blue" yields "(({red}) | (({red})*10*10 & ({red} , {car})) ) NOT {blue}":
     * required words ANDed, ORed with the weighted required group combined by commas with the
     * optional words. The text always starts with at least "(", so every unwanted word is joined
     * with NOT.
     */
    private String getQuery() {
      String tempString="";
      String boolOp="";

      boolOp="";
      int reqCount = reqWords.size();
      int optCount = optWords.size();
      int notCount = notWords.size();

      // Required words are ANDed first. Only when optional words also exist is the weighted,
      // comma-accumulated second group added.
      if (reqWords.size()>0) {
        tempString = "((";

        int i;
        for (i=0; i<reqCount; i++) {
          tempString = tempString+boolOp+getWord(reqWords,i);
          boolOp=" & ";
        }

        if (reqCount>0 && optCount>0) {
          tempString = tempString+") | ";

          tempString = tempString+"((";

          boolOp="";
          for (i=0; i<reqCount; i++) {
            tempString = tempString+boolOp+getWord(reqWords,i);
            boolOp = " & ";
          }
          tempString = tempString+")*10*10";

          tempString = tempString+" & (";
          
          boolOp = "";
          for (i=0; i<reqCount; i++) {
            tempString = tempString+boolOp+getWord(reqWords,i);
            boolOp = " , ";
          }

        }
      } else {
        // Without required words only the optional words are listed, comma-separated, in one pair
        // of parentheses, as in "({a} , {b})".
        tempString = "(";
      }
      
      int i;
      for (i=0; i<optCount; i++) {
        tempString = tempString+boolOp+getWord(optWords,i);
        boolOp = " , ";
      }

      // The closing parentheses match the groups opened above: two with required words only, four
      // with required and optional words, one otherwise.
      if (reqCount>0) {
        if (optCount>0) {
          tempString = tempString+")) )";
        } else {
          tempString = tempString+")) ";        	
        }
      } else {
        tempString = tempString+")";
      }

      if (tempString.length()>0) {
        boolOp=" NOT ";
      } else {
        boolOp="";
      }
      
      for (i=0; i<notCount; i++) {
        tempString = tempString+boolOp+getWord(notWords,i);
        boolOp=" NOT ";
      }

      return tempString;
    }


    @Override
    public void setDistinct(boolean distinct) {
       // Adds DISTINCT to the findMatches SELECT and to its COUNT query; the other finders do not
       // read it.
       this.distinct = distinct;
    }
}
