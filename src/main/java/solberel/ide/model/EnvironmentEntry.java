/*
 * Models one env-entry: a name, a Java type and a value, with an optional description.
 * importEJBXml reads the four child texts, and printDD writes them in the order the ejb-jar.xml
 * format lists them.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * An env-entry of a bean.
 */
public class EnvironmentEntry implements DeploymentDescriptor {

    /** the allowed env-entry-type values */
    public static final String[] ENVTYPES = {"java.lang.String", "java.lang.Integer", "java.lang.Boolean",
        "java.lang.Double", "java.lang.Byte", "java.lang.Short", "java.lang.Long", "java.lang.Float",
        "java.lang.Character"};

    private String description = "";
    private String name = "";
    /**
     * A new entry defaults to the first ENVTYPES value, java.lang.String. An import replaces it
     * with the file's text without checking it against ENVTYPES.
     */
    private String type = ENVTYPES[0];
    /**
     * The value is kept as text whatever type says; for example, type java.lang.Integer with value
     * 42 is stored as the string 42.
     */
    private String value = "";

    public void printDD(PrintWriter prw) {
        prw.println("<env-entry>");
        // description and env-entry-value pass true while the name and type pass false, matching
        // which of these children the format lets a descriptor leave out.
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "env-entry-name", name, false);
        ParserUtils.printTag(prw, "env-entry-type", type, false);
        ParserUtils.printTag(prw, "env-entry-value", value, true);
        prw.println("</env-entry>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        name = ParserUtils.getChildElementData(element, "env-entry-name");
        type = ParserUtils.getChildElementData(element, "env-entry-type");
        value = ParserUtils.getChildElementData(element, "env-entry-value");
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
