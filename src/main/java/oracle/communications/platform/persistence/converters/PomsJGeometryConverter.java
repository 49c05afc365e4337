package oracle.communications.platform.persistence.converters;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import org.eclipse.persistence.platform.database.oracle.converters.JGeometryConverter;

/**
 * Clears the static descriptor fields geomDesc, pointDesc, elemInfoDesc and ordinatesDesc of the geometry class
 * whenever a different connection is used, so descriptors created for an earlier connection are not reused.
 */
public class PomsJGeometryConverter extends JGeometryConverter {

    // the connection used by the previous conversion; the descriptors are reset when it changes.
    private static Connection lastStoreConnection = null;

    @Override
    public synchronized Struct convertToStruct(Object geometry, Connection connection) throws SQLException {
        // The check-and-reset runs inside the synchronized method, but the lock is per instance
        // while the field and the descriptors are static, so two converter instances can still
        // interleave.
        if (connection != lastStoreConnection) {
            try {
                // Each setting to null passes a null target because the fields are static. The
                // geometry's runtime class must declare all four fields, or the catch below is
                // reached.
                Field geomDesc = geometry.getClass().getDeclaredField("geomDesc");
                geomDesc.setAccessible(true);
                geomDesc.set(null, null);
                Field pointDesc = geometry.getClass().getDeclaredField("pointDesc");
                pointDesc.setAccessible(true);
                pointDesc.set(null, null);
                Field elemInfoDesc = geometry.getClass().getDeclaredField("elemInfoDesc");
                elemInfoDesc.setAccessible(true);
                elemInfoDesc.set(null, null);
                Field ordinatesDesc = geometry.getClass().getDeclaredField("ordinatesDesc");
                ordinatesDesc.setAccessible(true);
                ordinatesDesc.set(null, null);
            } catch(Exception e) {
                // Any reflection failure, such as a missing field, is reported as an SQLException
                // so callers see the same exception type as a database error.
                throw new SQLException("Unable to convert the JGeometry", e);
            }
            // This is recorded only after all four fields were cleared; if clearing fails, the
            // next call with the same connection tries again.
            lastStoreConnection = connection;
        }

        return super.convertToStruct(geometry, connection);
    }
}
