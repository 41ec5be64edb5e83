package solberel.ide.ui;

import javax.swing.table.DefaultTableModel;

/**
 * A read-only table of descriptor entries, one row per entry.
 */
public class EJBTableModel extends DefaultTableModel {

    public EJBTableModel(String[] columnNames) {
        super(columnNames, 0);
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Removes rows from the front until the model is empty.
     */
    public void removeAllRows() {
        while (getRowCount() > 0) {
            removeRow(0);
        }
    }
}
