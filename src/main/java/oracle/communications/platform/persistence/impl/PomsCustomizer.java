/*
 * Configures each EclipseLink class descriptor as it is built: commonSetup names the entity
 * callback methods the event manager invokes and applies @OverrideAccessor get/set method names to
 * matching mappings, and customize runs that setup before choosing cache coordination. Entities
 * assignable to SpecificationDAO get a fixed, non-expiring full identity cache. Other entities
 * without a @Cache annotation get a synchronization type read from configuration, defaulting to
 * SEND_OBJECT_CHANGES. The SpecificationDAO class is looked up once, when the class loads, and
 * shared by every call.
 */
package oracle.communications.platform.persistence.impl;

import java.lang.reflect.Field;

import oracle.communications.platform.annotations.OverrideAccessor;
import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;
import oracle.communications.platform.util.ConfigurationUtil;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.invalidation.NoExpiryCacheInvalidationPolicy;
import org.eclipse.persistence.internal.identitymaps.FullIdentityMap;
import org.eclipse.persistence.mappings.DatabaseMapping;

public class PomsCustomizer implements DescriptorCustomizer {
	private static final Log log = LogFactory.getLog( PomsCustomizer.class );
	/**
	 * Stays null when SpecificationDAO cannot be loaded, which sends every entity down the
	 * configurable-default branch of customize.
	 */
	private static Class specClass = null;

	public static boolean RUNNING_DDL_GENERATOR = false;
	
	static {
		try {
			specClass = Class.forName("oracle.communications.platform.entity.impl.SpecificationDAO");			
		}catch (Exception e) {
			//SpecificationDAO is optional; without it no extra Eclipselink cache configuration is applied
		}	
	}

	public static void commonSetup(ClassDescriptor descriptor){
		Class javaClass = descriptor.getJavaClass();

		// Each selector names a method that the event manager invokes on the entity itself for
		// that lifecycle event; for example, postBuild is called after an object is built from a
		// row.
		descriptor.getEventManager().setPrePersistSelector("prePersist");
		descriptor.getEventManager().setAboutToInsertSelector("aboutToInsert");
		descriptor.getEventManager().setPostInsertSelector("postInsert");
		descriptor.getEventManager().setPreUpdateSelector("preUpdate");
		descriptor.getEventManager().setAboutToUpdateSelector("aboutToUpdate");
		descriptor.getEventManager().setPostUpdateSelector("postUpdate");
		descriptor.getEventManager().setPreDeleteSelector("preDelete");
		descriptor.getEventManager().setPostDeleteSelector("postDelete");
		descriptor.getEventManager().setPostMergeSelector("postMerge");
		descriptor.getEventManager().setPostBuildSelector("postBuild");
		descriptor.getEventManager().setPostRefreshSelector("postRefresh");


		//now we check the java fields 
		//OverrideAccessor
		// getDeclaredFields skips inherited fields, so @OverrideAccessor works only on fields
		// declared in the mapped class itself.
		for (Field field : javaClass.getDeclaredFields()) {
			String name = field.getName();

			// Fields with no mapping of the same attribute name are skipped, so the annotation has
			// no effect on them.
			DatabaseMapping mapping = descriptor.getMappingForAttributeName(name);
			if (mapping != null) {
				OverrideAccessor accessor = field.getAnnotation(OverrideAccessor.class);
				if (accessor != null) {
					if (accessor.getter() != null) {
						mapping.setGetMethodName(accessor.getter());
					}
					if (accessor.setter() != null) {
						mapping.setSetMethodName(accessor.setter());
					}
				}
			}
		}
	}

	

	/* (non-Javadoc)
	 * @see org.eclipse.persistence.config.DescriptorCustomizer#customize(org.eclipse.persistence.descriptors.ClassDescriptor)
	 */
	public void customize(ClassDescriptor descriptor) {
		commonSetup(descriptor);
		Class javaClass = descriptor.getJavaClass();
		
		//If the entity is SpecificationDAO or implements this class put the extra cache configuration
		if(specClass != null && specClass.isAssignableFrom(javaClass)){
			descriptor.setCacheSynchronizationType(ClassDescriptor.SEND_NEW_OBJECTS_WITH_CHANGES);
			descriptor.setIdentityMapClass(FullIdentityMap.class);
			// A FullIdentityMap never evicts, so 400 is only its initial size and every
			// specification read stays cached.
			descriptor.setIdentityMapSize(400);
			descriptor.setCacheInvalidationPolicy(new NoExpiryCacheInvalidationPolicy()); //There is no need removing entity from the cache based on timeToLive property
			descriptor.setShouldAlwaysRefreshCache(false);
			descriptor.setShouldDisableCacheHits(false);
			descriptor.setShouldOnlyRefreshCacheIfNewerVersion(false);
			
			if ( log.isDebugEnabled() ) {
				log.debug( "", "Eclipselink Cache Co-ordination properties has been successfully set for the " + javaClass.getSimpleName() + " specification entity through PomsCustomizer." );
			}
			
		} 
		else {
			//Default cache synchronization type
			Cache cache = (Cache)javaClass.getAnnotation(Cache.class);
			// A coordination type given on the class's own @Cache annotation is left as it is;
			// only unannotated entities take the configured default.
			if (cache == null || cache.coordinationType() == null ) {
				int coordinationType = ClassDescriptor.SEND_OBJECT_CHANGES; //Default cache synchronization type : SEND_OBJECT_CHANGES,
	
				try {
					// Matching is exact and case-sensitive: INVALIDATE_CHANGED_OBJECTS selects
					// that type, while an absent, lower-case or unknown value keeps
					// SEND_OBJECT_CHANGES.
					String typeString = ConfigurationUtil.getProperties().getProperty( "poms.cache.coordiantion.default.type" );
					if ( typeString != null ) {
						if ( typeString.equals("DO_NOT_SEND_CHANGES" )) {
							coordinationType = ClassDescriptor.DO_NOT_SEND_CHANGES;
						} else if (typeString.equals("INVALIDATE_CHANGED_OBJECTS")){
							coordinationType = ClassDescriptor.INVALIDATE_CHANGED_OBJECTS;
						}else if (typeString.equals("SEND_NEW_OBJECTS_WITH_CHANGES")) {
							coordinationType = ClassDescriptor.SEND_NEW_OBJECTS_WITH_CHANGES;
						} 
					}
					
					// If reading the configuration throws, this line is skipped and the descriptor
					// keeps whatever synchronization type it already had.
					descriptor.setCacheSynchronizationType(coordinationType);
				} catch (Exception e) {
				}
			}
		}
	}

}
