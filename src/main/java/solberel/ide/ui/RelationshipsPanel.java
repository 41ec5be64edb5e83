/*
 * Edits container-managed relationships between the project's CMP 2.x entity beans in a wizard
 * panel. A table lists each relation of the project's Relationships object by its two role sources
 * and a multiplicity label. The form above it edits one relation: a multiplicity combo plus, for
 * roles A and B, a bean, a CMR field name and type, and a cascade flag. Clicking a row copies that
 * relation into the form and marks it chosen. The New, Update and Delete buttons call newResource,
 * updateResource and deleteResource, which reset the form, write it into a relation or remove the
 * selected one, and then rebuild the table.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.CMRField;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBRelation;
import solberel.ide.model.EJBRelationshipRole;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.Relationships;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * modified, rowChosen and currentRelation are the state that the button actions share with the
 * table click handler.
 */
public class RelationshipsPanel extends JRunWizardAbstractPanel
{
   /**
    * This placeholder sits first in both CMR type combos. When it is selected on save, the CMR
    * field gets no type.
    */
   public static final String LOCAL_INTERFACE = "<Local Interface>";

   /**
    * Labels in a fixed order that getRelationship and setRelationshipValues index by position: 0
    * pairs two MULTIPLICITY_VALUES[0] roles, 3 pairs two MULTIPLICITY_VALUES[1] roles, and 1 and 2
    * put the [1] value on the second or the first role. The combo and the table show these same
    * strings, so a selected label is matched back with equals.
    */
   private static String[] RELATIONS =
   {
      RB.getString(RelationshipsPanel.class, "ONE-TO-ONE"),
      RB.getString(RelationshipsPanel.class, "ONE-TO-MANY"),
      RB.getString(RelationshipsPanel.class, "MANY-TO-ONE"),
      RB.getString(RelationshipsPanel.class, "MANY-TO-MANY")
   };

