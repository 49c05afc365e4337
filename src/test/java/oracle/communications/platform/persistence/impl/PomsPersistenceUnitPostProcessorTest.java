/*
 * Runs PomsPersistenceUnitPostProcessor on an empty Spring MutablePersistenceUnitInfo and checks
 * what it fills in from the shared ConfigurationUtil properties. The error cases change one
 * property at a time and expect the RuntimeException message to equal the named entry in the
 * persistence Messages bundle. The original properties are put back after each case.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.persistence.spi.PersistenceUnitTransactionType;

import oracle.communications.platform.util.ConfigurationUtil;

import org.junit.Test;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;

public class PomsPersistenceUnitPostProcessorTest {

	private final ResourceBundle messages = ResourceBundle.getBundle("oracle.communications.platform.persistence.Messages");

	/**
	 * Builds a new unit info on each call, so nothing from an earlier run is left in it.
	 */
	private MutablePersistenceUnitInfo process() {
		MutablePersistenceUnitInfo info = new MutablePersistenceUnitInfo();
		new PomsPersistenceUnitPostProcessor().postProcessPersistenceUnitInfo(info);
		return info;
	}

	/**
	 * A null value removes the property rather than setting it.
	 */
	private void assertFails(String key, String property, String value) throws Exception {
		Properties props = ConfigurationUtil.getProperties();
		// The properties are shared and edited in place, so a clone is kept and restored in
		// finally, even when the assertion fails.
		Properties saved = (Properties) props.clone();
		if (value == null) {
			props.remove(property);
		}
		else {
			props.setProperty(property, value);
		}
		try {
			process();
			// fail(key) throws AssertionError, not RuntimeException, so it escapes the catch, and
			// its message names the key that did not fail.
			fail(key);
		}
		catch (RuntimeException e) {
			assertEquals(messages.getString(key), e.getMessage());
		}
		finally {
			// Restores in place with clear and putAll, so every holder of the shared Properties
			// sees the original settings again.
			props.clear();
			props.putAll(saved);
		}
	}

	@Test
	public void theExampleSettingsFillTheUnit() {
		MutablePersistenceUnitInfo info = process();
		// The example settings give a resource-local unit on the H2 driver that creates or extends
		// tables, with Site and META-INF/orm.xml registered.
		assertEquals(PersistenceUnitTransactionType.RESOURCE_LOCAL, info.getTransactionType());
		assertEquals("org.h2.Driver", info.getProperties().getProperty("eclipselink.jdbc.driver"));
		assertEquals("create-or-extend-tables", info.getProperties().getProperty("eclipselink.ddl-generation"));
		assertTrue(info.getManagedClassNames().contains("example.inventory.Site"));
		assertTrue(info.getMappingFileNames().contains("META-INF/orm.xml"));
	}

	@Test
	public void missingOrBadSettingsFailWithTheBundleMessages() throws Exception {
		assertFails("MISSING_TRANSACTION_TYPE_VALUE_ERROR", "poms.transactionType", null);
		assertFails("BAD_TRANSACTION_TYPE_VALUE_ERROR", "poms.transactionType", "local");
		assertFails("BAD_PERSISTENCE_STORE_CONNECTION_TYPE_VALUE_ERROR", "poms.storeConnectionType", "JDBC");
		// A data source name set next to the example's JDBC settings is reported as ambiguous.
		assertFails("AMBIGUOUS_PERSISTENCE_STORE_CONNECTION_TYPE_VALUE_ERROR", "poms.dataSource", "jdbc/poms");
		assertFails("MISSING_JDBC_URL_ERROR", "poms.ConnectionURL", null);
		assertFails("MISSING_JDBC_PASSWORD_ERROR", "poms.ConnectionPassword", null);
		// Switching to the JNDI connection type without a data source name gives the
		// missing-data-source error.
		assertFails("MISSING_DATA_SOURCE_VALUE_ERROR", "poms.storeConnectionType", "JNDI_CONNECTION_TYPE");
	}

}
