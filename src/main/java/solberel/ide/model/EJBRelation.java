/*
 * Models one ejb-relation as a name, a description and a list of EJBRelationshipRole objects.
 * importEJBXml builds one role per ejb-relationship-role child, and printDD writes the relation
 * back with each role printing its own block inside it.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * An ejb-relation between two entity beans, one EJBRelationshipRole for each side.
 */
public class EJBRelation implements DeploymentDescriptor {

    private String description = "";
    private String name = "";
    /**
     * Raw list of EJBRelationshipRole. Relationships.hasBeans walks it to decide whether the
     * relation is written, and the getter hands out this same list.
     */
    private ArrayList relationshipRoles = new ArrayList();

    public void printDD(PrintWriter prw) {
        prw.println("<ejb-relation>");
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "ejb-relation-name", name, true);
        Iterator iter = relationshipRoles.iterator();
        // Roles are written in list order, which after an import is their order in the source
        // file.
        while (iter.hasNext())
            ((EJBRelationshipRole) iter.next()).printDD(prw);
        prw.println("</ejb-relation>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        name = ParserUtils.getChildElementData(element, "ejb-relation-name");
        // Appends to the existing list, so importing twice into one object doubles the roles.
        Iterator iter = ParserUtils.getChildrenByTagName(element, "ejb-relationship-role");
        while (iter.hasNext()) {
            EJBRelationshipRole role = new EJBRelationshipRole();
            role.importEJBXml((Element) iter.next());
            relationshipRoles.add(role);
        }
    }

    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    /** the live list of the two roles */
    public ArrayList getRelationshipRoles() {
        return relationshipRoles;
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
}
