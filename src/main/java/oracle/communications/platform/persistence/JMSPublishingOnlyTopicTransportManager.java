package oracle.communications.platform.persistence;

import java.util.Map;

import org.eclipse.persistence.internal.sessions.coordination.RemoteConnection;
import org.eclipse.persistence.sessions.coordination.RemoteCommandManager;
import org.eclipse.persistence.sessions.coordination.jms.JMSTopicTransportManager;

/**
 * This class is able to participate coordinated cluster server invocations, notifying other listeners but cannot receive coordinated events itself.
 */
public class JMSPublishingOnlyTopicTransportManager extends JMSTopicTransportManager {

    /**
     * The transport is created by the remote command manager that it sends commands for.
     */
    public JMSPublishingOnlyTopicTransportManager(RemoteCommandManager remoteCommandManager) {
        super(remoteCommandManager);
    }

    /**
     * This is left empty so no local subscriber is ever created. The node publishes changes but
     * never receives them.
     */
    @Override   
    synchronized public void createLocalConnection() {
    }

    /**
     * Return the destination connections for a multi-cast.
     * @return Map of destination connections for a multi-cast
     */
    @Override 
    public Map<String, RemoteConnection> getConnectionsToExternalServicesForCommandPropagation() {
        // The outgoing connection is created lazily, on the first send after it is missing. While
        // the command manager is stopped it is not recreated, and the map may then be empty.
        if (this.getConnectionsToExternalServices().isEmpty() && !this.rcm.isStopped()) {
            this.createExternalConnection();
        }
        return super.getConnectionsToExternalServices();
    }

    /**
     * This is empty because no local connection is ever opened, so there is nothing to remove.
     */
    @Override
    public void removeLocalConnection() {
    }
}
