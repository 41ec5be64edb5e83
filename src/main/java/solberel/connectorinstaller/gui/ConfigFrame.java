/*
 * Lists the web server configurations recorded in wsconfig.properties and opens AddConfigDialog
 * either to add one or to edit the selected one. The configs list and the rows model are kept
 * index for index, because each addConfig appends to both together on the event thread. A row's
 * position therefore finds the WebServerInfo that Edit passes on. run reads the entries and builds
 * the window inside invokeAndWait.
 */
package solberel.connectorinstaller.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import solberel.connectorinstaller.CIUtil;
import solberel.connectorinstaller.ConnectorInstaller;
import solberel.connectorinstaller.PropertyFileEditor;
import solberel.connectorinstaller.WebServerInfo;
import solberel.util.RB;
import solberel.util.ui.BusyJFrame;

/**
 * Main window of the installer: the recorded web server configurations, with Add and Edit.
 * Closing it ends the program.
 */
public class ConfigFrame extends BusyJFrame
{
    private DefaultListModel rows = new DefaultListModel();
    private JList list = new JList(rows);
    private ArrayList configs = new ArrayList();

    public ConfigFrame()
    {
        super(RB.getString(ConfigFrame.class, "Config.WindowTitle"));
        list.setVisibleRowCount(10);
        JButton addButton = new JButton(RB.getString(this, "Config.AddButton"));
        JButton editButton = new JButton(RB.getString(this, "Config.EditButton"));
        addButton.addActionListener(e -> showDialog(new AddConfigDialog(this)));
        editButton.addActionListener(e -> {
            // With nothing selected the index is -1 and Edit does nothing.
            if (list.getSelectedIndex() >= 0)
                showDialog(new AddConfigDialog(this, (WebServerInfo) configs.get(list.getSelectedIndex())));
        });
        JPanel buttons = new JPanel();
        buttons.add(addButton);
        buttons.add(editButton);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // The listener handles closing so that CIUtil.exit can close the log before System.exit
        // ends the program.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { CIUtil.exit(ConnectorInstaller.NORMAL_EXIT); }
        });
    }

    private void showDialog(JDialog dialog)
    {
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Adds a row for a configuration that is already recorded in wsconfig.properties.
     *
     * @param select true to select the new row
     */
    public void addConfig(WebServerInfo ws, String hostName, String serverName, boolean select)
    {
        // This is queued with invokeLater even on the event thread, so rows added from run arrive
        // after run's pack and setVisible. The list's height comes from setVisibleRowCount either
        // way.
        SwingUtilities.invokeLater(() -> {
            configs.add(ws);
            rows.addElement(ws.getWebServerDisplay() + " : " + ws.formatWebServerDir());
            if (select)
            {
                // The new row's index is size minus one; for example, the third row added gets
                // index 2.
                list.setSelectedIndex(rows.size() - 1);
                list.ensureIndexIsVisible(rows.size() - 1);
            }
        });
    }

    /**
     * Shows the window with the recorded configurations and returns; the window then keeps the
     * program running.
     */
    public static void run() throws Exception
    {
        PropertyFileEditor propEditor = new PropertyFileEditor();
        SwingUtilities.invokeAndWait(() -> {
            ConfigFrame frame = new ConfigFrame();
            Object[] info;
            // nextFullEntry returns null after the last entry. Each entry holds the WebServerInfo,
            // host name and server name in that order.
            while ((info = propEditor.nextFullEntry()) != null)
                frame.addConfig((WebServerInfo) info[0], (String) info[1], (String) info[2], false);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
