/*
 * Checks RMI cache coordination. The test configures rmi with host, port and multicast settings
 * and points the system initial context factory at the container's naming. It then builds a
 * manager, reads its command manager's service id and polls naming until a connection is bound
 * under that id.
 */
package oracle.communications.platform.util;

import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;

import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.internal.sessions.coordination.rmi.RMIRemoteCommandConnection;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.coordination.RemoteCommandManager;
import org.junit.Test;

/**
 * RMI cache coordination on a logged-in session: its connection is bound in the container's
 * naming stand-in.
 */
public class PomsSessionCustomizerRmiTest {

	/**
	 * Treats a failed lookup as not yet bound, so polling goes on instead of throwing.
	 */
	private static boolean bound(Context names, String name) {
		try {
			return names.lookup(name) != null;
		}
		catch (NamingException notYet) {
			return false;
		}
	}

	@Test
	public void theSessionsConnectionIsBound() throws Exception {
		Properties props = PomsSessionCustomizerJmsTest.coordination("rmi");
		props.setProperty("poms.cache.coordination.ipaddress", "localhost");
		props.setProperty("poms.cache.coordination.port", "7001");
		props.setProperty("poms.cache.coordination.multicast.group.address", "239.192.0.9");
		props.setProperty("poms.cache.coordination.multicast.port", "3129");
		// The RMI transport binds its connection in the default naming, the container's.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		DatabaseSessionImpl session = (DatabaseSessionImpl) JpaHelper.getEntityManager(manager.getPersistenceManager())
				.getServerSession();
		// The connection is expected to be bound under the command manager's service id.
		String serviceId = ((RemoteCommandManager) session.getCommandManager()).getServiceId().getId();
		// The discovery thread binds the connection.
		Context names = PomsSessionCustomizerJmsTest.names();
		// Polls up to 100 times at 100 ms, about 10 seconds; the plain lookup afterwards throws
		// NamingException if the name is still missing.
		for (int wait = 0; wait < 100 && !bound(names, serviceId); wait++) {
			Thread.sleep(100);
		}
		assertTrue(names.lookup(serviceId) instanceof RMIRemoteCommandConnection);
		manager.close();
	}

}
