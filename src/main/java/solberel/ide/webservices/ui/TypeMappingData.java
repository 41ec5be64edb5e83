package solberel.ide.webservices.ui;

/**
 * One row of the type-mapping table: the XML type's local part and namespace, the Java type,
 * the serializer and deserializer factories and the encoding style.
 */
public class TypeMappingData {
    private String qnameLocalPart;
    private String namespace;
    private String type;
    private String ser;
    private String deser;
    private String enc;

    public TypeMappingData(String qnameLocalPart, String namespace, String type, String ser,
                           String deser, String enc) {
        this.qnameLocalPart = qnameLocalPart;
        this.namespace = namespace;
        this.type = type;
        this.ser = ser;
        this.deser = deser;
        this.enc = enc;
    }

    public String getQnameLocalPart() {
        return qnameLocalPart;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getType() {
        return type;
    }

    public String getSer() {
        return ser;
    }

    public String getDeser() {
        return deser;
    }

    public String getEnc() {
        return enc;
    }
}
