/*
 * Lazily loads one Properties object from the classpath resource platform/runtime-poms.properties
 * through the thread's context class loader, caches it for all later callers, and copies a
 * non-empty poms.paging.queryHint value into the system properties.
 */
package oracle.communications.platform.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationUtil
{
    private static final Logger LOG = Logger.getLogger("oracle.communications.platform.util");
    
    private static Properties pomsProps;
    
    /**
     * Synchronized so concurrent first calls build and cache only one instance.
     */
    static public synchronized Properties getProperties() throws IOException
    {
        if (pomsProps !=null)
        {
            return pomsProps;
        }
        
        LOG.entering(ConfigurationUtil.class.getName(), "getProperties");

        InputStream is = null;
        
        try {
            // Cached before loading, so a missing resource or read error leaves an empty object
            // that later calls return without retrying.
            pomsProps = new Properties();

            // Load the required POMS properties from a properties file
            // found through the context class loader.
            is = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream("platform/runtime-poms.properties");
            
            if (is != null) {
                try {
                    pomsProps.load(is);
                    
                    // Expose the poms.paging.queryHint property value as a system property.
                    String queryHint = pomsProps.getProperty("poms.paging.queryHint");
                    if (queryHint!=null && queryHint.length() > 0) 
                    {
                        System.setProperty("poms.paging.queryHint", queryHint);
                    }
                } catch (IOException e) {
                    // A read error is logged, not thrown; only a failing close in the finally
                    // block propagates IOException.
                    LOG.log(Level.SEVERE, e.getMessage());
                }
            } else {
                LOG.warning("Could not load runtime-poms.properties");
            }

        } finally {
            if (is != null) {
                is.close();
            }
        }

        return pomsProps;
    }
}
