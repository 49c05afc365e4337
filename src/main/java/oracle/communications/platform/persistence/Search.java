package oracle.communications.platform.persistence;

import java.util.Collection;

/**
 * Defines the object contract for a Persistence search.
 *
 */
public interface Search
{
    /**
     * Finds a list of objects, given configured search parameters
     * (fields, values, custom SQL).
     * @return A temporary list of Object IDs. Never <code>null</code>.
     * @throws IllegalStateException if aspects of the search are not configured correctly.
     * This exception is a fatal error and cannot be recovered - the search should be rebuilt.
     */
    Collection findMatches() throws IllegalStateException;

    /**
     * Finds an object.
     * @return The found object. If no object is found, this method returns null.
     * @throws IllegalStateException if aspects of the search are not configured correctly.
     * This exception is a fatal error
     */
    Object findOne() throws IllegalStateException;

    /**
     * Fetch the IDs of objects, given a list of matches and chunk cutoffs.
     * This method is useful for doing fetches asynchronously.
     * @param matches The storage for the matching objects.
     * @param from Start index into the collection.
     * @param count The number of entries to return, inclusive.
     * @return An array of object IDs.
     */
    String[] fetchIds(Collection matches, int from, int count);

    /**
     * Fetch actual objects, given a list of matches and chunk cutoffs.
     * This method is useful for doing fetches asynchronously.
     * @param matches The storage for the matching objects.
     * @param from Start index into the collection.
     * @param count The number of entries to return, inclusive.
     * @return An object array.
     */
    Object[] fetch(Collection matches, int from, int count);

    /**
     * Closes the search and releases any resources held.
     */
    void close();
}
