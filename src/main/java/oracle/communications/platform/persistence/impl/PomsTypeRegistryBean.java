/*
 * Builds the type registry used by persistence code from the registry classes listed by
 * PomsModuleDescriptor, plus the class named by TYPE_REGISTRY_CLASS when it can be loaded. Each
 * class is loaded by name, and its static getInstance method supplies the registry. The static
 * getTypeRegistry caches one registry: the single one loaded, or a proxy over several made by
 * PomsTypeRegistryInvocationHandler. An instance of this class instead keeps its own list and asks
 * the registries in list order. Single lookups return the first non-null answer, while collection
 * and map queries merge the answers of all registries.
 */
package oracle.communications.platform.persistence.impl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.communications.platform.persistence.PomsModuleDescriptor;
import oracle.communications.platform.persistence.PomsTypeRegistry;
import oracle.communications.platform.persistence.RelationshipData;

// Load type registry
public class PomsTypeRegistryBean
    implements PomsTypeRegistry 
{
    /**
     * Cache for getTypeRegistry, filled on the first successful call and never reset, so it keeps
     * the registries found at that time.
     */
    private static PomsTypeRegistry typeRegistry = null;

    public static PomsTypeRegistry getTypeRegistry() 
	throws IllegalStateException 
    {
	// A failed build throws before assignment and leaves the cache null, so the next call tries
	// again.
	if (typeRegistry == null)
	    typeRegistry = newTypeRegistry();
	return typeRegistry;
    }

    public static PomsTypeRegistry newTypeRegistry() 
	throws IllegalStateException 
    {
	try {
	    List<PomsTypeRegistry> typeRegistries = 
		getTypeRegistries();

	    // Having no registry at all is an error; the exception carries no message.
	    if (typeRegistries.isEmpty())
		throw new IllegalStateException();

	    PomsTypeRegistry typeRegistry;
	    // A single registry is returned directly; with several, each call goes through a proxy
	    // built from the list.
	    if (typeRegistries.size() == 1)
		typeRegistry = typeRegistries.get(0);
	    else {
		typeRegistry = PomsTypeRegistryInvocationHandler.
		    newProxyPomsTypeRegistry(typeRegistries);
	    }
	    return typeRegistry;
	}
	catch (IOException e) {
	    // An IOException from reading the module descriptors or loading a registry is rethrown as
	    // the cause of an unchecked IllegalStateException.
	    throw new IllegalStateException(e);
	}
    }

    /**
     * Each instance loads its own registry list, separate from the static cache.
     */
    public PomsTypeRegistryBean()
	throws IOException
    {
	this.typeRegistries = getTypeRegistries();
    }

    private List<PomsTypeRegistry> typeRegistries;

    /**
     * Listed classes are loaded in descriptor order, and one that cannot be loaded aborts with
     * IOException. The extra TYPE_REGISTRY_CLASS is optional and is skipped silently when absent.
     * Every class is checked for duplicate copies on the classpath before loading.
     */
    public static List<PomsTypeRegistry> getTypeRegistries() 
	throws IOException
    {
	List<PomsTypeRegistry> typeRegistries =
	    new ArrayList<PomsTypeRegistry>();

	// Collect type registry class names
	PomsModuleDescriptor module = new PomsModuleDescriptor();
	module.init();
	Collection<String> typeRegistryClasses = 
	    module.getTypeRegistryClassNames();

    	// Load type registries
	for (String typeRegistryClass : typeRegistryClasses) {
	    checkTypeRegistryClass(typeRegistryClass);
	    PomsTypeRegistry typeRegistry = loadTypeRegistry(typeRegistryClass);
	    // Null means the class was not found or getInstance returned null; for a listed class
	    // either case becomes an error naming the class.
	    if (typeRegistry == null)
		throw new IOException
		    ("missing type registry class: " + typeRegistryClass);
	    typeRegistries.add(typeRegistry);
	}

	// Also add oracle.communications.platform.persistence.impl.TypeRegistryBean if not listed and present
	if (!typeRegistryClasses.contains(TYPE_REGISTRY_CLASS)) {
	    // The contains check above keeps a class that the descriptor already lists from being
	    // loaded twice.
	    checkTypeRegistryClass(TYPE_REGISTRY_CLASS);
	    PomsTypeRegistry typeRegistry = loadTypeRegistry(TYPE_REGISTRY_CLASS);
	    if (typeRegistry != null)
		typeRegistries.add(typeRegistry);
	}

	return typeRegistries;
    }

    /**
     * Only logs a warning and never stops loading. A class counts as ambiguous when its .class
     * resource, for example a/b/C.class for a.b.C, is found at more than one URL. The check uses
     * this class's own loader, or the system loader when that is null, and then the thread context
     * loader.
     */
    private static void checkTypeRegistryClass(String typeRegistryClass) 
	throws IOException 
    {
	boolean ambiguous = false;

	String resName = typeRegistryClass.
	    replace('.', '/') + ".class";

    	// Check if the resource is ambiguous
	ClassLoader loader = PomsTypeRegistryBean.class.getClassLoader();
	if (loader != null) {
	    Enumeration<URL> res = loader.getResources(resName);
            List<URL> urls = Collections.list(res);
	    if (urls.size() > 1)
		ambiguous = true;
	}
	else {
            Enumeration<URL> res = ClassLoader.getSystemResources(resName);
            List<URL> urls = Collections.list(res);
	    if (urls.size() > 1)
		ambiguous = true;
	}

    	// Check if the resource is ambiguous in the context class loader
	if (!ambiguous) {
	    loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> res = loader.getResources(resName);
            List<URL> urls = Collections.list(res);
	    if (urls.size() > 1)
		ambiguous = true;
	}

	// Ambiguous type registry
	if (ambiguous) {
	    Logger log = 
		Logger.getLogger("oracle.communications.platform.persistence");
	    log.warning("Ambiguous type registry: " + typeRegistryClass);
	}
    }
    
    /**
     * Class.forName here uses the loader that defined this class, not the context loader checked
     * above. A missing class gives null, while a missing getInstance, an access failure or an
     * exception inside getInstance becomes IOException.
     */
    private static PomsTypeRegistry loadTypeRegistry(String className) 
	throws IOException
    {
	PomsTypeRegistry typeRegistry;

	Method method;
	try {
	    Class<?> clazz = Class.forName(className);
	    // A null parameter-type array selects the public getInstance that takes no arguments; it
	    // is invoked with no target object, so it must be static.
	    method = clazz.getMethod("getInstance", (Class[])null);
	}
	catch (ClassNotFoundException e) {
	    // Ignore missing class
	    return null;
	}
	catch (NoSuchMethodException e) {
	    throw new IOException(e);
	}

	try {
	    typeRegistry = (PomsTypeRegistry)method.invoke(null, (Object[])null);
	}
	catch (IllegalAccessException e) {
	    throw new IOException(e);
	}
	catch (InvocationTargetException e) {
	    throw new IOException(e);
	}

	return typeRegistry;
    }

    @Override
    public Class classFor(Class type) {
	// The first non-null answer wins, so earlier registries take precedence, and null means no
	// registry knows the type. The other single lookups below follow the same rule.
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Class clazz = typeRegistry.classFor(type);
	    if (clazz != null)
		return clazz;
	}
	return null;
    }

    @Override
    public Class interfaceFor(Class klass) {
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Class clazz = typeRegistry.interfaceFor(klass);
	    if (clazz != null)
		return clazz;
	}
	return null;
    }

    @Override
    public Class classForDiscriminator(String discriminator) {
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Class clazz = typeRegistry.classForDiscriminator(discriminator);
	    if (clazz != null)
		return clazz;
	}
	return null;
    }

    @Override
    public String discriminatorForClass(Class type) {
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    String discriminator = typeRegistry.discriminatorForClass(type);
	    if (discriminator != null)
		return discriminator;
	}
	return null;
    }

    @Override
    public Collection<Class> subtypesOf(Class type) {
	// Answers from every registry are unioned in a HashSet, so a class reported by two registries
	// appears once and order is lost.
	Collection<Class> results = new HashSet<Class>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Collection<Class> dresults = 
		typeRegistry.subtypesOf(type);
	    results.addAll(dresults);
	}
	return results;
    }

    @Override
    public Class baseClassFor(Class type) {
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Class clazz = typeRegistry.baseClassFor(type);
	    if (clazz != null)
		return clazz;
	}
	return null;
    }

    @Override
    public Collection<Class> concreteTypesOf(Class type) {
	Collection<Class> results = new HashSet<Class>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Collection<Class> dresults = 
		typeRegistry.concreteTypesOf(type);
	    results.addAll(dresults);
	}
	return results;
    }

    @Override
    public List<Class> getSearchableClasses() {
	Collection<Class> results = new HashSet<Class>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Collection<Class> dresults = 
		typeRegistry.getSearchableClasses();
	    results.addAll(dresults);
	}
	// The union is copied into a list only to match the return type; its order follows HashSet
	// iteration, not registry order.
	return new ArrayList<Class>(results);
    }

    @Override
    public Map<Class, HashMap<String, RelationshipData>> getRelationshipMap() {
	// Per-class maps are merged rather than replaced. For a class present in two registries the
	// inner maps are combined, and when two registries use the same relationship name the later
	// registry's entry wins. Fresh inner maps are created, so the registries' own maps are not
	// modified.
	Map<Class, HashMap<String, RelationshipData>> results = 
	    new HashMap<Class, HashMap<String, RelationshipData>>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Map<Class, HashMap<String, RelationshipData>> dresults = 
		typeRegistry.getRelationshipMap();
	    for (Map.Entry<Class, HashMap<String, RelationshipData>> entry : 
		     dresults.entrySet()) {
		Class dkey = entry.getKey();
		HashMap<String, RelationshipData> dvalue = entry.getValue();
		HashMap<String, RelationshipData> value = results.get(dkey);
		if (value == null) {
		    value = new HashMap<String, RelationshipData>();
		    results.put(dkey, value);
		}
		value.putAll(dvalue);
	    }
	}
	return results;
    }

    @Override
    public HashMap<String, RelationshipData> getRelationshipData
	(Class entityType) 
    {
	// For a key present in several registries, the later one overrides the earlier, unlike the
	// first-wins single lookups.
	HashMap<String, RelationshipData> results = 
	    new HashMap<String, RelationshipData>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Map<String, RelationshipData> dresults = 
		typeRegistry.getRelationshipData(entityType);
	    results.putAll(dresults);
	}
	return results;
    }

    @Override
    public Map<Class, HashMap<String, RelationshipData>> 
    getWeakReferenceMap() {
	// Uses the same merge as getRelationshipMap, applied to the weak reference maps.
	Map<Class, HashMap<String, RelationshipData>> results = 
	    new HashMap<Class, HashMap<String, RelationshipData>>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Map<Class, HashMap<String, RelationshipData>> dresults = 
		typeRegistry.getWeakReferenceMap();
	    for (Map.Entry<Class, HashMap<String, RelationshipData>> entry : 
		     dresults.entrySet()) {
		Class dkey = entry.getKey();
		HashMap<String, RelationshipData> dvalue = entry.getValue();
		HashMap<String, RelationshipData> value = results.get(dkey);
		if (value == null) {
		    value = new HashMap<String, RelationshipData>();
		    results.put(dkey, value);
		}
		value.putAll(dvalue);
	    }
	}
	return results;
    }

    @Override
    public HashMap<String, RelationshipData>
    getWeakReferenceData(Class entityType) {
	HashMap<String, RelationshipData> results = 
	    new HashMap<String, RelationshipData>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Map<String, RelationshipData> dresults = 
		typeRegistry.getWeakReferenceData(entityType);
	    results.putAll(dresults);
	}
	return results;
    }

    @Override
    public Map<Class, Class> getEntitySpecRelationshipMap() {
	// A flat merge: for a key known to several registries, the last one in the list wins.
	Map<Class, Class> results = new HashMap<Class, Class>();
	for (PomsTypeRegistry typeRegistry : typeRegistries) {
	    Map<Class, Class> dresults = 
		typeRegistry.getEntitySpecRelationshipMap();
	    results.putAll(dresults);
	}
	return results;
    }
}
