package solberel.ide.webservices.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Text editor for the type-mapping table; a finished edit goes into the panel's cache at once.
 */
public class TypeMappingCellEditor extends DefaultCellEditor {
    private JTable table;
    private TypeMappingsPanel panel;

    public TypeMappingCellEditor(JTable table, TypeMappingsPanel panel) {
        super(new JTextField());
        this.table = table;
        this.panel = panel;
        setClickCountToStart(1);
    }

    public boolean stopCellEditing() {
        boolean editing = table.isEditing();
        boolean stopped = super.stopCellEditing();
        if (editing && stopped) {
            panel.updateCachedTypeMappings();
        }
        return stopped;
    }
}
