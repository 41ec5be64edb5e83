package solberel.ide.model.jrunejbjar;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.model.DeploymentDescriptor;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The server-specific part of one bean in jrun-ejb-jar.xml: its ejb-name and the JNDI names of
 * its resource references. The subclasses write the session, entity or message-driven element
 * around it.
 */
public abstract class JRunEjbJarBean implements DeploymentDescriptor {

    protected EJBProject ejbProject = null;

    /** the bean this part belongs to */
    private EJBean ejbean = null;
    /** the ejb-name read from jrun-ejb-jar.xml, until the bean is linked */
    private String ejbName = "";
    private ArrayList jrunResourceRefs = new ArrayList();
    private ArrayList jrunResourceEnvRefs = new ArrayList();

    public JRunEjbJarBean(EJBProject proj) {
        ejbProject = proj;
    }

    public EJBean getEJBean() {
        return ejbean;
    }

    public void setEJBean(EJBean bean) {
        ejbean = bean;
    }

    /** the linked bean's current ejb-name */
    public String getEjbName() {
        return ejbean != null ? ejbean.getEjbName() : ejbName;
    }

    public void printDD(PrintWriter prw) {
    }

    public void importEJBXml(Element element) throws Exception {
    }

    public void importJRunXml(Element elem) throws Exception {
        ejbName = ParserUtils.getChildElementData(elem, "ejb-name");
        Iterator iter = ParserUtils.getChildrenByTagName(elem, "resource-ref");
        while (iter.hasNext()) {
            JRunResourceReference ref = new JRunResourceReference();
            ref.importJRunXml((Element) iter.next());
            jrunResourceRefs.add(ref);
        }
        iter = ParserUtils.getChildrenByTagName(elem, "resource-env-ref");
        while (iter.hasNext()) {
            JRunResourceEnvReference ref = new JRunResourceEnvReference();
            ref.importJRunXml((Element) iter.next());
            jrunResourceEnvRefs.add(ref);
        }
    }

    public void printJRunDD(PrintWriter pw) {
        ParserUtils.printTag(pw, "ejb-name", getEjbName(), false);
        Iterator iter = jrunResourceRefs.iterator();
        while (iter.hasNext())
            ((JRunResourceReference) iter.next()).printJRunDD(pw);
        iter = jrunResourceEnvRefs.iterator();
        while (iter.hasNext())
            ((JRunResourceEnvReference) iter.next()).printJRunDD(pw);
    }

    /** the live list of JRunResourceReferences */
    public ArrayList getJRunResourceRefs() {
        return jrunResourceRefs;
    }

    public void addJRunResourceReference(JRunResourceReference ref) {
        if (ref != null)
            jrunResourceRefs.add(ref);
    }

    /** the live list of JRunResourceEnvReferences */
    public ArrayList getJRunResourceEnvRefs() {
        return jrunResourceEnvRefs;
    }

    public void addJRunResourceEnvReference(JRunResourceEnvReference ref) {
        if (ref != null)
            jrunResourceEnvRefs.add(ref);
    }
}
