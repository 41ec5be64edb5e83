package solberel.ide.webservices.ui;

import javax.swing.table.DefaultTableModel;

public class TypeMappingTableModel extends DefaultTableModel {

  /**
   * Overrides to use String.class for all column types
   */
  public Class getColumnClass(int col) {
    return String.class;
  }


  /**
   * Removes from the front until the model is empty; an empty model is left unchanged.
   */
  public void removeAllRows () {
    while(getRowCount() > 0) {
      removeRow(0);
    }
  }


}
