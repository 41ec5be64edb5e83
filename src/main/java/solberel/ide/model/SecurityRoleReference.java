/*
 * Holds a bean's reference to a security role: a description, the role name the bean uses and a
 * role link, all empty at first. importEJBXml reads the three children of a security-role-ref
 * element. printDD writes them back in the same order (description, role-name, role-link),
 * matching the element it reads. The server-specific import and print do nothing.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * A security-role-ref of a bean.
 */
public class SecurityRoleReference implements DeploymentDescriptor {

    private String description = "";
    private String roleName = "";
    private String roleLink = "";

    public void printDD(PrintWriter prw) {
        prw.println("<security-role-ref>");
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "role-name", roleName, false);
        ParserUtils.printTag(prw, "role-link", roleLink, true);
        prw.println("</security-role-ref>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        roleName = ParserUtils.getChildElementData(element, "role-name");
        // Every import overwrites all three fields, so an object that is imported again keeps
        // nothing from the earlier element.
        roleLink = ParserUtils.getChildElementData(element, "role-link");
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

    public String getRoleLink() {
        return roleLink;
    }

    public void setRoleLink(String roleLink) {
        this.roleLink = roleLink;
    }
}
