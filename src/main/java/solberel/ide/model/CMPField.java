/*
 * Models a single CMP field as it appears in ejb-jar.xml, read from and written back to its
 * cmp-field element.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * A cmp-field of a CMP entity bean.
 */
public class CMPField implements DeploymentDescriptor {

    /**
     * Both fields start as empty strings; importEJBXml overwrites them with whatever
     * ParserUtils.getChildElementData returns.
     */
    private String description = "";
    private String fieldName = "";

    public void printDD(PrintWriter prw) {
        // description is written before field-name, the order the EJB 2.0 DTD uses.
        prw.println("<cmp-field>");
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "field-name", fieldName, false);
        prw.println("</cmp-field>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        fieldName = ParserUtils.getChildElementData(element, "field-name");
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String toString() {
        // Gives the field name alone, without the description.
        return fieldName;
    }
}
