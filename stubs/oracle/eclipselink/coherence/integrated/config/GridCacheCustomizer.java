package oracle.eclipselink.coherence.integrated.config;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * Stand-in for the cache grid's EclipseLink integration, which no package registry serves: a
 * descriptor customizer that leaves the descriptor in EclipseLink's own cache.
 */
public class GridCacheCustomizer implements DescriptorCustomizer {

	/**
	 * Empty here, unlike the real customizer, which hands the descriptor's caching to the grid.
	 */
	public void customize(ClassDescriptor descriptor) throws Exception {
	}

}
