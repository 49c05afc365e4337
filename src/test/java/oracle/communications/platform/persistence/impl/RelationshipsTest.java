/*
 * Tests the relationship collections behind Site's devices and Device's links, and
 * WeakReferenceDAO. The first test checks that adding to one side sets the other side and persists
 * new elements inside the open transaction, and that removing clears the other side. The second
 * drives PomsArrayList directly with only a delegate list and an element type. The third stores a
 * committed site in a weak reference and resolves it again from a clone.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityTransaction;

import example.inventory.Device;
import example.inventory.Site;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example's relationship collections (PomsArrayList, PomsHashSet) and weak references.
 */
public class RelationshipsTest {

	@BeforeClass
	public static void inMemoryDatabase() throws Exception {
		ExampleDatabase.useInMemory("relationships");
	}

	@Test
	public void collectionsKeepTheOtherSideAndPersistNewElements() throws Exception {
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();
		tx.begin();
		Site site = manager.createEntity(manager.makeEntity(Site.class));
		Device router = manager.makeEntity(Device.class);
		// Adding a transient device to a persisted site's collection sets the device's site and
		// makes the device persistent without a separate create.
		site.getDevices().add(router);
		assertSame(site, router.getSite());
		assertTrue(manager.isPersistent(router));
		Device spare = manager.makeEntity(Device.class);
		site.getDevices().add(spare);
		// Removing clears the back reference, so spare ends with no site and the list holds only
		// router.
		site.getDevices().remove(spare);
		assertNull(spare.getSite());
		assertEquals(1, site.getDevices().size());
		Device extra = manager.makeEntity(Device.class);
		// The list was [router]; addAll(router, extra) skips the router already present and gives
		// [router, extra], so extra sits at index 1.
		site.getDevices().addAll(Arrays.asList(router, extra));
		assertSame(extra, site.getDevices().get(1));
		assertTrue(manager.isPersistent(extra));

		Device peer = manager.makeEntity(Device.class);
		// Links are many-to-many: adding peer to router's links also puts router in peer's
		// linkedFrom and persists peer.
		router.getLinks().add(peer);
		assertTrue(peer.getLinkedFrom().contains(router));
		assertTrue(manager.isPersistent(peer));
		tx.commit();
		// Only router and extra carry the site's id; spare was removed and peer was never added to
		// the site.
		assertEquals(2, ExampleDatabase.count("EX_DEVICE WHERE SITE_ENTITYID = " + site.getEntityId()));

		tx.begin();
		router.getLinks().remove(peer);
		assertFalse(peer.getLinkedFrom().contains(router));
		tx.commit();
		manager.close();
	}

	@Test
	public void listMethodsWorkOnTheDelegate() {
		// Every argument except the delegate and the element type is null or false, so the list is
		// used here as a plain list over its delegate.
		List<String> list = new PomsArrayList<String>(new ArrayList<String>(Arrays.asList("a", "b", "c")), null, null,
				null, null, String.class, null, false, false);
		assertEquals(Arrays.asList("a", "b", "c"), list.stream().collect(Collectors.toList()));
		assertEquals(Arrays.asList("b"), list.subList(1, 2));
		assertEquals("c", list.listIterator(2).next());
		assertTrue(list.equals(Arrays.asList("a", "b", "c")));
		// "a" is already present, so addAll adds nothing and returns false.
		assertFalse(list.addAll(Arrays.asList("a")));
		// Retaining nothing removes all three elements and returns true.
		assertTrue(list.retainAll(Collections.emptyList()));
		assertTrue(list.isEmpty());
	}

	@Test
	public void weakReferencesFindTheirEntityAgain() {
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();
		tx.begin();
		Site site = manager.createEntity(manager.makeEntity(Site.class));
		site.setName("Referenced");
		tx.commit();

		WeakReferenceDAO reference = new WeakReferenceDAO();
		// setObject records the simple class name "Site" and the entity id.
		reference.setObject(site);
		assertEquals("Site", reference.getKlass());
		assertEquals(site.getEntityId(), reference.getRef());
		WeakReferenceDAO copy = (WeakReferenceDAO) reference.clone();
		// The clone resolves the entity again from the stored class and id and reads the committed
		// name.
		assertEquals("Referenced", ((Site) copy.getObject()).getName());
		assertEquals(1, copy.size());
		assertTrue(copy.references(site));
		Site other = manager.makeEntity(Site.class);
		// A site whose id is 1000 higher is not referenced.
		other.setPrimaryKey(site.getEntityId() + 1000);
		assertFalse(copy.references(other));
		try {
			// A made but unsaved site has no id, and references rejects it with
			// IllegalArgumentException.
			copy.references(manager.makeEntity(Site.class));
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		// A reference that holds a site does not match null; once the reference is set to null it
		// matches null and iterates over nothing.
		assertFalse(copy.references(null));
		reference.setObject(null);
		assertTrue(reference.references(null));
		assertFalse(reference.iterator().hasNext());
		manager.close();
	}

}
