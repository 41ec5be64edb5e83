/*
 * Table model for the method permission table: column 0 reports BeanMethod, columns from 2 report
 * Boolean so JTable shows them as checkboxes, and only those role columns can be edited.
 */
package solberel.ide.ui;

import javax.swing.table.DefaultTableModel;

import solberel.ide.util.Util;

public class MethodTableModel extends DefaultTableModel {
    
    public Class getColumnClass(int col) {
        try {
            if (col == 0) {
                return Class.forName("solberel.ide.model.BeanMethod");
            }
            else if (col > 1) {
                return Class.forName("java.lang.Boolean");
            }
            else {
                return super.getColumnClass(col);
            }
        }
        catch (Exception e) {
            // A failed class lookup is logged and yields null.
            Util.debug(e);
            return null;
        }
    }
    
    public boolean isCellEditable(int row, int col) {
        if (col > 1) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Removes from the front until empty, with each removal firing its own delete event.
     */
    public void removeAllRows() {
        while (getRowCount() > 0) {
            removeRow(0);
        }
    }
}
