package oracle.communications.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import oracle.communications.platform.persistence.JMSPublishingOnlyTopicTransportManager;

import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.coordination.jms.JMSTopicTransportManager;
import org.junit.Test;

/**
 * The JMS cache coordination settings, applied to a session that is not logged in: the JMS
 * provider is the container's.
 */
public class PomsSessionCustomizerJmsTest {

	@Test
	public void theNamedTransportManagerGetsTheFactoryAndTopic() throws Exception {
		Properties props = ConfigurationUtil.getProperties();
		props.setProperty("poms.cache.coordination.enabled", "true");
		props.setProperty("poms.cache.coordination.implementation", "jms");
		props.setProperty("poms.cache.coordination.topic.connection.factory.name", "jms/PomsTopicFactory");
		props.setProperty("poms.cache.coordination.topic.name", "jms/PomsTopic");
		props.setProperty("poms.cache.jms.topic.transport.manager", JMSPublishingOnlyTopicTransportManager.class.getName());
		DatabaseSessionImpl session = (DatabaseSessionImpl) new Project(new DatabaseLogin()).createDatabaseSession();
		new PomsSessionCustomizer().customize(session);

		JMSTopicTransportManager transport = (JMSTopicTransportManager) session.getCommandManager().getTransportManager();
		assertEquals(JMSPublishingOnlyTopicTransportManager.class, transport.getClass());
		assertEquals("jms/PomsTopicFactory", transport.getTopicConnectionFactoryName());
		assertEquals("jms/PomsTopic", transport.getTopicName());
		assertTrue(session.shouldPropagateChanges());
	}

}
