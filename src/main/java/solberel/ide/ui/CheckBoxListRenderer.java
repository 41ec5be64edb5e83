/*
 * Renders each list entry as a check box that shows the bean's name and its check state.
 */
package solberel.ide.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each SelectedBean of a list as a check box.
 */
public class CheckBoxListRenderer extends JCheckBox implements ListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // The value must be a SelectedBean; any other type throws ClassCastException here.
        SelectedBean bean = (SelectedBean) value;
        setText(bean.toString());
        setSelected(bean.isSelected());
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        // The same check box is reconfigured and returned for every cell, so each call must set
        // all of its visible state.
        return this;
    }
}
