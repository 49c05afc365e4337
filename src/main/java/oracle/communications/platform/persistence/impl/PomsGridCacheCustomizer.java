/*
 * Replaces the grid cache customization entirely, without calling super, by applying only
 * PomsCustomizer's shared event and accessor setup.
 */
package oracle.communications.platform.persistence.impl;

import oracle.eclipselink.coherence.integrated.config.GridCacheCustomizer;

import org.eclipse.persistence.descriptors.ClassDescriptor;

public class PomsGridCacheCustomizer extends GridCacheCustomizer{
	public void customize(ClassDescriptor descriptor) {
		PomsCustomizer.commonSetup(descriptor);
	}
}
