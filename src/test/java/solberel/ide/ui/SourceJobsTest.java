/*
 * Drives the EJB wizard as a user would, on a temporary home where class setup creates two beans;
 * the tests then generate their source, compile it with the JDK's javac, browse and edit the
 * files, package a jar and delete a bean. The tests share the wizard and every file they leave
 * behind, so the name-ascending order is required: b_ compiles what a_ generated, c_ and d_ rely
 * on those files, and e_ removes a bean last. The helpers answer dialogs by title or class and
 * wait for windows to appear or close, because many presses open modal dialogs.
 */
package solberel.ide.ui;

import static org.junit.Assert.*;
import static solberel.ide.ui.JRunWizardTest.reset;
import static solberel.ide.ui.JRunWizardTest.button;
import static solberel.ide.ui.JRunWizardTest.click;
import static solberel.ide.ui.JRunWizardTest.dialog;
import static solberel.ide.ui.JRunWizardTest.edt;
import static solberel.ide.ui.JRunWizardTest.field;
import static solberel.ide.ui.JRunWizardTest.find;
import static solberel.ide.ui.JRunWizardTest.later;
import static solberel.ide.ui.JRunWizardTest.text;
import static solberel.ide.ui.JRunWizardTest.type;
import static solberel.ide.ui.JRunWizardTest.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import solberel.ide.DefaultIntegrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.kernel.TestServerHome;

