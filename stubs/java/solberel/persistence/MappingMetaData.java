// Stand-in for the application server's mapping of one SQL type to a Java type.
package solberel.persistence;

public class MappingMetaData {
    private final String sqlType;
    private final String javaType;

    MappingMetaData(String sqlType, String javaType) {
        this.sqlType = sqlType;
        this.javaType = javaType;
    }

    public String getSQLType() {
        return sqlType;
    }

    public String getJavaType() {
        return javaType;
    }

    /** The java.sql.Types name; the standard mapping uses it as the SQL type too. */
    public String getJDBCType() {
        return sqlType;
    }
}
