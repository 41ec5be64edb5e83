/*
 * Opens the project dialog on three stored projects, switches between its existing and new modes,
 * deletes two projects and confirms, then opens a second dialog to add a padded new name. The
 * Properties object is shared by both dialogs, so the second one sees what the first one saved.
 */
package solberel.ide.ui;

import static org.junit.Assert.assertEquals;
import static solberel.ide.ui.JRunWizardTest.*;

import java.util.Properties;

import javax.swing.JComboBox;

import org.junit.Test;

/** The project dialog's choose, delete and new-project rules (needs a display: xvfb-run -a). */
public class ProjectDialogTest {

    @Test
    public void chosenProjectKeepsItsFoldersAfterDeletesAndNewNamesAreTrimmed() throws Exception {
        Properties props = new Properties();
        props.put("standaloneproject0", "A,/a/src,/a/out");
        props.put("standaloneproject1", "B,/b/src,/b/out");
        props.put("standaloneproject2", "C,/c/src,/c/out");
        ProjectDialog dlg = edt(() -> new ProjectDialog(null, props));
        JComboBox combo = (JComboBox) field(dlg, "Existing project:");
        click(button(dlg, "Existing project:"));
        // Index 1 is B, and the round trip through New project must leave B's folders in the
        // fields.
        edt(() -> { combo.setSelectedIndex(1); return null; });
        click(button(dlg, "New project:"));
        click(button(dlg, "Existing project:"));
        assertEquals("/b/src", text(field(dlg, "Source directory:")));

        edt(() -> { combo.setSelectedIndex(0); return null; });
        click(button(dlg, "Delete"));
        // After A is deleted the list holds B and C, so index 1 is C and this removes it, leaving
        // B alone at index 0.
        edt(() -> { combo.setSelectedIndex(1); return null; });
        click(button(dlg, "Delete"));
        edt(() -> { combo.setSelectedIndex(0); return null; });
        assertEquals("/b/out", text(field(dlg, "Classes directory:")));
        click(button(dlg, "OK"));
        // The one remaining project is saved under the first key, and the other keys are gone.
        assertEquals("B,/b/src,/b/out", props.get("standaloneproject0"));
        assertEquals(1, props.size());

        ProjectDialog dlg2 = edt(() -> new ProjectDialog(null, props));
        click(button(dlg2, "New project:"));
        type(field(dlg2, "New project:"), " D ");
        type(field(dlg2, "Source directory:"), "/d/src");
        type(field(dlg2, "Classes directory:"), "/d/out");
        click(button(dlg2, "OK"));
        assertEquals("D", dlg2.getProjectName());
        // The new project takes the next free key, with the spaces around its name dropped.
        assertEquals("D,/d/src,/d/out", props.get("standaloneproject1"));
    }
}
