// Stand-in for the application server's CMP database metadata: one type mapping serves every database
// product.
package solberel.persistence;

public class JRunDBMetaData {
    public static JRunDBMetaData createJRunDBMetaData() {
        return new JRunDBMetaData();
    }

    /** The name under which the type mappings of a database product are kept. */
    public String getODBName(String dbProductName) {
        return dbProductName;
    }

    public TypeMappingsMetaData getTypeMappingsMetaData() {
        return new TypeMappingsMetaData();
    }
}
