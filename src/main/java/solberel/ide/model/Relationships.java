/*
 * Holds all ejb-relation objects of a jar and writes the relationships element. printDD can
 * restrict output to relations whose beans are all in a given list. It first collects the matching
 * relations so it can skip the wrapper element when none match.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The relationships element of ejb-jar.xml; nothing is written while it holds no relation.
 */
public class Relationships implements DeploymentDescriptor {

    private String description = "";
    private ArrayList ejbRelations = new ArrayList();

    public void printDD(PrintWriter prw) {
        printDD(prw, null);
    }

    /**
     * Writes only the relations whose roles all name beans of the given list (all relations when
     * the list is null).
     */
    public void printDD(PrintWriter prw, ArrayList beans) {
        // Filtering happens before any output, since the opening tag may only be written once at
        // least one relation is known to qualify.
        ArrayList relations = new ArrayList();
        Iterator iter = ejbRelations.iterator();
        while (iter.hasNext()) {
            EJBRelation relation = (EJBRelation) iter.next();
            if (beans == null || hasBeans(relation, beans))
                relations.add(relation);
        }
        if (relations.size() == 0)
            return;
        prw.println("<relationships>");
        ParserUtils.printTag(prw, "description", description, true);
        iter = relations.iterator();
        while (iter.hasNext())
            ((EJBRelation) iter.next()).printDD(prw);
        prw.println("</relationships>");
    }

    /**
     * True when every role's source equals the ejb-name of some bean in the list. Example: roles
     * sourcing Order and Item with beans [Order] give false because of Item, while a relation with
     * no roles gives true.
     */
    private boolean hasBeans(EJBRelation relation, ArrayList beans) {
        Iterator roles = relation.getRelationshipRoles().iterator();
        while (roles.hasNext()) {
            String source = ((EJBRelationshipRole) roles.next()).getSource();
            boolean found = false;
            Iterator iter = beans.iterator();
            while (iter.hasNext())
                if (((EJBean) iter.next()).getEjbName().equals(source))
                    found = true;
            if (!found)
                return false;
        }
        return true;
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        Iterator iter = ParserUtils.getChildrenByTagName(element, "ejb-relation");
        while (iter.hasNext()) {
            EJBRelation relation = new EJBRelation();
            relation.importEJBXml((Element) iter.next());
            ejbRelations.add(relation);
        }
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    /** the live list of relations */
    public ArrayList getEjbRelations() {
        return ejbRelations;
    }

    public void addEjbRelation(EJBRelation relation) {
        // Unlike the EJBean list methods, these fire no model event.
        if (relation != null)
            ejbRelations.add(relation);
    }

    public void removeEjbRelation(EJBRelation relation) {
        if (relation != null)
            ejbRelations.remove(relation);
    }
}
