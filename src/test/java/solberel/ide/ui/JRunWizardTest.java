/*
 * Drives the whole wizard window through its buttons, dialogs and tabs, with tests run in name
 * order because each one builds on the project, beans and window left by the ones before. Class
 * setup points user.home at a fresh temporary directory and jrun.home at target/server-home,
 * starts the program, and runs a daemon thread that keeps cancelling any "Log In" dialog. The
 * static helpers at the end are shared with other tests: edt runs code on the event thread and
 * rethrows its failure, find, button, field and tab locate components by text, tool tip or tab
 * title, later presses buttons that open modal dialogs, and dialog and waitFor poll until a window
 * or condition shows. Teardown closes the window and restores the system properties copied when
 * the class loaded.
 */
package solberel.ide.ui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBean;

/** Drives the EJB Wizard window as a user does (needs a display: xvfb-run -a). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JRunWizardTest {
    static File home;
    static JRunWizard wizard;
    /**
     * Copied when the class loads, before start() changes any property, so stop() can put every
     * property back.
     */
    static java.util.Properties saved = (java.util.Properties) System.getProperties().clone();

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("wizhome").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("jrun.home", new File("target/server-home").getAbsolutePath());
        System.setProperty("externalVM", "true");
        JRunWizard.main(new String[0]);
        wizard = JRunWizard.getJRunWizard();
        // A server of the home running on this machine asks for a login when CMP data sources are
        // listed; the user cancels it.
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing() && "Log In".equals(((JDialog) w).getTitle()))
                            later(find((JDialog) w, AbstractButton.class, "Cancel"));
                } catch (Throwable e) {
                }
            }
        });
        // A daemon thread, so the endless loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        edt(() -> { wizard.close(); return null; });
        System.setProperties(saved);
    }

    @Test
    public void a_startEnablesOnlyProjectsArchiveAndHelp() throws Exception {
        // These names are tool tips of the toolbar buttons, which find() matches as well as button
        // text.
        for (String tip : new String[] {"Projects", "Open archive", "Help"})
            assertTrue(tip, button(wizard, tip).isEnabled());
        for (String tip : new String[] {"Save the project", "EJB", "Assembly", "Package", "Deploy"})
            assertFalse(tip, button(wizard, tip).isEnabled());
    }

    @Test
    public void b_projectsCreatesProject() throws Exception {
        // Creating the project makes src/META-INF and the classes folder on disk.
        newProject(wizard, "shop", new File(home, "src"), new File(home, "classes"));
        waitFor(() -> button(wizard, "Save the project").isEnabled());
        assertTrue(new File(home, "src/META-INF").isDirectory());
        assertTrue(new File(home, "classes").isDirectory());
        assertTrue(wizard.getTitle().endsWith("[shop]"));
    }

    @Test
    public void c_ejbCreatesBeansAndSaveWritesDescriptors() throws Exception {
        newBean("Stateless session bean", "Hello");
        Container props = tab("Properties");
        // Sets the transaction type of the first bean, checked later as
        // <transaction-type>Bean</transaction-type>.
        edt(() -> { ((JComboBox) field(props, "Transaction type:")).setSelectedItem("Bean"); return null; });
        addEntries();
        save();
        newBean("Entity bean, container-managed persistence 2.x", "Order");
        // Only selects the tab; props from the first bean is reused, so this relies on the
        // Properties tab keeping the same container for the second bean.
        tab("Properties");
        type(field(props, "Primary key class:"), "java.lang.String");
        type(field(props, "Abstract schema name:"), "OrderSchema");
        type(field(props, "Default data source:"), "shopDS");
        addEntries();
        save();
        // The saved descriptor must hold both beans and the entries added to each.
        String xml = new String(Files.readAllBytes(new File(home, "src/META-INF/ejb-jar.xml").toPath()));
        for (String s : new String[] {"<ejb-name>Hello</ejb-name>", "<ejb-name>Order</ejb-name>",
                "<transaction-type>Bean</transaction-type>", "<cmp-version>2.x</cmp-version>",
                "<abstract-schema-name>OrderSchema</abstract-schema-name>", "<env-entry-name>maxItems</env-entry-name>",
                "<ejb-ref-name>ejb/Other</ejb-ref-name>", "<res-ref-name>jdbc/shop</res-ref-name>",
                "<role-name>admin</role-name>"})
            assertTrue(s, xml.contains(s));
    }

    @Test
    public void d_restartAndChooseProjectShowsBeans() throws Exception {
        edt(() -> { wizard.close(); return null; });
        // After closing, the singletons are dropped so main builds a new window and manager, as a
        // new start of the program would.
        reset();
        JRunWizard.main(new String[0]);
        wizard = JRunWizard.getJRunWizard();
        later(button(wizard, "Projects"));
        JDialog dlg = dialog("Projects");
        click(button(dlg, "Existing project:"));
        click(button(dlg, "OK"));
        JComboBox beans = (JComboBox) field(wizard, "Edit bean:");
        // Both beans saved earlier are read back from the project.
        waitFor(() -> beans.getItemCount() == 2);
        click(button(wizard, "Edit bean:"));
        // Picks whichever combo index holds Order, without assuming the order of beans;
        // invokeLater because the choice opens a modal message.
        SwingUtilities.invokeLater(() -> beans.setSelectedItem(beans.getItemAt(beans.getItemAt(0).toString().equals("Order") ? 0 : 1)));
        click(button(dialog("Message"), "OK")); // no data source can be listed here
        assertEquals("Order", text(field(tab("General"), "EJB name:")));
        for (String t : new String[] {"EJB References", "Resource References", "Env Entries", "Security Role References"}) {
            Container p = tab(t);
            // Each table holds exactly the one row addEntries added.
            assertEquals(t, 1, (int) edt(() -> find(p, JTable.class, null).getRowCount()));
        }
    }

    @Test
    public void e_emptyBeanNameGivesMessage() throws Exception {
        // An empty name makes newBean skip the Bean Objects dialog.
        newBean("Stateless session bean", "");
        later(button(wizard, "Save the project"));
        JDialog msg = dialog("Message");
        String text = ((String) find(msg, JOptionPane.class, null).getMessage()).trim();
        click(button(msg, "OK"));
        assertTrue(text, text.startsWith("EJB name") && text.endsWith("must not be empty."));
    }

    @Test
    public void f_importedLocalOnlyBeanSaves() throws Exception {
        File src = new File(home, "local/src");
        new File(src, "META-INF").mkdirs();
        Files.write(new File(src, "META-INF/ejb-jar.xml").toPath(), ("<ejb-jar><enterprise-beans><session>"
                + "<ejb-name>Cart</ejb-name><local-home>shop.CartLocalHome</local-home><local>shop.CartLocal</local>"
                + "<ejb-class>shop.CartBean</ejb-class><session-type>Stateful</session-type>"
                + "<transaction-type>Container</transaction-type></session></enterprise-beans></ejb-jar>").getBytes());
        // The same folder serves as source and classes directory, and it already holds the
        // descriptor written above.
        newProject(wizard, "local", src, src);
        click(button(dialog("Save Project"), "No")); // the empty bean of the previous test
        waitFor(() -> ((JComboBox) field(wizard, "Edit bean:")).getItemCount() == 1);
        click(button(wizard, "Edit bean:"));
        type(field(tab("General"), "Description:"), "A cart");
        save();
        String xml = new String(Files.readAllBytes(new File(src, "META-INF/ejb-jar.xml").toPath()));
        // The local interfaces survive the save, the description is written, and no remote <home>
        // element appears.
        assertTrue(xml, xml.contains("<local>shop.CartLocal</local>") && xml.contains("A cart") && !xml.contains("<home>"));
    }

    @Test
    public void g_referenceRowWithoutJndiNameShowsNoneOfThePreviousRow() throws Exception {
        newBean("Message-driven bean", "Listener");
        // Each pair is a tab title and the label of the field that holds that tab's JNDI name or
        // destination.
        for (String[] t : new String[][] {{"Resource References", "JNDI name:"}, {"Resource Env References", "MDB destination:"}}) {
            Container p = tab(t[0]);
            type(field(p, "Resource name:"), "jms/a");
            type(field(p, "Resource type:"), "javax.jms.Queue");
            type(field(p, t[1]), "queueA");
            click(button(p, "Add"));
            click(button(p, "New"));
            type(field(p, "Resource name:"), "jms/b");
            type(field(p, "Resource type:"), "javax.jms.Queue");
            click(button(p, "Add"));
            JTable table = edt(() -> find(p, JTable.class, null));
            clickRow(table, 0);
            assertEquals("queueA", text(field(p, t[1])));
            clickRow(table, 1);
            // Row 1 was added without a value, so selecting it must clear the field rather than
            // leave queueA from row 0.
            assertEquals("", text(field(p, t[1])));
        }
    }

    @Test
    public void ga_projectsClosedByItsWindowButtonChangesNothing() throws Exception {
        String title = wizard.getTitle();
        later(button(wizard, "Projects"));
        JDialog dlg = dialog("Projects");
        // Sends the event the title-bar close button sends.
        edt(() -> { dlg.dispatchEvent(new java.awt.event.WindowEvent(dlg, java.awt.event.WindowEvent.WINDOW_CLOSING)); return null; });
        // A fixed pause, since the check is that no dialog remains, which polling cannot wait for.
        Thread.sleep(500);
        for (Window w : Window.getWindows())
            assertFalse(w.toString(), w instanceof JDialog && w.isShowing());
        assertEquals(title, wizard.getTitle());
    }

    @Test
    public void h_closeKeepsTheUserNameButNoPassword() throws Exception {
        System.setProperty("java.naming.security.principal", "admin");
        System.setProperty("java.naming.security.credentials", "secret");
        edt(() -> { wizard.close(); return null; });
        java.util.Properties stored = new java.util.Properties();
        // Closing the wizard writes jrunwizard.props in user.home, which is the temporary
        // directory here.
        try (java.io.InputStream in = Files.newInputStream(new File(home, "jrunwizard.props").toPath())) {
            stored.load(in);
        }
        assertEquals("admin", stored.getProperty("java.naming.security.principal"));
        assertNull(stored.getProperty("java.naming.security.credentials"));
    }

    /**
     * Selects the row and then sends a synthetic click one pixel inside its first cell, so
     * listeners on mouse clicks see the choice as well as those on selection.
     */
    static void clickRow(JTable t, int row) throws Exception {
        edt(() -> {
            t.setRowSelectionInterval(row, row);
            java.awt.Rectangle r = t.getCellRect(row, 0, true);
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 1, r.y + 1, 1, false));
            return null;
        });
    }

    /** New bean of the given kind; General tab: package and EJB name, class names filled by Bean Objects. */
    static void newBean(String kind, String name) throws Exception {
        later(button(wizard, "New bean"));
        JDialog dlg = dialog("Bean Type");
        click(button(dlg, kind));
        click(button(dlg, "OK"));
        // Entity kinds first show a message that no data source can be listed.
        if (kind.startsWith("Entity")) // no data source can be listed here
            click(button(dialog("Message"), "OK"));
        Container general = tab("General");
        type(field(general, "Package:"), "shop");
        type(field(general, "EJB name:"), name);
        // With an empty name the class names cannot be derived, so Bean Objects is skipped.
        if (name.length() > 0) {
            later(button(general, "Bean Objects"));
            click(button(dialog("Bean Objects"), "OK"));
        }
    }

    /** Projects, New project with its folders, OK. */
    public static void newProject(JRunWizard wizard, String name, File src, File out) throws Exception {
        // later() because Projects opens a modal dialog; the remaining steps happen inside it.
        later(button(wizard, "Projects"));
        JDialog dlg = dialog("Projects");
        click(button(dlg, "New project:"));
        type(field(dlg, "New project:"), name);
        type(field(dlg, "Source directory:"), src.getPath());
        type(field(dlg, "Classes directory:"), out.getPath());
        click(button(dlg, "OK"));
    }

    /** A session bean shop.<name>Bean with a home and a remote interface, saved as the current bean. */
    public static EJBean saveBean(JRunWizardManager wizmgr, String name) throws Exception {
        // Built on the manager without the window; for name "Cart" the classes are shop.CartBean,
        // shop.CartHome and shop.Cart.
        EJBean bean = wizmgr.createEJB(EJBean.EJBTYPES[0]);
        bean.setEjbName(name);
        bean.setEjbClass("shop." + name + "Bean");
        bean.setHome("shop." + name + "Home");
        bean.setRemote("shop." + name);
        wizmgr.setCurrentBean(bean);
        wizmgr.saveProject();
        return bean;
    }

    /** Saves; fails with the text of any message shown instead. */
    static void save() throws Exception {
        later(button(wizard, "Save the project"));
        // Any showing dialog ends the wait at once with its option-pane message as the failure; a
        // dialog with no option pane fails in find() instead.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    throw new AssertionError(find((JDialog) w, JOptionPane.class, null).getMessage());
            return find(wizard, AbstractButton.class, "Edit bean:").isSelected();
        });
    }

    /** An env entry, an EJB reference, a resource reference and a security-role reference. */
    static void addEntries() throws Exception {
        // Each entry goes on its own tab, and the field labels must match the screen's text
        // exactly.
        Container p = tab("Env Entries");
        type(field(p, "Name:"), "maxItems");
        type(field(p, "Value:"), "10");
        click(button(p, "Add"));
        p = tab("EJB References");
        type(field(p, "Reference name:"), "ejb/Other");
        type(field(p, "Home interface:"), "shop.OtherHome");
        type(field(p, "Remote interface:"), "shop.Other");
        click(button(p, "Add"));
        p = tab("Resource References");
        type(field(p, "Resource name:"), "jdbc/shop");
        type(field(p, "Resource type:"), "javax.sql.DataSource");
        click(button(p, "Add"));
        p = tab("Security Role References");
        type(field(p, "Role name:"), "admin");
        click(button(p, "Add"));
    }

    /** Drops the window and manager singletons, as a new start of the program does. */
    public static void reset() throws Exception {
        // The static fields wizard and wizmgr are set to null so the next getter call builds new
        // instances.
        for (Class c : new Class[] {JRunWizard.class, JRunWizardManager.class}) {
            Field f = c.getDeclaredField(c == JRunWizard.class ? "wizard" : "wizmgr");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    // ---- finding and driving components

    public static <T> T edt(Callable<T> c) throws Exception {
        // Runs directly when already on the event thread, since invokeAndWait cannot be called
        // from it.
        if (SwingUtilities.isEventDispatchThread()) return c.call();
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Throwable> e = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // Failures are caught on the event thread and rethrown below on the caller's thread,
            // so a test sees the real error.
            try { r.set(c.call()); } catch (Throwable x) { e.set(x); }
        });
        if (e.get() instanceof Error) throw (Error) e.get();
        if (e.get() != null) throw (Exception) e.get();
        return r.get();
    }

    static void click(AbstractButton b) throws Exception {
        edt(() -> { b.doClick(); return null; });
    }

    /** Clicks a button that opens a modal dialog. */
    public static void later(AbstractButton b) {
        // invokeLater so the caller is not blocked while the modal dialog opened by the click
        // stays up.
        SwingUtilities.invokeLater(b::doClick);
    }

    public static void type(Component c, String s) throws Exception {
        edt(() -> { ((JTextComponent) c).setText(s); return null; });
    }

    public static String text(Component c) throws Exception {
        return edt(() -> ((JTextComponent) c).getText());
    }

    /**
     * Evaluates the condition on the event thread at most 200 times 50 ms apart, about ten
     * seconds, then fails with "timed out".
     */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (edt(cond)) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> d = new AtomicReference<>();
        // If several showing dialogs share the title, the last one in Window.getWindows() order is
        // returned.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    d.set((JDialog) w);
            return d.get() != null;
        });
        return d.get();
    }

    /**
     * Adds every descendant of c to out in depth-first pre-order and returns out for chaining.
     */
    public static List<Component> all(Container c, List<Component> out) {
        for (Component k : c.getComponents()) {
            out.add(k);
            if (k instanceof Container) all((Container) k, out);
        }
        return out;
    }

    /** First component of the class whose text (or tool tip) is the given one; any when text is null. */
    public static <T> T find(Container c, Class<T> cls, String text) {
        // Button text and label text are compared, and tool tips only for buttons; for example
        // find(wizard, AbstractButton.class, "Projects") matches the toolbar button whose tip is
        // Projects.
        for (Component k : all(c, new ArrayList<>())) {
            if (!cls.isInstance(k)) continue;
            String t = k instanceof AbstractButton ? ((AbstractButton) k).getText()
                    : k instanceof JLabel ? ((JLabel) k).getText() : null;
            String tip = k instanceof AbstractButton ? ((AbstractButton) k).getToolTipText() : null;
            if (text == null || text.equals(t) || text.equals(tip)) return cls.cast(k);
        }
        // Nothing matching fails the test with the class and the text that was looked for.
        throw new AssertionError("no " + cls.getSimpleName() + " " + text);
    }

    public static AbstractButton button(Container c, String text) throws Exception {
        return edt(() -> find(c, AbstractButton.class, text));
    }

    /** The component right after the label or button with the given text. */
    public static Component field(Container c, String label) throws Exception {
        // The component following the label in its parent, e.g. the text box after "EJB name:"; a
        // label that is its parent's last child fails with AssertionError.
        return edt(() -> {
            Component l = find(c, Component.class, label);
            Container p = l.getParent();
            for (int i = 0; i < p.getComponentCount() - 1; i++)
                if (p.getComponent(i) == l) return p.getComponent(i + 1);
            throw new AssertionError(label);
        });
    }

    /** Selects the tab with this title (as a click does) and returns its content. */
    static Container tab(String title) throws Exception {
        return edt(() -> {
            for (Component k : all(wizard.getContentPane(), new ArrayList<>()))
                if (k instanceof JTabbedPane && ((JTabbedPane) k).indexOfTab(title) >= 0) {
                    JTabbedPane t = (JTabbedPane) k;
                    Container outer = t.getParent();
                    while (outer != null && !(outer instanceof JTabbedPane)) outer = outer.getParent();
                    if (outer != null) ((JTabbedPane) outer).setSelectedComponent(t);
                    t.setSelectedIndex(t.indexOfTab(title));
                    return (Container) t.getComponentAt(t.indexOfTab(title));
                }
            throw new AssertionError(title);
        });
    }

    /**
     * Name order runs this after g_referenceRowWithoutJndiNameShowsNoneOfThePreviousRow and before
     * ga_, though it sits at the end of the class.
     */
    @Test
    public void g_renamedReferenceKeepsItsJndiNameAndDestination() throws Exception {
        // the message-driven bean of the previous test: row 0 is jms/a with queueA
        for (String[] t : new String[][] {{"Resource References", "JNDI name:"}, {"Resource Env References", "MDB destination:"}}) {
            Container p = tab(t[0]);
            JTable table = edt(() -> find(p, JTable.class, null));
            clickRow(table, 0);
            type(field(p, "Resource name:"), "jms/c");
            // Renaming row 0 and pressing Update must keep its JNDI name or destination, checked
            // by selecting the row again.
            click(button(p, "Update"));
            clickRow(table, 0);
            assertEquals("queueA", text(field(p, t[1])));
        }
    }
}
