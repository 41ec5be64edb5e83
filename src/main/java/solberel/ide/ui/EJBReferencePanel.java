/*
 * Edits the EJB references of one bean in the wizard, with a form for name, type, home, remote,
 * link and description above a single-selection table of all that bean's references. setBean
 * stores the bean and fills the table, and a click on a row copies that reference into the form
 * and switches the button panel to update mode. updateResource then either writes the form into
 * the chosen reference or builds a new one and gives it to the bean, while deleteResource removes
 * the selected row's reference. The model listener reloads the table on change type 5, and
 * modified stays true until saveDD resets it.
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
import javax.swing.ListSelectionModel;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBReference;
import solberel.ide.model.EJBean;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class EJBReferencePanel extends JRunWizardAbstractPanel {

  /**
   * Reference copied into the form by the last row click; updateResource edits it in place only
   * while rowChosen is also true.
   */
  private EJBReference currentref = null;
  private JLabel refNameLbl = new JLabel(RB.getString(EJBReferencePanel.class, "UI_EJBREF_LBL_NAME"));
  private JLabel refTypeLbl = new JLabel(RB.getString(EJBReferencePanel.class, "UI_EJBREF_LBL_TYPE"));
  private JLabel homeIntLbl = new JLabel(RB.getString(EJBReferencePanel.class, "UI_EJBREF_LBL_HOME"));
  private JLabel remoteIntLbl = new JLabel(RB.getString(EJBReferencePanel.class, "UI_EJBREF_LBL_REMOTE"));
  private JLabel ejbLinkLbl = new JLabel(RB.getString(EJBReferencePanel.class, "UI_EJBREF_LBL_EJBLINK"));
  private JLabel refDescLbl = new JLabel(RB.getString(EJBReferencePanel.class, "UI_COMMON_LBL_DESC"));

  private JTextField refDescFld = new JTextField(20);
  private DescriptionButton refDescBtn = null;
  private JTextField homeFld = new JTextField(20);
  
  private JTextField refNameFld = new JTextField(20);
  private JTextField remoteFld = new JTextField(20);
  private JTextField ejbLinkFld = new JTextField(20);
  private JComboBox refTypeCombo = new JComboBox(EJBean.EJBTYPES);
  /**
   * Header order must match the order in which loadEJBReferences adds values to each row vector.
   */
  private String[] tablecolumns = {
                                     RB.getString(EJBReferencePanel.class, "UI_EJBREF_COL_REFNAME"),
                                     RB.getString(EJBReferencePanel.class, "UI_EJBREF_COL_REFTYPE"),
                                     RB.getString(EJBReferencePanel.class, "UI_EJBREF_COL_HOME"),
                                     RB.getString(EJBReferencePanel.class, "UI_EJBREF_COL_REMOTE"),
                                     RB.getString(EJBReferencePanel.class, "UI_EJBREF_COL_EJBLINK")
                                   };
  private ResourceButtonPanel resPanel = null;
  private EJBTableModel tablemodel = new EJBTableModel(tablecolumns);
  private JTable allEJBRefs = new JTable(tablemodel);

  public Insets getInsets() {
    return new Insets(0,10,10,10);
  }

  /**
   * Set by a row click and reset by clear(); it decides whether updateResource edits currentref or
   * adds a new reference.
   */
  private boolean rowChosen = false;

  public EJBReferencePanel(JRunWizard wizard, JRunWizardManager wizmgr) {
    super(wizard, wizmgr);
    setLayout(new BorderLayout(5,20));

    refDescBtn = new DescriptionButton(refDescFld);
    resPanel = new ResourceButtonPanel(this);
    FormPanel refsPanel = new FormPanel(4,8,8,8);

    refsPanel.add(refNameLbl, refNameFld, 1, 1);
    refsPanel.add(refTypeLbl, refTypeCombo, 1, 2);
    refsPanel.add(homeIntLbl, homeFld, 2, 1);
    refsPanel.add(remoteIntLbl, remoteFld, 3, 1);
    refsPanel.add(ejbLinkLbl, ejbLinkFld, 4, 1);
    refsPanel.add(refDescLbl, refDescFld, 5, 1);
    refsPanel.add(refDescBtn, 5, 1);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(5, 5));
    mainPanel.add("North", refsPanel);
    mainPanel.add("Center", resPanel);

    add("North", mainPanel);


    allEJBRefs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollPane = new JScrollPane(allEJBRefs);
    add("Center", scrollPane);

    addUIListeners();
    // Registers this panel so that modelChanged hears of model events.
    wizmgr.addModelListener(this);
  }

  public void modelChanged(EJBModelEvent ejbe) {
    // change type 5: EJB references changed
    if (ejbe.getChangeType() == 5) {
      loadEJBReferences();
    }
  }

  /**
   * Rebuilds the table from scratch with one row per reference, in list order, so table row i is
   * element i of getEjbRefs; the click handler and deleteResource rely on this. With no bean set,
   * the table stays empty.
   */
  private void loadEJBReferences() {

    // Emptied first so that repeated loads do not duplicate rows.
    tablemodel.removeAllRows();

    if (currentBean != null) {
      ArrayList ejbRefs = currentBean.getEjbRefs();
      Iterator iter = ejbRefs.iterator();
      while (iter.hasNext()) {
        EJBReference newentry = (EJBReference)iter.next();
        Vector v = new Vector();
        v.add(newentry.getName());
        v.add(newentry.getType());
        v.add(newentry.getHome());
        v.add(newentry.getRemote());
        v.add(newentry.getEjbLink());
        tablemodel.addRow(v);
      }
    }
  }

  private void addUIListeners() {
    allEJBRefs.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
           // A row index can be used directly as the list index because every reference is shown;
           // -1 means nothing is selected.
           int selectedrow = allEJBRefs.getSelectedRow();
           if ( selectedrow != -1  && currentBean != null) {
             rowChosen = true;
             ArrayList ejbrefs  = currentBean.getEjbRefs();
             currentref = (EJBReference)ejbrefs.get(selectedrow);
             refDescFld.setText(currentref.getDescription());
             homeFld.setText(currentref.getHome());
             refNameFld.setText(currentref.getName());
             remoteFld.setText(currentref.getRemote());
             ejbLinkFld.setText(currentref.getEjbLink());
             refTypeCombo.setSelectedItem(currentref.getType());
             // The button panel now offers update, matching rowChosen being true.
             resPanel.setState(ResourceButtonPanel.UPDATE);
           }
        }
      }
    );
  }

  /**
   * Resets every field, sets the type back to the first combo entry and drops the selection, so
   * the next updateResource adds rather than edits; currentref is left as it was.
   */
  public void clear() {
    refDescFld.setText("");
    homeFld.setText("");
    refNameFld.setText("");
    remoteFld.setText("");
    ejbLinkFld.setText("");
    refTypeCombo.setSelectedIndex(0);
    allEJBRefs.clearSelection();
    rowChosen = false;
  }

  /**
   * Intentionally empty; this panel works only from the bean given to setBean.
   */
  public void setEJBProject(EJBProject obj) {

  }

  private EJBean currentBean = null;
  public void setBean(EJBean bean) {

     // A null bean is ignored, so the previous bean and its table stay shown.
     if (bean == null) return;

     currentBean = bean;

     clear();
     loadEJBReferences();
  }

  /**
   * Writes nothing itself; it only marks the panel as no longer modified.
   */
  public void saveDD() throws Exception {
    modified = false;
  }

  public void setUIState(boolean enable) {

    // Disabling also empties the form so that no stale values remain in disabled fields.
    if (!enable) clear();
    Util.setUIState(this, enable);
  }

  public boolean hasRequiredFields() {
    return true;
  }

  public String getErrorMessage() {
    return "";
  }

  private boolean modified = false;
  public boolean isModified() {
    return modified;
  }


  /**
   * Checks name, then home, then remote, and reports only the first one that is empty; the link
   * and description may be blank. For example, name "ejb/Foo" with an empty home shows the
   * EJBREF_HOME_NOT_EMPTY message and changes nothing.
   */
  public void updateResource() {

    boolean error = false;
    String errormsg = "";

    if (Util.isNullString(refNameFld.getText())) {
      error =  true;
      errormsg = RB.getString(EJBReferencePanel.class, "EJBREF_NAME_NOT_EMPTY");
    }
    else if (Util.isNullString(homeFld.getText())) {
      error = true;
      errormsg = RB.getString(EJBReferencePanel.class, "EJBREF_HOME_NOT_EMPTY");
    }
    else if (Util.isNullString(remoteFld.getText())) {
      error = true;
      errormsg = RB.getString(EJBReferencePanel.class, "EJBREF_REMOTE_NOT_EMPTY");
    }

    if (!error) {
      // Edit path: a row was clicked since the last clear, so the form values overwrite that
      // reference.
      if (rowChosen && currentref != null) {
        modified = true;
        currentref.setName(refNameFld.getText());
        currentref.setDescription(refDescFld.getText());
        currentref.setHome(homeFld.getText());
        currentref.setRemote(remoteFld.getText());
        currentref.setEjbLink(ejbLinkFld.getText());
        currentref.setType((String)refTypeCombo.getSelectedItem());
        // Reloaded so that the table shows the edited values.
        loadEJBReferences();
      }
      else {
        modified = true;
        EJBReference newref = new EJBReference();
        newref.setName(refNameFld.getText());
        newref.setDescription(refDescFld.getText());
        newref.setHome(homeFld.getText());
        newref.setRemote(remoteFld.getText());
        newref.setEjbLink(ejbLinkFld.getText());
        newref.setType((String)refTypeCombo.getSelectedItem());
        // Unlike the edit path, this does not reload the table here; it refreshes through setBean
        // or a type 5 model event.
        currentBean.addEJBReference(newref);
      }
    }

    if (error) {
      wizard.showMessage(errormsg);
    }
  }

  /**
   * Uses the selected row as the list index, removes that reference from the bean, then resets the
   * form to add mode; nothing happens without a selection or a bean.
   */
  public void deleteResource() {

    int selectedrow = allEJBRefs.getSelectedRow();
    if ( selectedrow != -1  && currentBean != null) {
      modified = true;
      ArrayList ejbrefs  = currentBean.getEjbRefs();
      currentref = (EJBReference)ejbrefs.get(selectedrow);
      currentBean.removeEJBReference(currentref);
      // Cleared so that a later update cannot edit the removed object.
      currentref = null;
      newResource();
    }
  }


  /**
   * Empties the form and switches the button panel to add mode, so the next update creates a new
   * reference.
   */
  public void newResource() {

    clear();
    resPanel.setState(ResourceButtonPanel.ADD);
  }

}
