/*
 * Implements PersistenceManager on the shared PersistentBaseImpl: it finds entities that match an
 * example entity through a Finder, and it exposes the current user transaction.
 */
package oracle.communications.platform.persistence.impl;

import java.util.ArrayList;
import java.util.Collection;

import javax.naming.NamingException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;

public class PersistenceManagerBean extends PersistentBaseImpl implements PersistenceManager {

    @Override
	public <E extends Persistent> Collection<E> findEntity(E entity, String... attributes){
		Finder f = getFinder();
		Collection<E> col = new ArrayList<E>();
		try{
			// Results are copied into a new list, and the finder is closed in the finally block
			// even if the search throws; such an exception still propagates.
			col.addAll(f.findByEntity(entity, attributes));
		} finally {
			f.close();
		}
		return col;
	}

    /**
     * this method retrieves user transaction
     *
     * @return a UserTransaction object.
     * @throws NamingException
     * @throws SystemException
     */
    @Override
    public UserTransaction getTransaction() throws NamingException, SystemException {
        // Uses the static lookup, so the result does not depend on this instance's state.
        return PersistentBaseImpl.currentTransaction();
    }
}
