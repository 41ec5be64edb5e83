/*
 * Supplies the installer windows' colours, titled borders, enabling of fields and containers, and
 * message boxes. Every message box goes through onEventThread. On the Swing event thread it runs
 * the dialog directly; on any other thread invokeAndWait blocks the caller until the user closes
 * it. A worker thread can therefore ask a question and read the answer on the next line.
 */
package solberel.connectorinstaller.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import solberel.util.RB;

/**
 * Colours, borders and message boxes shared by the installer's windows. The message boxes may be
 * called from a worker thread; they are then shown on the event thread.
 */
class CIGuiUtil
{
    private static final Color JRUN_COLOR = new Color(0xE4, 0xE8, 0xF0);
    private static final Color JRUN_LIGHT_COLOR = new Color(0x33, 0x4D, 0x80);

    static Color getJRunColor()
    {
        return JRUN_COLOR;
    }

    static Color getJRunLightColor()
    {
        return JRUN_LIGHT_COLOR;
    }

    static TitledBorder SetTitledBorder(JComponent panel, String title)
    {
        TitledBorder border = BorderFactory.createTitledBorder(title);
        panel.setBorder(border);
        return border;
    }

    static void setTextEnable(JTextField field, boolean enabled)
    {
        field.setEnabled(enabled);
        field.setEditable(enabled);
        // A disabled field gets the control colour and an enabled one white, so its state shows in
        // the background.
        field.setBackground(enabled ? Color.white : SystemColor.control);
    }

    /** Enables or disables the container and everything in it. */
    static void setUIState(Container c, boolean enabled)
    {
        c.setEnabled(enabled);
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            // Every Swing component is a Container, so this recursion reaches nested panels and
            // all their children with the same state.
            if (children[i] instanceof Container)
                setUIState((Container) children[i], enabled);
            else
                children[i].setEnabled(enabled);
        }
    }

    static void showMessage(Component parent, String msg)
    {
        onEventThread(() -> JOptionPane.showMessageDialog(parent, msg));
    }

    static void showWarningMessage(Component parent, Exception e)
    {
        // An exception without a message shows a localized generic error text instead of the word
        // null.
        String msg = (e.getLocalizedMessage() != null) ? e.getLocalizedMessage()
                                                       : RB.getString(CIGuiUtil.class, "CIGui.UnknownError");
        onEventThread(() -> JOptionPane.showMessageDialog(parent, msg,
                RB.getString(CIGuiUtil.class, "CIGui.Warning"), JOptionPane.WARNING_MESSAGE));
    }

    /** @return true if the user answers Yes */
    static boolean showConfirmationMessage(Component parent, String msg)
    {
        // A one-element array carries the answer out of the lambda, which cannot assign a local
        // variable.
        int[] answer = new int[1];
        onEventThread(() -> answer[0] = JOptionPane.showConfirmDialog(parent, msg,
                UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION));
        return answer[0] == JOptionPane.YES_OPTION;
    }

    static void onEventThread(Runnable r)
    {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(r);
            }
            catch (Exception e)
            {
                // An interruption, or an exception thrown by the dialog code, is rethrown
                // unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
