/*
 * Reads table, column and type-mapping metadata from a database reached through a server's JNDI
 * data source. Each call opens its own connection through getConnection and closes it before
 * returning, so result sets are first copied into a CachedRowSet. initTypeMappingMetaData fills a
 * single static type mapping that the two lookup methods read. Until that setup succeeds, both
 * lookups return empty strings.
 */
package solberel.ide.persistence;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Iterator;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.DBConnection;
import solberel.persistence.JRunDBMetaData;
import solberel.persistence.MappingMetaData;
import solberel.persistence.TypeMappingMetaData;
import solberel.persistence.TypeMappingsMetaData;

public class DBMetaDataManager {

    /**
     * Shared by all callers; once non-null, later initTypeMappingMetaData calls do not replace it.
     */
    private static TypeMappingMetaData typeMetaData = null;

    /**
     * Returns null when conn is null or no connection can be made. The null arguments ask for
     * tables from any catalog and schema with any name, limited to type TABLE.
     */
    public static ResultSet getTables(DBConnection conn) throws Exception {
        if (conn == null) {
            return null;
        }
        Connection connection = getConnection(conn);
        if (connection == null) {
            return null;
        }
        try {
            DatabaseMetaData dbm = connection.getMetaData();
            return copy(dbm.getTables(null, null, null, new String[]{"TABLE"}));
        } finally {
            connection.close();
        }
    }

    public static ResultSet getColumns(DBConnection conn, String table) throws Exception {
        if (conn == null) {
            return null;
        }
        Connection connection = getConnection(conn);
        if (connection == null) {
            return null;
        }
        try {
            DatabaseMetaData dbm = connection.getMetaData();
            // The table name is passed as a name pattern, and a null column pattern returns every
            // column.
            return copy(dbm.getColumns(null, null, table, null));
        } finally {
            connection.close();
        }
    }

    /**
     * The rows of a metadata result set, read out so that its connection can be closed.
     */
    private static ResultSet copy(ResultSet rs) throws Exception {
        // populate reads all rows while the connection is still open, so the caller can scan them
        // after it is closed.
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.populate(rs);
        return rows;
    }


    public static void initTypeMappingMetaData(DBConnection conn) {
        try {
            // Returns at once when a mapping is already loaded, even for a different connection,
            // so the first database seen decides the types.
            if (conn == null || typeMetaData != null) {
                return;
            }
            JRunDBMetaData jrunDBMetaData = JRunDBMetaData.createJRunDBMetaData();
            Connection connection = getConnection(conn);
            if (connection == null) {
                return;
            }
            try {
                DatabaseMetaData dbm = connection.getMetaData();
                // getODBName turns the driver's trimmed product name into the key used to pick the
                // type mapping.
                String vendor = dbm.getDatabaseProductName().trim();
                String odbName = jrunDBMetaData.getODBName(vendor);
                TypeMappingsMetaData typeMappingsMetaData = jrunDBMetaData.getTypeMappingsMetaData();
                typeMetaData = typeMappingsMetaData.getTypeMappingByODBName(odbName);
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, leaving typeMetaData as it was.
            e.printStackTrace();
        }
    }


    public static String getJavaTypeForSQLType(String sqlType) {
        if (typeMetaData == null) {
            return "";
        }
        if (sqlType == null) {
            return "";
        }

        // This check is case-sensitive and matches any type containing VARCHAR, such as NVARCHAR,
        // returning String without a table lookup.
        if (sqlType.indexOf("VARCHAR") >= 0) {
            return "String";
        }

        Iterator iterator = typeMetaData.getMappings();
        MappingMetaData mappingMetaData = null;
        String javaType = null;
        while (iterator.hasNext()) {
            mappingMetaData = (MappingMetaData) iterator.next();
            // The first mapping whose SQL type matches, after trimming and ignoring case, wins.
            if (mappingMetaData.getSQLType().trim().equalsIgnoreCase(sqlType.trim())) {
                javaType = mappingMetaData.getJavaType();
                // java.lang types lose their package, so "java.lang.Integer" becomes "Integer",
                // while "java.math.BigDecimal" is returned whole.
                if (javaType.startsWith("java.lang")) {
                    javaType = javaType.substring(javaType.lastIndexOf(".") + 1);
                }
                return javaType;
            }
        }
        return "";
    }

    /**
     * Uses the same first-match rule as getJavaTypeForSQLType but has no VARCHAR shortcut.
     */
    public static String getJDBCTypeForSQLType(String sqlType) {
        if (typeMetaData == null) {
            return "";
        }

        Iterator iterator = typeMetaData.getMappings();
        MappingMetaData mappingMetaData = null;
        while (iterator.hasNext()) {
            mappingMetaData = (MappingMetaData) iterator.next();
            if (mappingMetaData.getSQLType().trim().equalsIgnoreCase(sqlType.trim())) {
                return mappingMetaData.getJDBCType();
            }
        }
        return "";
    }

    private static Connection getConnection(DBConnection conn) {
        // The path is the server location plus SERVER-INF/jndi.properties, used as the properties
        // file for the JNDI lookup.
        File propsFile = new File(conn.getServer().getLocation() +
                File.separator + "SERVER-INF" + File.separator + "jndi.properties");
        try {
            DataSource ds = (DataSource) JRunWizardManager.getJRunWizardManager().getLookupManager().lookup(propsFile, conn.getJndiName());
            return ds.getConnection();
        } catch (Exception ex) {
            // Any failure, in the lookup or in getConnection, becomes null, which the public
            // methods treat as no result.
            return null;
        }
    }
}
