/*
 * Shows and edits the type-specific properties of one bean in the wizard: session, entity or
 * message-driven. The constructor builds three form panels once. setBean swaps the matching one
 * into the vertical box and copies the bean's values into the controls. saveDD copies the controls
 * back into the bean, and for entity beans also into the project's data source. While setBean and
 * clear fill controls from code, the setItem flag is raised so the persistence-type and
 * CMP-version listeners neither write to the bean nor notify beanUIInterface.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunMessageDrivenBean;
import solberel.ide.model.JRunSessionBean;
import solberel.ide.model.MessageDrivenDestination;
import solberel.ide.persistence.CmpManager;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class BeanPropertiesPanel extends JRunWizardAbstractPanel {
  /**
   * Class names handed to popupBtn together with primaryKeyClassFld; the field itself remains a
   * plain text field.
   */
  private static final String[] PRIMARYKEYCLASS_OBJECTS =
      new String[] {"java.lang.Integer", "java.lang.String",
      "java.lang.Boolean", "java.lang.Object"};
  /**
   * Notified by the persistence-type and CMP-version listeners after they have updated the current
   * bean.
   */
  private BeanUIChangeInterface beanUIInterface = null;
  private JLabel sessionTypeLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_SESSIONTYPE"));
  private JLabel transactionTypeLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_TRANSACTIONTYPE"));
  /**
   * Combo entries come from model constants, so a later setSelectedItem with a bean value that is
   * not among them leaves the selection unchanged on these non-editable combos.
   */
  private JComboBox sessionTypeCombo =
      new JComboBox(JRunSessionBean.SESSIONTYPES);
  private JComboBox transactionTypeCombo =
      new JComboBox(EJBean.TRANSACTIONTYPES);

  private JLabel persistenceTypeLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_PERSISTENCETYPE"));
  private JLabel reentrantLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_REENTRANT"));
  private JLabel primaryKeyClassLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_PRIMARYKEY"));

  private JComboBox persistentTypeCombo =
      new JComboBox(JRunEntityBean.PERSISTENTTYPES);
  private JComboBox reentrantCombo =
      new JComboBox(JRunEntityBean.REENTRANTVALUES);
  private JTextField primaryKeyClassFld = new JTextField(25);
  private PopupButton popupBtn = null;

  /**
   * The label is disabled once in the constructor; setCmpUI toggles only the combo, never this
   * label.
   */
  private JLabel cmpVersionLbl = new JLabel(RB.getString(BeanPropertiesPanel.class, "UI_BEANPROPS_LBL_CMPVERSION"));
  private JComboBox cmpVersionCombo = new JComboBox(JRunEntityBean.CMPVERSIONS);

  private JLabel abstractSchemaNameLbl = new JLabel(RB.getString(BeanPropertiesPanel.class, "UI_BEANPROPS_LBL_ABSTRACTSCHEMA"));
  private JTextField abstractSchemaNameFld = new JTextField(25);

  private JLabel dbSourceLbl = new JLabel(RB.getString(BeanPropertiesPanel.class, "UI_BEANPROPS_LBL_DEFAULTDATASOURCE"));
  /**
   * Holds a project-wide value rather than a bean property: it is read from and written back to
   * EJBProject.
   */
  private JTextField dbSourceFld = new JTextField(25);

  private JLabel messageTransactionTypeLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_TRANSACTIONTYPE"));
  private JComboBox messageTransactionTypeCombo =
      new JComboBox(EJBean.TRANSACTIONTYPES);

  private JLabel messageSelectorLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_MESSAGESELECTOR"));
  private JTextField messageSelectorFld = new JTextField(25);
  /**
   * Opens a DescriptionDialog seeded with the current selector text and writes its result back
   * into messageSelectorFld.
   */
  private JButton messageSelectorBtn = new JButton("..");

  private JLabel acknowledgeModeLbl =
      new JLabel(RB.getString(BeanPropertiesPanel.class,
                              "UI_BEANPROPS_LBL_ACKNOWLEDGEMODE"));
  private JComboBox acknowledgeModeCombo =
      new JComboBox(JRunMessageDrivenBean.ACKNOWLEDGEMODE_VALUES);

  private JLabel destinationTypeLbl = new JLabel(RB.getString(BeanPropertiesPanel.class,
                                                             "UI_BEANPROPS_LBL_DESTINATIONTYPE"));
  private JComboBox destinationTypeCombo = new JComboBox(MessageDrivenDestination.DESTINATIONTYPE_VALUES);


  private JLabel subscriptionDurabilityLbl = new JLabel(RB.getString(BeanPropertiesPanel.class, "UI_BEANPROPS_LBL_DURABILITY"));
  private JComboBox subscriptionDurabilityCombo = new JComboBox(MessageDrivenDestination.DURABILITY_VALUES);

  /**
   * Near-zero horizontal margin keeps the ".." button narrow beside the selector field.
   */
  private Insets smallInsets = new Insets(0,1,0,1);

  /**
   * Fixed 10-pixel padding on every side, returned fresh on each call.
   */
  public Insets getInsets () {
    return new Insets(10,10,10,10);
  }

  /**
   * Only the panel matching the current bean's type is a child of mainPanel at any time; setBean
   * adds and removes them.
   */
  FormPanel sessionPanel = null;
  FormPanel entityPanel = null;
  FormPanel messagePanel = null;
  Box mainPanel = Box.createVerticalBox();
  private CmpManager cmpMgr = null;

  public BeanPropertiesPanel(JRunWizard wizard, JRunWizardManager wizmgr,
                             BeanUIChangeInterface beanUIInt) {
    super(wizard, wizmgr);
    this.beanUIInterface = beanUIInt;
    this.cmpMgr = wizmgr.getCmpManager();

    popupBtn = new PopupButton(primaryKeyClassFld, PRIMARYKEYCLASS_OBJECTS);

    //first create the session panel
    int row = 1;
    int col = 1;
    // row starts at 1, and each row++ moves the next label/control pair down one row; col stays 1
    // throughout.
    sessionPanel = new FormPanel(16, 16, 16, 16);
    sessionPanel.add(sessionTypeLbl, sessionTypeCombo, row++, col);
    sessionPanel.add(transactionTypeLbl, transactionTypeCombo, row++, col);

    //now create the entity panel
    entityPanel = new FormPanel(16, 16, 16, 16);
    row = 1;
    col = 1;
    // The field is added without incrementing row, so popupBtn on the next line lands on the same
    // row 1 before row advances to 2.
    entityPanel.add(primaryKeyClassLbl, primaryKeyClassFld, row, col);
    entityPanel.add(popupBtn, row++, col);
    entityPanel.add(abstractSchemaNameLbl, abstractSchemaNameFld, row++, col);
    entityPanel.add(dbSourceLbl, dbSourceFld, row++, col);
    entityPanel.add(reentrantLbl, reentrantCombo, row++, col);
    entityPanel.add(persistenceTypeLbl, persistentTypeCombo, row++, col);
    entityPanel.add(cmpVersionLbl, cmpVersionCombo, row++, col);

    //lastly create the message-driven panel
    row = 1;
    col = 1;
    messagePanel = new FormPanel(16, 16, 16, 16);
    messagePanel.add(messageTransactionTypeLbl, messageTransactionTypeCombo,
                     row++, col);

    // As with the primary key row, the selector field and its ".." button share one row; only the
    // second add advances row.
    messagePanel.add(messageSelectorLbl, messageSelectorFld, row, col);
    messagePanel.add(messageSelectorBtn, row++, col);
    messagePanel.add(acknowledgeModeLbl, acknowledgeModeCombo, row++, col);
    messagePanel.add(destinationTypeLbl, destinationTypeCombo, row++, col);
    messagePanel.add(subscriptionDurabilityLbl, subscriptionDurabilityCombo, row++, col);
    messageSelectorBtn.setMargin(smallInsets);


    // mainPanel sits in NORTH so the forms keep their preferred height at the top instead of
    // stretching.
    setLayout(new BorderLayout());
    this.add(BorderLayout.NORTH, mainPanel);
    cmpVersionLbl.setEnabled(false);
    cmpVersionCombo.setEnabled(false);
    addUIListeners();
  }

  /**
   * True while controls are filled from code (setBean, clear); both combo listeners return at once
   * when it is set.
   */
  private boolean setItem = false;
  private void addUIListeners () {
    messageSelectorBtn.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        DescriptionDialog dlg = new DescriptionDialog(messageSelectorFld.getText());
        messageSelectorFld.setText(dlg.getDescription());
      }
    });

    // A user change writes the new type straight into an entity bean, then sets up the CMP
    // controls for it. For example, a non-CMP type disables the version combo and schema field. A
    // CMP type enables the combo and reselects the bean's stored version. beanUIInterface is told
    // in either case.
    this.persistentTypeCombo.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        if (setItem) {
          return;
        }
        JComboBox combo = (JComboBox)e.getSource();
        String type = (String)combo.getSelectedItem();
        // The instanceof test also covers a null currentBean; then only the interface notification
        // happens.
        if (currentBean instanceof JRunEntityBean) {
          JRunEntityBean entitybean = (JRunEntityBean)currentBean;
          entitybean.setPersistentType(type);
          if (!entitybean.isCmp()) {
            setCmpUI (false, false);
          }
          else {
            setCmpUI(true, entitybean.isCmp1x());
            cmpVersionCombo.setSelectedItem(entitybean.getCmpVersion());
          }
        }
        beanUIInterface.handlePersistentTypeChange(type);
      }
    });

    // Stores the chosen version on the bean, then reruns setCmpUI so the schema field follows the
    // new 1.x/2.x state.
    this.cmpVersionCombo.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (setItem) {
          return;
        }
        JComboBox combo = (JComboBox)e.getSource();
        String version = (String)combo.getSelectedItem();
        if (currentBean instanceof JRunEntityBean) {
          JRunEntityBean entitybean = (JRunEntityBean)currentBean;
          entitybean.setCmpVersion(version);
          setCmpUI(true, entitybean.isCmp1x());
        }
        beanUIInterface.handleCmpVersionChange(version);
      }
    });
  }

  /**
   * Adding a component already in mainPanel moves it rather than duplicating it, so repeated calls
   * are harmless. Util.setUIState then enables or disables the panel's contents.
   */
  private void setSessionUI (boolean enable) {
      if (enable) mainPanel.add(sessionPanel);
      else mainPanel.remove(sessionPanel);

      Util.setUIState(sessionPanel, enable, enable);
  }

  private void setEntityUI (boolean enable) {
    if (enable) mainPanel.add(entityPanel);
    else mainPanel.remove(entityPanel);

    Util.setUIState(entityPanel, enable, enable);
  }

  private void setMessageUI (boolean enable) {
    if (enable) mainPanel.add(messagePanel);
    else mainPanel.remove(messagePanel);

    Util.setUIState(messagePanel, enable, enable);
  }

  private EJBean currentBean = null;

  public void setEJBProject(EJBProject obj) {
    //not used by this panel; required by JRunWizardAbstractPanel
  }

  /**
   * A null bean is ignored, leaving the previous bean and panels in place. The steps are: reset
   * fields, show the panel for the type, then load values, all with setItem raised.
   */
  public void setBean(EJBean bean) {
    if (bean == null) return;

    // On the first call, currentBean becomes non-null before any control is touched.
    if (currentBean == null) currentBean = bean;
    clear();
    // Raised after clear, because clear itself lowers setItem when it finishes.
    setItem = true;

    // If the bean matches none of the three types, the panels already in mainPanel stay as they
    // were.
    if ( wizmgr.isSessionBean(bean) ) {
      setEntityUI(false);
      setSessionUI(true);
      setMessageUI(false);
    }
    else {
      if ( wizmgr.isEntityBean(bean) ) {
        setEntityUI(true);
        setSessionUI(false);
        setMessageUI(false);
      }
      else if ( wizmgr.isMessageBean(bean) ) {
        setEntityUI(false);
        setSessionUI(false);
        setMessageUI(true);
      }
    }

    wizmgr.isBeanExists(bean);

    if ( wizmgr.isSessionBean(bean) ) {
      JRunSessionBean sessbean = (JRunSessionBean)
          bean;
      this.sessionTypeCombo.setSelectedItem(sessbean.getSessionType());
      this.transactionTypeCombo.setSelectedItem(sessbean.getTransactionType());
    }
    else if ( wizmgr.isEntityBean(bean) ) {
      JRunEntityBean entitybean = (JRunEntityBean)bean;
      // With setItem true this selection does not reach the bean; setCmpUI below brings the CMP
      // controls in line explicitly.
      this.persistentTypeCombo.setSelectedItem(entitybean.getPersistentType());
      this.reentrantCombo.setSelectedItem(entitybean.getReentrant());
      this.primaryKeyClassFld.setText(entitybean.getPrimaryKeyClass());
      this.dbSourceFld.setText(wizmgr.getEJBProject().getJRunSource());
      setCmpUI(entitybean.isCmp(), entitybean.isCmp1x());
      // Version and schema name load only for CMP beans. Otherwise the schema field stays blank
      // from clear, and the version combo keeps its earlier selection.
      if (entitybean.isCmp()) {
        this.cmpVersionCombo.setSelectedItem(entitybean.getCmpVersion());
        this.abstractSchemaNameFld.setText(entitybean.getAbstractSchemaName());
      }
    }
    else if ( wizmgr.isMessageBean(bean) ) {
      JRunMessageDrivenBean messagebean = (JRunMessageDrivenBean)
          bean;
      messageTransactionTypeCombo.setSelectedItem(messagebean.
          getTransactionType());
      acknowledgeModeCombo.setSelectedItem(messagebean.getAcknowledgeMode());
      destinationTypeCombo.setSelectedItem(messagebean.getMessageDrivenDestination().getDestinationType());
      subscriptionDurabilityCombo.setSelectedItem(messagebean.getMessageDrivenDestination().
                                                                getSubscriptionDurability());
      messageSelectorFld.setText(messagebean.getMessageSelector());
    }
    // Assigned last, so saveDD and isModified afterwards work against this bean.
    this.currentBean = bean;
    setItem = false;
  }

  /**
   * cmp enables the version combo. The schema name is editable only for CMP that is not 1.x. For
   * example: (false, any) disables both; (true, true) enables the combo only; (true, false)
   * enables both.
   */
  private void setCmpUI (boolean cmp, boolean cmp1x) {
    cmpVersionCombo.setEnabled(cmp);
    if (!cmp) {
      abstractSchemaNameLbl.setEnabled(cmp);
      Util.setTextEnable(abstractSchemaNameFld, cmp);
    }
    else {
      abstractSchemaNameLbl.setEnabled(!cmp1x);
      Util.setTextEnable(abstractSchemaNameFld, !cmp1x);
    }
  }

  /**
   * Writes the controls of the visible panel into currentBean. It does nothing when currentBean is
   * null or of no known type.
   */
  public void saveDD () throws Exception {
    if ( wizmgr.isSessionBean(currentBean) ) {
      JRunSessionBean sessbean = (JRunSessionBean)currentBean;
      sessbean.setSessionType( (String)
                                  this.sessionTypeCombo.getSelectedItem());
      sessbean.setTransactionType( (String)
                                  this.transactionTypeCombo.getSelectedItem());
    }
    else if ( wizmgr.isEntityBean(currentBean) ) {
      JRunEntityBean entitybean = (JRunEntityBean)currentBean;
      entitybean.setPersistentType( (String)
                                  this.persistentTypeCombo.getSelectedItem());
      entitybean.setReentrant( (String)
                                  this.reentrantCombo.getSelectedItem());
      entitybean.setPrimaryKeyClass(this.primaryKeyClassFld.getText());
      // The project data source is stored even when the bean is not CMP.
      wizmgr.getEJBProject().setJRunSource(dbSourceFld.getText());
      // isCmp here reflects the persistence type stored just above. A blank source for a CMP 2.x
      // bean only produces a notice; saving continues.
      if (entitybean.isCmp()) {
        if (!entitybean.isCmp1x() &&
            Util.isNullString(dbSourceFld.getText())) {
          wizard.showMessage("No default data source defined for project. JRun default source will be used for cmp 2.x beans");
        }
        entitybean.setCmpVersion( (String) this.cmpVersionCombo.getSelectedItem());
        // isCmp1x now sees the version just stored. For 1.x beans the schema name on the bean is
        // left untouched.
        if (!entitybean.isCmp1x())
          entitybean.setAbstractSchemaName(abstractSchemaNameFld.getText());
      }

    }
    else if ( (currentBean != null) && (currentBean instanceof JRunMessageDrivenBean) ) {
      JRunMessageDrivenBean messagebean = (JRunMessageDrivenBean)
          currentBean;
      messagebean.setTransactionType( (String)
                                  this.messageTransactionTypeCombo.
                                  getSelectedItem());
      messagebean.setAcknowledgeMode( (String)
                                  this.acknowledgeModeCombo.getSelectedItem());
      messagebean.getMessageDrivenDestination().setDestinationType((String)
                                  this.destinationTypeCombo.getSelectedItem());
      messagebean.getMessageDrivenDestination().
          setSubscriptionDurability((String)this.subscriptionDurabilityCombo.
                                    getSelectedItem());
      messagebean.setMessageSelector(this.messageSelectorFld.getText());
    }
  }

  /**
   * Disabling clears the fields first, so a disabled panel shows no stale bean values.
   */
  public void setUIState(boolean enable) {
    if (!enable) {
      clear();
    }
    Util.setUIState(this, enable);
  }

  /**
   * Only entity beans have a required field. For example, an entity bean with a blank primary key
   * gets the PRIMARYKEYCLASS_NOT_EMPTY text plus the NOT_EMPTY suffix, and the method returns
   * false. Every other case leaves the message empty and returns true.
   */
  public boolean hasRequiredFields () {
    errorMessage = "";

    if (wizmgr.isEntityBean(currentBean) &&
        Util.isNullString(primaryKeyClassFld.getText()))
      errorMessage = RB.getString(EJBGeneralPanel.class, "PRIMARYKEYCLASS_NOT_EMPTY");
    if (!Util.isNullString(errorMessage))
      errorMessage += RB.getString(BeanPropertiesPanel.class, "NOT_EMPTY");
    if (errorMessage.length() > 0)
      return false;
    else
      return true;
  }

  /**
   * Reset at the start of each hasRequiredFields call, so read it after that call.
   */
  private String errorMessage = "";
  public String getErrorMessage () {
    return errorMessage;
  }

  /**
   * Compares only session and entity fields with the bean and project values. Message-driven
   * beans, a null bean and the CMP version never count as modified.
   */
  public boolean isModified() {
    boolean modified = false;

    if (currentBean == null)
      return false;

    if ( wizmgr.isSessionBean(currentBean) ) {
      JRunSessionBean sessbean = (JRunSessionBean)
          currentBean;
      if ( !sessbean.getSessionType().equals(sessionTypeCombo.getSelectedItem()) ||
          !sessbean.getTransactionType().equals(transactionTypeCombo.getSelectedItem()) )
        modified = true;
    }
    else if ( wizmgr.isEntityBean(currentBean) ) {
      JRunEntityBean entitybean = (JRunEntityBean)
        currentBean;
      if (!entitybean.getPersistentType().equals(persistentTypeCombo.getSelectedItem()) ||
         !entitybean.getReentrant().equals( (String) reentrantCombo.getSelectedItem()) ||
         !Util.checkNullString(entitybean.getAbstractSchemaName()).equals(abstractSchemaNameFld.getText()) ||
         !Util.checkNullString(wizmgr.getEJBProject().getJRunSource()).equals(dbSourceFld.getText()) ||
         !Util.checkNullString(entitybean.getPrimaryKeyClass())
            .equals(primaryKeyClassFld.getText()))
        modified = true;
    }
    return modified;
  }

  /**
   * Resets only the entity and some message-driven controls; session combos, the data source, the
   * selector and the other message combos keep their values. setItem is raised so the index
   * changes do not reach the bean or beanUIInterface.
   */
  public void clear () {
    setItem = true;
    this.abstractSchemaNameFld.setText("");
    this.primaryKeyClassFld.setText("");
    this.persistentTypeCombo.setSelectedIndex(0);
    this.reentrantCombo.setSelectedIndex(0);
    this.messageTransactionTypeCombo.setSelectedIndex(0);
    this.acknowledgeModeCombo.setSelectedIndex(0);
    setItem = false;
  }
}
