/*
 * Builds the deploy tab, where the user picks a server from the combo box, deploys a jar file or a
 * directory through the Deployer, undeploys a URL picked from the list of deployed URLs, and reads
 * a scrolling log. The constructor lays out the components, registers the listeners and fills the
 * server combo, then installs the panel as the deployer's logger so deployer output lands in the
 * log area. Slow work runs on RunThread background threads, which mark the wizard busy, run one
 * operation code and refresh the list. Button listeners set deployUrl, undeployUrl or
 * currentServer on the event thread just before starting a thread, which then reads them.
 */
package solberel.ide.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.controller.ServerManager;
import solberel.ide.deploy.Deployer;
import solberel.ide.model.Constants;
import solberel.ide.model.JRunServer;
import solberel.ide.model.JRunWizardLogger;
import solberel.ide.util.JRunStartUtils;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * The deployer panel to deploy bean jars  to jrun servers.
 */
public class DeployerPanel extends JPanel implements JRunWizardLogger  {

   /**
    * Wizard window used for showing messages, for the busy state and as parent of the file chooser
    * dialogs.
    */
   private JRunWizard wizardui = null;
   private JRunWizardManager wizmgr = null;

   private JLabel jrunServersLbl = new JLabel(RB.getString(DeployerPanel.class, "UI_DEPLOYER_LBL_SERVER"));
   private JComboBox jrunServersCombo = new JComboBox();

   /**
    * Makes the jar and directory radio buttons exclusive; the deploy listener uses whichever is
    * selected to decide what to deploy.
    */
   private ButtonGroup deployGroup = new ButtonGroup();
   private JRadioButton beansJarRadBtn = new JRadioButton(RB.getString(DeployerPanel.class, "UI_DEPLOYER_RAD_JARFILE"));
   private JTextField beansJarFld  = new JTextField(25);
   private JButton beansJarBtn = new JButton("...");

   private JRadioButton openDirRadBtn = new JRadioButton(RB.getString(DeployerPanel.class, "UI_DEPLOYER_RAD_OPENDIR"));
   private JTextField openDirFld  = new JTextField(25);
   private JButton openDirBtn = new JButton("...");

   private JButton deployBtn = new JButton(RB.getString(DeployerPanel.class, "UI_DEPLOYER_BTN_DEPLOY"));

   private JLabel deployedBeansLbl = new JLabel(RB.getString(DeployerPanel.class, "UI_DEPLOYER_LBL_DEPLOYEDURL"));
   /**
    * Backing model of the deployed list; loadDeployedURLs clears and refills it through
    * invokeLater.
    */
   DefaultListModel deployedBeansModel = new DefaultListModel();
   private JList deployedBeansList = new JList(deployedBeansModel);
   private JScrollPane deployedBeansScroll = new JScrollPane(deployedBeansList);
   private JButton undeployBtn = new JButton(RB.getString(DeployerPanel.class, "UI_DEPLOYER_BTN_UNDEPLOY"));

   private JLabel logDetailsLbl = new JLabel(RB.getString(DeployerPanel.class, "UI_DEPLOYER_LBL_SERVERLOG"));
   private JTextArea logArea = new JTextArea(10, 30);
   private JScrollPane logScroll = new JScrollPane(logArea);
   private JButton clearLogBtn = new JButton(RB.getString(DeployerPanel.class, "UI_COMMON_CLEAR"));

   private Insets smallInsets = new Insets(0, 1, 0, 1);
   /**
    * One chooser serves both browse buttons, so each button sets its own selection mode and start
    * directory before showing it.
    */
   JFileChooser dirChooser = new JFileChooser();

   private Deployer deployer = null;
   private ServerManager svrMgr = null;
   /**
    * Set by the deploy listener and read by the DEPLOY branch of RunThread.run.
    */
   private String deployUrl = "";
   /**
    * Set from the list selection by the undeploy listener and read by the UNDEPLOY branch of
    * RunThread.run.
    */
   private String undeployUrl = null;
   private JRunServer currentServer = null;

