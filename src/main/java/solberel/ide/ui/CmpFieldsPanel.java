/*
 * Lets the user map the columns of a database table to the container-managed persistence fields of
 * an entity bean, and stores the mapping through CmpManager. setBean resets the panel and loads
 * the data sources once. For a bean with stored fields, loadCMPFields selects the stored source
 * and table and merges the stored fields into rows built from live column metadata, or falls back
 * to loadDefaultValues. After that, the combo listeners reload tables and columns on each user
 * selection. The shared setItem flag makes those listeners and tableChanged ignore selection and
 * row changes that the code makes itself. saveDD reads the nine cells of each row back into
 * CmpDBField objects.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.Constants;
import solberel.ide.model.DBConnection;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.persistence.CmpManager;
import solberel.ide.persistence.DBMetaDataManager;
import solberel.ide.util.Util;
import solberel.util.RB;

/*
  The panel where the container managed persistence fields are defined
 */

public class CmpFieldsPanel extends JRunWizardAbstractPanel implements TableModelListener {

    /**
     * Message of the Yes/No dialog shown when the user changes the source or table while stored
     * fields are loaded.
     */
    private static final String CMP_EXISTS_ERROR =
        RB.getString(CmpFieldsPanel.class, "CMP_EXISTS_ERROR");
    /**
     * Fills all four CmpDBSource constructor arguments in saveDD; the server, source, JNDI name
     * and table are then set from the current selection before the source is passed on.
     */
    private static final String DUMMYVAL = "notUsed";

    /**
     * The order of these headers fixes the row layout that loadCMPFields, loadColumns,
     * loadDefaultValues and saveDD all follow: 0 column, 1 SQL type, 2 field name, 3 field type, 4
     * parameter type, 5 in CMP, 6 primary key, 7 getter, 8 setter.
     */
    private String[] cmpFieldsColumns = {RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_DBCOLUMN"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_DBTYPE"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_FIELDNAME"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_FIELDTYPE"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_PARAMTYPE"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_INCMP"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_PK"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_GETTER"),
                                         RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_COL_SETTER")};

    private EJBTableModel cmpFieldsModel = new CMPFieldsTableModel(cmpFieldsColumns);
    private JTable cmpFieldsTbl = new JTable(cmpFieldsModel);
    private JScrollPane cmpFieldsScroll = new JScrollPane(cmpFieldsTbl);
    private JRunTableHeaderRenderer headRenderer = new JRunTableHeaderRenderer();
    /**
     * Editor for column 4, so the parameter type is picked from Util.SQLTYPES rather than typed.
     */
    private JComboBox sqlTypesCombo = new JComboBox(Util.SQLTYPES);

    private JLabel dbSourceLbl = new JLabel(RB.getString(CmpFieldsPanel.class,
                                                         "UI_CMPFIELDS_LBL_SOURCE"));
    private JComboBox dbSourceCombo = new JComboBox();
    private JLabel tablesLbl = new JLabel(RB.getString(CmpFieldsPanel.class,
                                                       "UI_CMPFIELDS_LBL_TABLE"));
    private JComboBox tablesCombo = new JComboBox();
    private JButton cleanCmpFieldsBtn =
        new JButton(RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_BTN_CLEANCMPFIELDS"));

    /**
     * Holds the source and table selectors, the clean button and the field table; Util.setUIState
     * enables or disables them together through this panel.
     */
    private JPanel cmp1xPanel = new JPanel();

    /**
     * Taken from the wizard manager in the constructor; loadDataSources does nothing while it is
     * null.
     */
    private CmpManager cmpMgr = null;

    /**
     * Fixed margins: 10 pixels at the top and 5 on the other sides.
     */
    public Insets getInsets() {
          return new Insets(10, 5, 5, 5);
      }

    /**
     * Set by loadDefaultValues when the rows come only from stored fields, with no live table
     * behind them; saveDD then returns without writing anything.
     */
    private boolean defaultValues = false;

    public CmpFieldsPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        super(wizard, wizmgr);
        this.setLayout(new BorderLayout(2, 2));

        cmpMgr = wizmgr.getCmpManager();

        // Auto-resize is off so the widths from setColumnSizes hold, and the scroll pane scrolls
        // sideways when the columns are wider than the view.
        cmpFieldsTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        cmpFieldsTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i = 0; i < cmpFieldsModel.getColumnCount(); i++)
            cmpFieldsTbl.getColumnModel().getColumn(i).setHeaderRenderer(headRenderer);

