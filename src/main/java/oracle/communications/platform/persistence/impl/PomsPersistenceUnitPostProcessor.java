/*
 * Fills in a Spring-managed JPA persistence unit from the POMS runtime properties returned by
 * ConfigurationUtil.getProperties. Spring calls the one public method for each unit it reads, and
 * that method works in a fixed order: load the properties, set the transaction type and the
 * EclipseLink provider, then choose either a JNDI data source or EclipseLink JDBC connection
 * properties. After that it adds mapping files found on the classpath, registers the entity
 * classes listed by PomsModuleDescriptor, and copies EclipseLink vendor settings. Every
 * configuration failure becomes a RuntimeException whose text comes from the Messages bundle in
 * Locale.US, so a bad setting stops setup of the unit.
 */
package oracle.communications.platform.persistence.impl;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;

import oracle.communications.platform.persistence.PomsModuleDescriptor;
import oracle.communications.platform.util.ConfigurationUtil;
import oracle.communications.platform.util.Utils;

import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;
import org.springframework.orm.jpa.persistenceunit.PersistenceUnitPostProcessor;

public class PomsPersistenceUnitPostProcessor
    implements PersistenceUnitPostProcessor 
{
    /**
     * The two ways of reaching the store: a data source looked up by JNDI name, or a connection
     * EclipseLink opens from driver, URL, user and password properties. The constant names are the
     * only text poms.storeConnectionType accepts.
     */
    private enum PersistenceStoreConnectionType { 
	JNDI_CONNECTION_TYPE,
	JDBC_CONNECTION_TYPE
    }

    @Override
    public void postProcessPersistenceUnitInfo
	(MutablePersistenceUnitInfo puInfo) 
    {
	// Load POMS runtime properties
	Properties props;
	// A properties source that cannot be read is fatal, and the IOException is kept as the cause.
	try {
	    props = ConfigurationUtil.getProperties();
	}
	catch (IOException e) {
	    ResourceBundle rb = ResourceBundle.getBundle
		("oracle.communications.platform.persistence.Messages", 
		 Locale.US);
	    String message = rb.getString("LOAD_POMS_RUNTIME_PROPERTIES_ERROR");
	    // The bundle messages take no arguments, so formatting with an empty array only resolves
	    // MessageFormat quoting, such as a doubled apostrophe.
	    message = MessageFormat.format(message, new Object[0]);
	    throw new RuntimeException(message, e);
	}

	// A null result is reported as missing properties, with a different message from a read
	// failure and no cause.
	if (props == null) {
	    ResourceBundle rb = ResourceBundle.getBundle
		("oracle.communications.platform.persistence.Messages", 
		 Locale.US);
	    String message = rb.getString("MISSING_POMS_RUNTIME_PROPERTIES_ERROR");
	    message = MessageFormat.format(message, new Object[0]);
	    throw new RuntimeException(message);
	}

	// Configure persistence unit
	// Set persistence unit transaction type
	String transactionTypeString = 
	    props.getProperty("poms.transactionType");
	// poms.transactionType has no default and must be present.
	if (transactionTypeString == null) {
	    ResourceBundle rb = ResourceBundle.getBundle
		("oracle.communications.platform.persistence.Messages", 
		 Locale.US);
	    String message = 
		rb.getString("MISSING_TRANSACTION_TYPE_VALUE_ERROR");
	    message = MessageFormat.format(message, new Object[0]);
	    throw new RuntimeException(message);
	}
	PersistenceUnitTransactionType transactionType;
	try {
	    // valueOf needs the exact constant name, so only JTA or RESOURCE_LOCAL is accepted; "jta",
	    // or "JTA" with a trailing space, throws and is reported as a bad value.
	    transactionType =  PersistenceUnitTransactionType.valueOf
		(transactionTypeString);
	}
	catch (IllegalArgumentException e) {
	    ResourceBundle rb = ResourceBundle.getBundle
		("oracle.communications.platform.persistence.Messages", 
		 Locale.US);
	    String message = rb.getString("BAD_TRANSACTION_TYPE_VALUE_ERROR");
	    message = MessageFormat.format(message, new Object[0]);
	    throw new RuntimeException(message, e);
	}
	puInfo.setTransactionType(transactionType);

	// Set persistence provider class name
	puInfo.setPersistenceProviderClassName
	    ("org.eclipse.persistence.jpa.PersistenceProvider");

	// Set persistence store connection type
	PersistenceStoreConnectionType persistenceStoreConnectionType = null;
	// All connection-related values are read up front because both the inference step and the data
	// source branch below use them.
	String persistenceStoreConnectionTypeString = 
	    props.getProperty("poms.storeConnectionType");
	String dataSourceString = 
	    props.getProperty("poms.dataSource");
	String dbConnectionDriver = 
	    props.getProperty("poms.ConnectionDriverName");
	String dbConnectionUser = 
	    props.getProperty("poms.ConnectionUserName");
	String dbConnectionPassword = 
	    props.getProperty("poms.ConnectionPassword");
	String dbConnectionURL = 
	    props.getProperty("poms.ConnectionURL");
	// An explicit type must be exactly JNDI_CONNECTION_TYPE or JDBC_CONNECTION_TYPE; any other
	// text fails instead of falling back to inference.
	if (persistenceStoreConnectionTypeString != null) {
	    try {
		persistenceStoreConnectionType = 
		    PersistenceStoreConnectionType.valueOf
		    (persistenceStoreConnectionTypeString);
	    }
	    catch (IllegalArgumentException e) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("BAD_PERSISTENCE_STORE_CONNECTION_TYPE_VALUE_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message, e);
	    }
	}
	// Without an explicit type, the type is inferred from which properties are set.
	// poms.dataSource alone gives JNDI, and any of the four JDBC properties without
	// poms.dataSource gives JDBC. Both kinds together throw as ambiguous, and neither kind throws
	// as missing. For example, setting only poms.ConnectionURL picks JDBC, and the missing driver
	// is then reported in the JDBC branch below.
	if (persistenceStoreConnectionType == null) {
	    boolean isJNDISpecified = (dataSourceString != null);

	    boolean isJDBCSpecified = 
		((dbConnectionDriver != null) || 
		 (dbConnectionUser != null) || 
		 (dbConnectionPassword != null) || 
		 (dbConnectionURL != null));

	    if (isJNDISpecified && !isJDBCSpecified)
		persistenceStoreConnectionType = 
		    PersistenceStoreConnectionType.JNDI_CONNECTION_TYPE;
	    else if (!isJNDISpecified && isJDBCSpecified)
		persistenceStoreConnectionType =
		    PersistenceStoreConnectionType.JDBC_CONNECTION_TYPE;
	    else if (isJNDISpecified && isJDBCSpecified) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("AMBIGUOUS_PERSISTENCE_STORE_CONNECTION_TYPE_VALUE_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message);
	    }
	    else {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("MISSING_PERSISTENCE_STORE_CONNECTION_TYPE_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message);
	    }
	}

	// Set persistence unit data source
	if (persistenceStoreConnectionType == 
	    PersistenceStoreConnectionType.JNDI_CONNECTION_TYPE) {
	    // This check only matters when JNDI was chosen explicitly, because inferring JNDI already
	    // requires poms.dataSource.
	    if (dataSourceString == null) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("MISSING_DATA_SOURCE_VALUE_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message);
	    }
	    DataSource dataSource;
	    try {
		// Any NamingException, including a name with nothing bound to it, is reported as a bad
		// data source value.
		InitialContext context = Utils.getInitialContext();
		dataSource = (DataSource) context.lookup(dataSourceString);
	    }
	    catch (NamingException e) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("BAD_DATA_SOURCE_VALUE_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message, e);
	    }
	    puInfo.setJtaDataSource(dataSource);
	}
	else if (persistenceStoreConnectionType == 
		 PersistenceStoreConnectionType.JDBC_CONNECTION_TYPE) {
	    // In JDBC mode all four values are required and are checked in the order driver, URL,
	    // user, password, so only the first missing one is reported. Properties added to puInfo
	    // before that point stay there, but the exception aborts setup.
	    if (dbConnectionDriver == null) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("MISSING_JDBC_DRIVER_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message);
	    }
	    puInfo.addProperty
		("eclipselink.jdbc.driver", dbConnectionDriver);
	    if (dbConnectionURL == null) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("MISSING_JDBC_URL_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message);
	    }
	    puInfo.addProperty
		("eclipselink.jdbc.url", dbConnectionURL);
	    if (dbConnectionUser == null) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("MISSING_JDBC_USER_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message);
	    }
	    puInfo.addProperty
		("eclipselink.jdbc.user", dbConnectionUser);
	    if (dbConnectionPassword == null) {
		ResourceBundle rb = ResourceBundle.getBundle
		    ("oracle.communications.platform.persistence.Messages", 
		     Locale.US);
		String message = 
		    rb.getString("MISSING_JDBC_PASSWORD_ERROR");
		message = MessageFormat.format(message, new Object[0]);
		throw new RuntimeException(message);
	    }
	    puInfo.addProperty
		("eclipselink.jdbc.password", dbConnectionPassword);
	}

	// Name persistence mapping file
	if (checkMappingFile("META-INF/orm.xml"))
	    puInfo.addMappingFileName("META-INF/orm.xml");
	// Each mapping file is added only when a resource of that name is found, so either, both or
	// neither may be registered, with orm.xml added first.
	if (checkMappingFile("META-INF/poms-orm.xml"))
	    puInfo.addMappingFileName("META-INF/poms-orm.xml");

	// Add persistence classes
	PomsModuleDescriptor moduleDescriptor = new PomsModuleDescriptor();
	// The descriptor must be initialised before its entity class list is read, and a load failure
	// is fatal.
	try {
	    moduleDescriptor.init();
	}
	catch (IOException e) {
	    ResourceBundle rb = ResourceBundle.getBundle
		("oracle.communications.platform.persistence.Messages", 
		 Locale.US);
	    String message = 
		rb.getString("LOAD_POMS_RUNTIME_MODULE_DESCRIPTORS_ERROR");
	    message = MessageFormat.format(message, new Object[0]);
	    throw new RuntimeException(message, e);
	}
	Collection<String> classes = 
	    moduleDescriptor.getPersistentEntityClassNames();
	// Each class name from the descriptor becomes a managed class of the unit, in the collection's
	// iteration order.
	for (String clazz : classes)
	    puInfo.addManagedClassName(clazz);

	// Add EclipseLink specific vendor properties
	// Add EclipseLink log level
	String logLevel = props.getProperty("poms.LogLevel");
	// The optional settings are set only when present; otherwise EclipseLink's own defaults apply.
	if (logLevel != null)
	    puInfo.addProperty("eclipselink.logging.level", logLevel);
	// Set EclipseLink target database to POMS Oracle 11g platform
	puInfo.addProperty
	    ("eclipselink.target-database", 
	     "oracle.communications.platform.persistence.impl.PomsOraclePlatform");
	// Set target server 
	String targetServer = props.getProperty("poms.targetServer");
	if (targetServer != null)
	    puInfo.addProperty("eclipselink.target-server", targetServer);
	// Set session listener
	String sessionListener =
	    props.getProperty("poms.sessionEventListener");
	// poms.sessionEventListener takes precedence, and poms.sessionEvenListener is read only when
	// the first key is absent.
	if (sessionListener == null)
	    sessionListener =
		props.getProperty("poms.sessionEvenListener");
	if (sessionListener != null)
	    puInfo.addProperty
		("eclipselink.session-event-listener", sessionListener);
	// Set session customizer
	String sessionCustomizerCache =
	    props.getProperty("poms.sessionCustomizer");
	// Here the fallback key is the EclipseLink property name itself, looked up in the POMS
	// properties.
	if (sessionCustomizerCache == null)
	    sessionCustomizerCache = 
		props.getProperty("eclipselink.session.customizer");
	if (sessionCustomizerCache != null)
	    puInfo.addProperty
		("eclipselink.session.customizer", sessionCustomizerCache);
	// Add EclipseLink vendor properties
	String prefix = "vendor.";
	// Any key starting with "vendor." is passed through with the prefix removed, so
	// vendor.eclipselink.cache.shared.default=false becomes
	// eclipselink.cache.shared.default=false. This loop runs last, so a key such as
	// vendor.eclipselink.logging.level is set after the value above and replaces it.
	for (String propName : props.stringPropertyNames()) {
	    if (!propName.startsWith(prefix))
		continue;
	    String propValue = props.getProperty(propName);
	    puInfo.addProperty(propName.substring(prefix.length()), propValue);
	}
    }

    /**
     * Tells whether a resource exists. It tries the thread context class loader first, skipping it
     * when null, then the system class loader; the URL itself is not kept.
     */
    private boolean checkMappingFile(String name) {
	URL url;
	ClassLoader loader;

	loader = Thread.currentThread().getContextClassLoader();
	if (loader != null) {
	    url = loader.getResource(name);
	    if (url != null)
		return true;
	}
	
	url = ClassLoader.getSystemResource(name);
	if (url != null)
	    return true;

	return false;
    }
}