   /**
    * Operation codes for RunThread, compared with == in run; the five values are distinct.
    */
   public static int DEPLOY = 0x01;
   public static int UNDEPLOY = 0x02;
   public static int LOAD = 0x03;
   public static int START = 0x04;
   public static int STOP = 0x05;

   /**
    * The constructor of DeployerPanel
    * @param wizard  The reference to JRunWizard
    * @param wizmgr The JRunWizardManager instance.
    */
   public DeployerPanel(JRunWizard wizard, JRunWizardManager wizmgr) {

      wizardui = wizard;
      this.wizmgr  = wizmgr;
      // wizmgr must be non-null here, since both collaborators are taken from it at once.
      deployer = wizmgr.getDeployer();
      svrMgr =  wizmgr.getServerManager();

      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20), BorderFactory.createEtchedBorder()));
      Font boldFont = new Font("Dialog", Font.BOLD, 11);

      beansJarBtn.setMargin(smallInsets);
      beansJarBtn.setFont(boldFont);
      beansJarBtn.setVerticalAlignment(SwingConstants.TOP);
      deployBtn.setMargin(smallInsets);
      openDirBtn.setMargin(smallInsets);
      openDirBtn.setFont(boldFont);
      openDirBtn.setVerticalAlignment(SwingConstants.TOP);
      clearLogBtn.setMargin(smallInsets);
      logArea.setFont(JRunWizard.DUMMYFIELD.getFont());
      logArea.setEditable(false);
      undeployBtn.setMargin(smallInsets);
      deployedBeansList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      deployedBeansList.setVisibleRowCount(3);

      deployGroup.add(beansJarRadBtn);
      deployGroup.add(openDirRadBtn);

      // Listeners are registered before loadServers fills the combo; the setItem flag keeps the
      // combo's listener from reacting to that filling.
      init();
      addUIListeners();
      loadServers();
      //now set the logger of the deployer
      deployer.setLogger(this);
   }

   /**
    * This method loads the deployed URLs of the selected JRunServer.
    *
    */
   private void loadDeployedURLs() {
      // Read on the background thread that calls this method; the server is null if the combo is
      // empty.
      JRunServer server = (JRunServer)jrunServersCombo.getSelectedItem();
      deployer.setServer(server);
      // Cleared before listing, so a failed listing leaves the list empty rather than showing
      // another server's URLs. The list is changed on the event thread only.
      SwingUtilities.invokeLater(deployedBeansModel::clear);
      try {
         String[] allBeans = deployer.listDeployedURLs();
         // invokeLater runs tasks in the order they were posted, so these additions always follow
         // the clear queued above.
         SwingUtilities.invokeLater(() -> {
            for (int i = 0; i < allBeans.length; i++) {
               deployedBeansModel.addElement(allBeans[i]);
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
         wizardui.showMessage(e.getLocalizedMessage());
      }
   }

   /**
    * This method layouts the components on the panel.
    *
    */
   private void init() {
      // Rows: 1 server, 2 and 3 deploy sources with the deploy button beside both, 5 list label, 6
      // list with the undeploy button, 7 clear button, 8 log. The one gbc object is reused, so
      // each add changes only the fields that differ and the rest carry over from the previous
      // add.
      setLayout(new GridBagLayout());

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 1; gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets(10, 10, 10, 0);
      add(jrunServersLbl, gbc);
      gbc.gridx = 2;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(10, 0, 10, 10);
      add(jrunServersCombo, gbc);

      gbc.gridx = 1; gbc.gridy = 2;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 10, 5, 0);
      add(beansJarRadBtn, gbc);
      gbc.gridx = 2;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 0, 5, 0);
      add(beansJarFld, gbc);
      gbc.gridx = 3;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 5, 5, 10);
      add(beansJarBtn, gbc);

      gbc.gridx = 1; gbc.gridy = 3;
      gbc.insets = new Insets(0, 10, 0, 0);
      add(openDirRadBtn, gbc);
      gbc.gridx = 2;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 0, 0, 0);
      add(openDirFld, gbc);
      gbc.gridx = 3;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 5, 0, 10);
      add(openDirBtn, gbc);

      gbc.gridx = 4; gbc.gridy = 2;
      // The deploy button spans rows 2 and 3; gridheight goes back to 1 before the list is added.
      gbc.gridheight = 2;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(0, 0, 10, 10);
      add(deployBtn, gbc);

      gbc.gridx = 1; gbc.gridy = 6;
      gbc.gridwidth = 3;
      gbc.gridheight = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 10, 10, 0);
      add(deployedBeansScroll, gbc);
      gbc.gridx = 4;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 0, 10, 10);
      add(undeployBtn, gbc);

      gbc.gridx = 1; gbc.gridy = 8;
      gbc.gridwidth = 4;
      // Only the log area has nonzero weights, so it takes all extra space when the panel grows;
      // the weights are reset to 0 for the clear button.
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 10, 10, 10);
      add(logScroll, gbc);
      gbc.gridx = 4; gbc.gridy = 7;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHEAST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 0, 0, 10);
      add(clearLogBtn, gbc);

      gbc.gridx = 1; gbc.gridy = 5;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets(0, 10, 0, 0);
      add(deployedBeansLbl, gbc);
   }

   /**
    * True while loadServers refills the combo, because removeAllItems and addItem fire action
    * events. It starts true and is cleared only after the combo has been filled.
    */
   private boolean setItem = true;

   /**
    * This is the ActionListener instance used to listen to selection of
    * servers in the servers combo box.
    */
   private ActionListener serversComboListener = new ActionListener()  {

         public void actionPerformed(ActionEvent e)  {
            if (setItem) {
               return;
            }

            // Records the new server and starts a LOAD thread, which refreshes the deployed list
            // off the event thread.
            currentServer = (JRunServer)jrunServersCombo.getSelectedItem();
            RunThread loadBeansThread = new RunThread(LOAD);
            loadBeansThread.start();
         }
      };

   /**
    * This method adds the UI listeners to various components.
    *
    */
   private void addUIListeners()    {

      deployedBeansList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               // Fires on any selection change, including clearSelection; the undeploy listener
               // therefore disables the button after clearing the selection.
               undeployBtn.setEnabled(true);
            }
         });

      beansJarRadBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               // Each radio button enables its own field and browse button and disables the other
               // pair.
               Util.setTextEnable(beansJarFld, true);
               beansJarBtn.setEnabled(true);

               Util.setTextEnable(openDirFld, false);
               openDirBtn.setEnabled(false);
            }
         });

      openDirRadBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               Util.setTextEnable(openDirFld, true);
               openDirBtn.setEnabled(true);

               Util.setTextEnable(beansJarFld, false);
               beansJarBtn.setEnabled(false);
            }
         });

      deployBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               // If neither radio button is selected, neither branch runs and the click does
               // nothing.
               if (beansJarRadBtn.isSelected()) {
                  String jarfile = beansJarFld.getText();
                  if (jarfile == null || jarfile.length() <= 0) {
                     wizardui.showMessage(RB.getString(DeployerPanel.class, "NO_JAR_FILE_CHOSEN"));
                     return;
                  }
                  JRunServer server = (JRunServer)jrunServersCombo.getSelectedItem();
                  deployer.setServer(server);
                  deployUrl = "file://localhost/"+jarfile;
                  RunThread deployThread = new RunThread(DEPLOY);
                  deployThread.start();
               } else if (openDirRadBtn.isSelected()) {
                  String dir = openDirFld.getText();
                  if (dir == null || dir.length() <= 0) {
                     wizardui.showMessage(RB.getString(DeployerPanel.class, "NO_DIR_CHOSEN"));
                     return;
                  }
                  try {
                     File openDir = new File(dir);
                     // Runs before the server and URL are set; if it throws, no thread starts and
                     // the message is both logged and shown.
                     wizmgr.prepareOpenDirectoryDeploy(openDir);
                     JRunServer server = (JRunServer)jrunServersCombo.getSelectedItem();
                     deployer.setServer(server);
                     deployUrl = "file://localhost/"+dir;
                     RunThread deployThread = new RunThread(DEPLOY);
                     deployThread.start();
                  } catch (Exception ex) {
                     logError(ex.getMessage());
                     wizardui.showMessage(ex.getMessage());
                  }
               }
            }
         });

      undeployBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               JRunServer server = (JRunServer)jrunServersCombo.getSelectedItem();
               deployer.setServer(server);
               // Null when nothing is selected, and then no thread is started.
               undeployUrl = (String)deployedBeansList.getSelectedValue();
               if (undeployUrl == null) {
                  return;
               }
               RunThread undeployThread = new RunThread(UNDEPLOY);
               undeployThread.start();
               // Must come before disabling the button, since clearing fires valueChanged, which
               // enables it again.
               deployedBeansList.clearSelection();
               undeployBtn.setEnabled(false);
            }
         });

      // Here are the listeners for the buttons that
      // open up the file choosers to choose the jar file or the open directory.
      // The selected path is then shown in the textfield.

      beansJarBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               // Directories are selectable so the user can move through folders, but only a
               // regular file is put in the field.
               dirChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
               try {
                  dirChooser.setCurrentDirectory(wizmgr.getOutputDirectory());
               } catch (Exception ex) {}
               int returnVal = dirChooser.showDialog(wizardui, RB.getString(DeployerPanel.class, "UI_COMMON_SELECT"));
               if (returnVal == JFileChooser.APPROVE_OPTION)  {
                  File file = dirChooser.getSelectedFile();
                  if (file.isFile()) {
                     beansJarFld.setText(file.getAbsolutePath());
                  }
               }
            }
         });

      openDirBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
               try {
                  File outputDir = wizmgr.getOutputDirectory();
                  // Starts one level above the output directory when that parent exists, and falls
                  // back to the output directory itself.
                  File parent = outputDir.getParentFile();
                  if (parent != null && parent.isDirectory()) {
                     dirChooser.setCurrentDirectory(parent);
                  } else {
                     dirChooser.setCurrentDirectory(outputDir);
                  }
               } catch (Exception ex) {}
               int returnVal = dirChooser.showDialog(wizardui, RB.getString(DeployerPanel.class, "UI_COMMON_SELECT"));
               if (returnVal == JFileChooser.APPROVE_OPTION)  {
                  File file = dirChooser.getSelectedFile();
                  if (file.isDirectory()) {
                     openDirFld.setText(file.getAbsolutePath());
                  }
               }
            }
         });

      clearLogBtn.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
               logArea.setText("");
            }
         });

      // Add listener to the servers combo box
      jrunServersCombo.addActionListener(serversComboListener);

   }

   /**
    * This method is used  to enable, disable the components
    * depending on whether the servers are available or not.
    *
    * @param enable If true the components are set to enabled mode else disabled mode
    */
   private void setUIState(boolean enable) {
      // After the whole panel is switched, the text fields and browse buttons stay disabled either
      // way; they become usable only when a radio button is clicked.
      Util.setUIState(this, enable, enable);

      Util.setTextEnable(beansJarFld, false);
      beansJarBtn.setEnabled(false);

      Util.setTextEnable(openDirFld, false);
      openDirBtn.setEnabled(false);

   }

   /**
    * This method is used load the servers..
    *
    */
   private void loadServers() {

      try {
         setItem = true;
         setUIState(false);
         jrunServersCombo.removeAllItems();
         JRunServer[] servers = wizmgr.listServers();

         // With no servers, the panel stays disabled and setItem stays true, so the combo's
         // listener ignores any later events.
         if (servers == null || servers.length <= 0) {
            wizardui.showMessage(RB.getString(DeployerPanel.class, "NO_JRUN_SERVERS"));
            return;
         }

         setUIState(true);
         for (int i = 0; i < servers.length; i++) {
            jrunServersCombo.addItem(servers[i]);
         }
         // No LOAD thread is started here; the deployed list is fetched only when the combo fires
         // an action event after setItem has been cleared.
         currentServer = (JRunServer)jrunServersCombo.getSelectedItem();
         setItem = false;
      } catch (Exception e) {
         Util.debug(e);
         wizardui.showMessage(RB.getString(DeployerPanel.class, "SERVER_LIST_ERROR",  e.getMessage()));
         setUIState(false);
      }

   }

   /**
    * This method is called to start the server in a separate thread
    */
   public void startServer(JRunServer server) {
      try {
         logMessage(RB.getString(this, "STARTING_SERVER"));
         // A stopped server is started and any other status leads to a restart; a failure goes to
         // a message dialog instead of the log.
         if (JRunStartUtils.getStatus(server.getLocation()) == JRunStartUtils.STOPPED) {
            JRunStartUtils.start(server.getName(), server.getLocation(), server.getHome());
         } else {
            JRunStartUtils.restart(server.getName(), server.getLocation(), server.getHome());
         }
         logMessage(RB.getString(this, "STARTED_SERVER"));
      } catch (Exception e) {
         wizardui.showMessage(e.getMessage());
      }
   }

   /**
    * This method is called to stop the server in a separate thread
    */
   public void stopServer(JRunServer server) {
      try {
         logMessage(RB.getString(this, "STOPPING_SERVER"));
         // A server that is already stopped is left alone, yet the stopped message is logged in
         // both cases.
         if (JRunStartUtils.getStatus(server.getLocation()) != JRunStartUtils.STOPPED) {
            JRunStartUtils.stop(server.getName(), server.getLocation(), server.getHome());
         }
         logMessage(RB.getString(this, "STOPPED_SERVER"));
      } catch (Exception e) {
         wizardui.showMessage(e.getMessage());
      }
   }

   /* Implementing JRunWizardLogger methods .*/

   public void logMessage(String message) {
      // Each logging method appends one line and moves the caret to the end, so the scroll pane
      // follows the newest line.
      logArea.append(message+Constants.NEWLINE);
      logArea.setCaretPosition(logArea.getText().length());
   }

   public void logWarning(String warning) {
      logArea.append(warning+Constants.NEWLINE);
      logArea.setCaretPosition(logArea.getText().length());
   }

   public void logException(Throwable throwable) {
      // Only the throwable's message is written, not its stack trace.
      logArea.append(throwable.getMessage()+Constants.NEWLINE);
      logArea.setCaretPosition(logArea.getText().length());
   }

   public void logException(String message, Throwable throwable) {
      // Only the given text is written; the throwable itself is not logged.
      logArea.append(message+Constants.NEWLINE);
      logArea.setCaretPosition(logArea.getText().length());
   }


   public void logError(String error) {
      logArea.append(error+Constants.NEWLINE);
      logArea.setCaretPosition(logArea.getText().length());
   }


   /**
    * A new thread is made for each operation. Operations started close together can run at the
    * same time and share the deployer and the URL fields.
    */
   private class RunThread extends Thread {
      int operation = DEPLOY;

      public RunThread(int oper) {
         operation = oper;
      }
      public void run() {
         try {
            // Busy is set before the work and cleared on both the normal and the exception path.
            wizardui.setBusy(true);
            if (operation == DEPLOY) {
               deployer.deploy(deployUrl);
               // Deploy and undeploy both refresh the list, so it shows the server's state after
               // the change.
               loadDeployedURLs();
            } else if (operation == UNDEPLOY) {
               deployer.undeploy(undeployUrl);
               loadDeployedURLs();
            } else if (operation == LOAD) {
               loadDeployedURLs();
            } else if (operation == START) {
               startServer(currentServer);
            } else if (operation == STOP) {
               stopServer(currentServer);
            }
            wizardui.setBusy(false);
         } catch (Exception ex) {
            ex.printStackTrace();
            wizardui.setBusy(false);
            wizardui.showMessage(ex.getMessage());
         }
      }
   }

}
