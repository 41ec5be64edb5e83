/*
 * Holds everything the ejb-jar.xml bean elements share: descriptive names, the interface and class
 * names, six lists of references and entries, and an optional security identity. importEJBXml
 * fills these from a bean element, creating one child model object per reference element and
 * letting it read itself. The add and remove methods edit one list and then report a change to the
 * owning EJBProject through fire, with a numeric code per list; the setters and the list getters
 * do not notify. equals treats two beans as the same when they have the same type and the same
 * non-empty ejb class.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;

import org.w3c.dom.Element;

/**
 * Common part of the session, entity and message-driven beans of a project: names, interfaces,
 * references and environment. The subclasses write their own element of ejb-jar.xml from these
 * fields.
 */
public abstract class EJBean implements DeploymentDescriptor {

    /** bean types: session, entity, message-driven; [0] and [1] are also the ejb-ref-type values */
    public static final String[] EJBTYPES = {"Session", "Entity", "MessageDriven"};

    /** transaction-type values; [0] is the default */
    public static final String[] TRANSACTIONTYPES = {"Container", "Bean"};

    /**
     * Must be non-null before any add or remove method runs, since fire calls it directly.
     */
    protected EJBProject ejbProject = null;

    /**
     * String fields start empty rather than null, so the getters return empty strings on a new
     * bean.
     */
    protected String description = "";
    protected String displayName = "";
    protected String smallIcon = "";
    protected String largeIcon = "";
    protected String ejbName = "";
    protected String home = "";
    protected String remote = "";
    protected String localHome = "";
    protected String local = "";
    protected String ejbClass = "";

    /**
     * Raw lists. importEJBXml and the typed add methods put EnvironmentEntry, EJBReference,
     * EJBLocalReference, SecurityRoleReference, ResourceReference and ResourceEnvReference objects
     * into them. The getters return the lists themselves, so changes made through a getter reach
     * the model without any event.
     */
    protected ArrayList envEntries = new ArrayList();
    protected ArrayList ejbRefs = new ArrayList();
    protected ArrayList ejbLocalRefs = new ArrayList();
    protected ArrayList securityRoleRefs = new ArrayList();
    protected ArrayList resourceRefs = new ArrayList();
    protected ArrayList resourceEnvRefs = new ArrayList();
    /**
     * null means no security-identity; importEJBXml only replaces it when the element is present.
     */
    protected SecurityIdentity securityIdentity = null;

    /**
     * Subclasses pass the owning project, which fire uses for every change notification.
     */
    public EJBean(EJBProject proj) {
        ejbProject = proj;
    }

    /** one of EJBTYPES */
    public abstract String getType();

    /**
     * Reads the elements every bean type has. Lists are appended to.
     */
    public void importEJBXml(Element element) throws Exception {
        // The ten text fields are overwritten from the element; unlike the lists, they do not keep
        // earlier values.
        description = ParserUtils.getChildElementData(element, "description");
        displayName = ParserUtils.getChildElementData(element, "display-name");
        smallIcon = ParserUtils.getChildElementData(element, "small-icon");
        largeIcon = ParserUtils.getChildElementData(element, "large-icon");
        ejbName = ParserUtils.getChildElementData(element, "ejb-name");
        home = ParserUtils.getChildElementData(element, "home");
        remote = ParserUtils.getChildElementData(element, "remote");
        localHome = ParserUtils.getChildElementData(element, "local-home");
        local = ParserUtils.getChildElementData(element, "local");
        ejbClass = ParserUtils.getChildElementData(element, "ejb-class");

        // Each reference kind is handled the same way: one new model object per matching child,
        // which reads its own element and is appended in document order.
        Iterator iter = ParserUtils.getChildrenByTagName(element, "env-entry");
        while (iter.hasNext()) {
            EnvironmentEntry newentry = new EnvironmentEntry();
            newentry.importEJBXml((Element) iter.next());
            envEntries.add(newentry);
        }
        iter = ParserUtils.getChildrenByTagName(element, "ejb-ref");
        while (iter.hasNext()) {
            EJBReference newentry = new EJBReference();
            newentry.importEJBXml((Element) iter.next());
            ejbRefs.add(newentry);
        }
        iter = ParserUtils.getChildrenByTagName(element, "ejb-local-ref");
        while (iter.hasNext()) {
            EJBLocalReference newentry = new EJBLocalReference();
            newentry.importEJBXml((Element) iter.next());
            ejbLocalRefs.add(newentry);
        }
        iter = ParserUtils.getChildrenByTagName(element, "security-role-ref");
        while (iter.hasNext()) {
            SecurityRoleReference newentry = new SecurityRoleReference();
            newentry.importEJBXml((Element) iter.next());
            securityRoleRefs.add(newentry);
        }
        // security-identity occurs at most once in a bean element, so it is read as an optional
        // single child instead of through an iterator.
        Element identity = ParserUtils.getOptionalChild(element, "security-identity");
        if (identity != null) {
            securityIdentity = new SecurityIdentity();
            securityIdentity.importEJBXml(identity);
        }
        iter = ParserUtils.getChildrenByTagName(element, "resource-ref");
        while (iter.hasNext()) {
            ResourceReference newentry = new ResourceReference();
            newentry.importEJBXml((Element) iter.next());
            resourceRefs.add(newentry);
        }
        iter = ParserUtils.getChildrenByTagName(element, "resource-env-ref");
        while (iter.hasNext()) {
            ResourceEnvReference newentry = new ResourceEnvReference();
            newentry.importEJBXml((Element) iter.next());
            resourceEnvRefs.add(newentry);
        }
    }

