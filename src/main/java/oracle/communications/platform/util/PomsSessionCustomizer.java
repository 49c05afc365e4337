package oracle.communications.platform.util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;
import oracle.communications.platform.persistence.impl.PomsSessionEventListener;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventListener;
import org.eclipse.persistence.sessions.coordination.RemoteCommandManager;

/**
 * This class implements the SessionCustomizer interface and is used by the EclipseLink framework to customize the underlying session. In the POMS framework, this customizer is used for integrating EclipseLink's cache coordination mechanism.
 * 
 * EclipseLink's cache coordination feature propagates cache changes to all participating EclipseLink sessions. The way in which EclipseLink propagates cache changes depends on the type of transport mechanism that is configured, which, in POMS’ case, must be either JMS or RMI. The settings are read from the "runtime-poms.properties" file.
 * 
 */

public class PomsSessionCustomizer implements SessionCustomizer 
{
    private static Properties pomsProperties = null;
    /**
     * Static list filled by every AbstractEntityLoader constructor; duplicates are kept, so a
     * loader built twice runs twice.
     */
    private static List<EntityLoader> loaders = new ArrayList<EntityLoader>();
	
   public static void registerEntityLoader(EntityLoader loader) {
        loaders.add(loader);
        
    }

    static private boolean customized = false;
    static private boolean entitiesLoaded = false;
    
    /**
     * Load entities into EntityManager cache
     */
    static public void loadEntities() {
        // Entities are loaded only after customize has run, and only on the first call after that.
        if (!customized || entitiesLoaded) {
            return;
       }
       
       // The flag is set before the loop, so if a loader throws, the remaining loaders are not
       // retried on a later call.
       entitiesLoaded = true;    // Just load them once
        for (EntityLoader loader : loaders) {
        	loader.load();
        }
        if (log.isDebugEnabled()) {
        	log.debug("", "Entitis loaded successfully along with the EntityManager initialization.");
        }
        
    }
    
    /**
     * An IOException from the properties read is ignored, and customize then sees whatever
     * pomsProperties holds, possibly null.
     */
    public PomsSessionCustomizer() {
        try {
            pomsProperties = ConfigurationUtil.getProperties();
        } catch (IOException e){

        }
    }
    
	private final static Log log = LogFactory.getLog(PomsSessionCustomizer.class);

    // Constants representing the valid property identifiers in the configuration file.
    private static final String POMS_CACHE_COORDINATION_ENABLED               = "poms.cache.coordination.enabled";
    private static final String POMS_CACHE_COORDINATION_IMPLEMENTATION        = "poms.cache.coordination.implementation"; 
    private static final String POMS_CACHE_COORDINATION_IPADDRESS             = "poms.cache.coordination.ipaddress";
    private static final String POMS_CACHE_COORDINATION_PORT                  = "poms.cache.coordination.port";
    private static final String POMS_CACHE_COORDINATION_TOPIC_CONNECTION_FACTORY_NAME = "poms.cache.coordination.topic.connection.factory.name";
    private static final String POMS_CACHE_COORDINATION_TOPIC_NAME                    = "poms.cache.coordination.topic.name";
    private static final String POMS_CACHE_COORDINATION_MULTICAST_GROUP_ADDRESS       = "poms.cache.coordination.multicast.group.address";
    private static final String POMS_CACHE_COORDINATION_MULTICAST_PORT                = "poms.cache.coordination.multicast.port";
    private static final String POMS_CACHE_COORDINATION_USERNAME                      = "poms.cache.coordination.username";
    private static final String POMS_CACHE_COORDINATION_PASSWORD                      = "poms.cache.coordination.password";
    private static final String POMS_CACHE_COORDINATION_PASSWORD_ENCRYPTED            = "poms.cache.coordination.password.encrypted";
    private static final String WEBLOGIC_INITIAL_CONTEXT_FACTORY                 = "weblogic.jndi.WLInitialContextFactory";
    private static final String POMS_CACHE_COORDINATION_PROTOCOL                = "poms.cache.coordination.protocol";
    private static final String POMS_CACHE_JMS_TOPIC_TRANSPORT_MANAGER          = "poms.cache.jms.topic.transport.manager";
    

