/*
 * Edits the security roles of the project's assembly descriptor through a name and description
 * form, a ResourceButtonPanel and a table listing every role. setEJBProject takes the descriptor
 * and fills the table. Clicking a row copies that role into the fields and puts the buttons in
 * update state, so the next updateResource edits that role instead of adding one. Row i of the
 * table always stands for element i of the descriptor's role list, so the table has to be rebuilt
 * after that list changes. Any table model event sets the modified flag, and the reload paths
 * reset or restore it.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.AssemblyDescriptor;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.MethodPermission;
import solberel.ide.model.SecurityRole;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class SecurityRolePanel
  extends JRunWizardAbstractPanel
  implements TableModelListener
{
  private JRunWizardManager wizmgr = null;
  /**
   * Role picked by the last click on a table row; updateResource edits it only while rowChosen is
   * also true.
   */
  private SecurityRole currentrole = null;
  /**
   * Holds the roles and method permissions; it stays null until setEJBProject gets a non-null
   * project, and while it is null the table stays empty.
   */
  private AssemblyDescriptor assemblyDesc = null;
  private JTextField secroleDescFld = new JTextField(20);
  private DescriptionButton secroleDescBtn = null;
  private JTextField roleNameFld = new JTextField(20);
  /**
   * Column headers, role name then description; each row vector built in loadSecurityRoles must
   * follow this order.
   */
  private String[] tablecolumns = { RB.getString(SecurityRolePanel.class, "UI_SECROLE_COL_ROLENAME"), RB.getString(SecurityRolePanel.class, "UI_SECROLE_COL_DESC") };
  private ResourceButtonPanel resPanel = null;
  private EJBTableModel tablemodel = new EJBTableModel(this.tablecolumns);
  private JTable allSecRoles = new JTable(this.tablemodel);
  /**
   * True after a row click and false after clear; it decides whether updateResource edits
   * currentrole or adds a new role.
   */
  private boolean rowChosen = false;
  private JRunWizardUI wizardui = null;
  private JLabel roleNameLbl = new JLabel(RB.getString(SecurityRolePanel.class, "UI_SECROLE_LBL_ROLENAME"));
  private JLabel roleDescLbl = new JLabel(RB.getString(SecurityRolePanel.class, "UI_COMMON_LBL_DESC"));
  
  /**
   * No top margin and 10 pixels on the other three sides.
   */
  public Insets getInsets()
  {
    return new Insets(0, 10, 10, 10);
  }
  
  public SecurityRolePanel(JRunWizard wizard, JRunWizardManager wizmgr)
  {
    super(wizard, wizmgr);
    // The vertical box stacks the form-and-buttons panel above the scrolling table.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    this.secroleDescBtn = new DescriptionButton(this.secroleDescFld);
    this.resPanel = new ResourceButtonPanel(this);
    
    FormPanel secRolePanel = new FormPanel(10, 5, 5, 5);
    secRolePanel.add(new JLabel(), 1, 1);
    
    secRolePanel.add(this.roleNameLbl, this.roleNameFld, 2, 1);
    secRolePanel.add(this.roleDescLbl, this.secroleDescFld, 3, 1);
    secRolePanel.add(this.secroleDescBtn, 3, 1);
    
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(5, 5));
    mainPanel.add("North", secRolePanel);
    mainPanel.add("Center", this.resPanel);
    
    add(mainPanel);
    // A small preferred viewport of 100 by 100 keeps the table from claiming most of the box
    // layout's height.
    this.allSecRoles.setPreferredScrollableViewportSize(new Dimension(100, 100));
    JScrollPane scrollPane = new JScrollPane(this.allSecRoles);
    add(scrollPane);
    
    addUIListeners();
    
    // Listeners are registered only after every component exists; the table model listener makes
    // each row change mark the panel as modified.
    wizmgr.addModelListener(this);
    this.tablemodel.addTableModelListener(this);
  }
  
  private boolean modified = false;
  
  public void tableChanged(TableModelEvent tme)
  {
    this.modified = true;
  }
  
  /**
   * Only change type 6 is handled, by rebuilding the table; updateResource fires this type after
   * editing a role, and every other type is ignored.
   */
  public void modelChanged(EJBModelEvent ejbe)
  {
    switch (ejbe.getChangeType())
    {
    case 6: 
      loadSecurityRoles();
    }
  }
  
  /**
   * Empties the table and adds one row per role in list order, which keeps row indexes equal to
   * list indexes for the click and delete handlers.
   */
  private void loadSecurityRoles()
  {
    this.tablemodel.removeAllRows();
    if (this.assemblyDesc != null)
    {
      ArrayList secRoles = this.assemblyDesc.getSecurityRoles();
      Iterator iter = secRoles.iterator();
      while (iter.hasNext())
      {
        SecurityRole newentry = (SecurityRole)iter.next();
        Vector v = new Vector();
        v.add(newentry.getRoleName());
        // long descriptions are shortened for the table
        if ((newentry.getDescription() != null) && (newentry.getDescription().length() > 25))
        {
          // A 30-character description shows as its first 20 characters plus "...", 23 in all;
          // descriptions of 21 to 25 characters are shown whole.
          String shortDesc = newentry.getDescription().substring(0, 20) + "...";
          v.add(shortDesc);
        }
        else if (newentry.getDescription() != null)
        {
          v.add(newentry.getDescription());
        }
        else
        {
          // A null description becomes an empty cell, so every row has both columns.
          v.add("");
        }
        this.tablemodel.addRow(v);
      }
    }
  }
  
  private void addUIListeners()
  {
    this.allSecRoles.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent me)
      {
        int selectedrow = SecurityRolePanel.this.allSecRoles.getSelectedRow();
        // getSelectedRow returns -1 when the click left no row selected, and then nothing changes.
        if (selectedrow != -1)
        {
          SecurityRolePanel.this.rowChosen = true;
          ArrayList secroles = SecurityRolePanel.this.assemblyDesc.getSecurityRoles();
          // The table row index is used directly as the index into the descriptor's role list.
          SecurityRolePanel.this.currentrole = ((SecurityRole)secroles.get(selectedrow));
          SecurityRolePanel.this.secroleDescFld.setText(SecurityRolePanel.this.currentrole.getDescription());
          SecurityRolePanel.this.roleNameFld.setText(SecurityRolePanel.this.currentrole.getRoleName());
          // Update state makes the next action edit this role instead of creating one.
          SecurityRolePanel.this.resPanel.setState(ResourceButtonPanel.UPDATE);
        }
      }
    });
  }
  
  /**
   * Empties the fields, deselects the table and drops rowChosen so the next updateResource adds a
   * role; currentrole itself is left as it was.
   */
  public void clear()
  {
    this.secroleDescFld.setText("");
    this.roleNameFld.setText("");
    
    this.allSecRoles.clearSelection();
    this.rowChosen = false;
  }
  
  /**
   * A null project is ignored and the previous descriptor stays. The flag is reset after the
   * reload because filling the table fires table model events.
   */
  public void setEJBProject(EJBProject obj)
  {
    if (obj != null)
    {
      this.assemblyDesc = obj.getAssemblyDescriptor();
      loadSecurityRoles();
      this.modified = false;
    }
  }
  
  private EJBean currentBean = null;
  
  /**
   * The bean is only stored; the roles come from the descriptor, so they are reloaded unchanged. A
   * null bean is ignored.
   */
  public void setBean(EJBean bean)
  {
    if (bean == null) {
      return;
    }
    this.currentBean = bean;
    
    clear();
    loadSecurityRoles();
    this.modified = false;
  }
  
  /**
   * Only resets the modified flag; nothing is written here.
   */
  public void saveDD()
    throws Exception
  {
    this.modified = false;
  }
  
  /**
   * Disabling clears the fields and the selection first. The table is reloaded in both cases; the
   * reload is no edit, so the modified flag keeps its value.
   */
  public void setUIState(boolean enable)
  {
    boolean wasModified = this.modified;
    if (!enable) {
      clear();
    }
    Util.setUIState(this, enable);
    loadSecurityRoles();
    this.modified = wasModified;
  }
  
  /**
   * Always true; the single check, for an empty role name, happens in updateResource.
   */
  public boolean hasRequiredFields()
  {
    return true;
  }
  
  public String getErrorMessage()
  {
    return "";
  }
  
  public boolean isModified()
  {
    return this.modified;
  }
  
  /**
   * An empty name field, as judged by Util.isNullString, shows a message and changes nothing. With
   * a chosen row the role is renamed; otherwise a new role is appended to the descriptor.
   */
  public void updateResource()
  {
    boolean error = false;
    String errormsg = "";
    if (Util.isNullString(this.roleNameFld.getText()))
    {
      error = true;
      errormsg = RB.getString(solberel.ide.ui.SecurityRolePanel.class, "EMPTY_ROLE_NAME");
    }
    if ((!error) && (this.rowChosen) && (this.currentrole != null))
    {
      // The old name is kept so the method permissions still holding it can be found after the
      // rename.
      String oldName = this.currentrole.getRoleName();
      this.currentrole.setRoleName(this.roleNameFld.getText());
      this.currentrole.setDescription(this.secroleDescFld.getText());
      // the role's method permissions take the new name, and the permission columns are rebuilt
      Iterator iter = this.assemblyDesc.getMethodPermissions().iterator();
      while (iter.hasNext()) {
        // Collections.replaceAll swaps every occurrence in each permission, so renaming admin to
        // root turns the list [admin, user] into [root, user].
        Collections.replaceAll(((MethodPermission)iter.next()).getRoleNames(), oldName, this.currentrole.getRoleName());
      }
      // Change type 6 is the same type that modelChanged reacts to; the table is then rebuilt
      // directly as well.
      super.wizmgr.getEJBProject().fireModelChange(new EJBModelEvent(6));
      loadSecurityRoles();
    }
    else if (!error)
    {
      // Runs whenever no row is chosen, including after newResource or clear.
      SecurityRole newrole = new SecurityRole();
      newrole.setRoleName(this.roleNameFld.getText());
      newrole.setDescription(this.secroleDescFld.getText());
      this.assemblyDesc.addSecurityRole(newrole);
    }
    if (error) {
      this.wizard.showMessage(errormsg);
    }
  }
  
  public void deleteResource()
  {
    // Works from the current table selection, not from rowChosen.
    int selectedrow = this.allSecRoles.getSelectedRow();
    if (selectedrow != -1)
    {
      ArrayList secroles = this.assemblyDesc.getSecurityRoles();
      this.currentrole = ((SecurityRole)secroles.get(selectedrow));
      // the role leaves its method permissions; a permission left without roles goes too
      Iterator iter = this.assemblyDesc.getMethodPermissions().iterator();
      while (iter.hasNext()) {
        ArrayList roleNames = ((MethodPermission)iter.next()).getRoleNames();
        // removeAll takes out every copy of the name. The permission is dropped only if this call
        // removed something and left the list empty: [admin] becomes [] and goes, [admin, user]
        // becomes [user] and stays, and a permission that was already empty stays.
        if (roleNames.removeAll(Collections.singleton(this.currentrole.getRoleName())) && roleNames.isEmpty()) {
          iter.remove();
        }
      }
      // The role leaves the descriptor only after the permissions have been cleaned.
      this.assemblyDesc.removeSecurityRole(this.currentrole);
      this.currentrole = null;
      newResource();
    }
  }
  
  /**
   * Clears the form and puts the buttons in add state, so the next updateResource creates a role.
   */
  public void newResource()
  {
    clear();
    this.resPanel.setState(ResourceButtonPanel.ADD);
  }
}
