package weblogic.jndi;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import oracle.communications.platform.util.ConfigurationUtil;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTopic;

/**
 * Stand-in for the application server's naming service, which is the container's and not here.
 * Names are bound, rebound, looked up and unbound in memory, shared in the JVM. On first use it
 * binds, as the container's administrator would, the JMS topic connection factory and topic named
 * by the runtime properties, taken from an in-VM, non-persistent ActiveMQ broker.
 */
public class WLInitialContextFactory implements InitialContextFactory {

	private static final Map<String, Object> NAMES = new ConcurrentHashMap<String, Object>();

	private static boolean started;

	/**
	 * The environment is ignored, unlike the WebLogic factory, which connects to the server named
	 * by PROVIDER_URL with its credentials.
	 */
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		bindTopic();
		return new NamesContext();
	}

	private static synchronized void bindTopic() throws NamingException {
		if (started) {
			return;
		}
		started = true;
		try {
			Properties props = ConfigurationUtil.getProperties();
			String factoryName = props.getProperty("poms.cache.coordination.topic.connection.factory.name");
			String topicName = props.getProperty("poms.cache.coordination.topic.name");
			if (factoryName != null && topicName != null) {
				BrokerService broker = new BrokerService();
				broker.setBrokerName("poms");
				broker.setPersistent(false);
				broker.setUseJmx(false);
				broker.start();
				NAMES.put(factoryName.trim(), new ActiveMQConnectionFactory("vm://poms?create=false"));
				NAMES.put(topicName.trim(), new ActiveMQTopic(topicName.trim()));
			}
		}
		catch (Exception e) {
			NamingException failure = new NamingException("JMS broker not started");
			failure.setRootCause(e);
			throw failure;
		}
	}

	/** The in-memory names; the other Context members are not offered. */
	private static class NamesContext extends InitialContext {

		NamesContext() throws NamingException {
			super(true);
		}

		@Override
		public Object lookup(String name) throws NamingException {
			Object object = NAMES.get(name);
			if (object == null) {
				throw new NameNotFoundException(name);
			}
			return object;
		}

		@Override
		public void rebind(String name, Object object) {
			NAMES.put(name, object);
		}

		@Override
		public void unbind(String name) {
			NAMES.remove(name);
		}

		/**
		 * Empty, as nothing is held open.
		 */
		@Override
		public void close() {
		}
	}

}
