/*
 * Paints the scroll bar track as a filled rectangle crossed by diagonal lines in a brighter shade
 * of the track color, then draws the pressed-track highlight on top, keeping the rest of the basic
 * scroll bar behavior.
 */
package solberel.ide.ui;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class JRunWindowsScrollBarUI extends BasicScrollBarUI {

    public static ComponentUI createUI(final JComponent c) {
        return new JRunWindowsScrollBarUI();
    }

    protected void paintTrack(
	       Graphics g, JComponent c, Rectangle bounds ) {
	       	     
        g.setColor(trackColor);
        g.fillRect(bounds.x, bounds.y,
                                   bounds.width, bounds.height);
        g.setColor(trackColor.brighter());
        if (bounds.width > bounds.height) {
            // Lines start one track height before the left edge so the leftmost strip is covered,
            // each runs down and right at 45 degrees, two pixels apart; for a 10 by 4 track at 0,0
            // the first line goes from -4,0 to 0,4.
            for (int ix = bounds.x - bounds.height; ix < 
                     bounds.x + bounds.width; ix+=2) {
                 g.drawLine(ix, bounds.y, 
                     ix + bounds.height, bounds.y+bounds.height);
            }
                
        } 
        else {
            for (int iy = bounds.y - bounds.width; iy < 
                     bounds.y + bounds.height; iy+=2) {
              g.drawLine(bounds.x, iy, 
                     bounds.x + bounds.width, iy + bounds.width);
            }
        }
        if (trackHighlight == DECREASE_HIGHLIGHT) {
            paintDecreaseHighlight(g);
        }
        else if (trackHighlight == INCREASE_HIGHLIGHT) {
            paintIncreaseHighlight(g);
        }		
    }
}