    /**
     * This is the only method of the SessionCustomizer interface that needs to
     * be implemented in order to customize the Session created by EclipseLink.
     * It is used by the framework to configure the cache coordination mechanism.
     * <p>
     * The method will look up the properties from POMS Properties file described above in
     * order to configure the cache coordination mechanism with RMI or JMS
     * support. If no Properties file can be found, or no Cache coordination properties
     * specified in the Properties file, cache coordination will not be configured.
     */
    public void customize(Session session) {
        // The static flag makes customization happen once per class loader, so a second session
        // gets neither listeners nor cache coordination.
        if (customized) {
            return;
        }
        customized = true;

        // Every configuration error below is thrown as an Exception and only logged by the catch
        // at the end, so a bad setting never stops session creation.
        try {       	   
            addSessionEventListener(session);

            // Skip configuring cache coordination mechanism if pomsProperties is null
            // or has no poms.cache.coordination.enabled value.
            if ((pomsProperties != null) && (pomsProperties.getProperty(POMS_CACHE_COORDINATION_ENABLED) != null) && 
            		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_ENABLED).toString().trim().length() > 0)) {
                // Skip configuring cache coordination mechanism if poms.cache.coordination.enabled is set to false
                if (pomsProperties.getProperty(POMS_CACHE_COORDINATION_ENABLED).toString().trim().equalsIgnoreCase("true")) {
                    // The command manager is attached before the transport is chosen; after a
                    // validation error the catch below takes it off the session again.
                    RemoteCommandManager rcm = new RemoteCommandManager((DatabaseSessionImpl)session);
                    ((DatabaseSessionImpl)session).setShouldPropagateChanges(true);
                    ((DatabaseSessionImpl)session).setCommandManager(rcm);

                    // Depending on the content in the Properties file, configure the cache coordination mechanism
                    if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_IMPLEMENTATION) != null) && 
                        (pomsProperties.getProperty(POMS_CACHE_COORDINATION_IMPLEMENTATION).toString().trim().length() > 0)) {
                        // The implementation value is trimmed and matched case-insensitively; only
                        // "jms" and "rmi" are accepted.
                        if (pomsProperties.getProperty(POMS_CACHE_COORDINATION_IMPLEMENTATION).toString().trim().equalsIgnoreCase("jms")) {
                            if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_TOPIC_CONNECTION_FACTORY_NAME) != null) &&
                            		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_TOPIC_CONNECTION_FACTORY_NAME).toString().trim().length() > 0)) {
                                if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_TOPIC_NAME) != null) && 
                                		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_TOPIC_NAME).toString().trim().length() > 0)) {
                                    configureJMS(rcm, session);
                                }
                                else 
                                	throw new Exception(POMS_CACHE_COORDINATION_TOPIC_NAME + " value is missing. ");
                            }
                            else 
                            	throw new Exception(POMS_CACHE_COORDINATION_TOPIC_CONNECTION_FACTORY_NAME + " value is missing.");
                        }
                        else if (pomsProperties.getProperty(POMS_CACHE_COORDINATION_IMPLEMENTATION).toString().trim().equalsIgnoreCase("rmi")) {
                        	if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_IPADDRESS) != null) && 
                        			(pomsProperties.getProperty(POMS_CACHE_COORDINATION_IPADDRESS).toString().trim().length() > 0)) {
                                if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_PORT) != null) &&
                                		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_PORT).toString().trim().length() > 0)) {
                                    if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_MULTICAST_GROUP_ADDRESS) != null) && 
                                    		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_MULTICAST_GROUP_ADDRESS).toString().trim().length() > 0)) {
                                        if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_MULTICAST_PORT) != null) && 
                                        		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_MULTICAST_PORT).toString().trim().length() > 0)) {
                                            configureRMI(rcm, session);
                                        }
                                        else 
                                        	throw new Exception(POMS_CACHE_COORDINATION_MULTICAST_PORT + " value is missing.");
                                    }
                                    else 
                                    	throw new Exception(POMS_CACHE_COORDINATION_MULTICAST_GROUP_ADDRESS + " value is missing.");
                                }
                                else 
                                	throw new Exception(POMS_CACHE_COORDINATION_PORT + " value is missing.");
                            }
                            else 
                            	throw new Exception(POMS_CACHE_COORDINATION_IPADDRESS + " value is missing.");
                        }                            
                        else 
                        	throw new Exception(POMS_CACHE_COORDINATION_IMPLEMENTATION + " has an illegal value.");
                    }
                    else 
                    	throw new Exception(POMS_CACHE_COORDINATION_IMPLEMENTATION + " value is missing.");
                
                    // This runs after configureJMS or configureRMI, so it sets the context factory
                    // on the transport manager that the branch chose.
                    rcm.getTransportManager().setInitialContextFactoryName(WEBLOGIC_INITIAL_CONTEXT_FACTORY);    
                    rcm.setServerPlatform(((DatabaseSession)session).getServerPlatform()); 
                    // Credentials are applied only when the username, the password and the
                    // encrypted flag are all present; if any one is missing, none is set and no
                    // error is raised.
                    if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_USERNAME) != null) &&
                    		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_USERNAME).toString().trim().length() > 0)) {
                        if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD) != null) &&
                        		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD).toString().trim().length() > 0)) {
                            if ((pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD_ENCRYPTED) != null) &&
                            		(pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD_ENCRYPTED).toString().trim().length() > 0)) {
                                rcm.getTransportManager().setUserName(pomsProperties.getProperty(POMS_CACHE_COORDINATION_USERNAME).toString());
                                // With "true" the password is handed over as already encrypted;
                                // with "false" it is set as plain text.
                                if (pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD_ENCRYPTED).toString().trim().equalsIgnoreCase("true")) {
                                    rcm.getTransportManager().setEncryptedPassword(pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD).toString());
                                } else if (pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD_ENCRYPTED).toString().trim().equalsIgnoreCase("false")) {
                                    rcm.getTransportManager().setPassword(pomsProperties.getProperty(POMS_CACHE_COORDINATION_PASSWORD).toString());
                                } else 
                                	throw new Exception(POMS_CACHE_COORDINATION_PASSWORD_ENCRYPTED + " has an illegal value. The value can only be true or false. ");
                            }
                        }
                    }
                
                    // If the session is already connected, the command manager is initialized
                    // again so that the settings above take effect.
                    if (session.isConnected()) {
                        // If session is connected just set these properties and re-initailize the command manager.
                        ((DatabaseSessionImpl)session).getCommandManager().initialize();
                    }
                    
                }
                else if((!pomsProperties.getProperty(POMS_CACHE_COORDINATION_ENABLED).toString().trim().equalsIgnoreCase("false"))) {
                	throw new Exception(POMS_CACHE_COORDINATION_ENABLED + " has an illegal value. The value can only be true or false. ");
                }
            }
        } catch (Exception ex) {
            // An error is logged once for any failure, with the cause attached, and is not
            // rethrown; cache coordination stays off.
            ((DatabaseSessionImpl)session).setShouldPropagateChanges(false);
            ((DatabaseSessionImpl)session).setCommandManager(null);
            log.error("poms.cacheCoordiantion.configuration.error", ex, new Object[0]);
        }
    }
    
    /**
     * Set the JMS topic transport manager and its associated properties.
     *
     *@param rcm - The RemoteCommandManager 
     *@param session - The instance of the Session
     *@exception Exception when any error occurs
     */
    private void configureJMS(RemoteCommandManager rcm, Session session) throws Exception {
        // A custom transport manager class may be named in the properties; it must be a
        // JMSTopicTransportManager subclass with a public constructor taking a
        // RemoteCommandManager.
        org.eclipse.persistence.sessions.coordination.jms.JMSTopicTransportManager transportMgr = null;
        // Load the Cache coordination TransportManager from the POMS Properties file.
        String mgrString = pomsProperties.getProperty(POMS_CACHE_JMS_TOPIC_TRANSPORT_MANAGER);
        if (mgrString != null) {
            mgrString = mgrString.trim();
            if (mgrString.trim().length() > 0) {
                try {
                    Class managerClass = Class.forName(mgrString);
                    Constructor constructor = managerClass.getConstructor(RemoteCommandManager.class);
                    transportMgr =
                            (org.eclipse.persistence.sessions.coordination.jms.JMSTopicTransportManager)constructor.newInstance(rcm);
                } catch (Exception ex) {
                    log.error("poms.cacheCoordiantion.configuration.error", ex, new Object[0]);
                }
            }
        }

        if (transportMgr == null) {
            transportMgr = new org.eclipse.persistence.sessions.coordination.jms.JMSTopicTransportManager(rcm);
        }
        
        // The factory name and topic name were already checked for presence by customize; they are
        // passed on untrimmed.
        transportMgr.setTopicConnectionFactoryName(pomsProperties.getProperty(POMS_CACHE_COORDINATION_TOPIC_CONNECTION_FACTORY_NAME).toString());
        transportMgr.setTopicName(pomsProperties.getProperty(POMS_CACHE_COORDINATION_TOPIC_NAME).toString());
        rcm.setTransportManager(transportMgr);
        // Changes are propagated synchronously, so a commit waits for the send to finish.
        rcm.setShouldPropagateAsynchronously(false);
    }

    /**
     * Configure the RMI on the RemoteCommandManager with the related
     * multicast discovery addresses.
     * 
     * @param rcm
     *            RemoteCommandManager to set RMI config on.
     * @param session
     *            The instance of the Session
     */
    private void configureRMI(RemoteCommandManager rcm, Session session) throws Exception {
        String protocol;
        
        rcm.setShouldPropagateAsynchronously(false);
        ((DatabaseSessionImpl)session).getCommandManager().getDiscoveryManager().setAnnouncementDelay(1000);        
        ((DatabaseSessionImpl)session).getCommandManager().getDiscoveryManager().setMulticastGroupAddress(pomsProperties.getProperty(POMS_CACHE_COORDINATION_MULTICAST_GROUP_ADDRESS).toString());
        ((DatabaseSessionImpl)session).getCommandManager().getDiscoveryManager().setMulticastPort(Integer.parseInt(pomsProperties.getProperty(POMS_CACHE_COORDINATION_MULTICAST_PORT).toString().trim()));
        ((DatabaseSessionImpl)session).getCommandManager().getDiscoveryManager().setPacketTimeToLive(5);
        
        // Naming service type 0 is passed as is to the transport manager.
        rcm.getTransportManager().setNamingServiceType(0);
        rcm.getTransportManager().setShouldRemoveConnectionOnError(true);
        
        protocol = pomsProperties.getProperty(POMS_CACHE_COORDINATION_PROTOCOL); 
        if ((protocol == null) || (protocol.toString().trim().length() <= 0)) {
        	protocol = "t3";
        }
        protocol = protocol.trim();
        // The address and port are used untrimmed, so any surrounding spaces end up in the URL.
        rcm.setUrl(protocol + "://" + pomsProperties.getProperty(POMS_CACHE_COORDINATION_IPADDRESS).toString() + 
        		                     ":" + pomsProperties.getProperty(POMS_CACHE_COORDINATION_PORT).toString());
    }
    
    /**
     * Adds SessionListeners to the new session.
     * @param session The new EclipseLink session that was just created.
     * @throws Exception 
     */
    private void addSessionEventListener(Session session) throws Exception {
        // Only classes that implement SessionEventListener are instantiated; others are skipped.
        // Each one needs a public no-argument constructor, or the exception aborts the rest of
        // customize.
        Collection<Class> listeners = PomsSessionEventListener.getSessionEventListeners();
        for (Class klass : listeners) {
            if(SessionEventListener.class.isAssignableFrom(klass)) {
                SessionEventListener listener =  (SessionEventListener)klass.newInstance();
                session.getEventManager().addListener(listener);
            }
        }
    }
}
