/*
 * Holds an EJB project and reads and writes its three descriptor files. Beans in ejbeans are the
 * EJBean model; each may have a server-specific JRunEjbJarBean in jrunEjbeans, matched to it by
 * object identity, and an entity bean's part may hold a CmpDbMapping that is also kept in
 * cmpDbMappings. importJRunXml and importJRunToolXml find beans by ejb-name and drop entries whose
 * bean is not yet known, so importEJBXml must run first. Parts of the model announce changes
 * through fireModelChange to the listener list given by setModelListeners.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.model.jrunejbjar.CmpDbMapping;
import solberel.ide.model.jrunejbjar.JRunEjbJarBean;
import solberel.ide.model.jrunejbjar.JRunEjbJarEntityBean;
import solberel.ide.model.jrunejbjar.JRunEjbJarMessageDrivenBean;
import solberel.ide.model.jrunejbjar.JRunEjbJarSessionBean;
import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;

import org.w3c.dom.Element;

/**
 * The EJB project: its beans, relationships and assembly descriptor (META-INF/ejb-jar.xml), the
 * server-specific part of each bean (META-INF/jrun-ejb-jar.xml) and the CMP database mappings
 * (META-INF/jrun-ejb-tool.xml).
 */
public class EJBProject {

    private String name = "";
    private String displayName = "";
    private String ejbDescription = "";
    private String ejbClientJar = "";
    private String jrunSource = "";
    /**
     * Beans in the order they were added or imported; addEJBean keeps out null and duplicates, but
     * importEJBXml appends directly.
     */
    private ArrayList ejbeans = new ArrayList();
    /** the server-specific part of the beans, each linked to its EJBean */
    private ArrayList jrunEjbeans = new ArrayList();
    private ArrayList cmpDbMappings = new ArrayList();
    private Relationships relationships = new Relationships();
    private AssemblyDescriptor assemblyDescriptor = new AssemblyDescriptor(this);
    private ArrayList modelListeners = new ArrayList();

    public EJBProject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** shares the given list of EJBModelListeners */
    public void setModelListeners(ArrayList listeners) {
        // The list is kept, not copied, so listeners the caller adds to it later are notified too.
        modelListeners = listeners;
    }

    public void fireModelChange(EJBModelEvent event) {
        // Iterates over a copy so that a listener adding or removing listeners during notification
        // raises no ConcurrentModificationException in this loop.
        Iterator iter = new ArrayList(modelListeners).iterator();
        while (iter.hasNext())
            ((EJBModelListener) iter.next()).modelChanged(event);
    }

    /** tells the listeners that the bean list changed */
    public void refreshBeanList() {
        // 1: bean list change event id
        fireModelChange(new EJBModelEvent(1));
    }

    /** the live list of beans */
    public ArrayList getEjbeans() {
        return ejbeans;
    }

    public void addEJBean(EJBean bean) {
        // contains uses equals, so a bean equal to one already present is ignored; no event is
        // fired here, and refreshBeanList is the separate call that announces the change.
        if (bean != null && !ejbeans.contains(bean))
            ejbeans.add(bean);
    }

    /** removes the bean with its server-specific part and CMP mapping */
    public void removeEJBean(EJBean bean) {
        ejbeans.remove(bean);
        // Parts are matched by identity, not equals; every part linked to the bean is removed,
        // through the iterator so the loop can delete while it walks.
        Iterator iter = jrunEjbeans.iterator();
        while (iter.hasNext()) {
            JRunEjbJarBean jrunBean = (JRunEjbJarBean) iter.next();
            if (jrunBean.getEJBean() == bean) {
                // For an entity bean, the CMP mapping its part holds is dropped from cmpDbMappings
                // as well.
                if (jrunBean instanceof JRunEjbJarEntityBean)
                    cmpDbMappings.remove(((JRunEjbJarEntityBean) jrunBean).getCmpDbMap());
                iter.remove();
            }
        }
    }

    /** the bean with that ejb-name, or null */
    public EJBean getEnterpriseBean(String ejbName) {
        Iterator iter = ejbeans.iterator();
        while (iter.hasNext()) {
            EJBean bean = (EJBean) iter.next();
            // The first bean whose name equals ejbName wins; beans without a name never match, and
            // a null ejbName finds nothing.
            if (bean.getEjbName() != null && bean.getEjbName().equals(ejbName))
                return bean;
        }
        return null;
    }