   // Relationship Panel
   private JLabel multiplicityLbl = new JLabel(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_LBL_MULTIPLICITY"));
   private JComboBox multiplicityCombo = new JComboBox(RELATIONS);

   // first role
   private JCheckBox firstRoleCascadeChk = new JCheckBox(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_CHK_CASCADE", "A"));
   private JLabel firstRoleSourceLbl = new JLabel(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_LBL_BEANNAME"));
   private JComboBox firstRoleSourceCombo = new JComboBox();
   private JLabel firstRoleCmrLbl = new JLabel(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_LBL_CMRFIELD"));
   private JTextField firstRoleCmrFld = new JTextField(30);
   private JLabel firstRoleCmrTypeLbl = new JLabel(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_LBL_CMRTYPE"));
   /**
    * Holds CMRField.CMRFIELDTYPE_VALUES with LOCAL_INTERFACE inserted in front by the constructor,
    * so index 0 is the placeholder; the role B combo is built the same way.
    */
   private JComboBox firstRoleCmrTypeCombo = new JComboBox(CMRField.CMRFIELDTYPE_VALUES);

   // second role
   private JCheckBox secondRoleCascadeChk = new JCheckBox(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_CHK_CASCADE", "B"));
   private JLabel secondRoleSourceLbl = new JLabel(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_LBL_BEANNAME"));
   private JComboBox secondRoleSourceCombo = new JComboBox();
   private JLabel secondRoleCmrLbl = new JLabel(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_LBL_CMRFIELD"));
   private JTextField secondRoleCmrFld = new JTextField(30);
   private JLabel secondRoleCmrTypeLbl = new JLabel(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_LBL_CMRTYPE"));
   private JComboBox secondRoleCmrTypeCombo = new JComboBox(CMRField.CMRFIELDTYPE_VALUES);

   // panels
   private FormPanel multiplicityPanel = new FormPanel(4, 4, 8, 8);
   private FormPanel firstRolePanel = new FormPanel(4, 4, 8, 8);
   private FormPanel secondRolePanel = new FormPanel(4, 4, 8, 8);
   private JPanel buttonPanel = new JPanel();

   // table
   private String[] tablecolumns =
   {
      RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_COL_BEAN", "A"),
      RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_COL_BEAN", "B"),
      RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_COL_MULTIPLICITY")
   };

   private ResourceButtonPanel resPanel = null;

   /**
    * loadRelationships adds rows in the order of relationships.getEjbRelations(), and the click
    * handler and deleteResource look a relation up by the selected row index, so the two orders
    * must stay the same.
    */
   private EJBTableModel     tablemodel     = new EJBTableModel(tablecolumns);
   private JTable            relationshipsTbl = new JTable(tablemodel);
   private JScrollPane scrollPane = new JScrollPane(relationshipsTbl);

   private Insets smallInsets = new Insets(0, 1, 0, 1);

   private Relationships relationships = null;
   /**
    * Set to true by each add, update and delete, and nothing in this class sets it back, so
    * isModified reports whether any change was made since construction.
    */
   private boolean modified = false;

   // Configuration globals
   private String firstRoleMultiplicity;
   /**
    * Scratch values written by setRelationshipValues and read by saveFirstRole and saveSecondRole;
    * they only hold the form's choice right after saveRelation has called setRelationshipValues.
    */
   private String secondRoleMultiplicity;


   public RelationshipsPanel(JRunWizard wizard, JRunWizardManager wizmgr)
   {
      super(wizard, wizmgr);

      // Make LOCAL_INTERFACE the first position in the CMR type combo boxes
      firstRoleCmrTypeCombo.insertItemAt(LOCAL_INTERFACE, 0);
      // setFirstRole(null) and setSecondRole(null) reset the type with setSelectedIndex(0), which
      // relies on the placeholder being at index 0.
      secondRoleCmrTypeCombo.insertItemAt(LOCAL_INTERFACE, 0);

      setLayout(new BorderLayout(5, 20));
      // Passing this makes the panel's newResource, updateResource and deleteResource the targets
      // of the New, Update and Delete buttons.
      resPanel = new ResourceButtonPanel(this);
      relationshipsTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // create relationships panel
      multiplicityPanel.add(multiplicityLbl, 1, 1);
      multiplicityPanel.add(multiplicityCombo, 2, 1);

      // first role
      int row = 1;
      int col = 1;
      firstRolePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                            Util.appendTitleSpaces(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_TBR_BEAN", "A")) ));
      firstRolePanel.add(firstRoleSourceLbl, firstRoleSourceCombo, row++, col);
      firstRolePanel.add(firstRoleCmrLbl, firstRoleCmrFld, row++, col);
      firstRolePanel.add(firstRoleCmrTypeLbl, firstRoleCmrTypeCombo, row++, col);
      firstRolePanel.add(firstRoleCascadeChk, row++, col);

      // second role
      row = 1; col = 1;
      secondRolePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                             Util.appendTitleSpaces(RB.getString(RelationshipsPanel.class, "UI_RELATIONSHIP_TBR_BEAN", "B")) ));
      secondRolePanel.add(secondRoleSourceLbl, secondRoleSourceCombo, row++, col);
      secondRolePanel.add(secondRoleCmrLbl, secondRoleCmrFld, row++, col);
      secondRolePanel.add(secondRoleCmrTypeLbl, secondRoleCmrTypeCombo, row++, col);
      secondRolePanel.add(secondRoleCascadeChk, row++, col);

      // init installs a GridBagLayout, which replaces the BorderLayout set above; the sub-panels
      // must already be filled because init only places them.
      init();
      addUIListeners();

      // Registers the panel so that modelChanged receives the manager's model events.
      wizmgr.addModelListener(this);
   }


   private void init()
   {
      // One GridBagConstraints is reused for every component, so a setting carries over until
      // changed: both role panels inherit the NORTHWEST anchor and horizontal fill of the
      // multiplicity row, and the button panel and table set gridwidth to 2 to span both role
      // columns.
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();

      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets(10,10,10,0);
      add(multiplicityPanel, gbc);

      gbc.gridy = 2;
      gbc.gridwidth = 1;
      // The two role panels split any extra width evenly.
      gbc.weightx = 0.5;
      gbc.insets = new Insets(0,10,10,5);
      add(firstRolePanel, gbc);

      gbc.gridx = 2;
      gbc.insets = new Insets(0,0,10,10);
      add(secondRolePanel, gbc);

      gbc.gridx = 1;
      gbc.gridy = 3;
      gbc.gridwidth = 2;
      gbc.weightx = 0;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0,10,10,10);
      add(resPanel, gbc);

      gbc.gridy = 4;
      gbc.weightx = 1;
      gbc.weighty = 1;
      // Only the table row has weighty, so it takes all extra height of the panel.
      add(scrollPane, gbc);
   }


   public void modelChanged(EJBModelEvent ejbe)
   {
      // Only events whose change type is 1 refresh the panel; the bean combos and the table are
      // rebuilt, but the relationships field keeps the object set by setEJBProject.
      if (ejbe.getChangeType() == 1)
      {
         loadCurrentBeans();
         loadRelationships();
      }
   }


   /**
    * Refills both bean combos with the project's entity beans for which isCmp() is true and
    * isCmp1x() false, the same test getBean uses, and enables the form only when at least two such
    * beans exist. For example, one session bean, one CMP 1.x bean and one CMP 2.x bean give cmpCnt
    * 1, so the form stays disabled. Without a project nothing changes.
    */
   private void loadCurrentBeans()
   {
      if (wizmgr.getEJBProject() != null)
      {
         ArrayList         arr = wizmgr.getEJBProject().getEjbeans();

         // clear the combo boxes
         firstRoleSourceCombo.removeAllItems();
         secondRoleSourceCombo.removeAllItems();

         if (arr.size() > 0)
            setUIState(false);

         int cmpCnt = 0;
         for (Iterator iter = arr.iterator(); iter.hasNext(); )
         {
            EJBean newentry = (EJBean)iter.next();
            if (newentry instanceof JRunEntityBean)
            {
               JRunEntityBean entity = (JRunEntityBean)newentry;
               if (entity.isCmp() && !entity.isCmp1x())
               {
                  cmpCnt ++;
                  firstRoleSourceCombo.addItem(newentry);
                  secondRoleSourceCombo.addItem(newentry);
               }
            }
         }

         if (cmpCnt > 1)
            setUIState(true);
         else
            setUIState(false);
      }
   }


   /**
    * Rebuilds the table from scratch, one row per relation in list order; with no relationships
    * the table is left empty. A relation with exactly two roles fills the three columns: source A,
    * source B, label.
    */
   private void loadRelationships()
   {
      tablemodel.removeAllRows();

      if (relationships != null)
      {
         ArrayList ejbRelations = relationships.getEjbRelations();
         for (Iterator iter = ejbRelations.iterator(); iter.hasNext(); )
         {
            EJBRelation newentry = (EJBRelation)iter.next();

            Vector v = new Vector();
            ArrayList roles = newentry.getRelationshipRoles();
            for (Iterator iter1 = roles.iterator(); iter1.hasNext(); )
            {
               EJBRelationshipRole role = (EJBRelationshipRole)iter1.next();
               v.add(role.getSource());
            }
            v.add(getRelationship(roles));
            tablemodel.addRow(v);
         }
      }
   }


   /**
    * Turns the multiplicities of a two-role relation back into a RELATIONS label, the reverse of
    * setRelationshipValues. For example, first role MULTIPLICITY_VALUES[1] and second role
    * MULTIPLICITY_VALUES[0] give RELATIONS[2]. Any other role count, or a pair matching none of
    * the four cases, yields the empty string, which is not an item of multiplicityCombo.
    */
   private String getRelationship(ArrayList roles)
   {
      if (roles.size() != 2)
         return "";

      String m1 = ((EJBRelationshipRole)roles.get(0)).getMultiplicity();
      String m2 = ((EJBRelationshipRole)roles.get(1)).getMultiplicity();

      if (m1.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[0]) &&
          m2.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[0]))
         return RELATIONS[0];
      else if (m1.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[0]) &&
               m2.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[1]))
         return RELATIONS[1];
      else if (m1.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[1]) &&
               m2.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[0]))
         return RELATIONS[2];
      else if (m1.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[1]) &&
               m2.equals(EJBRelationshipRole.MULTIPLICITY_VALUES[1]))
         return RELATIONS[3];

      return "";
   }


