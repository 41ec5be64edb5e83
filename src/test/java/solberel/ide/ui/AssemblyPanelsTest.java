/*
 * Drives the EJB Wizard's Assembly and Relationships cards end to end against one throwaway
 * project, checking the ejb-jar.xml that each Save writes. start builds the project in a temporary
 * user home, compiles only Cart's generated classes with javac, then opens the real wizard. Every
 * test works on that single wizard and project, so state carries from one test to the next.
 * NAME_ASCENDING fixes the order a_ to f_, which this relies on: d_ expects the one relation left
 * by c_, and f_ renames and deletes the roles added by a_. Components are reached by reflection on
 * private fields, and Swing calls run on the event thread through edt.
 */
package solberel.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solberel.ide.ui.JRunWizardTest.click;
import static solberel.ide.ui.JRunWizardTest.edt;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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

import solberel.ide.DefaultIntegrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.BeanMethod;
import solberel.ide.model.EJBMethod;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunSessionBean;
import solberel.ide.model.MethodPermission;
import solberel.ide.util.Execute;
import solberel.ide.util.PumpStreamHandler;

/** Drives the Assembly and Relationships cards of the EJB Wizard (needs a display: xvfb-run -a). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AssemblyPanelsTest {
    /**
     * home is the temporary user home; src and out are the project's source and class roots under
     * it, which xml() and the compile step read.
     */
    static File home, src, out;
    static JRunWizard wizard;
    static JRunWizardManager wizmgr;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("asmhome").toFile();
        src = new File(home, "src");
        out = new File(home, "classes");
        // These properties are set before the manager and the wizard are obtained, so both see the
        // temporary home and the server home under target.
        System.setProperty("user.home", home.getPath());
        System.setProperty("jrun.home", new File("target/server-home").getAbsolutePath());
        System.setProperty("externalVM", "true");
        // the project: a compiled stateful session bean, one whose classes are missing, two CMP 2.x beans
        // with local views only
        wizmgr = JRunWizardManager.getJRunWizardManager();
        // The UI is a proxy whose every method returns null, so the manager can save and generate
        // files while no window exists yet; a UI method with a primitive return type would throw
        // on that null.
        wizmgr.setWizardUI((JRunWizardUI) Proxy.newProxyInstance(JRunWizardUI.class.getClassLoader(),
            new Class[] {JRunWizardUI.class}, (p, m, a) -> null));
        wizmgr.setIntegrator(new DefaultIntegrator("shop", src.getPath(), out.getPath()));
        EJBean cart = JRunWizardTest.saveBean(wizmgr, "Cart");
        ((JRunSessionBean) cart).setSessionType(JRunSessionBean.SESSIONTYPES[1]);
        wizmgr.setCurrentBean(cart);
        // Generates Cart's template sources, which the javac step below compiles; Ghost, saved
        // afterwards, never gets any classes.
        wizmgr.generateTemplateFiles(true);
        JRunWizardTest.saveBean(wizmgr, "Ghost");
        // Empty home and remote names leave only the local views set; save then gives each bean
        // its name and bean class and writes the whole project.
        for (String name : new String[] {"Customer", "Order"}) {
            JRunEntityBean e = (JRunEntityBean) wizmgr.createEJB(EJBean.EJBTYPES[1]);
            e.setHome("");
            e.setRemote("");
            e.setLocalHome("shop." + name + "LocalHome");
            e.setLocal("shop." + name + "Local");
            e.setPersistentType(JRunEntityBean.PERSISTENTTYPES[1]);
            e.setCmpVersion(JRunEntityBean.CMPVERSIONS[1]);
            e.setPrimaryKeyClass("java.lang.String");
            save(e, name);
        }
        // The classpath is the jar or folder that holds javax.ejb.EJBHome, taken from its code
        // source, so the generated sources compile against the EJB API.
        String cp = new File(javax.ejb.EJBHome.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Execute exe = new Execute(new PumpStreamHandler(log));
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList(
            System.getProperty("java.home") + "/bin/javac", "-d", out.getPath(), "-classpath", cp));
        // Every file in Cart's template directory is passed to javac, and the classes go to out,
        // the folder that b_'s message names.
        for (File f : new File(wizmgr.getTemplateDirectory(cart)).listFiles())
            cmd.add(f.getPath());
        exe.setCommandline(cmd.toArray(new String[0]));
        exe.execute();
        // The collected compiler output is the assertion message, so a failed compile shows its
        // errors.
        assertEquals(log.toString(), 0, exe.getExitValue());

        wizmgr.setCurrentBean(null);
        JRunWizard.main(new String[0]);
        wizard = JRunWizard.getJRunWizard();
        // setUIEnabled and open both touch Swing components, so they run together in one
        // event-thread task.
        edt(() -> { wizard.setUIEnabled(true); open(); return null; });
    }

    @AfterClass
    public static void stop() throws Exception {
        edt(() -> { wizard.close(); return null; });
    }

    /** opens the project, as choosing it in the Projects dialog does */
    static void open() throws Exception {
        // Tests call this to reopen the project: a new integrator on the same name and roots, so
        // the checks that follow see what the last Save wrote.
        wizard.setIntegrator(new DefaultIntegrator("shop", src.getPath(), out.getPath()));
    }

    /**
     * Gives the bean its name and a bean class in package shop, makes it current and saves the
     * project, so the bean is stored before the next one is created.
     */
    static EJBean save(EJBean b, String name) throws Exception {
        b.setEjbName(name);
        b.setEjbClass("shop." + name + "Bean");
        wizmgr.setCurrentBean(b);
        wizmgr.saveProject();
        return b;
    }

    @Test
    public void a_rolesPermissionsAndTransactionsAreSavedAndReadBack() throws Exception {
        click((AbstractButton) get(wizard, "assemblyBtn"));
        // The panel is read from the wizard's private field, so later steps and tests act on this
        // same instance.
        AssemblyDescriptorPanel ad = (AssemblyDescriptorPanel) get(wizard, "assemblyPanel");
        select((JComboBox) get(ad, "ejbCombo"), "Cart");
        SecurityRolePanel roles = (SecurityRolePanel) get(ad, "secRolePanel");
        tab(ad, "Security Roles");
        for (String role : new String[] {"admin", "clerk"}) {
            // New is pressed after each Add, so the next name goes in as another row rather than
            // as an update of the row just added.
            type(get(roles, "roleNameFld"), role);
            click(JRunWizardTest.find(roles, AbstractButton.class, "Add"));
            click(JRunWizardTest.find(roles, AbstractButton.class, "New"));
        }
        assertEquals(2, ((JTable) get(roles, "allSecRoles")).getRowCount());
        assertTrue("roles alone are a change", ad.isModified());
        // admin may call every method, clerk the first; the first method Required, then "*" Supports
        JTable perms = (JTable) get(get(ad, "methodPermPanel"), "allMethodsTbl");
        tab(ad, "Method Permissions");
        // Role columns start at 2, one per role in the order added: admin at 2, clerk at 3.
        assertEquals("admin", perms.getColumnName(2));
        // Row 0 is the "*" entry for all methods and row 1 the first method, as the saved XML
        // below confirms: admin gets "*" and clerk the first method.
        edt(() -> { perms.setValueAt(Boolean.TRUE, 0, 2); perms.setValueAt(Boolean.TRUE, 1, 3); return null; });
        JTable trans = (JTable) get(get(ad, "contTransPanel"), "allContainerTrans");
        tab(ad, "Container Transactions");
        // Row 1's method name is kept so that, after reopening, row 1 can be shown to hold the
        // same method.
        String method = edt(() -> { trans.setValueAt("Required", 1, 2); return trans.getValueAt(1, 0).toString(); });
        assertTrue(ad.isModified());
        // Two saves, each after one change, check that the second save keeps the Required value
        // set before the first.
        click((AbstractButton) get(wizard, "saveBtn"));
        edt(() -> { trans.setValueAt("Supports", 0, 2); return null; });
        click((AbstractButton) get(wizard, "saveBtn"));

        // xml() strips the whitespace between tags, so each expected string is written with no
        // spaces between elements.
        String xml = xml();
        for (String s : new String[] {"<security-role><role-name>admin</role-name></security-role><security-role><role-name>clerk</role-name>",
                "<role-name>admin</role-name><method><ejb-name>Cart</ejb-name><method-name>*</method-name>",
                "<trans-attribute>Required</trans-attribute>", "<method-name>*</method-name></method><trans-attribute>Supports"})
            assertTrue(s + " in " + xml, xml.contains(s));

        // reopening shows the same: the "*" entry is found after the first method's own entry
        edt(() -> { open(); return null; });
        // Selecting Cart again after the reopen refreshes the panels; roles and trans still refer
        // to the same panel objects read before.
        select((JComboBox) get(ad, "ejbCombo"), "Cart");
        JTable perms2 = (JTable) get(get(ad, "methodPermPanel"), "allMethodsTbl");
        edt(() -> {
            assertEquals(2, ((JTable) get(roles, "allSecRoles")).getRowCount());
            assertEquals(Boolean.TRUE, perms2.getValueAt(0, 2));
            assertEquals(Boolean.FALSE, perms2.getValueAt(0, 3));
            assertEquals(Boolean.TRUE, perms2.getValueAt(1, 3));
            assertEquals(method, trans.getValueAt(1, 0).toString());
            assertEquals("Required", trans.getValueAt(1, 2));
            assertEquals("Supports", trans.getValueAt(0, 2));
            return null;
        });

        // admin is also granted the first method by a later permission: unchecking the cell takes it away
        MethodPermission later = new MethodPermission();
        later.addRole("admin");
        EJBMethod m = new EJBMethod();
        m.setEjbName("Cart");
        m.setMethodName(edt(() -> ((BeanMethod) perms2.getValueAt(1, 0)).getMethod().getName()));
        later.addMethod(m);
        wizmgr.getEJBProject().getAssemblyDescriptor().addMethodPermission(later);
        // Reselecting Cart makes the table show the permission just added to the model.
        select((JComboBox) get(ad, "ejbCombo"), "Cart");
        edt(() -> { assertEquals(Boolean.TRUE, perms2.getValueAt(1, 2)); perms2.setValueAt(Boolean.FALSE, 1, 2); return null; });
        click((AbstractButton) get(wizard, "saveBtn"));
        edt(() -> { open(); return null; });
        select((JComboBox) get(ad, "ejbCombo"), "Cart");
        assertEquals(Boolean.FALSE, edt(() -> perms2.getValueAt(1, 2)));
    }

    @Test
    public void b_beanWithoutClassesGivesMessage() throws Exception {
        // Index 1 of the combo must be a bean without compiled classes; the message ends with the
        // out/shop folder where they were looked for.
        click((AbstractButton) get(wizard, "assemblyBtn"));
        AssemblyDescriptorPanel ad = (AssemblyDescriptorPanel) get(wizard, "assemblyPanel");
        JComboBox combo = (JComboBox) get(ad, "ejbCombo");
        // The selection runs later because the message dialog is modal, so a waiting call on the
        // event thread would never return; message() finds the dialog and closes it.
        SwingUtilities.invokeLater(() -> combo.setSelectedIndex(1));
        String msg = message();
        assertTrue(msg, msg.startsWith("No compiled classes were found") && msg.endsWith(new File(out, "shop").getPath()));
    }

    @Test
    public void c_relationIsAddedUpdatedAndDeleted() throws Exception {
        click((AbstractButton) get(wizard, "relationshipsBtn"));
        RelationshipsPanel rp = (RelationshipsPanel) get(wizard, "relationshipsPanel");
        JTable table = (JTable) get(rp, "relationshipsTbl");
        // Fills a Customer to Order relation with CMR fields orders and customer, and cascade on
        // Order's side; the XML check below shows Order's role as Many with cascade-delete.
        relation(rp, "One to many", "orders", true);
        click(JRunWizardTest.find(rp, AbstractButton.class, "Add"));
        assertEquals("[Customer, Order, One to many]", row(table, 0));
        // Once a row is clicked, the button reads Update and edits that row instead of adding a
        // new one.
        clickRow(table, 0);
        assertEquals("Update", JRunWizardTest.find(rp, AbstractButton.class, "Update").getText());
        type(get(rp, "firstRoleCmrFld"), "purchases");
        click(JRunWizardTest.find(rp, AbstractButton.class, "Update"));
        // Update replaces the chosen row, so the count stays at 1.
        assertEquals(1, table.getRowCount());
        click((AbstractButton) get(wizard, "saveBtn"));
        String xml = xml();
        assertTrue(xml, xml.contains("<multiplicity>Many</multiplicity><cascade-delete /><relationship-role-source>"
            + "<ejb-name>Order</ejb-name></relationship-role-source><cmr-field><cmr-field-name>customer</cmr-field-name></cmr-field>"));
        // A Collection CMR field is saved with a cmr-field-type, and the name purchases has
        // replaced orders.
        assertTrue(xml, xml.contains("<cmr-field-name>purchases</cmr-field-name><cmr-field-type>java.util.Collection"));

        // The second relation has no cascade; deleting the first one then leaves only this
        // relation, which d_ expects.
        click(JRunWizardTest.find(rp, AbstractButton.class, "New"));
        relation(rp, "One to one", "lastOrder", false);
        click(JRunWizardTest.find(rp, AbstractButton.class, "Add"));
        assertEquals(2, table.getRowCount());
        clickRow(table, 0);
        click(JRunWizardTest.find(rp, AbstractButton.class, "Delete"));
        assertEquals(1, table.getRowCount());
        assertEquals("[Customer, Order, One to one]", row(table, 0));
        clickRow(table, 0);
        assertEquals("lastOrder", edt(() -> ((JTextComponent) get(rp, "firstRoleCmrFld")).getText()));
        // the update takes the local interface for A's field and no field for B
        select((JComboBox) get(rp, "firstRoleCmrTypeCombo"), RelationshipsPanel.LOCAL_INTERFACE);
        type(get(rp, "secondRoleCmrFld"), "");
        click(JRunWizardTest.find(rp, AbstractButton.class, "Update"));
        click((AbstractButton) get(wizard, "saveBtn"));
        xml = xml();
        assertTrue(xml, xml.contains("<cmr-field-name>lastOrder</cmr-field-name></cmr-field>"));
        assertFalse(xml, xml.contains("purchases") || xml.contains("cascade-delete") || xml.contains("cmr-field-type")
            || xml.contains("<cmr-field-name>customer"));
    }

    @Test
    public void d_sameBeanOnBothSidesGivesMessage() throws Exception {
        RelationshipsPanel rp = (RelationshipsPanel) get(wizard, "relationshipsPanel");
        click(JRunWizardTest.find(rp, AbstractButton.class, "New"));
        // Customer is chosen for the second role, so both roles use Customer, as the message
        // shows; Add is clicked later because that message is modal.
        select((JComboBox) get(rp, "secondRoleSourceCombo"), "Customer");
        SwingUtilities.invokeLater(JRunWizardTest.find(rp, AbstractButton.class, "Add")::doClick);
        assertEquals("The two roles of a relationship must use different beans.", message());
        // The refused relation adds no row, so c_'s single relation is all that remains.
        assertEquals(1, ((JTable) get(rp, "relationshipsTbl")).getRowCount());

        // a relation chosen before the project is opened again is no longer the one Update changes
        clickRow((JTable) get(rp, "relationshipsTbl"), 0);
        edt(() -> { open(); return null; });
        assertEquals("", edt(() -> ((JTextComponent) get(rp, "firstRoleCmrFld")).getText()));
        assertEquals("Add", JRunWizardTest.find(rp, AbstractButton.class, "Add").getText());
    }

    @Test
    public void e_anotherProjectTakesNoRowsOfThePreviousOne() throws Exception {
        AssemblyDescriptorPanel ad = (AssemblyDescriptorPanel) get(wizard, "assemblyPanel");
        select((JComboBox) get(ad, "ejbCombo"), "Cart");
        // Captures the first project's ejb-jar.xml before the switch, to prove that saving the
        // second project leaves it unchanged.
        String before = xml();
        File src2 = new File(home, "src2");
        // later, so that a message would show here rather than block the test
        SwingUtilities.invokeLater(() -> {
            try { wizard.setIntegrator(new DefaultIntegrator("shop2", src2.getPath(), new File(home, "classes2").getPath())); }
            catch (Exception x) { throw new RuntimeException(x); }
        });
        // This task is queued behind the project switch, so by the time it runs no dialog may be
        // showing and the transactions table must be empty for the new project.
        edt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                assertFalse(w + " shows", w instanceof JDialog && w.isShowing());
            assertEquals(0, ((JTable) get(get(ad, "contTransPanel"), "allContainerTrans")).getRowCount());
            return null;
        });
        click((AbstractButton) get(wizard, "saveBtn"));
        // The second project's file under src2 must not list Cart.
        String xml = new String(Files.readAllBytes(new File(src2, "META-INF/ejb-jar.xml").toPath()));
        assertFalse(xml, xml.contains("Cart"));
        assertEquals(before, xml());
    }

    @Test
    public void f_renamedRoleKeepsItsPermissionsAndDeletedRoleTakesThemAlong() throws Exception {
        // Reopens the first project, which e_ replaced with shop2.
        edt(() -> { open(); return null; });
        click((AbstractButton) get(wizard, "assemblyBtn"));
        AssemblyDescriptorPanel ad = (AssemblyDescriptorPanel) get(wizard, "assemblyPanel");
        select((JComboBox) get(ad, "ejbCombo"), "Cart");
        SecurityRolePanel roles = (SecurityRolePanel) get(ad, "secRolePanel");
        JTable perms = (JTable) get(get(ad, "methodPermPanel"), "allMethodsTbl");
        tab(ad, "Security Roles");
        // Row 1 is clerk from a_; renaming it in place must keep its permission on row 1, now
        // shown under the renamed column 3.
        clickRow((JTable) get(roles, "allSecRoles"), 1);
        type(get(roles, "roleNameFld"), "cashier");
        click(JRunWizardTest.find(roles, AbstractButton.class, "Update"));
        assertEquals("[cashier, true]", edt(() -> "[" + perms.getColumnName(3) + ", " + perms.getValueAt(1, 3) + "]"));
        clickRow((JTable) get(roles, "allSecRoles"), 0);
        // Row 0 is admin; deleting it also drops its permissions, so the saved XML names neither
        // admin nor clerk.
        click(JRunWizardTest.find(roles, AbstractButton.class, "Delete"));
        click((AbstractButton) get(wizard, "saveBtn"));
        String xml = xml();
        assertTrue(xml, xml.contains("<method-permission><role-name>cashier</role-name><method><ejb-name>Cart</ejb-name>"));
        assertFalse(xml, xml.contains("admin") || xml.contains("clerk"));
    }

    /** fills the form: Customer (CMR field cmr, a Collection) to Order (CMR field customer) */
    static void relation(RelationshipsPanel rp, String multiplicity, String cmr, boolean cascadeB) throws Exception {
        // Combos are selected by display text and text fields are typed into; cascade is set on
        // the second role only.
        select((JComboBox) get(rp, "multiplicityCombo"), multiplicity);
        select((JComboBox) get(rp, "firstRoleSourceCombo"), "Customer");
        select((JComboBox) get(rp, "secondRoleSourceCombo"), "Order");
        type(get(rp, "firstRoleCmrFld"), cmr);
        select((JComboBox) get(rp, "firstRoleCmrTypeCombo"), "java.util.Collection");
        type(get(rp, "secondRoleCmrFld"), "customer");
        select((JComboBox) get(rp, "secondRoleCmrTypeCombo"), RelationshipsPanel.LOCAL_INTERFACE);
        edt(() -> { ((AbstractButton) get(rp, "secondRoleCascadeChk")).setSelected(cascadeB); return null; });
    }

    // ---- driving the components

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, and
        // throws NoSuchFieldException when the name is absent; setAccessible opens the private
        // field.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void type(Object c, String s) throws Exception {
        JRunWizardTest.type((JTextComponent) c, s);
    }

    /**
     * Compares each item's toString with item. When none matches, the selection stays as it was;
     * when several match, the last one is selected.
     */
    static void select(JComboBox combo, String item) throws Exception {
        edt(() -> {
            for (int i = 0; i < combo.getItemCount(); i++)
                if (combo.getItemAt(i).toString().equals(item)) combo.setSelectedIndex(i);
            return null;
        });
    }

    static void tab(Object panel, String title) throws Exception {
        // Any panel passed here must hold its tabs in a field named assemblyPane; the tab is
        // chosen by its title.
        JTabbedPane t = (JTabbedPane) get(panel, "assemblyPane");
        edt(() -> { t.setSelectedIndex(t.indexOfTab(title)); return null; });
    }

    static void clickRow(JTable table, int row) throws Exception {
        edt(() -> {
            // Both a row selection and a synthetic MOUSE_CLICKED one pixel inside cell (row, 0)
            // are given, so code listening for either sees the row chosen.
            table.setRowSelectionInterval(row, row);
            java.awt.Rectangle r = table.getCellRect(row, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false));
            return null;
        });
    }

    static String row(JTable table, int row) throws Exception {
        // Formats columns 0 to 2 as "[a, b, c]", for example "[Customer, Order, One to many]".
        return edt(() -> "[" + table.getValueAt(row, 0) + ", " + table.getValueAt(row, 1) + ", " + table.getValueAt(row, 2) + "]");
    }

    /** the text of the message dialog now showing, which is then closed with OK */
    static String message() throws Exception {
        // Waits for the dialog titled Message, reads its JOptionPane's message, then clicks OK, so
        // the modal dialog closes and the action that opened it can return.
        JDialog msg = JRunWizardTest.dialog("Message");
        String text = JRunWizardTest.find(msg, JOptionPane.class, null).getMessage().toString();
        click(JRunWizardTest.find(msg, AbstractButton.class, "OK"));
        return text;
    }

    /** ejb-jar.xml without line breaks and indentation */
    static String xml() throws Exception {
        // The pattern ">\\s+<" joins tags split by line breaks or indentation, so "</a>\n  <b>"
        // becomes "</a><b>"; whitespace inside element text stays.
        return new String(Files.readAllBytes(new File(src, "META-INF/ejb-jar.xml").toPath())).replaceAll(">\\s+<", "><");
    }
}
