package solberel.util.ui;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*************************************************************************
 * A frame that can be set busy: the wait cursor shows and mouse and key
 * input are held off by the glass pane. setBusy may be called from any
 * thread.
 *************************************************************************/

public class BusyJFrame extends JFrame {

  public BusyJFrame(String title) {
    super(title);
    JComponent glass = new JPanel();
    glass.setOpaque(false);
    glass.addMouseListener(new MouseAdapter() { });
    glass.addKeyListener(new KeyAdapter() { });
    glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setGlassPane(glass);
  }

  public void setBusy(boolean busy) {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> setBusy(busy));
      return;
    }
    getGlassPane().setVisible(busy);
    if (busy) {
      getGlassPane().requestFocusInWindow();
    }
  }
}
