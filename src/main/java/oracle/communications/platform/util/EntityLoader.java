package oracle.communications.platform.util;

import java.util.Collection;

import oracle.communications.platform.persistence.Persistent;

/**
 * This interface is the implemented by custom entity loader which will force to load a set of entities 
 * into the Entity Manager cache when EntityManager gets initialized. 
 * 
 */
public interface EntityLoader {

	/**
	 * Called once per registered loader from PomsSessionCustomizer.loadEntities, which ignores the
	 * returned collection.
	 */
	public Collection<Persistent> load();
}
