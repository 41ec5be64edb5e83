/*
 * Exercises the Web Services card on two stateless beans, Quote and Stock, which class setup makes
 * through the wizard's model, compiles with javac and then opens in the wizard. The tests run in
 * name order and share the panel and the deploy.wsdd file: a_ writes it, b_ backs it up, c_ loads
 * it back, f_ overwrites it and g_ loads it again with allowedMethods removed. User actions go
 * through act, which queues them on the event thread and fails the test with the text of any
 * dialog they open. Expected dialogs are opened with later instead and found by title.
 */
package solberel.ide.webservices.ui;

import static org.junit.Assert.*;
import static solberel.ide.ui.JRunWizardTest.reset;
import static solberel.ide.ui.JRunWizardTest.all;
import static solberel.ide.ui.JRunWizardTest.button;
import static solberel.ide.ui.JRunWizardTest.edt;
import static solberel.ide.ui.JRunWizardTest.field;
import static solberel.ide.ui.JRunWizardTest.find;
import static solberel.ide.ui.JRunWizardTest.later;
import static solberel.ide.ui.JRunWizardTest.newProject;
import static solberel.ide.ui.JRunWizardTest.saveBean;
import static solberel.ide.ui.JRunWizardTest.text;
import static solberel.ide.ui.JRunWizardTest.type;
import static solberel.ide.ui.JRunWizardTest.waitFor;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import solberel.ide.DefaultIntegrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBean;
import solberel.ide.ui.JRunWizard;
import solberel.ide.ui.JRunWizardUI;
import solberel.ide.util.Execute;
import solberel.ide.util.PumpStreamHandler;

