package oracle.communications.platform.persistence;

/**
 * Defines the object contract for an entity manager's search policy.
 * A SearchPolicy enables a manager to do an optimized search, and can also be used for post-query filtering.
 * To add search policy capability to a POMS agent, implementation beans for this class need only add a member field to the implementation bean,
 * and call the {@link SearchPolicy} methods as necessary in its data manager implementation.
 */
public interface SearchPolicyEnabled
{
	/**
     * Returns the current query policy, which is used to customize POMS query behavior at runtime.
     * @return The search policy associated with this POMS manager.
     */
    SearchPolicy getSearchPolicy();

    /**
     * Sets the query policy, which is used to customize POMS query behavior at runtime.
     * @param searchPolicy is the new policy to use.
     */
    void setSearchPolicy(SearchPolicy searchPolicy);
}
