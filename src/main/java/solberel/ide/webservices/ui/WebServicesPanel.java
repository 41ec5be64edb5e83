/*
 * Swing wizard panel that lets the user pick a session bean and then reads or writes an Apache
 * Axis WSDD deployment file named deploy.wsdd in that bean's template directory. loadCurrentBeans
 * fills the bean combo, and setBean resets the form, makes the chosen bean the wizard manager's
 * current bean and fills the method checklist. Load WSDD parses the existing file, finds the
 * single EJB-provider service for the bean's home interface, and copies its settings into the
 * fields and both child panels. Generate checks the form, can copy the old file to a backup, and
 * writes a new one-service deployment. Both reading and writing locate the file through the
 * manager's current bean.
 */
package solberel.ide.webservices.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.xml.namespace.QName;

import solberel.ide.IntegratorException;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.Constants;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunSessionBean;
import solberel.ide.ui.JRunWizard;
import solberel.ide.ui.JRunWizardAbstractPanel;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.FileClassLoader;
import solberel.ide.util.JRunWizardException;
import solberel.ide.util.Util;
import solberel.util.RB;

import org.apache.axis.deployment.wsdd.WSDDConstants;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTypeMapping;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.SerializationContextImpl;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;

/**
 * Class WebServicesPanel
 */
public class WebServicesPanel extends JRunWizardAbstractPanel  {

    private JLabel chooseEJBLbl = new JLabel(RB.getString(JRunWizard.class,"UI_AD_LBL_CHOOSEEJB"));
    /**
     * Holds EJBean objects added by loadCurrentBeans; its action listener passes each new
     * selection to setBean.
     */
    private JComboBox ejbCombo = new JComboBox();

    private JTabbedPane methodsPane = new JTabbedPane();
    /**
     * The two tab panels are built in the constructor because they need the wizard, the manager
     * and, for the checklist, this panel.
     */
    private WebServicesMethodChecklistPanel webServicesMethodChecklistPanel = null;
    private TypeMappingsPanel typeMappingsPanel = null;

    private JButton generateBtn = new JButton(RB.getString(WebServicesPanel.class,"UI_GENERATE_WS_METHODS"));
    private JButton loadWsddBtn = new JButton(RB.getString(WebServicesPanel.class,"UI_LOAD_WSDD_WS_METHODS"));
    private JButton loadEjbInfoButton = new JButton(RB.getString(WebServicesPanel.class,"UI_LOAD_EJB_INFO_WS_METHODS"));

    private JTextField wsNameFld = new JTextField(20);
    private JLabel wsNameFldLbl = new JLabel(RB.getString(WebServicesPanel.class,"UI_WSNAME_LBL_WS_METHODS"));
    private JTextField jndiUsernameFld = new JTextField(20);
    private JLabel jndiUsernameFldLbl = new JLabel(RB.getString(WebServicesPanel.class,"UI_JNDIUSERNAME_LBL_WS_METHODS"));
    private JTextField jndiPasswordFld = new JTextField(20);
    private JLabel jndiPasswordFldLbl = new JLabel(RB.getString(WebServicesPanel.class,"UI_JNDIPASSWORD_LBL_WS_METHODS"));
    private JTextField jndiHomeNameFld = new JTextField(20);
    private JLabel jndiHomeNameFldLbl = new JLabel(RB.getString(WebServicesPanel.class,"UI_JNDIHOMENAME_LBL_WS_METHODS"));

    /**
     * Both names are resolved inside the current bean's template directory; WSDD_FILENAME is used
     * for loading, existence checks and writing alike.
     */
    private static String WSDD_FILENAME = "deploy.wsdd";
    private static String WSDD_BAKNAME = "deploy.wsdd-bak";

    /**
     * These localized titles are passed to methodsPane.add and then used again to find tab indices
     * and to match the clicked tab, so all uses must share the same strings.
     */
    private final static String WEBSERVICESMETHODS = RB.getString(WebServicesPanel.class,"UI_WS_TAB_METHODS");
    private final static String WEBSERVICESTYPEMAPPINGS = RB.getString(WebServicesPanel.class,"UI_WS_TAB_TYPEMAPPINGS");

