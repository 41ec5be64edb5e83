import solberel.ide.DefaultIntegrator;
import solberel.ide.ui.JRunWizard;

/**
 * Starts the EJB Wizard as an IDE embeds it. The IDE's part is the integrator that names the
 * project and its folders: arguments name, source folder, classes folder.
 */
public class EmbedWizard {
    public static void main(String[] args) throws Exception {
        JRunWizard wizard = JRunWizard.startWizard();
        wizard.setIntegrator(new DefaultIntegrator(args[0], args[1], args[2]));
    }
}
