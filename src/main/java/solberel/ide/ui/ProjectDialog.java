/*
 * Runs a modal dialog over the wizard for creating a project, or for picking, editing and deleting
 * one of those kept in a shared Properties object under keys "standaloneproject" plus a number, as
 * saveProjects writes them. The constructor lays out the form, fills the combo through
 * loadProjects and only then attaches listeners, so loading fires no handler. The radio buttons,
 * the combo and the delete button drive setUIState and the directory fields. OK validates the
 * fields, updates or adds a project and calls saveProjects, which rewrites every project key in
 * the caller's Properties before the dialog closes. Afterwards the caller reads the outcome
 * through the getters and the cancel flag.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * Lets the user create a new project, or choose, edit and delete one of the existing projects.
 * <p/>
 * There are 2 components of the project, the source directory and the classes output directory
 * These components can be changed later on as necessary
 */
public class ProjectDialog extends JDialog {
    private JLabel newProjLbl = new JLabel(RB.getString(ProjectDialog.class, "UI_PROJDLG_RAD_NEWPROJ"));
    private JRadioButton newProjBtn = new JRadioButton(RB.getString(ProjectDialog.class, "UI_PROJDLG_RAD_NEWPROJ"));
    private JTextField newProjFld = new JTextField(30);

    private JRadioButton chooseProjBtn = new JRadioButton(RB.getString(ProjectDialog.class, "UI_PROJDLG_RAD_CHOOSEPROJ"));
    /**
     * Never added to a panel; it joins the radio group so that selecting it deselects both visible
     * radio buttons once the last project is deleted.
     */
    private JRadioButton dummyBtn = new JRadioButton("");
    private JComboBox currentProjCombo = new JComboBox();
    private JLabel sourceDirLbl = new JLabel(RB.getString(ProjectDialog.class, "UI_PROJDLG_LBL_SOURCEDIR"));
    private JTextField sourceDirFld = new JTextField(30);
    private JLabel classesDirLbl = new JLabel(RB.getString(ProjectDialog.class, "UI_PROJDLG_LBL_CLASSESDIR"));
    private JTextField classesDirFld = new JTextField(30);
    private JButton sourceChooserBtn = new JButton("...");
    private JButton classesChooserBtn = new JButton("...");
    private JButton okBtn = new JButton(RB.getString(ProjectDialog.class, "UI_COMMON_OK"));
    private JButton cancelBtn = new JButton(RB.getString(ProjectDialog.class, "UI_COMMON_CANCEL"));

    private JButton exitBtn = new JButton(RB.getString(ProjectDialog.class, "UI_COMMON_EXIT"));
    private JButton delBtn = new JButton(RB.getString(ProjectDialog.class, "UI_COMMON_DELETE"));


    /**
     * True shows the new/choose radio buttons, combo and delete button, and lets OK edit the
     * chosen project; false shows only the name field, so OK always takes the new-project branch.
     */
    private boolean chooseProject = false;
    /**
     * The caller's own Properties object, edited in place by saveProjects; when null, nothing is
     * loaded or saved.
     */
    private Properties props = null;
    private JRunWizard wizard = null;
    /**
     * One chooser serves both "..." buttons, so each opens in the directory the previous selection
     * left it in.
     */
    JFileChooser dirChooser = new JFileChooser();

    private JPanel projectPanel = new JPanel();

    private boolean exitApp = false;

    public boolean isExitOperation() {
        return exitApp;
    }

    private boolean cancelApp = false;

    public boolean isCancelOperation() {
        return cancelApp;
    }

    private String sourceDir = "";

    /**
     * Written by OK and also directly by the source chooser, so after Cancel it can still hold a
     * chosen path; check isCancelOperation first.
     */
    public String getSourceDirectory() {
        return sourceDir;
    }

    private String classesDir = "";

    /**
     * Like the source directory, the classes chooser sets this before OK is pressed.
     */
    public String getOutputDirectory() {
        return classesDir;
    }

    private String projectName = "";

    /**
     * Also updated whenever the combo selection changes, not only on OK.
     */
    public String getProjectName() {
        return projectName;
    }

    public ProjectDialog(JRunWizard parent, Properties props) {
        // Uses the resource title and enables choosing among existing projects.
        this(RB.getString(ProjectDialog.class, "UI_PROJDLG_TITLE"), parent, props, true);
    }