    /**
     * The server-specific part of the bean, created the first time it is asked for.
     */
    public JRunEjbJarBean getJRunEnterpriseBean(EJBean bean) {
        Iterator iter = jrunEjbeans.iterator();
        while (iter.hasNext()) {
            JRunEjbJarBean jrunBean = (JRunEjbJarBean) iter.next();
            if (jrunBean.getEJBean() == bean)
                return jrunBean;
        }
        // With no part yet, the kind follows the bean's class, and any bean that is neither an
        // entity nor a message-driven bean gets a session part; storing it makes later calls
        // return the same object.
        JRunEjbJarBean jrunBean = null;
        if (bean instanceof JRunEntityBean)
            jrunBean = new JRunEjbJarEntityBean(this);
        else if (bean instanceof JRunMessageDrivenBean)
            jrunBean = new JRunEjbJarMessageDrivenBean(this);
        else
            jrunBean = new JRunEjbJarSessionBean(this);
        jrunBean.setEJBean(bean);
        jrunEjbeans.add(jrunBean);
        return jrunBean;
    }

    public Relationships getRelationships() {
        return relationships;
    }

    public AssemblyDescriptor getAssemblyDescriptor() {
        return assemblyDescriptor;
    }

    /** the CMP database mappings of the entity beans (jrun-ejb-tool.xml) */
    public ArrayList getCmpDbMappings() {
        return cmpDbMappings;
    }

    /** the project's default CMP data source */
    public String getJRunSource() {
        return jrunSource;
    }