   // Derives the multiplicity of each role from the selected relation
   private void setRelationshipValues()
   {
      String relation = (String)multiplicityCombo.getSelectedItem();

      // Default "One-to-One"
      firstRoleMultiplicity = EJBRelationshipRole.MULTIPLICITY_VALUES[0];
      secondRoleMultiplicity = EJBRelationshipRole.MULTIPLICITY_VALUES[0];

      // Each matching label raises one or both roles to MULTIPLICITY_VALUES[1]; for example
      // RELATIONS[1] leaves the first role at [0] and sets the second to [1]. The selected item is
      // one of RELATIONS because the combo is built from that array and is not made editable.
      if (relation.equals(RELATIONS[1]))         // One-to-Many
         secondRoleMultiplicity = EJBRelationshipRole.MULTIPLICITY_VALUES[1];
      if (relation.equals(RELATIONS[2]))         // Many-to-One
         firstRoleMultiplicity = EJBRelationshipRole.MULTIPLICITY_VALUES[1];
      if (relation.equals(RELATIONS[3]))         // Many-to-Many
      {
         firstRoleMultiplicity = EJBRelationshipRole.MULTIPLICITY_VALUES[1];
         secondRoleMultiplicity = EJBRelationshipRole.MULTIPLICITY_VALUES[1];
      }
   }


