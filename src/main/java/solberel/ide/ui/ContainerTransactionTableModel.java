package solberel.ide.ui;

/**
 * Methods and their transaction attributes; only the attribute column can be edited.
 */
public class ContainerTransactionTableModel extends EJBTableModel {

    public ContainerTransactionTableModel(String[] columns) {
        super(columns);
    }

    public boolean isCellEditable(int row, int col) {
        return col == 2;
    }
}