        TableColumn paramTypesColumn = cmpFieldsTbl.getColumnModel().getColumn(4);
        paramTypesColumn.setCellEditor(new DefaultCellEditor(sqlTypesCombo));

        cmpFieldsScroll.setPreferredSize(new Dimension(200, 100));
        cmpFieldsScroll.setMaximumSize(new Dimension(200, 100));

        initCmp1xPanel();
        setColumnSizes();

        this.add("North", cmp1xPanel);

        addUIListeners();

        // The model listener is added last, after the table and its editors are fully set up.
        cmpFieldsModel.addTableModelListener(this);
    }

    /**
     * Columns 0 to 4 hold text and get a minimum and preferred width of 65 pixels; the flag
     * columns 5 to 8 are capped at 40.
     */
    private void setColumnSizes() {
        for (int i = 0; i < 5; i++) {
            TableColumn col = cmpFieldsTbl.getColumnModel().getColumn(i);
            col.setMinWidth(65);
            col.setPreferredWidth(65);
        }

        for (int i = 5; i < cmpFieldsModel.getColumnCount(); i++) {
            TableColumn col = cmpFieldsTbl.getColumnModel().getColumn(i);
            col.setMaxWidth(40);
            col.setPreferredWidth(40);
        }
    }

    /**
     * Row 1 holds the source label and combo. Row 2 holds the table label, the table combo and, in
     * grid column 3, the clean button. Row 3 holds the field table across all three columns.
     */
    private void initCmp1xPanel() {
        cmp1xPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        int gap = 5;

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(gap, gap, gap, 0);

        cmp1xPanel.add(dbSourceLbl, gbc);

        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(gap, 0, gap, 0);

        cmp1xPanel.add(dbSourceCombo, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, gap, gap, 0);

        cmp1xPanel.add(tablesLbl, gbc);

        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, gap, 0);

        cmp1xPanel.add(tablesCombo, gbc);

        gbc.gridx = 3;
        gbc.fill = GridBagConstraints.NONE;
        // The SOUTHEAST anchor puts the clean button in the bottom right of its cell, next to the
        // table combo.
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.insets = new Insets(0, gap, 0, gap);

        cmp1xPanel.add(cleanCmpFieldsBtn, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        // The scroll pane spans the three grid columns, and its weights of 1.0 make it the only
        // component that takes extra space.
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, gap, gap, gap);

        cmp1xPanel.add(cmpFieldsScroll, gbc);
    }

    /**
     * Cached list of data sources; setBean and setCmpVersion call loadDataSources only while this
     * is null or empty, so a non-empty list is not fetched again.
     */
    DBConnection[] dbConnections = null;

    /**
     * Fills the source combo from cmpMgr. An empty or null list disables the whole panel,
     * including the combos and the clean button. Otherwise the panel is enabled unless the bean's
     * source fails the match check. The busy state is cleared on every exit, and an exception is
     * shown as a message.
     */
    private void loadDataSources() {
        if (cmpMgr == null)
            return;

        wizard.setBusy(true);

        try {
            dbConnections = cmpMgr.listDataSources();
	    // The combo is emptied before refilling, so repeated calls do not add duplicate entries.
	    dbSourceCombo.removeAllItems();

            if ((dbConnections == null) || (dbConnections.length == 0)) {
                setUIState(false);
                cleanCmpFieldsBtn.setEnabled(false);
                dbSourceCombo.setEnabled(false);
                tablesCombo.setEnabled(false);
                wizard.setBusy(false);
                return;
            }

            for (int i = 0; i < dbConnections.length; i++) {
                dbSourceCombo.addItem(dbConnections[i]);
            }

            if ((currentBean != null) && !sourceExistsAndMatches(currentBean)) {
                setUIState(false);
                cleanCmpFieldsBtn.setEnabled(true);
            } else {
                setUIState(true);
            }

            wizard.setBusy(false);
        } catch (Exception e) {
            wizard.setBusy(false);
            wizard.showMessage(e.getLocalizedMessage());
        }

    }

    private boolean sourceExistsAndMatches(JRunEntityBean bean) {
	return true;
    }


    /**
     * Restores the stored mapping for currentBean. It finds the connection whose name and server
     * match the stored source, loads its tables, and selects the stored table, or the first table
     * if the user confirms. It then builds one row per live column. A missing source, an error
     * reading the tables, no tables, or a declined confirmation all fall back to loadDefaultValues
     * without throwing. Stored data for which no connection matches throws.
     */
    private void loadCMPFields() throws Exception{
	boolean sourceSet = false;
        CmpDBSource dbSrc = cmpMgr.getCmpDBSource(currentBean);
	defaultValues = false;
        cmpFieldsModel.removeAllRows();

	if ((dbSrc == null) || (dbConnections == null) || (dbConnections.length == 0))
	    {
		wizard.showMessage(RB.getString(this, "NO_DATASOURCE_DEFINED"));
		loadDefaultValues();
		return;
	    }

	for (int i = 0; i < dbConnections.length; i++)
	    {
		// Both the source name and the server name must match, so a source with the same name on
		// another server is skipped.
		if ((dbConnections[i].getName().equals(dbSrc.getSource())) &&
		    (dbConnections[i].getServer().getName().equals(dbSrc.getServer())))
		    {
			// With setItem set, the dbSourceCombo listener returns at once instead of asking for
			// confirmation and reloading tables.
			setItem = true;
			currentConn = dbConnections[i];
			dbSourceCombo.setSelectedItem(currentConn);
			try
			    {
				loadTables();
			    }
			catch (Exception e)
			    {
				wizard.showMessage(RB.getString(this, "TABLE_RETRIEVE_ERROR", e.getMessage()));
				loadDefaultValues();
				setItem = false;
				return;
			    }

			// An empty table list is handled like a retrieval error: the stored fields are shown
			// without metadata.
			if (tablesCombo.getItemCount() == 0)
			    {
				wizard.showMessage(RB.getString(this, "NO_TABLES_FOUND"));
				loadDefaultValues();
				setItem = false;
				return;
			    }

			currentTable = dbSrc.getTable();

			if (tableExists(currentTable))
			    {
				tablesCombo.setSelectedItem(currentTable);
			    }
			else
			    {
				if (!wizard.showConfirmationMessage(RB.getString(this,
			     					       "TABLE_NOT_EXISTS")))
				    {
					loadDefaultValues();
					setItem = false;
					return;
				    }
				// tableExists has cleared the flag, so it is set again for this selection.
				setItem = true;
				tablesCombo.setSelectedIndex(0);
				currentTable = (String) tablesCombo.getItemAt(0);
			    }
			// The flag is cleared only after both selections are made, so later user choices reach
			// the listeners again.
			setItem = false;
			sourceSet = true;
			break;
		    }
	    }

	if (!sourceSet)
	    {
		throw new Exception(RB.getString(this, "NO_DATASOURCE_DEFINED"));
	    }

	// Rows come only from the table's current columns, so a stored field whose column is no longer
	// in the table gets no row here.
	ResultSet rs = DBMetaDataManager.getColumns(currentConn, currentTable);

	CmpDBField[] cmpFields = cmpMgr.getCmpDBFields(currentBean);

	Vector rowValues = null;
	String colName = ""; String coltype = "";
	while (rs.next())
	    {
		CmpDBField currentField = null;
		rowValues = new Vector();
		colName = rs.getString("COLUMN_NAME");
		rowValues.addElement(colName);
		// DATA_TYPE is read as text, parsed to an int and turned into a type name by
		// Util.getSQLType; a value that is not numeric throws NumberFormatException.
		coltype = Util.getSQLType(Integer.parseInt(rs.getString("DATA_TYPE")));
		rowValues.addElement(coltype);
		if (cmpFields != null)
		    {
			// Linear search by exact column name; the first stored field that matches wins.
			for (int fieldIdx = 0; fieldIdx < cmpFields.length; fieldIdx++)
			    {
				if (cmpFields[fieldIdx].getColumnName().equals(colName))
				    {
					currentField = cmpFields[fieldIdx];
					break;
				    }
			    }
		    }
		// A matched column is marked as in CMP and keeps its stored values. An unmatched column
		// gets blank names and types, is not in CMP and is not a key, but has getter and setter
		// set to true.
		if (currentField != null)
		    {
			rowValues.addElement(currentField.getCmpField());
			rowValues.addElement(currentField.getCmpFieldType());
			rowValues.addElement(currentField.getParamType());
			rowValues.addElement(Boolean.TRUE);
			rowValues.addElement(currentField.isPrimaryKey() ? Boolean.TRUE : Boolean.FALSE);
			rowValues.addElement(currentField.hasGetterMethod() ? Boolean.TRUE : Boolean.FALSE);
			rowValues.addElement(currentField.hasSetterMethod() ? Boolean.TRUE : Boolean.FALSE);
		    }
		else
		    {
			rowValues.addElement("");
			rowValues.addElement("");
			rowValues.addElement("");
			rowValues.addElement(Boolean.FALSE);
			rowValues.addElement(Boolean.FALSE);
			rowValues.addElement(Boolean.TRUE);
			rowValues.addElement(Boolean.TRUE);
		    }
		cmpFieldsModel.addRow(rowValues);
	    }

	TableColumn paramTypesColumn = cmpFieldsTbl.getColumnModel().getColumn(4);
        paramTypesColumn.setCellEditor(new DefaultCellEditor(sqlTypesCombo));
    }

    /**
     * Replaces the rows with suggested values for each column. The field name is the column name
     * in lower case, the field type comes from DBMetaDataManager for the SQL type name, and the
     * parameter type is the SQL type itself. For example, column CUSTOMER_NAME becomes field
     * customer_name, not yet in CMP. setItem keeps tableChanged quiet while the rows load, and the
     * finally block clears it even if parsing throws.
     */
    private void loadColumns(ResultSet rs) throws Exception {
	setItem = true;
      try {
        cmpFieldsModel.removeAllRows();
        Vector rowValues = null;

        while (rs.next())
        {
            String colname = rs.getString("COLUMN_NAME");
            String coltype = Util.getSQLType(Integer.parseInt(rs.getString("DATA_TYPE")));
            String fieldtype = DBMetaDataManager.getJavaTypeForSQLType(coltype);
            rowValues = new Vector();
            rowValues.addElement(colname);
            rowValues.addElement(coltype);
            rowValues.addElement(colname.toLowerCase());
            rowValues.addElement(fieldtype);
            rowValues.addElement(coltype);
            rowValues.addElement(Boolean.FALSE);
      	    rowValues.addElement(Boolean.FALSE);
            rowValues.addElement(Boolean.TRUE);
            rowValues.addElement(Boolean.TRUE);
            cmpFieldsModel.addRow(rowValues);
        }

        TableColumn paramTypesColumn = cmpFieldsTbl.getColumnModel().getColumn(4);
        paramTypesColumn.setCellEditor(new DefaultCellEditor(sqlTypesCombo));
      } finally {
	setItem = false;
      }
    }

    /**
     * A null result leaves the combo as it was. Otherwise the combo is refilled from TABLE_NAME.
     * While setItem is false, adding the first item to the empty combo selects it and fires the
     * tablesCombo listener, which loads that table's columns.
     */
    private void loadTables() throws Exception {
	ResultSet rs = DBMetaDataManager.getTables(currentConn);
        if (rs != null) {
            tablesCombo.removeAllItems();
            while (rs.next())
                tablesCombo.addItem(rs.getString("TABLE_NAME"));
	rs.close();
	}
    }

    /**
     * Builds rows only from the stored fields, with a blank SQL type because no metadata is read.
     * It does not clear the model; loadCMPFields already emptied it. It then disables the panel
     * and sets defaultValues so that saveDD will not save these rows.
     */
    private void loadDefaultValues()
    {
	CmpDBField[] cmpFields = cmpMgr.getCmpDBFields(currentBean);

	Vector rowValues = null;
	if (cmpFields != null)
	    {
		for (int i = 0; i < cmpFields.length; i++)
		    {
			rowValues = new Vector();
			CmpDBField currentField = cmpFields[i];

			rowValues.addElement(currentField.getColumnName());
			rowValues.addElement("");
			rowValues.addElement(currentField.getCmpField());
			rowValues.addElement(currentField.getCmpFieldType());
			rowValues.addElement(currentField.getParamType());
			rowValues.addElement(Boolean.TRUE);
			rowValues.addElement(currentField.isPrimaryKey() ? Boolean.TRUE : Boolean.FALSE);
			rowValues.addElement(currentField.hasGetterMethod() ? Boolean.TRUE : Boolean.FALSE);
			rowValues.addElement(currentField.hasSetterMethod() ? Boolean.TRUE : Boolean.FALSE);

			cmpFieldsModel.addRow(rowValues);
		    }
	    }
	setUIState(false);
	defaultValues = true;
    }

    /**
     * A null or empty name returns false without touching setItem. On a match the method returns
     * with setItem still true, and the caller clears it later. When there is no match, setItem is
     * cleared before returning.
     */
    private boolean tableExists(String name) {

        if (Util.isNullString(name))
            return false;
	setItem = true;
        for (int i = 0; i < tablesCombo.getItemCount(); i++) {
            String nextTable = (String) tablesCombo.getItemAt(i);

            if (name.equals(nextTable)) {
                return true;
            }
        }
	setItem = false;

        return false;
    }

    /**
     * The last accepted connection and table; the listeners compare against them to ignore a
     * reselection and restore them when the user answers No.
     */
    private DBConnection currentConn = null;
    private String currentTable = null;

    private boolean fieldSelected = false;

    /**
     * While true, the combo listeners and tableChanged ignore events, so selection and row changes
     * made by the code do nothing more.
     */
    private boolean setItem = false;

    private void addUIListeners() {
        dbSourceCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
		    if (setItem)
			return;

                    // Confirmation is needed only while stored fields are loaded; otherwise a new
                    // source simply reloads the tables.
                    if (cmpFieldsExist) {
                        DBConnection conn = (DBConnection) dbSourceCombo.getSelectedItem();

                        // Compared by reference, so choosing the entry that is already current
                        // does nothing.
                        if (conn == currentConn)
                            return;

                        int res = JOptionPane.showConfirmDialog(JRunWizard.getJRunWizard(),
                                                            CMP_EXISTS_ERROR,
                                                            RB.getString(CmpFieldsPanel.class,
                                                            "UI_CMPFIELDS_MSG_CMPCHANGE"),
                                                            JOptionPane.YES_NO_OPTION);

                        // Any answer but yes (No, or closing the dialog) puts the previous
                        // selection back and keeps the existing fields.
                        if (res != JOptionPane.YES_OPTION) {
                            // Restoring the selection fires this listener again, but the selected
                            // entry now equals currentConn, so that call returns at the reference
                            // check.
                            dbSourceCombo.setSelectedItem(currentConn);
                            return;
                        }

                        cmpFieldsModel.removeAllRows();
                        cmpFieldsExist = false;
                    }

                    currentConn = (DBConnection) dbSourceCombo.getSelectedItem();
                    // Prepares the type mapping for the new connection before its tables, and
                    // later their columns, are loaded.
                    DBMetaDataManager.initTypeMappingMetaData(currentConn);
                    try {
                        loadTables();
                    } catch (Exception e) {
                        wizard.showMessage(RB.getString(this, "TABLE_RETRIEVE_ERROR", e.getMessage()));
                    }
                }
            });

        tablesCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
		    if (setItem)
			return;

                    if (cmpFieldsExist) {

                        String table = (String) tablesCombo.getSelectedItem();

                        if (table.equals(currentTable))
                            return;

                        int res = JOptionPane.showConfirmDialog(JRunWizard.getJRunWizard(),
                                                            CMP_EXISTS_ERROR,
                                                            RB.getString(CmpFieldsPanel.class,
                                                            "UI_CMPFIELDS_MSG_CMPCHANGE"),
                                                            JOptionPane.YES_NO_OPTION);

                        if (res != JOptionPane.YES_OPTION) {
                            // As with the source combo, restoring fires the listener again, and
                            // the equal name makes it return at once.
                            tablesCombo.setSelectedItem(currentTable);
                            return;
                        }

                        cmpFieldsModel.removeAllRows();
                       cmpFieldsExist = false;
                    }

                    currentTable = (String) tablesCombo.getSelectedItem();
                    try {
                        ResultSet rs = DBMetaDataManager.getColumns(currentConn, currentTable);
                        // The new table's columns replace every row with suggested values from
                        // loadColumns.
                        loadColumns(rs);
			rs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        wizard.showMessage(e.getMessage());
                    }
                }
            });

        cleanCmpFieldsBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Removes all rows and tables without firing the listeners, then disables the
                    // button until the panel enables it again.
                    clearFields();
                    cleanCmpFieldsBtn.setEnabled(false);
                }
            });
        }

    /**
     * Any row or cell change made outside a setItem guard tells the manager that the CMP fields
     * have changed.
     */
    public void tableChanged(TableModelEvent tme) {
        if (setItem)
            return;

        cmpMgr.setCmpFieldChanged(true);
    }

    /**
     * currentBean is reset as well, so the next setBean reloads even for the bean that was shown
     * before.
     */
    public void setEJBProject(EJBProject project) {

        clearFields();
        currentBean = null;
    }

    private JRunEntityBean currentBean = null;
    /**
     * True once stored fields have loaded; from then on, a change of source or table must be
     * confirmed and wipes the rows.
     */
    private boolean cmpFieldsExist = false;

    /**
     * Returns early only for the bean already shown. A null bean just forgets the current one. Any
     * other bean clears the panel and disables it first. A bean that is not a JRunEntityBean
     * leaves currentBean null and the panel disabled.
     */
    public void setBean(EJBean bean) {
        if ((bean != null) && (currentBean != null) &&
            (currentBean.equals(bean)))
            return;

        currentBean = null;

        if (bean == null)
            return;

        // Set for the whole load, so clearFields and the programmatic selections trigger no
        // listener work.
        setItem = true;

        clearFields();
        setUIState(false);
	defaultValues = false;

        if (bean instanceof JRunEntityBean) {

            currentBean = (JRunEntityBean) bean;

            ArrayList cmpFields = currentBean.getCmpFields();

      	    if ((dbConnections == null) || (dbConnections.length == 0))
		loadDataSources();

            // The model listener is removed because loadCMPFields and loadColumns clear setItem
            // partway through. Without this, adding the loaded rows would mark the fields as
            // changed.
            cmpFieldsModel.removeTableModelListener(this);
            Util.setUIState(cmp1xPanel, true, true);

            // Stored fields are loaded, and on failure the rows are emptied and the message is
            // shown. Without stored fields, the user picks the source and table; if there are no
            // sources, the panel stays disabled.
            if (cmpFields.size() > 0) {
                try {
                    loadCMPFields();
                    cmpFieldsExist = true;
                } catch (Exception e) {
                    cmpFieldsModel.removeAllRows();
                    wizard.showMessage(e.getMessage());
                }
            } else {
                cmpFieldsExist = false;
                if ((dbConnections == null) || (dbConnections.length == 0)) {
                    wizard.showMessage(RB.getString(this, "NO_DATASOURCE_DEFINED"));
                    Util.setUIState(cmp1xPanel, false, false);
                }
            }

            cmpFieldsModel.addTableModelListener(this);
        }

        setItem = false;
    }

    public void clear() {
    }

    /**
     * setItem is raised while emptying, so removing the table items does not start a column load
     * and the removed rows do not count as changes.
     */
    public void clearFields() {
        setItem = true;
        cmpFieldsModel.removeAllRows();
        tablesCombo.removeAllItems();
        setItem = false;
    }

    /**
     * Turns every component in cmp1xPanel on or off; enabling also registers the model listener
     * again.
     */
    public void setUIState(boolean enable) {


	Util.setUIState(cmp1xPanel, enable, enable);

        if (enable)
            cmpFieldsModel.addTableModelListener(this);
    }

    /**
     * Only the first entry of JRunEntityBean.CMPVERSIONS uses this mapping. It loads the sources
     * if needed and enables the panel only when at least one source exists. Any other version
     * disables the panel.
     */
    protected void setCmpVersion(String ver) {

        if (ver.equals(JRunEntityBean.CMPVERSIONS[0])) {

     	    if ((dbConnections == null) || (dbConnections.length == 0))
                loadDataSources();

            if ((dbConnections == null) ||
                (dbConnections.length == 0)) {
                wizard.showMessage(RB.getString(this, "NO_DATASOURCE_DEFINED"));
                Util.setUIState(cmp1xPanel, false, false);

            } else {
                Util.setUIState(cmp1xPanel, true, true);
                cmpFieldsModel.addTableModelListener(this);
            }
        } else {
            Util.setUIState(cmp1xPanel, false, false);
        }
    }

    public void saveDD() throws Exception {

        // A CMP 2.x bean with no table chosen saves no fields; a CMP 1.x bean needs a table.
        if (currentBean == null || (!currentBean.isCmp1x() && Util.isNullString(currentTable)))
            return;

        ArrayList fields = new ArrayList();
        boolean error = false;
        String errorMessage = "";

        CmpDBSource dbSrc = new CmpDBSource(DUMMYVAL, DUMMYVAL, DUMMYVAL, DUMMYVAL);

	// Rows shown from stored fields only are not written back, which leaves the stored mapping as
	// it was.
	if (defaultValues)
	    return;

        //cmp 1.x
        if (Util.isNullString(currentTable))
            throw new Exception(RB.getString(this, "NO_TABLE_CHOSEN"));

        // The saved source records the current connection's server, name and JNDI name, together
        // with the chosen table.
        dbSrc.setServer(currentConn.getServer().getName());
        dbSrc.setSource(currentConn.getName());
        dbSrc.setJndiName(currentConn.getJndiName());
        dbSrc.setTable(currentTable);

        //cmp 1.x
        for (int row = 0; row < cmpFieldsModel.getRowCount(); row++) {
            // The nine cells are read in header order by advancing col, so a change to the column
            // order must be made here too.
            int col = 0;
            String dbColumn = (String) cmpFieldsModel.getValueAt(row, col++);
            String dbType = (String) cmpFieldsModel.getValueAt(row, col++);
            String cmpField = (String) cmpFieldsModel.getValueAt(row, col++);
            String fieldType = (String) cmpFieldsModel.getValueAt(row, col++);
            String paramType = (String) cmpFieldsModel.getValueAt(row, col++);
            boolean inCmp = ((Boolean) cmpFieldsModel.getValueAt(row, col++)).booleanValue();
            boolean inPk = ((Boolean) cmpFieldsModel.getValueAt(row, col++)).booleanValue();
            boolean hasGetter = ((Boolean) cmpFieldsModel.getValueAt(row, col++)).booleanValue();
            boolean hasSetter = ((Boolean) cmpFieldsModel.getValueAt(row, col++)).booleanValue();

            // Rows not in CMP are skipped. A row in CMP without a field name, field type or
            // parameter type is not saved, and its column name is added to the error text. For
            // example, if columns A and B both lack a field name, one exception lists A and B on
            // separate lines.
            if (inCmp) {
                if (Util.isNullString(cmpField) || Util.isNullString(fieldType) ||
                    Util.isNullString(paramType)) {
                    error = true;
                    errorMessage += dbColumn + Constants.NEWLINE;
                } else {

                    CmpDBField nextFld = new CmpDBField();
                    nextFld.setCmpField(cmpField);
                    nextFld.setCmpFieldType(fieldType);
                    nextFld.setColumnName(dbColumn);
                    nextFld.setParamType(paramType);
                    nextFld.setPrimaryKey(inPk);
                    nextFld.setGetterMethod(hasGetter);
                    nextFld.setSetterMethod(hasSetter);
                    fields.add(nextFld);
                }
            }
        }

        if (error)
            throw new Exception(RB.getString(this, "NULL_CMP_DEFINITION") + Constants.NEWLINE +
                                errorMessage);

        // Any selected fields are stored as an array; with none, null is stored with the source.
        // Both paths clear the changed flag.
        if (fields.size() > 0) {
            cmpMgr.setCmpDBFields(currentBean, dbSrc, (CmpDBField[]) fields.toArray(new CmpDBField[0]));
	    cmpMgr.setCmpFieldChanged(false);
	}
        else
	    {
		cmpMgr.setCmpDBFields(currentBean, dbSrc, null);
		cmpMgr.setCmpFieldChanged(false);
	    }
    }

    public boolean isModified() {
        return false;
    }

    public boolean hasRequiredFields() {
        return true;
    }

    public String getErrorMessage() {
        return "";
    }
}