    public void setJRunSource(String jrunSource) {
        this.jrunSource = jrunSource;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEjbDescription() {
        return ejbDescription;
    }

    public void setEjbDescription(String ejbDescription) {
        this.ejbDescription = ejbDescription;
    }

    public String getEjbClientJar() {
        return ejbClientJar;
    }

    public void setEjbClientJar(String ejbClientJar) {
        this.ejbClientJar = ejbClientJar;
    }

    // ejb-jar.xml

    public void importEJBXml(Element root) throws Exception {
        ejbDescription = ParserUtils.getChildElementData(root, "description");
        displayName = ParserUtils.getChildElementData(root, "display-name");
        ejbClientJar = ParserUtils.getChildElementData(root, "ejb-client-jar");
        // Beans are appended grouped by kind, sessions, then entities, then message-driven beans,
        // whatever their order in the document; a repeated import appends them again.
        Element beansElem = ParserUtils.getOptionalChild(root, "enterprise-beans");
        if (beansElem != null) {
            Iterator iter = ParserUtils.getChildrenByTagName(beansElem, "session");
            while (iter.hasNext()) {
                EJBean bean = new JRunSessionBean(this);
                bean.importEJBXml((Element) iter.next());
                ejbeans.add(bean);
            }
            iter = ParserUtils.getChildrenByTagName(beansElem, "entity");
            while (iter.hasNext()) {
                EJBean bean = new JRunEntityBean(this);
                bean.importEJBXml((Element) iter.next());
                ejbeans.add(bean);
            }
            iter = ParserUtils.getChildrenByTagName(beansElem, "message-driven");
            while (iter.hasNext()) {
                EJBean bean = new JRunMessageDrivenBean(this);
                bean.importEJBXml((Element) iter.next());
                ejbeans.add(bean);
            }
        }
        Element relElem = ParserUtils.getOptionalChild(root, "relationships");
        if (relElem != null)
            relationships.importEJBXml(relElem);
        Element asmElem = ParserUtils.getOptionalChild(root, "assembly-descriptor");
        if (asmElem != null)
            assemblyDescriptor.importEJBXml(asmElem);
    }

    public void printDD(PrintWriter prw) {
        printDD(prw, ejbeans);
    }

    /**
     * Writes ejb-jar.xml with the given beans only, and the relations between them.
     */
    public void printDD(PrintWriter prw, ArrayList beans) {
        // The DOCTYPE declares the EJB 2.0 DTD, and the elements below follow its order:
        // description, display-name, enterprise-beans, relationships, assembly-descriptor,
        // ejb-client-jar.
        prw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        prw.println("<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" "
            + "\"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">");
        prw.println("<ejb-jar>");
        ParserUtils.printTag(prw, "description", ejbDescription, true);
        ParserUtils.printTag(prw, "display-name", displayName, true);
        prw.println("<enterprise-beans>");
        Iterator iter = beans.iterator();
        while (iter.hasNext())
            ((EJBean) iter.next()).printDD(prw);
        prw.println("</enterprise-beans>");
        // Relationships get the same bean list, while the assembly descriptor takes no beans and
        // is written whole.
        relationships.printDD(prw, beans);
        assemblyDescriptor.printDD(prw);
        ParserUtils.printTag(prw, "ejb-client-jar", ejbClientJar, true);
        prw.println("</ejb-jar>");
    }

    // jrun-ejb-jar.xml

    /**
     * Reads the server-specific part of each bean, paired with the bean of the same ejb-name.
     */
    public void importJRunXml(Element root) throws Exception {
        // Entries whose ejb-name matches no bean already imported are read and then dropped.
        jrunSource = ParserUtils.getChildElementData(root, "source");
        Element beansElem = ParserUtils.getOptionalChild(root, "enterprise-beans");
        if (beansElem == null)
            return;
        Iterator iter = ParserUtils.getChildrenByTagName(beansElem, "session");
        while (iter.hasNext())
            importJRunBean(new JRunEjbJarSessionBean(this), (Element) iter.next());
        iter = ParserUtils.getChildrenByTagName(beansElem, "entity");
        while (iter.hasNext())
            importJRunBean(new JRunEjbJarEntityBean(this), (Element) iter.next());
        iter = ParserUtils.getChildrenByTagName(beansElem, "message-driven");
        while (iter.hasNext())
            importJRunBean(new JRunEjbJarMessageDrivenBean(this), (Element) iter.next());
    }

    private void importJRunBean(JRunEjbJarBean jrunBean, Element element) throws Exception {
        // The element is read first because the ejb-name used for pairing comes from it.
        jrunBean.importJRunXml(element);
        EJBean bean = getEnterpriseBean(jrunBean.getEjbName());
        if (bean == null)
            return;
        // getJRunEnterpriseBean returns the bean's existing part or makes a default one; removing
        // that result before adding the imported part makes the last imported part replace it.
        jrunEjbeans.remove(getJRunEnterpriseBean(bean));
        jrunBean.setEJBean(bean);
        jrunEjbeans.add(jrunBean);
    }

    public void printJRunDD(PrintWriter prw) {
        printJRunDD(prw, ejbeans);
    }

    /**
     * Writes jrun-ejb-jar.xml with the server-specific part of the given beans.
     */
    public void printJRunDD(PrintWriter prw, ArrayList beans) {
        prw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        prw.println("<jrun-ejb-jar>");
        ParserUtils.printTag(prw, "source", jrunSource, true);
        prw.println("<enterprise-beans>");
        Iterator iter = beans.iterator();
        while (iter.hasNext())
            getJRunEnterpriseBean((EJBean) iter.next()).printJRunDD(prw);
        prw.println("</enterprise-beans>");
        prw.println("</jrun-ejb-jar>");
    }

    // jrun-ejb-tool.xml

    /**
     * Reads the CMP database mapping of each entity bean.
     */
    public void importJRunToolXml(Element root) throws Exception {
        // As in importJRunXml, a mapping whose bean is unknown or not an entity is parsed and then
        // discarded.
        Iterator iter = ParserUtils.getChildrenByTagName(root, "cmp-db-mapping");
        while (iter.hasNext()) {
            Element mapElem = (Element) iter.next();
            CmpDbMapping mapping = new CmpDbMapping();
            mapping.setEjbName(ParserUtils.getChildElementData(mapElem, "ejb-name"));
            String source = ParserUtils.getChildElementData(mapElem, "db-source");
            // A db-source that Util.isNullString rejects leaves the mapping's source as it was
            // constructed.
            if (!Util.isNullString(source))
                mapping.getCmpDBSource().setAttributes(source);
            Iterator fields = ParserUtils.getChildrenByTagName(mapElem, "db-field");
            while (fields.hasNext()) {
                CmpDBField field = new CmpDBField();
                field.setAttributes(ParserUtils.getElementContent((Element) fields.next()));
                mapping.getCmpDBFields().add(field);
            }
            EJBean bean = getEnterpriseBean(mapping.getEjbName());
            if (bean instanceof JRunEntityBean) {
                ((JRunEjbJarEntityBean) getJRunEnterpriseBean(bean)).setCmpDbMap(mapping);
                cmpDbMappings.add(mapping);
            }
        }
    }

    public void printJRunToolDD(PrintWriter prw) {
        prw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        prw.println("<jrun-ejb-tool>");
        Iterator iter = ejbeans.iterator();
        while (iter.hasNext()) {
            EJBean bean = (EJBean) iter.next();
            if (!(bean instanceof JRunEntityBean))
                continue;
            CmpDbMapping mapping = ((JRunEjbJarEntityBean) getJRunEnterpriseBean(bean)).getCmpDbMap();
            // Entity beans with no mapping, or with a mapping lacking an ejb-name, are left out of
            // the file.
            if (mapping == null || Util.isNullString(mapping.getEjbName()))
                continue;
            prw.println("<cmp-db-mapping>");
            // The bean's current ejb-name is written, not the mapping's own name, which is only
            // checked for being set.
            ParserUtils.printTag(prw, "ejb-name", bean.getEjbName(), false);
            ParserUtils.printTag(prw, "db-source", mapping.getCmpDBSource().toString(), false);
            Iterator fields = mapping.getCmpDBFields().iterator();
            while (fields.hasNext())
                ParserUtils.printTag(prw, "db-field", ((CmpDBField) fields.next()).getXmlRepresentation(), false);
            prw.println("</cmp-db-mapping>");
        }
        prw.println("</jrun-ejb-tool>");
    }
}
