/*
 * Swing panel for editing the CMP methods of a JRun entity bean: each method's name, JNDI data
 * source, parameters, CMP fields, result type and SQL text. setBean stores the bean, setCmpVersion
 * lays out the panels for CMP1.x or CMP2.x, and loadMethods fills methodNameCombo from CmpManager.
 * The CmpMethod objects in that combo are the working copy. Picking another method copies the form
 * into the previous one through saveMethod and then shows the new one through setSelectedMethod.
 * The setItem flag mutes the combo listener while code changes the combo, and saveDD checks all
 * methods and passes them back to CmpManager.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.CmpParam;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.persistence.CmpManager;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * The edited methods have no list of their own: they live as the items of methodNameCombo, and the
 * form fields mirror currentMethod until saveMethod copies them back.
 */
public class CmpMethodsPanel extends JPanel implements DDUIInterface {

    // manager
    private JRunWizardManager wizmgr = null;
    /**
     * Used to show validation and error messages through showMessage; wizmgr is read once in the
     * constructor for the CmpManager.
     */
    private JRunWizardUI wizardui = null;

    // UI components
    private JLabel methodNameLbl = new JLabel(RB.getString(
            CmpMethodsPanel.class, "UI_CMPMETHODS_LBL_NAME"));
    /**
     * Items are CmpMethod objects, shown by their toString, and every listener casts them back to
     * CmpMethod.
     */
    private JComboBox methodNameCombo = new JComboBox();

    private JLabel jndiSourceLbl = new JLabel(RB.getString(
            CmpMethodsPanel.class, "UI_CMPMETHODS_LBL_JNDI"));
    /**
     * JNDI name of the data source; setCmpVersion enables it only for CMP1.x beans, where saveDD
     * also requires it to be non-empty.
     */
    private JTextField jndiSourceFld = new JTextField(30);

    private JLabel paramsLbl = new JLabel(RB.getString(CmpMethodsPanel.class,
            "UI_CMPMETHODS_LBL_PARAMS"));
    /**
     * Holds CmpParam objects of the shown method; saveMethod writes them back in combo order.
     */
    private JComboBox paramsCombo = new JComboBox();

    private JLabel fieldsLbl = new JLabel(RB.getString(CmpMethodsPanel.class,
            "UI_CMPMETHODS_LBL_FIELDS"));
    /**
     * Holds plain CMP field names (String), so the duplicate check in the add-field listener
     * compares them with String.equals.
     */
    private JComboBox fieldsCombo = new JComboBox();

    private JButton addMethodBtn = new JButton(RB.getString(
            CmpMethodsPanel.class, "UI_COMMON_NEW"));

    private JButton saveMethodBtn = new JButton(RB.getString(
            CmpMethodsPanel.class, "UI_CMPMETHODS_BTN_METHSAVE"));

    private JButton delMethodBtn = new JButton(RB.getString(
            CmpMethodsPanel.class, "UI_COMMON_DELETE"));

    /**
     * Copies the JNDI field text into every method in the combo at once.
     */
    private JButton setJndiSourceBtn = new JButton("*");

    private JButton addParamBtn = new JButton(RB.getString(
            CmpMethodsPanel.class, "UI_COMMON_ADD"));

    private JButton delParamBtn = new JButton(RB.getString(
            CmpMethodsPanel.class, "UI_COMMON_DEL"));

    private JButton addFieldBtn = new JButton(RB.getString(
            CmpMethodsPanel.class, "UI_COMMON_ADD"));

    private JButton delFieldBtn = new JButton(RB.getString(
            CmpMethodsPanel.class, "UI_COMMON_DEL"));

    private JLabel sqlLbl = new JLabel(RB.getString(CmpMethodsPanel.class,
            "UI_CMPMETHODS_LBL_SQL"));
    private JTextArea sqlArea = new JTextArea();
    /**
     * The scroll pane, not the text area, is what initSqlPanel puts into the grid.
     */
    private JScrollPane sqlAreaScroll = new JScrollPane(sqlArea);

    private JPanel sqlPanel = new JPanel();
    private JPanel genPanel = new JPanel();
    /**
     * Read-only explanation text for the generate button; it is only visible in the CMP1.x layout,
     * where genPanel is added.
     */
    private JTextArea genArea = new JTextArea();
    private JButton genBtn = new JButton(RB.getString(CmpMethodsPanel.class,
            "UI_CMPMETHODS_BTN_GENERATE"));

