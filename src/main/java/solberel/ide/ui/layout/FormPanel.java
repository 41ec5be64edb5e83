package solberel.ide.ui.layout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A form laid out in rows: label/field pairs and single components. The components of one row go
 * left to right in the order they are added; rows are ordered by their number. The margins are
 * the panel's insets, so a border set on the panel keeps them.
 */
public class FormPanel extends JPanel {
    private Insets margins;
    private double fillRightPct = 0.0;
    /** next free grid column of each row */
    private Map rowCols = new HashMap();
    /** the first component of each row, which spans the row while it is alone on it */
    private Map rowFirst = new HashMap();

    public FormPanel(int top, int left, int bottom, int right) {
        super(new GridBagLayout());
        margins = new Insets(top, left, bottom, right);
    }

    public Insets getInsets() {
        Insets b = super.getInsets();
        return new Insets(b.top + margins.top, b.left + margins.left, b.bottom + margins.bottom, b.right + margins.right);
    }

    /** Share of the extra width given to the right-hand component of a pair. */
    public void setDefaultFillRightPct(double pct) {
        fillRightPct = pct;
    }

    /** A label/field pair: the left component is right-aligned, the right one (unless a button) takes the extra width. */
    public void add(JComponent left, JComponent right, int row, int col) {
        GridBagConstraints c = constraints(row);
        c.anchor = GridBagConstraints.EAST;
        add(left, c);
        c = constraints(row);
        c.anchor = GridBagConstraints.WEST;
        if (!(right instanceof AbstractButton)) {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = fillRightPct;
        }
        add(right, c);
    }

    /** A single component; while it is alone on its row it spans the row. */
    public void add(JComponent comp, int row, int col) {
        GridBagConstraints c = constraints(row);
        c.anchor = GridBagConstraints.WEST;
        if (!(comp instanceof AbstractButton) && !(comp instanceof JLabel)) {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = fillRightPct;
        }
        if (c.gridx == 0) {
            c.gridwidth = GridBagConstraints.REMAINDER;
            rowFirst.put(Integer.valueOf(row), comp);
        }
        add(comp, c);
    }

    private GridBagConstraints constraints(int row) {
        Integer key = Integer.valueOf(row);
        Integer next = (Integer) rowCols.get(key);
        int x = next == null ? 0 : next.intValue();
        rowCols.put(key, Integer.valueOf(x + 1));
        // a single first component shares its row now: it takes one column only
        Component first = (Component) rowFirst.remove(key);
        if (first != null) {
            GridBagLayout layout = (GridBagLayout) getLayout();
            GridBagConstraints fc = layout.getConstraints(first);
            fc.gridwidth = 1;
            layout.setConstraints(first, fc);
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        return c;
    }
}
