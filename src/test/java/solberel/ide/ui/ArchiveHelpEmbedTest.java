/*
 * Drives the wizard's Swing UI with helpers from JRunWizardTest. Each test prepares projects with
 * packagedJar, which uses the manager with a headless UI to save one bean and package its two
 * descriptors into a jar. reset then clears the static wizard and manager, so the UI under test
 * starts from scratch. The tests open archives through the file chooser, save into the jar,
 * convert an archive to a project, follow Help to a browser command, and start the wizard from an
 * IDE integrator or from the applet. setUp points the home directories at the temporary folder and
 * the server home in target.
 */
package solberel.ide.ui;

import static org.junit.Assert.*;
import static solberel.ide.ui.JRunWizardTest.button;
import static solberel.ide.ui.JRunWizardTest.click;
import static solberel.ide.ui.JRunWizardTest.dialog;
import static solberel.ide.ui.JRunWizardTest.edt;
import static solberel.ide.ui.JRunWizardTest.field;
import static solberel.ide.ui.JRunWizardTest.find;
import static solberel.ide.ui.JRunWizardTest.later;
import static solberel.ide.ui.JRunWizardTest.type;
import static solberel.ide.ui.JRunWizardTest.waitFor;

import java.applet.AppletStub;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.ide.DefaultIntegrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.util.Util;

