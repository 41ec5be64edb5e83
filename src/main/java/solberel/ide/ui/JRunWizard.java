/*
 * Builds and runs the main Swing window of a wizard for editing, packaging and deploying beans.
 * There is one frame, created lazily, that shows eight panels one at a time in a card layout.
 * During construction the frame copies saved settings from a properties file in the user's home
 * directory into system properties, looks for a server root directory, reads help URLs, and
 * registers itself with a central manager. Toolbar toggle buttons and Actions-menu items share the
 * same Action objects. Each of these Actions selects its button, shows its card and updates the
 * help URL. Projects and archives are switched through dialogs that first offer to save unsaved
 * edits and then install a new integrator. Installing the integrator pushes the manager's project
 * into the panels. The static standalone and external-VM flags must be set before the frame is
 * first built: the constructor reads them to decide which controls to add, and close reads them to
 * decide whether to exit.
 */
package solberel.ide.ui;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import solberel.ide.DefaultIntegrator;
import solberel.ide.Integrator;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBean;
import solberel.ide.util.JRunWizardException;
import solberel.ide.util.Util;
import solberel.ide.webservices.ui.WebServicesPanel;
import solberel.kernel.JRun;
import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.ui.BusyJFrame;

/**
 * Creates the Main wizard.
 */
public final class JRunWizard extends BusyJFrame implements JRunWizardUI
{
    /**
     * Jar name passed to Util.getJarDir in loadProperties; the parent of that directory is then
     * tested as a server root.
     */
    public static final String JRUNWIZARD_JAR = "jrunwizard.jar";
    public static final JTextField DUMMYFIELD = new JTextField();

    /**
     * Used as the frame title, and as the prefix of the title set when a project is chosen, giving
     * "<title> - [<project>]".
     */
    public static final String JRUNWIZARD_TITLE =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_TITLE");

    /**
     * Lazily created single instance. openArchive, convertArchiveToProject and chooseProject also
     * report errors through this static field rather than through this.
     */
    private static JRunWizard wizard = null;
    
