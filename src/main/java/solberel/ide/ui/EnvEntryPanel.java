/*
 * Edits the environment entries of one bean, with a name, type, value and description form above a
 * single-selection table. Entries whose names Util.matchJRunEnvEntry matches are kept out of the
 * table, so a row is resolved through the name in column 0 rather than by its index. A row click
 * loads that entry into the form and puts the button panel in update mode. updateResource then
 * edits that entry, or adds a new one when no row was chosen, and deleteResource removes the
 * selected entry. The table reloads on model change type 2, and modified stays true until saveDD
 * resets it.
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
import solberel.ide.model.EJBean;
import solberel.ide.model.EnvironmentEntry;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * EnvEntryPanel allows users to add environment entries
 * for a given EJB
 */
public class EnvEntryPanel extends JRunWizardAbstractPanel {

  /**
   * Entry copied into the form by the last row click, found by name; updateResource edits it in
   * place only while rowChosen is true.
   */
  private EnvironmentEntry currentenv = null;
  private JTextField envDescFld = new JTextField(20);
  private DescriptionButton envDescBtn = null;

  private JTextField envNameFld = new JTextField(20);
  private JTextField envValueFld = new JTextField(20);
  /**
   * Order must match the values added in loadEnvEntries; column 0 holds the name that row lookups
   * use.
   */
  private String[] tablecolumns = {
                                     RB.getString(EnvEntryPanel.class, "UI_ENVENTRY_COL_NAME"),
                                     RB.getString(EnvEntryPanel.class, "UI_ENVENTRY_COL_TYPE"),
                                     RB.getString(EnvEntryPanel.class, "UI_ENVENTRY_COL_VALUE")
                                   };
  private JComboBox envTypeCombo = new JComboBox(EnvironmentEntry.ENVTYPES);
  private ResourceButtonPanel resPanel = null;
  private EJBTableModel tablemodel = new EJBTableModel(tablecolumns);
  private JTable allEJBEnvs = new JTable(tablemodel);
  private JLabel envNameLbl = new JLabel(RB.getString(EnvEntryPanel.class, "UI_ENVENTRY_LBL_NAME"));
  private JLabel envTypeLbl = new JLabel(RB.getString(EnvEntryPanel.class, "UI_ENVENTRY_LBL_TYPE"));
  private JLabel envValueLbl = new JLabel(RB.getString(EnvEntryPanel.class, "UI_ENVENTRY_LBL_VALUE"));
  private JLabel envDescLbl = new JLabel(RB.getString(EnvEntryPanel.class, "UI_ENVENTRY_LBL_DESC"));

  /**
   * Constructor EnvEntryPanel allows the developer to add EnvironmentEntry to the
   * the current Bean
   *
   * @param wizard Reference to the main wizard
   * @param wizmgr Model wizard manager
   */

  public EnvEntryPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
    super(wizard, wizmgr);

    setLayout(new BorderLayout(5,20));
    envDescBtn = new DescriptionButton(envDescFld);
    resPanel = new ResourceButtonPanel(this);
    FormPanel envPanel = new FormPanel(4, 8, 8, 8);

