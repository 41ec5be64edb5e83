/*
 * Exercises the deploy screen end to end against a server home built in a temporary folder, with
 * the servers running in this JVM. Class setup points the jrun.home, naming-credential and
 * user.home system properties at that folder, saves a one-bean project and packages its jar; each
 * test then builds a fresh DeployerPanel on the shared wizard and manager. The helpers read the
 * panel's private fields by reflection and press its controls on the event thread, then poll with
 * waitFor for results that arrive later. Dialogs the screen opens are found among the showing
 * windows, read, and disposed so the next step can go on. The home, manager, jar and password
 * property are shared static state, so a server stopped by one test stays stopped for the rest of
 * the class.
 */
package solberel.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.ide.DefaultIntegrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.deploy.JRun4Deployer;
import solberel.ide.model.EJBean;
import solberel.ide.util.Util;
import solberel.kernel.TestServerHome;
import solberel.util.RB;

/** The Deploy screen against the stand-in server's home, its servers in this JVM (run under Xvfb). */
public class DeployerPanelTest {
    /**
     * Created before startServers runs and deleted after the class; it holds the home, user, src
     * and classes folders.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Its servers appear in the panel's server combo in the order default, member1, member2; a
     * test addresses them by that index.
     */
    private static TestServerHome home;
    /**
     * Property names under which the credentials used by the deploy code are kept; the login test
     * overwrites PASSWORD and relies on the login dialog to put the right value back.
     */
    private static final String USER = "java.naming.security.principal";
    private static final String PASSWORD = "java.naming.security.credentials";
    private static JRunWizardManager wizmgr;
    private static File jar;
    /**
     * Rebuilt before every test, so listeners and selections added by one test do not carry over
     * to the next.
     */
    private DeployerPanel panel;

    @BeforeClass
    public static void startServers() throws Exception {
        home = new TestServerHome(tmp.newFolder("home"));
        System.setProperty("jrun.home", home.dir.getPath());
        System.setProperty(USER, "admin");
        System.setProperty(PASSWORD, "admin");
        System.setProperty("user.home", tmp.newFolder("user").getPath());
        wizmgr = JRunWizardManager.getJRunWizardManager();
        // The result is discarded; the call creates the wizard window singleton before the project
        // is set up, and openScreen later fetches the same instance.
        JRunWizard.getJRunWizard();
        // a project with one bean, saved; its output directory is the open directory deployed
        File out = tmp.newFolder("classes");
        // Project "shop" whose source folder is src and whose output folder is out, the folder the
        // open-directory deploy later uses.
        wizmgr.setIntegrator(new DefaultIntegrator("shop", tmp.newFolder("src").getPath(), out.getPath()));
        EJBean cart = wizmgr.createEJB(EJBean.EJBTYPES[0]);
        cart.setEjbName("Cart");
        cart.setEjbClass("shop.CartBean");
        wizmgr.setCurrentBean(cart);
        // Saving writes src/META-INF/ejb-jar.xml, which the packaging step below reads, so the two
        // steps must run in this order.
        wizmgr.saveProject();
        // the jar as the Package screen makes it
        jar = new File(out, "shop.jar");
        // The jar is written inside out itself and contains only the saved descriptor, with no
        // class files.
        Util.packageEjbJar(jar.getPath(), out, new Vector(), new Vector(List.of(new File(tmp.getRoot(), "src/META-INF/ejb-jar.xml"))));
    }

    @AfterClass
    public static void stopServers() {
        home.stop();
    }

    @Before
    public void openScreen() {
        // Built from the shared singletons, so the panel sees the project and servers set up once
        // in startServers.
        panel = new DeployerPanel(JRunWizard.getJRunWizard(), wizmgr);
    }

