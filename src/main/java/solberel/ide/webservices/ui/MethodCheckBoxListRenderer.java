/*
 * Renders every row of a method list with this single check box, reconfigured per cell from the
 * row's SelectedMethodName and the list's font and colours, then returned as the painted
 * component.
 */
package solberel.ide.webservices.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each SelectedMethodName of a list as a check box.
 */
public class MethodCheckBoxListRenderer extends JCheckBox implements ListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // The cast assumes every list element is a SelectedMethodName; any other value throws
        // ClassCastException.
        SelectedMethodName method = (SelectedMethodName) value;
        setText(method.getName());
        setSelected(method.isSelected());
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        // Row highlight follows list selection, while the check mark comes only from the model's
        // selected flag, so a row can be highlighted yet unchecked.
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
