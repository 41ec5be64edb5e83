/*
 * Models one side of a container-managed relation. importEJBXml reads the role's name,
 * multiplicity, cascade-delete flag, source bean and optional CMRField from an
 * ejb-relationship-role element. printDD writes them back in the same nesting, with the source
 * ejb-name inside relationship-role-source. Relationships uses getSource to match the role against
 * a bean's ejb-name.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * One side of an ejb-relation: the source bean, its multiplicity and its cmr-field.
 */
public class EJBRelationshipRole implements DeploymentDescriptor {

    /**
     * The two allowed multiplicity strings; a new role starts with [0], One.
     */
    public static final String[] MULTIPLICITY_VALUES = {"One", "Many"};

    private String description = "";
    private String roleName = "";
    private String multiplicity = MULTIPLICITY_VALUES[0];
    /**
     * cascade-delete has no text, so it is held as a flag. printDD writes the empty tag only when
     * the flag is true, and importEJBXml sets the flag from whether the child exists.
     */
    private boolean cascadeDelete = false;
    private String source = "";
    /**
     * null means the role has no cmr-field; printDD then omits it.
     */
    private CMRField cmrField = null;

    public void printDD(PrintWriter prw) {
        prw.println("<ejb-relationship-role>");
        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "ejb-relationship-role-name", roleName, true);
        ParserUtils.printTag(prw, "multiplicity", multiplicity, false);
        if (cascadeDelete)
            ParserUtils.printEmptyTag(prw, "cascade-delete");
        // The source is nested in its own element on every call, even when source is empty.
        prw.println("<relationship-role-source>");
        ParserUtils.printTag(prw, "ejb-name", source, false);
        prw.println("</relationship-role-source>");
        if (cmrField != null)
            cmrField.printDD(prw);
        prw.println("</ejb-relationship-role>");
    }

    public void importEJBXml(Element element) throws Exception {
        description = ParserUtils.getChildElementData(element, "description");
        roleName = ParserUtils.getChildElementData(element, "ejb-relationship-role-name");
        // The text is taken as is and is not checked against MULTIPLICITY_VALUES.
        multiplicity = ParserUtils.getChildElementData(element, "multiplicity");
        cascadeDelete = ParserUtils.getOptionalChild(element, "cascade-delete") != null;
        Element sourceElem = ParserUtils.getUniqueChild(element, "relationship-role-source");
        source = ParserUtils.getChildElementData(sourceElem, "ejb-name");
        // When the element has no cmr-field, cmrField keeps whatever value it had before this
        // call, which is null for a new role.
        Element cmrElem = ParserUtils.getOptionalChild(element, "cmr-field");
        if (cmrElem != null) {
            cmrField = new CMRField();
            cmrField.importEJBXml(cmrElem);
        }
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

    public String getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(String multiplicity) {
        this.multiplicity = multiplicity;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }

    public void setCascadeDelete(boolean cascadeDelete) {
        this.cascadeDelete = cascadeDelete;
    }

    /** the ejb-name of the role's bean */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public CMRField getCmrField() {
        return cmrField;
    }

    public void setCmrField(CMRField cmrField) {
        this.cmrField = cmrField;
    }
}
