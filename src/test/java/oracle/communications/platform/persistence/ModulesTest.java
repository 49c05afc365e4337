/*
 * Checks how module descriptors found through a class loader are merged and how the type
 * registries they name are combined. One test merges two modules while skipping a descriptor with
 * the wrong root, then writes the merged result to a poms-module.xml and reads it back unchanged.
 * The others build a registry from the context class loader. They expect a proxy over two
 * registries, the single registry itself when only one exists, and an IllegalStateException when
 * none is found. The context class loader is saved at construction and restored after each test,
 * since the tests replace it.
 */
package oracle.communications.platform.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;

import example.inventory.InventoryTypeRegistry;
import example.inventory.Site;
import oracle.communications.platform.persistence.SecondModule.Widget;
import oracle.communications.platform.persistence.impl.PomsTypeRegistryBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Module descriptors found on the class path and the type registries they name.
 */
public class ModulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ClassLoader original = Thread.currentThread().getContextClassLoader();

	@After
	public void restore() {
		Thread.currentThread().setContextClassLoader(original);
	}

	@Test
	public void descriptorsAreMergedAndAWrongRootIsSkipped() throws Exception {
		PomsModuleDescriptor descriptor = new PomsModuleDescriptor();
		// The expected names are the example module's registry and SecondModule's, so the wrong
		// descriptor adds none.
		descriptor.init(SecondModule.withModules("second", "wrong"));
		assertEquals(new HashSet<String>(Arrays.asList("example.inventory.InventoryTypeRegistry",
				"oracle.communications.platform.persistence.SecondModule")), descriptor.getTypeRegistryClassNames());
		assertTrue(descriptor.getPersistentEntityClassNames().contains("example.inventory.Device"));
		assertTrue(descriptor.getPersistentEntityClassNames().contains(Widget.class.getName()));
		assertEquals(1, descriptor.getPersistenceHelperClassNames().size());

		// Written under written/META-INF so that the written folder can serve as a class path
		// root.
		File written = new File(folder.newFolder("written", "META-INF"), "poms-module.xml");
		try (PrintWriter out = new PrintWriter(written, "UTF-8")) {
			descriptor.writeConfiguration(out);
		}
		PomsModuleDescriptor read = new PomsModuleDescriptor();
		// A null parent keeps the application class path out, so only the written file is found.
		read.init(new URLClassLoader(new URL[] { written.getParentFile().getParentFile().toURI().toURL() }, null));
		assertEquals(descriptor.getPersistentEntityClassNames(), read.getPersistentEntityClassNames());
		assertEquals(descriptor.getTypeRegistryClassNames(), read.getTypeRegistryClassNames());
		assertEquals(descriptor.getPersistenceHelperClassNames(), read.getPersistenceHelperClassNames());
	}

	@Test
	public void twoRegistriesAreMergedBehindAProxy() throws Exception {
		Thread.currentThread().setContextClassLoader(SecondModule.withModules("second"));
		PomsTypeRegistry registry = PomsTypeRegistryBean.newTypeRegistry();
		// With two registries the bean returns a dynamic proxy that answers from both: Site from
		// the example registry, Widget from SecondModule's.
		assertTrue(Proxy.isProxyClass(registry.getClass()));
		assertSame(Site.class, registry.classFor(Site.class));
		assertSame(Widget.class, registry.classFor(Widget.class));
		// Neither registry knows String, so the merged answer is null.
		assertNull(registry.classFor(String.class));
		assertEquals(new HashSet<Class>(Arrays.<Class>asList(Site.class, Widget.class)),
				new HashSet<Class>(registry.getSearchableClasses()));
		assertTrue(registry.getRelationshipMap().containsKey(Widget.class));
		// The example registry alone gives only Site, so Widget here shows the proxy joins the
		// collections from both registries.
		assertEquals(new HashSet<Class>(Arrays.<Class>asList(Site.class, Widget.class)),
				new HashSet<Class>(registry.concreteTypesOf(Site.class)));
		// Two proxies built separately are not equal, while a set holding one still finds it.
		assertFalse(registry.equals(PomsTypeRegistryBean.newTypeRegistry()));
		assertTrue(new HashSet<Object>(Arrays.asList(registry)).contains(registry));
		assertTrue(registry.toString().length() > 0);
	}

	@Test
	public void oneRegistryIsItselfAndNoneIsAnError() throws Exception {
		// With the original loader only the example module is found, so its singleton comes back
		// without a proxy.
		assertSame(InventoryTypeRegistry.getInstance(), PomsTypeRegistryBean.newTypeRegistry());
		// An empty loader with no parent finds no descriptor at all.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			PomsTypeRegistryBean.newTypeRegistry();
			fail();
		}
		catch (IllegalStateException expected) {
		}
	}

}
