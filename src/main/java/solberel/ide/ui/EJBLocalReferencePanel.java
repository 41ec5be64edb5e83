/*
 * Edits the EJB local references of one bean through a form, a resource button panel and a table
 * of the bean's references. setBean selects the bean, clears the form and fills the table from the
 * bean's reference list. Clicking a row copies that reference into the form and switches the
 * button panel to update mode. updateResource then either changes that reference in place or adds
 * a new one, and deleteResource removes the selected one. Table rows are mapped back to references
 * by position, so the table must keep the list's order.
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
import solberel.ide.model.EJBLocalReference;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * <p>
 * <code>EJBLocalReferencePanel</code> allows for the management of EJB
 * Local references defined on a bean.
 * </p>
 */

public class EJBLocalReferencePanel extends JRunWizardAbstractPanel
{

    /**
     * The reference loaded by the last row click or delete. updateResource writes the form into it
     * only while rowChosen is also true.
     */
    private EJBLocalReference currentref = null;

    private JLabel refNameLbl = new JLabel(RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_LBL_NAME"));
    private JLabel refTypeLbl = new JLabel(RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_LBL_TYPE"));
    private JLabel localHomeLbl = new JLabel(RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_LBL_LOCALHOME"));
    private JLabel localLbl = new JLabel(RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_LBL_LOCAL"));
    private JLabel ejbLinkLbl = new JLabel(RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_LBL_EJBLINK"));
    private JLabel refDescLbl = new JLabel(RB.getString(EJBLocalReferencePanel.class, "UI_COMMON_LBL_DESC"));
    private JTextField refDescFld = new JTextField(20);
    private DescriptionButton refDescBtn = null;
    private JTextField localHomeFld = new JTextField(20);
    private JTextField refNameFld = new JTextField(20);
    private JTextField localFld = new JTextField(20);
    private JTextField ejbLinkFld = new JTextField(20);
    private JComboBox refTypeCombo = new JComboBox(EJBean.EJBTYPES);

    private String tablecolumns[] =
        {
            RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_COL_REFNAME"),
            RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_COL_REFTYPE"),
            RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_COL_LOCALHOME"),
            RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_COL_LOCAL"),
            RB.getString(EJBLocalReferencePanel.class, "UI_EJBLOCALREF_COL_EJBLINK")
        };
    private ResourceButtonPanel resPanel = null;
    private EJBTableModel tablemodel = new EJBTableModel(tablecolumns);
    private JTable allEJBRefs = new JTable(tablemodel);

    /**
     * Puts a 10-pixel margin on the left, bottom and right of the panel and none on top.
     */
    public Insets getInsets()
    {
        return new Insets(0, 10, 10, 10);
    }

    /**
     * Set by a row click and reset by clear. This decides whether updateResource overwrites
     * currentref or adds a new reference, so a stale currentref is never edited after the form has
     * been cleared.
     */
    private boolean rowChosen = false;

    public EJBLocalReferencePanel(JRunWizard wizard, JRunWizardManager wizmgr)
    {
        super(wizard, wizmgr);

        // The form and button panel go in the north area and the table in the center area, so the
        // table takes whatever height is left.
        setLayout(new BorderLayout(5, 20));
        refDescBtn = new DescriptionButton(refDescFld);
        resPanel = new ResourceButtonPanel(this);

        FormPanel refsPanel = new FormPanel(4, 8, 8, 8);

        refsPanel.add(refNameLbl, refNameFld, 1, 1);
        refsPanel.add(refTypeLbl, refTypeCombo, 1, 2);
        refsPanel.add(localHomeLbl, localHomeFld, 2, 1);
        refsPanel.add(localLbl, localFld, 3, 1);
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

        //add UI listeners
        addUIListeners();
        // Registering as a model listener is what routes model events to modelChanged, which keeps
        // the table in step with the bean.
        wizmgr.addModelListener(this);
    }

    public void modelChanged(EJBModelEvent ejbe)
    {
        // change type 12: the bean's local references changed
        if (ejbe.getChangeType() == 12)
            loadEJBLocalReferences();
    }

    /**
     * Rebuilds the table from scratch, one row per reference in list order. Row i therefore
     * matches element i of getEjbLocalRefs(), which the click and delete handlers rely on. With no
     * bean set, the table is just left empty.
     */
    private void loadEJBLocalReferences()
    {
        tablemodel.removeAllRows();

        if (currentBean != null)
        {
            ArrayList ejbRefs = currentBean.getEjbLocalRefs();
            Iterator iter = ejbRefs.iterator();
            EJBLocalReference newentry = null;
            Vector v = null;
            while (iter.hasNext())
            {
                newentry = (EJBLocalReference)iter.next();
                v = new Vector();
                v.add(newentry.getName());
                v.add(newentry.getType());
                v.add(newentry.getLocalHome());
                v.add(newentry.getLocal());
                v.add(newentry.getEjbLink());
                tablemodel.addRow(v);
            }
        }
    }

    private void addUIListeners()
    {
        // all ejb refs
        allEJBRefs.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent me)
            {
                // The selected row is used directly as an index into the bean's reference list.
                // For example, clicking the third row loads ejbrefs.get(2).
                int selectedrow = allEJBRefs.getSelectedRow();
                if (selectedrow != -1 && currentBean != null)
                {
                    rowChosen = true;

                    ArrayList ejbrefs = currentBean.getEjbLocalRefs();
                    currentref = (EJBLocalReference)ejbrefs.get(selectedrow);
                    refDescFld.setText(currentref.getDescription());
                    localHomeFld.setText(currentref.getLocalHome());
                    refNameFld.setText(currentref.getName());
                    localFld.setText(currentref.getLocal());
                    ejbLinkFld.setText(currentref.getEjbLink());
                    refTypeCombo.setSelectedItem(currentref.getType());

                    // Switching the buttons to update mode pairs with rowChosen, so the next
                    // update edits this reference rather than adding a new one.
                    resPanel.setState(ResourceButtonPanel.UPDATE);
                }
            }
        });
    }

    /**
     * Remove all the selected information.
     */
    public void clear()
    {
        refDescFld.setText("");
        localHomeFld.setText("");
        refNameFld.setText("");
        localFld.setText("");
        ejbLinkFld.setText("");
        // Index 0 resets the type combo to the first entry of EJBean.EJBTYPES.
        refTypeCombo.setSelectedIndex(0);
        allEJBRefs.clearSelection();
        rowChosen = false;
    }

    public void setEJBProject(EJBProject obj)
    {}

    /**
     * Stays null until setBean receives a non-null bean. Loading, clicking and deleting all do
     * nothing while it is null.
     */
    private EJBean currentBean = null;

    public void setBean(EJBean bean)
    {
        // A null bean is ignored, so the previous bean and its table stay on screen.
        if (bean == null)
            return;

        currentBean = bean;
        clear();
        loadEJBLocalReferences();
    }

    public void saveDD() throws Exception
    {
        // Only resets the flag, so isModified reports false until the next add, update or delete.
        modified = false;
    }

    public void setUIState(boolean enable)
    {
        // Disabling the panel empties the form and the selection first, so no stale values or row
        // choice remain while the fields are locked.
        if (!enable)
            clear();
        Util.setUIState(this, enable);
    }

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
        return modified;
    }

    /**
     * Add a new local reference to the bean or update the selected one.
     */
    public void updateResource()
    {
        // Checks run in order: name, local home, then local. Once one fails, the later checks are
        // skipped, so only the first missing field is reported. The EJB link and description may
        // be empty.
        boolean error = false;
        String errormsg = "";

        if (Util.isNullString(refNameFld.getText()))
        {
            error = true;
            errormsg = RB.getString(EJBLocalReferencePanel.class, "EJBLOCALREF_NAME_NOT_EMPTY");
        }

        if (!error && Util.isNullString(localHomeFld.getText()))
        {
            error = true;
            errormsg = RB.getString(EJBLocalReferencePanel.class, "EJBLOCALREF_LOCALHOME_NOT_EMPTY");
        }

        if (!error && Util.isNullString(localFld.getText()))
        {
            error = true;
            errormsg = RB.getString(EJBLocalReferencePanel.class, "EJBLOCALREF_LOCAL_NOT_EMPTY");
        }

        // Edits the chosen reference object in place and then reloads the table so its row shows
        // the new values. The reference stays at the same list position, so the row mapping holds.
        if (!error && rowChosen && currentref != null)
        {
            modified = true;
            currentref.setName(refNameFld.getText());
            currentref.setDescription(refDescFld.getText());
            currentref.setLocalHome(localHomeFld.getText());
            currentref.setLocal(localFld.getText());
            currentref.setEjbLink(ejbLinkFld.getText());
            currentref.setType((String)refTypeCombo.getSelectedItem());
            loadEJBLocalReferences();
        }
        else if (!error)
        {
            // add new resource
            modified = true;
            // The new reference is built from the form and handed to the bean. This branch does
            // not reload the table itself; loading is done only by setBean, modelChanged and the
            // update branch.
            EJBLocalReference newref = new EJBLocalReference();
            newref.setName(refNameFld.getText());
            newref.setDescription(refDescFld.getText());
            newref.setLocalHome(localHomeFld.getText());
            newref.setLocal(localFld.getText());
            newref.setEjbLink(ejbLinkFld.getText());
            newref.setType((String)refTypeCombo.getSelectedItem());

            currentBean.addEJBLocalReference(newref);
        }

        // Validation failures are shown through the wizard, and nothing in the bean is changed.
        if (error)
            wizard.showMessage(errormsg);
    }

    /**
     * Delete the selected local reference from the bean.
     */
    public void deleteResource()
    {
        // Deletes the reference at the selected table position, using the same row-to-list mapping
        // as the click handler.
        int selectedrow = allEJBRefs.getSelectedRow();
        if (selectedrow != -1 && currentBean != null)
        {
            modified = true;
            ArrayList ejbrefs = currentBean.getEjbLocalRefs();
            currentref = (EJBLocalReference)ejbrefs.get(selectedrow);
            currentBean.removeEJBLocalReference(currentref);
            // Dropping currentref and calling newResource resets rowChosen and the buttons, so the
            // next update adds a new reference instead of writing into the removed one.
            currentref = null;
            newResource();
        }
    }

    /**
     * Clear the panel so that new information can be entered and set
     * the button state to "add".
     */
    public void newResource()
    {
        // clear resets rowChosen, which makes the next updateResource take the add branch to match
        // the add button state.
        clear();
        resPanel.setState(ResourceButtonPanel.ADD);
    }
}
