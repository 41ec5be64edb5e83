/*
 * Holds the six text fields of one ejb-ref element and converts them both ways. importEJBXml
 * copies each child element's text into the matching field, and printDD writes them back as an
 * ejb-ref block in the order the ejb-jar.xml format expects. The JRun methods are empty, so the
 * reference has no server-specific part here, and the getters and setters give an editor plain
 * access to the strings.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * An ejb-ref of a bean: a reference to another bean's home and remote interfaces.
 */
public class EJBReference implements DeploymentDescriptor {

    /**
     * Every field starts as an empty string, so a reference created in an editor can be printed
     * before any setter runs.
     */
    private String description = "";
    private String name = "";
    private String type = "";
    private String home = "";
    private String remote = "";
    private String ejbLink = "";

    public void printDD(PrintWriter prw) {
        prw.println("<ejb-ref>");
        // Only description and ejb-link pass true as the last argument; they are the two children
        // the ejb-ref format makes optional, while name, type, home and remote are required.
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "ejb-ref-name", name, false);
        ParserUtils.printTag(prw, "ejb-ref-type", type, false);
        ParserUtils.printTag(prw, "home", home, false);
        ParserUtils.printTag(prw, "remote", remote, false);
        ParserUtils.printTag(prw, "ejb-link", ejbLink, true);
        prw.println("</ejb-ref>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        name = ParserUtils.getChildElementData(element, "ejb-ref-name");
        type = ParserUtils.getChildElementData(element, "ejb-ref-type");
        home = ParserUtils.getChildElementData(element, "home");
        remote = ParserUtils.getChildElementData(element, "remote");
        ejbLink = ParserUtils.getChildElementData(element, "ejb-link");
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

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public String getEjbLink() {
        return ejbLink;
    }

    public void setEjbLink(String ejbLink) {
        this.ejbLink = ejbLink;
    }
}