    public ProjectDialog(String title, JRunWizard parent, Properties props, boolean chooseProject) {
        super(parent, title, true);
        wizard = parent;
        this.props = props;
        this.chooseProject = chooseProject;
        getContentPane().setLayout(new BorderLayout(2, 2));
        sourceChooserBtn.setMargin(new Insets(0, 0, 0, 0));
        classesChooserBtn.setMargin(new Insets(0, 0, 0, 0));

        FormPanel projPanel = new FormPanel(8, 8, 8, 8);
        projPanel.setBorder(BorderFactory.createEtchedBorder());
        projPanel.setDefaultFillRightPct(1.0);

        // Choose mode adds two radio rows and a delete button; otherwise a plain label stands
        // beside the name field.
        if (chooseProject) {
            projPanel.add(newProjBtn, newProjFld, 1, 1);
            projPanel.add(chooseProjBtn, currentProjCombo, 2, 1);
            projPanel.add(delBtn, 2, 1);
        } else {
            projPanel.add(newProjLbl, newProjFld, 1, 1);
        }

        JSeparator separator = null;

        int panelPreferredWidth = getPreferredSize().width;
        separator = new JSeparator();
        separator.setPreferredSize(new Dimension(panelPreferredWidth, 2 * separator.getPreferredSize().height));
        projPanel.add(separator, 3, 1);

        projPanel.add(sourceDirLbl, sourceDirFld, 4, 1);
        projPanel.add(sourceChooserBtn, 4, 1);

        projPanel.add(classesDirLbl, classesDirFld, 5, 1);
        projPanel.add(classesChooserBtn, 5, 1);

        separator = new JSeparator();
        separator.setPreferredSize(new Dimension(panelPreferredWidth, 2 * separator.getPreferredSize().height));
        projPanel.add(separator, 6, 1);

        ButtonGroup projGrp = new ButtonGroup();
        projGrp.add(newProjBtn);
        projGrp.add(chooseProjBtn);
        // The dummy member lets the code reach a state where neither visible radio button is
        // selected.
        projGrp.add(dummyBtn);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okBtn);
        buttonPanel.add(cancelBtn);

        // Pressing Enter in the dialog triggers OK and its validation.
        getRootPane().setDefaultButton(okBtn);

        getContentPane().add("Center", projPanel);
        getContentPane().add("South", buttonPanel);

        // Loading happens before listeners exist, so filling the combo cannot run the selection
        // handler or change projectName.
        loadProjects();
        if (chooseProject) {
            // Starts with fields and OK disabled until a radio button is picked; the new-project
            // radio button is never disabled here, so it stays usable.
            setUIState(false);
        }

