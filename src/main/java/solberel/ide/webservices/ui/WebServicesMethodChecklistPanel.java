/*
 * Swing panel that lets the user pick which bean methods a web service exposes: either every
 * method through a "*" wildcard, or an explicit set of checked rows. setBean fills the list from a
 * bean's methods; loadCurrentWsdd then restores the mode and checks from an Axis service's
 * "allowedMethods" parameter, so setBean has to run first to fill currentBeanMethods.
 * getAvailableMethods turns the current state back into a list of names. Each change to the checks
 * repaints the list and asks the parent panel to refresh its type mappings.
 */
package solberel.ide.webservices.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.BeanMethod;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBModelListener;
import solberel.ide.model.EJBProject;
import solberel.ide.ui.JRunWizard;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

import org.apache.axis.deployment.wsdd.WSDDService;

/**
 * Checklist of bean methods exposed by a web service, either all of them
 * through the wildcard or an explicit selection.
 */
public class WebServicesMethodChecklistPanel extends JPanel implements EJBModelListener {

    /**
     * Used to show error and warning messages to the user.
     */
    private solberel.ide.ui.JRunWizard wizardui = null;
    private JRunWizardManager wizmgr = null;
    /**
     * Holds SelectedMethodName entries, each a method name with its own selected flag; the checks
     * live in these flags, not in the JList's selection model.
     */
    private DefaultListModel methodListModel = new DefaultListModel();
    private JList methodList = new JList(methodListModel);
    private JScrollPane methodListScroll = new JScrollPane(methodList);
    private MethodCheckBoxListRenderer methodListRenderer = new MethodCheckBoxListRenderer();
    private JButton clearBtn = new JButton(RB.getString(WebServicesMethodChecklistPanel.class, "UI_CLEAR_WS_METHODS"));
    private JButton invertBtn = new JButton(RB.getString(WebServicesMethodChecklistPanel.class, "UI_SWITCH_WS_METHODS"));
    /**
     * Makes the wildcard and explicit radio buttons mutually exclusive.
     */
    ButtonGroup buttonGrp = new ButtonGroup();
    private JRadioButton wildcardBtn = new JRadioButton(RB.getString(WebServicesMethodChecklistPanel.class, "UI_WS_RAD_WILDCARD"));
    private JRadioButton explicitBtn = new JRadioButton(RB.getString(WebServicesMethodChecklistPanel.class, "UI_WS_RAD_EXPLICIT"));
    private WebServicesPanel parentPanel = null;
    /**
     * Method names of the current bean, in the order setBean added them; loadCurrentWsdd checks
     * WSDD names against it. It stays null until setBean runs.
     */
    private ArrayList currentBeanMethods;

    /**
     * Creates a new WebServicesMethodChecklistPanel object.
     */
    public WebServicesMethodChecklistPanel(solberel.ide.ui.JRunWizard wizard, JRunWizardManager wizmgr, WebServicesPanel parentPanel) {
        wizardui = wizard;
        this.wizmgr = wizmgr;
        this.parentPanel = parentPanel;

        setLayout(new BorderLayout(5, 5));

        methodList.setBorder(JRunWizard.DUMMYFIELD.getBorder());
        // Clicks toggle the row flags in the mouse listener, so the list's own single selection
        // only highlights a row.
        methodList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        methodList.setCellRenderer(methodListRenderer);
        clearBtn.setMargin(new Insets(0, 1, 0, 1));
        invertBtn.setMargin(new Insets(0, 1, 0, 1));

        boolean enable = true;
        clearBtn.setEnabled(enable);
        invertBtn.setEnabled(enable);

        buttonGrp.add(wildcardBtn);
        buttonGrp.add(explicitBtn);
        FormPanel radioButtonPanel = new FormPanel(8, 8, 8, 8);
        radioButtonPanel.add(wildcardBtn, 1, 1);
        radioButtonPanel.add(explicitBtn, 2, 1);

        JPanel methodListPanel = new JPanel();
        methodListPanel.setBorder(BorderFactory.createEtchedBorder());
        initMethodListPanel(methodListPanel);

        FormPanel selectionButtonPanel = new FormPanel(8, 8, 8, 8);
        selectionButtonPanel.add(clearBtn, 1, 1);
        selectionButtonPanel.add(invertBtn, 1, 2);

        add("North", radioButtonPanel);
        add("Center", methodListPanel);
        add("South", selectionButtonPanel);

        addUIListeners();

        // modelChanged is empty, so model events have no effect here yet.
        wizmgr.addModelListener(this);
    }