    /**
     * The JRunWizard is a singleton.
     */
    public static JRunWizard getJRunWizard()
    {
        // If the constructor throws, the stack trace is printed and null is returned. The field
        // stays null, so a later call tries to construct again.
        try
        {
            if (wizard == null)
            {
                wizard = new JRunWizard();
            }
            
            return wizard;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Indicates the type of integrator that will be plugged into a wizard.
     * False by default; set to true for stand alone usage.
     */
    public static boolean isDefaultIntegrator = false;
    
    /**
     * Must be called before the first getJRunWizard. The constructor and addMenuBar read the flag
     * to add the project, archive, compile and view-files controls, and saveProjectProperties
     * writes only when it is true. main sets it to true.
     */
    public static void setDefaultIntegrator(boolean isDefault)
    {
        isDefaultIntegrator = isDefault;
    }
    
    /**
     * Action labels
     */
    private static final String EJB =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_EJB");
        
    /**
     * Each label also names the card under which its panel is added to mainpane and shown by its
     * action. The eight panel labels must therefore differ from one another for cards.show to
     * reach each panel.
     */
    private static final String ASSEMBLY =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_ASSEMBLY");
        
    private static final String RELATIONSHIPS =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_RELATIONSHIPS");
        
    private static final String PACKAGE =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_PACKAGE");
        
    private static final String DEPLOY =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_DEPLOY");
        
    private static final String HELP =
        RB.getString(JRunWizard.class, "UI_COMMON_HELP");
        
    private static final String SAVE =
        RB.getString(JRunWizard.class, "UI_COMMON_SAVE");
        
    private static final String PROJECTS =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_PROJECTS");
        
    private static final String WEBSERVICES =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_WEBSERVICES");
        
    private static final String EXIT =
        RB.getString(JRunWizard.class, "UI_COMMON_EXIT");
        
    private static final String VIEWFILES =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_VIEWFILES");

    private static final String OPENARCHIVE =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_OPENARCHIVE");
        
    private static final String ARCHIVETOPROJECT =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_ARCHIVETOPROJECT");
        
    private static final String COMPILE =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_COMPILE");

    /**
     * The about dialog in aboutEDWAction uses this same resource key as its message text, so the
     * menu label and the dialog text are the same string.
     */
    private static final String ABOUTEDW =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_ABOUTEDW");
        
    private static final String TUTORIAL =
        RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_TUTORIAL");

    /**
     * Indicates whether the wizard runs in an external VM.
     * False by default; when false, closing the wizard exits the VM.
     */
    private static boolean externalVM = false;
    
    /**
     * Set to true from command line.
     */
    public static void setExternalVM(boolean isExternal)
    {
        // When false, close disposes the frame and then calls System.exit. startWizard sets it to
        // true when the system property externalVM is exactly "true".
        externalVM = isExternal;
    }
    
    /**
     * The current integrator for this wizard.
     */
    private Integrator integrator = null;
    
    /**
     * Retrieve the current integrator or null if none exists.
     */
    public Integrator getIntegrator()
    {
        return integrator;
    }
    
    /**
     * Set the integrator for use within the wizard.
     * The project associated with this integrator will be
     * set.
     */
    public void setIntegrator(Integrator integrator)
    {
        // setEJBProject reads wizmgr.getEJBProject() after the manager has been handed the
        // integrator, so these two calls must stay in this order.
        this.integrator = integrator;
        wizmgr.setIntegrator(integrator);
        setEJBProject();
    }
    
    /**
     * Returns the current project wizard is working
     * on.
     */
    public String getCurrentProject()
    {
        // Returns null both when there is no integrator and when the integrator throws while
        // reporting its project.
        try
        {
            if (integrator == null)
            {
                return null;
            }
            
            return integrator.getCurrentProject();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /** The Central Controller class **/
    private JRunWizardManager wizmgr = null;

    /**
     * Registered in the constructor as the lookup manager's authenticator, before any panel is
     * built.
     */
    private AuthenticatePanel authPanel = new AuthenticatePanel();
    
    private EJBPanel ejbpanel = null;
    private AssemblyDescriptorPanel assemblyPanel = null;
    private DeployerPanel deployerPanel = null;
    private PackagerPanel packagerPanel = null;
    private RelationshipsPanel relationshipsPanel = null;
    private WebServicesPanel webservicesPanel = null;
    private ViewFilesPanel viewfilesPanel = null;
    private CompilePanel compilePanel = null;
    
    /**
     * Main Toolbar buttons
     */
    private JToggleButton ejbBtn = null;
    /**
     * The toggle buttons are joined in one ButtonGroup, so only one stays selected. Each panel
     * action selects its own button, which keeps the toolbar in step when the menu is used
     * instead.
     */
    private JToggleButton assemblyBtn = null;
    private JToggleButton deployBtn = null;
    private JToggleButton packagerBtn = null;
    private JToggleButton relationshipsBtn = null;
    private JToggleButton webservicesBtn = null;
    private JToggleButton viewfilesBtn = null;
    private JToggleButton compileBtn = null;
    /**
     * Its enabled state follows setBrowserCommand: it is disabled when a null command is set.
     */
    private JButton helpBtn = null;
    private JButton saveBtn = null;
    private JButton projectsBtn = null;
    private JButton openArchiveBtn = null;

    /**
     * Main Menu items
     */
    private JMenu fileMenu = new JMenu(RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_FILE"));
    /**
     * The text given here is replaced in addMenuBar: setAction configures each item's label and
     * enabled state from its Action.
     */
    private JMenuItem openMItem = new JMenuItem(OPENARCHIVE);
    private JMenuItem projMItem = new JMenuItem(PROJECTS);
    private JMenuItem archprojMItem = new JMenuItem(ARCHIVETOPROJECT);
    private JMenuItem saveMItem = new JMenuItem(SAVE);
    private JMenuItem exitMItem = new JMenuItem(EXIT);
    
    private JMenu actionsMenu = new JMenu(RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_ACTIONS"));
    private JMenuItem ejbMItem = new JMenuItem(EJB);
    private JMenuItem assemblyMItem = new JMenuItem(ASSEMBLY);
    private JMenuItem packageMItem = new JMenuItem(PACKAGE);
    private JMenuItem deployMItem = new JMenuItem(DEPLOY);
    private JMenuItem wsMItem = new JMenuItem(WEBSERVICES);
    private JMenuItem viewfilesMItem = new JMenuItem(VIEWFILES);
    private JMenuItem relationshipsMItem = new JMenuItem(RELATIONSHIPS);
    private JMenuItem compileMItem = new JMenuItem(COMPILE);
    
    private JMenu helpMenu = new JMenu(RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_HELP"));
    private JMenuItem contentsMItem = new JMenuItem(RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_CONTENTS"));
    private JMenuItem tutorialMItem = new JMenuItem(RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_TUTORIAL"));
    private JMenuItem aboutMItem = new JMenuItem(ABOUTEDW);
    
    /**
     * Main toolbar
     */
    private Insets smallInsets = new Insets(0, 1, 0, 1);
    
    /**
     * URL to help index.
     */
    private String currentHelpUrl = "";
    
    /**
     * Main Actions
     */
    private Action aboutEDWAction =
        new AbstractAction(ABOUTEDW)
        {
            // Shows a plain modal dialog with an empty title whose message is the same localized
            // string as the menu label.
            public void actionPerformed(ActionEvent ae)
            {
                String message =
                    RB.getString(JRunWizard.class, "UI_JRUNWIZARD_MNU_ABOUTEDW");
                
                JOptionPane.showMessageDialog(JRunWizard.this,
                    message, "", JOptionPane.PLAIN_MESSAGE);
            }
        };
    
    /**
     * The tutorial URL comes from the TUTORIAL_URL help key; buildHelpUrl falls back to the
     * DEFAULT key when TUTORIAL_URL is missing or empty.
     */
    private Action tutorialAction =
        new AbstractAction(TUTORIAL)
        {
            public void actionPerformed(ActionEvent ae)
            {
                showHelp(buildHelpUrl("TUTORIAL_URL"));
            }
        };
    
    /**
     * Same path as closing the window: close saves properties and may exit the VM.
     */
    private Action exitAction =
        new AbstractAction(EXIT)
        {
            public void actionPerformed(ActionEvent ae)
            {
                close();
            }
        };
            
    private Action projectsAction =
        new AbstractAction(PROJECTS)
        {
            public void actionPerformed(ActionEvent ae)
            {
                chooseProject();
            }
        };
    
    private Action saveAction =
        new AbstractAction(SAVE)
        {
            public void actionPerformed(ActionEvent ae)
            {
                saveProject();
            }
        };
    
    /**
     * Opens whatever currentHelpUrl holds. That value is last set when a panel was switched, and
     * is set from the DEFAULT key at the end of construction.
     */
    private Action helpAction =
        new AbstractAction(HELP, loadToolbarIcon("help.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                showHelp(currentHelpUrl);
            }
        };
    
    private Action openArchiveAction =
        new AbstractAction(OPENARCHIVE)
        {
            public void actionPerformed(ActionEvent ae)
            {
                openArchive();
            }
        };
    
    private Action archiveProjectAction =
        new AbstractAction(ARCHIVETOPROJECT)
        {
            public void actionPerformed(ActionEvent ae)
            {
                convertArchiveToProject();
            }
        };
    
    /**
     * Serves both as the toggle button's listener and as the menu item's Action. Selecting the
     * button first lets a menu choice move the toolbar selection too. The card is shown by its
     * label, and the help key names an entry in help.properties.
     */
    private Action ejbAction =
        new AbstractAction(EJB, loadToolbarIcon("ejb.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                ejbBtn.setSelected(true);
                cards.show(mainpane, EJB);
                setCurrentHelpItem("EJB");
            }
        };
    
    /**
     * Same pattern as ejbAction, but the help key ASSEMBLYDESCRIPTOR differs from the card label.
     */
    private Action assemblyAction =
        new AbstractAction(ASSEMBLY, loadToolbarIcon("assembly.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                assemblyBtn.setSelected(true);
                cards.show(mainpane, ASSEMBLY);
                setCurrentHelpItem("ASSEMBLYDESCRIPTOR");
            }
        };
    
    private Action packageAction =
        new AbstractAction(PACKAGE, loadToolbarIcon("package.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                packagerBtn.setSelected(true);
                cards.show(mainpane, PACKAGE);
                setCurrentHelpItem("PACKAGE");
            }
        };
            
    private Action deployAction =
        new AbstractAction(DEPLOY, loadToolbarIcon("deploy.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                deployBtn.setSelected(true);
                cards.show(mainpane, DEPLOY);
                setCurrentHelpItem("DEPLOY");
            }
        };
    
    private Action relationshipsAction =
        new AbstractAction(RELATIONSHIPS, loadToolbarIcon("relationships.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                relationshipsBtn.setSelected(true);
                cards.show(mainpane, RELATIONSHIPS);
                setCurrentHelpItem("RELATIONSHIPS");
            }
        };
    
    private Action webservicesAction =
        new AbstractAction(WEBSERVICES, loadToolbarIcon("webservices.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                webservicesBtn.setSelected(true);
                cards.show(mainpane, WEBSERVICES);
                setCurrentHelpItem("WEBSERVICES");
            }
        };
    
    private Action viewfilesAction =
        new AbstractAction(VIEWFILES, loadToolbarIcon("view.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                viewfilesBtn.setSelected(true);
                cards.show(mainpane, VIEWFILES);
                setCurrentHelpItem("VIEWFILES");
            }
        };

    /**
     * The compile card is always added to mainpane. Its button and menu item, however, exist only
     * in standalone mode, so this action is reachable only there.
     */
    private Action compileAction =
        new AbstractAction(COMPILE, loadToolbarIcon("compile.gif"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                compileBtn.setSelected(true);
                cards.show(mainpane, COMPILE);
                setCurrentHelpItem("COMPILE");
            }
        };
            
    /* Main pane */
    JPanel mainpane = new JPanel();
    /**
     * Each panel is added to mainpane under its label; the panel actions pass the same label to
     * cards.show.
     */
    CardLayout cards = new CardLayout();

    /**
     * Help URL property file.
     */
    private static Properties helpprops = new Properties();
    
    /**
     * Returns the value for the help URL key.
     */
    public static String getHelpProperty(String key)
    {
        // Returns null for an unknown key, and for every key until the constructor has loaded
        // help.properties into the shared static table.
        return (String)helpprops.get(key);
    }

    /**
     * The singleton path passes a null integrator, so no project is set until setIntegrator is
     * called later.
     */
    private  JRunWizard() throws JRunWizardException
    {
        this(null);
    }

    /**
     * The command used to launch a browser.
     */
    private String browserCommand = null;
    /**
     * Called from the constructor only after helpBtn exists. A null command shows a message and
     * disables only the toolbar button. The Help menu item still runs helpAction, and on a
     * non-Windows OS that path reaches this method again with null.
     */
    public void setBrowserCommand(String command)
    {
        if (command == null)
        {
            showMessage(RB.getString(JRunWizard.class, "NO_BROWSER_COMMAND"));
            helpBtn.setEnabled(false);
        }
        else
        {
            helpBtn.setEnabled(true);
        }
        browserCommand = command;
    }
    
    /**
     * Creates an ImageIcon for the toolbar buttons.
     */
    private static Icon loadToolbarIcon(String name)
    {
        // Looks up the image at a classpath-root-relative path. A missing image gives null, so the
        // button or Action gets no icon. This is called from Action field initializers, which run
        // before the constructor body.
        URL url = JRunWizard.class.getClassLoader().getResource("solberel/ide/ui/" + name);
        if (url != null)
        {
            return new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
        }
        
        return null;
    }

    /**
     * The private constructor for the JRunWizard
     */
    private JRunWizard(Integrator integ) throws JRunWizardException
    {
        // Field initializers, including props and the Actions, have already run at this point.
        // loadProperties must come before the later steps, because it fills system properties such
        // as jrunwizard.dir and browser.command that buildHelpUrl and the browser check read. It
        // may also show a directory dialog.
        super(JRUNWIZARD_TITLE);

        URL url = JRunWizard.class.getClassLoader().getResource("solberel/ide/jrun_logo.gif");
        if (url != null)
        {
            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }
        
        loadProperties();
        loadHelpProperties();

        integrator = integ;

        /*
         * Obtain the wizard manager and register this UI and the
         * authenticator with it.
         */
        wizmgr = JRunWizardManager.getJRunWizardManager();
        // The UI is registered with the manager before the panels are built, and each panel
        // receives the same manager.
        wizmgr.setWizardUI(this);
        wizmgr.getLookupManager().setAuthenticator(authPanel);
        
        // if a non null integrator set the project on wizmgr
        if (integrator != null)
        {
            setIntegrator(integrator);
        }

        /* Instantiate Panels */
        ejbpanel = new EJBPanel(this, wizmgr);
        // Each panel receives this frame and the shared manager.
        assemblyPanel = new AssemblyDescriptorPanel(this, wizmgr);
        deployerPanel = new DeployerPanel(this, wizmgr);
        packagerPanel = new PackagerPanel(this, wizmgr);
        relationshipsPanel = new RelationshipsPanel(this, wizmgr);
        webservicesPanel = new WebServicesPanel(this, wizmgr);
        viewfilesPanel = new ViewFilesPanel(this, wizmgr);
        compilePanel = new CompilePanel(this, wizmgr);
        
        /**
         * Initialize Main Toolbar Buttons
         */
        saveBtn = new JButton(loadToolbarIcon("save.gif"));
        saveBtn.setToolTipText(RB.getString(JRunWizard.class, "UI_JRUNWIZARD_TOOLTIP_SAVE"));
        saveBtn.setMargin(smallInsets);
        
        helpBtn = new JButton(loadToolbarIcon("help.gif"));
        helpBtn.setToolTipText(HELP);
        helpBtn.setMargin(smallInsets);

        projectsBtn = new JButton(loadToolbarIcon("projects.gif"));
        projectsBtn.setToolTipText(PROJECTS);
        projectsBtn.setMargin(smallInsets);

        openArchiveBtn = new JButton(loadToolbarIcon("open.gif"));
        openArchiveBtn.setToolTipText(OPENARCHIVE);
        openArchiveBtn.setMargin(smallInsets);

        ejbBtn = new JToggleButton(loadToolbarIcon("ejb.gif"));
        ejbBtn.setToolTipText(EJB);
        
        assemblyBtn = new JToggleButton(loadToolbarIcon("assembly.gif"));
        assemblyBtn.setToolTipText(ASSEMBLY);
        
        packagerBtn = new JToggleButton(loadToolbarIcon("package.gif"));
        packagerBtn.setToolTipText(PACKAGE);
        
        deployBtn = new JToggleButton(loadToolbarIcon("deploy.gif"));
        deployBtn.setToolTipText(DEPLOY);
        
        relationshipsBtn = new JToggleButton(loadToolbarIcon("relationships.gif"));
        relationshipsBtn.setToolTipText(RELATIONSHIPS);
        
        webservicesBtn = new JToggleButton(loadToolbarIcon("webservices.gif"));
        webservicesBtn.setToolTipText(WEBSERVICES);
        
        viewfilesBtn = new JToggleButton(loadToolbarIcon("view.gif"));
        viewfilesBtn.setToolTipText(VIEWFILES);
        
        compileBtn = new JToggleButton(loadToolbarIcon("compile.gif"));
        compileBtn.setToolTipText(COMPILE);
        
        ejbBtn.setMargin(smallInsets);
        assemblyBtn.setMargin(smallInsets);
        relationshipsBtn.setMargin(smallInsets);        
        packagerBtn.setMargin(smallInsets);
        deployBtn.setMargin(smallInsets);
        webservicesBtn.setMargin(smallInsets);
        viewfilesBtn.setMargin(smallInsets);
        compileBtn.setMargin(smallInsets);
        
        // The EJB panel is the first card added, so CardLayout shows it initially; selecting
        // ejbBtn matches that card.
        ejbBtn.setSelected(true);
        
        // The group allows only one selected toggle button at a time.
        ButtonGroup btnGrp = new ButtonGroup();
        btnGrp.add(ejbBtn);
        btnGrp.add(assemblyBtn);
        btnGrp.add(relationshipsBtn);
        btnGrp.add(packagerBtn);
        btnGrp.add(deployBtn);
        btnGrp.add(webservicesBtn);
        btnGrp.add(viewfilesBtn);
        btnGrp.add(compileBtn);

        // A small fixed gap between related buttons. addSeparator() with no size uses the toolbar
        // default, and pairs of those give the wider gaps between groups.
        Dimension sepSize = new Dimension(4, 2);

        /* Layout Toolbars */
        JToolBar toolBar = new JToolBar();
        toolBar.setBorder(BorderFactory.createBevelBorder
           (BevelBorder.RAISED,
            toolBar.getBackground().brighter(),
            toolBar.getBackground(),
            toolBar.getBackground().darker(),
            toolBar.getBackground()));
        toolBar.setMargin(new Insets(8, 2, 8, 2));
        toolBar.setFloatable(false);
        
        // Project and archive buttons appear only in standalone mode.
        if (isDefaultIntegrator)
        {
            toolBar.add(projectsBtn);
            toolBar.addSeparator(sepSize);
            toolBar.add(openArchiveBtn);
            toolBar.addSeparator();
            toolBar.addSeparator();
        }
        
        toolBar.addSeparator(sepSize);
        toolBar.add(ejbBtn);
        toolBar.addSeparator(sepSize);
        toolBar.add(assemblyBtn);
        toolBar.addSeparator(sepSize);
        toolBar.add(relationshipsBtn);
        
        // In standalone mode compile sits between relationships and packaging; addMenuBar keeps
        // the same order.
        if (isDefaultIntegrator)
        {
            toolBar.addSeparator(sepSize);
            toolBar.add(compileBtn);
        }
        
        toolBar.addSeparator(sepSize);
        toolBar.add(packagerBtn);
        toolBar.addSeparator(sepSize);
        toolBar.add(deployBtn);
        toolBar.addSeparator(sepSize);
        toolBar.add(webservicesBtn);
        if (isDefaultIntegrator)
        {
            toolBar.addSeparator(sepSize);
            toolBar.add(viewfilesBtn);
        }
        toolBar.addSeparator();
        toolBar.addSeparator();
        toolBar.add(saveBtn);
        toolBar.addSeparator(sepSize);
        toolBar.add(helpBtn);

        mainpane.setLayout(cards);
        mainpane.setBorder(BorderFactory.createBevelBorder
           (BevelBorder.RAISED,
            mainpane.getBackground().brighter(),
            mainpane.getBackground(),
            mainpane.getBackground().darker(),
            mainpane.getBackground()));
        
        /* Main content pane */
        mainpane.add(EJB, ejbpanel);
        // add(String, Component) registers the name with the CardLayout. The order of cards here
        // does not need to match the toolbar order.
        mainpane.add(ASSEMBLY, assemblyPanel);
        mainpane.add(RELATIONSHIPS, relationshipsPanel);
        mainpane.add(PACKAGE, packagerPanel);
        mainpane.add(DEPLOY, deployerPanel);
        mainpane.add(WEBSERVICES, webservicesPanel);
        mainpane.add(VIEWFILES, viewfilesPanel);
        mainpane.add(COMPILE, compilePanel);

        /* Add them */
        getContentPane().add("North", toolBar);
        // The toolbar goes north and the card panel fills the centre.
        getContentPane().add("Center", mainpane);

        // set EJBProject on all panels
        setEJBProject();

        // MenuBar
    	addMenuBar();

       	// add listeners to Menu and ToolBar items
       	addUIListeners();

        // Sets the help target used before any panel is chosen.
        setCurrentHelpItem("DEFAULT");

        // browser.command may come from the command line, or from jrunwizard.props, because
        // loadProperties copies every stored key into system properties. When it is absent,
        // browserCommand stays null and helpBtn keeps its default enabled state.
        if (System.getProperty("browser.command") != null)
        {
            setBrowserCommand(System.getProperty("browser.command"));
        }

        // size the main window
        int h = mainpane.getPreferredSize().height; 
        // Caps the preferred size to the screen. Example at 1024x768 with a preferred size of
        // 700x600: 2*768/3=512 is less than 600, so h=562; 1024/2=512 is less than 700, so w=512.
        // At exactly 800x600, h becomes 550 and w becomes 2*800/3=533, whatever the preferred
        // size.
        int w = mainpane.getPreferredSize().width;
        //Small screen sizes dont seem to justify the required area 
        Dimension screensize = 
          Toolkit.getDefaultToolkit().getScreenSize();  
        if((2 * screensize.height / 3) < h )
        {
          h = (2 * screensize.height / 3 )+ 50;
        }
        if((screensize.width /2) < w )
        {
          w = (screensize.width /2);  
        }
        if(screensize.height == 600)
        {
          h = 550;    
        }
        if(screensize.width == 800)
        {
          w = (2 * screensize.width/ 3);  
        }
        setSize(w, h);
    }

    // Adds a menu bar to the main window
    private void addMenuBar()
    {
        // Called once from the constructor. The items are added to menu fields shared for the
        // frame's life, so a second call would add duplicates.
        JMenuBar mbar = new JMenuBar();

        // File menu
        if (isDefaultIntegrator)
        {
            // Project, open-archive and archive-to-project items exist only in standalone mode.
            fileMenu.add(projMItem);
            projMItem.setAction(projectsAction);
            fileMenu.add(openMItem);
            openMItem.setAction(openArchiveAction);
            fileMenu.add(archprojMItem);
            archprojMItem.setAction(archiveProjectAction);
        }
        fileMenu.add(saveMItem);
        saveMItem.setAction(saveAction);
        fileMenu.add(exitMItem);
        exitMItem.setAction(exitAction);

        mbar.add(fileMenu);

        // Actions menu
        actionsMenu.add(ejbMItem);
        ejbMItem.setAction(ejbAction);
        
        actionsMenu.add(assemblyMItem);
        assemblyMItem.setAction(assemblyAction);

        actionsMenu.add(relationshipsMItem);
        relationshipsMItem.setAction(relationshipsAction);

        if (isDefaultIntegrator)
        {
            actionsMenu.add(compileMItem);
            compileMItem.setAction(compileAction);
        }

        actionsMenu.add(packageMItem);
        packageMItem.setAction(packageAction);

        actionsMenu.add(deployMItem);
        deployMItem.setAction(deployAction);

        actionsMenu.add(wsMItem);
        wsMItem.setAction(webservicesAction);

        if (isDefaultIntegrator)
        {
            actionsMenu.add(viewfilesMItem);
            viewfilesMItem.setAction(viewfilesAction);
        }

        mbar.add(actionsMenu);

        // Help menu
        helpMenu.add(contentsMItem);
        // The Contents item shares helpAction with the help button.
        contentsMItem.setAction(helpAction);

        helpMenu.addSeparator();
        helpMenu.add(tutorialMItem);
        tutorialMItem.setAction(tutorialAction);

        helpMenu.addSeparator();
        helpMenu.add(aboutMItem);
        aboutMItem.setAction(aboutEDWAction);

        mbar.add(helpMenu);

        setJMenuBar(mbar);
    }

    // Captures the actions of the main window
    // components
    private void addUIListeners()
    {
       // The buttons only listen to the Actions and are not bound to them. Disabling an Action
       // therefore does not disable its button, which is why setUIEnabled switches both.
       ejbBtn.addActionListener(ejbAction);
       assemblyBtn.addActionListener(assemblyAction);
       packagerBtn.addActionListener(packageAction);
       deployBtn.addActionListener(deployAction);
       relationshipsBtn.addActionListener(relationshipsAction);
       webservicesBtn.addActionListener(webservicesAction);
       viewfilesBtn.addActionListener(viewfilesAction);
       compileBtn.addActionListener(compileAction);
       saveBtn.addActionListener(saveAction);
       projectsBtn.addActionListener(projectsAction);
       helpBtn.addActionListener(helpAction);
       openArchiveBtn.addActionListener(openArchiveAction);

       // Closing the window goes through close, so properties are saved and the VM may exit.
       addWindowListener(new WindowAdapter()
               {
               public void windowClosing(WindowEvent e)
               {
               close();
               }
               });

    }

    /**
     * Initializes the help URL's
     */
    private void loadHelpProperties()
    {
        // Reads help.properties from the classpath into the static table. A missing file or a read
        // error is ignored and leaves the table as it was, empty on first use.
        URL helpurl = JRunWizard.class.getClassLoader().getResource("solberel/ide/ui/help.properties");
        if (helpurl != null)
        {
            try
            {
                InputStream is = helpurl.openStream();
                helpprops.load(is);
                is.close();
            }
            catch (Exception e) {}
        }
    }

    /*
     * After all the panels have a valid panelfactory,
     * set the EJBProject.
     */
    public void setEJBProject()
    {
        // Does nothing while the manager has no project. Otherwise each listed panel receives the
        // same project object from the manager.
        if (wizmgr.getEJBProject() != null)
        {
            ejbpanel.setEJBProject(wizmgr.getEJBProject());
            assemblyPanel.setEJBProject(wizmgr.getEJBProject());
            relationshipsPanel.setEJBProject(wizmgr.getEJBProject());
            packagerPanel.setEJBProject(wizmgr.getEJBProject());
            webservicesPanel.setEJBProject(wizmgr.getEJBProject());
            viewfilesPanel.setEJBProject(wizmgr.getEJBProject());
            compilePanel.setEJBProject(wizmgr.getEJBProject());
            ejbpanel.setUIState(false);
        }
    }

    /**
     * Enable or disable acions on this window
     *
     * @param enabled <code>true</code> to continue enabling. <code>false</code>
     * to disable all the components on this panel.
     */
    public void setUIEnabled(boolean enabled)
    {
        // Disables or enables the panels, their buttons and their Actions together. helpBtn,
        // projectsBtn, openArchiveBtn and their Actions are left alone, so choosing a project or
        // archive stays possible while everything else is off. confirmSaveResetProject re-enables
        // the rest.
        Util.setUIState(ejbpanel, enabled);
        Util.setUIState(assemblyPanel, enabled);
        Util.setUIState(relationshipsPanel, enabled);
        Util.setUIState(packagerPanel, enabled);        
        Util.setUIState(webservicesPanel, enabled);
        Util.setUIState(viewfilesPanel, enabled);
        Util.setUIState(compilePanel, enabled);
        
        saveBtn.setEnabled(enabled);
        ejbBtn.setEnabled(enabled);
        assemblyBtn.setEnabled(enabled);
        deployBtn.setEnabled(enabled);
        packagerBtn.setEnabled(enabled);
        relationshipsBtn.setEnabled(enabled);
        webservicesBtn.setEnabled(enabled);
        viewfilesBtn.setEnabled(enabled);
        compileBtn.setEnabled(enabled);
        saveAction.setEnabled(enabled);
        archiveProjectAction.setEnabled(enabled);
        ejbAction.setEnabled(enabled);
        assemblyAction.setEnabled(enabled);
        relationshipsAction.setEnabled(enabled);
        packageAction.setEnabled(enabled);
        deployAction.setEnabled(enabled);
        webservicesAction.setEnabled(enabled);
        viewfilesAction.setEnabled(enabled);
        compileAction.setEnabled(enabled);
    }

    public void showMessage(String message)
    {
        // Modal information dialog over this frame with a localized title.
        JOptionPane.showMessageDialog(JRunWizard.this, message,
                                      RB.getString(JRunWizard.class, "UI_COMMON_MESSAGE"),
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    public void showWarningMessage(String message)
    {
        JOptionPane.showMessageDialog(JRunWizard.this, message,
                                      RB.getString(JRunWizard.class, "UI_COMMON_WARNING"),
                                      JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Displays the confirmation dialog to confirm with the user.
     *
     * @return boolean - <code>true</code> if the confirmed dialog is
     * selected <code>false</code> if the dialog is cancelled.
     */
    public boolean showConfirmationMessage(String message)
    {
        // Returns the result of isConfirmed on a UtilityDialog of confirm type.
        UtilityDialog dlg =
            new UtilityDialog(RB.getString(JRunWizard.class, "UI_COMMON_CONFIRM"),
                              message,
                              UtilityDialog.CONFIRM_TYPE);

        return dlg.isConfirmed();
    }

    /**
     * Message logging is not supported by this UI; does nothing.
     */
    public void logMessage(String message)
    {}

    public void saveProject()
    {
        try
        {
            // Both panels flush their descriptors before the manager writes the project.
            // saveComplete is reached only if none of these throws, so on failure the modified
            // flags stay set and the error is shown as a message.
            ejbpanel.saveDD();
            assemblyPanel.saveDD();
            wizmgr.saveProject();
            saveComplete();
        }
        catch (Exception ex)
        {
            showMessage(ex.getLocalizedMessage());
        }
    }

    /**
     * Reset modified flags on the panels.
     */
    public void saveComplete()
    {
        // Clears the modified flags only on the EJB and assembly panels.
        ejbpanel.saveComplete();
        assemblyPanel.saveComplete();
    }

    /**
     * Updates the UI with the selected Bean.
     */
    public void setBean(EJBean bean)
    {
        try
        {
            // Any failure in the panel is reported as a message rather than thrown.
            ejbpanel.setBean(bean);
        }
        catch (Exception ex)
        {
            showMessage(ex.getLocalizedMessage());
        }
    }

    public void close()
    {
        // Properties are written first; that write happens only in standalone mode. The frame is
        // then disposed, and unless externalVM is set the VM exits with status 1.
        saveProjectProperties(props);
        dispose();

        if (!externalVM)
        {
            System.exit(1);
        }
    }

    /**
     * Opens the url in the default Browser.
     */
    public void showHelp(String url)
    {
        try
        {
            /*
             * Explicitly handle Windows command invocation here.
             */
            String osName = System.getProperty("os.name");
            // The OS name must match exactly. On the listed Windows versions the URL is handed to
            // the system shell with /C. Elsewhere the command is {browserCommand, url}. For
            // example, browser.command=/usr/bin/browser runs that program with the URL as its one
            // argument. exec does not wait for the process, and any failure, including a null
            // os.name, is shown as a message.
            String [] cmd = new String[3];

            if (osName.equals("Windows NT") || osName.equals("Windows 2000"))
            {
                cmd[0] = "cmd.exe";
                cmd[1] = "/C";
                cmd[2] = url;
            }
            else if(osName.equals("Windows 95") || osName.equals("Windows 98"))
            {
                cmd[0] = "command.com";
                cmd [1] = "/C";
                cmd[2] = url;
            }
            else
            {
                // Without a browser command the user is told so and the help button is disabled.
                if (browserCommand == null)
                {
                    setBrowserCommand(null);
                    return;
                }
                cmd = new String[] { browserCommand, url };
            }

            Runtime rt = Runtime.getRuntime();
            rt.exec(cmd);
        }
        catch (Exception e)
        {
            showMessage(RB.getString(JRunWizard.class,
                "SHOW_HELP_ERROR", e.getLocalizedMessage()));
        }
    }

    /**
     * Builds the complete path to the help For internal usage.
     */
    private String buildHelpUrl(String key)
    {
        // Looks up the key and falls back to DEFAULT when the value is missing or empty. When
        // jrunwizard.dir is set, the relative value is joined to it with '/' turned into the
        // platform separator. For example, "help/ejb.htm" with dir D becomes D\help\ejb.htm on
        // Windows. Otherwise the stored value is returned unchanged.
        String url = (String)helpprops.get(key);

        if (Util.isNullString(url))
        {
            url = (String)helpprops.get("DEFAULT");
        }

        if (System.getProperty("jrunwizard.dir") != null)
        {
            url = System.getProperty("jrunwizard.dir") +
                File.separator + url.replace('/', File.separatorChar);
        }

        return url;
    }

    /**
     * Main Application main URL change.
     */
    public void setCurrentHelpItem(String key)
    {
        // The URL is built when the panel is switched, so a later change to jrunwizard.dir takes
        // effect only on the next switch.
        currentHelpUrl = buildHelpUrl(key);
    }

    /**
     * ArchiveFileChooser
     */
    private ArchiveFileChooser archiveChooser = new ArchiveFileChooser();

    /**
     * Opens an archive in the wizard.
     */
    private void openArchive()
    {
        try
        {
            // If the user cancels the chooser, nothing changes. Errors are logged and shown
            // through the singleton.
            int returnVal = archiveChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                File file = archiveChooser.getSelectedFile();
                // Pending edits are saved to the project or archive being left before the manager
                // switches to the new archive.
                confirmSave();
                // The archive is set on the manager before the integrator is fetched from it. The
                // true flag then makes confirmSaveResetProject skip a second save prompt.
                wizmgr.getArchiveManager().setArchive(file);

                // the archive is set on the manager. Set the
                // integrator and get going.
                confirmSaveResetProject(true,
                    wizmgr.getArchiveManager().getIntegrator());
            }
        }
        catch (Exception e)
        {
        	Util.debug(e);
            wizard.showMessage(e.getLocalizedMessage());
        }
    }

    /**
     * Opens an Archive as a project.
     */
    private void convertArchiveToProject()
    {
    	// The dialog is given the shared project list, so entries it adds end up in props.
    	ProjectDialog dlg = new ProjectDialog(
    		RB.getString(JRunWizard.class, "UI_JRUNWIZARD_PROJDLG_CONVERTTITLE"),
    			this, props, false);
        dlg.pack();
        Util.centerWindow(dlg);
        dlg.setVisible(true);

        String sourceDir = dlg.getSourceDirectory();
 	    String outputDir = dlg.getOutputDirectory();
 	    String projName = dlg.getProjectName();

        // Dialog values are read first but are not used when the user cancelled or closed the
        // dialog by its window button (only OK sets the project name).
        if (dlg.isCancelOperation() || Util.isNullString(projName))
        {
            return;
        }

        try
        {
            // On success the wizard does not switch to the converted project; it stays on whatever
            // is open.
            wizmgr.getArchiveManager().convertArchiveToProject(sourceDir, outputDir);
        }
        catch (Exception e)
        {
    	    wizard.showMessage(e.getLocalizedMessage());

    	    // Remove the bad project from the props list.
    	    removeProject(projName);
        }

    }

    /**
     * Removes the project directory from the list of projects.
     */
    private void removeProject(String name)
    {
       	// The loop walks a copy so that removing from props does not disturb the enumeration. Only
       	// keys starting with "standaloneproject" are checked. For example, with name Shop, the
       	// value "Shop,/src,/out" is removed but "ShopX,/src,/out" is kept. A null props does
       	// nothing.
       	if (props != null)
        {
       	    Properties newprops = new Properties();
   	        newprops.putAll(props);
            Enumeration myEnum = newprops.keys();

            while (myEnum.hasMoreElements())
            {
                String key = (String)myEnum.nextElement();
                String val = (String)newprops.get(key);

                if (key.startsWith("standaloneproject"))
                {
                   	// The stored value starts with the project name followed by a comma.
                   	if (val.startsWith(name + ","))
                   	{
                   		props.remove(key);
                   	}
                }
            }
        }
    }

    // list of projects that were opened.
    OrderedProperties props = new OrderedProperties();

    /**
     * Brings up a dialog which allows a user to chose the current Project.
     */
    public void chooseProject()
    {
    	try
    	{
    	    // The dialog reads and may change the shared project list props.
    	    ProjectDialog dlg = new ProjectDialog(this, props);
    	    dlg.pack();
            Util.centerWindow(dlg);
    	    dlg.setVisible(true);

    	    String sourceDir = dlg.getSourceDirectory();
    	    String outputDir = dlg.getOutputDirectory();
    	    String projName = dlg.getProjectName();

    	    // choose a project and exit.
    	    if (dlg.isExitOperation())
    	    {
    	    	// close writes the properties again. When externalVM is set, close returns and
    	    	// execution continues to the checks below.
    	    	saveProjectProperties(props);
    	    	close();
    	    }
    	    // nothing to do when cancelled or when the current project was chosen again.
            else
            {
            	// && binds tighter than ||. The dialog returns on cancel, when it was closed by
            	// its window button without a project picked, or when no archive is open and the
            	// same project was picked again.
            	if (dlg.isCancelOperation() || Util.isNullString(projName) ||
            		!wizmgr.isArchiveChosen() && wizmgr.sameAsCurrentProject(projName))
            	{
            		return;
            	}
            }

            // When there is no source directory, the wizard shows a message and closes. If
            // externalVM is set, close returns, and so does this method.
            if (sourceDir == null)
            {
            	showMessage(RB.getString(JRunWizard.class, "NO_PROJECT_SOURCE"));
            	close();
            	return;
            }

            // An empty or missing output directory means output goes to the source directory. For
            // example, source /work/a with a blank output gives /work/a for both.
            if (outputDir == null || outputDir.length() <= 0)
            {
                outputDir = sourceDir;
            }

    	    // The false flag makes confirmSaveResetProject prompt to save the current edits. The
    	    // properties are written only if the switch does not throw; otherwise the message in
    	    // the catch is shown.
    	    confirmSaveResetProject(false, new DefaultIntegrator(projName, sourceDir, outputDir));
            saveProjectProperties(props);
    	}
    	catch (Exception e)
    	{
            Util.debug(e);
    	    wizard.showMessage(e.getLocalizedMessage());
    	}
    }

    /**
     * Confirm with user to save changes if any.
     */
    private void confirmSave()
    {
        // ret stays -1 when nothing is modified, so no save happens. Choosing No, or closing the
        // dialog, leaves edits unsaved and the caller goes on with the switch. The null parent
        // centres the dialog on the screen.
        int ret = -1;
        
        if (ejbpanel.isModified() || assemblyPanel.isModified() ||
            webservicesPanel.isModified())
        {
            ret = JOptionPane.showConfirmDialog
                (
                    null,
                    RB.getString(JRunWizard.class, "SAVE_PROJECT"),
                    RB.getString(JRunWizard.class,"UI_AD_MSG_SAVEEJB"),
                    JOptionPane.YES_NO_OPTION
                );
        }

        if (ret == JOptionPane.YES_OPTION)
        {
            saveProject();
        }
    }

    /**
     * Confirm with user to save changes if any and reset the project.
     */
    private void confirmSaveResetProject(boolean archive, Integrator integrator) throws Exception
    {
        // A null integrator fails before any state changes, which leaves the UI and the manager
        // untouched.
        if (integrator == null)
        {
            throw new Exception(RB.getString(JRunWizard.class, "NO_INTEGRATOR_ERROR"));
        }

        // openArchive asks before it sets the new archive.
        if (!archive)
        {
            confirmSave();
        }

        /*
         * Re-enable UI
         */
        setUIEnabled(true);

        /*
         * Record whether an archive was chosen.
         */
        wizmgr.setArchiveChosen(archive);
        
        // converting to a project is only available for an archive.
        archiveProjectAction.setEnabled(archive);

        /*
         * Set integrator
         */
        setIntegrator(integrator);

        /*
         * Set Name
         */
        String projName = integrator.getCurrentProject();

        // For an archive the title shows the archive file name, for example "<title> -
        // [orders.jar]". Otherwise it shows the integrator's project name.
        if (archive)
        {
            projName = wizmgr.getArchiveManager().getArchive().getName();
        }
        setTitle(JRUNWIZARD_TITLE + " - [" + projName + "]");

    }

    // save project properties. Written only when the default integrator is used.
    public void saveProjectProperties(OrderedProperties props)
    {
        // Only the standalone wizard keeps a properties file.
        if (!isDefaultIntegrator)
            return;

   	    // Add username and package information to props. The password is not written, and one
   	    // read from an older file is dropped: without it the wizard asks for a login.
   	    if (System.getProperty("java.naming.security.principal") != null &&
       	    System.getProperty("java.naming.security.credentials") != null)
        {
   	        props.put("java.naming.security.principal",
   	            System.getProperty("java.naming.security.principal"));
        }
        props.remove("java.naming.security.credentials");

        // A packages system property, if present, is stored for the next run.
        if (System.getProperty("packages") != null)
        {
            props.put("packages",
                System.getProperty("packages"));
        }

        File propsfile = new File(System.getProperty("user.home") + File.separator
                + "jrunwizard.props");
        // length() is 0 both for a missing file and for an empty one. In that case the file is
        // written with a header comment; otherwise the one-argument store is used. Write errors
        // are ignored.
        long length = propsfile.length();

        try
        {
            FileOutputStream fos = new FileOutputStream(propsfile);

            if (length == 0)
                props.store(fos, " JRunWizard Properties ");
            else
                props.store(fos);

            fos.close();
        }
        catch (Exception e)
        {}
    }

    // Load Project properties
    private void loadProperties()
    {
        // Settings are applied in this order: the saved file into system properties; then a root
        // directory from the kernel if jrun.home is still unset; then jar-location detection,
        // which overrides both when it matches; and finally a directory chooser if jrun.home is
        // still unset.
        File propsfile = new File(System.getProperty("user.home") + File.separator
                + "jrunwizard.props");

        try
        {    // read from wizard props file if there.

            // With no saved file, the discovery steps below still run.
            if (propsfile.exists())
            {
                try
                {
                    FileInputStream fis = new FileInputStream(propsfile);
                    props.load(fis);
                    fis.close();

                    Enumeration myEnum = props.keys();

                    while (myEnum.hasMoreElements())
                    {
                        String key = (String)myEnum.nextElement();
                        String val = (String)props.get(key);
                        // Every stored key becomes a system property, including the naming
                        // principal written back by saveProjectProperties.
                        System.setProperty(key, val);
                    }
                }
                catch (Exception e)
                {}
            }

            /*
             * Did not find jrun.home property defined, try to calculate jrun.home
             */
            String jrunHome = System.getProperty("jrun.home");
            if (jrunHome == null)
            {
                try
                {
                    // NoClassDefFoundError is caught when the kernel classes are not on the
                    // classpath. Any other exception reaches the outer catch, which silently skips
                    // every later step, including the chooser.
                    jrunHome = JRun.getRootDirectory();
                }
                catch(NoClassDefFoundError ncd)
                {
                    /*
                     * class not found, leave null and set it from JFileChooser
                     */
                }

                // These values are set only as system properties and are not added to props, so
                // they are not written back to the file.
                if (jrunHome != null)
                {
                    // Use the discovered root directory as jrun.home.
                    System.setProperty("jrun.home", jrunHome);
                    System.setProperty("ejipt.home", jrunHome);
                    System.setProperty("jrunwizard.dir",
                        jrunHome + File.separator + "docs" + File.separator + "jrunwizard");
                }
            }
            
            // Try to discover JRun 4 Home...
            String jarDir = Util.getJarDir(JRUNWIZARD_JAR);
            // The parent of the jar's directory is the candidate root. For a jar in /opt/srv/lib,
            // the candidate is /opt/srv and the docs are at /opt/srv/docs/jrunwizard. When it
            // passes the check, it replaces the values in both props and the system properties,
            // even if jrun.home was already set.
            File jarFileLocation = new File(jarDir);
            String possibleJRunDir = jarFileLocation.getParent();
            String possibleWizardDir = possibleJRunDir 
            	+ File.separator 
            	+ "docs" 
            	+ File.separator 
            	+ "jrunwizard";
            
            if (jarFileLocation.exists() && Util.isJRun4x(possibleJRunDir))
            {
            	props.put("jrun.home", possibleJRunDir);
            	props.put("ejipt.home", possibleJRunDir);
            	props.put("jrunwizard.dir", possibleWizardDir);
            	System.setProperty("jrun.home", possibleJRunDir);
            	System.setProperty("ejipt.home", possibleJRunDir);
	        	System.setProperty("jrunwizard.dir", possibleWizardDir);
                
            }

            /*
             * Were able to get jrun.home, just return
             */
            if (System.getProperty("jrun.home") != null)
            {
                return;
            }

            File jrundir = null;

            // Shown while the frame is still under construction, so the dialog has no parent. This
            // path never sets jrunwizard.dir, so help URLs stay relative.
            JFileChooser dirChooser = new javax.swing.JFileChooser();
            dirChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
            dirChooser.setDialogTitle(RB.getString(JRunWizard.class, "UI_JRUNWIZARD_SELECT_JRUNHOME"));

            int returnVal = dirChooser.showDialog(null,
                    RB.getString(JRunWizard.class, "UI_COMMON_SELECT"));
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                jrundir = dirChooser.getSelectedFile();
            }

            if (jrundir != null)
            {
                props.put("jrun.home", jrundir.getAbsolutePath());
                props.put("ejipt.home", jrundir.getAbsolutePath());
                System.setProperty("jrun.home", jrundir.getAbsolutePath());
                System.setProperty("ejipt.home", jrundir.getAbsolutePath());
            }
            else
            {
                // If the user cancels, a message is shown and jrun.home stays unset; construction
                // continues.
                JOptionPane.showMessageDialog(null, RB.getString(JRunWizard.class, "NO_JRUN_HOME"));
            }
        }
        catch (Exception ex)
        {}
    }

    static JOptionPane opt = new JOptionPane();
    static JFrame fr = new JFrame();

    /**
     * Starts the wizard standalone with the default integrator.
     */
    public static void main(String argv[])
    {
        // The flag must be set before the frame exists. The panels start disabled, leaving only
        // the project, archive, help, exit and about controls until a project or archive is
        // chosen.
        setDefaultIntegrator(true);
        JRunWizard wizard = startWizard();
        // startWizard returns null when construction failed.
        if (wizard != null)
            wizard.setUIEnabled(false);
    }

    /**
     * Allows embedders to start the wizard.
     * 
     * @return the newly created JRunWizard.
     */
    public static JRunWizard startWizard()
    {
    	// Standard error goes to a temporary file while the look and feel is set and the frame is
    	// built and shown. It is then restored, and the file is deleted.
    	JRunWizard wizard = null;
        try
        {
            /*
             * Redirect error messages to a temporary log file while
             * the wizard starts up.
             */
            PrintStream syserr = System.err;
            File tempFile = File.createTempFile("syserr", "log"); // creates a log file in the temp directory
            PrintStream prs = new PrintStream(new FileOutputStream(tempFile));
            System.setErr(prs);

            /* Make it look like a native UI if possible. */
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Both the look and feel and the font overrides are set before getJRunWizard builds
            // any component, and components read these defaults when they are created.
            setUIProperties();

            // Only the exact value "true" turns on external-VM mode, which stops close from
            // exiting the VM.
            if (System.getProperty("externalVM") != null &&
                System.getProperty("externalVM").equals("true"))
            {
                setExternalVM(true);
            }

            // If construction failed, this returns null and one of the next two calls throws. The
            // catch then only logs, because wizard is still null, and null is returned.
            wizard = getJRunWizard();
            Util.centerWindow(wizard);

            wizard.setVisible(true);
            
            // cleanup any error messages.
            System.setErr(syserr);
            prs.close();
            tempFile.delete();
        }
        catch(Exception e)
        {
            // Make sure on a exception that the wizard is closed.
            if (wizard != null)
            {
                // An error after construction is shown and the frame is closed, which exits the VM
                // unless externalVM is set.
                wizard.showMessage(e.getLocalizedMessage());
                wizard.close();
            }

            Util.debug(e);
        }

        return wizard;
    }
    
    /**
     * Modify the Swing UI fonts.
     */
    public static void setUIProperties()
    {
        // look and feel properties
        Locale currentLocale = Locale.getDefault();
        // Uses an 11-point Dialog font, or Arial for English on a system whose file separator is a
        // backslash. Each UICOMPONENTS entry gets the key entry plus ".font"; for example, an
        // entry Button sets Button.font.
        Font smallFont = new Font("Dialog", Font.PLAIN, 11);

        if(currentLocale.getLanguage().equalsIgnoreCase("en") &&
                File.separator.equals("\\"))
        {
            smallFont = new Font("Arial", Font.PLAIN, 11);
        }

        String[] uiElements = UIConstants.UICOMPONENTS;
        for(int i=0; i < uiElements.length; i++)
        {
            UIManager.put(uiElements[i] + ".font", smallFont);
        }
    }
}
