/*
 * Holds one security role of the assembly descriptor as a description and a role name, both empty
 * at first. importEJBXml fills them from a security-role element, and printDD writes them back as
 * the same element, so a role that is read and then printed keeps both values. The server-specific
 * import and print do nothing.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * A security-role of the assembly descriptor.
 */
public class SecurityRole implements DeploymentDescriptor {

    private String description = "";
    private String roleName = "";

    public void printDD(PrintWriter prw) {
        prw.println("<security-role>");
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "role-name", roleName, false);
        prw.println("</security-role>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        roleName = ParserUtils.getChildElementData(element, "role-name");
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

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String toString() {
        // The role name alone is the display text, so a role that was never imported shows as an
        // empty string.
        return roleName;
    }
}
