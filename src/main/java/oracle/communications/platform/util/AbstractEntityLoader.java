package oracle.communications.platform.util;

import java.util.Collection;

/**
 * This class is the base class for custom entity loader which will force to
 * load a set of entities into the Entity Manager cache when EntityManager gets
 * initialized.
 * 
 */

public abstract class AbstractEntityLoader implements EntityLoader
{

    /**
     * Each subclass instance adds itself to the static loader list when it is constructed, so
     * creating one is enough to have it run by PomsSessionCustomizer.loadEntities.
     */
    public AbstractEntityLoader()
    {
        PomsSessionCustomizer.registerEntityLoader(this);
    }
    
    @Override
    abstract public Collection load();
}
