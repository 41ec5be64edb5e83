// Stand-in for the application server's CMP type mapping of one database product: the standard
// mapping from java.sql.Types names to Java types.
package solberel.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TypeMappingMetaData {
    private static final String[][] TYPES = {
        {"BIT", "java.lang.Boolean"}, {"BOOLEAN", "java.lang.Boolean"}, {"TINYINT", "java.lang.Byte"},
        {"SMALLINT", "java.lang.Short"}, {"INTEGER", "java.lang.Integer"}, {"BIGINT", "java.lang.Long"},
        {"REAL", "java.lang.Float"}, {"FLOAT", "java.lang.Double"}, {"DOUBLE", "java.lang.Double"},
        {"NUMERIC", "java.math.BigDecimal"}, {"DECIMAL", "java.math.BigDecimal"},
        {"CHAR", "java.lang.String"}, {"VARCHAR", "java.lang.String"}, {"LONGVARCHAR", "java.lang.String"},
        {"DATE", "java.sql.Date"}, {"TIME", "java.sql.Time"}, {"TIMESTAMP", "java.sql.Timestamp"},
        {"BINARY", "byte[]"}, {"VARBINARY", "byte[]"}, {"LONGVARBINARY", "byte[]"},
        {"BLOB", "java.sql.Blob"}, {"CLOB", "java.sql.Clob"}};

    public Iterator getMappings() {
        List mappings = new ArrayList();
        for (String[] t : TYPES) {
            mappings.add(new MappingMetaData(t[0], t[1]));
        }
        return mappings.iterator();
    }
}
