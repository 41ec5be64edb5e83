/*
 * Runs the wizard as an applet: init asks for the JRun home directory, stores it in two system
 * properties, opens the wizard and gives it a DefaultIntegrator for the project directory. The
 * project directory comes from the applet parameter projectdir, or from a second directory dialog
 * when that parameter is absent.
 */
package solberel.ide.ui;

import java.io.File;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import solberel.ide.DefaultIntegrator;
import solberel.ide.util.Util;

public class JRunWizardApplet extends JApplet {


  /** Entry point for the applet
   */
  public void init() {
    try {

      //Attempt to set the look and feel to the system look and feel
      try {
        // A failure here is ignored and the current look and feel stays.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception ignore) {
      }

      // Select the Directory where your jrun is installed
      File jrundir = null;
      JFileChooser dirChooser = new JFileChooser();
      dirChooser.setFileSelectionMode(dirChooser.DIRECTORIES_ONLY);
      dirChooser.setDialogTitle("Select JRun Home Directory");

      int returnVal = dirChooser.showDialog(null, "Select");
      if (returnVal == dirChooser.APPROVE_OPTION)
        jrundir = dirChooser.getSelectedFile();


      // Cancelling the first dialog ends init before any property is set or the wizard is created.
      if (jrundir == null) {
        JOptionPane.showMessageDialog(this, "No JRun Home directory choosen. Exiting");
        stop();
        return;

      }

      System.setProperty("jrun.home", jrundir.getAbsolutePath());
      System.setProperty("ejipt.home", jrundir.getAbsolutePath());



      // create a new wizard and initialize it
      JRunWizard.setDefaultIntegrator(true);
      JRunWizard wizard = JRunWizard.getJRunWizard();
      wizard.setVisible(true);
      Util.centerWindow(wizard);

      String projectdir = getParameter("projectdir");
      if (projectdir == null) {
        File defaultDir = null;
        dirChooser.setDialogTitle("Select EJB Directory");

        returnVal = dirChooser.showDialog(wizard, "Select");
        if (returnVal == dirChooser.APPROVE_OPTION)
          defaultDir = dirChooser.getSelectedFile();


        // Cancelling the second dialog closes the wizard without an integrator.
        if (defaultDir == null) {
          wizard.showMessage("No EJB source directory choosen. Exiting");
          wizard.close();
        } else {
          // set the default integrator
          DefaultIntegrator integrator = new DefaultIntegrator(defaultDir.getAbsolutePath(),
                  defaultDir.getAbsolutePath());
          wizard.setIntegrator(integrator);
        }
      } else {
        // set the default integrator
        DefaultIntegrator integrator = new DefaultIntegrator(projectdir, projectdir);
        wizard.setIntegrator(integrator);
      }



    } catch (Exception e) {
      // Any exception from the steps above is passed to Util.debug and init returns normally.
      Util.debug(e);
    }

  }


}
