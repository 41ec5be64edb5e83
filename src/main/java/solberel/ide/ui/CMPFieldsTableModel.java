/*
 * Table model for CMP fields: columns 0 and 1 are read-only, and columns after 4 are typed
 * Boolean, which JTable shows as check boxes.
 */
package solberel.ide.ui;

import solberel.ide.util.Util;

public class CMPFieldsTableModel extends EJBTableModel {

	public CMPFieldsTableModel(String[] columns) {
		super(columns);
	}
	
	public boolean isCellEditable(int row, int col) {
		if (col <=1) return false;
		else return true;
	}
	
	public Class getColumnClass(int col) {
		try {
			if (col > 4)
				return Class.forName("java.lang.Boolean");
			else
				return super.getColumnClass(col);
		} catch (Exception e) {Util.debug(e);}
		return null;
	}
}
