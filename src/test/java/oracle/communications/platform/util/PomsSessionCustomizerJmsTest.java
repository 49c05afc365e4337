/*
 * Checks JMS cache coordination on a logged-in session. coordination() switches the shared
 * configuration to an in-memory H2 database with PomsSessionCustomizer and coordination enabled,
 * and names() opens a naming context through the container's initial context factory. The test
 * subscribes to the topic itself, commits a create and then a change, and waits for a message.
 * Both helpers are package-visible so the RMI and error tests reuse them.
 */
package oracle.communications.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.persistence.EntityTransaction;

import example.inventory.Site;
import oracle.communications.platform.persistence.JMSPublishingOnlyTopicTransportManager;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;

import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.coordination.jms.JMSTopicTransportManager;
import org.junit.Test;

/**
 * JMS cache coordination on a logged-in session, through the container's naming stand-in and
 * its in-VM broker.
 */
public class PomsSessionCustomizerJmsTest {

	/**
	 * Names the factory in the environment, so the context does not depend on the system default.
	 */
	static Context names() throws Exception {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		return new InitialContext(environment);
	}

	/**
	 * Edits the shared Properties in place and returns them for further settings; the changes stay
	 * for later tests in the same JVM.
	 */
	static Properties coordination(String implementation) throws Exception {
		Properties props = ConfigurationUtil.getProperties();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open; the
		// escaped semicolon keeps both statements inside H2's INIT, which creates and selects the
		// POMS schema.
		props.setProperty("poms.ConnectionURL", "jdbc:h2:mem:coordination;DB_CLOSE_DELAY=-1;MODE=Oracle;"
				+ "INIT=CREATE SCHEMA IF NOT EXISTS POMS\\;SET SCHEMA POMS");
		props.setProperty("poms.sessionCustomizer", PomsSessionCustomizer.class.getName());
		props.setProperty("poms.cache.coordination.enabled", "true");
		props.setProperty("poms.cache.coordination.implementation", implementation);
		return props;
	}

	@Test
	public void theCommitOfAChangeIsPublishedOnTheTopic() throws Exception {
		Properties props = coordination("jms");
		props.setProperty("poms.cache.coordination.topic.connection.factory.name", "jms/PomsTopicFactory");
		props.setProperty("poms.cache.coordination.topic.name", "jms/PomsTopic");
		// Selects the publishing-only transport, which is expected to have no connection to the
		// local host.
		props.setProperty("poms.cache.jms.topic.transport.manager", JMSPublishingOnlyTopicTransportManager.class.getName());
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		DatabaseSessionImpl session = (DatabaseSessionImpl) JpaHelper.getEntityManager(manager.getPersistenceManager())
				.getServerSession();
		JMSTopicTransportManager transport = (JMSTopicTransportManager) session.getCommandManager().getTransportManager();
		assertEquals(JMSPublishingOnlyTopicTransportManager.class, transport.getClass());
		assertNull(transport.getConnectionToLocalHost());

		TopicConnection connection = ((TopicConnectionFactory) names().lookup("jms/PomsTopicFactory")).createTopicConnection();
		TopicSubscriber subscriber = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE)
				.createSubscriber((Topic) names().lookup("jms/PomsTopic"));
		// JMS delivers nothing to the subscriber until the connection is started.
		connection.start();
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();
		tx.begin();
		Site site = manager.createEntity(manager.makeEntity(Site.class));
		tx.commit();
		tx.begin();
		site.setName("changed");
		tx.commit();
		// receive waits up to 10000 ms and returns null on timeout, which fails the assertion.
		assertNotNull(subscriber.receive(10000));
		connection.close();
		manager.close();
	}

}
