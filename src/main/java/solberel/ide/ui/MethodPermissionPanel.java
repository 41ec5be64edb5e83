/*
 * Edits which security roles may call each method of the current bean as a checkbox table: column
 * 0 holds the method, column 1 its interface, each further column one security role from the
 * assembly descriptor, and row 0 is a "*" row for all methods. setEJBProject takes the descriptor
 * and builds the columns through loadRoles, setBean fills the rows from the descriptor's method
 * permissions, and saveDD writes the checkboxes back by adding or removing methods in those
 * permissions or creating new ones. A descriptor must be set before setBean or saveDD. Any table
 * edit sets modified; loading, clearing and saving reset it.
 */
package solberel.ide.ui;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.AssemblyDescriptor;
import solberel.ide.model.BeanMethod;
import solberel.ide.model.EJBMethod;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.MethodPermission;
import solberel.ide.model.SecurityRole;
import solberel.ide.util.EJBUtil;
import solberel.util.RB;

public class MethodPermissionPanel extends JRunWizardAbstractPanel 
                                   implements TableModelListener {
    // global data members
    private AssemblyDescriptor assemblyDesc = null;
    /**
     * Null until loadRoles runs with a descriptor; each loadRoles run replaces it with a new model
     * so the role columns follow the current role list.
     */
    private MethodTableModel tablemodel = null;
    private JTable allMethodsTbl = new JTable();
    
    /**
     * Keeps a 10 pixel margin on every side of the panel.
     */
    public Insets getInsets() {
        return new Insets(10, 10, 10, 10);
    }
    
    public MethodPermissionPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        super(wizard, wizmgr);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // allow horizontal scrolling
        allMethodsTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        allMethodsTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(allMethodsTbl);
        scrollPane.getHorizontalScrollBar().setBorder(BorderFactory.createRaisedBevelBorder());
        add(scrollPane);

        //load roles
        loadRoles();

        // register as a listener
        wizmgr.addModelListener(this);
        
    }//end Constructor

    /**
     * Set by tableChanged, which also fires when setBean or loadRoles add or remove rows from
     * code, which is why setBean, clear, setEJBProject and saveDD reset it afterwards.
     */
    private boolean modified = false;

    // interface methods
    public void tableChanged(TableModelEvent tme) {
        modified = true;
    }
    
    public void modelChanged(EJBModelEvent ejbe) {
        // Only events whose change type is 6 rebuild the columns; all others are ignored.
        if (ejbe.getChangeType() == 6) {
            loadRoles();
        }
    }

    /**
     * Empties the old model first, then, when a descriptor is set, builds a fresh model with the
     * two fixed columns plus one per security role in descriptor order, and refills the rows for
     * the current bean. Without a descriptor the old, now empty model stays in place.
     */
    public void loadRoles() {
        if (tablemodel != null) {
            tablemodel.removeAllRows();
        }
        
        if (assemblyDesc != null) {
            tablemodel = new MethodTableModel();
            allMethodsTbl.setModel(tablemodel);

            //create the first two columns
            tablemodel.addColumn(RB.getString(MethodPermissionPanel.class, "UI_CONTTRANS_COL_METHOD"));
            tablemodel.addColumn(RB.getString(MethodPermissionPanel.class, "UI_CONTTRANS_COL_METHODINTF"));
            
            //create all remaining columns for available security roles
            ArrayList secRoles = assemblyDesc.getSecurityRoles();
            // Role columns start at index 2, each headed by its role name, which saveDD reads back
            // from the header to find the role.
            Iterator iter = secRoles.iterator();
            while (iter.hasNext()) {
                SecurityRole newentry = (SecurityRole)iter.next();
                tablemodel.addColumn(newentry.getRoleName());
            }

            TableColumn column = null;
            // Column 0 gets 150 pixels and the rest 100; with auto resize off the table keeps
            // these widths and scrolls sideways instead.
            for (int i = 0; i < allMethodsTbl.getColumnCount(); i++) {
                column = allMethodsTbl.getColumnModel().getColumn(i);
                if (i == 0) {
                    column.setPreferredWidth(150); //method name
                }
                else {
                    column.setPreferredWidth(100); //all others
                }
            }

            // Attached after the columns are added, so building the headers does not mark the
            // panel modified.
            tablemodel.addTableModelListener(this);

            // Refills the rows under the new columns for the bean already shown.
            if (currentBean != null) {
                setBean(currentBean);
            }
        }
    }
    
    /**
     * Kept even when no table exists so loadRoles can refill it later; saveDD writes permissions
     * under this bean's ejb-name.
     */
    private EJBean currentBean = null;
    public void setEJBProject(EJBProject obj) {
        // A null project is ignored and the previous descriptor stays.
        if (obj != null) {
            assemblyDesc = obj.getAssemblyDescriptor();
            
            loadRoles();
            
            modified = false;
        }
    }
    
    /**
     * A null bean is stored and the method returns at once, leaving the current rows. Otherwise a
     * role cell is checked when some permission granting that role lists an entry of this bean
     * equal to the row's method, and a "*" entry of this bean in such a permission that does not
     * equal the first method checks that role in the wildcard row.
     */
    public void setBean(EJBean bean) {
        currentBean = bean;
        if (currentBean == null) {
            return;
        }
        
        if (tablemodel != null) {
            tablemodel.removeAllRows();
        }

        // The wildcard row gets "*" and an empty interface. Its role cells are added only while
        // the first method is processed.
        Vector wildCardRow = new Vector();
        wildCardRow.add("*");
        wildCardRow.add("");
        try {
            BeanMethod[] allmethods = wizmgr.getBeanMethods(bean);
            // Null: the interfaces declare no methods of their own. One pass with no method then
            // fills the "*" row alone.
            if (allmethods == null)
                allmethods = new BeanMethod[1];

            ArrayList secRoles = assemblyDesc.getSecurityRoles();
            ArrayList methodPerms = assemblyDesc.getMethodPermissions();
            Vector datarow = null;
            SecurityRole secrole = null;

            // For 2 roles and 3 methods this builds 3 rows of 4 cells each, plus 2 role cells
            // appended to the wildcard row during the first pass.
            for (int i = 0; i < allmethods.length; i++) {
                datarow = new Vector();

                // The BeanMethod object itself goes in column 0; saveDD casts it back from there.
                datarow.add(allmethods[i]);
                datarow.add(allmethods[i] == null ? "" : allmethods[i].getMethodIntf());

                Iterator iter1 = secRoles.iterator();

                while (iter1.hasNext()) {
                    secrole = (SecurityRole)iter1.next();
                    boolean roleSelected = false;
                    boolean wildCardSelected = false;
                    MethodPermission methodperm = null;

                    Iterator iter2 = methodPerms.iterator();
                    while (iter2.hasNext()) {
                        methodperm = (MethodPermission)iter2.next();
                        ArrayList permRoles = methodperm.getRoleNames();
                        Iterator iter3 = permRoles.iterator();

                        while (iter3.hasNext()) {
                            String methodPermRole = (String)iter3.next();
                            if (methodPermRole.equals(secrole.getRoleName())) {

                                ArrayList permMethods = methodperm.getMethods();
                                Iterator iter4 = permMethods.iterator();
                                while (iter4.hasNext()) {

                                    EJBMethod ejbmethod = (EJBMethod)iter4.next();
                                    String ejbName = ejbmethod.getEjbName();
                                    String methodName = ejbmethod.getMethodName();
                                    
                                    // Only entries with this bean's ejb-name count, and they are
                                    // compared with the wildcard flag off.
                                    if (ejbName.equals(bean.getEjbName())) {
                                        if (EJBUtil.methodsAreEqual(allmethods[i], 
                                                                    ejbmethod, false)) {
                                            roleSelected = true;
                                        }
                                        else {
                                            if (methodName.equals("*")) {
                                                wildCardSelected = true;
                                            }
                                        }

                                    }
                                }
                            }  
                        }
                    }
                    
                    if (i == 0 && wildCardSelected) {
                        wildCardRow.add(Boolean.TRUE);
                    }
                    else if (i == 0){
                        wildCardRow.add(Boolean.FALSE);
                    }
                    
                    if (roleSelected) {
                        datarow.add(Boolean.TRUE);
                    }
                    else {
                        datarow.add(Boolean.FALSE);
                    }
                }
                
                // The null placeholder from an empty method list never becomes a row, so only the
                // wildcard row appears then.
                if (tablemodel != null && allmethods[i] != null) {
                    tablemodel.addRow(datarow);
                }
            }
            if (tablemodel != null) {
                // Inserted last at index 0, so saveDD can treat row 0 as the wildcard row.
                tablemodel.insertRow(0, wildCardRow);
            }
        }
        catch (Exception e) {
            // On failure the rows added so far stay, without the wildcard row, and the message is
            // shown in the wizard.
            e.printStackTrace();
            wizard.showMessage(e.getLocalizedMessage());
        }
        
        modified = false;
    }
    
    /**
     * Leaves the panel with no current bean and no rows.
     */
    public void clear() {
        currentBean = null;
        if (tablemodel != null) {
            tablemodel.removeAllRows();
        }
        modified = false;
    }

    public void setUIState(boolean state) {
    
    }

    /**
     * Walks the table one role column at a time and, within a column, one row at a time, matching
     * each cell against the descriptor's permissions for that role. A checked cell is synced with
     * the first permission that grants the role: its equal entry for this bean gets the row's
     * interface, or a copy of the row's method is added. An unchecked cell has its first equal
     * entry removed from each permission that grants the role. The table, descriptor and current
     * bean must all be set.
     */
    public void saveDD() throws Exception {

        assemblyDesc.getSecurityRoles();
        
        // loop through each column starting below the method column
        for (int col = 2; col < tablemodel.getColumnCount(); col++) {
            String roleName = tablemodel.getColumnName(col);
                    
            // process one method at a time
            for (int row = 0; row < tablemodel.getRowCount(); row++) {
                
                // Every cell from column 2 holds a Boolean, as setBean adds one per role to each
                // row.
                boolean selectedValue = ((Boolean)tablemodel.getValueAt(row, col)).booleanValue();
                
                BeanMethod beanMethod = null;
                boolean wildCard = false;
                // Row 0 is the wildcard row: it has no BeanMethod, and comparisons and copies run
                // with the wildcard flag on.
                if (row == 0) {
                    wildCard = true;
                }
                else {
                    beanMethod = (BeanMethod)tablemodel.getValueAt(row, 0);
                }
                // Row 0 carries an empty string here, so a matched wildcard entry gets an empty
                // interface.
                String methodIntf = (String)tablemodel.getValueAt(row, 1);
                
                // newMethodPerm stays true only if no permission handled this cell. methodChanged
                // ensures only the first match for a selected cell is acted on; an unselected cell
                // loses its first match in each permission.
                boolean newMethodPerm = true;
                boolean methodChanged = false;

                // Fetched anew for every cell, so a permission created for an earlier row of this
                // column is found for later rows.
                ArrayList methodPerms = assemblyDesc.getMethodPermissions();
                Iterator iter1 = methodPerms.iterator();
                EJBMethod newmethod = null;
                while (iter1.hasNext()) {
                    MethodPermission methodperm = (MethodPermission)iter1.next();
                    ArrayList permRoles = methodperm.getRoleNames();

                    // determine if this method permission is for this permission
                    newmethod = null;
                    Iterator iter2 = permRoles.iterator();
                    while (iter2.hasNext()) {
                        String methodPermRole = (String)iter2.next();
                        
                        if (methodPermRole.equals(roleName) && selectedValue) {
                            ArrayList permMethods = methodperm.getMethods();
                            boolean foundMethod = false;
                            Iterator iter3 = permMethods.iterator();
                            while (iter3.hasNext()) {
                                EJBMethod ejbmethod = (EJBMethod)iter3.next();
                                String ejbName = ejbmethod.getEjbName();
                                
                                if (ejbName.equals(currentBean.getEjbName())) {
                                    newMethodPerm = false;
                                    // ok this method perm has this bean in it
                                                   
                                    // see if the method exists
                                    if (EJBUtil.methodsAreEqual(beanMethod, ejbmethod, wildCard)) {
                                        if (!methodChanged) {
                                            if (methodIntf != null &&
                                                !methodIntf.equals(ejbmethod.getMethodInterface())) {
                                                ejbmethod.setMethodInterface(methodIntf);
                                            }
                                            foundMethod = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // This permission grants the role but has no equal entry, even when it
                            // lists nothing for this bean, so a copy of the row's method is
                            // prepared and added to it below. For example, with one permission
                            // granting admin only to other beans, a checked admin cell adds this
                            // bean's method to that permission rather than creating a new one.
                            if (!foundMethod) {
                                methodChanged = true;
                                newMethodPerm = false;
                                newmethod = new EJBMethod();
                                newmethod.setEjbName(currentBean.getEjbName());
                                EJBUtil.copyMethod(beanMethod, newmethod, wildCard);
                            }
                            // Only the first occurrence of the role in this permission's role list
                            // is handled.
                            break;
                        }
                        else if (methodPermRole.equals(roleName) && !selectedValue) {
                            ArrayList permMethods = methodperm.getMethods();
                            Iterator iter3 = permMethods.iterator();
                            while (iter3.hasNext()) {
                                EJBMethod ejbmethod = (EJBMethod)iter3.next();
                                String ejbName = ejbmethod.getEjbName();
                                String methodName = ejbmethod.getMethodName();
                                
                                if (ejbName.equals(currentBean.getEjbName())) {
                                    // this method perm has this bean in it
                                    newMethodPerm = false;
                                    
                                    // remove this one
                                    if (EJBUtil.methodsAreEqual(beanMethod, ejbmethod, wildCard)) {
                                        // Only the first equal entry in this permission is
                                        // removed.
                                        if (newmethod == null) {
                                            methodChanged = true;
                                            newmethod = ejbmethod;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    if (methodChanged && selectedValue && newmethod != null) {
                        methodperm.addMethod(newmethod);
                    }
                    
                    if (methodChanged && !selectedValue && newmethod != null) {
                        methodperm.removeMethod(newmethod);
                    }
                    
                    // Stops at the first permission that granted the role (selected); an unselected
                    // cell is removed from every permission that grants it.
                    if (!newMethodPerm && selectedValue) {
                        break;
                    }
                }//end while

                // create a new method permission
                if (newMethodPerm && selectedValue) {
                    MethodPermission newpermission = new MethodPermission();
                    newpermission.addRole(roleName);
                    
                    newmethod = new EJBMethod();
                    newmethod.setEjbName(currentBean.getEjbName());
                    EJBUtil.copyMethod(beanMethod, newmethod, wildCard);
                    newpermission.addMethod(newmethod);
                    
                    assemblyDesc.addMethodPermission(newpermission);
                }
                
            }
        }

        modified = false;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean hasRequiredFields() {
        // Returns false, unlike the base panel's true.
        return false;
    }

    public String getErrorMessage() {
        return "";
    }
    
}//end class
