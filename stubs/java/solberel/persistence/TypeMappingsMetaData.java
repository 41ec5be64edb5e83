// Stand-in for the application server's set of CMP type mappings, one per database product.
package solberel.persistence;

public class TypeMappingsMetaData {
    /** The stand-in has the standard JDBC mapping only, which it gives for every product. */
    public TypeMappingMetaData getTypeMappingByODBName(String odbName) {
        return new TypeMappingMetaData();
    }
}
