/*
 * Models one cmr-field element of ejb-jar.xml as a description, a name and an optional collection
 * type, written back in that order.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The cmr-field of a relationship role. Without a type the field holds the related bean's local
 * interface; with one it holds a collection of them.
 */
public class CMRField implements DeploymentDescriptor {

    /**
     * The two collection types EJB 2.0 allows for cmr-field-type.
     */
    public static final String[] CMRFIELDTYPE_VALUES = {"java.util.Collection", "java.util.Set"};

    private String description = "";
    private String name = "";
    /**
     * Starts as null, not "" like the other fields, which stands for no collection type.
     */
    private String type = null;

    public void printDD(PrintWriter prw) {
        // Elements go out as description, cmr-field-name, cmr-field-type, the DTD order; the type
        // is passed to printTag with the same flag as the description.
        prw.println("<cmr-field>");
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "cmr-field-name", name, false);
        ParserUtils.printTag(prw, "cmr-field-type", type, true);
        prw.println("</cmr-field>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        name = ParserUtils.getChildElementData(element, "cmr-field-name");
        type = ParserUtils.getChildElementData(element, "cmr-field-type");
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
