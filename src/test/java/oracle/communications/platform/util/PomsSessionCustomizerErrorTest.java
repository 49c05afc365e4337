/*
 * Checks how PomsSessionCustomizer reports bad cache coordination settings. A handler on its
 * logger collects each record's message joined to its exception's message, and the tests compare
 * the first entry. An illegal implementation is logged while the session still connects and
 * queries; a missing RMI port is logged when the customizer runs directly on a bare session.
 */
package oracle.communications.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;

import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.junit.Before;
import org.junit.Test;

public class PomsSessionCustomizerErrorTest {

	/** Held, so the logger keeps its handler. */
	private final Logger logger = Logger.getLogger(PomsSessionCustomizer.class.getName());

	/**
	 * JUnit makes a new instance for each test, so each test's handler fills an empty list.
	 */
	private final List<String> errors = new ArrayList<String>();

	@Before
	public void collectErrors() {
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				// Expects every record from the customizer to carry an exception, whose message is
				// appended after a space.
				errors.add(record.getMessage() + " " + record.getThrown().getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	@Test
	public void anIllegalSettingIsLoggedAndTheSessionStarts() throws Exception {
		// "smtp" is not an accepted implementation value; the session must start anyway and answer
		// a query.
		PomsSessionCustomizerJmsTest.coordination("smtp");
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		DatabaseSessionImpl session = (DatabaseSessionImpl) JpaHelper.getEntityManager(manager.getPersistenceManager())
				.getServerSession();
		assertEquals("The cache coordination settings are invalid. "
				+ "poms.cache.coordination.implementation has an illegal value.", errors.get(0));
		assertFalse(manager.getFinder().findByJPQL("SELECT o FROM Site o").iterator().hasNext());
		assertEquals(true, session.isConnected());
		manager.close();
	}

	@Test
	public void aMissingRmiPortIsNamed() throws Exception {
		// RMI with an address set but no poms.cache.coordination.port.
		PomsSessionCustomizerJmsTest.coordination("rmi").setProperty("poms.cache.coordination.ipaddress", "localhost");
		// customized is a static flag; setting it to false lets the customizer run again in this
		// JVM, and setting it again afterwards leaves later sessions free to be customized.
		Field customized = PomsSessionCustomizer.class.getDeclaredField("customized");
		customized.setAccessible(true);
		customized.set(null, false);
		// A session from a bare Project with a default login, not logged in.
		new PomsSessionCustomizer().customize(new Project(new DatabaseLogin()).createDatabaseSession());
		customized.set(null, false);
		assertEquals("The cache coordination settings are invalid. poms.cache.coordination.port value is missing.",
				errors.get(0));
	}

}