/** Drives the Web Services card of the EJB Wizard on two compiled stateless beans (xvfb-run -a). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebServicesPanelTest {
    /**
     * wsdd is the deploy.wsdd path in Quote's template folder, the file the tests read and
     * rewrite.
     */
    static File home, wsdd;
    static JRunWizard wizard;
    /**
     * The Web Services card, found once in start and reused by all tests.
     */
    static WebServicesPanel panel;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("wshome").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("jrun.home", new File("stubs/server-home").getAbsolutePath());
        System.setProperty("externalVM", "true");
        File src = new File(home, "src"), out = new File(home, "classes");
        reset();
        // two stateless beans made and compiled by the model; their remote methods take a String and a class of their own
        JRunWizardManager wizmgr = JRunWizardManager.getJRunWizardManager();
        // The manager gets a proxy UI whose every call returns null, so the beans are made through
        // the model alone before any window exists.
        wizmgr.setWizardUI((JRunWizardUI) Proxy.newProxyInstance(JRunWizardUI.class.getClassLoader(),
            new Class[] {JRunWizardUI.class}, (p, m, a) -> null));
        wizmgr.setIntegrator(new DefaultIntegrator("beans", src.getPath(), out.getPath()));
        // price and add both use Item, while count uses no class of its own; a_ and g_ rely on
        // this.
        File dir = bean(wizmgr, "Quote", "Item", "String price(String item, Item i) throws java.rmi.RemoteException;"
            + " void add(Item i) throws java.rmi.RemoteException; int count() throws java.rmi.RemoteException;");
        bean(wizmgr, "Stock", "Part", "Part find(String code) throws java.rmi.RemoteException;"
            + " int level() throws java.rmi.RemoteException;");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Execute exe = new Execute(new PumpStreamHandler(log));
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/javac", "-d", out.getPath(),
            "-classpath", new File(javax.ejb.EJBHome.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
        // Every file in the folder returned for Quote is compiled.
        for (File f : dir.listFiles()) cmd.add(f.getPath());
        exe.setCommandline(cmd.toArray(new String[0]));
        exe.execute();
        // A non-zero exit fails the test, with the compiler's output as the message.
        assertEquals(log.toString(), 0, exe.getExitValue());
        wsdd = new File(dir, "deploy.wsdd");
        // the wizard opens the project
        JRunWizard.main(new String[0]);
        wizard = JRunWizard.getJRunWizard();
        newProject(wizard, "shop", src, out);
        // The card is opened only once Save the project is enabled, which marks the project as
        // ready.
        waitFor(() -> button(wizard, "Save the project").isEnabled());
        click(button(wizard, "Web Services"));
        panel = edt(() -> find(wizard.getContentPane(), WebServicesPanel.class, null));
        // Load EJB info fills the Bean list, which must hold both beans.
        click(button(panel, "Load EJB info"));
        assertEquals(2, (int) edt(() -> ((JComboBox) field(panel, "Bean:")).getItemCount()));
    }

    /**
     * Saves a bean under the name and writes its templates. It then replaces the remote interface
     * with one declaring the given methods and adds a serializable class named by type with one
     * public field. It returns the template folder.
     */
    static File bean(JRunWizardManager wizmgr, String name, String type, String methods) throws Exception {
        EJBean bean = saveBean(wizmgr, name);
        wizmgr.generateTemplateFiles(true);
        File dir = new File(wizmgr.getTemplateDirectory(bean));
        Files.writeString(new File(dir, name + ".java").toPath(),
            "package shop; public interface " + name + " extends javax.ejb.EJBObject { " + methods + " }");
        Files.writeString(new File(dir, type + ".java").toPath(),
            "package shop; public class " + type + " implements java.io.Serializable { public String name; }");
        return dir;
    }

    @AfterClass
    public static void stop() throws Exception {
        edt(() -> { wizard.close(); return null; });
        reset();
    }

    @Test
    public void a_generateWritesServiceMethodsAndOneMapping() throws Exception {
        choose("Quote");
        type(field(panel, "Service name:"), "QuoteService");
        type(field(panel, "JNDI user:"), "guest");
        type(field(panel, "JNDI password:"), "secret");
        check("price");
        check("add");
        JTable table = find(panel, JTable.class, null);
        edt(() -> {
            // Item is used by both price and add but gets a single row.
            assertEquals(1, table.getRowCount());
            // Column 1 of the mapping row is its namespace; stopCellEditing commits the typed
            // text.
            table.editCellAt(0, 1);
            ((JTextField) table.getEditorComponent()).setText("urn:shop");
            return table.getCellEditor().stopCellEditing();
        });
        // Generate opens a message, so message() presses it with later and closes the result.
        assertTrue(message(button(panel, "Generate")).startsWith("The deploy.wsdd file was written to"));
        String xml = Files.readString(wsdd.toPath());
        for (String s : new String[] {"<service name=\"QuoteService\" provider=\"java:EJB\">",
                "\"jndiUser\" value=\"guest\"", "\"jndiPassword\" value=\"secret\"", "\"beanJndiName\" value=\"shop.QuoteHome\"",
                "\"homeInterfaceName\" value=\"shop.QuoteHome\"", "type=\"java:shop.Item\"", "xmlns:ns1=\"urn:shop\""})
            assertTrue(s, xml.contains(s));
        // Counting the pieces split at <typeMapping shows one mapping, not one for each method
        // that uses Item.
        assertEquals(1, xml.split("<typeMapping").length - 1);
        Matcher m = Pattern.compile("\"allowedMethods\" value=\"([^\"]*)\"").matcher(xml);
        assertTrue(m.find());
        // Compared as sets, so the order of the space-separated names does not matter.
        assertEquals(new HashSet<>(Arrays.asList("price", "add")), new HashSet<>(Arrays.asList(m.group(1).split(" "))));
    }

    @Test
    public void b_secondGenerateOffersOverwriteBackupAndCancel() throws Exception {
        String first = Files.readString(wsdd.toPath());
        later(button(panel, "Generate"));
        // The confirm dialog has no title, hence dialog(null).
        JDialog dlg = dialog(null);
        assertTrue(dlg instanceof WsddGenConfirmDialog);
        // Only looked up, to check that the overwrite choice is offered.
        button(dlg, "Overwrite the existing file");
        click(button(dlg, "Back up the existing file"));
        assertTrue(message(button(dlg, "OK")).startsWith("The deploy.wsdd file was written to"));
        // The backup sits next to deploy.wsdd with -bak appended and holds what a_ wrote.
        assertEquals(first, Files.readString(new File(wsdd.getParentFile(), "deploy.wsdd-bak").toPath()));
        later(button(panel, "Generate"));
        click(button(dialog(null), "Cancel"));
        // Cancel writes nothing; the wait ends once no dialog at all is showing.
        waitFor(() -> !dlg.isShowing() && dialogs().isEmpty());
    }

    @Test
    public void c_loadWsddShowsTheSameNameMethodsAndMapping() throws Exception {
        choose("Stock");
        // Switching away and back resets the fields, so what follows comes from the file and not
        // from a_'s input.
        choose("Quote");
        // Before loading, the card shows its default service name and no checked method.
        assertEquals("QuoteBean_WebService", text(field(panel, "Service name:")));
        assertTrue(checked().isEmpty());
        // Load WSDD reads the file written in b_ back into the card.
        click(button(panel, "Load WSDD"));
        assertEquals("QuoteService", text(field(panel, "Service name:")));
        assertEquals("guest", text(field(panel, "JNDI user:")));
        assertEquals(new HashSet<>(Arrays.asList("price", "add")), new HashSet<>(checked()));
        JTable table = find(panel, JTable.class, null);
        assertEquals(Arrays.asList("Item", "urn:shop", "shop.Item"),
            edt(() -> Arrays.asList(table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2))));
        // Still one row: the mapping is not duplicated on load.
        assertEquals(1, (int) edt(table::getRowCount));
    }

    @Test
    public void d_generateWithNoMethodGivesItsMessage() throws Exception {
        // Clear leaves no method checked, so Generate must refuse with a message.
        click(button(panel, "Clear"));
        assertEquals("Select at least one method.", message(button(panel, "Generate")));
    }

    @Test
    public void e_secondBeanShowsItsMethodsAndTypes() throws Exception {
        choose("Stock");
        JList list = find(panel, JList.class, null);
        assertEquals(new HashSet<>(Arrays.asList("find", "level")), edt(() -> {
            HashSet<String> names = new HashSet<>();
            for (int i = 0; i < list.getModel().getSize(); i++) names.add(list.getModel().getElementAt(i).toString());
            return names;
        }));
        check("find");
        JTable table = find(panel, JTable.class, null);
        // find returns Part, so its row maps to shop.Part.
        assertEquals(Arrays.asList(1, "shop.Part"), edt(() -> Arrays.asList(table.getRowCount(), table.getValueAt(0, 2))));
        JTabbedPane tabs = find(panel, JTabbedPane.class, null);
        // With find checked, the Type Mappings tab must be enabled.
        assertTrue(edt(() -> tabs.isEnabledAt(tabs.indexOfTab("Type Mappings"))));
    }

    @Test
    public void f_generateWritesACellStillBeingEdited() throws Exception {
        choose("Quote");
        check("price");
        // The namespace cell is still being edited when Generate is pressed, and the typed text
        // must still reach the file.
        edit(find(panel, JTable.class, null), "urn:typed");
        later(button(panel, "Generate"));
        JDialog dlg = dialog(null);
        // The file exists from earlier tests, so the confirm dialog appears and Overwrite is
        // chosen.
        click(button(dlg, "Overwrite the existing file"));
        assertTrue(message(button(dlg, "OK")).startsWith("The deploy.wsdd file was written to"));
        assertTrue(Files.readString(wsdd.toPath()).contains("xmlns:ns1=\"urn:typed\""));
    }

    @Test
    public void g_loadWsddWithoutAllowedMethodsChoosesAllMethods() throws Exception {
        // Removing the allowedMethods parameter leaves a file with no method list.
        Files.writeString(wsdd.toPath(), Files.readString(wsdd.toPath()).replaceAll("<parameter name=\"allowedMethods\"[^>]*/>", ""));
        click(button(panel, "Load WSDD"));
        assertTrue(edt(() -> button(panel, "All methods (*)").isSelected()));
        // All three of Quote's methods, count included, come back checked.
        assertEquals(new HashSet<>(Arrays.asList("price", "add", "count")), new HashSet<>(checked()));
    }

    // ---- driving the card

    /** Types the text into the namespace cell of the first row and leaves its editor open. */
    static void edit(JTable table, String text) throws Exception {
        edt(() -> {
            // No stopCellEditing here, unlike in a_.
            table.editCellAt(0, 1);
            ((JTextField) table.getEditorComponent()).setText(text);
            return null;
        });
    }

    static void choose(String bean) throws Exception {
        JComboBox combo = (JComboBox) field(panel, "Bean:");
        // Runs through act, so an unexpected message on selecting a bean fails the test.
        act(() -> {
            for (int i = 0; i < combo.getItemCount(); i++)
                if (combo.getItemAt(i).toString().equals(bean)) combo.setSelectedIndex(i);
        });
    }

    /** Presses the row of the method, as a click on its check box does. */
    static void check(String method) throws Exception {
        JList list = find(panel, JList.class, null);
        act(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (list.getModel().getElementAt(i).toString().equals(method)) {
                    Rectangle r = list.getCellBounds(i, i);
                    // A synthetic press two pixels inside the row, which toggles the check box as
                    // a click would; each row whose text equals the name is pressed.
                    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false));
                }
        });
    }

    static List<String> checked() throws Exception {
        JList list = find(panel, JList.class, null);
        return edt(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Each list element is a SelectedMethodName that keeps its own checked state.
                SelectedMethodName m = (SelectedMethodName) list.getModel().getElementAt(i);
                if (m.isSelected()) names.add(m.getName());
            }
            return names;
        });
    }

    /** Clicks the button, returns the text of the message shown and closes it. */
    static String message(AbstractButton b) throws Exception {
        // Pressed through later, because the press opens a modal message that is answered below.
        later(b);
        JDialog msg = dialog("Message");
        String text = edt(() -> find(msg, JOptionPane.class, null).getMessage().toString());
        click(button(msg, "OK"));
        return text;
    }

    // ---- finding components

    static void click(AbstractButton b) throws Exception {
        // doClick runs on the event thread through act.
        act(b::doClick);
    }

    /** Runs a user action; fails with the text of any message that it shows. */
    static void act(Runnable action) throws Exception {
        // Dialogs already showing before the action are known and not reported.
        List<JDialog> before = edt(WebServicesPanelTest::dialogs);
        // Queued rather than run and waited on, because a modal dialog would block a waiting call.
        SwingUtilities.invokeLater(action);
        // A modal dialog opened by the action runs its own event loop, so this later listing still
        // gets to run and sees it.
        for (JDialog w : edt(WebServicesPanelTest::dialogs))
            if (!before.contains(w)) {
                // Disposed before failing, so the dialog does not stay open and block later tests.
                edt(() -> { w.dispose(); return null; });
                // The failure text is the dialog's title and the messages of every JOptionPane in
                // it.
                fail(w.getTitle() + ": " + all(w, new ArrayList<>()).stream().filter(k -> k instanceof JOptionPane)
                    .map(k -> ((JOptionPane) k).getMessage()).toList());
            }
    }

    static List<JDialog> dialogs() {
        List<JDialog> out = new ArrayList<>();
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing()) out.add((JDialog) w);
        return out;
    }

    /** The showing dialog with this title; with null, the one without a title. */
    static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> d = new AtomicReference<>();
        waitFor(() -> {
            for (JDialog w : dialogs())
                if (title == null ? w.getTitle() == null || w.getTitle().isEmpty() : title.equals(w.getTitle())) d.set(w);
            return d.get() != null;
        });
        return d.get();
    }}
