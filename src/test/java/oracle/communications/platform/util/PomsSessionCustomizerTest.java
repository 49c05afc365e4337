/*
 * Checks that PomsSessionCustomizer, named by poms.sessionCustomizer, registers session event
 * listeners and runs entity loaders. The test registers PomsSessionEventListener and creates a
 * counting loader before the manager exists. It then expects exactly one load, the listener first
 * in the event manager, and JPQL to appear in the session log at FINE.
 */
package oracle.communications.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;
import oracle.communications.platform.persistence.impl.PomsSessionEventListener;

import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.logging.SessionLog;
import org.junit.Test;

/**
 * PomsSessionCustomizer named by poms.sessionCustomizer: listeners and entity loaders.
 */
public class PomsSessionCustomizerTest {

	/**
	 * Static, because the anonymous loader is never stored and counts into the test class instead.
	 */
	static int loads;

	@Test
	public void listenersAndLoaders() throws Exception {
		Properties props = ConfigurationUtil.getProperties();
		props.setProperty("poms.ConnectionURL", "jdbc:h2:mem:customizer;DB_CLOSE_DELAY=-1;MODE=Oracle;"
				+ "INIT=CREATE SCHEMA IF NOT EXISTS POMS\\;SET SCHEMA POMS");
		props.setProperty("poms.sessionCustomizer", PomsSessionCustomizer.class.getName());
		PomsSessionEventListener.registerSessionEventListener(PomsSessionEventListener.class);
		// The loader is not kept anywhere here; the count of 1 expects it to be picked up from its
		// construction alone.
		new AbstractEntityLoader() {
			public Collection load() {
				loads++;
				return Collections.emptyList();
			}
		};

		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		DatabaseSessionImpl session = (DatabaseSessionImpl) JpaHelper.getEntityManager(manager.getPersistenceManager())
				.getServerSession();
		// A second call must not run the loaders again, so loads stays at 1.
		manager.getPersistenceManager();
		assertEquals(1, loads);
		assertTrue(session.getEventManager().getListeners().get(0) instanceof PomsSessionEventListener);

		StringWriter out = new StringWriter();
		// Sends the session log to a writer at FINE, so the JPQL line can be checked below.
		session.getSessionLog().setWriter(out);
		session.getSessionLog().setLevel(SessionLog.FINE);
		Finder finder = manager.getFinder();
		finder.findByJPQL("SELECT o FROM Site o");
		assertTrue(out.toString(), out.toString().contains("JPQL> SELECT o FROM Site o"));
		finder.close();
		manager.close();
	}

}
