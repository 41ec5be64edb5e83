/*
 * Renders column headers with one shared centred label that takes the header's font and colours.
 */
package solberel.ide.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a column header as a bordered, centred label; the text wraps when it holds line breaks.
 */
public class JRunTableHeaderRenderer extends JLabel implements TableCellRenderer {

    public JRunTableHeaderRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // A null header value shows as empty text.
        String text = (value == null) ? "" : value.toString();
        // Text that contains a line break becomes HTML with each break turned into br. For
        // example, "Trans\nAttribute" shows as two centred lines, while text without a break is
        // set as plain text.
        setText(text.indexOf('\n') < 0 ? text : "<html><center>" + text.replaceAll("\n", "<br>") + "</center></html>");
        // Without a table or header, the label keeps the font and colours it had before.
        if (table != null && table.getTableHeader() != null) {
            setFont(table.getTableHeader().getFont());
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
        }
        return this;
    }
}