    /**
     * Reads a private field of the panel by name through reflection, cast unchecked to whatever
     * type the caller expects; a misspelt name fails the test with IllegalStateException.
     */
    private <T> T get(String field) {
        try {
            Field f = DeployerPanel.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(panel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Object> deployed() {
        // Takes a copy of the list model's contents, so comparing it with List.of(...) is plain
        // list equality.
        return Arrays.asList(((DefaultListModel) get("deployedBeansModel")).toArray());
    }

    private String log() {
        return ((JTextArea) get("logArea")).getText();
    }

    /**
     * Polls at most 200 times 50 ms apart (about ten seconds) on the calling thread, then asserts
     * once more, so a condition that becomes true just at the end still passes.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Chooses a server and waits until the list shows what is deployed there. */
    private void select(int server, List<Object> listed) throws Exception {
        // invokeAndWait applies the selection on the event thread, but the list of deployed items
        // may refresh later, hence the wait; for example select(1, List.of()) waits until member1
        // shows nothing.
        SwingUtilities.invokeAndWait(() -> ((JComboBox) get("jrunServersCombo")).setSelectedIndex(server));
        waitFor(() -> listed.equals(deployed()));
    }

    /**
     * All three actions run in one event-thread task, so the chosen radio button and path are set
     * before deploy is pressed; no waiting happens here, callers wait for the result.
     */
    private void deploy(String radio, String field, String path) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) get(radio)).doClick();
            ((JTextField) get(field)).setText(path);
            ((AbstractButton) get("deployBtn")).doClick();
        });
    }

    private void undeploy(Object url) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JList) get("deployedBeansList")).setSelectedValue(url, false);
            ((AbstractButton) get("undeployBtn")).doClick();
        });
        // Returns only once the URL has left the list, so the next step sees the updated state.
        waitFor(() -> !deployed().contains(url));
    }

    /** The dialog the screen opens, once it shows; its components are handed to the test, then it closes. */
    private static List<Component> dialog() throws Exception {
        List<Component> found = new ArrayList<>();
        // Waits for any showing dialog, not one with a particular title.
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                collect((Container) w, found);
                // Each dialog is added after all its descendants, so the last element of the
                // result is a dialog window; message() relies on this to dispose it.
                found.add(w);
            }
        }
        return found;
    }

    /**
     * Depth-first pre-order walk that adds every descendant of c, children before grandchildren of
     * the next sibling.
     */
    private static void collect(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            found.add(child);
            if (child instanceof Container) {
                collect((Container) child, found);
            }
        }
    }

    private static Object message() throws Exception {
        List<Component> d = dialog();
        // Takes the message of the first option pane found; get() throws NoSuchElementException if
        // the dialog holds none.
        Object message = d.stream().filter(c -> c instanceof JOptionPane).map(c -> ((JOptionPane) c).getMessage())
            .findFirst().get();
        // Dispose runs on the event thread; once the modal dialog goes, whatever call opened it
        // can continue.
        SwingUtilities.invokeAndWait(((Window) d.get(d.size() - 1))::dispose);
        return message;
    }

    @Test
    public void listsTheServersDeploysTheJarAndTheOpenDirectoryAndUndeploysThem() throws Exception {
        // Collects the names of any thread other than the event thread that changes the deployed
        // list; the test ends by asserting none did.
        List<String> offEventThread = new ArrayList<>();
        ((DefaultListModel) get("deployedBeansModel")).addListDataListener(new javax.swing.event.ListDataListener() {
            public void intervalAdded(javax.swing.event.ListDataEvent e) { check(); }
            public void intervalRemoved(javax.swing.event.ListDataEvent e) { check(); }
            public void contentsChanged(javax.swing.event.ListDataEvent e) { check(); }
            void check() {
                if (!SwingUtilities.isEventDispatchThread()) offEventThread.add(Thread.currentThread().getName());
            }
        });
        JComboBox servers = get("jrunServersCombo");
        assertEquals("[default, member1, member2]", Arrays.toString(new Object[] {servers.getItemAt(0),
            servers.getItemAt(1), servers.getItemAt(2)}));
        String jarUrl = "file://localhost/" + jar.getPath();
        // Server index 0 is the selection the new panel starts with here, so the jar goes to the
        // default server.
        deploy("beansJarRadBtn", "beansJarFld", jar.getPath());
        waitFor(() -> deployed().contains(jarUrl));
        assertTrue(log(), log().contains(RB.getString(JRun4Deployer.class, "DEPLOYER_DEPLOYCOMPLETE_MSG")));

        // member1 has nothing deployed, so its list must turn empty before the next deploy.
        select(1, List.of());
        File out = wizmgr.getOutputDirectory();
        deploy("openDirRadBtn", "openDirFld", out.getPath());
        waitFor(() -> deployed().equals(List.of("file://localhost/" + out.getPath())));
        // Deploying the open directory leaves the descriptor in its META-INF folder.
        assertTrue(new File(out, "META-INF/ejb-jar.xml").exists());
        undeploy("file://localhost/" + out.getPath());

        // Back on the default server, the jar deployed at the start is listed again.
        select(0, List.of(jarUrl));
        undeploy(jarUrl);
        // The undeploy message must be the last line of the log, ending with its newline.
        assertTrue(log(), log().endsWith(RB.getString(JRun4Deployer.class, "DEPLOYER_UNDEPLOYCOMPLETE_MSG") + "\n"));
        assertEquals("list changes off the event thread", List.of(), offEventThread);
    }

    @Test
    public void aStoppedServerGivesTheConnectionError() throws Exception {
        // member2 is stopped for the rest of the class.
        home.servers.get(2).stop();
        String error = RB.getString(JRun4Deployer.class, "DEPLOYER_ADMINSERVICE_CONNECTION_ERROR", "member2");
        // invokeLater rather than invokeAndWait, since the selection opens a modal error dialog
        // that would keep an invokeAndWait call from returning.
        SwingUtilities.invokeLater(() -> ((JComboBox) get("jrunServersCombo")).setSelectedIndex(2));
        assertEquals(error, message());
        deploy("beansJarRadBtn", "beansJarFld", jar.getPath());
        // The deploy attempt on the stopped server shows the same connection error again.
        assertEquals(error, message());
        assertTrue(log(), log().endsWith(RB.getString(JRun4Deployer.class, "DEPLOYER_DEPLOYFAILED_MSG") + "\n"));
    }

    @Test
    public void aWrongStoredPasswordBringsTheLoginAndTheRightOneGoesOn() throws Exception {
        // The stored password is wrong, so the deploy has to ask for a login.
        System.setProperty(PASSWORD, "wrong");
        deploy("beansJarRadBtn", "beansJarFld", jar.getPath());
        List<Component> login = dialog();
        SwingUtilities.invokeAndWait(() -> {
            // Every text field of the login dialog gets the same value, then the button labelled
            // with the common OK text is pressed.
            login.stream().filter(c -> c instanceof JTextField).forEach(c -> ((JTextField) c).setText("admin"));
            login.stream().filter(c -> c instanceof AbstractButton && RB.getString(UtilityDialog.class, "UI_COMMON_OK").equals(((AbstractButton) c).getText()))
                .forEach(c -> ((AbstractButton) c).doClick());
        });
        waitFor(() -> deployed().contains("file://localhost/" + jar.getPath()));
        // The password typed in the dialog is now the stored one, which also restores the state
        // the other tests expect.
        assertEquals("admin", System.getProperty(PASSWORD));
        // Removes the jar again so the first test still finds the default server listing only what
        // it deployed itself.
        undeploy("file://localhost/" + jar.getPath());
    }
}