    public WebServicesPanel(JRunWizard wiz, JRunWizardManager wiz_mgr) {
        super(wiz,wiz_mgr);
        setLayout(new BorderLayout(10,10));
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        webServicesMethodChecklistPanel = new WebServicesMethodChecklistPanel(wiz,wiz_mgr,this);
        typeMappingsPanel = new TypeMappingsPanel(wiz,wiz_mgr);

        loadWsddBtn.setMargin(new Insets(0,1,0,1));
        loadEjbInfoButton.setMargin(new Insets(0,1,0,1));
        generateBtn.setMargin(new Insets(0,1,0,1));

        FormPanel beanPanel = new FormPanel(4,4,4,4);
        beanPanel.setBorder(BorderFactory.createEtchedBorder());
        // currentRow puts the combo on row 1, both load buttons on row 2 (columns 1 and 2), the
        // four text fields on rows 3 to 6 and Generate on row 7.
        int currentRow = 1;

        beanPanel.add(chooseEJBLbl,ejbCombo,currentRow++,1);
        beanPanel.add(loadEjbInfoButton,currentRow,1);
        beanPanel.add(loadWsddBtn,currentRow++,2);
        beanPanel.add(wsNameFldLbl,wsNameFld,currentRow++,1);
        beanPanel.add(jndiUsernameFldLbl,jndiUsernameFld,currentRow++,1);
        beanPanel.add(jndiPasswordFldLbl,jndiPasswordFld,currentRow++,1);
        beanPanel.add(jndiHomeNameFldLbl,jndiHomeNameFld,currentRow++,1);
        beanPanel.add(generateBtn,currentRow,1);

        methodsPane.add(WEBSERVICESMETHODS,webServicesMethodChecklistPanel);
        methodsPane.add(WEBSERVICESTYPEMAPPINGS,typeMappingsPanel);

        add("North", beanPanel);
        add("Center", methodsPane);

        // Everything starts disabled except Load EJB info, so the user can always fetch beans;
        // loadCurrentBeans below re-enables the form when it finds a usable bean.
        enableBeanDependentButtons(false);
        setUIState(false);
        loadEjbInfoButton.setEnabled(true);

        addUIListeners();
        loadCurrentBeans();
        // Registered after the first load, so later model events call modelChanged to refresh the
        // bean list.
        wiz_mgr.addModelListener(this);
    }

    public void show() {
        super.show();
        // Validates the parent after showing so the container's layout takes this panel into
        // account.
        getParent().validate();
    }

    /**
     * This method is used to respond to model events sent
     * from the JRunWizardManager. The models event is parsed and
     * we call loadCurrentBeans if necessary.
     */
    public void modelChanged(EJBModelEvent ejbe) {
        // Only events whose change type is 1 reload the bean list; every other event is ignored.
        if (ejbe.getChangeType() == 1) {
            loadCurrentBeans();
        }
    }

    /**
     * Only Generate and Load WSDD depend on a selected bean; Load EJB info is never switched off
     * here.
     */
    void enableBeanDependentButtons(boolean enable) {
        generateBtn.setEnabled(enable);
        loadWsddBtn.setEnabled(enable);
    }

