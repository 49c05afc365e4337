/*
 * Exercises the persistence manager against an in-memory example database: entity create, read,
 * update and delete, lifecycle state queries, detach and attach, versioning, logging levels,
 * metadata and argument checks. Each test gets a fresh manager and that manager's resource-local
 * transaction in setUp. tearDown rolls back whatever a failed test left active and then closes the
 * manager, so no open transaction carries into the next test. Row counts are checked directly
 * against the EX_SITE table through ExampleDatabase, not through the manager.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import javax.persistence.EntityTransaction;

import example.inventory.Device;
import example.inventory.Site;
import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.EntityMetadata;
import oracle.communications.platform.persistence.LoggingCategory;
import oracle.communications.platform.persistence.LoggingLevel;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PersistenceManagerTest {

	private PersistenceManager manager;
	private EntityTransaction tx;

	/**
	 * Runs once, before any setUp, so the database named "manager" is in place before the first
	 * manager is made.
	 */
	@BeforeClass
	public static void inMemoryDatabase() throws Exception {
		ExampleDatabase.useInMemory("manager");
	}

	@Before
	public void setUp() {
		manager = PomsPersistenceHelper.makePersistenceManager();
		// Every test begins and commits through this transaction of the underlying entity manager.
		tx = manager.getPersistenceManager().getTransaction();
	}

	@After
	public void tearDown() {
		// Rolls back only when active, because JPA's EntityTransaction.rollback throws
		// IllegalStateException on an inactive transaction.
		if (tx.isActive()) {
			tx.rollback();
		}
		manager.close();
	}

	/**
	 * Makes a Site through the manager without persisting it; each test then persists it with
	 * createEntity or createEntityByPersist, or leaves it transient.
	 */
	private Site site(String name) {
		Site site = manager.makeEntity(Site.class);
		site.setName(name);
		return site;
	}

	@Test
	public void createReadUpdateDelete() throws Exception {
		tx.begin();
		Site site = manager.createEntity(site("Central"));
		tx.commit();
		// The id is read after commit and must be positive.
		long id = site.getEntityId();
		assertTrue(id > 0);
		assertEquals(1, ExampleDatabase.count("EX_SITE WHERE NAME = 'Central'"));

		Site read = (Site) manager.getObjectById(Site.class, id);
		assertEquals("Central", read.getName());
		// Round trip through the oid string: loading by oid alone must find the same row as
		// loading by class and id.
		assertEquals(id, ((Site) manager.getObjectById(read.getOid())).getEntityId());
		assertEquals(read.getOid(), manager.getPomsObjectId(read).toString());

		tx.begin();
		read.setName("Central 2");
		manager.updateEntity(read);
		tx.commit();
		// One committed update is expected to leave the version at 2.
		assertEquals(2, read.getEntityVersion());

		tx.begin();
		manager.deleteEntity(read);
		tx.commit();
		assertEquals(0, ExampleDatabase.count("EX_SITE WHERE ENTITYID = " + id));
		// After a committed delete, lookup by id returns null instead of throwing.
		assertNull(manager.getObjectById(Site.class, id));
	}

	@Test
	public void anEntityCreatesOthersInTheEntityManagerThatHoldsIt() throws Exception {
		tx.begin();
		Site site = manager.createEntity(site("Harbour"));
		// createEntity and createEntityByPersist called on an entity use the manager that holds
		// that entity, so all three sites commit in the one transaction.
		Site other = site.createEntity(site("Harbour 2"));
		site.createEntityByPersist(site("Harbour 3"));
		tx.commit();
		assertTrue(other.getEntityId() > 0);
		assertEquals(3, ExampleDatabase.count("EX_SITE WHERE NAME LIKE 'Harbour%'"));
	}

	@Test
	public void stateQueriesFollowTheUnitOfWork() throws Exception {
		Site site = site("North");
		assertTrue(manager.isTransient(site));
		assertFalse(manager.isPersistent(site));
		assertFalse(manager.isNew(site));
		tx.begin();
		// Persisting without a commit makes the site persistent, new and transactional; the commit
		// then clears new and transactional.
		manager.createEntityByPersist(site);
		assertTrue(manager.isPersistent(site));
		assertTrue(manager.isNew(site));
		assertTrue(manager.isTransactional(site));
		tx.commit();
		assertFalse(manager.isNew(site));
		assertFalse(manager.isTransactional(site));

		tx.begin();
		// A fresh transaction starts with the committed site not dirty.
		assertFalse(manager.isDirty(site));
		site.setCode("N");
		assertTrue(manager.isDirty(site));
		assertTrue(manager.isDirty(site, "code"));
		assertFalse(manager.isDirty(site, "name"));
		// Only the changed attribute's name is reported, so the set is exactly {"code"}.
		assertEquals(new HashSet<String>(Arrays.asList("code")), manager.getDirtyAttributeNames(site));
		manager.readLock(site);
		manager.writeLock(site);
		manager.flushTransaction();
		// A deleted entity is still persistent and transactional until commit.
		manager.deleteEntity(site);
		assertTrue(manager.isDeleted(site));
		assertTrue(manager.isPersistent(site));
		assertTrue(manager.isTransactional(site));
		// A second delete in the same transaction is expected not to throw, unlike deleting a
		// never persisted entity in argumentErrors.
		manager.deleteEntity(site);
		tx.commit();
		assertEquals(0, ExampleDatabase.count("EX_SITE WHERE ENTITYID = " + site.getEntityId()));
	}

	@Test
	public void detachAttachConnectRefresh() {
		tx.begin();
		Site site = manager.createEntity(site("South"));
		tx.commit();
		// The rename below happens while detached; attach has to carry it back.
		manager.detach(site);
		assertTrue(manager.isDetached(site));
		assertFalse(manager.isNew(site));
		site.setName("South 2");
		tx.begin();
		Site attached = manager.attach(site);
		assertTrue(manager.isPersistent(attached));
		tx.commit();
		// clear empties the context, so connect has to return an instance that shows the committed
		// name "South 2".
		manager.clear();
		Site connected = manager.connect(site);
		assertEquals("South 2", connected.getName());
		connected.setName("changed in memory");
		// refresh rereads the row and discards the in-memory name.
		assertEquals("South 2", manager.refresh(connected).getName());
	}

	@Test
	public void makeDirtyAndAssignEntityId() {
		tx.begin();
		Site site = manager.createEntity(site("West"));
		tx.commit();
		tx.begin();
		// makeDirty with no attribute change still bumps the version from 1 to 2 and sets the last
		// modified date.
		manager.makeDirty(site);
		tx.commit();
		assertEquals(2, site.getEntityVersion());
		assertNotNull(site.getLastModifiedDate());

		Device device = manager.makeEntity(Device.class);
		// assignEntityId gives the unsaved device an id; the test expects it to be larger than the
		// site id made earlier, so ids are expected to rise across Site and Device.
		manager.assignEntityId(device);
		assertTrue(device.getEntityId() > site.getEntityId());
	}

	@Test
	public void loggingLevels() {
		manager.setLoggingLevel(LoggingLevel.FINE);
		assertEquals(LoggingLevel.FINE, manager.getLoggingLevel());
		manager.setLoggingLevel(LoggingCategory.SQL, LoggingLevel.FINEST);
		assertEquals(LoggingLevel.FINEST, manager.getLoggingLevel(LoggingCategory.SQL));
		// Setting the general level again must not be masked by the SQL category level set
		// earlier.
		manager.setLoggingLevel(LoggingLevel.WARNING);
		assertEquals(LoggingLevel.WARNING, manager.getLoggingLevel());
	}

	@Test
	public void entityMetadata() {
		Site site = site("East");
		EntityMetadata metadata = manager.getEntityMetadata(site);
		assertEquals("EX_SITE", metadata.getTableName());
		assertSame(Site.class, metadata.getEntityInterface());
		AttributeMetadata devices = null;
		AttributeMetadata characteristics = null;
		// Picks the two attributes by name; if either is absent, the asserts below fail with
		// NullPointerException.
		for (AttributeMetadata attribute : metadata.getAttributes()) {
			if (attribute.getName().equals("devices")) {
				devices = attribute;
			}
			if (attribute.getName().equals("characteristics")) {
				characteristics = attribute;
			}
		}
		assertTrue(devices.isRelationship());
		assertFalse(devices.isDependent());
		assertSame(Device.class, devices.getElementType());
		assertTrue(characteristics.isDependent());
		// Site is expected to have one dependent type and one non-dependent type, and that
		// non-dependent type is Device.
		assertEquals(1, metadata.getDependentTypes().size());
		assertEquals(1, metadata.getNonDependentTypes().size());
		// getAttribute reads the named value from the given instance.
		assertEquals("East", metadata.getAttribute(site, "name"));
		assertSame(Device.class, metadata.getEntityMetadataForNonDependents().iterator().next().getEntityInterface());
		assertSame(Device.class, manager.getEntityMetadata(Device.class).getEntityInterface());
		// Device's metadata reaches three non-dependent types.
		assertEquals(3, manager.getEntityMetadata(Device.class).getEntityMetadataForNonDependents().size());
	}

	@Test
	public void argumentErrors() {
		// Each call must throw IllegalArgumentException; fail() throws AssertionError, which the
		// catch below does not take, so a call that returns normally ends the test.
		Runnable[] calls = {
			() -> manager.createEntity((Site) null),
			() -> manager.isTransient(null),
			() -> manager.isDirty((Object) null),
			() -> manager.deleteEntity(site("never persisted")),
		};
		for (Runnable call : calls) {
			try {
				call.run();
				fail();
			}
			catch (IllegalArgumentException expected) {
			}
		}
	}

}
