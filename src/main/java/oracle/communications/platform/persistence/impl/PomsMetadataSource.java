/*
 * Loads the ORM override file through the standard XML metadata source and logs at INFO whether
 * one was found; a lookup failure yields null instead of an exception.
 */
package oracle.communications.platform.persistence.impl;

import java.io.Reader;
import java.util.Map;

import org.eclipse.persistence.internal.jpa.EntityManagerFactoryProvider;
import org.eclipse.persistence.jpa.metadata.XMLMetadataSource;
import org.eclipse.persistence.logging.SessionLog;

/**
 * This class overrides the XMLMetadataSource to check if there is a POMS ORM overriding xml file
 * in the classpath.
 */
public class PomsMetadataSource extends XMLMetadataSource {
	/* (non-Javadoc)
	 * @see org.eclipse.persistence.jpa.metadata.XMLMetadataSource#getEntityMappingsReader(java.util.Map, java.lang.ClassLoader, org.eclipse.persistence.logging.SessionLog)
	 */
	public Reader getEntityMappingsReader(Map<String, Object> properties, ClassLoader classLoader, SessionLog log) {
		Reader reader = null;
		
		try {
			reader = super.getEntityMappingsReader(properties, classLoader, log);
		} catch ( Exception e ) {
			// Any failure here, including the file not being in the classpath, leaves reader null,
			// so the caller receives null.
			log.log(SessionLog.INFO, "There is no POMS ORM overriding file found in the classpath." );
		}
		
		if ( reader != null ) {
			String mappingFileName = EntityManagerFactoryProvider.getConfigPropertyAsString("eclipselink.metadata-source.xml.file", properties);
			log.log(SessionLog.INFO, "The POMS ORM overriding file " + mappingFileName + " has been found and will be applied.");
		}
		
		return reader;
	}

}