    envPanel.add(envNameLbl, envNameFld, 1, 1);
    envPanel.add(envTypeLbl, envTypeCombo, 2, 1);
    envPanel.add(envValueLbl, envValueFld, 3, 1);
    envPanel.add(envDescLbl, envDescFld, 4, 1);
    envPanel.add(envDescBtn, 4, 1);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(5, 5));
    mainPanel.add("North", envPanel);
    mainPanel.add("Center", resPanel);

    add("North", mainPanel);

    allEJBEnvs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollPane = new JScrollPane(allEJBEnvs);
    add("Center", scrollPane);

    addUIListeners();
    wizmgr.addModelListener(this);
  }

  /**
   * Reloads the environment entries when they have changed
   *
   * @param ejbe EJBModelEvent
   */

  public void modelChanged(EJBModelEvent ejbe) {
    // change type 2: environment entries changed
    if (ejbe.getChangeType() == 2) {
      loadEnvEntries();
    }
  }

  /**
   * Loads all the environment entries which belong to the current Bean,
   * skipping JRun-specific ones
   */

  private void loadEnvEntries() {

    // Emptied first so that repeated loads do not duplicate rows.
    tablemodel.removeAllRows();

    if (currentBean != null) {
      ArrayList envEntries = currentBean.getEnvEntries();
      Iterator iter = envEntries.iterator();
      while (iter.hasNext()) {
        EnvironmentEntry newentry = (EnvironmentEntry)iter.next();
        // Matching entries are skipped, so table row i need not be list element i. For example, if
        // the list holds a matched entry followed by "maxCount", then table row 0 is "maxCount",
        // which is list element 1.
        if (!Util.matchJRunEnvEntry(newentry.getName())) {
          Vector v = new Vector();
          v.add(newentry.getName());
          v.add(newentry.getType());
          v.add(newentry.getValue());
          tablemodel.addRow(v);
        }
      }
    }
  }

  /**
   * Set by a row click and reset by clear(); it decides between editing currentenv and adding a
   * new entry.
   */
  private boolean rowChosen = false;

  /**
   * Add listeners to the UI
   */

  private void addUIListeners() {
    allEJBEnvs.addMouseListener(
      new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
           int selectedrow = allEJBEnvs.getSelectedRow();
           if ( selectedrow != -1  && currentBean != null) {
             rowChosen = true;
             // Reads the name from the row because the filtering in loadEnvEntries breaks any
             // index match with the bean's list.
             String envName = (String)tablemodel.getValueAt(selectedrow, 0);
             currentenv = currentBean.getEnvEntry(envName);
             envNameFld.setText(currentenv.getName());
             envTypeCombo.setSelectedItem(currentenv.getType());
             envValueFld.setText(currentenv.getValue());
             envDescFld.setText(currentenv.getDescription());
             // Switches the buttons to update, matching rowChosen being true.
             resPanel.setState(ResourceButtonPanel.UPDATE);
           }
        }
      }
    );
  }

  public Insets getInsets() {
    return new Insets(0,10,10,10);
  }

  /**
   * Resets every field, sets the type to the first combo entry and drops the selection, so the
   * next updateResource adds; currentenv is left as it was.
   */
  public void clear() {
    envNameFld.setText("");
    envTypeCombo.setSelectedIndex(0);
    envValueFld.setText("");
    envDescFld.setText("");
    allEJBEnvs.clearSelection();
    rowChosen = false;
  }

  public void setEJBProject(EJBProject obj) {

  }

  private EJBean currentBean = null;

  /**
   * setBean overrides the parent to set the current Bean
   *
   * @param bean Current EJBean
   */

  public void setBean(EJBean bean) {

     // A null bean is ignored, keeping the previous bean and table.
     if (bean == null) return;

     currentBean = bean;

     clear();
     loadEnvEntries();
  }

  /**
   * Writes nothing itself; it only marks the panel as unmodified.
   */
  public void saveDD() throws Exception {
    modified = false;
  }

  public void setUIState(boolean enable) {

    // Disabling also empties the form.
    if (!enable) clear();
    Util.setUIState(this, enable);
  }

  public boolean hasRequiredFields() {
    return true;
  }

  public String getErrorMessage() {
    return "";
  }

  /**
   * Flag to indicate if the UI has been modified
   */

  private boolean modified = false;

  public boolean isModified() {
    return modified;
  }

  /**
   * Updates the selected environment entry or adds a new one
   */

  public void updateResource() {

    // Only the name is required; the type, value and description may be left empty.
    boolean error = false;
    String errormsg = "";

    // Check for empty Environment Entry name
    if (Util.isNullString(envNameFld.getText())) {
      error =  true;
      errormsg = RB.getString(EnvEntryPanel.class, "ENVNAME_NOT_EMPTY");
    }

    if (!error) {

      // Edit path: the form values overwrite the entry that was clicked.
      if (rowChosen && currentenv != null) {
        modified = true;
        currentenv.setName(envNameFld.getText());
        currentenv.setDescription(envDescFld.getText());
        currentenv.setType((String)envTypeCombo.getSelectedItem());
        currentenv.setValue(envValueFld.getText());
        // Reloaded so that the table shows the edited values.
        loadEnvEntries();
      }
       // Add a New Environment Entry
      else {
        modified = true;
        EnvironmentEntry newenv = new EnvironmentEntry();
        newenv.setName(envNameFld.getText());
        newenv.setDescription(envDescFld.getText());
        newenv.setType((String)envTypeCombo.getSelectedItem());
        newenv.setValue(envValueFld.getText());
        // No reload here; the table refreshes through setBean or a type 2 model event.
        currentBean.addEnvEntry(newenv);
      }
    }

    if (error) {
      wizard.showMessage(errormsg);
    }
  }

  /**
   * Removes the selected environment entry
   */

  public void deleteResource() {

    int selectedrow = allEJBEnvs.getSelectedRow();
    if ( selectedrow != -1  && currentBean != null) {
      modified = true;
      // Resolves the row through its name, as the click handler does, then removes that entry and
      // resets the form to add mode.
      String envName = (String)tablemodel.getValueAt(selectedrow, 0);
      currentenv = currentBean.getEnvEntry(envName);
      currentBean.removeEnvEntry(currentenv);
      // Cleared so that a later update cannot edit the removed entry.
      currentenv = null;
      newResource();
    }
  }

  /**
   * Clears the form for entering a new environment entry
   */

  public void newResource() {

    // Empties the form and puts the button panel in add mode, so the next update creates a new
    // entry.
    clear();
    resPanel.setState(ResourceButtonPanel.ADD);
  }

}
