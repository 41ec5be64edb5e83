/*
 * Tests the CMP tab of the EJB card against the data source sample of a test server home that
 * startServer builds in a class-wide temporary folder. Each test gets a fresh temporary project.
 * open resets the wizard manager singleton and builds a new CmpVariablesPanel on the shared
 * wizard, so a later open reads back only what save wrote to disk. Dialogs raised by the panel are
 * handled by answer, which runs the action later and polls for the new option pane. NAME_ASCENDING
 * puts withTheServerStoppedTheTablesAndThenTheSourcesAreNotFound last, after every test that needs
 * the server up.
 */
package solberel.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static solberel.ide.ui.JRunWizardTest.edt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import solberel.ide.DefaultIntegrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpDBSource;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.DBConnection;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.persistence.AbstractCmpManager;
import solberel.ide.persistence.DBMetaDataManager;
import solberel.kernel.Server;
import solberel.kernel.TestServerHome;
import solberel.util.RB;

/** The CMP tab on the stand-in server's data source; the last test stops the server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CmpVariablesPanelTest {

    /**
     * homeDir lives for the whole class and holds the server home and the user home; tmp is made
     * anew for each test and gives each its own project.
     */
    @ClassRule
    public static TemporaryFolder homeDir = new TemporaryFolder();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static TestServerHome home;
    private static String oldUserHome;
    private JRunWizardManager wizmgr;
    private CmpVariablesPanel panel;

    @BeforeClass
    public static void startServer() throws Exception {
        // jrun.home and user.home are set before any wizard or manager exists, and the wizard
        // singleton is cleared so the next getJRunWizard call builds one under these properties.
        home = new TestServerHome(homeDir.newFolder("home"));
        oldUserHome = System.getProperty("user.home");
        System.setProperty("user.home", homeDir.newFolder("user").getPath());
        System.setProperty("jrun.home", home.dir.getPath());
        // These are the standard JNDI properties for the security principal and credentials.
        System.setProperty("java.naming.security.principal", "admin");
        System.setProperty("java.naming.security.credentials", "admin");
        reset(JRunWizard.class, "wizard");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the server, restores user.home and clears the other properties; disposing the
        // wizard and clearing both singletons lets any later code start from new instances.
        home.stop();
        System.setProperty("user.home", oldUserHome);
        System.clearProperty("jrun.home");
        System.clearProperty("java.naming.security.principal");
        System.clearProperty("java.naming.security.credentials");
        edt(() -> {
            JRunWizard.getJRunWizard().dispose();
            return null;
        });
        reset(JRunWizard.class, "wizard");
        reset(JRunWizardManager.class, "wizmgr");
    }

    /** drops a shared instance, so that the next one is made anew */
    static void reset(Class c, String field) throws Exception {
        // Works only on static fields, since set(null, null) passes no instance.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** a new wizard manager on the project in tmp/src, and a new CMP tab showing its bean */
    private JRunEntityBean open(String name) throws Exception {
        // A new manager on each call means nothing cached by an earlier call survives, while the
        // wizard is only reused; the wizard is obtained on the event thread.
        reset(JRunWizardManager.class, "wizmgr");
        wizmgr = JRunWizardManager.getJRunWizardManager();
        JRunWizard wizard = edt(() -> JRunWizard.getJRunWizard());
        wizmgr.setWizardUI(wizard);
        wizmgr.setIntegrator(new DefaultIntegrator("orders", tmp.getRoot() + "/src", tmp.getRoot() + "/classes"));
        // Finds the bean that a previous save stored in tmp/src; newBean ignores this result and
        // creates the bean itself.
        JRunEntityBean bean = (JRunEntityBean) wizmgr.getEJBProject().getEnterpriseBean(name);
        // Each open replaces the panel field that get, show and save use.
        panel = edt(() -> new CmpVariablesPanel(wizard, wizmgr));
        return bean;
    }

    private JRunEntityBean newBean(String name, String version) throws Exception {
        open(name);
        return addBean(name, version);
    }

    /** stores one CMP field of the given table of the source sample on the bean */
    private void storeField(JRunEntityBean bean, String attributes, String table) throws Exception {
        // attributes is a single colon-separated string set on the field; setCmpDBFields stores it
        // with the given source and table, as if the tab had saved it.
        CmpDBField field = new CmpDBField();
        field.setAttributes(attributes);
        wizmgr.getCmpManager().setCmpDBFields(bean, new CmpDBSource("default", "sample", "sample", table),
            new CmpDBField[] {field});
    }

    /** a new CMP bean in the open project, made the current bean */
    private JRunEntityBean addBean(String name, String version) throws Exception {
        // The bean is made current but not written to disk until save is called.
        JRunEntityBean bean = (JRunEntityBean) wizmgr.createEJB(EJBean.EJBTYPES[1]);
        bean.setEjbName(name);
        bean.setEjbClass("shop." + name + "Bean");
        bean.setPersistentType(JRunEntityBean.PERSISTENTTYPES[1]);
        bean.setCmpVersion(version);
        wizmgr.setCurrentBean(bean);
        return bean;
    }

    /** shows the bean as the EJB card does: clears the tab, then sets the bean */
    private void show(EJBean bean) throws Exception {
        edt(() -> {
            // All three calls run in one event-thread task, so no other event falls between
            // clearing the tab and showing the bean.
            panel.clear();
            panel.setBean(bean);
            panel.setCmpVersion(((JRunEntityBean) bean).getCmpVersion());
            return null;
        });
    }

    private void save() throws Exception {
        edt(() -> {
            // saveDD comes first, so the tab's edits are in the project when saveProject writes
            // it.
            panel.saveDD();
            wizmgr.saveProject();
            return null;
        });
    }

    /** a component of the tab: field of the fields panel (0) or the methods panel (1) */
    private <T> T get(int tab, String field) throws Exception {
        // getComponentAt(tab) returns the tab's panel; the field is read from that panel's own
        // class by reflection and cast, unchecked, to whatever type the caller assigns it to.
        Object pnl = panel.getComponentAt(tab);
        Field f = pnl.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(pnl);
    }

    /** runs action on the event thread, answers the option pane that opens with input and returns its message */
    private static String answer(Runnable action, String input) throws Exception {
        // Windows already showing are recorded, so that only a dialog opened by the action counts.
        List<Window> before = new ArrayList<>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                before.add(w);
        // invokeLater is used instead of edt because the action opens a modal dialog and would
        // block until that dialog is answered.
        SwingUtilities.invokeLater(action);
        // Polls 200 times, 50 ms apart, so about ten seconds, before failing with "no dialog".
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() && !before.contains(w) ? find((JDialog) w) : null;
                if (pane != null) {
                    edt(() -> {
                        // setValue(OK_OPTION) closes a dialog made by JOptionPane's own factory
                        // methods, and setInputValue supplies the text that an input dialog
                        // returns; message dialogs get null here.
                        pane.setInputValue(input);
                        pane.setValue(JOptionPane.OK_OPTION);
                        return null;
                    });
                    edt(() -> null); // the action has ended
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static JOptionPane find(Container c) {
        // A depth-first search over child components that returns the first JOptionPane found, or
        // null.
        for (Component child : c.getComponents()) {
            JOptionPane p = child instanceof JOptionPane ? (JOptionPane) child
                : child instanceof Container ? find((Container) child) : null;
            if (p != null)
                return p;
        }
        return null;
    }

    private static List<String> items(JComboBox combo) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++)
            items.add(String.valueOf(combo.getItemAt(i)));
        return items;
    }

    /**
     * Joins the chosen columns of each row with ":". For example, columns 0, 1 and 3 on the ID row
     * give "ID:INTEGER:Integer". The separator is left out wherever the column equals the first
     * one asked for.
     */
    private static List<String> rows(TableModel model, int... cols) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < model.getRowCount(); r++) {
            String row = "";
            for (int c : cols)
                row += (c == cols[0] ? "" : ":") + model.getValueAt(r, c);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void cmp1FieldsFromTheServersTableAndCoreMethodsSaveAndReadBack() throws Exception {
        // CMPVERSIONS[0] is the version this test treats as CMP 1, where fields come from a table
        // and core methods carry SQL.
        JRunEntityBean bean = newBean("Order", JRunEntityBean.CMPVERSIONS[0]);
        show(bean);
        chooseOrders();
        // Only the source sample is listed, and each ORDERS column appears as name, SQL type and
        // Java type.
        assertEquals("[sample]", items(get(0, "dbSourceCombo")).toString());
        assertEquals("[ID:INTEGER:Integer, CUSTOMER:VARCHAR:String, AMOUNT:DECIMAL:java.math.BigDecimal, "
            + "ORDERED:DATE:java.sql.Date, SHIPPED:BOOLEAN:Boolean]", rows(get(0, "cmpFieldsModel"), 0, 1, 3).toString());
        generateCoreMethods();
        save();

        // open builds a new manager, so everything checked next is read back from the saved files.
        show(open("Order"));
        assertEquals("ORDERS", ((JComboBox) get(0, "tablesCombo")).getSelectedItem());
        // Columns 2, 3, 5 and 6 show id as CMP field and primary key, customer as CMP field only,
        // and the three unticked rows empty.
        assertEquals("[id:Integer:true:true, customer:String:true:false, ::false:false, ::false:false, ::false:false]",
            rows(get(0, "cmpFieldsModel"), 2, 3, 5, 6).toString());
        assertEquals("[create, load, store, remove, findByPrimaryKey]", items(get(1, "methodNameCombo")).toString());
        // The create SQL lists only the two ticked columns, in table order.
        assertEquals("INSERT INTO ORDERS( ID, CUSTOMER ) VALUES ( ?, ? )", ((JTextArea) get(1, "sqlArea")).getText());

        // The clean button empties the field table.
        edt(() -> {
            ((JButton) get(0, "cleanCmpFieldsBtn")).doClick();
            return null;
        });
        assertEquals(0, ((TableModel) get(0, "cmpFieldsModel")).getRowCount());
    }

    /** chooses the server's table ORDERS and ticks ID (CMP field and primary key) and CUSTOMER */
    private void chooseOrders() throws Exception {
        // Choosing source index 0 fills the tables combo, which must then offer ORDERS.
        JComboBox tables = get(0, "tablesCombo");
        TableModel fields = get(0, "cmpFieldsModel");
        edt(() -> {
            ((JComboBox) get(0, "dbSourceCombo")).setSelectedIndex(0);
            return null;
        });
        assertTrue(items(tables).toString(), items(tables).contains("ORDERS"));
        edt(() -> {
            tables.setSelectedItem("ORDERS");
            // Column 5 ticks a CMP field and column 6 the primary key: ID gets both, CUSTOMER only
            // the first.
            fields.setValueAt(Boolean.TRUE, 0, 5);
            fields.setValueAt(Boolean.TRUE, 0, 6);
            fields.setValueAt(Boolean.TRUE, 1, 5);
            return null;
        });
    }

    private void generateCoreMethods() throws Exception {
        edt(() -> {
            // Switches to the methods tab, as a user would, before pressing genBtn, which
            // generates the core methods from the ticked fields.
            panel.setSelectedIndex(1);
            ((JButton) get(1, "genBtn")).doClick();
            return null;
        });
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()));
    }

    @Test
    public void newMethodOnABeanWithoutMethodsLeavesTheOtherBeansSql() throws Exception {
        // Order is given core methods and saved; then Item, a bean with no methods, gets findAll,
        // and the second save must still write Order's create statement with its source and
        // params.
        show(newBean("Order", JRunEntityBean.CMPVERSIONS[0]));
        chooseOrders();
        generateCoreMethods();
        save();
        show(addBean("Item", JRunEntityBean.CMPVERSIONS[1]));
        answer(((JButton) get(1, "addMethodBtn"))::doClick, "findAll");
        save();
        String xml = read("src/META-INF/jrun-ejb-jar.xml").replaceAll(">\\s+<", "><");
        assertTrue(xml, xml.contains("<name>create</name><statement><action>INSERT INTO ORDERS( ID, CUSTOMER ) VALUES ( ?, ? )</action>"
            + "<source>sample</source><params><param>"));
    }

    @Test
    public void cmp2FieldsFromATableAreSavedAndGetAbstractAccessors() throws Exception {
        JRunEntityBean bean = newBean("Order", JRunEntityBean.CMPVERSIONS[1]);
        bean.setAbstractSchemaName("Order");
        show(bean);
        chooseOrders();
        save();
        String xml = read("src/META-INF/ejb-jar.xml").replaceAll(">\\s+<", "><");
        assertTrue(xml, xml.contains("<cmp-field><field-name>id</field-name></cmp-field><cmp-field><field-name>customer</field-name>"));
        // Regenerating the template files rewrites OrderBean.java, where each stored CMP 2 field
        // becomes an abstract accessor.
        wizmgr.generateTemplateFiles(true);
        String source = read("src/shop/OrderBean.java");
        assertTrue(source, source.contains("public abstract String getCustomer();"));
    }

    @Test
    public void cmp2FinderWithEjbQlAndResultTypeSavesAndReadsBack() throws Exception {
        JRunEntityBean bean = newBean("Customer", JRunEntityBean.CMPVERSIONS[1]);
        bean.setAbstractSchemaName("Customer");
        show(bean);
        // The add dialog's prompt is the bundle's method-name text, and the answer findByName
        // becomes the method's name.
        assertEquals(RB.getString(CmpMethodsPanel.class, "UI_CMPMETHODS_DLG_METHNAME"),
            answer(((JButton) get(1, "addMethodBtn"))::doClick, "findByName"));
        // Sets the EJB-QL and result type, then saveMethodBtn stores them on the method before the
        // project is saved.
        edt(() -> {
            ((JTextArea) get(1, "sqlArea")).setText("SELECT OBJECT(c) FROM Customer c WHERE c.name = 'Ada Lane'");
            ((JComboBox) get(1, "resultTypeCombo")).setSelectedItem("Remote");
            ((JButton) get(1, "saveMethodBtn")).doClick();
            return null;
        });
        save();

        show(open("Customer"));
        assertEquals("[findByName]", items(get(1, "methodNameCombo")).toString());
        assertEquals("SELECT OBJECT(c) FROM Customer c WHERE c.name = 'Ada Lane'",
            ((JTextArea) get(1, "sqlArea")).getText());
        assertEquals("Remote", ((JComboBox) get(1, "resultTypeCombo")).getSelectedItem());
    }

    @Test
    public void withTheServerStoppedTheTablesAndThenTheSourcesAreNotFound() throws Exception {
        JRunEntityBean bean = newBean("Order", JRunEntityBean.CMPVERSIONS[0]);
        show(bean);
        // A field on ORDERS is stored, so the new panel below has a table to read once the server
        // is down.
        storeField(bean, "id:Integer:ID:INTEGER:true:true:false", "ORDERS");
        home.stop();
        // the manager still lists the source it read before; its tables cannot be read now
        CmpVariablesPanel again = edt(() -> new CmpVariablesPanel(JRunWizard.getJRunWizard(), wizmgr));
        assertEquals(RB.getString(CmpFieldsPanel.class, "NO_TABLES_FOUND"), answer(() -> again.setBean(bean), null));
        panel = again;
        // The stored field is still shown even though the server's columns cannot be read: ID in
        // column 0, column 1 empty.
        assertEquals("[ID::id:Integer]", rows(get(0, "cmpFieldsModel"), 0, 1, 2, 3).toString());

        // newBean opens a new manager, which has to read the sources again; with the server down
        // it finds none.
        JRunEntityBean item = newBean("Item", JRunEntityBean.CMPVERSIONS[0]);
        assertEquals(RB.getString(CmpFieldsPanel.class, "NO_DATASOURCE_DEFINED"), answer(() -> panel.setBean(item), null));
    }

    @Test
    public void coreMethodsNeedAPrimaryKeyField() throws Exception {
        JRunEntityBean bean = newBean("Order", JRunEntityBean.CMPVERSIONS[0]);
        // Only a non-key field is stored, so generating core methods throws with the
        // no-primary-key message.
        storeField(bean, "customer:String:CUSTOMER:VARCHAR:false:true:true", "ORDERS");
        try {
            wizmgr.getCmpManager().generateCoreCmpMethods(bean);
            fail();
        } catch (Exception e) {
            assertEquals(RB.getString(AbstractCmpManager.class, "CMPMANAGER_NOPK_ERROR"), e.getMessage());
        }
    }

    /** listing the tables and their columns leaves no database session open */
    @Test
    public void tablesAndColumnsAreListedWithoutKeepingAConnection() throws Exception {
        open("Order");
        DBConnection source = wizmgr.getCmpManager().listDataSources()[0];
        DataSource ds = (DataSource) wizmgr.getLookupManager().lookup(
            new File(source.getServer().getLocation(), "SERVER-INF/jndi.properties"), source.getJndiName());
        try (Connection c = ds.getConnection()) {
            // This count includes the test's own connection; it must be unchanged after the tables
            // and columns result sets are closed, showing those calls left no session open.
            int sessions = sessions(c);
            DBMetaDataManager.getTables(source).close();
            ResultSet columns = DBMetaDataManager.getColumns(source, "ORDERS");
            assertTrue(columns.next());
            assertEquals("ID", columns.getString("COLUMN_NAME"));
            columns.close();
            assertEquals(sessions, sessions(c));
        }
    }

    /**
     * Counts the database's open sessions from INFORMATION_SCHEMA.SESSIONS.
     */
    private static int sessions(Connection c) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void closingTheTableChangeQuestionKeepsTheCmpFields() throws Exception {
        show(newBean("Order", JRunEntityBean.CMPVERSIONS[0]));
        chooseOrders();
        generateCoreMethods();
        save();
        DataSource ds = (DataSource) wizmgr.getLookupManager().lookup(
            new File(home.dir, "servers/default/SERVER-INF/jndi.properties"), "sample");
        try (Connection c = ds.getConnection()) {
            // A second table, ITEMS, gives the tables combo another choice to switch to.
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS ITEMS (ID INTEGER)");
        }
        show(open("Order"));
        JComboBox tables = get(0, "tablesCombo");
        // Selecting ITEMS later raises the change question, found by the bundle's
        // UI_CMPFIELDS_MSG_CMPCHANGE text.
        SwingUtilities.invokeLater(() -> tables.setSelectedItem("ITEMS"));
        JDialog question = JRunWizardTest.dialog(RB.getString(CmpFieldsPanel.class, "UI_CMPFIELDS_MSG_CMPCHANGE"));
        edt(() -> {
            // Closing the window gives neither answer; the combo must return to ORDERS, and the
            // ticks on id and customer must remain.
            question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        edt(() -> null); // the selection has ended
        assertEquals("ORDERS", tables.getSelectedItem());
        assertEquals("[id:true, customer:true, :false, :false, :false]", rows(get(0, "cmpFieldsModel"), 2, 5).toString());
    }

    @Test
    public void tableChosenAgainAfterItsColumnsCouldNotBeReadShowsThem() throws Exception {
        show(newBean("Order", JRunEntityBean.CMPVERSIONS[0]));
        chooseOrders();
        JComboBox tables = get(0, "tablesCombo");
        // Stopping server 0 makes reading the columns of ORDERS fail. The finally block starts a
        // new server on the same home and puts it back at index 0, so later tests find it running
        // even when the step fails.
        home.servers.get(0).stop();
        try {
            answer(() -> tables.setSelectedItem("ORDERS"), null); // its columns cannot be read
        } finally {
            home.servers.set(0, Server.start(home.dir, "default"));
        }
        // Choosing the same table again, with the server back, must read its five columns rather
        // than treat the choice as unchanged.
        edt(() -> {
            tables.setSelectedItem("ORDERS");
            return null;
        });
        assertEquals(5, ((TableModel) get(0, "cmpFieldsModel")).getRowCount());
    }

    @Test
    public void deletingAMethodShowsAndEditsTheMethodLeftChosen() throws Exception {
        show(newBean("Customer", JRunEntityBean.CMPVERSIONS[1]));
        JTextArea sql = get(1, "sqlArea");
        // findAll's SQL is typed before findNone is added; deleting findNone must leave findAll
        // chosen with that text shown, and the save button must store the edit on findAll.
        answer(((JButton) get(1, "addMethodBtn"))::doClick, "findAll");
        edt(() -> {
            sql.setText("SELECT OBJECT(c) FROM Customer c");
            return null;
        });
        answer(((JButton) get(1, "addMethodBtn"))::doClick, "findNone");
        edt(() -> {
            ((JButton) get(1, "delMethodBtn")).doClick();
            assertEquals("SELECT OBJECT(c) FROM Customer c", sql.getText());
            sql.setText("SELECT OBJECT(c) FROM Customer c WHERE c.id > 0");
            ((JButton) get(1, "saveMethodBtn")).doClick();
            return null;
        });
        // Item 0 of the combo is the remaining method, findAll.
        CmpMethod left = (CmpMethod) ((JComboBox) get(1, "methodNameCombo")).getItemAt(0);
        assertEquals("SELECT OBJECT(c) FROM Customer c WHERE c.id > 0", left.getSql());
    }

    @Test
    public void storedTableGoneShowsTheFirstTablesColumnsOnce() throws Exception {
        JRunEntityBean bean = newBean("Order", JRunEntityBean.CMPVERSIONS[0]);
        // The stored table GONE is not on the server, so setBean asks for confirmation; answering
        // Yes shows the columns of the first table.
        storeField(bean, "id:Integer:ID:INTEGER:true:true:false", "GONE");
        SwingUtilities.invokeLater(() -> panel.setBean(bean));
        JRunWizardTest.click(JRunWizardTest.button(JRunWizardTest.dialog(RB.getString(JRunWizard.class, "UI_COMMON_CONFIRM")), "Yes"));
        List<String> columns = edt(() -> rows(get(0, "cmpFieldsModel"), 0));
        // The column list must be non-empty and hold no name twice, checked against a HashSet of
        // the same names.
        assertTrue(columns.toString(), columns.size() > 0 && columns.size() == new java.util.HashSet<>(columns).size());
    }
}