    /**
     * Turns every control on or off regardless of the current mode, and passes the state to the
     * parent's bean-dependent buttons.
     */
    void enableWidgets(boolean enable) {
        explicitBtn.setEnabled(enable);
        invertBtn.setEnabled(enable);
        clearBtn.setEnabled(enable);
        wildcardBtn.setEnabled(enable);
        methodList.setEnabled(enable);
        parentPanel.enableBeanDependentButtons(enable);
    }

    public void modelChanged(EJBModelEvent ejbe) {
    }

    /**
     * Unchecks all rows, then checks each row whose name equals one of the given names. Names with
     * no matching row are ignored, and duplicate names do no harm. Rows that share a name, such as
     * overloads, are all checked: model [get, put, get] with names [get] checks rows 0 and 2.
     */
    void selectMethods(List names) {
        Iterator enumOfNames = names.iterator();
        Enumeration enumOfTable = methodListModel.elements();

        while (enumOfTable.hasMoreElements()) {
            SelectedMethodName selectedMethod = (SelectedMethodName) enumOfTable.nextElement();
            selectedMethod.setSelected(false);  // reset the table first
        }

        while (enumOfNames.hasNext()) {
            String name = (String) enumOfNames.next();
            // The model is scanned again from the start for each name, so the cost is names times
            // rows.
            enumOfTable = methodListModel.elements();

            // look for the name
            while (enumOfTable.hasMoreElements()) {
                SelectedMethodName selectedMethod = (SelectedMethodName) enumOfTable.nextElement();
                String methodName = selectedMethod.getName();
                if (name.equals(methodName)) {
                    selectedMethod.setSelected(true);
                }
            }
        }
        // Repaints and notifies the parent once, after all flags are set.
        repaintAndPropagate();
    }

    void clearMethodTable() {
        Enumeration myEnum = methodListModel.elements();
        while (myEnum.hasMoreElements()) {
            SelectedMethodName selectedMethod = (SelectedMethodName) myEnum.nextElement();
            selectedMethod.setSelected(false);
        }
        repaintAndPropagate();
    }

    /**
     * Checks every row so the list shows that all methods are exposed, then locks the list and its
     * buttons. The checks stay set if the user later switches back to explicit mode.
     */
    void setWildcardButton() {
        wildcardBtn.setSelected(true);
        Enumeration myEnum = methodListModel.elements();
        while (myEnum.hasMoreElements()) {
            SelectedMethodName selectedMethod = (SelectedMethodName) myEnum.nextElement();
            selectedMethod.setSelected(true);
        }
        repaintAndPropagate();
        invertBtn.setEnabled(false);
        clearBtn.setEnabled(false);
        methodList.setEnabled(false);
    }

    void invertMethodTable() {
        Enumeration myEnum = methodListModel.elements();
        while (myEnum.hasMoreElements()) {
            SelectedMethodName selectedMethod = (SelectedMethodName) myEnum.nextElement();
            selectedMethod.setSelected(!selectedMethod.isSelected());
        }
        repaintAndPropagate();
    }

    /**
     * Returns an iterator over a new list. In wildcard mode it returns just "*", unless
     * forceExplicitList is true; otherwise it returns the names of checked rows in list order.
     * With wildcard mode and rows [a, b], false gives ["*"] and true gives [a, b]. Overloaded
     * names appear once per checked row.
     */
    Iterator getAvailableMethods(boolean forceExplicitList) {
        ArrayList selectedMethods = new ArrayList();
        if (wildcardBtn.isSelected() && (forceExplicitList == false)) {
            selectedMethods.add("*");
        } else {
            Enumeration myEnum = methodListModel.elements();
            while (myEnum.hasMoreElements()) {
                SelectedMethodName selectedMethod = (SelectedMethodName) myEnum.nextElement();
                if (selectedMethod.isSelected()) {
                    selectedMethods.add(selectedMethod.getName());
                }
            }
        }
        return selectedMethods.iterator();
    }

    /**
     * Replaces the list with the given BeanMethod entries and always falls back to explicit mode.
     * A null or empty list leaves the list and currentBeanMethods empty and disables the widgets.
     */
    public void setBean(List beanMethods) {
        methodListModel.removeAllElements();
        setExplicitButton();
        currentBeanMethods = new ArrayList();
        if ((null == beanMethods) || (beanMethods.isEmpty())) {
            enableWidgets(false);
            return;
        }
        enableWidgets(true);
        int i = 0;
        try {
            for (; i < beanMethods.size(); i++) {
                String nextBeanMethodName = ((BeanMethod) beanMethods.get(i)).getMethod().getName();
                methodListModel.addElement(new SelectedMethodName(nextBeanMethodName));
                // currentBeanMethods is kept in step with the model, one name per row.
                currentBeanMethods.add(nextBeanMethodName);

            }
            // Makes every new row start unchecked and triggers one repaint and parent refresh.
            clearMethodTable();
        } catch (Exception e) {
            e.printStackTrace();
            wizardui.showMessage(e.getLocalizedMessage());
        }
    }

