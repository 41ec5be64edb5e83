/*
 * Holds one method-permission entry: a description, a list of role names and a list of EJBMethod
 * objects. importEJBXml appends the role-name texts and the parsed method children to these lists.
 * printDD writes the element only when at least one method exists. The JRun import and print
 * methods do nothing.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;
import solberel.ide.util.XMLDocumentException;
import solberel.util.RB;

import org.w3c.dom.Element;

public class MethodPermission implements DeploymentDescriptor {

    // DeploymentDescriptor Interface implements ...

    public void printDD(PrintWriter prw) {

        // Example: two roles and zero methods produce no output at all, so role names on a
        // permission without methods are dropped from the descriptor.
        if ((methods != null) && (methods.size() > 0)) {

            prw.println("<" + "method-permission" + ">");

            ParserUtils.printTag(prw, "description", description, true);

            //role names
            Iterator iter = roleNames.iterator();

            // Roles are written as role-name tags in the order they were added, before any method.
            while (iter.hasNext()) {
                String role = (String) iter.next();

                ParserUtils.printTag(prw, "role-name", role, false);
            }

            //methods.
            Iterator iter1 = methods.iterator();

            while (iter1.hasNext()) {
                EJBMethod method = (EJBMethod) iter1.next();

                method.printDD(prw);
            }

            prw.println("</" + "method-permission" + ">");
        }
    }

    /**
     * Both lists are appended to and not cleared, so a second import adds duplicates.
     */
    public void importEJBXml(Element element) throws Exception {
        //description
        description = ParserUtils.getChildElementData(element, "description");

        //role name
        Iterator iter = ParserUtils.getChildrenByTagName(element, "role-name");

        while (iter.hasNext()) {
            Element roleelem = (Element) iter.next();

            String rolename = ParserUtils.getElementContent(roleelem);

            // Null content is skipped, so only real role texts enter the list.
            if (rolename != null)
                roleNames.add(rolename);
        }

        //method
        Iterator iter1 = ParserUtils.getChildrenByTagName(element, "method");

        while (iter1.hasNext()) {
            Element method = (Element) iter1.next();

            EJBMethod newentry = new EJBMethod();

            // A failing method child stops the import with an XMLDocumentException that carries
            // the cause's localized message; methods parsed before it stay in the list.
            try {
                newentry.importEJBXml(method);
            } catch (Exception e) {
                throw new XMLDocumentException(RB.getString(this, "MODEL_METHPERM_METHOD_ERROR", e.getLocalizedMessage()));
            }

            methods.add(newentry);
        }
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {

    }


    private String description = null;
    private ArrayList roleNames = new ArrayList();
    private ArrayList methods = new ArrayList();

    /**
     * A null is ignored; duplicates are kept, and the class has no matching remove for roles.
     */
    public void addRole(String rolename) {
        if (rolename != null)
            roleNames.add(rolename);
    }

    public void addMethod(EJBMethod meth) {
        if (meth != null)
            methods.add(meth);
    }

    public void removeMethod(EJBMethod meth) {
        if (meth != null)
            methods.remove(meth);
    }

    //setter and getter methods
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list, so callers can change it without going through addMethod.
     */
    public ArrayList getMethods() {
        return methods;
    }

    public void setMethods(ArrayList methods) {
        this.methods = methods;
    }

    public ArrayList getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(ArrayList roleNames) {
        this.roleNames = roleNames;
    }
}
