/*
 * Checks that changing a CMP 1.x bean's field choices after saving makes the wizard ask to save
 * before a new bean is started. Class setup builds a temporary server home, sets the home, user
 * and credential properties, and starts the full wizard window; the test drives it with the static
 * helpers of JRunWizardTest. The bean is created through dialogs, given the first data source and
 * the ORDERS table, saved, and then edited once more.
 */
package solberel.ide.ui;

import static solberel.ide.ui.JRunWizardTest.*;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.kernel.TestServerHome;

/** The EJB card on a CMP 1.x bean, with the stand-in server's data source (xvfb-run -a). */
public class EJBPanelTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static TestServerHome home;
    /**
     * The window singleton that main creates; closed on the event thread in stop().
     */
    static JRunWizard wizard;

    @BeforeClass
    public static void start() throws Exception {
        home = new TestServerHome(tmp.newFolder("home"));
        System.setProperty("user.home", tmp.newFolder("user").getPath());
        System.setProperty("jrun.home", home.dir.getPath());
        System.setProperty("externalVM", "true");
        System.setProperty("java.naming.security.principal", "admin");
        System.setProperty("java.naming.security.credentials", "admin");
        JRunWizard.main(new String[0]);
        wizard = JRunWizard.getJRunWizard();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The window is closed before the servers stop.
        edt(() -> { wizard.close(); return null; });
        home.stop();
    }

    /**
     * Only fields declared on the object's own runtime class are found, not inherited ones.
     */
    static <T> T get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    public void editedCmpFieldsBringTheSavePrompt() throws Exception {
        newProject(wizard, "orders", new File(tmp.getRoot(), "src"), new File(tmp.getRoot(), "classes"));
        // later() because New bean opens the modal Bean Type dialog.
        later(button(wizard, "New bean"));
        JDialog kinds = dialog("Bean Type");
        click(button(kinds, "Entity bean, container-managed persistence 1.x"));
        click(button(kinds, "OK"));
        EJBGeneralPanel general = edt(() -> find(wizard, EJBGeneralPanel.class, null));
        type(field(general, "Package:"), "shop");
        type(field(general, "EJB name:"), "Order");
        later(button(general, "Bean Objects"));
        click(button(dialog("Bean Objects"), "OK"));
        type(field(edt(() -> find(wizard, BeanPropertiesPanel.class, null)), "Primary key class:"), "java.lang.Integer");
        // the server's table ORDERS, column ID as CMP field and primary key, and the core methods
        CmpFieldsPanel fields = edt(() -> find(wizard, CmpFieldsPanel.class, null));
        TableModel columns = get(fields, "cmpFieldsModel");
        edt(() -> {
            ((JComboBox) get(fields, "dbSourceCombo")).setSelectedIndex(0);
            ((JComboBox) get(fields, "tablesCombo")).setSelectedItem("ORDERS");
            columns.setValueAt(Boolean.TRUE, 0, 5);
            columns.setValueAt(Boolean.TRUE, 0, 6);
            find(wizard, CmpVariablesPanel.class, null).setSelectedIndex(1);
            ((JButton) get(find(wizard, CmpMethodsPanel.class, null), "genBtn")).doClick();
            return null;
        });
        later(button(wizard, "Save the project"));
        // The save has finished once the Edit bean toggle is selected.
        waitFor(() -> find(wizard, javax.swing.AbstractButton.class, "Edit bean:").isSelected());

        // Ticking row 1 in column 5 after the save is the unsaved change that should bring the
        // prompt.
        edt(() -> { columns.setValueAt(Boolean.TRUE, 1, 5); return null; });
        later(button(wizard, "New bean"));
        // No declines saving; the Bean Type dialog that follows is cancelled, so no second bean is
        // made.
        click(button(dialog("Save Project"), "No"));
        click(button(dialog("Bean Type"), "Cancel"));
    }
}