    /**
     * Loads the buttons settings from a WSDD Object
     */
    void loadCurrentWsdd(WSDDService theWsddService) {
        ArrayList wsddMethods = new ArrayList();
        ArrayList badWsddMethods = new ArrayList();
        boolean wildcardEncountered = false;
        // Whatever this parameter holds decides the mode and the checked rows.
        String methodString = theWsddService.getParameter("allowedMethods");
        // A service without the parameter allows every method.
        if (methodString == null) {
            methodString = "*";
        }
        // Splits on whitespace and commas and skips empty tokens: "getA, getB *" yields getA, getB
        // and *.
        StringTokenizer st = new StringTokenizer(methodString, " \t\n\r\f,");
        while (st.hasMoreElements()) {
            String wsddMethodName = st.nextToken();
            // A "*" anywhere in the value wins: after the loop the panel switches to wildcard mode
            // and the explicit names are not applied.
            if (wsddMethodName.equals("*")) {
                wildcardEncountered = true;
            } else if (!currentBeanMethods.contains(wsddMethodName)) {
                badWsddMethods.add(wsddMethodName);
            } else {
                wsddMethods.add(wsddMethodName);
            }
        }
        // The warning lists unknown names in the order found, formatted by ArrayList.toString,
        // such as "[oldA, oldB]".
        if (!badWsddMethods.isEmpty()) {
            //warn user about mapped methods that no longer are available
            String text = RB.getString(WebServicesMethodChecklistPanel.class, "UI_BAD_WSDD_METHODS", badWsddMethods.toString());
            wizardui.showMessage(text);
        }
        if (wildcardEncountered) {
            setWildcardButton();
        } else {
            setExplicitButton();
            selectMethods(wsddMethods);
        }
    }

    public void setEJBProject(EJBProject project) {
    }

    /**
     * Called after every change to the flags so the parent can show the type mappings that match
     * the chosen methods.
     */
    private void repaintAndPropagate() {
        methodList.repaint();
        parentPanel.showRelevantTypeMappings();
    }

    /**
     * Leaves the flags unchanged; after wildcard mode, every row is still checked until the user
     * edits it.
     */
    private void setExplicitButton() {
        explicitBtn.setSelected(true);
        invertBtn.setEnabled(true);
        clearBtn.setEnabled(true);
        methodList.setEnabled(true);
    }

    private void addUIListeners() {
        methodList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                // A disabled JList still delivers mouse events, so clicks in wildcard mode or with
                // no bean must be dropped here.
                if (!methodList.isEnabled()) {
                    return;
                }
                // locationToIndex gives -1 only for an empty list; a click below the last row maps
                // to the nearest row, so that row is toggled.
                int index = methodList.locationToIndex(me.getPoint());
                if (index != -1) {
                    SelectedMethodName method = (SelectedMethodName) methodList.getModel().getElementAt(index);
                    if (method.isSelected()) {
                        method.setSelected(false);
                    } else {
                        method.setSelected(true);
                    }
                    repaintAndPropagate();
                }
            }
        });

        wildcardBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWildcardButton();
            }
        });

        explicitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setExplicitButton();
            }
        });

        // Errors from invert and clear are logged through Util.debug and shown to the user rather
        // than escaping the event thread.
        invertBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    invertMethodTable();
                } catch (Exception ex) {
                    Util.debug(ex);
                    wizardui.showMessage(ex.getLocalizedMessage());
                }
            }
        });

        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    clearMethodTable();
                } catch (Exception ex) {
                    Util.debug(ex);
                    wizardui.showMessage(ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Places the scroll pane so it fills the panel in both directions, with 20 pixels of padding
     * below and to the right.
     */
    private void initMethodListPanel(JPanel panel) {
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.gridheight = 3;
        gbc.weightx = 0.2;
        gbc.weighty = 1;
        gbc.anchor = gbc.NORTHWEST;
        gbc.fill = gbc.BOTH;
        gbc.insets = new Insets(0, 0, 20, 20);
        panel.add(methodListScroll, gbc);
    }
}
