/*
 * Edits the resource references of one bean: a form with name, type, authorization, JNDI name and
 * description sits above a table listing the bean's references. setBean stores the bean, clears
 * the form, fills the table and enables the JNDI field only for message-driven beans. A click on a
 * row copies that reference into the form and looks up the JRun entry with the same name.
 * updateResource either rewrites the chosen reference and that entry, or appends a new reference,
 * and deleteResource removes the selected one. The chosen reference, its JRun entry and the
 * rowChosen flag are set by a click and reset by clear.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunMessageDrivenBean;
import solberel.ide.model.ResourceReference;
import solberel.ide.model.jrunejbjar.JRunEjbJarBean;
import solberel.ide.model.jrunejbjar.JRunResourceReference;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class ResourceRefPanel extends JRunWizardAbstractPanel {
    /**
     * Reference copied from the clicked row; it stays the edit target while rowChosen is true and
     * is set to null after a delete.
     */
    private ResourceReference    currentref      = null;
    /**
     * JRun entry found by name when the row was clicked; null means edits reach only the standard
     * reference.
     */
    private JRunResourceReference jruncurrentref = null;
    private JTextField          resDescFld      = new JTextField(20);
    private DescriptionButton   resDescBtn      = null;
    private JTextField          resNameFld      = new JTextField(20);                                                     
    private JTextField          resTypeFld      = new JTextField(20);
    /**
     * The combo is filled from ResourceReference.AUTHTYPES, and clear resets it to the first of
     * those values.
     */
    private JComboBox           resAuthCombo    = new JComboBox(ResourceReference.AUTHTYPES);                             
                                                              
    /**
     * The three headers must match the name, type, auth order in which loadResourceReferences
     * fills each row.
     */
    private String[]            tablecolumns    = { RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_COL_RESOURCENAME"), 
                                                    RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_COL_RESOURCETYPE"), 
                                                    RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_COL_RESOURCEAUTH") };
    private ResourceButtonPanel resPanel        = null;
    private EJBTableModel       tablemodel      = new EJBTableModel(tablecolumns);
    private JTable              allResRefs      = new JTable(tablemodel);          
    private JLabel              resNameLbl      = new JLabel(RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_LBL_RESOURCENAME"));
    private JLabel              resTypeLbl      = new JLabel(RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_LBL_RESOURCETYPE"));
    private JLabel              resAuthLbl      = new JLabel(RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_LBL_RESOURCEAUTH"));
    private JLabel              resDescLbl      = new JLabel(RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_LBL_RESOURCEDESC"));
    /**
     * The JNDI name label and field are enabled by setBean only for a JRunMessageDrivenBean.
     */
    private JLabel              jndiNameLbl		= new JLabel(RB.getString(ResourceRefPanel.class, "UI_RESOURCEREF_LBL_JNDINAME"));
    private JTextField          jndiNameFld		= new JTextField(20);

    public ResourceRefPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        super(wizard, wizmgr);

        setLayout(new BorderLayout(5, 20));

        resDescBtn = new DescriptionButton(resDescFld); 
        resPanel   = new ResourceButtonPanel(this);
        
        FormPanel refsPanel = new FormPanel(4, 8, 8, 8);

        refsPanel.add(resNameLbl, resNameFld, 1, 1);
        refsPanel.add(resTypeLbl, resTypeFld, 2, 1);
        refsPanel.add(resAuthLbl, resAuthCombo, 3, 1);
        // The JNDI name pair is added with the same row argument, 3, as the authorization combo.
        refsPanel.add(jndiNameLbl, jndiNameFld, 3, 1);
        refsPanel.add(resDescLbl, resDescFld, 4, 1);
        refsPanel.add(resDescBtn, 4, 1);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(5, 5));
        
        mainPanel.add("North",  refsPanel);
        mainPanel.add("Center", resPanel);

        add("North",  mainPanel);
        
        JScrollPane scrollPane = new JScrollPane(allResRefs);
        add("Center", scrollPane);
        
        addUIListeners();
        
        // Registration lets modelChanged reload the table when the model reports a matching
        // change.
        wizmgr.addModelListener(this);
    }

    /**
     * handle modelChanged
     */
    public void modelChanged(EJBModelEvent ejbe) {
        // Only change type 3 triggers a reload; any other event type is ignored.
        if (ejbe.getChangeType() == 3) {
            loadResourceReferences();
        }
    }

    private void loadResourceReferences() {
        //reset the table
        tablemodel.removeAllRows();
        
        // Rows are added in list order, so table row i is element i of getResourceRefs; the click
        // handler and deleteResource depend on this. With no bean the table stays empty.
        if (currentBean != null) {
            ArrayList   resRefs = currentBean.getResourceRefs();
            Iterator    iter    = resRefs.iterator();
            
            while (iter.hasNext()) {
                ResourceReference newentry = (ResourceReference)iter.next();
                //transform into a vector object
                Vector  v = new Vector();
                v.add(newentry.getName());
                v.add(newentry.getType());
                v.add(newentry.getAuth());
                
                tablemodel.addRow(v);
            }
        }
    }
    
	private JRunResourceReference locateJRunResourceReference() {
	    //
	    //NOTE:     This is weak. If we ever allow for admin level re-naming of 
	    //          parameters we'll have to move over to an index matching key
	    //  
	    if (currentBean != null) {
	    	// Finds the JRun bean paired with the current bean through the wizard manager
	    	// singleton, then returns the first JRun reference whose name equals currentref's
	    	// name. currentref must be non-null; the click handler sets it just before the call.
	    	JRunEjbJarBean              jrunEjbJarBean  = JRunWizardManager.getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);
		    ArrayList                   refs            = jrunEjbJarBean.getJRunResourceRefs();
		    Iterator                    iter             = refs.iterator();
		    
		    while (iter.hasNext()) {
		        JRunResourceReference newentry = (JRunResourceReference) iter.next();
		        if (currentref.getName().equals(newentry.getName())) {
		            return newentry;
		        }
		    }    
	    }
	    
	    // Reached with no bean or when no JRun reference has the same name.
	    return null;
	}

    private void addUIListeners() {
        allResRefs.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                int selectedrow = allResRefs.getSelectedRow();
                
                // A selection of -1 (none) or a missing bean makes the click do nothing.
                if (selectedrow != -1 && currentBean != null) {
                    
                    // With rowChosen set, updateResource modifies currentref instead of adding a
                    // reference.
                    rowChosen = true;
                    
                    ArrayList resrefs   = currentBean.getResourceRefs();
                    currentref          = (ResourceReference) resrefs.get(selectedrow);
                    
                    resDescFld.setText(currentref.getDescription());
                    resTypeFld.setText(currentref.getType());
                    resNameFld.setText(currentref.getName());
                    // setSelectedItem selects the combo entry equal to the stored auth value.
                    resAuthCombo.setSelectedItem(currentref.getAuth());
                    
                    //set the jndi name field
                    jndiNameFld.setText("");
                    jruncurrentref = locateJRunResourceReference();
                    if (jruncurrentref != null && !Util.isNullString(jruncurrentref.getJndiName())) {
                        jndiNameFld.setText(jruncurrentref.getJndiName());
                    }

                    //set button state
                    resPanel.setState(resPanel.UPDATE);
                }
            }
        });
    }

    /**
     * Resets the form and selection and clears rowChosen, which puts updateResource into add mode;
     * currentref itself is left as it was.
     */
    public void clear() {
        //clear ui elements
        resDescFld.setText("");
        resTypeFld.setText("");
        resNameFld.setText("");
        resAuthCombo.setSelectedIndex(0);
        allResRefs.clearSelection();
        jndiNameFld.setText("");
        rowChosen = false;
    }

    /**
     * Does nothing; data arrives through setBean instead.
     */
    public void setEJBProject(EJBProject obj) {
    }
    
    private EJBean currentBean = null;
    public void setBean(EJBean bean) {
        // A null bean is ignored, so the previous bean and table remain.
        if (bean == null) {
            return;
        }
        
        currentBean = bean;
        
        //clear the ui
        clear();
        
        //load resource references
        loadResourceReferences();
        
        //turn the jndi name field on only for mdbs
        if (currentBean instanceof JRunMessageDrivenBean) {
            Util.setControlEnable(jndiNameLbl, jndiNameFld, true);
        }
        else {
            Util.setControlEnable(jndiNameLbl, jndiNameFld, false);
        }
    }
    
    /**
     * Persists nothing here; it only resets modified, so isModified is false until the next add,
     * change or delete.
     */
    public void saveDD() throws Exception {
        //reset flag
        modified = false;
    }
    
    public void setUIState(boolean state) {
        // Turning the panel off also clears the form; turning it on keeps the current contents.
        if (state == false) clear();
        Util.setUIState(this, state);
    }

    public boolean hasRequiredFields() {
        // No panel-level field is required, so this is always true and getErrorMessage is empty.
        return true;
    }
    
    public String getErrorMessage() {
        return "";
    }
    
    private boolean modified = false;
    public boolean isModified() {
        return modified;
    }
    
    //interface implementation 
    private boolean rowChosen = false;
    /**
     * Validates the name, then the type, and shows only the first failure; for example, an empty
     * name with an empty type reports the name message alone. On error the model is untouched.
     * Otherwise a chosen row is rewritten, including its auth value and any JRun entry, and the
     * table reloaded; with no chosen row a new reference is appended to the bean.
     */
    public void updateResource() {
        boolean error       = false;
        String  errormsg    = "";
        
        //validate fields
        if (Util.isNullString(resNameFld.getText())) {
            error       = true;
            errormsg    = RB.getString(ResourceRefPanel.class, "RESOURCENAME_NOT_EMPTY");
        }
        
        if (error == false && Util.isNullString(resTypeFld.getText())) {
            error       = true;
            errormsg    = RB.getString(ResourceRefPanel.class, "RESOURCETYPE_NOT_EMPTY");
        }
        
        // rowChosen without a currentref, or no row chosen, falls through to the add branch.
        if (error == false && rowChosen == true && currentref != null) {
            //this is a modification
            modified = true;
            
            currentref.setName(resNameFld.getText());
            currentref.setDescription(resDescFld.getText());
            currentref.setType(resTypeFld.getText());
            currentref.setAuth((String) resAuthCombo.getSelectedItem());
            
            //also modify the mdb entry if it is one and this change has jrun entry
            if (jruncurrentref != null) {
                jruncurrentref.setName(resNameFld.getText());
                jruncurrentref.setJndiName(jndiNameFld.getText());
            }
            
            //update the table
            loadResourceReferences();
        }
        else if(error == false) {
            //add the new resource 
            modified = true;
            
            ResourceReference    newref  = new ResourceReference();
            
            newref.setName(resNameFld.getText());
            newref.setDescription(resDescFld.getText());
            newref.setType(resTypeFld.getText());
            newref.setAuth((String) resAuthCombo.getSelectedItem());
            
            currentBean.addResourceReference(newref);
            
            //add jrun entry if this is an mdb
            if (currentBean instanceof JRunMessageDrivenBean) {
                // Only message-driven beans get a JRun entry, named after the reference, with its
                // JNDI name taken from the JNDI field as typed, empty or not.
                JRunEjbJarBean             jrunEjbJarBean   = JRunWizardManager.getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);
                JRunResourceReference   jrunnewref      = new JRunResourceReference();
                
                jrunnewref.setName(resNameFld.getText());
                jrunnewref.setJndiName(jndiNameFld.getText());
                
                jrunEjbJarBean.addJRunResourceReference(jrunnewref);
            }
        }
        
        if (error == true) {
            wizard.showMessage(errormsg);
        }
    }
    
    public void deleteResource() {
        // Removes the selected row's reference from the bean, returns the form to add mode, and
        // for a message-driven bean drops the JRun entry at the same index.
        int selectedrow = allResRefs.getSelectedRow();
        
        if (selectedrow != -1 && currentBean != null) {
            //signal change
            modified = true;
            
            ArrayList resrefs   = currentBean.getResourceRefs();
            // The row index is used directly on the bean's list because the table rows were loaded
            // in list order.
            currentref          = (ResourceReference) resrefs.get(selectedrow);
            
            //remove it
            currentBean.removeResourceReference(currentref);
            currentref = null;

            // newResource clears the form and rowChosen and sets the buttons to ADD.
            newResource();
            
            //check if it is an mdb and remove the JRun entry
            if (currentBean instanceof JRunMessageDrivenBean) {
                JRunEjbJarBean  jrunEjbJarBean  = JRunWizardManager.getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);
                ArrayList       jrunResRefs     = jrunEjbJarBean.getJRunResourceRefs();
                
                // The JRun list is trimmed by row index, not by name; an index at or past its size
                // removes nothing, for example row 1 when the list holds one entry.
                if (selectedrow < jrunResRefs.size()) {
                    jrunResRefs.remove(selectedrow);
                }
            }
        }
    }
    
    public void newResource() {
        clear();
        resPanel.setState(ResourceButtonPanel.ADD);
    }
    
    /**
     * No top margin and 10 pixels on the left, bottom and right.
     */
    public Insets getInsets() {
        return new Insets(0, 10, 10, 10);
    }
}
