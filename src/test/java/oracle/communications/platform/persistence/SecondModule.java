/*
 * Supplies a test module whose static factory methods return a manager, a manager type and a
 * finder, and whose PomsTypeRegistry methods know one type, Widget. The registry answers for
 * Widget and returns null for any other class. Where a registry method has nothing to report, it
 * returns null instead of an empty collection. withModules builds a class loader over the module
 * resource folders, with this class's own loader as parent so the test classes still resolve.
 */
package oracle.communications.platform.persistence;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.platform.persistence.impl.FinderBean;

/**
 * A second application module for the tests (src/test/resources/modules/second): its type
 * registry, which registers Widget, and its persistence helper.
 */
public class SecondModule implements PomsTypeRegistry {

	public static class Widget {
	}

	/** A manager that the helper makes. */
	public interface WidgetManager {
		int getCapacity();
	}

	public static class SecondFinder extends FinderBean {
	}

	/**
	 * One shared registry object, handed out by getInstance.
	 */
	private static final SecondModule INSTANCE = new SecondModule();

	public static SecondModule getInstance() {
		return INSTANCE;
	}

	/** A class loader that also finds the module descriptors in src/test/resources/modules/NAME. */
	public static ClassLoader withModules(String... names) throws Exception {
		List<URL> urls = new ArrayList<URL>();
		for (String name : names) {
			// The path is relative to the working directory; the trailing slash makes
			// URLClassLoader treat the URL as a directory, not a jar.
			urls.add(new File("target/test-classes/modules/" + name + "/").toURI().toURL());
		}
		return new URLClassLoader(urls.toArray(new URL[0]), SecondModule.class.getClassLoader());
	}

	public static WidgetManager makeWidgetManager(final int capacity) {
		// WidgetManager has one method, so this lambda implements it by returning the captured
		// capacity.
		return () -> capacity;
	}

	public static Class<?> getManagerType(Class<?> entityImplClass) {
		// The helper test expects null here for Site.
		return entityImplClass == Widget.class ? WidgetManager.class : null;
	}

	public static Finder makeFinder() {
		return new SecondFinder();
	}

	public Class classFor(Class klass) {
		// Widget maps to itself; interfaceFor and baseClassFor delegate here, so they give the
		// same answer.
		return klass == Widget.class ? Widget.class : null;
	}

	public Class interfaceFor(Class klass) {
		return classFor(klass);
	}

	public Class classForDiscriminator(String discrim) {
		// Pairs with discriminatorForClass, so "Widget" and Widget.class map to each other in both
		// directions.
		return "Widget".equals(discrim) ? Widget.class : null;
	}

	public String discriminatorForClass(Class klass) {
		return klass == Widget.class ? "Widget" : null;
	}

	public Collection<Class> subtypesOf(Class klass) {
		return null;
	}

	public Class baseClassFor(Class klass) {
		return classFor(klass);
	}

	public Collection<Class> concreteTypesOf(Class klass) {
		// Returns Widget whatever class is asked about.
		return Arrays.<Class>asList(Widget.class);
	}

	public List<Class> getSearchableClasses() {
		// A new mutable list is built on each call, so callers may change it.
		return new ArrayList<Class>(Arrays.<Class>asList(Widget.class));
	}

	public Map<Class, HashMap<String, RelationshipData>> getRelationshipMap() {
		Map<Class, HashMap<String, RelationshipData>> map = new HashMap<Class, HashMap<String, RelationshipData>>();
		// The map holds Widget alone, with an empty relationship map.
		map.put(Widget.class, new HashMap<String, RelationshipData>());
		return map;
	}

	public HashMap<String, RelationshipData> getRelationshipData(Class klass) {
		return null;
	}

	public Map<Class, HashMap<String, RelationshipData>> getWeakReferenceMap() {
		return null;
	}

	public HashMap<String, RelationshipData> getWeakReferenceData(Class klass) {
		return null;
	}

	public Map<Class, Class> getEntitySpecRelationshipMap() {
		return null;
	}

}