    private JLabel resultTypeLbl = new JLabel(RB.getString(
            CmpMethodsPanel.class, "UI_CMPMETHODS_LBL_RETURNTYPE"));

    /**
     * Choices come straight from CmpMethod.RESULTTYPEMAPPING_VALUES; setSelectedMethod selects the
     * method's mapping, and saveMethod stores the selected string back.
     */
    private JComboBox resultTypeCombo = new JComboBox(
            CmpMethod.RESULTTYPEMAPPING_VALUES);

    // const

    private static final String GENERATE_TEXT = RB.getString(
            CmpMethodsPanel.class, "CMPMETHODS_AUTOGENERATE_TEXT");

    // Insets
    private Insets smallInsets = new Insets(0, 1, 0, 1);

    /**
     * A fixed 5-pixel margin on every side, returned as a new object on each call, whatever border
     * the panel has.
     */
    public Insets getInsets() {
        return new Insets(5, 5, 5, 5);
    }

    // objects
    private CmpManager cmpMgr = null;

    /**
     * Read again from cmpMgr each time a method is added, so a new method gets the JNDI name the
     * bean's source has at that moment.
     */
    private CmpDBSource dbSource = null;// CMP1.x: supplies the default JNDI
                                        // source of new methods

    /***************************************************
     * constructor
     ***************************************************/
    public CmpMethodsPanel(JRunWizardUI wizardui, JRunWizardManager wizmgr) {
        super();

        // init objects
        this.wizardui = wizardui;
        this.wizmgr = wizmgr;
        // wizmgr must be non-null here; the CmpManager is fetched once and reused for all later
        // reads and writes.
        this.cmpMgr = wizmgr.getCmpManager();

        // init Layout
        this.setLayout(new BorderLayout(1,1));

        // init UI components
        Dimension comboDim = new Dimension(200, 20);
        // All three combos get the same 200x20 preferred size, so column 2 of the grid keeps one
        // width instead of following the longest item text.
        methodNameCombo.setPreferredSize(comboDim);
        methodNameCombo.setMaximumSize(comboDim);
        paramsCombo.setPreferredSize(comboDim);
        paramsCombo.setMaximumSize(comboDim);
        fieldsCombo.setPreferredSize(comboDim);
        fieldsCombo.setMaximumSize(comboDim);
        // The border and font come from JRunWizard.DUMMYFIELD so the SQL area looks like the
        // wizard's text fields.
        sqlArea.setBorder(JRunWizard.DUMMYFIELD.getBorder());
        sqlArea.setFont(JRunWizard.DUMMYFIELD.getFont());
        sqlArea.setRows(4);
        sqlArea.setColumns(35);
        sqlArea.setLineWrap(true);
        sqlArea.setWrapStyleWord(true);

        sqlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), Util.appendTitleSpaces(RB.getString(
                CmpMethodsPanel.class, "UI_CMPMETHODS_TBR_BEANSQL"))));

        // The 0/1 margins from smallInsets keep the small add/delete buttons narrow next to the
        // combos.
        addMethodBtn.setMargin(smallInsets);
        delMethodBtn.setMargin(smallInsets);
        addParamBtn.setMargin(smallInsets);
        delParamBtn.setMargin(smallInsets);
        addFieldBtn.setMargin(smallInsets);
        delFieldBtn.setMargin(smallInsets);
        setJndiSourceBtn.setMargin(smallInsets);

        setJndiSourceBtn.setToolTipText(RB.getString(CmpMethodsPanel.class,
                "UI_CMPMETHODS_TIP_JNDIBTN"));

        genPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), Util.appendTitleSpaces(RB.getString(
                CmpMethodsPanel.class, "UI_CMPMETHODS_TBR_CORESQL"))));

        genArea.setFont(JRunWizard.DUMMYFIELD.getFont());
        genArea.setBorder(BorderFactory.createEmptyBorder());
        genArea.setWrapStyleWord(true);
        genArea.setEditable(false);
        genArea.setLineWrap(true);
        genArea.setOpaque(false);
        genArea.setText(GENERATE_TEXT);

        // Both panels are built here but neither is added to this panel; they only appear once
        // setCmpVersion runs with a bean set.
        initSqlPanel();
        initGeneratePanel();

        addUIListeners();

        // Param controls stay disabled until a method is shown; setSelectedMethod turns them on.
        enableParamComponents(false);
    }

    /**
     * Two rows in one column: the explanation text in row 1 takes all extra space (weights 1, fill
     * BOTH), and the button sits right-aligned below it at its natural size.
     */
    private void initGeneratePanel() {
        genPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        int gap = 5;

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(gap, gap, gap, gap);
        genPanel.add(genArea, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, gap, gap);
        genPanel.add(genBtn, gbc);
    }

    /**
     * A grid with labels in column 1 (right-aligned), the main input in column 2 and buttons in
     * columns 3 and 4. One GridBagConstraints is reused, so every setting carries on to later add
     * calls until it is changed; each row therefore resets anchor, fill and insets first.
     */
    protected void initSqlPanel() {
        sqlPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(5, 5, 0, 5);
        sqlPanel.add(methodNameLbl, gbc);

        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 2);
        sqlPanel.add(methodNameCombo, gbc);

        // fill NONE keeps the button at its natural size; the NORTHWEST anchor carries over from
        // the combo.
        gbc.gridx = 3;
        gbc.fill = GridBagConstraints.NONE;
        sqlPanel.add(addMethodBtn, gbc);

        gbc.gridx = 4;
        gbc.insets = new Insets(5, 2, 0, 5);
        sqlPanel.add(delMethodBtn, gbc);

        // second line
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(5, 5, 0, 5);
        sqlPanel.add(jndiSourceLbl, gbc);

        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 2);
        sqlPanel.add(jndiSourceFld, gbc);

        // This row has no fourth-column button, so the JNDI field row ends at column 3.
        gbc.gridx = 3;
        gbc.fill = GridBagConstraints.NONE;
        sqlPanel.add(setJndiSourceBtn, gbc);

        // third line
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(5, 5, 0, 5);
        sqlPanel.add(paramsLbl, gbc);

        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 2);
        sqlPanel.add(paramsCombo, gbc);

        gbc.gridx = 3;
        gbc.fill = GridBagConstraints.NONE;
        sqlPanel.add(addParamBtn, gbc);

        gbc.gridx = 4;
        gbc.insets = new Insets(5, 2, 0, 5);
        sqlPanel.add(delParamBtn, gbc);

        // fourth line
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(5, 5, 0, 5);
        sqlPanel.add(fieldsLbl, gbc);

        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 0);
        sqlPanel.add(fieldsCombo, gbc);

        gbc.gridx = 3;
        gbc.fill = GridBagConstraints.NONE;
        sqlPanel.add(addFieldBtn, gbc);

        gbc.gridx = 4;
        gbc.insets = new Insets(5, 0, 0, 5);
        sqlPanel.add(delFieldBtn, gbc);

        // fifth line - result type
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(5, 5, 0, 5);
        sqlPanel.add(resultTypeLbl, gbc);

        gbc.gridx = 2;
        // All cells so far have weight 0; only the SQL area below takes weight, so it gets all the
        // extra space when the panel grows.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 0);
        sqlPanel.add(resultTypeCombo, gbc);

        // sixth line
        gbc.gridx = 1;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 0, 5);
        sqlPanel.add(sqlLbl, gbc);

        gbc.gridx = 2;
        // The SQL area spans columns 2 to 4 and rows 6 and 7, so it lines up under the combos and
        // their buttons.
        gbc.gridwidth = 3;
        gbc.gridheight = 2;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 0, 0, 0);
        sqlPanel.add(sqlAreaScroll, gbc);

        // seventh line
        gbc.gridy = 8;

        // gridx still holds 2 from the SQL area, so the save button lands in column 2, row 8; span
        // and weights go back to 1 and 0 so it takes no extra space, and the HORIZONTAL fill set
        // last is the one in effect.
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 0, 5, 0);
        sqlPanel.add(saveMethodBtn, gbc);
    }

    /**
     * Does nothing until a bean is set. Both panels are removed first, so a switch between
     * versions never leaves the old arrangement in place. Version strings are compared with equals
     * against JRunEntityBean.CMPVERSIONS[0], so ver must be non-null.
     */
    protected void setCmpVersion(String ver) {
        if (this.currentBean != null) { // here we need to change layout
            remove(genPanel);
            remove(sqlPanel);
            boolean enable = false;
            // CMP1.x: generate panel on top and the SQL panel in the center; JNDI source and CMP
            // fields are on, params and result type are off.
            if (ver.equals(JRunEntityBean.CMPVERSIONS[0])) { // CMP1.x
                enable = true;
                add(BorderLayout.NORTH, genPanel);
                add(BorderLayout.CENTER, sqlPanel);
            }
            else { // CMP2.x
                // CMP2.x: only the SQL panel is added, so the generate panel is not shown at all;
                // the enable flags below flip to params and result type on, JNDI and fields off.
                add(BorderLayout.NORTH, sqlPanel);
            }

            Util.setUIState(genPanel, enable, enable);

            Util.setControlEnable(jndiSourceLbl, jndiSourceFld, enable);
            Util.setTextEnable(setJndiSourceBtn, enable);

            Util.setControlEnable(paramsLbl, paramsCombo, !enable);
            Util.setControlEnable(addParamBtn, delParamBtn, !enable);

            Util.setControlEnable(fieldsLbl, fieldsCombo, enable);
            Util.setControlEnable(resultTypeLbl, resultTypeCombo, !enable);
            Util.setControlEnable(addFieldBtn, delFieldBtn, enable);
        }
    }

    /**
     * The method whose values the form shows. The combo listener saves the form into it before it
     * switches, so it must point to an item still in the combo or be null.
     */
    CmpMethod currentMethod = null;

    private void addUIListeners() {

        // 1. apply the JNDI source to all methods; the flag keeps the
        // method combo listener quiet meanwhile
        setJndiSourceBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setItem = true;
                for (int i = 0; i < methodNameCombo.getItemCount(); i++) {
                    CmpMethod meth = (CmpMethod) methodNameCombo.getItemAt(i);
                    // Every method gets the same text, core ones included; nothing is saved until
                    // saveDD.
                    meth.setSource(jndiSourceFld.getText());
                }
                setItem = false;
            }

        });

        // 2. generate button
        genBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                loadCoreMethods();
            }
        });

        // 3. methodNameCombo
        methodNameCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Ignores events raised while code fills or empties the combo (setItem), and the
                // event raised when the combo becomes empty.
                if (setItem || methodNameCombo.getItemCount() == 0)
                    return;

                // Without this step, edits in the form would be lost when the user picks another
                // method.
                if (currentMethod != null) {
                    saveMethod(currentMethod);
                }

                currentMethod = (CmpMethod) methodNameCombo.getSelectedItem();
                setSelectedMethod(currentMethod);
            }
        });

        // 4. save method btn
        saveMethodBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (currentMethod != null) {
                    // Copies the form into the current method only; nothing reaches CmpManager
                    // until saveDD runs.
                    saveMethod(currentMethod);
                }
            }
        });

        // 5. add method
        addMethodBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                JRunWizard wizard = JRunWizard.getJRunWizard();

                // A cancelled dialog returns null instead of a name.
                String methName = JOptionPane.showInputDialog(wizard,
                        RB.getString(CmpMethodsPanel.class,
                                "UI_CMPMETHODS_DLG_METHNAME"), RB.getString(
                                CmpMethodsPanel.class,
                                "UI_CMPMETHODS_DLG_CMPMETHOD"),
                        JOptionPane.PLAIN_MESSAGE);

                // empty string
                if (Util.isNullString(methName)) {
                    wizardui.showMessage(RB.getString(CmpMethodsPanel.class,
                            "METHODNAME_EMPTY"));

                    return;
                }

                // if the method have already the same name
                if (methodExists(methName)) {
                    wizardui.showMessage(RB.getString(CmpMethodsPanel.class,
                            "METHODNAME_EXISTS"));
                    return;
                }

                if (currentMethod != null)
                    // save the current method
                    saveMethod(currentMethod);

                // make the CmpMethod object
                CmpMethod newMeth = new CmpMethod();
                newMeth.setName(methName);
                if (currentBean.isCmp1x()) {
                    // get the cmpDBSource and set it
                    dbSource = cmpMgr.getCmpDBSource(currentBean);
                    if (dbSource != null) {
                        newMeth.setSource(dbSource.getJndiName());
                    }
                }
                // Selecting the new item fires the combo listener: it saves the form into the
                // previous method again, sets currentMethod to newMeth and loads the empty new
                // method into the form.
                methodNameCombo.addItem(newMeth);
                methodNameCombo.setSelectedItem(newMeth);
                currentMethod = newMeth;
            }
        });

        // 6. delete method
        delMethodBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The previous method's form values are not saved here; the method is dropped as
                // it is.
                CmpMethod meth = (CmpMethod) methodNameCombo.getSelectedItem();
                // The listener is muted, so the deleted method is not saved from the fields. They
                // show the item the combo selects after the removal, or are emptied with the combo.
                setItem = true;
                methodNameCombo.removeItem(meth);
                setItem = false;
                currentMethod = (CmpMethod) methodNameCombo.getSelectedItem();
                if (currentMethod != null)
                    setSelectedMethod(currentMethod);
                else
                    clear();
            }
        });

        // 7. add param
        addParamBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Params belong to a method, so nothing can be added until one is shown.
                if (currentMethod == null)
                    return;
                CmpParam newParam = null;
                // get all the params to choose from
                CmpParam[] allparams = getCmpParams();

                if (allparams == null || allparams.length == 0) {
                    wizardui.showMessage(RB.getString(CmpMethodsPanel.class,
                            "NO_CMPFIELD_DEFINED"));
                    return;
                }

                // Core methods of a CMP1.x bean pick a param from the bean's CMP fields. Every
                // other method, which is any method of a CMP2.x bean or a user-added CMP1.x
                // method, gets a param of a chosen type with no field name.
                if (currentBean.isCmp1x() && isCoreCmpMethod(currentMethod)) {
                    newParam = (CmpParam) JOptionPane.showInputDialog(
                            JRunWizard.getJRunWizard(), RB.getString(
                                    CmpMethodsPanel.class,
                                    "UI_CMPMETHODS_DLG_CHOOSEPARAM"), RB
                                    .getString(CmpMethodsPanel.class,
                                            "UI_CMPMETHODS_DLG_ADDPARAM"),
                            JOptionPane.PLAIN_MESSAGE, null, /* icon */
                            allparams, allparams[0]);

                    if (newParam == null)
                        return;
                    // check the duplicated params ...
                    CmpParam prm;
                    for (int i = 0; i < paramsCombo.getItemCount(); i++) {
                        prm = (CmpParam) paramsCombo.getItemAt(i);
                        // Repeats are found with CmpParam.equals against each param already in the
                        // combo; only this branch checks for them.
                        if (newParam.equals(prm)) {
                            wizardui.showMessage(RB.getString(
                                    CmpMethodsPanel.class, "PARAM_EXISTS"));
                            return;
                        }

                    }
                }
                else { // user defined CMP methods
                    Cmp2ParamDialog dlg = new Cmp2ParamDialog();
                    // The dialog's chosen type is read right after construction; a null or empty
                    // result means the user picked nothing.
                    String paramType = dlg.getParamType();
                    if (Util.isNullString(paramType))
                        return; // nothing chosen
                    newParam = new CmpParam("", paramType); // unused CMP field
                                                            // name

                }

                if (newParam != null) {
                    paramsCombo.addItem(newParam);
                }

            }

        });

        // 8. del param
        delParamBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Removes only from the combo; the method's own list changes when saveMethod next
                // runs.
                CmpParam prm = (CmpParam) paramsCombo.getSelectedItem();
                paramsCombo.removeItem(prm);
            }
        });

        // 9. add field

        addFieldBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // get all CMP fields and show it in combo
                String[] allFields = getCmpFields();

                if (allFields == null || allFields.length == 0) {
                    wizardui.showMessage(RB.getString(CmpMethodsPanel.class,
                            "NO_CMPFIELD_DEFINED"));
                    return;
                }

                String newField = (String) JOptionPane.showInputDialog(
                        JRunWizard.getJRunWizard(), RB.getString(
                                CmpMethodsPanel.class,
                                "UI_CMPMETHODS_DLG_CHOOSEFIELD"), RB.getString(
                                CmpMethodsPanel.class,
                                "UI_CMPMETHODS_DLG_ADDFIELD"),
                        JOptionPane.PLAIN_MESSAGE, null, /* icon */
                        allFields, allFields[0]);

                // Cancel returns null from the dialog.
                if (newField == null)
                    return;

                // check the duplicated once
                String fld;
                // For example, picking "name" when "name" is already listed shows FIELD_EXISTS and
                // adds nothing.
                for (int i = 0; i < fieldsCombo.getItemCount(); i++) {
                    fld = (String) fieldsCombo.getItemAt(i);
                    if (newField.equals(fld)) {
                        wizardui.showMessage(RB.getString(
                                CmpMethodsPanel.class, "FIELD_EXISTS"));
                        return;

                    }
                }

                fieldsCombo.addItem(newField);
            }
        });

        // 10. del field
        delFieldBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String fieldName = (String) fieldsCombo.getSelectedItem();
                // Skips the case where nothing is selected, such as an empty combo.
                if (!Util.isNullString(fieldName)) {
                    fieldsCombo.removeItem(fieldName);
                }
            }
        });
    }

    /**
     * repopulate all objects
     * 
     * @param meth
     */
    private void setSelectedMethod(CmpMethod meth) {
        // This does not touch methodNameCombo, so it fires no method listener; callers decide
        // whether the combo's selection must match.
        currentMethod = meth;

        jndiSourceFld.setText("");
        sqlArea.setText("");
        fieldsCombo.removeAllItems();
        paramsCombo.removeAllItems();
        // Showing any method turns on the param controls, whatever the CMP version layout set
        // before.
        enableParamComponents(true);

        ArrayList cmpParams = meth.getCmpParams();
        Iterator iter = cmpParams.iterator();
        while (iter.hasNext()) {
            CmpParam prm = (CmpParam) iter.next();
            paramsCombo.addItem(prm);
        }

        jndiSourceFld.setText(meth.getSource());
        sqlArea.setText(meth.getSql());
        resultTypeCombo.setSelectedItem(meth.getResultTypeMapping());

        ArrayList cmpFields = meth.getCmpFields();
        Iterator fieldIter = cmpFields.iterator();
        while (fieldIter.hasNext()) {
            String field = (String) fieldIter.next();
            // Null or empty names are skipped, so blank entries never reach the combo and are
            // dropped on the next saveMethod.
            if (!Util.isNullString(field))
                fieldsCombo.addItem(field);
        }
    }

    /**
     * saving the current CmpMethod to the CmpMethod in methodCombo
     * 
     * @param meth
     */
    private void saveMethod(CmpMethod meth) {
        // save jndi source
        meth.setSource(jndiSourceFld.getText());
        // save sql
        meth.setSql(sqlArea.getText());
        // The method gets whatever result type is selected in the combo, even if setSelectedMethod
        // could not select its stored value.
        meth.setResultTypeMapping((String) resultTypeCombo.getSelectedItem());
        // save params
        meth.getCmpParams().clear();
        for (int i = 0; i < paramsCombo.getItemCount(); i++) {
            meth.addCmpParam((CmpParam) paramsCombo.getItemAt(i));
        }

        meth.getCmpFields().clear();
        for (int i = 0; i < fieldsCombo.getItemCount(); i++) {
            meth.addCmpField((String) fieldsCombo.getItemAt(i));
        }
    }

    /**
     * get a CmpParam for each CMP field
     * 
     * @return
     */
    private CmpParam[] getCmpParams() {

        // Returns null when there is no bean or the manager has no fields; the add-param listener
        // treats null and an empty array alike.
        if (currentBean == null)
            return null;
        CmpDBField[] cmpDBFields = cmpMgr.getCmpDBFields(currentBean);
        if (cmpDBFields == null)
            return null;

        CmpParam cmpParam = null;
        ArrayList list = new ArrayList();

        for (int i = 0; i < cmpDBFields.length; i++) {
            CmpDBField fld = cmpDBFields[i];
            // For example, fields id and name give two params, each holding the field name and
            // that field's param type from CmpDBField.
            cmpParam = new CmpParam(fld.getCmpField(), fld.getParamType());
            list.add(cmpParam);
        }

        return (CmpParam[]) list.toArray(new CmpParam[0]);
    }

    /**
     * get all CMP FIELDS fields
     * 
     * @return
     */
    private String[] getCmpFields() {
        // Same null rules as getCmpParams, but only the field names are collected.
        if (currentBean == null)
            return null;
        CmpDBField[] cmpDBFields = cmpMgr.getCmpDBFields(this.currentBean);
        if (cmpDBFields == null)
            return null;

        ArrayList list = new ArrayList();

        for (int i = 0; i < cmpDBFields.length; i++) {
            CmpDBField fld = cmpDBFields[i];
            list.add(fld.getCmpField());
        }

        return (String[]) list.toArray(new String[0]);

    }

    /**
     * check if there is a CmpMethod made with same methodName
     * 
     * @param methName
     * @return
     */
    private boolean methodExists(String methName) {
        // Checks every method in the combo, core methods included, so a user method cannot reuse a
        // core name such as "load".
        CmpMethod meth;
        for (int i = 0; i < methodNameCombo.getItemCount(); i++) {
            meth = (CmpMethod) methodNameCombo.getItemAt(i);
            if (meth.getName().equals(methName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enables or disables the params label, combo and both buttons together.
     */
    private void enableParamComponents(boolean enable) {
        paramsLbl.setEnabled(enable);
        paramsCombo.setEnabled(enable);
        addParamBtn.setEnabled(enable);
        delParamBtn.setEnabled(enable);
    }

    /**
     * Every method that changes methodNameCombo in code sets this first and clears it at the end;
     * if it is left true, user selections stop saving and switching.
     */
    private boolean setItem = false; // suppresses the methodNameCombo listener

    /**
     * load default Cmp1.x cmp methods into the combo and select the first
     * element
     */
    private void loadCoreMethods() {
        // Old core methods at the head of the combo are replaced by freshly generated ones;
        // user-added methods after them stay.
        if (currentBean == null)
            return;

        setItem = true;

        // remove core cmp methods
        removeCoreMethods();

        // get the core methods
        try {
            CmpMethod[] coreMethods = cmpMgr.generateCoreCmpMethods(currentBean);
            // Walking backwards and inserting each at index 0 keeps the generated order: [create,
            // load, store] gives store, then load, then create at the front, ending as create,
            // load, store, followed by the user methods.
            for (int i = (coreMethods.length - 1); i >= 0; i--) {
                methodNameCombo.insertItemAt(coreMethods[i], 0);
            }
        }
        catch (Exception e) {
            // On a failure the message is shown and the combo keeps whatever was left after the
            // old core methods were removed.
            wizardui.showMessage(e.getLocalizedMessage());
        }

        // select the first item
        if (methodNameCombo.getItemCount() > 0) {
            // The form shows the first item directly while the listener is muted; the combo's own
            // selection is not changed here, and unsaved form edits are not copied into the
            // earlier current method.
            setSelectedMethod((CmpMethod) methodNameCombo.getItemAt(0));
        }

        setItem = false;// ActionListener again
    }

    /**
     * when the bean is changed, the related CMP method should be updated
     */
    private void loadMethods() {
        // Called from setBean after the layout has been set for the bean's version.
        if (currentBean == null)
            return;
        setItem = true;

        // The combo is emptied with setItem set, so the listener does not save the previous bean's
        // method into the fields, and the previous bean's method is no longer the current one.
        methodNameCombo.removeAllItems();
        currentMethod = null;

        // get the Methods from CmpManager
        CmpMethod[] allMethods = null;
        try {
            allMethods = cmpMgr.getCmpMethods(currentBean);
        }
        catch (Exception e) {
            // On a failure allMethods stays null, so the check below leaves an empty combo and
            // clears the flag.
            wizardui.showMessage(e.getMessage());
        }

        if (allMethods == null || allMethods.length == 0) {
            setItem = false;
            return;
        }

        // add the CmpMethods to the list, core CMP methods on the top.
        for (int i = (allMethods.length - 1); i >= 0; i--) {// place the items
                                                            // in order
            if (isCoreCmpMethod(allMethods[i])) {
                methodNameCombo.insertItemAt(allMethods[i], 0);
            }
            else {
                methodNameCombo.addItem(allMethods[i]);
            }
        }

        // select the first one
        if (methodNameCombo.getItemCount() > 0) {
            // The form is filled while the listener is still muted, so nothing is saved into a
            // method at this point.
            this.currentMethod = (CmpMethod) methodNameCombo.getItemAt(0);
            setSelectedMethod(currentMethod);
        }

        setItem = false;
        if (methodNameCombo.getItemCount() > 0) {
            // Runs with the listener active, so the combo shows item 0. The listener saves the
            // just-loaded form back into the same method, which writes its own values again, and
            // then shows it once more.
            methodNameCombo.setSelectedIndex(0);
        }
    }

    /**
     * remove all the core cmp methods
     */
    private void removeCoreMethods() {
        // remove up to five core methods at the head of the list
        if (methodNameCombo.getItemCount() > 0
                && isCoreCmpMethod((CmpMethod) methodNameCombo.getItemAt(0)))
            methodNameCombo.removeItemAt(0);
        if (methodNameCombo.getItemCount() > 0
                && isCoreCmpMethod((CmpMethod) methodNameCombo.getItemAt(0)))
            methodNameCombo.removeItemAt(0);
        if (methodNameCombo.getItemCount() > 0
                && isCoreCmpMethod((CmpMethod) methodNameCombo.getItemAt(0)))
            methodNameCombo.removeItemAt(0);
        if (methodNameCombo.getItemCount() > 0
                && isCoreCmpMethod((CmpMethod) methodNameCombo.getItemAt(0)))
            methodNameCombo.removeItemAt(0);
        if (methodNameCombo.getItemCount() > 0
                && isCoreCmpMethod((CmpMethod) methodNameCombo.getItemAt(0)))
            methodNameCombo.removeItemAt(0);
    }

    /**
     * return if the method is one of cmp 1.x core method
     * 
     * @param meth
     * @return
     */
    private boolean isCoreCmpMethod(CmpMethod meth) {
        // currentBean must be non-null here. Any method of a CMP2.x bean is never core, so for
        // those beans all methods are treated as user-defined.
        if (meth == null || !currentBean.isCmp1x())
            return false;
        // trust the name
        if (meth.getName().equals("create") || meth.getName().equals("load")
                || meth.getName().equals("store")
                || meth.getName().equals("remove")
                || meth.getName().equals("findByPrimaryKey"))
            return true;
        return false;
    }

    public void setEJBProject(EJBProject obj) {
    }

    /**
     * Null while no bean is set or when the set bean is not a JRunEntityBean; most methods return
     * early on null.
     */
    private JRunEntityBean currentBean = null;

    public void setBean(EJBean bean) {
        // Reset first, so a bean of another type leaves the panel with no current bean; the method
        // combo keeps its earlier contents in that case.
        this.currentBean = null;
        if (bean == null)
            return;
        if (bean instanceof JRunEntityBean) {
            this.currentBean = (JRunEntityBean) bean;
            // The layout is switched before the methods are loaded, so the enabled controls match
            // the bean's version when the first method is shown.
            setCmpVersion(currentBean.getCmpVersion());
            loadMethods();
        }
    }

    public void setUIState(boolean enable) {
        // Applied to both panels even when genPanel is not shown, as in the CMP2.x layout.
        Util.setUIState(genPanel, enable, enable);
        Util.setUIState(sqlPanel, enable, enable);
    }

    public boolean isModified() {
        // Always reports no changes; the methods are written only when saveDD runs.
        return false;
    }

    /**
     * The listener is muted so emptying the combo does not save into or switch methods;
     * currentMethod is left as it is, so callers must reset it.
     */
    public void clear() {
        setItem = true;
        methodNameCombo.removeAllItems();
        jndiSourceFld.setText("");
        sqlArea.setText("");
        fieldsCombo.removeAllItems();
        paramsCombo.removeAllItems();
        setItem = false;
    }

    /**
     * Works on the combo items as they stand, so form edits reach a method only if saveMethod ran
     * first, on a method switch or the save button. For CMP1.x each method needs a non-empty JNDI
     * source, and the error names the first method without one.
     */
    public void saveDD() throws Exception {
        if (currentBean == null)
            return;
        ArrayList list = new ArrayList();
        CmpMethod meth;
        int coreMethCnt = 0;
        for (int i = 0; i < methodNameCombo.getItemCount(); i++) {
            meth = (CmpMethod) methodNameCombo.getItemAt(i);
            if (currentBean.isCmp1x() && Util.isNullString(meth.getSource())) {
                throw new Exception(RB.getString(CmpMethodsPanel.class,
                        "JNDISOURCE_EMPTY")
                        + meth.getName());
            }
            if (currentBean.isCmp1x() && isCoreCmpMethod(meth))
                coreMethCnt++;
            list.add(meth);
        }

        // create, load, store, remove and findByPrimaryKey are all required
        if (currentBean.isCmp1x() && coreMethCnt != 5) {
            throw new Exception(RB.getString(CmpMethodsPanel.class,
                    "CORECMP_NOT_EXISTS"));
        }

        // Methods are passed in combo order, core methods first when they sit at the head.
        cmpMgr.setCmpMethods(currentBean, (CmpMethod[]) list
                .toArray(new CmpMethod[0]));
    }

    public boolean hasRequiredFields() {
        return true;
    }

    public String getErrorMessage() {
        return "";
    }

}