/** Open archive, archive to project, help, and the wizard in an IDE and in an applet (xvfb-run -a). */
public class ArchiveHelpEmbedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    JRunWizard wizard;

    @Before
    public void setUp() throws Exception {
        // reset also runs before each test, which clears a wizard or manager left behind by any
        // earlier test in the same JVM.
        reset();
        // With user.home in the temporary folder, anything the wizard writes under the home stays
        // inside the test's folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
        System.setProperty("jrun.home", new File("target/server-home").getAbsolutePath());
        System.setProperty("jrunwizard.dir", new File("target/server-home/docs/jrunwizard").getAbsolutePath());
        System.setProperty("externalVM", "true");
        // Help starts with no browser command; the help test sets its own.
        System.clearProperty("browser.command");
    }

    /** Closes the wizard there is and forgets the singletons, so the next start builds a new one. */
    @After
    public void reset() throws Exception {
        for (Class c : new Class[] {JRunWizard.class, JRunWizardManager.class}) {
            // The wizard is kept in JRunWizard's static field "wizard" and the manager in
            // JRunWizardManager's static field "wizmgr".
            Field f = c.getDeclaredField(c == JRunWizard.class ? "wizard" : "wizmgr");
            f.setAccessible(true);
            // Only a value that is a Window is disposed, and that happens on the event thread.
            if (f.get(null) instanceof Window)
                edt(() -> { ((Window) f.get(null)).dispose(); return null; });
            f.set(null, null);
        }
        JRunWizard.setDefaultIntegrator(false);
    }

    /** A project in tmp/<name> with one session bean, and the jar tmp/<name>.jar of its descriptors. */
    File packagedJar(String name, String bean) throws Exception {
        File src = new File(tmp.getRoot(), name + "/src");
        JRunWizardManager mgr = JRunWizardManager.getJRunWizardManager();
        // The same kind of headless proxy as in JRunWizardManagerTest: every UI call returns null.
        mgr.setWizardUI((JRunWizardUI) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {JRunWizardUI.class}, (p, m, a) -> null));
        mgr.setIntegrator(new DefaultIntegrator(name, src.getPath(), new File(tmp.getRoot(), name + "/classes").getPath()));
        JRunWizardTest.saveBean(mgr, bean);
        File jar = new File(tmp.getRoot(), name + ".jar");
        Vector meta = new Vector();
        meta.add(new File(src, "META-INF/ejb-jar.xml"));
        meta.add(new File(src, "META-INF/jrun-ejb-jar.xml"));
        // No classes are packaged, only ejb-jar.xml and jrun-ejb-jar.xml.
        Util.packageEjbJar(jar.getPath(), src, new Vector(), meta);
        // This drops the manager set up here with a headless UI and this project's integrator, so
        // the wizard the test starts builds its own.
        reset();
        return jar;
    }

    void startStandalone() throws Exception {
        JRunWizard.main(new String[0]);
        wizard = JRunWizard.getJRunWizard();
    }

    /** Chooses the jar in Open archive; waits until it is open unless a save prompt comes first. */
    void openArchive(File jar, boolean prompt) throws Exception {
        later(button(wizard, "Open archive"));
        // The chooser is found inside the dialog titled Open and driven on the event thread.
        JFileChooser fc = find(dialog("Open"), JFileChooser.class, null);
        edt(() -> { fc.setSelectedFile(jar); fc.approveSelection(); return null; });
        // When a save prompt is expected, the caller answers it and then waits for the title
        // itself; the title ends with the jar's name in brackets once the archive is open.
        if (!prompt)
            waitFor(() -> wizard.getTitle().endsWith("[" + jar.getName() + "]"));
    }

    String beans() throws Exception {
        // The field labelled "Edit bean:" is the combo box of bean names; its items are read on
        // the event thread.
        JComboBox c = (JComboBox) field(wizard, "Edit bean:");
        return edt(() -> {
            String s = "";
            for (int i = 0; i < c.getItemCount(); i++) s += c.getItemAt(i) + " ";
            return s.trim();
        });
    }

    /** Shows the bean in the EJB view and gives it a description. */
    void describeBean(String bean, String text) throws Exception {
        // This waits until the name field shows the bean before typing, so the description goes to
        // that bean.
        click(button(wizard, "Edit bean:"));
        JTextComponent name = (JTextComponent) field(wizard, "EJB name:");
        waitFor(() -> bean.equals(name.getText()));
        type(field(wizard, "Description:"), text);
    }

    static String entry(File jar, String name) throws Exception {
        try (JarFile j = new JarFile(jar)) {
            return new String(j.getInputStream(j.getEntry(name)).readAllBytes());
        }
    }

    @Test
    public void openArchiveShowsItsBeansAndSaveWritesTheJar() throws Exception {
        File jar = packagedJar("shop", "Cart");
        startStandalone();
        openArchive(jar, false);
        assertEquals("Cart", beans());
        describeBean("Cart", "Shopping cart");
        click(button(wizard, "Save the project"));
        // Saving writes straight into the opened jar.
        assertTrue(entry(jar, "META-INF/ejb-jar.xml").contains("<description>Shopping cart</description>"));
    }

    @Test
    public void openingAnotherArchiveSavesTheEditsIntoTheFirst() throws Exception {
        File shop = packagedJar("shop", "Cart");
        File bank = packagedJar("bank", "Account");
        startStandalone();
        openArchive(shop, false);
        describeBean("Cart", "Shopping cart");
        // The unsaved description on shop brings up the Save Project prompt before bank opens, and
        // answering Yes writes it into shop.
        openArchive(bank, true);
        click(button(dialog("Save Project"), "Yes"));
        waitFor(() -> wizard.getTitle().endsWith("[bank.jar]"));
        assertEquals("Account", beans());
        assertTrue(entry(shop, "META-INF/ejb-jar.xml").contains("<description>Shopping cart</description>"));
        // The bank descriptor must have no description element at all, so the edit did not leak
        // into the second archive.
        assertFalse(entry(bank, "META-INF/ejb-jar.xml").contains("<description>"));
    }

    @Test
    public void archiveToProjectFillsTheNewProjectsFolders() throws Exception {
        File jar = packagedJar("shop", "Cart");
        startStandalone();
        openArchive(jar, false);
        later(menuItem("File", "Archive to project"));
        JDialog dlg = dialog("Convert Archive to Project");
        File src = new File(tmp.getRoot(), "conv/src"), out = new File(tmp.getRoot(), "conv/classes");
        type(field(dlg, "New project:"), "conv");
        type(field(dlg, "Source directory:"), src.getPath());
        type(field(dlg, "Classes directory:"), out.getPath());
        click(button(dlg, "OK"));
        // The wait uses the classes directory, which must receive jrun-ejb-jar.xml; the source
        // directory must receive ejb-jar.xml with the bean.
        waitFor(() -> new File(out, "META-INF/jrun-ejb-jar.xml").isFile());
        assertTrue(new String(Files.readAllBytes(new File(src, "META-INF/ejb-jar.xml").toPath())).contains("Cart"));
    }

    @Test
    public void helpRunsTheBrowserCommandOnTheScreensPage() throws Exception {
        startStandalone();
        later(button(wizard, "Help"));
        // With no browser command, Help shows this message and then disables its button.
        assertTrue(message("Message").startsWith("No browser command is set"));
        waitFor(() -> !button(wizard, "Help").isEnabled());
        later(menuItem("Help", "About EJB Wizard"));
        // The About dialog has an empty title and the menu item's text as its message.
        assertEquals("About EJB Wizard", message(""));

        reset();
        File opened = new File(tmp.getRoot(), "opened");
        File browser = new File(tmp.getRoot(), "browser");
        // The script writes its first argument to a temporary file and then renames it, so the
        // opened file appears complete and the wait never reads it half-written.
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + ".tmp; mv " + opened + ".tmp " + opened + "\n").getBytes());
        browser.setExecutable(true);
        System.setProperty("browser.command", browser.getPath());
        File jar = packagedJar("shop", "Cart");
        startStandalone();
        openArchive(jar, false);
        // The Assembly view is shown so that Help asks for that screen's page.
        click(button(wizard, "Assembly"));
        later(button(wizard, "Help"));
        waitFor(opened::isFile);
        File page = new File(new String(Files.readAllBytes(opened.toPath())).trim());
        assertEquals("assembly.html", page.getName());
        // The path handed to the browser must name an existing file.
        assertTrue(page.isFile());
    }

    @Test
    public void ideEmbedsTheWizardOnItsFolders() throws Exception {
        packagedJar("shop", "Cart");
        // startWizard is used instead of main; the integrator is set on the event thread and
        // points at the folders that packagedJar saved, so the bean list must show Cart.
        wizard = JRunWizard.startWizard();
        edt(() -> {
            wizard.setIntegrator(new DefaultIntegrator("shop", new File(tmp.getRoot(), "shop/src").getPath(),
                new File(tmp.getRoot(), "shop/classes").getPath()));
            return null;
        });
        assertEquals("Cart", beans());
    }

    @Test
    public void appletOpensTheWizardOnProjectdir() throws Exception {
        packagedJar("shop", "Cart");
        String dir = new File(tmp.getRoot(), "shop/src").getPath();
        JRunWizardApplet applet = new JRunWizardApplet();
        // The stub returns the source folder for getParameter("projectdir") and null for every
        // other call.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletStub.class},
            (p, m, a) -> m.getName().equals("getParameter") && a[0].equals("projectdir") ? dir : null));
        // init runs on its own thread because it waits on the JRun home chooser, which the test
        // answers before joining for at most 20 seconds.
        Thread host = new Thread(applet::init);
        host.start();
        JFileChooser fc = find(dialog("Select JRun Home Directory"), JFileChooser.class, null);
        // The chosen home is the same server home that setUp set as jrun.home.
        edt(() -> { fc.setSelectedFile(new File("target/server-home").getAbsoluteFile()); fc.approveSelection(); return null; });
        host.join(20000);
        wizard = JRunWizard.getJRunWizard();
        assertEquals("Cart", beans());
        assertTrue(button(wizard, "Projects").isEnabled());
    }

    /** The message of the JOptionPane dialog with this title, closed by its OK button. */
    static String message(String title) throws Exception {
        JDialog d = dialog(title);
        // getMessage returns an Object, so String.valueOf turns it into text before OK closes the
        // dialog.
        String m = String.valueOf(edt(() -> find(d, JOptionPane.class, null).getMessage()));
        click(button(d, "OK"));
        return m;
    }

    JMenuItem menuItem(String menu, String item) {
        JMenuBar bar = wizard.getJMenuBar();
        // Menus are matched by text, and items are checked for null, since JMenu.getItem returns
        // null for a separator; a missing item fails with its name.
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(menu))
                for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
                    if (bar.getMenu(i).getItem(j) != null && item.equals(bar.getMenu(i).getItem(j).getText()))
                        return bar.getMenu(i).getItem(j);
        throw new AssertionError(item);
    }
}