   /**
    * Finds the project bean that a role names as its source, using the same CMP 2.x test as
    * loadCurrentBeans so the result is an item of the bean combos. Returns null when there is no
    * project or no such bean.
    */
   private EJBean getBean(EJBRelationshipRole role)
   {
      if (wizmgr.getEJBProject() != null)
      {
         ArrayList         arr = wizmgr.getEJBProject().getEjbeans();
         for (Iterator iter = arr.iterator(); iter.hasNext(); )
         {
            EJBean newentry = (EJBean)iter.next();
            if (newentry instanceof JRunEntityBean)
            {
               JRunEntityBean entity = (JRunEntityBean)newentry;
               if (entity.isCmp() && !entity.isCmp1x() &&
                   entity.getEjbName().equals(role.getSource()))
               {
                  return newentry;
               }
            }
         }
      }

      return(null);
   }


   // Table selection changed
   private boolean            rowChosen = false;
   /**
    * Set by a table click: rowChosen tells updateResource to edit currentRelation in place instead
    * of adding a new relation. clear resets only rowChosen, which is enough to force the add path.
    */
   private EJBRelation        currentRelation = null;

   private void addUIListeners()
   {
      relationshipsTbl.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent me)
         {
            // The handler runs on any click, so clicking the row already selected reloads it and
            // discards edits made in the form since.
            int selectedrow = relationshipsTbl.getSelectedRow();
            if (selectedrow != -1)
            {
               if (relationships != null)
               {
                  rowChosen = true;

                  // First clear both roles of the form; the row stays selected and chosen
                  setFirstRole(null);
                  setSecondRole(null);

                  ArrayList ejbRelations = relationships.getEjbRelations();
                  // The row index is used directly as the list index.
                  currentRelation = (EJBRelation)ejbRelations.get(selectedrow);

                  ArrayList ejbRelationRoles = currentRelation.getRelationshipRoles();
                  // When getRelationship returns the empty string, the non-editable combo ignores
                  // it and keeps its previous label, which saveRelation would then write back.
                  multiplicityCombo.setSelectedItem(getRelationship(ejbRelationRoles));
                  // Only the first two roles reach the form; any further roles are skipped.
                  int i = 0;
                  for (Iterator iter1 = ejbRelationRoles.iterator(); iter1.hasNext(); )
                  {
                     EJBRelationshipRole role = (EJBRelationshipRole)iter1.next();
                     if (i == 0)
                        setFirstRole(role);
                     if (i == 1)
                        setSecondRole(role);
                     i++;
                  }

                  // The third button now reads UPDATE, matching rowChosen.
                  resPanel.setState(ResourceButtonPanel.UPDATE);
               }
            }
         }
      });
   }


   public Insets getInsets()
   {
      // A new object on each call, so a caller that changes the returned Insets cannot alter the
      // panel's margins.
      return new Insets(0,10,10,10);
   }


   /**
    * Resets the form and table selection but keeps currentRelation; with rowChosen false the next
    * update adds a new relation instead of editing it.
    */
   public void clear()
   {
      setFirstRole(null);
      setSecondRole(null);
      relationshipsTbl.clearSelection();
      rowChosen = false;
   }


   /**
    * A null project is ignored, and the previous relationships stay loaded. Another project starts
    * with an empty form and no chosen relation.
    */
   public void setEJBProject(EJBProject obj)
   {
      if (obj != null)
      {
         relationships = obj.getRelationships();

         // The bean combos come from wizmgr.getEJBProject(), not from obj, while the table comes
         // from obj's relationships; the field must be assigned first because loadRelationships
         // reads it.
         loadCurrentBeans();
         loadRelationships();
         newResource();
      }
   }


   public void setBean(EJBean bean)
   {
   }


   public void setUIState(boolean enable)
   {
      Util.setUIState(this, enable);
   }


   public void saveDD() throws Exception
   {
   }


   public boolean isModified()
   {
      return (modified);
   }


   /**
    * Validation of a relation happens in updateResource, which reports errors through
    * wizard.showMessage.
    */
   public boolean hasRequiredFields()
   {
      return true;
   }


   public String getErrorMessage()
   {
      return "";
   }


   /**
    * Null resets role A to defaults: no cascade, the first bean if any, an empty name and the
    * LOCAL_INTERFACE type. A non-null role only checks the cascade box and only fills the CMR
    * widgets when a CMR field exists, so callers reset with null first, as the click handler does,
    * or values from the previously shown role remain.
    */
   private void setFirstRole(EJBRelationshipRole role)
   {
      if (role == null)
      {
         firstRoleCascadeChk.setSelected(false);
         if (firstRoleSourceCombo.getItemCount() > 0)
            firstRoleSourceCombo.setSelectedIndex(0);

         firstRoleCmrFld.setText("");
         firstRoleCmrTypeCombo.setSelectedIndex(0);

         return;
      }

      if (role.isCascadeDelete())
         firstRoleCascadeChk.setSelected(true);

      firstRoleSourceCombo.setSelectedItem(getBean(role));

      CMRField cmrFld = role.getCmrField();
      if (cmrFld != null)
      {
         firstRoleCmrFld.setText(cmrFld.getName());
         // A type not in the list leaves the combo selection unchanged; no type is the local interface.
         firstRoleCmrTypeCombo.setSelectedItem(cmrFld.getType() == null ? LOCAL_INTERFACE : cmrFld.getType());
      }
   }

   /**
    * Mirrors setFirstRole for role B's widgets, with the same rules for null and for values left
    * from an earlier role.
    */
   private void setSecondRole(EJBRelationshipRole role)
   {
      if (role == null)
      {
         secondRoleCascadeChk.setSelected(false);
         if (secondRoleSourceCombo.getItemCount() > 0)
            secondRoleSourceCombo.setSelectedIndex(0);

         secondRoleCmrFld.setText("");
         secondRoleCmrTypeCombo.setSelectedIndex(0);

         return;
      }

      if (role.isCascadeDelete())
         secondRoleCascadeChk.setSelected(true);

      secondRoleSourceCombo.setSelectedItem(getBean(role));

      CMRField cmrFld = role.getCmrField();
      if (cmrFld != null)
      {
         secondRoleCmrFld.setText(cmrFld.getName());
         secondRoleCmrTypeCombo.setSelectedItem(cmrFld.getType() == null ? LOCAL_INTERFACE : cmrFld.getType());
      }
   }


   /**
    * firstRoleMultiplicity must already be set by setRelationshipValues. A blank CMR name removes
    * any existing CMR field from the role. The name is stored untrimmed.
    */
   private void saveFirstRole(EJBRelationshipRole role)
   {
      if (role == null)
         return;

      role.setMultiplicity(firstRoleMultiplicity);

      // Cascade is written both ways, so unchecking the box clears a flag loaded from the role.
      if (firstRoleCascadeChk.isSelected())
         role.setCascadeDelete(true);
      else
         role.setCascadeDelete(false);

      EJBean firstRoleBean = (EJBean)firstRoleSourceCombo.getSelectedItem();
      // The combo holds only EJBean items, added by loadCurrentBeans.
      role.setSource(firstRoleBean.getEjbName());

      if (!Util.isNullString(firstRoleCmrFld.getText().trim()))
      {
         CMRField cmrFld = role.getCmrField();
         // An existing CMRField object is updated in place, so data these setters do not touch is
         // kept; a new one is attached only when the role has none.
         if (cmrFld == null)
         {
            cmrFld = new CMRField();
            role.setCmrField(cmrFld);
         }

         cmrFld.setName(firstRoleCmrFld.getText());
         String cmrType = (String)firstRoleCmrTypeCombo.getSelectedItem();
         // The placeholder maps to a null type, the inverse of setFirstRole, which shows a null
         // type as LOCAL_INTERFACE.
         cmrFld.setType(cmrType.equals(LOCAL_INTERFACE) ? null : cmrType);
      }
      else
         role.setCmrField(null);
   }


   /**
    * Same steps as saveFirstRole for role B, reading secondRoleMultiplicity and the B widgets.
    */
   private void saveSecondRole(EJBRelationshipRole role)
   {
      if (role == null)
         return;

      role.setMultiplicity(secondRoleMultiplicity);

      if (secondRoleCascadeChk.isSelected())
         role.setCascadeDelete(true);
      else
         role.setCascadeDelete(false);

      EJBean secondRoleBean = (EJBean)secondRoleSourceCombo.getSelectedItem();
      role.setSource(secondRoleBean.getEjbName());

      if (!Util.isNullString(secondRoleCmrFld.getText().trim()))
      {
         CMRField cmrFld = role.getCmrField();
         if (cmrFld == null)
         {
            cmrFld = new CMRField();
            role.setCmrField(cmrFld);
         }

         cmrFld.setName(secondRoleCmrFld.getText());
         String cmrType = (String)secondRoleCmrTypeCombo.getSelectedItem();
         cmrFld.setType(cmrType.equals(LOCAL_INTERFACE) ? null : cmrType);
      }
      else
         role.setCmrField(null);
   }


   private void saveRelation(EJBRelation currentRelation)
   {
      // Must run before the role savers, since they read the multiplicity fields it sets. Roles
      // are written by position: the first entry from the A widgets, the second from the B
      // widgets, any later ones untouched.
      setRelationshipValues();

      ArrayList ejbRelationRoles = currentRelation.getRelationshipRoles();
      int i = 0;
      for (Iterator iter1 = ejbRelationRoles.iterator(); iter1.hasNext(); )
      {
         EJBRelationshipRole role = (EJBRelationshipRole)iter1.next();
         if (i == 0)
            saveFirstRole(role);
         if (i == 1)
            saveSecondRole(role);
         i++;
      }
   }


   /**
    * Validates the form, then either writes it into the chosen relation or appends a new two-role
    * relation, and rebuilds the table. The checks run in order and each is skipped once one fails,
    * so only the first message is shown and nothing is changed. For example, A and B set to the
    * same bean give SAME_SOURCE_ERROR even when a CMR field check would also fail.
    */
   public void updateResource()
   {
      boolean error = false;
      String errormsg = "";

      EJBean firstRoleBean = (EJBean)firstRoleSourceCombo.getSelectedItem();
      EJBean secondRoleBean = (EJBean)secondRoleSourceCombo.getSelectedItem();

      // check to make sure that the source is not the same entity
      if (!error && firstRoleBean.equals(secondRoleBean))
      {
         error = true;
         errormsg = RB.getString(RelationshipsPanel.class, "SAME_SOURCE_ERROR");
      }

      // If a first role cmr field is defined, the target must have a local interface
      if (!error && firstRoleCmrFld.getText().length() > 0 &&
          !wizmgr.isLocal(secondRoleBean))
      {
         // A CMR field on role A points at bean B, so B is the bean passed to wizmgr.isLocal, and
         // the reverse below. The test uses the raw text length, so a name of only spaces still
         // requires it, although saving treats such a name as blank.
         error = true;
         errormsg = RB.getString(RelationshipsPanel.class, "ROLE_DEFINITION_ERROR", firstRoleBean, secondRoleBean);
      }

      // If a second role cmr field is defined, the target must have a local interface
      if (!error && secondRoleCmrFld.getText().length() > 0 &&
          !wizmgr.isLocal(firstRoleBean))
      {
         error = true;
         errormsg = RB.getString(RelationshipsPanel.class, "ROLE_DEFINITION_ERROR", secondRoleBean, firstRoleBean);
      }

      if (!error && rowChosen && currentRelation != null)
      {
         // rowChosen and currentRelation stay set after the rebuild, so a further Update edits the
         // same relation again.
         modified = true;
         saveRelation(currentRelation);
         loadRelationships();
      }

      // check if we have to add a new fields/new relation
      else if (!error)
      {
         modified = true;

         // EJBRelation entity
         EJBRelation newRelation = new EJBRelation();
         ArrayList roles = newRelation.getRelationshipRoles();
         // Both roles are added before saveRelation, because it only fills roles already in the
         // list.
         EJBRelationshipRole firstRole = new EJBRelationshipRole();
         EJBRelationshipRole secondRole = new EJBRelationshipRole();
         roles.add(firstRole);
         roles.add(secondRole);

         saveRelation(newRelation);
         // rowChosen stays false here, so pressing Update again adds another relation rather than
         // editing this one.
         relationships.addEjbRelation(newRelation);

         loadRelationships();
      }

      // Give an error status
      if (error)
         wizard.showMessage(errormsg);
   }


   /**
    * Uses the table's selected row, not rowChosen; with no selection or no relationships it does
    * nothing.
    */
   public void deleteResource()
   {
      int selectedrow = relationshipsTbl.getSelectedRow();
      if (selectedrow != -1)
      {
         if (relationships != null)
         {
            modified = true;

            ArrayList ejbRelations = relationships.getEjbRelations();
            currentRelation = (EJBRelation)ejbRelations.get(selectedrow);

            relationships.removeEjbRelation(currentRelation);
            // Cleared so that a later update cannot write into the removed relation.
            currentRelation = null;
            loadRelationships();

            // start new params
            newResource();
         }
      }
   }

   /**
    * Empties the form and switches the third button back to ADD; called by the New button, after a
    * delete and when a project is set.
    */
   public void newResource()
   {
      clear();
      resPanel.setState(ResourceButtonPanel.ADD);
   }
}