/** Generate source, compile, view files, package and delete through the wizard's screens (xvfb-run -a). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SourceJobsTest {
    /**
     * The temporary user home, with the project's source and classes folders under it; set once in
     * start and read by every test.
     */
    static File home, src, out;
    /**
     * The one wizard window, shared by all tests and closed in stop.
     */
    static JRunWizard wizard;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("wizjobs").toFile();
        src = new File(home, "src");
        out = new File(home, "classes");
        System.setProperty("user.home", home.getPath());
        // a server home of its own, not running; in target/, where its lib/jrun.jar finds the jars it names
        File server = new TestServerHome(Files.createTempDirectory(new File("target").toPath(), "jobshome").toFile(), false).dir;
        Files.copy(new File("target/server-home/lib/jrun.jar").toPath(), new File(server, "lib/jrun.jar").toPath());
        System.setProperty("jrun.home", server.getAbsolutePath());
        System.setProperty("externalVM", "true");
        reset();
        JRunWizard.main(new String[0]);
        wizard = JRunWizard.getJRunWizard();
        // Set on the event thread. The integrator names the project shop and gives the src and
        // classes folders that the tests read files from.
        edt(() -> {
            wizard.setUIEnabled(true);
            wizard.setIntegrator(new DefaultIntegrator("shop", src.getPath(), out.getPath()));
            return null;
        });
        // Both beans are saved before any test runs, so every test finds Hello and Account in the
        // Edit bean list.
        newBean("Stateless session bean", "Hello");
        newBean("Entity bean, bean-managed persistence", "Account");
    }

    @AfterClass
    public static void stop() throws Exception {
        edt(() -> { wizard.close(); return null; });
        reset();
    }

    @Test
    public void a_generateSourceOffersOverwriteBackupCancel() throws Exception {
        for (String bean : new String[] {"Hello", "Account"}) {
            selectBean(bean);
            // Generating opens a message, so the press goes through later and message() answers
            // it.
            later(button(wizard, "Generate source"));
            assertTrue(message().startsWith("The source files were written to"));
        }
        File hello = new File(src, "shop/HelloBean.java");
        for (String f : new String[] {"HelloHome", "Hello", "AccountHome", "Account", "AccountBean"})
            assertTrue(f, new File(src, "shop/" + f + ".java").isFile());
        String generated = read(hello);
        // Replacing HelloBean.java with other text makes the next Generate ask how to treat the
        // existing file.
        Files.write(hello.toPath(), "old".getBytes());
        selectBean("Hello");
        later(button(wizard, "Generate source"));
        click(button(confirm(), "Back up the existing files"));
        // Back up, then OK: the old content must move to HelloBean_bak.java and the generated text
        // must come back.
        click(button(confirm(), "OK"));
        message();
        assertEquals("old", read(new File(src, "shop/HelloBean_bak.java")));
        assertEquals(generated, read(hello));
        Files.write(hello.toPath(), "old".getBytes());
        // Hello is still the selected bean, so no selectBean is needed before the Cancel case.
        later(button(wizard, "Generate source"));
        click(button(confirm(), "Cancel"));
        // Cancel writes nothing, so the file keeps the text old.
        waitFor(() -> !confirmShowing());
        assertEquals("old", read(hello));
        // The generated source is put back because b_ compiles it.
        Files.write(hello.toPath(), generated.getBytes());
    }

    @Test
    public void b_compileRunsTheChosenCompiler() throws Exception {
        CompilePanel p = show("Compile", CompilePanel.class);
        later(find(p, FileChooserButton.class, null));
        // The chooser button opens a dialog titled Select that holds a JFileChooser.
        JFileChooser fc = find(dialog("Select"), JFileChooser.class, null);
        File javac = new File(System.getProperty("java.home"), "bin/javac");
        // Approving the selection on the event thread acts as the user's choice; the field is
        // filled afterwards, hence the wait.
        edt(() -> { fc.setSelectedFile(javac); fc.approveSelection(); return null; });
        waitFor(() -> text(field(p, "Compiler:")).equals(javac.getAbsolutePath()));
        JTextArea output = find(p, JTextArea.class, null);
        click(button(p, "Compile"));
        // compiled() waits for the busy glass pane to go, so the output is complete before it is
        // read.
        compiled();
        assertTrue(text(output), text(output).endsWith("Compilation finished."));
        assertTrue(new File(out, "shop/HelloBean.class").isFile());
        assertTrue(new File(out, "shop/AccountHome.class").isFile());
        // the assembly screens list the compiled home's methods
        assertEquals("create", JRunWizardManager.getJRunWizardManager()
            .getBeanMethods(JRunWizardManager.getJRunWizardManager().getCurrentBean())[0].getMethod().getName());

        File bean = new File(src, "shop/HelloBean.java");
        String good = read(bean);
        // The brace is escaped because replaceFirst takes a regex; inserting int broken after the
        // first brace gives a syntax error in HelloBean.java.
        Files.write(bean.toPath(), good.replaceFirst("\\{", "{ int broken").getBytes());
        click(button(p, "Clear"));
        click(button(p, "Compile"));
        compiled();
        // The good source is restored before the asserts, so a failure here does not leave later
        // tests with a file that will not compile.
        Files.write(bean.toPath(), good.getBytes());
        assertTrue(text(output), text(output).contains("HelloBean.java:") && text(output).contains("error"));
        assertFalse(text(output).contains("Compilation finished."));
    }

    @Test
    public void ba_compileLeavesTheWindowFreeWhileTheCompilerRuns() throws Exception {
        CompilePanel p = show("Compile", CompilePanel.class);
        JTextArea output = find(p, JTextArea.class, null);
        click(button(p, "Clear"));
        click(button(p, "Compile"));
        // Right after the click the output must not yet end with the success line, which holds
        // only while the compile runs off the event thread.
        assertFalse(text(output), text(output).endsWith("Compilation finished."));
        compiled();
        assertTrue(text(output), text(output).endsWith("Compilation finished."));
    }

    @Test
    public void c_viewFilesShowsAndSavesSources() throws Exception {
        save(); // the list is read on a project change or save
        ViewFilesPanel p = show("View Files", ViewFilesPanel.class);
        JList list = find(p, JList.class, null);
        List<String> names = edt(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) l.add((String) list.getModel().getElementAt(i));
            return l;
        });
        for (String f : new String[] {"ejb-jar.xml", "jrun-ejb-jar.xml", "HelloHome.java", "AccountBean.java"})
            assertTrue(f, names.contains(f));
        // Pressing the row opens HelloBean.java in the text area that is edited next.
        press(list, names.indexOf("HelloBean.java"));
        JTextArea area = find(p, JTextArea.class, null);
        edt(() -> { area.append("// edited\n"); return null; });
        click(button(p, "Save file"));
        // Save file writes the area's text back to the source file; only the appended line is
        // checked.
        assertTrue(read(new File(src, "shop/HelloBean.java")).endsWith("// edited\n"));

        // a project save reloads the list: Save no longer writes the emptied view over a file
        save();
        assertFalse(button(p, "Save file").isEnabled());
    }

    @Test
    public void d_packageWritesJarOfCheckedBeans() throws Exception {
        PackagerPanel p = show("Package", PackagerPanel.class);
        // With no bean checked, Package must stop with a message instead of writing shop.jar.
        type(field(p, "Jar file name:"), "shop");
        later(button(p, "Package"));
        assertEquals("No bean is selected.", message());
        File extra = new File(home, "readme.txt");
        Files.write(extra.toPath(), "extra".getBytes());
        // Add opens the Select chooser, and the chosen readme.txt must end up at the jar's root.
        later(button(p, "Add"));
        JFileChooser fc = find(dialog("Select"), JFileChooser.class, null);
        edt(() -> { fc.setSelectedFile(extra); fc.approveSelection(); return null; });
        JList beans = find(p, JList.class, null);
        // Pressing rows 0 and 1 checks both beans.
        press(beans, 0);
        press(beans, 1);
        later(button(p, "Package"));
        assertTrue(message().endsWith("The jar file was created."));
        // The jar lands in the classes folder under the typed name plus .jar, holding both beans'
        // classes, the extra file and the two descriptors under META-INF.
        try (JarFile jar = new JarFile(new File(out, "shop.jar"))) {
            for (String e : new String[] {"shop/HelloBean.class", "shop/HelloHome.class", "shop/Hello.class",
                    "shop/AccountBean.class", "readme.txt", "META-INF/ejb-jar.xml", "META-INF/jrun-ejb-jar.xml"})
                assertNotNull(e, jar.getEntry(e));
        }
    }

    @Test
    public void e_deleteRemovesBeanFromDescriptors() throws Exception {
        show("EJB", EJBPanel.class);
        selectBean("Account");
        // Delete on the EJB card removes the selected Account; both descriptors are then read back
        // from src/META-INF.
        click(button(find(wizard, EJBPanel.class, null), "Delete"));
        for (String f : new String[] {"ejb-jar.xml", "jrun-ejb-jar.xml"}) {
            String xml = read(new File(src, "META-INF/" + f));
            assertTrue(f, xml.contains("<ejb-name>Hello</ejb-name>") && !xml.contains("<ejb-name>Account</ejb-name>"));
        }
    }

    // ---- the user's steps

    static void newBean(String kind, String name) throws Exception {
        // Pressed through later, because the Bean Type dialog is modal and must be answered from
        // this thread.
        later(button(wizard, "New bean"));
        JDialog dlg = dialog("Bean Type");
        // The kind is the label of a button in the Bean Type dialog.
        click(button(dlg, kind));
        later(button(dlg, "OK"));
        if (kind.startsWith("Entity")) // the server home lists no data source
            message();
        Container general = find(wizard, EJBGeneralPanel.class, null);
        type(field(general, "Package:"), "shop");
        type(field(general, "EJB name:"), name);
        // Bean Objects opens a dialog whose OK accepts what it shows.
        later(button(general, "Bean Objects"));
        click(button(dialog("Bean Objects"), "OK"));
        if (kind.startsWith("Entity"))
            type(field(find(wizard, BeanPropertiesPanel.class, null), "Primary key class:"), "java.lang.String");
        save();
    }

    /** Saves; fails with the text of any message shown instead. */
    static void save() throws Exception {
        later(button(wizard, "Save the project"));
        // Any showing dialog owned by the wizard means the save failed, and its message becomes
        // the assertion error; otherwise saving is done once the Edit bean: button is selected.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && w.getOwner() == wizard)
                    throw new AssertionError(find((JDialog) w, JOptionPane.class, null).getMessage());
            return find(wizard, AbstractButton.class, "Edit bean:").isSelected();
        });
    }

    static void selectBean(String name) throws Exception {
        JComboBox beans = (JComboBox) field(wizard, "Edit bean:");
        // invokeLater leaves this thread free to answer the message that choosing Account opens; a
        // call that waited would hang on that modal dialog.
        SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < beans.getItemCount(); i++)
                if (beans.getItemAt(i).toString().equals(name)) beans.setSelectedIndex(i);
        });
        if (name.equals("Account")) // the server home lists no data source
            message();
    }

    static <T extends Component> T show(String view, Class<T> cls) throws Exception {
        click(button(wizard, view));
        return edt(() -> find(wizard, cls, null));
    }

    static void press(JList list, int row) throws Exception {
        edt(() -> {
            Rectangle r = list.getCellBounds(row, row);
            // A press two pixels inside the cell's bounds, with one click and no modifiers. The
            // row must exist, or getCellBounds gives no rectangle.
            MouseEvent me = new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false);
            list.dispatchEvent(me);
            return null;
        });
    }

    /** Text of the message shown, after pressing its OK. */
    static String message() throws Exception {
        JDialog msg = dialog("Message");
        // The message is read on the event thread and turned into text with String.valueOf, so a
        // null message reads as null.
        String text = edt(() -> String.valueOf(find(msg, JOptionPane.class, null).getMessage()));
        click(button(msg, "OK"));
        // Waiting until it hides keeps the next dialog() lookup from finding this one again.
        waitFor(() -> !msg.isShowing());
        return text;
    }

    /** Waits, up to a minute, until the compiler has ended and the window is no longer busy. */
    static void compiled() throws Exception {
        // Polls every 50 ms, at most 1200 times (about one minute), while the glass pane that
        // marks the window as busy is visible.
        for (int i = 0; i < 1200 && edt(() -> wizard.getGlassPane().isVisible()); i++)
            Thread.sleep(50);
        // Fails if the window is still busy after the minute.
        assertFalse(edt(() -> wizard.getGlassPane().isVisible()));
    }

    /**
     * True while any BeanSourceConfirmDialog (the overwrite, back up or cancel question) is
     * showing.
     */
    static boolean confirmShowing() {
        for (Window w : Window.getWindows())
            if (w instanceof BeanSourceConfirmDialog && w.isShowing()) return true;
        return false;
    }

    static JDialog confirm() throws Exception {
        // Waits first; the loop then returns the showing confirm dialog, or null only if it closed
        // in between.
        waitFor(SourceJobsTest::confirmShowing);
        for (Window w : Window.getWindows())
            if (w instanceof BeanSourceConfirmDialog && w.isShowing()) return (JDialog) w;
        return null;
    }

    static String read(File f) throws Exception {
        // Decoded with the platform's default charset, the same one getBytes uses when these tests
        // write the files.
        return new String(Files.readAllBytes(f.toPath()));
    }
}
