/*
 * Models the JRun-specific part of an entity bean. importJRunXml reads the inherited bean data,
 * the commit option, the always-dirty flag and one CmpMethod per jdbc-mapping, and printJRunDD
 * writes them back in that same order inside an entity element. Between import and print, editing
 * code changes the cmpMethods list and the cmpDbMap through the accessors. createCmpDbMap also
 * adds the new mapping to the project's shared list of CMP mappings.
 */
package solberel.ide.model.jrunejbjar;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.model.CmpMethod;
import solberel.ide.model.EJBProject;
import solberel.ide.util.ParserUtils;
import solberel.ide.util.XMLDocumentException;
import solberel.util.RB;

import org.w3c.dom.Element;

/**
 * JRun EntityBean Section
 * Abstracts the descripters for EntityBeans.
 *
 */

public class JRunEjbJarEntityBean extends JRunEjbJarBean {
    /**
     * Choices for commit-option; jrunCommitOption defaults to the first, "A".
     */
    public static final String[] JRUNCOMMITOPTIONS = new String[]{"A", "B", "C"};

    /**
     * Constructor
     */
    public JRunEjbJarEntityBean(EJBProject proj) {
        super(proj);
    }

    private String jrunCommitOption = "A";
    private boolean jrunAlwaysDirty = false;
    private ArrayList cmpMethods = new ArrayList();


    public void importJRunXml(Element elem) throws Exception {
        // Reads the superclass part first, mirroring printJRunDD, which writes the superclass tags
        // before the entity-specific ones.
        super.importJRunXml(elem);
        this.jrunCommitOption = ParserUtils.getChildElementData(elem, "commit-option");

        // always-dirty is a presence flag: a child element sets it true, and its absence leaves
        // the current value, which is false on a new bean.
        Element dirtyElem = ParserUtils.getOptionalChild(elem, "always-dirty");
        if (dirtyElem != null) {
            jrunAlwaysDirty = true;
        }

        // Now parse the elements.
        Element jdbcElem = ParserUtils.getUniqueChild(elem, "jdbc-mappings");
        // A null iterator is treated the same as having no jdbc-mapping children.
        Iterator iter = ParserUtils.getChildrenByTagName(jdbcElem, "jdbc-mapping");
        while (iter != null && iter.hasNext()) {
            Element newElem = (Element) iter.next();
            CmpMethod newMap = new CmpMethod();
            try {
                // A failure on any mapping stops the whole import with an XMLDocumentException
                // that carries only the original localized message; mappings added before it stay
                // in cmpMethods.
                newMap.importJRunXml(newElem);
            } catch (Exception e) {
                // If we cannot create the elements in the list warn the users.
                throw new XMLDocumentException(
                        RB.getString(this,"MODEL_JRUNEJBJARENTITY_JDBCMAP_ERROR", e.getLocalizedMessage()));
            }
            cmpMethods.add(newMap);
        }


    }

    public void printJRunDD(PrintWriter pw) {
        pw.println("<entity>");
        super.printJRunDD(pw);
        ParserUtils.printTag(pw, "commit-option", jrunCommitOption, true);
        if (this.jrunAlwaysDirty) {
            ParserUtils.printEmptyTag(pw, "always-dirty");
        }
        // The jdbc-mappings wrapper is printed even when cmpMethods is empty.
        pw.println("<jdbc-mappings>");
        Iterator iter = cmpMethods.iterator();
        while (iter.hasNext()) {
            CmpMethod newentry = (CmpMethod) iter.next();
            newentry.printJRunDD(pw);
        }
        pw.println("</jdbc-mappings>");

        pw.println("</entity>");
    }

    public boolean getJRunAlwaysDirty() {
        return jrunAlwaysDirty;
    }

    public void setJRunAlwaysDirty(boolean jrunAlwaysDirty) {
        this.jrunAlwaysDirty = jrunAlwaysDirty;
    }

    /**
     * Returns the live list, so changes made through it show up in the next printJRunDD.
     */
    public ArrayList getCmpMethods() {
        return cmpMethods;
    }

    public void setCmpMethods(ArrayList cmpMethods) {
        this.cmpMethods = cmpMethods;
    }

    /**
     * Null arguments are ignored; duplicates are kept, and removeCmpMethod drops only the first
     * equal entry.
     */
    public void addCmpMethod(CmpMethod meth) {
    	if (meth != null) {
    		this.cmpMethods.add(meth);
    	}
    }
    
    public void removeCmpMethod(CmpMethod meth) {
    	if (meth != null) {
    		this.cmpMethods.remove(meth);
    	}
    }
    
    public CmpDbMapping cmpDbMap = null;
    public CmpDbMapping getCmpDbMap() {
    	return this.cmpDbMap;
    }
    
    public void setCmpDbMap(CmpDbMapping cmpDbMap) {
    	this.cmpDbMap = cmpDbMap;
    }
    
    /* create a cmpDbMap for this bean */
    public void createCmpDbMap() {
    	// Replaces this bean's mapping; an earlier one stays in the project's list because only
    	// the new one is added there.
    	cmpDbMap = new CmpDbMapping();
    	ejbProject.getCmpDbMappings().add(cmpDbMap);
    }
    
}