    /**
     * The server-specific part of a bean is kept by its JRunEjbJarBean (see
     * EJBProject.getJRunEnterpriseBean), so there is nothing to read here.
     */
    public void importJRunXml(Element element) throws Exception {
    }

    public void printJRunDD(PrintWriter prw) {
    }

    /**
     * Wraps the change code in an EJBModelEvent and hands it to the project; codes 2, 3, 4, 5, 12
     * and 13 tell listeners which list changed.
     */
    private void fire(int changeType) {
        ejbProject.fireModelChange(new EJBModelEvent(changeType));
    }

    // 2: env entries
    public ArrayList getEnvEntries() {
        return envEntries;
    }

    /** the first env entry of that name, or null */
    public EnvironmentEntry getEnvEntry(String name) {
        // Linear search in list order. Entries with a null name are skipped, and a null name
        // argument matches nothing because String.equals(null) is false.
        Iterator iter = envEntries.iterator();
        while (iter.hasNext()) {
            EnvironmentEntry entry = (EnvironmentEntry) iter.next();
            if (entry.getName() != null && entry.getName().equals(name))
                return entry;
        }
        return null;
    }

    public void addEnvEntry(EnvironmentEntry entry) {
        // A null entry is ignored, but the event is still fired, so listeners refresh even when
        // nothing changed.
        if (entry != null)
            envEntries.add(entry);
        fire(2);
    }

    public void removeEnvEntry(EnvironmentEntry entry) {
        // ArrayList.remove drops the first element equal to the entry; if none matches, the list
        // is unchanged but code 2 is still fired.
        if (entry != null)
            envEntries.remove(entry);
        fire(2);
    }

    // 3: resource refs
    public ArrayList getResourceRefs() {
        return resourceRefs;
    }

    public void addResourceReference(ResourceReference ref) {
        if (ref != null)
            resourceRefs.add(ref);
        fire(3);
    }

    public void removeResourceReference(ResourceReference ref) {
        if (ref != null)
            resourceRefs.remove(ref);
        fire(3);
    }

    // 4: security role refs
    public ArrayList getSecurityRoleRefs() {
        return securityRoleRefs;
    }

    public void addSecurityRoleReference(SecurityRoleReference ref) {
        if (ref != null)
            securityRoleRefs.add(ref);
        fire(4);
    }

    public void removeSecurityRoleReference(SecurityRoleReference ref) {
        if (ref != null)
            securityRoleRefs.remove(ref);
        fire(4);
    }

    // 5: ejb refs
    public ArrayList getEjbRefs() {
        return ejbRefs;
    }

    public void addEJBReference(EJBReference ref) {
        if (ref != null)
            ejbRefs.add(ref);
        fire(5);
    }

    public void removeEJBReference(EJBReference ref) {
        if (ref != null)
            ejbRefs.remove(ref);
        fire(5);
    }

    // 12: ejb local refs
    public ArrayList getEjbLocalRefs() {
        return ejbLocalRefs;
    }

    /**
     * Same pattern as the other lists, with code 12 so listeners can tell local references apart
     * from the remote ones at 5.
     */
    public void addEJBLocalReference(EJBLocalReference ref) {
        if (ref != null)
            ejbLocalRefs.add(ref);
        fire(12);
    }

    public void removeEJBLocalReference(EJBLocalReference ref) {
        if (ref != null)
            ejbLocalRefs.remove(ref);
        fire(12);
    }

    // 13: resource env refs
    public ArrayList getResourceEnvRefs() {
        return resourceEnvRefs;
    }

    public void addResourceEnvReference(ResourceEnvReference ref) {
        if (ref != null)
            resourceEnvRefs.add(ref);
        fire(13);
    }

    public void removeResourceEnvReference(ResourceEnvReference ref) {
        if (ref != null)
            resourceEnvRefs.remove(ref);
        fire(13);
    }

    public SecurityIdentity getSecurityIdentity() {
        return securityIdentity;
    }

    public void setSecurityIdentity(SecurityIdentity securityIdentity) {
        this.securityIdentity = securityIdentity;
    }

    /** true when the bean has a home or remote interface */
    public boolean isRemote() {
        // Either interface name is enough: with home unset and remote named, the result is true.
        // isRemote and isLocal are independent, so one bean can report both.
        return !Util.isNullString(home) || !Util.isNullString(remote);
    }

    /** true when the bean has a local or local home interface */
    public boolean isLocal() {
        return !Util.isNullString(local) || !Util.isNullString(localHome);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getEjbName() {
        return ejbName;
    }

    public void setEjbName(String ejbName) {
        this.ejbName = ejbName;
    }

    public String getEjbClass() {
        return ejbClass;
    }

    public void setEjbClass(String ejbClass) {
        this.ejbClass = ejbClass;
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

    public String getLocalHome() {
        return localHome;
    }

    public void setLocalHome(String localHome) {
        this.localHome = localHome;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    /** the ejb-name, as shown in the bean lists */
    public String toString() {
        // Returns the field directly, so a bean whose name was never set shows as an empty string
        // in lists.
        return ejbName;
    }

    /**
     * The same bean, or a bean of the same type with the same non-empty ejb class.
     */
    public boolean equals(Object o) {
        // Identity is checked first, so a bean with an empty ejb class still equals itself.
        if (this == o)
            return true;
        if (!(o instanceof EJBean))
            return false;
        EJBean bean = (EJBean) o;
        // A this-side ejb class that Util.isNullString rejects makes the beans unequal, whatever
        // the other bean holds. Example: two beans with class com.x.OrderBean, one Entity and one
        // Session, pass this check but differ in getType, so they are unequal.
        if (Util.isNullString(this.getEjbClass()) || !this.getEjbClass().equals(bean.getEjbClass()))
            return false;
        return this.getType().equals(bean.getType());
    }
}
