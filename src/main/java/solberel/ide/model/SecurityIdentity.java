/*
 * Models a bean's security-identity element. printDD writes either the empty use-caller-identity
 * tag or a run-as block with the role name, choosing by the flag. importEJBXml sets the flag from
 * whether use-caller-identity is present.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The security-identity of a bean: either the caller's identity or a run-as role.
 */
public class SecurityIdentity implements DeploymentDescriptor {

    private String description = "";
    private boolean useCallerIdentity = false;
    /**
     * Only written when useCallerIdentity is false. The role name is kept while the flag is true,
     * so switching back restores it.
     */
    private String roleName = "";

    public void printDD(PrintWriter prw) {
        prw.println("<security-identity>");
        ParserUtils.printTag(prw, "description", description, true);
        if (useCallerIdentity) {
            ParserUtils.printEmptyTag(prw, "use-caller-identity");
        } else {
            // With the flag false, the run-as block is written even when roleName is empty.
            prw.println("<run-as>");
            ParserUtils.printTag(prw, "role-name", roleName, false);
            prw.println("</run-as>");
        }
        prw.println("</security-identity>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        useCallerIdentity = ParserUtils.getOptionalChild(element, "use-caller-identity") != null;
        Element runAs = ParserUtils.getOptionalChild(element, "run-as");
        // Without a run-as child, roleName keeps its earlier value, which is empty on a new
        // object.
        if (runAs != null)
            roleName = ParserUtils.getChildElementData(runAs, "role-name");
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    public boolean useCallerIdentity() {
        return useCallerIdentity;
    }

    public void setUseCallerIdentity(boolean useCallerIdentity) {
        this.useCallerIdentity = useCallerIdentity;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