        addUIListeners();
    }

    /**
     * Enables or disables the fields and OK as requested, then overrides a few controls from the
     * current state.
     */
    private void setUIState(boolean enable) {
        sourceDirLbl.setEnabled(enable);
        classesDirLbl.setEnabled(enable);

        Util.setTextEnable(newProjFld, enable);

        Util.setTextEnable(sourceDirFld, enable);
        Util.setTextEnable(classesDirFld, enable);
        okBtn.setEnabled(enable);

        chooseProjBtn.setEnabled(enable);
        currentProjCombo.setEnabled(enable);

        // With an existing project chosen, the name field stays read-only even when enable is
        // true.
        if (chooseProjBtn.isSelected()) {
            Util.setTextEnable(newProjFld, false);
        }

        // The choose radio button follows only whether projects exist, whatever enable says.
        if (currentProjCombo.getItemCount() > 0) {
            chooseProjBtn.setEnabled(true);
        } else {
            chooseProjBtn.setEnabled(false);
        }

        // Delete and the combo need both a project and the choose radio button selected; after
        // picking "new", this disables the combo.
        if (currentProjCombo.getItemCount() > 0 && chooseProjBtn.isSelected()) {
            delBtn.setEnabled(true);
            currentProjCombo.setEnabled(true);
        } else {
            delBtn.setEnabled(false);
            currentProjCombo.setEnabled(false);
        }
    }

    /** Stored entries that StandaloneProject rejects; saveProjects keeps them after the others. */
    private ArrayList rejectedProjects = new ArrayList();

    /**
     * Rebuilds the combo from every "standaloneprojectN" key, with N parsed as the project's
     * order. Entries whose StandaloneProject constructor throws are left out of the combo.
     */
    private void loadProjects() {
        // A null props leaves the combo empty and nothing rejected.
        if (props != null) {
            Enumeration myEnum = props.keys();
            currentProjCombo.removeAllItems();

            ArrayList arr = new ArrayList();
            while (myEnum.hasMoreElements()) {
                String key = (String) myEnum.nextElement();
                if (key.startsWith("standaloneproject")) {
                    String value = (String) props.get(key);
                    // Takes the digits after the last "standaloneproject"; for
                    // "standaloneproject3", 17 characters are skipped, leaving "3" and order 3. A
                    // non-numeric suffix makes parseInt throw outside the try below, out of the
                    // constructor.
                    int order = Integer.parseInt(key.substring(key.lastIndexOf("standaloneproject") + "standaloneproject".length()));
                    try {
                        StandaloneProject proj = new StandaloneProject(order, value);
                        arr.add(proj);
                    }
                    catch (Exception ex) {
                        // Only the raw value is kept; its old number is dropped, and saveProjects
                        // assigns a new one.
                        rejectedProjects.add(value);
                    }
                }
            }
            if (arr.size() > 0) {
                // Ordering comes from StandaloneProject's own compareTo, which sorting requires it
                // to provide.
                Collections.sort(arr);
                Iterator iter = arr.iterator();
                while (iter.hasNext()) {
                    StandaloneProject proj = (StandaloneProject) iter.next();
                    currentProjCombo.addItem(proj);
                }
            }
        }
    }

    /**
     * Linear scan over the combo, so it sees projects added or deleted in this dialog but not yet
     * saved.
     */
    private boolean projectExists(String name) {
        for (int i = 0; i < currentProjCombo.getItemCount(); i++) {
            String projname = currentProjCombo.getItemAt(i).toString();
            if (projname.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void saveProjects() {
        if (props != null) {
            Properties newprops = new Properties();
            // Keys are enumerated from a copy, so removing them from props does not disturb the
            // enumeration.
            newprops.putAll(props);

            Enumeration myEnum = newprops.keys();
            while (myEnum.hasMoreElements()) {
                String key = (String) myEnum.nextElement();
                if (key.startsWith("standaloneproject")) {
                    props.remove(key);
                }
            }

            // Keys are renumbered from 0 in combo order, closing gaps left by deletions; for
            // example, three projects become keys 0, 1 and 2.
            for (int i = 0; i < currentProjCombo.getItemCount(); i++) {
                StandaloneProject proj = (StandaloneProject) currentProjCombo.getItemAt(i);
                props.put("standaloneproject" + String.valueOf(i), proj.getName() + "," + proj.getSourceDir() + "," + proj.getOutputDir());
            }
            // Rejected values follow the valid ones; with three projects and two rejected entries,
            // these get keys 3 and 4.
            for (int i = 0; i < rejectedProjects.size(); i++) {
                props.put("standaloneproject" + (currentProjCombo.getItemCount() + i), rejectedProjects.get(i));
            }
        }
    }

    /**
     * Fills only the directory fields; the name field is left untouched.
     */
    private void setSelectedProject(StandaloneProject proj) {
        sourceDirFld.setText(proj.getSourceDir());
        classesDirFld.setText(proj.getOutputDir());
    }

    /**
     * newProjChosen picks OK's branch; deleteAction marks the combo events that a deletion fires.
     */
    private boolean newProjChosen = false;
    private boolean deleteAction = false;

    private void addUIListeners() {
        // Picking "new" clears both directory fields so nothing is carried over from a viewed
        // project.
        newProjBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newProjChosen = true;
                setUIState(true);
                sourceDirFld.setText("");
                classesDirFld.setText("");
                currentProjCombo.setEnabled(false);
            }
        });

        // Shows the selected project's directories, which OK writes back into that project.
        chooseProjBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newProjChosen = false;

                if (currentProjCombo.getItemCount() > 0) {
                    setUIState(true);
                    StandaloneProject proj = (StandaloneProject) currentProjCombo.getSelectedItem();
                    setSelectedProject(proj);
                }
            }
        });

        // Fires on any selection change, including those that removeItem and addItem cause, not
        // only user picks.
        currentProjCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newProjChosen = false;

                // Removing the selected item moves the selection before the item is gone, so this
                // runs while it still counts; with one item left the selection becomes null, and
                // returning here avoids using it.
                if (currentProjCombo.getItemCount() == 1 && deleteAction) {// the last project is being deleted, restore the UI to empty state
                    sourceDirFld.setText("");
                    classesDirFld.setText("");
                    dummyBtn.setSelected(true);
                    setUIState(false);
                    chooseProjBtn.setEnabled(false);
                    deleteAction = false;
                    return;
                }

                // Any other selection loads that project's directories and makes it the reported
                // project name.
                if (currentProjCombo.getItemCount() > 0) {
                    setUIState(true);
                    StandaloneProject proj = (StandaloneProject) currentProjCombo.getSelectedItem();
                    projectName = proj.getName();
                    setSelectedProject(proj);
                }
            }
        });

        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Existing-project branch: only reached in choose mode when "new" was not the last
                // radio action.
                if (!newProjChosen && chooseProject) {
                    // existing project: keep its directories in sync with the fields

                    if (Util.isNullString(sourceDirFld.getText()) || Util.isNullString(classesDirFld.getText())) {
                        // this is in case we are viewing an existing project to make sure that its not been accidentally cleared
                        JOptionPane.showMessageDialog(wizard, RB.getString(ProjectDialog.class, "PROJECT_DIRS_EMPTY"));
                        return;
                    }

                    sourceDir = sourceDirFld.getText().trim();
                    classesDir = classesDirFld.getText().trim();
                    StandaloneProject proj = (StandaloneProject) currentProjCombo.getSelectedItem();
                    projectName = proj.getName();

                    // Setters are called only for changed values; saveProjects below still
                    // rewrites every entry.
                    if (!sourceDir.equals(proj.getSourceDir())) {
                        proj.setSourceDir(sourceDir);
                    }
                    if (!classesDir.equals(proj.getOutputDir())) {
                        proj.setOutputDir(classesDir);
                    }

                } else { // new project
                    // Name, uniqueness and directories are checked in that order, and the first
                    // failure shows a message and keeps the dialog open.
                    if (Util.isNullString(newProjFld.getText())) {
                        JOptionPane.showMessageDialog(wizard, RB.getString(ProjectDialog.class, "PROJECT_NAME_EMPTY"));
                        return;
                    }
                    // The trimmed name, as it is stored, is compared with each item's toString.
                    if (projectExists(newProjFld.getText().trim())) {
                        JOptionPane.showMessageDialog(wizard, RB.getString(ProjectDialog.class, "PROJECT_EXISTS"));
                        return;
                    }

                    if (Util.isNullString(sourceDirFld.getText()) || Util.isNullString(classesDirFld.getText())) {
                        JOptionPane.showMessageDialog(wizard, RB.getString(ProjectDialog.class, "PROJECT_DIRS_EMPTY"));
                        return;
                    }

                    sourceDir = sourceDirFld.getText().trim();
                    classesDir = classesDirFld.getText().trim();
                    projectName = newProjFld.getText().trim();
                    // Its order is the current item count, so it is appended last, and
                    // saveProjects gives it the next key number.
                    StandaloneProject proj = new StandaloneProject(currentProjCombo.getItemCount(), newProjFld.getText().trim(), sourceDir, classesDir);
                    currentProjCombo.addItem(proj);
                }
                // Deletions made earlier in this dialog are written here as well, since saving
                // mirrors the whole combo.
                saveProjects();
                dispose();
            }
        });

        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel leaves props untouched, so deletions and edits made in the dialog are
                // discarded.
                cancelApp = true;
                dispose();
            }
        });

        exitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitApp = true;
                // Unlike Cancel, Exit saves the combo's current projects before closing.
                saveProjects();
                dispose();
            }
        });

        sourceChooserBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = dirChooser.showDialog(null, RB.getString(ProjectDialog.class, "UI_COMMON_SELECT"));

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = dirChooser.getSelectedFile();
                    // A chosen path that is not an existing directory is ignored, leaving the
                    // field as it was.
                    if (file.isDirectory()) {
                        sourceDirFld.setText(file.getAbsolutePath());
                        sourceDir = file.getAbsolutePath();
                    }
                }
            }
        });

        classesChooserBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = dirChooser.showDialog(null, RB.getString(ProjectDialog.class, "UI_COMMON_SELECT"));

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = dirChooser.getSelectedFile();
                    if (file.isDirectory()) {
                        // Also sets classesDir at once, before OK has validated anything.
                        classesDirFld.setText(file.getAbsolutePath());
                        classesDir = file.getAbsolutePath();
                    }
                }
            }
        });

        // Removes only from the combo; props changes only when OK or Exit saves.
        delBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteAction = true; // we need it for special handling in the combo
                StandaloneProject proj = (StandaloneProject) currentProjCombo.getSelectedItem();
                // This fires the combo listener while deleteAction is true, which lets it detect
                // removal of the last project.
                currentProjCombo.removeItem(proj);
                // Cleared again in case the listener took the non-empty path and left the flag
                // set.
                deleteAction = false;
            }
        });
    }
}
