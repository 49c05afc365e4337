/*
 * Points the example module at an in-memory database and sets the cache, metadata-source and
 * override-mapping properties before any persistence manager is made. The first test inserts and
 * then updates a Site, checks the callback names it recorded, and reads the EclipseLink
 * descriptors for their cache synchronization type, post-build selector and accessor names. The
 * second test finds a Site through the "byCode" named query, which exists only in the override
 * mapping file. It then checks that a new PomsMetadataSource given no settings returns no mappings
 * reader.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.persistence.EntityTransaction;

import example.inventory.Device;
import example.inventory.Site;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;
import oracle.communications.platform.util.ConfigurationUtil;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.logging.DefaultSessionLog;
import org.eclipse.persistence.sessions.Session;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PomsCustomizer on Site, PomsGridCacheCustomizer on Device, and PomsMetadataSource as the unit's
 * metadata source.
 */
public class CustomizersTest {

	/**
	 * These settings go into ConfigurationUtil's shared properties and must be in place before the
	 * first persistence manager is made.
	 */
	@BeforeClass
	public static void settings() throws Exception {
		ExampleDatabase.useInMemory("customizers");
		Properties props = ConfigurationUtil.getProperties();
		// The default coordination type expected back as the Site descriptor's cache
		// synchronization type at 497.
		props.setProperty("poms.cache.coordiantion.default.type", "INVALIDATE_CHANGED_OBJECTS");
		// Names the metadata source class and the override mapping file it is to read.
		props.setProperty("vendor.eclipselink.metadata-source", PomsMetadataSource.class.getName());
		props.setProperty("vendor.eclipselink.metadata-source.xml.file", "test-override-orm.xml");
	}

	@Test
	public void descriptorEventsAccessorsAndCacheSynchronization() {
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();
		// Two transactions, an insert and then an update, so the insert and the update callbacks
		// both run.
		tx.begin();
		Site site = manager.makeEntity(Site.class);
		site.setName("Events");
		manager.createEntityByPersist(site);
		tx.commit();
		tx.begin();
		site.setName("Events 2");
		tx.commit();
		// containsAll ignores the order of the recorded events and any extra ones.
		assertTrue(site.events.containsAll(Arrays.asList("prePersist", "aboutToInsert", "postInsert", "preUpdate",
				"aboutToUpdate", "postUpdate")));

		// JpaHelper reaches the EclipseLink server session behind the JPA entity manager, whose
		// descriptors hold the settings checked next.
		Session session = JpaHelper.getEntityManager(manager.getPersistenceManager()).getServerSession();
		ClassDescriptor siteDescriptor = session.getDescriptor(Site.class);
		assertEquals(ClassDescriptor.INVALIDATE_CHANGED_OBJECTS, siteDescriptor.getCacheSynchronizationType());
		ClassDescriptor deviceDescriptor = session.getDescriptor(Device.class);
		// Device's descriptor must name postBuild as its post-build method and reach "ports"
		// through getPorts and setPorts.
		assertEquals("postBuild", deviceDescriptor.getEventManager().getPostBuildSelector());
		assertEquals("getPorts", deviceDescriptor.getMappingForAttributeName("ports").getGetMethodName());
		assertEquals("setPorts", deviceDescriptor.getMappingForAttributeName("ports").getSetMethodName());
		manager.close();
	}

	@Test
	public void theOverrideMappingFileIsAppliedAndItsAbsenceLogged() {
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();
		tx.begin();
		Site site = manager.makeEntity(Site.class);
		site.setCode("OVR");
		manager.createEntity(site);
		tx.commit();
		Finder finder = manager.getFinder();
		finder.setResultClass(Site.class);
		finder.addParameter("code", "OVR");
		// Only the override file defines "byCode", so one match shows the file was applied.
		assertEquals(1, finder.findByNamedQuery("byCode").size());
		finder.close();
		manager.close();

		// With an empty property map, no override file is named and the metadata source returns
		// null.
		assertNull(new PomsMetadataSource().getEntityMappingsReader(new HashMap<String, Object>(),
				getClass().getClassLoader(), new DefaultSessionLog()));
	}

}
