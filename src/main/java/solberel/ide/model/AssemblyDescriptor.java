/*
 * Keeps the assembly-descriptor lists read from ejb-jar.xml and writes them back grouped by kind.
 * importEJBXml appends one model object per child element, each reading its own element, and
 * printDD writes each list through the objects' own printDD. Security-role changes are announced
 * through the owning EJBProject, while method permissions and container transactions are added
 * without any event.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The assembly-descriptor of ejb-jar.xml: security roles, method permissions and container
 * transactions. Nothing is written while all three lists are empty.
 */
public class AssemblyDescriptor implements DeploymentDescriptor {

    /**
     * Must be non-null for addSecurityRole and removeSecurityRole, which fire their events through
     * it.
     */
    private EJBProject ejbProject = null;
    private ArrayList securityRoles = new ArrayList();
    private ArrayList methodPermissions = new ArrayList();
    private ArrayList containerTransactions = new ArrayList();

    public AssemblyDescriptor(EJBProject proj) {
        ejbProject = proj;
    }

    public void printDD(PrintWriter prw) {
        if (securityRoles.size() == 0 && methodPermissions.size() == 0 && containerTransactions.size() == 0)
            return;
        // Roles, then permissions, then transactions: the order the EJB 2.0 DTD requires inside
        // assembly-descriptor.
        prw.println("<assembly-descriptor>");
        Iterator iter = securityRoles.iterator();
        while (iter.hasNext())
            ((SecurityRole) iter.next()).printDD(prw);
        iter = methodPermissions.iterator();
        while (iter.hasNext())
            ((MethodPermission) iter.next()).printDD(prw);
        iter = containerTransactions.iterator();
        while (iter.hasNext())
            ((ContainerTransaction) iter.next()).printDD(prw);
        prw.println("</assembly-descriptor>");
    }

    public void importEJBXml(Element element) throws Exception {
        // Imported entries are appended to whatever the lists already hold, so a second import
        // duplicates them.
        Iterator iter = ParserUtils.getChildrenByTagName(element, "security-role");
        while (iter.hasNext()) {
            SecurityRole role = new SecurityRole();
            role.importEJBXml((Element) iter.next());
            securityRoles.add(role);
        }
        iter = ParserUtils.getChildrenByTagName(element, "method-permission");
        while (iter.hasNext()) {
            MethodPermission perm = new MethodPermission();
            perm.importEJBXml((Element) iter.next());
            methodPermissions.add(perm);
        }
        iter = ParserUtils.getChildrenByTagName(element, "container-transaction");
        while (iter.hasNext()) {
            ContainerTransaction trans = new ContainerTransaction();
            trans.importEJBXml((Element) iter.next());
            containerTransactions.add(trans);
        }
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    /**
     * Returns the live list, and changes made through it fire no model event.
     */
    public ArrayList getSecurityRoles() {
        return securityRoles;
    }

    public void addSecurityRole(SecurityRole role) {
        // A null role is ignored, but event 6 is still fired.
        if (role != null)
            securityRoles.add(role);
        // 6: security role change event id
        ejbProject.fireModelChange(new EJBModelEvent(6));
    }

    public void removeSecurityRole(SecurityRole role) {
        // remove uses equals and drops only the first matching role; the event is fired even when
        // nothing was removed.
        if (role != null)
            securityRoles.remove(role);
        ejbProject.fireModelChange(new EJBModelEvent(6));
    }

    public ArrayList getMethodPermissions() {
        return methodPermissions;
    }

    public void addMethodPermission(MethodPermission perm) {
        // No model event is fired for permissions, unlike security roles.
        if (perm != null)
            methodPermissions.add(perm);
    }

    public ArrayList getContainerTransactions() {
        return containerTransactions;
    }

    public void addContainerTransaction(ContainerTransaction trans) {
        if (trans != null)
            containerTransactions.add(trans);
    }
}
