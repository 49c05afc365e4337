/*
 * Checks that PomsPersistenceHelper finds its manager, finder and entity factories in SecondModule
 * by name once the thread's context class loader can see the "second" module descriptor. The
 * loader is set once in @BeforeClass, before any test calls the helper.
 */
package oracle.communications.platform.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.inventory.Site;
import oracle.communications.platform.persistence.SecondModule.SecondFinder;
import oracle.communications.platform.persistence.SecondModule.Widget;
import oracle.communications.platform.persistence.SecondModule.WidgetManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The factories of the persistence-helper class that the second module names.
 */
public class PomsPersistenceHelperTest {

	@BeforeClass
	public static void secondModule() throws Exception {
		Thread.currentThread().setContextClassLoader(SecondModule.withModules("second"));
	}

	@Test
	public void helperFactoriesAreFoundByName() {
		// The int 12 reaches SecondModule.makeWidgetManager, whose manager returns 12 as its
		// capacity.
		WidgetManager manager = PomsPersistenceHelper.makeManager(WidgetManager.class, 12);
		assertEquals(12, manager.getCapacity());
		assertSame(WidgetManager.class, PomsPersistenceHelper.getManagerType(Widget.class));
		// SecondModule.getManagerType answers null for anything but Widget.
		assertNull(PomsPersistenceHelper.getManagerType(Site.class));
		assertTrue(PomsPersistenceHelper.makeFinder() instanceof SecondFinder);
		assertSame(Widget.class, PomsPersistenceHelper.makeEntity(Widget.class).getClass());
		// makeEntity also builds Site, a type the second module does not register.
		assertSame(Site.class, PomsPersistenceHelper.makeEntity(Site.class).getClass());
	}

	@Test
	public void noMatchingFactoryOrEntity() {
		try {
			// No factory takes a String as capacity, so the helper throws
			// UnsupportedOperationException.
			PomsPersistenceHelper.makeManager(WidgetManager.class, "not a capacity");
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
		try {
			// String is not an entity type, so makeEntity throws IllegalArgumentException.
			PomsPersistenceHelper.makeEntity(String.class);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
	}

}
