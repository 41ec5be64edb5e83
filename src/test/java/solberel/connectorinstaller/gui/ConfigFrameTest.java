package solberel.connectorinstaller.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window lists the recorded configurations and Edit opens the configuration dialog.
 */
public class ConfigFrameTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void windowListsConfigurationsAndOpensEditDialog() throws Exception
    {
        File wsDir = tmp.newFolder("apache");
        File dir = new File(tmp.getRoot(), "lib/wsconfig");
        dir.mkdirs();
        Files.writeString(new File(dir, "wsconfig.properties").toPath(), "1=Apache," + wsDir + "\n");
        System.setProperty("jrun.home", tmp.getRoot().getPath());

        ConfigFrame.run();
        ConfigFrame frame = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof ConfigFrame && f.isVisible())
                frame = (ConfigFrame) f;
        assertNotNull(frame);
        ConfigFrame cf = frame;
        SwingUtilities.invokeAndWait(() -> { });
        JList list = (JList) ((javax.swing.JScrollPane) cf.getContentPane().getComponent(0)).getViewport().getView();
        assertEquals("Apache : " + wsDir.getCanonicalPath(), list.getModel().getElementAt(0));

        JButton edit = (JButton) ((javax.swing.JPanel) cf.getContentPane().getComponent(1)).getComponent(1);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        SwingUtilities.invokeLater(edit::doClick);
        Window dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++)
        {
            Thread.sleep(100);
            for (Window w : cf.getOwnedWindows())
                if (w instanceof AddConfigDialog && w.isVisible())
                    dialog = w;
        }
        assertNotNull(dialog);
        assertEquals("Edit Web Server Configuration", ((AddConfigDialog) dialog).getTitle());
        Window d = dialog;
        SwingUtilities.invokeAndWait(() -> { d.dispose(); cf.dispose(); });
        System.clearProperty("jrun.home");
    }
}
