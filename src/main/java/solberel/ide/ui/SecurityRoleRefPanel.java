/*
 * Edits the security role references of the current bean, each made of a role name, a role link
 * and a description. setBean picks the bean and fills a table of name and link. A row click copies
 * that reference into the fields and puts the buttons in update state. updateResource then edits
 * the reference or appends a new one, and deleteResource removes the selected one. Row i always
 * stands for element i of the bean's reference list. The modified flag is set directly by the
 * update and delete paths, not by table events.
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
import solberel.ide.model.SecurityRoleReference;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class SecurityRoleRefPanel
  extends JRunWizardAbstractPanel
{
  /**
   * Reference picked by the last row click; updateResource edits it only while rowChosen is true.
   */
  private SecurityRoleReference currentref = null;
  
  private JTextField secroleDescFld = new JTextField(20);
  private DescriptionButton secroleDescBtn = null;
  private JTextField roleNameFld = new JTextField(20);
  private JTextField roleLinkFld = new JTextField(20);
  /**
   * The table shows only name and link; a description appears only in its field, after a row is
   * clicked.
   */
  private String[] tablecolumns = { RB.getString(SecurityRoleRefPanel.class, "UI_SECROLEREF_COL_ROLENAME"), RB.getString(SecurityRoleRefPanel.class, "UI_SECROLEREF_COL_ROLELINK") };
  private ResourceButtonPanel resPanel = null;
  private EJBTableModel tablemodel = new EJBTableModel(this.tablecolumns);
  private JTable allSecRoleRefs = new JTable(this.tablemodel);
  private boolean rowChosen = false;
  
  private JLabel roleNameLbl = new JLabel(RB.getString(SecurityRoleRefPanel.class, "UI_SECROLEREF_LBL_ROLENAME"));
  private JLabel roleLinkLbl = new JLabel(RB.getString(SecurityRoleRefPanel.class, "UI_SECROLEREF_LBL_ROLELINK"));
  private JLabel refDescLbl = new JLabel(RB.getString(SecurityRoleRefPanel.class, "UI_SECROLEREF_LBL_REFDESC"));
  
  public Insets getInsets()
  {
    return new Insets(0, 10, 10, 10);
  }
  
  public SecurityRoleRefPanel(JRunWizard wizard, JRunWizardManager wizmgr)
  {
    super(wizard, wizmgr);
    
    // The form and buttons sit at the top and the table fills the rest, with a 20 pixel vertical
    // gap between them.
    setLayout(new BorderLayout(5, 20));
    
    this.secroleDescBtn = new DescriptionButton(this.secroleDescFld);
    this.resPanel = new ResourceButtonPanel(this);
    
    FormPanel secRolePanel = new FormPanel(4, 8, 8, 8);
    secRolePanel.add(this.roleNameLbl, this.roleNameFld, 1, 1);
    secRolePanel.add(this.roleLinkLbl, this.roleLinkFld, 2, 1);
    secRolePanel.add(this.refDescLbl, this.secroleDescFld, 3, 1);
    secRolePanel.add(this.secroleDescBtn, 3, 1);
    
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(5, 5));
    mainPanel.add("North", secRolePanel);
    mainPanel.add("Center", this.resPanel);
    add("North", mainPanel);
    
    JScrollPane scrollPane = new JScrollPane(this.allSecRoleRefs);
    add("Center", scrollPane);
    
    addUIListeners();
    
    // Only model events are watched here; no table model listener is added, so reloading the table
    // leaves the modified flag alone.
    wizmgr.addModelListener(this);
  }
  
  /**
   * Only change type 4 rebuilds the table; every other type is ignored.
   */
  public void modelChanged(EJBModelEvent ejbe)
  {
    switch (ejbe.getChangeType())
    {
    case 4: 
      loadSecurityRoleReferences();
    }
  }
  
  /**
   * One row per reference in the bean's list order, so row indexes match list indexes; before any
   * bean is set the table stays empty.
   */
  private void loadSecurityRoleReferences()
  {
    this.tablemodel.removeAllRows();
    if (this.currentBean != null)
    {
      ArrayList secRoleRefs = this.currentBean.getSecurityRoleRefs();
      Iterator iter = secRoleRefs.iterator();
      while (iter.hasNext())
      {
        SecurityRoleReference newentry = (SecurityRoleReference)iter.next();
        Vector v = new Vector();
        v.add(newentry.getRoleName());
        v.add(newentry.getRoleLink());
        this.tablemodel.addRow(v);
      }
    }
  }
  
  private void addUIListeners()
  {
    this.allSecRoleRefs.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent me)
      {
        int selectedrow = SecurityRoleRefPanel.this.allSecRoleRefs.getSelectedRow();
        // Clicks are ignored until setBean has supplied a bean.
        if ((selectedrow != -1) && (SecurityRoleRefPanel.this.currentBean != null))
        {
          SecurityRoleRefPanel.this.rowChosen = true;
          ArrayList secrolerefs = SecurityRoleRefPanel.this.currentBean.getSecurityRoleRefs();
          // The row index is used directly as the index into the bean's reference list.
          SecurityRoleRefPanel.this.currentref = ((SecurityRoleReference)secrolerefs.get(selectedrow));
          SecurityRoleRefPanel.this.secroleDescFld.setText(SecurityRoleRefPanel.this.currentref.getDescription());
          SecurityRoleRefPanel.this.roleNameFld.setText(SecurityRoleRefPanel.this.currentref.getRoleName());
          SecurityRoleRefPanel.this.roleLinkFld.setText(SecurityRoleRefPanel.this.currentref.getRoleLink());
          SecurityRoleRefPanel.this.resPanel.setState(ResourceButtonPanel.UPDATE);
        }
      }
    });
  }
  
  /**
   * Empties all three fields, deselects the table and drops rowChosen; currentref is left as it
   * was.
   */
  public void clear()
  {
    this.secroleDescFld.setText("");
    this.roleNameFld.setText("");
    this.roleLinkFld.setText("");
    
    this.allSecRoleRefs.clearSelection();
    this.rowChosen = false;
  }
  
  /**
   * Empty, because this panel takes its data only from setBean.
   */
  public void setEJBProject(EJBProject obj)
  {
  }
  
  private EJBean currentBean = null;
  
  /**
   * A null bean is ignored and the previous bean stays; the modified flag is not reset here.
   */
  public void setBean(EJBean bean)
  {
    if (bean == null) {
      return;
    }
    this.currentBean = bean;
    
    clear();
    loadSecurityRoleReferences();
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
   * Disabling empties the fields and the selection first; the table keeps its rows.
   */
  public void setUIState(boolean enable)
  {
    if (!enable) {
      clear();
    }
    Util.setUIState(this, enable);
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
  
  private boolean modified = false;
  
  public boolean isModified()
  {
    return this.modified;
  }
  
  /**
   * An empty role name shows a message and changes nothing. With a chosen row the reference is
   * edited in place and the table rebuilt; otherwise a new reference is appended to the current
   * bean.
   */
  public void updateResource()
  {
    boolean error = false;
    String errormsg = "";
    if (Util.isNullString(this.roleNameFld.getText()))
    {
      error = true;
      errormsg = RB.getString(solberel.ide.ui.SecurityRoleRefPanel.class, "ROLENAME_NOT_EMPTY");
    }
    if ((!error) && (this.rowChosen) && (this.currentref != null))
    {
      // The flag is set before the edit, so saveDD has something to clear.
      this.modified = true;
      this.currentref.setRoleName(this.roleNameFld.getText());
      this.currentref.setDescription(this.secroleDescFld.getText());
      this.currentref.setRoleLink(this.roleLinkFld.getText());
      loadSecurityRoleReferences();
    }
    else if (!error)
    {
      this.modified = true;
      SecurityRoleReference newref = new SecurityRoleReference();
      newref.setRoleName(this.roleNameFld.getText());
      newref.setDescription(this.secroleDescFld.getText());
      newref.setRoleLink(this.roleLinkFld.getText());
      this.currentBean.addSecurityRoleReference(newref);
    }
    if (error) {
      this.wizard.showMessage(errormsg);
    }
  }
  
  /**
   * Acts on the current table selection and needs a bean; the removed reference is looked up by
   * row index as in the click handler.
   */
  public void deleteResource()
  {
    int selectedrow = this.allSecRoleRefs.getSelectedRow();
    if ((selectedrow != -1) && (this.currentBean != null))
    {
      this.modified = true;
      ArrayList secrolerefs = this.currentBean.getSecurityRoleRefs();
      this.currentref = ((SecurityRoleReference)secrolerefs.get(selectedrow));
      this.currentBean.removeSecurityRoleReference(this.currentref);
      this.currentref = null;
      // Returns the form to add state after the removal.
      newResource();
    }
  }
  
  /**
   * Clears the form and puts the buttons in add state, so the next updateResource creates a
   * reference.
   */
  public void newResource()
  {
    clear();
    this.resPanel.setState(ResourceButtonPanel.ADD);
  }
}
