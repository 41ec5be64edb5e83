/*
 * Drives ConfigFrame and its dialogs through their Swing components, as a user would. Helpers find
 * components by type or button text, poll for windows, click on the event thread and answer option
 * panes. Each test writes wsconfig.properties under a temp jrun.home, opens the frame and checks
 * list entries, dialog titles, messages and the files written. After each test every window is
 * disposed and jrun.home is cleared, so dialogs left open by a failure do not reach the next test.
 */
package solberel.connectorinstaller.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.connectorinstaller.ConnectorInstallerException;
import solberel.connectorinstaller.WebServerInfo;
import solberel.kernel.TestServerHome;

/**
 * The installer's window driven through its components, as a person uses it.
 */
public class ConfigFrameTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigFrame frame;

    @After
    public void close() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        System.clearProperty("jrun.home");
    }

    /**
     * Searches nested containers depth-first and returns matches in component order, which is why
     * get(0) and get(1) pick fields by their place in the layout.
     */
    private static <T extends Component> List<T> all(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k))
                found.add(type.cast(k));
            if (k instanceof Container)
                found.addAll(all((Container) k, type));
        }
        return found;
    }

    private static JButton button(Container c, String text)
    {
        return all(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    private static Window window(Predicate<Window> p) throws Exception
    {
        // Polls every 100 ms for up to 300 rounds, about 30 seconds, and returns the first showing
        // window that passes the test. Hidden and disposed windows never match.
        for (int i = 0; i < 300; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && p.test(w))
                    return w;
        throw new AssertionError("no such window");
    }

    /** Presses the button on the event thread and waits until that thread is free (or in a modal dialog). */
    private static void click(JButton b) throws Exception
    {
        // The click is queued rather than awaited because a click that opens a modal dialog would
        // not return until that dialog closed. The empty task then runs after the click, from the
        // dialog's own event pump if one opened.
        SwingUtilities.invokeLater(b::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static void type(JTextField f, String text) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> f.setText(text));
    }

    /** Waits for a message box, answers it with the button and returns its message. */
    private static String answer(String buttonKey) throws Exception
    {
        // Each showing window is searched for an option pane, since its dialog has no type of its
        // own. The button label comes from UIManager, so the test does not depend on the locale.
        Window w = window(k -> !all(k, JOptionPane.class).isEmpty());
        String msg = String.valueOf(all(w, JOptionPane.class).get(0).getMessage());
        click(button(w, UIManager.getString(buttonKey)));
        return msg;
    }

    private JList openFrame(String wsconfig) throws Exception
    {
        File dir = new File(tmp.getRoot(), "lib/wsconfig");
        dir.mkdirs();
        Files.writeString(new File(dir, "wsconfig.properties").toPath(), wsconfig);
        System.setProperty("jrun.home", tmp.getRoot().getPath());
        ConfigFrame.run();
        frame = (ConfigFrame) window(w -> w instanceof ConfigFrame);
        // Lets queued event work finish before the list is read.
        SwingUtilities.invokeAndWait(() -> { });
        return all(frame, JList.class).get(0);
    }

    @Test
    public void windowListsConfigurationsAndEditKeepsTheirWebServer() throws Exception
    {
        File wsDir = tmp.newFolder("iplanet");
        JList list = openFrame("1=iPlanet," + wsDir + "\n");
        assertEquals("Sun ONE Web Server (iPlanet) : " + wsDir.getCanonicalPath(), list.getModel().getElementAt(0));

        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        // Edit acts on the selected row, so the selection is set on the event thread first.
        click(button(frame, "Edit..."));
        AddConfigDialog dialog = (AddConfigDialog) window(w -> w instanceof AddConfigDialog);
        assertEquals("Edit Web Server Configuration", dialog.getTitle());
        assertEquals("Sun ONE Web Server (iPlanet)", all(dialog, JComboBox.class).get(1).getSelectedItem());
    }

    @Test
    public void addInstallsTheApacheConnectorAfterLogin() throws Exception
    {
        // the stand-in servers on free loopback ports
        TestServerHome server = new TestServerHome(tmp.newFolder("server"));
        System.setProperty("WSConfig.PortScanStartPort", String.valueOf(server.jndiPort));
        System.setProperty("WSConfig.PortScanCount", String.valueOf(server.servers.size()));

        // the installer extracts the connector from the jar beside its classes
        Path classes = Path.of(WebServerInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File jar = classes.resolve("wsconfig.jar").toFile();
        try
        {
            // The jar holds every regular file under connectors, named relative to the classes
            // directory. Because it is written into that directory, the finally block deletes it
            // so later runs do not see it.
            try (JarOutputStream o = new JarOutputStream(new FileOutputStream(jar));
                 Stream<Path> s = Files.walk(classes.resolve("connectors")))
            {
                // A Stream is not Iterable, so its iterator method reference is cast to Iterable
                // for the for-each loop. The try block closes the directory walk.
                for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
                {
                    o.putNextEntry(new JarEntry(classes.relativize(p).toString()));
                    Files.copy(p, o);
                }
            }
            // an Apache configuration directory of Debian's apache2, with a control script that tells its state
            File conf = tmp.newFolder("apache");
            // The copied main config becomes httpd.conf, the file read by the later checks.
            // COPY_ATTRIBUTES keeps the control script executable.
            Files.copy(Path.of("/etc/apache2/apache2.conf"), conf.toPath().resolve("httpd.conf"));
            Files.copy(Path.of("stubs/apache/apachectl"), conf.toPath().resolve("apachectl"), StandardCopyOption.COPY_ATTRIBUTES);
            JList list = openFrame("");
            click(button(frame, "Add..."));
            Window dialog = window(w -> w instanceof AddConfigDialog);
            assertEquals("default", all(dialog, JComboBox.class).get(0).getSelectedItem());
            JTextField host = all(dialog, JTextField.class).get(0), dir = all(dialog, JTextField.class).get(1);
            // postActionEvent fires the field's action listeners as Enter would, so the dialog
            // reacts to the new directory.
            SwingUtilities.invokeAndWait(() -> { dir.setText(conf.getPath()); dir.postActionEvent(); });

            click(button(dialog, "Advanced..."));
            Window adv = window(w -> w instanceof AdvDialog);
            SwingUtilities.invokeAndWait(() -> all(adv, JCheckBox.class).get(0).setSelected(true));
            JTextField bin = all(adv, JTextField.class).get(0), script = all(adv, JTextField.class).get(1);
            type(bin, "/nope/apache2");
            click(button(adv, "OK"));
            // A missing binary gives an error and leaves the advanced dialog open, so its fields
            // are corrected and OK is pressed again.
            assertEquals("The file /nope/apache2 was not found.", answer("OptionPane.okButtonText"));
            type(bin, "/usr/sbin/apache2");
            type(script, conf + "/apachectl");
            click(button(adv, "OK"));

            type(host, "");
            click(button(dialog, "OK"));
            assertEquals("Enter the host of the application server.", answer("OptionPane.okButtonText"));

            click(button(dialog, "OK"));
            Window auth = null;
            // The first login uses a wrong password; each round then waits for an AuthDialog other
            // than the one just answered.
            for (String password : new String[] {"wrong", "admin"})
            {
                Window last = auth;
                // last is copied because the lambda needs an effectively final variable. Excluding
                // it keeps the loop from matching the dialog it just answered while that dialog is
                // still showing.
                auth = window(w -> w instanceof AuthDialog && w != last);
                type(all(auth, JTextField.class).get(0), "admin");
                type(all(auth, JTextField.class).get(1), password);
                click(button(auth, "OK"));
            }
            // Answering No finishes the install without starting the web server. The frame's list
            // then gains its single entry, which the poll waits for.
            assertEquals("The web server is stopped. Start it after the configuration?", answer("OptionPane.noButtonText"));
            window(w -> w == frame && list.getModel().getSize() == 1);
            assertEquals("Apache : " + conf.getCanonicalPath(), list.getModel().getElementAt(0));
            String httpdConf = Files.readString(conf.toPath().resolve("httpd.conf"));
            // The module path is built from jrun.home, configuration number 1 and the module file
            // name.
            assertTrue(httpdConf, httpdConf.contains("LoadModule jrun_module " + tmp.getRoot() + "/lib/wsconfig/1/mod_jrun22.so"));
            assertTrue(httpdConf, httpdConf.contains("JRunConfig Verbose true"));
        }
        finally
        {
            // Cleanup runs even after a failure: it removes the jar from the classes directory,
            // stops the servers and clears the scan properties.
            jar.delete();
            server.stop();
            System.clearProperty("WSConfig.PortScanStartPort");
            System.clearProperty("WSConfig.PortScanCount");
        }
    }

    @Test
    public void advancedRejectsMappingsWithoutDotAndDuplicates() throws Exception
    {
        // IIS, the only web server with a mapping list, runs only on Windows; setWebServer keeps the
        // code when it rejects it here
        WebServerInfo ws = new WebServerInfo();
        try
        {
            ws.setWebServer("IIS");
        }
        catch (ConnectorInstallerException e)
        {
        }
        // invokeLater lets setVisible block, if the dialog is modal, without holding this thread.
        SwingUtilities.invokeLater(() -> new AdvDialog(new JDialog(), ws, new JFileChooser()).setVisible(true));
        Window adv = window(w -> w instanceof AdvDialog);
        JTextField ext = all(adv, JTextField.class).get(0);
        // cfm lacks the dot and .jsp is already listed, so each shows a message and changes
        // nothing. Only .cfm is added, giving the existing .jsp,.jws plus .cfm.
        for (String e : new String[] {"cfm", ".jsp", ".cfm"})
        {
            type(ext, e);
            click(button(adv, "Add"));
            if (!e.equals(".cfm"))
                assertEquals(e.equals("cfm") ? "cfm is not a valid extension; an extension starts with a dot."
                    : ".jsp is already in the list.", answer("OptionPane.okButtonText"));
        }
        click(button(adv, "OK"));
        assertEquals(".jsp,.jws,.cfm", ws.getAllMappings());
    }
}