    /**
     * Restores the saved context class loader in the finally block on every path, including the
     * message-only branches and exceptions.
     */
    private void loadCurrentWsdd() {
        // the mapped types are the user's classes: Axis loads them from the output directory
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            EJBean currentBean = wizmgr.getCurrentBean();
            if (!wsddFileExists()) {
                String text = RB.getString(this,"UI_NO_WSDD_WS_METHODS");
                wizard.showMessage(text);
            }
            else {
                String wsddFilename = wizmgr.getTemplateDirectory(currentBean) + Constants.FILE_SEP + WSDD_FILENAME;
                // The context class loader is swapped before parsing so that Axis resolves the
                // mapped classes through a FileClassLoader over the wizard's output directory.
                Thread.currentThread().setContextClassLoader(new FileClassLoader(wizmgr.getOutputDirectory().getAbsolutePath()));
                Document doc;
                // try-with-resources closes the input stream as soon as the DOM document is built.
                try (FileInputStream in = new FileInputStream(wsddFilename)) {
                    doc = XMLUtils.newDocument(in);
                }
                WSDDDocument wsddDocument = new WSDDDocument(doc);
                WSDDDeployment wsddDeployment = wsddDocument.getDeployment();
                WSDDService [] wsddServices = wsddDeployment.getServices();

                // Counts the EJB-provider services whose homeInterfaceName equals the current
                // bean's home interface; only an exact count of one is loaded. For example, two
                // matching services produce the too-many message with the count "2".
                WSDDService theWsddService = null;
                String beanHomeClass = currentBean.getHome();
                int serviceCount = 0;
                for (int i = 0; i < wsddServices.length; i++) {
                    WSDDService wsddService = wsddServices[i];
                    String provider = wsddService.getProviderQName().toString();
                    String homeClass = wsddService.getParameter("homeInterfaceName");
                    // a written provider="java:EJB" reads back as the qualified EJB provider name
                    if (    (null != provider) &&
                        (null != homeClass) &&
                        (provider.equals(WSDDConstants.QNAME_EJB_PROVIDER.toString())) ) {
                        if (homeClass.equals(beanHomeClass)) {
                            serviceCount++;
                            theWsddService = wsddService;
                        }
                    }
                }
                if (serviceCount == 0) {
                    String text = RB.getString(this,"UI_NO_SERVICE",beanHomeClass);
                    wizard.showMessage(text);
                }
                else if (serviceCount > 1) {
                    String serviceCountString = new Integer(serviceCount).toString();
                    String text = RB.getString(this,"UI_TOO_MANY_SERVICES",serviceCountString,beanHomeClass);
                    wizard.showMessage(text);
                }
                else {
                    // The order matters: the checklist must be loaded before
                    // showRelevantTypeMappings, which reads the available methods from it.
                    loadWsddFieldValues(theWsddService,currentBean);
                    typeMappingsPanel.loadCurrentWsdd(theWsddService);
                    webServicesMethodChecklistPanel.loadCurrentWsdd(theWsddService);
                    showRelevantTypeMappings();
                }
            }
        } catch (Exception ex) {
            // Any failure, including parse errors and exceptions from wsddFileExists, is logged
            // and shown to the user as one message.
            Util.debug(ex);
            String text = RB.getString(this,"UI_WSDD_LOAD_EXCEPTION",ex.toString());
            wizard.showMessage(text);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    /**
     * Each field is overwritten only when its WSDD parameter is non-empty, so a missing parameter
     * keeps the default that setBean already put there. The service name comes from the service
     * QName's local part.
     */
    private void loadWsddFieldValues(WSDDService wsddService, EJBean currentBean) {
        String text = wsddService.getParameter("jndiUser");
        if (!Util.isNullString(text)) {
            jndiUsernameFld.setText(text);
        }
        text = wsddService.getParameter("jndiPassword");
        if (!Util.isNullString(text)) {
            jndiPasswordFld.setText(text);
        }
        text = wsddService.getParameter("beanJndiName");
        if (!Util.isNullString(text)) {
            jndiHomeNameFld.setText(text);
        }
        text = wsddService.getQName().getLocalPart();
        if (!Util.isNullString(text)) {
            wsNameFld.setText(text);
        }
    }

    private void loadCurrentBeans() {
        // With no project loaded, the combo and the form are left unchanged.
        if (wizmgr.getEJBProject() != null) {
            ArrayList arr = wizmgr.getEJBProject().getEjbeans();
            ejbCombo.removeAllItems();
            if (arr.size() > 0) {
                setUIState(false);
            }
            Iterator iter = arr.iterator();
            while (iter.hasNext()) {
                try {
                    EJBean newentry = (EJBean)iter.next();
                    // Keeps only beans whose class exists, that are JRunSessionBean instances, and
                    // whose session type equals the first entry of JRunSessionBean.SESSIONTYPES.
                    if (newentry != null && wizmgr.beanClassExists(newentry)) {
                        if (newentry instanceof JRunSessionBean) {
                            String sessionType = ((JRunSessionBean) newentry).getSessionType();
                            if (JRunSessionBean.SESSIONTYPES[0].equals(sessionType)) {
                                ejbCombo.addItem(newentry);
                            }
                        }
                    }
                } catch(Exception e) {}
            }
            // With a default combo model the first added bean becomes the selection, so setBean
            // receives that bean and the form is then enabled.
            if (ejbCombo.getItemCount() > 0) {
                EJBean bean = (EJBean) ejbCombo.getSelectedItem();
                setBean(bean);
                setUIState(true);
            }
            else {
                // When no bean qualifies, setBean(null) clears the form and the checklist.
                setBean(null);
                enableBeanDependentButtons(false);
            }
        }
    }

    private void addUIListeners() {
        ejbCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Every selection change resets the form for the newly chosen bean through
                // setBean.
                EJBean bean = (EJBean) ejbCombo.getSelectedItem();
                setBean(bean);
            }
        });

        generateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The false flag asks the checklist for the names to put in allowedMethods;
                    // this iterator is consumed later by generateWsddFile.
                    Iterator methodNames = webServicesMethodChecklistPanel.getAvailableMethods(false);
                    // check method selections
                    if (!methodNames.hasNext()) {
                        String text = RB.getString(this,"UI_NO_METHODS_DLG_TEXT");
                        wizard.showMessage(text);
                    }
                    // check Web service name
                    else if (Util.isNullString(wsNameFld.getText())) {
                        String text = RB.getString(this,"UI_NO_WEB_SERVICE_NAME");
                        wizard.showMessage(text);
                    }
                    // check type mappings
                    else if (!checkTypeMappings()) {
                        String text = RB.getString(this,"UI_NEED_TYPEMAPPINGS");
                        wizard.showMessage(text);
                    }
                    else {
                        boolean overwrite = true;
                        // see if file exists and confirm the operation
                        if (wsddFileExists()) {
                            WsddGenConfirmDialog dlg = new WsddGenConfirmDialog();
                            if (dlg.getOperation() == WsddGenConfirmDialog.OVERWRITE) {
                                overwrite = true;
                            }
                            else if (dlg.getOperation() == WsddGenConfirmDialog.BACKUP) {
                                overwrite = false;
                            }
                            else {
                                return;
                            }
                        }
                        generateWsddFile(overwrite,methodNames);

                        // tell the user the file was saved to the template directory
                        String genDir = wizmgr.getTemplateDirectory(wizmgr.getCurrentBean());
                        wizard.showMessage(RB.getString(this,"UI_WS_MSG_SOURCESAVED",genDir));
                    }
                } catch (Exception ex) {
                    Util.debug(ex);
                    wizard.showMessage(ex.getLocalizedMessage());
                }
            }
          }
        );

        loadWsddBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    loadCurrentWsdd();
                } catch (Exception ex) {
                    Util.debug(ex);
                    wizard.showMessage(ex.getLocalizedMessage());
                }
            }
          }
        );

        loadEjbInfoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    loadCurrentBeans();
                } catch (Exception ex) {
                    Util.debug(ex);
                    wizard.showMessage(ex.getLocalizedMessage());
                }
            }
          }
        );

        methodsPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Falls back to the first tab's title when no tab is selected, then maps the title
                // to the help key of the same name.
                String selectedPane = methodsPane.getTitleAt(0);
                if (methodsPane.getSelectedIndex() >= 0) {
                  selectedPane = methodsPane.getTitleAt(methodsPane.getSelectedIndex());
                }
                if (selectedPane.equals(WEBSERVICESMETHODS)) {
                    wizard.setCurrentHelpItem("WEBSERVICESMETHODS");
                }
                else if (selectedPane.equals(WEBSERVICESTYPEMAPPINGS)) {
                    wizard.setCurrentHelpItem("WEBSERVICESTYPEMAPPINGS");
                }
            }
          }
        );

    }

    /**
     * Disabling the type-mappings tab also selects the methods tab, so the user is never left
     * viewing a disabled tab.
     */
    void enableTypeMappingsTab(boolean enable) {
        methodsPane.setEnabledAt(methodsPane.indexOfTab(WEBSERVICESTYPEMAPPINGS),enable);
        if (!enable) {
            methodsPane.setSelectedIndex(methodsPane.indexOfTab(WEBSERVICESMETHODS));
        }
    }

    /**
     * The tab is disabled first and enabled again only when the type mappings panel reports
     * mappings for the methods the checklist returns with the true flag.
     */
    void showRelevantTypeMappings() {
        boolean thereAreTypeMappings = false;
        EJBean currentBean = wizmgr.getCurrentBean();
        enableTypeMappingsTab(false);
        Iterator relevantMethods = webServicesMethodChecklistPanel.getAvailableMethods(true);
        thereAreTypeMappings = typeMappingsPanel.showRelevantTypeMappings(relevantMethods,currentBean);
        if (thereAreTypeMappings) {
            enableTypeMappingsTab(true);
        }
    }

    /**
     * Asks the type mappings panel whether the type mappings are complete.
     */
    boolean checkTypeMappings() {
        return typeMappingsPanel.checkTypeMappings();
    }

    public void saveProject() {
        // A Yes/No dialog with no parent; only Yes calls wizard.saveProject.
        int ret = JOptionPane.showConfirmDialog(null, RB.getString(JRunWizard.class,"SAVE_PROJECT"), RB.getString(JRunWizard.class,"UI_AD_MSG_SAVEEJB"),JOptionPane.YES_NO_OPTION);
        if (ret == JOptionPane.YES_OPTION) {
            wizard.saveProject();
        }
    }

    /**
     * Builds one WSDDService from the form fields, the given method names and the type mapping
     * table, then writes it as a one-service deployment to deploy.wsdd. With no current bean it
     * returns without writing.
     */
    public void generateWsddFile(boolean overwrite, Iterator methodNames)
              throws JRunWizardException, IntegratorException {
        EJBean currentBean = wizmgr.getCurrentBean();
        if (currentBean == null) return;
        try {
            String wsddDirname = wizmgr.getTemplateDirectory(currentBean);
            String wsddFilename = wsddDirname + Constants.FILE_SEP + WSDD_FILENAME;
            File outputFile = new File(wsddFilename);
            File templateDir = outputFile.getParentFile();
            // The template directory is created when missing; a null parent or a failed mkdirs
            // stops the method before anything is written.
            if ((templateDir == null) || ((!templateDir.exists() && !templateDir.mkdirs()))) {
                throw new JRunWizardException(RB.getString(this,"UI_WS_DIR_ERROR",templateDir));
            }
            File backupFile = null;
            // In backup mode the existing file is copied to deploy.wsdd-bak before the new content
            // replaces it.
            if (!overwrite) {
                backupFile = new File(wsddDirname + Constants.FILE_SEP + WSDD_BAKNAME);
                Util.copyFile(outputFile, backupFile);
            }
            WSDDService wsddService = new WSDDService();
            // set web service properties
            wsddService.setName(wsNameFld.getText());
            // The provider is written as the plain name "java:EJB", which loadCurrentWsdd later
            // reads back as Axis's EJB provider QName.
            QName ejbQname = new QName("java:EJB");
            wsddService.setProviderQName(ejbQname);
            String text = jndiUsernameFld.getText();
            if (!Util.isNullString(text)) {
              wsddService.setParameter("jndiUser",text);
            }
            text = jndiPasswordFld.getText();
            if (!Util.isNullString(text)) {
              wsddService.setParameter("jndiPassword",text);
            }
            text = jndiHomeNameFld.getText();
            if (!Util.isNullString(text)) {
              wsddService.setParameter("beanJndiName",text);
            }
            text = currentBean.getHome();
            // homeInterfaceName is always set, because loadCurrentWsdd uses it to find this
            // service again.
            wsddService.setParameter("homeInterfaceName",text);
            StringBuffer stringBuffer = new StringBuffer();
            // Joins the names with single spaces and no trailing space; for example, methods a and
            // b give "a b".
            while (methodNames.hasNext()) {
                stringBuffer.append((String) methodNames.next());
                if (methodNames.hasNext()) {
                    stringBuffer.append(" ");
                }
            }
            text = stringBuffer.toString();
            wsddService.setParameter("allowedMethods",text);
            // set type mapping properties
            Iterator typeMappings = typeMappingsPanel.getTabledTypeMappings();
            while (typeMappings.hasNext()) {
                TypeMappingData typeMappingData = (TypeMappingData) typeMappings.next();
                WSDDTypeMapping wsddTypeMapping = new WSDDTypeMapping();
                wsddTypeMapping.setQName(new QName(typeMappingData.getNamespace(),typeMappingData.getQnameLocalPart()));
                wsddTypeMapping.setSerializer(typeMappingData.getSer());
                wsddTypeMapping.setDeserializer(typeMappingData.getDeser());
                wsddTypeMapping.setLanguageSpecificType(typeMappingData.getType());
                wsddTypeMapping.setEncodingStyle(typeMappingData.getEnc());
                wsddService.addTypeMapping(wsddTypeMapping);
            }
            // The deployment is first serialized into a StringWriter and only then is the file
            // opened. A serialization failure therefore throws before the FileWriter truncates the
            // existing file.
            StringWriter writer = new StringWriter();
            SerializationContext context = new SerializationContextImpl(writer,null);
            context.setPretty(true);
            // The deployment holds only this single service, so the written file describes exactly
            // one service.
            WSDDDeployment wsddDeployment = new WSDDDeployment();
            wsddDeployment.deployService(wsddService);
            wsddDeployment.writeToContext(context);
            writer.close();
            String result = writer.getBuffer().toString();
            PrintWriter prw = new PrintWriter(new FileWriter(outputFile));
            prw.print(result);
            prw.close();
        }
        catch (Exception ioe) {
            // Every failure, including I/O errors, reaches the caller as a JRunWizardException
            // that carries the localized message.
            Util.debug(ioe);
            throw new JRunWizardException(ioe.getLocalizedMessage());
        }
    }

    public boolean wsddFileExists()
              throws JRunWizardException, IntegratorException {
        EJBean currentBean = wizmgr.getCurrentBean();
        // Without a current bean there is no template directory to check, so the answer is false.
        if (currentBean == null) return false;

        String wsddFilename = wizmgr.getTemplateDirectory(currentBean) + Constants.FILE_SEP + WSDD_FILENAME;
        File f = new File(wsddFilename);
        return f.exists();
    }

    /**
     * Set the EJBProject object for the panel.
     *
     * @param obj solberel.ide.model.EJBProject
     */
    public void setEJBProject(EJBProject obj) {
        // Reloads the bean list before handing the project to the checklist panel.
        clear();
        loadCurrentBeans();
        webServicesMethodChecklistPanel.setEJBProject(obj);
    }

    /**
     * Clears the information on this panel.
     */
    public void clear() {
    }

    /**
     * Resets all four fields, disables the bean-dependent buttons and the checklist, clears the
     * type mappings and disables their tab before looking at the bean. A null bean only clears the
     * checklist.
     */
    public void setBean(EJBean bean) {
        try {
            wsNameFld.setText("");
            jndiHomeNameFld.setText("");
            jndiUsernameFld.setText("");
            jndiPasswordFld.setText("");
            enableBeanDependentButtons(false);
            webServicesMethodChecklistPanel.setEnabled(false);
            typeMappingsPanel.clearAllTypeMappingData();
            enableTypeMappingsTab(false);
            if (null == bean) {
                webServicesMethodChecklistPanel.setBean(null);
            }
            else if((bean != null) && wizmgr.beanClassExists(bean)) {
                // allow button use
                enableBeanDependentButtons(true);
                // Only a bean whose class exists becomes the wizard manager's current bean.
                webServicesMethodChecklistPanel.setEnabled(true);

                // The wizard manager's current bean is changed only for beans whose class exists.
                // The template directory, WSDD lookups and type mappings all use that current bean.
                wizmgr.setCurrentBean(bean);

                // generate data from the current bean contents.
                webServicesMethodChecklistPanel.setBean(typeMappingsPanel.getCurrentBeanMethods(bean));

                ejbCombo.setSelectedItem(bean);

                // The default service name is the result of Util.getLastSubString on the bean
                // class with "_WebService" appended. The JNDI home name defaults to the home
                // interface name, and a loaded WSDD can later replace both values.
                String shortTypeName = Util.getLastSubString(bean.getEjbClass(),".");
                wsNameFld.setText(shortTypeName + "_WebService");
                jndiHomeNameFld.setText(bean.getHome());
            }
            else if(bean != null) {
                // For a bean whose class is missing, the message names a directory built from the
                // output directory and Util.getFirstSubString of the bean class, with dots turned
                // into path separators.
                String classdir = wizmgr.getOutputDirectory() + File.separator + Util.getFirstSubString(bean.getEjbClass(),".").replace('.',File.separatorChar);
                wizard.showMessage(RB.getString(JRunWizard.class,"NO_CLASSFILES")+" "+classdir);
            }
        } catch(Exception e){}
    }

    /**
     * Answers if the contents of the panel have changed.
     */
    public boolean isModified() {
        // nothing synchronizable here
        return false;
    }
}
