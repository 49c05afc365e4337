package oracle.communications.platform.persistence;

import java.util.List;

import javax.persistence.Query;

import oracle.communications.platform.persistence.impl.PomsResultList;

/**
 * Defines the object contract for a Persistence search policy, which is used to customize POMS search behavior at runtime.
 * <p>
 * SearchPolicies can provide any combination of the following behaviors:
 * <ul>
 * <li>Returning a faster results list, based on the criteriaItem filters.</li>
 * <li>Filtering all or part of the query.	This can be done with either SQL "in" lists, provided there is a specific list of entries,
 * or it can be done by providing restrictions, which are appended to the query filters.
 * E.g., providing a filter against user name "John" would result in the query of "select * from person where name = ? AND username = John").</li>
 * <li>Returning any post-query filtering that is to be done based on the results of the current query.</li>
 * </ul>
 * <p>
 * The two calls are combined so that it allows for more filter optimization.  That is, if the provided filters can be combined viably,
 * this call handles that.  If there is any post-query filtering that needs to be done, this should also be handled here so that no duplicate
 * calculations need be done.  In this way, the two calls can be considered dependent on one another.
 * <p>
 * Note that search policies are stored in the "customInfo" structure of the search mechanism, of which the searchCriteria object is a part.
 */
public interface SearchPolicy
{
	/**
	 * Provides configuration for the query. The configuration to be provided includes:
	 * <p>
	 * <ul>
	 * <li>Setting a restriction to the original query.</li>
	 * <li>Setting the filter name, values to finder.</li>
	 * </ul>
	 * <p>
	 * @param query is the query object.
	 * @param finder is the finder object, which contains all the filter names and provided values.
	 */
	void configure(Query query, Finder finder);

	/**
	 * This method is called after a query has been performed and the results returned.
	 * This method is used to filter entities that were fetched in the query but are outside the original search policy filter.
	 * @param results the list of entities, which will be filtered.
	 * @return Pomsresultslist which is a filtered wrapper of the input entity list.
	 */
	PomsResultList populateSearchPolicy(List results);

	/**
	 * Utility function to build a JPQL query string for a list of fields and their corresponding values.
	 * @param query The base query upon which these filters are to be appended.
	 * This string should not include the word "ORDER BY" as part of its content.
	 * @param fieldNames is the field names to add to the query.
	 * @param values is the values for each field in the query.
	 * @return a String with the combined field names and values in JPQL syntax.
	 */
	String buildFilter(String query,  List<String> fieldNames, List<Object> values);

}
