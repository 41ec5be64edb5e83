/*
 * Represents one resource-env-ref entry holding a name, a type and a description. importEJBXml
 * reads the three child texts from a DOM element, and printDD writes them back inside a
 * resource-env-ref element. The JRun import and print methods do nothing.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

public class ResourceEnvReference implements DeploymentDescriptor {

    public ResourceEnvReference() {
    }

    /**
     * Stores the arguments as given, with no null or empty checks.
     */
    public ResourceEnvReference(String name, String type, String description) {
        this.name = name;
        this.type = type;
        this.description = description;
    }

    // DeploymentDescriptor Interface implements ...

    public void printDD(PrintWriter prw) {
        // Writes description, name and type in that order, whatever order they had in the source
        // XML.
        prw.println("<" + "resource-env-ref" + ">");

        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "resource-env-ref-name", name, false);
        ParserUtils.printTag(prw, "resource-env-ref-type", type, false);

        prw.println("</" + "resource-env-ref" + ">");
    }

    /**
     * Each field is replaced by whatever getChildElementData returns for its tag.
     */
    public void importEJBXml(Element element) throws Exception {
        name = ParserUtils.getChildElementData(element, "resource-env-ref-name");
        description = ParserUtils.getChildElementData(element, "description");
        type = ParserUtils.getChildElementData(element, "resource-env-ref-type");
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {

    }


    /**
     * All three fields stay null until they are set by a constructor, a setter or an import.
     */
    private String description = null;
    private String name = null;
    private String type = null;

    //getter and setter methods.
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

    public String toString() {
        // Example: name "jms/Q", type "javax.jms.Queue" and a null description give "[ Name: jms/Q
        // , type: javax.jms.Queue , Description: null ] ", because StringBuffer appends a null
        // String as "null".
        StringBuffer buffer = new StringBuffer("[ ");

        buffer.append("Name: ");
        buffer.append(this.name);
        buffer.append(" , ");
        buffer.append("type: ");
        buffer.append(this.type);
        buffer.append(" , ");
        buffer.append("Description: ");
        buffer.append(this.description);
        buffer.append(" ] ");

        return buffer.toString();
    }

}
