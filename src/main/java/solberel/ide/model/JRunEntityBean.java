/*
 * Models the entity-bean entry of an EJB deployment descriptor. importEJBXml reads persistence,
 * key, reentrancy, CMP version, cmp-field and query children from a DOM element. printDD writes
 * the entity element back, together with the inherited name, interface and reference data. Which
 * CMP parts appear depends on isCmp, true when the persistence type is "Container", and on
 * isCmp1x, which narrows that to version "1.x"; the abstract schema name and the query methods are
 * only written for container persistence at a version other than "1.x". Adding or removing a CMP
 * field fires a model-change event on the owning project, but CMP method changes fire none.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;
import solberel.ide.util.XMLDocumentException;
import solberel.util.RB;

import org.w3c.dom.Element;

public class JRunEntityBean extends EJBean {

    public JRunEntityBean(EJBProject proj) {
        super(proj);
    }

    /**
     * Index 1 of the inherited EJBTYPES table; session beans return index 0 and message-driven
     * beans index 2, so getType tells the three bean kinds apart.
     */
    public String getType() {
        return EJBTYPES[1];
    }

    /**
     * Fires the event on the owning project so its listeners can react to the changed field list.
     * It is called after every add and remove, even when the argument was null and the list did
     * not change.
     */
    public void refreshCmpFields() {
        // 9: cmp field change event id
        ejbProject.fireModelChange(new EJBModelEvent(9));
    }

    /**
     * A null entry is ignored but the event still fires; duplicates are kept because the backing
     * list is a plain ArrayList.
     */
    public void addCmpField(CMPField entry) {
        if (entry != null)
            cmpFields.add(entry);

        refreshCmpFields();
    }

    /**
     * ArrayList.remove drops only the first element that is equal by equals and does nothing if
     * there is no match; the event fires either way.
     */
    public void removeCmpField(CMPField entry) {
        if (entry != null)
            cmpFields.remove(entry);

        refreshCmpFields();
    }

    //values for persistence type.
    public static final String[] PERSISTENTTYPES = {"Bean", "Container"};
    /**
     * getReentrant falls back to index 0, "True", when the stored value is missing.
     */
    public static final String[] REENTRANTVALUES = {"True", "False"};
    /**
     * "1.x" is the default version: importEJBXml falls back to it when the cmp-version child is
     * missing, and isCmp1x compares against it.
     */
    public static final String[] CMPVERSIONS = {"1.x", "2.x"};

    /**
     * Starts as "Bean", so a new bean is not CMP until the type is set to exactly "Container".
     */
    private String persistentType = PERSISTENTTYPES[0];
    private String primaryKeyClass = "";
    private String reentrant = "";
    private String primaryKeyField = "";
    /**
     * CMPField entries in document order; printDD writes them only inside the CMP block.
     */
    private ArrayList cmpFields = new ArrayList();
    private ArrayList cmpMethods = new ArrayList(); // method that will be used in cmp 2.x bean.
    private String abstractSchemaName = "";
    /**
     * Must not be null when isCmp is true, because isCmp1x calls equals on it.
     */
    private String cmpVersion = CMPVERSIONS[0];

    /**
     * Children are written in a fixed sequence: identity and interfaces, then persistence data,
     * the CMP block, the inherited reference lists, and finally the CMP 2.x query methods;
     * reordering these calls reorders the emitted XML.
     */
    public void printDD(PrintWriter prw) {
        prw.println("<" + "entity" + ">");

        ParserUtils.printTag(prw, "description", description, true);
        ParserUtils.printTag(prw, "display-name", displayName, true);
        ParserUtils.printTag(prw, "small-icon", smallIcon, true);
        ParserUtils.printTag(prw, "large-icon", largeIcon, true);
        ParserUtils.printTag(prw, "ejb-name", ejbName, false);
        ParserUtils.printTag(prw, "home", home, true);
        ParserUtils.printTag(prw, "remote", remote, true);
        ParserUtils.printTag(prw, "local-home", localHome, true);
        ParserUtils.printTag(prw, "local", local, true);
        ParserUtils.printTag(prw, "ejb-class", ejbClass, false);
        ParserUtils.printTag(prw, "persistence-type", persistentType, false);
        ParserUtils.printTag(prw, "prim-key-class", primaryKeyClass, false);
        ParserUtils.printTag(prw, "reentrant", reentrant, false);

        // Example: with "Container" and "2.x" the output is cmp-version, abstract-schema-name, the
        // fields and primkey-field; with "1.x" the abstract-schema-name is left out; with "Bean"
        // the whole block is skipped.
        if (isCmp()) {

            ParserUtils.printTag(prw, "cmp-version", cmpVersion, true);

            if (!isCmp1x()) {

                ParserUtils.printTag(prw, "abstract-schema-name", abstractSchemaName, true);
            }

            //cmp field.
            Iterator iter = cmpFields.iterator();

            while (iter.hasNext()) {

                CMPField newentry = (CMPField) iter.next();
                newentry.printDD(prw);
            }

            ParserUtils.printTag(prw, "primkey-field", primaryKeyField, true);
        }

        //env entry.
        Iterator iter = envEntries.iterator();

        // envEntries and the lists below are inherited from EJBean and are written in their stored
        // order.
        while (iter.hasNext()) {

            EnvironmentEntry newentry = (EnvironmentEntry) iter.next();
            newentry.printDD(prw);
        }

        //ejb ref.
        Iterator iter1 = ejbRefs.iterator();

        while (iter1.hasNext()) {

            EJBReference newentry = (EJBReference) iter1.next();
            newentry.printDD(prw);
        }

        //ejb local ref
        Iterator iter2 = ejbLocalRefs.iterator();

        while (iter2.hasNext()) {

            EJBLocalReference newentry = (EJBLocalReference) iter2.next();
            newentry.printDD(prw);
        }

        //securityrole ref
        Iterator iter3 = securityRoleRefs.iterator();

        while (iter3.hasNext()) {

            SecurityRoleReference newentry = (SecurityRoleReference) iter3.next();
            newentry.printDD(prw);
        }

        //securityidentity
        if (securityIdentity != null)
            securityIdentity.printDD(prw);

        //resource ref.
        Iterator iter4 = resourceRefs.iterator();

        while (iter4.hasNext()) {

            ResourceReference newentry = (ResourceReference) iter4.next();
            newentry.printDD(prw);
        }

        //resource env ref.
        Iterator iter5 = resourceEnvRefs.iterator();

        while (iter5.hasNext()) {
            ResourceEnvReference newentry = (ResourceEnvReference) iter5.next();
            newentry.printDD(prw);
        }

        // method which used in cmp 2.x bean.
        if (isCmp() && !isCmp1x()) {

            // These are written after every reference list, and only for container persistence at
            // a version other than "1.x".
            Iterator iter6 = cmpMethods.iterator();

            while (iter6.hasNext()) {

                CmpMethod newentry = (CmpMethod) iter6.next();
                newentry.printDD(prw);
            }
        }

        prw.println("</" + "entity" + ">");
    }

    /**
     * The base class reads the shared fields first; each getChildElementData result then replaces
     * the matching field here.
     */
    public void importEJBXml(Element element) throws Exception {
        super.importEJBXml(element);

        //persistence-type
        persistentType = ParserUtils.getChildElementData(element, "persistence-type");

        //prim-key-class
        primaryKeyClass = ParserUtils.getChildElementData(element, "prim-key-class");

        //reentrant
        reentrant = ParserUtils.getChildElementData(element, "reentrant");

        //primkey-field
        primaryKeyField = ParserUtils.getChildElementData(element, "primkey-field");

        //abstract schema name.
        this.abstractSchemaName = ParserUtils.getChildElementData(element, "abstract-schema-name");

        //cmp version.
        this.cmpVersion = ParserUtils.getChildElementData(element, "cmp-version");

        // Restores the default so that the equals call below and isCmp1x have a version to
        // compare.
        if (Util.isNullString(this.cmpVersion)) {
            this.cmpVersion = CMPVERSIONS[0];
        }

        //CMP Fields.
        Iterator iter = ParserUtils.getChildrenByTagName(element, "cmp-field");

        // Entries are appended without clearing the list first, so importing twice duplicates the
        // fields. If one child fails, the import stops with an XMLDocumentException that carries
        // the cause's localized message, and the fields parsed up to that point stay in the list.
        while (iter.hasNext()) {
            Element fieldElem = (Element) iter.next();

            CMPField newentry = new CMPField();

            try {
                newentry.importEJBXml(fieldElem);
            } catch (Exception e) {
                throw new XMLDocumentException(RB.getString(this, "MODEL_ENTITYBEAN_CMPFIELD_ERROR", e.getLocalizedMessage()));
            }

            cmpFields.add(newentry);
        }

        // Queries are parsed only when the version text is exactly "2.x"; unlike printDD, this
        // check ignores the persistence type.
        if (this.cmpVersion.equals(CMPVERSIONS[1])) {

            // Parse queries.
            Iterator iter1 = ParserUtils.getChildrenByTagName(element, "query");

            while (iter1.hasNext()) {
                Element queryElem = (Element) iter1.next();

                CmpMethod newentry = new CmpMethod();

                try {
                    newentry.importEJBXml(queryElem);
                } catch (Exception e) {
                    throw new XMLDocumentException(RB.getString(this, "MODEL_ENTITYBEAN_QUERY_ERROR", e.getLocalizedMessage()));
                }

                cmpMethods.add(newentry);
            }
        }
    }

    public void importJRunToolXml(Element element) throws Exception {

    }

    public void printJRunToolDD(PrintWriter prw) {
    }


    //getter and setter methods.
    public String getPersistentType() {
        // The fallback means isCmp never sees a null here, even after an import that found no
        // persistence-type.
        if (Util.isNullString(this.persistentType))
            return PERSISTENTTYPES[0];
        else
            return persistentType;
    }

    public void setPersistentType(String persistentType) {
        this.persistentType = persistentType;
    }

    public String getPrimaryKeyClass() {
        return primaryKeyClass;
    }

    public void setPrimaryKeyClass(String primaryKeyClass) {
        this.primaryKeyClass = primaryKeyClass;
    }

    public String getPrimaryKeyField() {
        return primaryKeyField;
    }

    public void setPrimaryKeyField(String primaryKeyField) {
        this.primaryKeyField = primaryKeyField;
    }

    public String getReentrant() {
        if (Util.isNullString(this.reentrant))
            return REENTRANTVALUES[0];
        else
            return reentrant;
    }

    public void setReentrant(String reentrant) {
        this.reentrant = reentrant;
    }

    /**
     * Returns the live list; changes made through it bypass refreshCmpFields and fire no event.
     */
    public ArrayList getCmpFields() {
        return cmpFields;
    }

    public void setCmpFields(ArrayList cmpFields) {
        this.cmpFields = cmpFields;
    }

    public String getAbstractSchemaName() {
        return this.abstractSchemaName;
    }

    public void setAbstractSchemaName(String abstractSchemaName) {
        this.abstractSchemaName = abstractSchemaName;
    }

    public String getCmpVersion() {
        return this.cmpVersion;
    }

    public void setCmpVersion(String cmpVersion) {
        this.cmpVersion = cmpVersion;
    }

    /**
     * Example: "Bean" with "1.x" gives false, because bean-managed persistence is never CMP 1.x;
     * this is why printDD pairs !isCmp1x with isCmp.
     */
    public boolean isCmp1x() {

        if (isCmp() && this.cmpVersion.equals(CMPVERSIONS[0])) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCmp() {
        // The match is exact and case-sensitive, so "container" counts as bean-managed.
        if (getPersistentType().equals(PERSISTENTTYPES[1])) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList getCmpMethods() {
        return cmpMethods;
    }

    public void setCmpMethods(ArrayList cmpMethods) {
        this.cmpMethods = cmpMethods;
    }

    /**
     * Unlike addCmpField, this fires no model-change event.
     */
    public void addCmpMethod(CmpMethod meth) {
        if (meth != null)
            cmpMethods.add(meth);
    }

    public void removeCmpMethod(CmpMethod meth) {
        if (meth != null)
            this.cmpMethods.remove(meth);
    }
}
