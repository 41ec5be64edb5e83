/*
 * Edits the resource environment references of one bean: a form with name, type, MDB destination
 * and description sits above a table listing the bean's references. setBean stores the bean,
 * clears the form and fills the table. A click on a row copies that reference into the form and
 * looks up the JRun entry with the same name. updateResource then either rewrites the chosen
 * reference or, when no row is chosen, appends a new one, and deleteResource removes the selected
 * row's reference. The bean, the chosen reference, its JRun entry and the rowChosen flag are state
 * that a click sets and clear resets, so edits always go to the row last clicked.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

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
import solberel.ide.model.ResourceEnvReference;
import solberel.ide.model.jrunejbjar.JRunEjbJarBean;
import solberel.ide.model.jrunejbjar.JRunResourceEnvReference;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class ResourceEnvRefPanel extends JRunWizardAbstractPanel {
    /**
     * Reference copied from the clicked row; updateResource edits it in place while rowChosen is
     * true, and deleteResource sets it back to null.
     */
    private ResourceEnvReference         currentref      = null;
    /**
     * JRun entry whose name matched currentref when the row was clicked, or null when none
     * matched; only a non-null entry receives name and MDB destination edits.
     */
    private JRunResourceEnvReference     jruncurrentref  = null;
    private JTextField                   resDescFld      = new JTextField(20);
    private DescriptionButton            resDescBtn      = null;
    private JTextField                   resNameFld      = new JTextField(20);
    private JTextField                   resTypeFld      = new JTextField(20);

    /**
     * Header order must match loadResourceEnvReferences, which adds the name first and then the
     * type to each row.
     */
    private String[]                     tablecolumns    = { RB.getString(ResourceEnvRefPanel.class, "UI_RESOURCEREF_COL_RESOURCENAME"), 
                                                             RB.getString(ResourceEnvRefPanel.class, "UI_RESOURCEREF_COL_RESOURCETYPE") };
    private ResourceButtonPanel          resPanel        = null;
    private EJBTableModel                tablemodel      = new EJBTableModel(tablecolumns);
    private JTable                       allResRefs      = new JTable(tablemodel);          
    private JLabel                       resNameLbl      = new JLabel(RB.getString(ResourceEnvRefPanel.class, "UI_RESOURCEREF_LBL_RESOURCENAME"));
    private JLabel                       resTypeLbl      = new JLabel(RB.getString(ResourceEnvRefPanel.class, "UI_RESOURCEREF_LBL_RESOURCETYPE"));
    private JLabel                       resDescLbl      = new JLabel(RB.getString(ResourceEnvRefPanel.class, "UI_RESOURCEREF_LBL_RESOURCEDESC"));
    /**
     * The MDB destination label and field are enabled by setBean only when the bean is a
     * JRunMessageDrivenBean.
     */
    private JLabel                       mdbDestinationLbl      = new JLabel(RB.getString(ResourceEnvRefPanel.class, "UI_RESOURCEREF_LBL_MDBDESTINATION"));
    private JTextField                   mdbDestinationFld      = new JTextField(20);

    public ResourceEnvRefPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        super(wizard, wizmgr);

        setLayout(new BorderLayout(5, 20));

        resDescBtn = new DescriptionButton(resDescFld); 
        resPanel   = new ResourceButtonPanel(this);
        
        FormPanel refsPanel = new FormPanel(4, 8, 8, 8);

        refsPanel.add(resNameLbl, resNameFld, 1, 1);
        refsPanel.add(resTypeLbl, resTypeFld, 2, 1);
        refsPanel.add(mdbDestinationLbl, mdbDestinationFld, 3, 1);
        refsPanel.add(resDescLbl, resDescFld, 4, 1);
        refsPanel.add(resDescBtn, 4, 1);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(5, 5));
        
        mainPanel.add("North",  refsPanel);
        mainPanel.add("Center", resPanel);

        // The form and buttons take the top of the panel, and the scrolling table takes the
        // remaining space in the center.
        add("North",  mainPanel);
        
        JScrollPane scrollPane = new JScrollPane(allResRefs);
        add("Center", scrollPane);
        
        addUIListeners();
        
        // Registering as a model listener is what lets modelChanged reload the table when the
        // model reports a matching change.
        wizmgr.addModelListener(this);
    }

    /**
     * handle modelChanged
     */
    public void modelChanged(EJBModelEvent ejbe) {
        // Only change type 13 triggers a reload; any other event type leaves the table as it is.
        if (ejbe.getChangeType() == 13) {
            loadResourceEnvReferences();
        }
    }
    
    /**
     * load resource reference data
     */
    private void loadResourceEnvReferences() {
        //reset the table
        tablemodel.removeAllRows();
        
        // Rows are appended in the list's own order, so table row i is element i of
        // getResourceEnvRefs; the click handler and deleteResource rely on this to map a selected
        // row back to a reference. With no bean the table stays empty.
        if (currentBean != null) {
            ArrayList   resRefs = currentBean.getResourceEnvRefs();
            Iterator    iter    = resRefs.iterator();
            
            while (iter.hasNext()) {
                ResourceEnvReference newentry = (ResourceEnvReference) iter.next();
                //transform into a vector object
                Vector  v = new Vector();
                v.add(newentry.getName());
                v.add(newentry.getType());
                
                tablemodel.addRow(v);
            }
        }
    }

    /**
     * find JRun resource env reference that matches current resource env reference
     */
    private JRunResourceEnvReference locateJRunResourceEnvReference() {
        //
        //NOTE:     This is weak. If we ever allow for admin level re-naming of 
        //          parameters we'll have to move over to an index matching key
        //  
        if (currentBean != null) {
            // Gets the JRun bean paired with the current bean through the wizard manager
            // singleton's project, then scans its JRun references for the first one whose name
            // equals currentref's name. currentref must be non-null here; the click handler sets
            // it just before calling.
            JRunEjbJarBean              jrunEjbJarBean  = JRunWizardManager.getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);
            ArrayList                   refs            = jrunEjbJarBean.getJRunResourceEnvRefs();
            Iterator                    iter             = refs.iterator();
            
            while (iter.hasNext()) {
                JRunResourceEnvReference newentry = (JRunResourceEnvReference) iter.next();
                if (currentref.getName().equals(newentry.getName())) {
                    return newentry;
                }
            }    
        }
        
        // Reached when there is no bean or no JRun entry carries the same name.
        return null;
    }
    
    /**
     * add listeners
     */
    private void addUIListeners() {
        allResRefs.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // getSelectedRow returns -1 when nothing is selected; the click is then ignored,
                // as it is when no bean is set.
                int selectedrow = allResRefs.getSelectedRow();
                
                if (selectedrow != -1 && currentBean != null) {
                    
                    // rowChosen switches updateResource from adding a new reference to modifying
                    // currentref.
                    rowChosen = true;
                    
                    ArrayList resrefs   = currentBean.getResourceEnvRefs();
                    currentref          = (ResourceEnvReference) resrefs.get(selectedrow);
                    
                    resDescFld.setText(currentref.getDescription());
                    resTypeFld.setText(currentref.getType());
                    resNameFld.setText(currentref.getName());
                    
                    // The destination field is cleared first so that a row with no JRun entry, or
                    // with an empty destination, does not keep the previous row's value.
                    mdbDestinationFld.setText("");
                    jruncurrentref = locateJRunResourceEnvReference();
                    if (jruncurrentref   != null && !Util.isNullString(jruncurrentref.getMdbDestination())) {
                       	mdbDestinationFld.setText(jruncurrentref.getMdbDestination());
                    }
                    
                    //set button state
                    resPanel.setState(resPanel.UPDATE);
                }
            }
        });
    }

    /**
     * Empties the form, drops the table selection and resets rowChosen, so the next updateResource
     * adds a reference instead of changing currentref, even though currentref itself is kept.
     */
    public void clear() {
        //clear ui elements
        resDescFld.setText("");
        resTypeFld.setText("");
        resNameFld.setText("");
        mdbDestinationFld.setText("");
        allResRefs.clearSelection();
        rowChosen = false;
    }

    /**
     * Does nothing; the panel receives its data through setBean.
     */
    public void setEJBProject(EJBProject obj) {
    }
    
    private EJBean currentBean = null;
    /**
     * A null bean is ignored, so the previous bean and its table stay in place.
     */
    public void setBean(EJBean bean) {
        if (bean == null) {
            return;
        }
        
        currentBean = bean;
        
        //clear the ui
        clear();
        
        //load resource references
        loadResourceEnvReferences();
        
        // The destination field is usable only for message-driven beans, matching updateResource,
        // which creates JRun entries only for them.
        if (currentBean instanceof JRunMessageDrivenBean) {
        	Util.setControlEnable(mdbDestinationLbl, mdbDestinationFld, true);
        }
        else {
        	Util.setControlEnable(mdbDestinationLbl, mdbDestinationFld, false);
        }
    }
    
    /**
     * Writes nothing itself; it only resets modified, so isModified reports false until the next
     * add, change or delete.
     */
    public void saveDD() throws Exception {
        //'reset' changed flag
        modified = false;
    }
    
    public void setUIState(boolean state) {
        // Disabling the panel also clears the form; enabling it keeps whatever the form holds.
        if (state == false) clear();
        Util.setUIState(this, state);
    }

    public boolean hasRequiredFields() {
        // The form has no required fields at the panel level, so this always reports true and
        // getErrorMessage returns an empty string.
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
     * Checks the name, then the type, and reports only the first empty one; with both empty, only
     * the name message is shown. An error changes nothing in the model. Otherwise a chosen row is
     * rewritten in place and the table reloaded, or else a new reference is appended to the bean.
     */
    public void updateResource() {
        boolean error       = false;
        String  errormsg    = "";
        
        //validate fields
        if (Util.isNullString(resNameFld.getText())) {
            error       = true;
            errormsg    = RB.getString(ResourceEnvRefPanel.class, "RESOURCENAME_NOT_EMPTY");
        }
        
        if (error == false && Util.isNullString(resTypeFld.getText())) {
            error       = true;
            errormsg    = RB.getString(ResourceEnvRefPanel.class, "RESOURCETYPE_NOT_EMPTY");
        }
        
        // After a delete, currentref is null and rowChosen is false, so this path is skipped and
        // the form contents are added as a new reference.
        if (error == false && rowChosen == true && currentref != null) {
            //this is a modification
            modified = true;
            
            currentref.setName(resNameFld.getText());
            currentref.setDescription(resDescFld.getText());
            currentref.setType(resTypeFld.getText());
            
            // jruncurrentref was looked up at click time; when none matched, only the standard
            // reference changes. Its name follows the reference's, so it is found again.
            if(jruncurrentref != null) {
            	jruncurrentref.setName(resNameFld.getText());
            	jruncurrentref.setMdbDestination(mdbDestinationFld.getText());
            }
            
            //update the table
            loadResourceEnvReferences();
        }
        else if(error == false) {
            //add the new resource 
            modified = true;
            
            ResourceEnvReference    newref  = new ResourceEnvReference();
            
            newref.setName(resNameFld.getText());
            newref.setDescription(resDescFld.getText());
            newref.setType(resTypeFld.getText());
            
            currentBean.addResourceEnvReference(newref);
            
            //add jrun entry if this is an mdb
            if (currentBean instanceof JRunMessageDrivenBean) {
                // For a message-driven bean, a JRun entry is created alongside the new reference,
                // with both its name and JNDI name set to the entered name and its destination
                // taken from the form.
                JRunEjbJarBean              jrunEjbJarBean  = JRunWizardManager.getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);
                JRunResourceEnvReference    jrunnewref      = new JRunResourceEnvReference();
                
                jrunnewref.setName(resNameFld.getText());
                jrunnewref.setJndiName(resNameFld.getText());
                jrunnewref.setMdbDestination(mdbDestinationFld.getText());
                
                jrunEjbJarBean.addJRunResourceEnvReference(jrunnewref);
            }
        }
        
        if (error == true) {
            wizard.showMessage(errormsg);
        }
    }
    
    public void deleteResource() {
        // Removes the reference at the selected row from the bean, resets the form to add mode,
        // and for a message-driven bean also removes the JRun entry at the same index.
        int selectedrow = allResRefs.getSelectedRow();
        
        if (selectedrow != -1 && currentBean != null) {
            modified = true;
            
            ArrayList resrefs   = currentBean.getResourceEnvRefs();
            // The row index maps directly to the bean's list because the table was filled in list
            // order.
            currentref          = (ResourceEnvReference) resrefs.get(selectedrow);
            
            //remove it
            currentBean.removeResourceEnvReference(currentref);
            currentref = null;

            // newResource clears rowChosen and switches the buttons to ADD, so a following update
            // creates an entry.
            newResource();
            
            //check if it is an mdb and remove the JRun entry
            if (currentBean instanceof JRunMessageDrivenBean) {
                JRunEjbJarBean  jrunEjbJarBean  = JRunWizardManager.getJRunWizardManager().getEJBProject().getJRunEnterpriseBean(currentBean);
                ArrayList       jrunResEnvRefs   = jrunEjbJarBean.getJRunResourceEnvRefs();
                
                // The JRun list is pruned by the same row index rather than by name, and the size
                // check skips removal when the index is past its end; for example, row 2 with only
                // two JRun entries removes none.
                if (selectedrow < jrunResEnvRefs.size()) {
                    jrunResEnvRefs.remove(selectedrow);
                }
            }
        }
    }
    
    public void newResource() {
        clear();
        resPanel.setState(ResourceButtonPanel.ADD);
    }
    
    /**
     * Leaves no top margin and 10 pixels on the left, bottom and right.
     */
    public Insets getInsets() {
        return new Insets(0, 10, 10, 10);
    }
}
