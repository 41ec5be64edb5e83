package solberel.ide.controller;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.DefaultIntegrator;
import solberel.ide.Integrator;
import solberel.ide.IntegratorException;
import solberel.ide.model.CMRField;
import solberel.ide.model.CmpDBField;
import solberel.ide.model.CmpMethod;
import solberel.ide.model.CmpParam;
import solberel.ide.model.Constants;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBRelation;
import solberel.ide.model.EJBRelationshipRole;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunMessageDrivenBean;
import solberel.ide.model.JRunSessionBean;
import solberel.ide.persistence.CmpManager;
import solberel.ide.ui.JRunWizardUI;
import solberel.ide.util.JRunWizardException;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * The object responsible for creating home, remote, bean, primary key,
 * and messagebean template files. All source is generated via this class.
 *
 */
public class TemplateManager implements Constants {
	public static final int HOME = 1;
	public static final int REMOTE = 2;
	public static final int BEAN = 3;
	public static final int PRIMKEY = 4;
	public static final int MESSAGE = 5;
	public static final int LOCAL = 6;
	public static final int LOCALHOME = 7;

	private Integrator integrator = null;

	/**
	 * Sets the Integrator object.
	 */
	public void setIntegrator(Integrator integ) {
		integrator = integ;
	}

	private JRunWizardUI wizardui = null;
	/**
	 * Gets the current JRunWizardUI object for the UI.
	 */
	public JRunWizardUI getWizardUI() {
		return wizardui;
	}

	/**
	 * Sets the current JRunWizardUI object for the UI.
	 */
	public void setWizardUI(JRunWizardUI wizardui) {
		this.wizardui = wizardui;
	}

	/**
	 * Creates the appropriate template files for a given bean
	 */
	public void createTemplateFiles(
		EJBean bean,
		boolean overwrite)
		throws JRunWizardException, IntegratorException {
		if (bean == null) {
			return;
		}
		// Message-driven beans get only their bean class. Any bean for which isLocal is true,
		// message-driven ones included, also gets local and local home interfaces; home and
		// remote interfaces only a bean for which isRemote is true.
		if ((bean instanceof JRunEntityBean)
			|| (bean instanceof JRunSessionBean)) {
			if (bean.isRemote()) {
				this.createHomeTemplate(bean, overwrite);
				this.createRemoteTemplate(bean, overwrite);
			}
			this.createBeanTemplate(bean, overwrite);
		} else if (bean instanceof JRunMessageDrivenBean) {
			this.createMessageTemplate(bean, overwrite);
		}
		if (JRunWizardManager.getJRunWizardManager().isLocal(bean)) {
			this.createLocalTemplate(bean, overwrite);
			this.createLocalHomeTemplate(bean, overwrite);
		}
	}

	/**
	 * Creates the local object template
	 * @param bean the current EJBean object
	 * @param overwrite true if the file to be created should overwrite any existing file
	 * @throws JRunWizardException if an error occurs
	 * @throws IntegratorException if an IDE plugin integrator causes an error
	 */
	private void createLocalTemplate(EJBean bean, boolean overwrite)
		throws JRunWizardException, IntegratorException {
		String filePrefixName = Util.getLastSubString(bean.getLocal(), ".");
		File outputFile = null;
		outputFile = create(LOCAL, filePrefixName, overwrite, bean);
		if (outputFile != null) {
			// setIntegrator must be called before templates are created, because integrator is
			// used here without a null check.
			integrator.addFile(outputFile);
		}
	}

	/**
	 * Creates the local home object template
	 *
	 * @param bean the current EJBean object
	 * @param overwrite true if the file to be created should overwrite any existing file
	 * @throws JRunWizardException if an error occurs
	 * @throws IntegratorException if an IDE plugin integrator causes an error
	 */
	private void createLocalHomeTemplate(EJBean bean, boolean overwrite)
		throws JRunWizardException, IntegratorException {
		String filePrefixName = Util.getLastSubString(bean.getLocalHome(), ".");
		File outputFile = null;
		outputFile = create(LOCALHOME, filePrefixName, overwrite, bean);
		if (outputFile != null) {
			integrator.addFile(outputFile);
		}
	}
	/**
	 * Creates the message bean template
	 * @param bean the current EJBean object
	 * @param overwrite true if the file to be created should overwrite any existing file
	 * @throws JRunWizardException if an error occurs
	 * @throws IntegratorException if an IDE plugin integrator causes an error
	 */
	private void createMessageTemplate(EJBean bean, boolean overwrite)
		throws JRunWizardException, IntegratorException {
		String filePrefixName = Util.getLastSubString(bean.getEjbClass(), ".");
		File outputFile = null;
		outputFile = create(MESSAGE, filePrefixName, overwrite, bean);
		if (outputFile != null) {
			integrator.addFile(outputFile);
		}
	}

	/**
	 * Creates the home object template
	 * @param bean the current EJBean object
	 * @param overwrite true if the file to be created should overwrite any existing file
	 * @throws JRunWizardException if an error occurs
	 * @throws IntegratorException if an IDE plugin integrator causes an error
	 */
	private void createHomeTemplate(EJBean bean, boolean overwrite)
		throws JRunWizardException, IntegratorException {
		String filePrefixName = Util.getLastSubString(bean.getHome(), ".");
		File outputFile = null;
		outputFile = create(HOME, filePrefixName, overwrite, bean);
		if (outputFile != null) {
			integrator.addFile(outputFile);
		}
	}

	/**
	 * Creates the remote object template
	 * @param bean the current EJBean object
	 * @param overwrite true if the file to be created should overwrite any existing file
	 * @throws JRunWizardException if an error occurs
	 * @throws IntegratorException if an IDE plugin integrator causes an error
	 */
	private void createRemoteTemplate(EJBean bean, boolean overwrite)
		throws JRunWizardException, IntegratorException {
		String filePrefixName = Util.getLastSubString(bean.getRemote(), ".");
		File outputFile = null;
		outputFile = create(REMOTE, filePrefixName, overwrite, bean);
		if (outputFile != null) {
			integrator.addFile(outputFile);
		}
	}
	/**
	 * Creates the bean object template
	 * @param bean the current EJBean object
	 * @param overwrite true if the file to be created should overwrite any existing file
	 * @throws JRunWizardException if an error occurs
	 * @throws IntegratorException if an IDE plugin integrator causes an error
	 */
	private void createBeanTemplate(EJBean bean, boolean overwrite)
		throws JRunWizardException, IntegratorException {
		String filePrefixName = Util.getLastSubString(bean.getEjbClass(), ".");
		File outputFile = null;
		outputFile = create(BEAN, filePrefixName, overwrite, bean);
		if (outputFile != null) {
			integrator.addFile(outputFile);
		}
		// create primary key template, if necessary
		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean) bean).isCmp()) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			String pkClass =
				Util.getLastSubString(entityBean.getPrimaryKeyClass(), ".");
			CmpManager cmpMgr =
				JRunWizardManager.getJRunWizardManager().getCmpManager();
			// must gen pk class if more than one pk field is used
			CmpDBField[] cmpDbFlds = cmpMgr.getCmpDBFields(entityBean);
			// This return comes after the bean file has already been written and added to the
			// integrator.
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			int pkFldCnt = 0;
			for (int i = 0; i < cmpDbFlds.length; i++) {
				if (cmpDbFlds[i].isPrimaryKey()) {
					pkFldCnt++;
				}
			}
			// A key class is generated only when more than one CMP field is flagged as primary
			// key. With zero or one such field, no key file is written.
			if (pkFldCnt > 1) {
				outputFile = create(PRIMKEY, pkClass, overwrite, bean);
				if (outputFile != null) {
					integrator.addFile(outputFile);
				}
			}
		}
	}

	protected File getTemplateFile(String sourcename, EJBean bean)
		throws JRunWizardException, IntegratorException {
		// The source name is placed directly in the template directory the manager reports for
		// this bean.
		return new File(
			JRunWizardManager.getJRunWizardManager().getTemplateDirectory(
				bean)
				+ FILE_SEP
				+ sourcename);
	}

	/**
	 * Creates a new template file based on the specified type
	 * and returns a File object for it.
	 * @param templateType the type of template being created
	 * @param filePrefixName the file name without the .java extension
	 * @param overwrite true if the file to be created should overwrite any existing file
	 * @param bean the current EJBean object
	 * @return File outputFile
	 */
	private File create(
		int templateType,
		String filePrefixName,
		boolean overwrite,
		EJBean bean)
		throws JRunWizardException {
		PrintWriter prw = null;
		try {
			File outputFile = getTemplateFile(filePrefixName + ".java", bean);
			// Missing directories are created first. A failed mkdirs aborts before the output file
			// is opened.
			File templatedir = outputFile.getParentFile();
			if (templatedir != null
				&& !templatedir.exists()
				&& !templatedir.mkdirs()) {
				throw new JRunWizardException(
					RB.getString(
						this,
						"TEMPLATEMANAGER_DIRCREATE_ERROR",
						templatedir));
			}
			File backupFile = null;
			// With overwrite false, the existing source is first copied to <name>_bak.java in the
			// same directory. The output file itself is rewritten in both cases.
			if (!overwrite) {
				// copy the existing output file to a backup file
				if (outputFile.getParentFile() == null) {
					backupFile = new File(filePrefixName + "_bak.java");
				} else {
					backupFile =
						new File(
							outputFile.getParentFile().getAbsolutePath()
								+ FILE_SEP
								+ filePrefixName
								+ "_bak.java");
				}
				Util.copyFile(outputFile, backupFile);
			}
			// The steps must run in this order: package, imports, header with its opening brace,
			// type-specific body, then printObjectClose for the closing brace. Moving a step
			// changes the structure of the generated file.
			prw =
				new PrintWriter(new FileWriter(outputFile));
			// print data to the file
			printPackage(bean, prw);
			printImportStatements(templateType, bean, prw);
			printObjectDefinition(templateType, bean, prw);
			if (templateType == HOME || templateType == LOCALHOME) {
				printHomeMethods(templateType, bean, prw);
			} else if (
				templateType == REMOTE || templateType == LOCAL) {
				printRemoteMethods(templateType, bean, prw);
			} else if (templateType == BEAN) {
				printVariableDefinitions(bean, prw);
				printDefaultConstructor(bean, prw);
				printEjbMethodsImplementation(bean, prw);
				printHomeMethodsImplementation(templateType, bean, prw);
				printRemoteMethodsImplementation(bean, prw);
			} else if (templateType == PRIMKEY) {
				printPkImplementation(bean, prw);
			} else if (templateType == MESSAGE) {
				printDefaultConstructor(bean, prw);
				printMessageBeanImplementation(bean, prw);
			}
			printObjectClose(prw);
			prw.close();
			return outputFile;
		} catch (Exception ioe) {
			if (prw != null) {
				prw.close();
			}
			Util.debug(ioe);
			throw new JRunWizardException(ioe.getLocalizedMessage());
		}
	}
	/**
	 * Prints the package statement on the first line of the file (if it has one)
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printPackage(EJBean bean, PrintWriter prw) {
		// The package always comes from getEjbClass, so home, remote, local and key files are all
		// placed in the bean class's package. No package line is printed when that gives a null or
		// empty string.
		String pkgName = Util.getFirstSubString(bean.getEjbClass(), ".");
		if (!Util.isNullString(pkgName)) {
			prw.println("package " + pkgName + ";");
			prw.println("");
		}
	}
	/**
	 * Prints the import statements to the file
	 * @param templateType the type of template being created
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printImportStatements(
		int templateType,
		EJBean bean,
		PrintWriter prw) {
		if (templateType == REMOTE) {
			prw.println("import javax.ejb.EJBObject;");
			prw.println("import java.rmi.RemoteException;");
		}
		if (templateType == HOME) {
			prw.println("import javax.ejb.EJBHome;");
			prw.println("import java.rmi.RemoteException;");
			prw.println("import javax.ejb.CreateException;");
			// Collection is imported because the user-defined finder methods in printHomeMethods
			// are declared as returning Collection.
			prw.println("import java.util.Collection;");
			if (hasFindMethods(bean)) {
				prw.println("import javax.ejb.FinderException;");
			}

		}
		//local start 
		if(templateType == LOCAL){
				prw.println("import javax.ejb.EJBLocalObject;");
		}
		if(templateType == LOCALHOME){
				prw.println("import javax.ejb.EJBLocalHome;");
				prw.println("import java.util.Collection;");
				prw.println("import javax.ejb.CreateException;");
				if(hasFindMethods(bean)){
					prw.println("import javax.ejb.FinderException;");
				}
		}
		//local end
		
		if (templateType == BEAN) {
			if (bean instanceof JRunSessionBean) {
				prw.println("import javax.ejb.SessionBean;");
				prw.println("import javax.ejb.SessionContext;");
			}
			if (bean instanceof JRunEntityBean) {
				prw.println("import javax.ejb.EntityBean;");
				prw.println("import javax.ejb.EntityContext;");
				prw.println("import javax.ejb.EJBException;");
			}
			prw.println("import javax.ejb.CreateException;");
			if (hasFindMethods(bean)) {
				prw.println("import javax.ejb.FinderException;");
			}
		}
		if (templateType == PRIMKEY
			&& (bean instanceof JRunEntityBean)) {
			prw.println("import java.io.Serializable;");
		}
		if (templateType == MESSAGE) {
			prw.println("import javax.ejb.MessageDrivenBean;");
			prw.println("import javax.ejb.MessageDrivenContext;");
			prw.println("import javax.jms.Message;");
			prw.println("import javax.jms.MessageListener;");
		}
		prw.println("");
	}
	/**
	 * Prints the header line for the file, eg. "public interface SessionHome extends EJBHome"
	 * @param templateType the type of template being created
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printObjectDefinition(
		int templateType,
		EJBean bean,
		PrintWriter prw) {
		if (templateType == REMOTE) {
			String className =
				Util.getLastSubString(bean.getRemote(), ".");
			prw.println(
				"public interface " + className + " extends EJBObject");
		}
		if (templateType == HOME) {
			String className =
				Util.getLastSubString(bean.getHome(), ".");
			prw.println(
				"public interface " + className + " extends EJBHome");
		}
		if(templateType == LOCAL){
			String className = Util.getLastSubString(bean.getLocal(), ".");
			prw.println("public interface " + className + " extends EJBLocalObject");
		}
		if(templateType == LOCALHOME){
			String className = Util.getLastSubString(bean.getLocalHome(), ".");
			prw.println("public interface " + className + " extends EJBLocalHome");
		}
		if (templateType == BEAN) {
			String className =
				Util.getLastSubString(bean.getEjbClass(), ".");
			if (bean instanceof JRunSessionBean) {
				prw.println(
					"public class " + className + " implements SessionBean");
			}
			if (bean instanceof JRunEntityBean) {
				JRunEntityBean entityBean = ((JRunEntityBean) bean);
				// CMP 2.x bean classes are declared abstract because
				// printRemoteMethodsImplementation and printCmrFieldMethods emit abstract
				// accessors for them. CMP 1.x and non-CMP entity beans get a concrete class.
				if (entityBean.isCmp() && !entityBean.isCmp1x()) {
					prw.println(
						"public abstract class " + className + " implements EntityBean");
				}
				else{
					prw.println(
						"public class " + className + " implements EntityBean");
				}
			}
		}
		if (templateType == PRIMKEY) {
			if (bean instanceof JRunEntityBean) {
				JRunEntityBean entityBean = ((JRunEntityBean) bean);
				String className =
					Util.getLastSubString(entityBean.getPrimaryKeyClass(), ".");
				prw.println(
					"public class " + className + " implements Serializable");
			}
		}
		if (templateType == MESSAGE) {
			String className =
				Util.getLastSubString(bean.getEjbClass(), ".");
			prw.println(
				"public class "
					+ className
					+ " implements MessageDrivenBean, MessageListener");
		}
		prw.println("{");
	}

	/**
	 * Prints the default constructor for the bean class file
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printDefaultConstructor(EJBean bean, PrintWriter prw) {
		// Session and message-driven beans always get the no-argument constructor. Entity beans
		// get it only under CMP 1.x.
		if (bean instanceof JRunEntityBean) {
			JRunEntityBean entityBean = ((JRunEntityBean) bean);
			if (!entityBean.isCmp1x()) {
				return; //entity beans get a constructor only for cmp1.x
			}
		}
		String className = Util.getLastSubString(bean.getEjbClass(), ".");
		prw.println("	public " + className + "() {");
		prw.println("	}");
		prw.println("");
	}

	/**
	 * Prints the home methods
	 * @param templateType the type of template being created
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printHomeMethods(
		int templateType,
		EJBean bean,
		PrintWriter prw)
		throws JRunWizardException {
		String remote =
			Util.getLastSubString(templateType == LOCALHOME ? bean.getLocal() : bean.getRemote(), ".");
		// HOME gives "throws RemoteException, " and LOCALHOME gives only "throws ", so local home
		// methods declare only the EJB application exceptions.
		String throwStr = "throws ";
		if (templateType == HOME) {
			throwStr += "RemoteException, ";
		}
		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean) bean).isCmp()) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
				JRunWizardManager
					.getJRunWizardManager()
					.getCmpManager();
			CmpDBField[] cmpDbFlds =
				cmpMgr.getCmpDBFields(entityBean);
			// With no CMP fields, nothing is printed, not even a create method.
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			//create()
			String createMeth = "	public " + remote + " create(";
			// create takes every CMP field, not just the primary-key ones, in getCmpDBFields
			// order.
			for (int i = 0; i < cmpDbFlds.length; i++) {
				createMeth +=
					cmpDbFlds[i].getCmpFieldType()
						+ " "
						+ cmpDbFlds[i].getCmpField();
				if (i < cmpDbFlds.length - 1) {
					createMeth += ", ";
				}
			}
			createMeth += ") ";
			prw.println(createMeth +  throwStr + " CreateException;");
			String pkClass =
				Util.getLastSubString(
					entityBean.getPrimaryKeyClass(),
					".");
			String findPkMeth = "";
			//findByPrimaryKey()
			findPkMeth =
				"	public " + remote + " findByPrimaryKey(" + pkClass + " pk) " + throwStr + " FinderException; ";
			prw.println(findPkMeth);
			
			// other user defined (non CMP-standard) methods
			try {
				CmpMethod[] allmethods =
					cmpMgr.getCmpMethods(entityBean);
				if (allmethods == null
					|| allmethods.length == 0) {
					return;
				}
				for (int i = 0; i < allmethods.length; i++) {
					// Under CMP 1.x, methods that isCoreCmpMethod reports are left out of the
					// home.
					if (entityBean.isCmp1x()
						&& cmpMgr.isCoreCmpMethod(allmethods[i])) {
						// don't redefine core cmp methods for 1.x
						continue;
					}
					// The parameter counter restarts for each method, so every method's parameters
					// are named param1, param2, and so on.
					int j = 1;
					if (allmethods[i]
						.getName()
						.equalsIgnoreCase("findByPrimaryKey")) {
						// findByPrimaryKey was already printed above
						continue;
					}
					String userMeth =
						"	public Collection "
							+ allmethods[i].getName()
							+ "( ";
					Iterator iter =
						allmethods[i].getCmpParams().iterator();
					while (iter.hasNext()) {
						CmpParam param = (CmpParam) iter.next();
						userMeth +=
							param.getType() + " param" + j++;
						if (iter.hasNext()) {
							userMeth += ", ";
						}
					}
					userMeth += ") " + throwStr + "FinderException;";
					prw.println(userMeth);
				}
			} catch (Exception e) {
				throw new JRunWizardException(e.getLocalizedMessage());
			}
		} else {
			// Session beans and non-CMP entity beans get a single no-argument create.
			prw.println("	public " + remote + " create() " + throwStr + " CreateException;");
		}
	}
	/**
	 * Prints the remote methods
	 * @param templateType the type of template being created
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printRemoteMethods(
		int templateType,
		EJBean bean,
		PrintWriter prw) {
		String throwStr = "";
		// Remote interfaces add throws RemoteException. Local interfaces get no throws clause.
		if (templateType == REMOTE) {
			throwStr += "throws RemoteException";
		}

		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean) bean).isCmp()) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
				JRunWizardManager
					.getJRunWizardManager()
					.getCmpManager();
			CmpDBField[] cmpDbFlds =
				cmpMgr.getCmpDBFields(entityBean);
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			for (int i = 0; i < cmpDbFlds.length; i++) {
				String cmpFldName =
					Util.firstLetterUpperCase(
						cmpDbFlds[i].getCmpField());
				// The getter and the setter are each declared only when the field is flagged for
				// it.
				if (cmpDbFlds[i].hasGetterMethod()) {
					prw.println(
						"	public "
							+ cmpDbFlds[i].getCmpFieldType()
							+ " get"
							+ cmpFldName
							+ "() "
							+ throwStr
							+ ";");
				}
				if (cmpDbFlds[i].hasSetterMethod()) {
					prw.println(
						"	public void set"
							+ cmpFldName
							+ "("
							+ cmpDbFlds[i].getCmpFieldType()
							+ " "
							+ cmpDbFlds[i].getCmpField()
							+ ") "
							+ throwStr
							+ ";");
				}
				prw.println("");
			}
		}
	}
	/**
	 * Prints the variable definitions for the bean object. This usually applies only
	 * to the CMP fields
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printVariableDefinitions(
		EJBean bean,
		PrintWriter prw) {
		if (bean instanceof JRunSessionBean) {
			prw.println("	private SessionContext context;");
		}
		if (bean instanceof JRunEntityBean) {
			prw.println("	private EntityContext context;");
		}
		// Only CMP 1.x beans get instance fields. CMP 2.x state lives behind the abstract
		// accessors printed later.
		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean) bean).isCmp1x()) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
				JRunWizardManager
					.getJRunWizardManager()
					.getCmpManager();
			CmpDBField[] cmpDbFlds =
				cmpMgr.getCmpDBFields(entityBean);
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			for (int i = 0; i < cmpDbFlds.length; i++) {
				prw.println(
					"	"
						+ cmpDbFlds[i].getCmpFieldType()
						+ " "
						+ cmpDbFlds[i].getCmpField()
						+ ";");
			}
		}
		prw.println("");
	}

	/**
	 * Prints the required ejb methods (e.g. ejbCreate(),ejbRemove())
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printEjbMethodsImplementation(
		EJBean bean,
		PrintWriter prw) {
		if (bean instanceof JRunSessionBean) {
			prw.println(
				"	public void ejbCreate()  throws CreateException {");
			prw.println("	}");
			prw.println("");
			prw.println(
				"	public void setSessionContext(SessionContext context) {");
			prw.println("		this.context = context;");
			prw.println("	}");
		}
		if (bean instanceof JRunEntityBean) {
			prw.println("	public void ejbLoad() {");
			prw.println("	}");
			prw.println("");
			prw.println("	public void ejbStore() {");
			prw.println("	}");
			prw.println("");
			prw.println(
				"	public void setEntityContext(EntityContext context) {");
			prw.println("		this.context = context;");
			prw.println("	}");
			prw.println("");
			prw.println(
				"	public void unsetEntityContext() throws EJBException {");
			prw.println("		this.context = null;");
			prw.println("	}");
			prw.println("");
		}
		// These three lifecycle stubs are printed for session and entity beans alike.
		prw.println("	public void ejbRemove() {");
		prw.println("	}");
		prw.println("");
		prw.println("	public void ejbActivate() {");
		prw.println("	}");
		prw.println("");
		prw.println("	public void ejbPassivate() {");
		prw.println("	}");
		prw.println("");
	}
	/**
	 * Prints the required home methods (e.g. findByPrimaryKey())
	 * @param templateType the type of template being created
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printHomeMethodsImplementation(
		int templateType,
		EJBean bean,
		PrintWriter prw) {
		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean) bean).isCmp1x()) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
				JRunWizardManager
					.getJRunWizardManager()
					.getCmpManager();
			CmpDBField[] cmpDbFlds =
				cmpMgr.getCmpDBFields(entityBean);
			String pkClass =
				Util.getLastSubString(
					entityBean.getPrimaryKeyClass(),
					".");
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			// ejbCreate
			String createMeth = "	public " + pkClass + " ejbCreate(";
			for (int i = 0; i < cmpDbFlds.length; i++) {
				createMeth += (cmpDbFlds[i].getCmpFieldType()	+ " " + cmpDbFlds[i].getCmpField());
				if (i < cmpDbFlds.length - 1) {
					createMeth += ", ";
				}
			}
			createMeth += ")";
			prw.println(createMeth + " throws CreateException {");
			// CMP 1.x ejbCreate stores each argument in the same-named field declared by
			// printVariableDefinitions, so the two name lists must agree.
			for (int i = 0; i < cmpDbFlds.length; i++) {
				prw.println("		this." + cmpDbFlds[i].getCmpField() + " = " + cmpDbFlds[i].getCmpField() + ";");
			}
			prw.println("		return null;");
			prw.println("	}");
			prw.println("");
			// findByPrimaryKey()
			String findPkMeth =
				"	public "
					+ pkClass
					+ " findByPrimaryKey("
					+ pkClass
					+ " pk) throws FinderException { ";
			prw.println(findPkMeth);
			prw.println("		return null;");
			prw.println("	}");
			prw.println("");
			// ejbPostCreate()
			String postCreateMeth = "	public void ejbPostCreate(";
			for (int i = 0; i < cmpDbFlds.length; i++) {
				postCreateMeth +=
					cmpDbFlds[i].getCmpFieldType()
						+ " "
						+ cmpDbFlds[i].getCmpField();
				if (i < cmpDbFlds.length - 1) {
					postCreateMeth += ", ";
				}
			}
			postCreateMeth += ")";
			prw.println(postCreateMeth + " {");
			prw.println("	}");
			prw.println("");
		}
		else if (
			bean instanceof JRunEntityBean
				&& ((JRunEntityBean) bean).isCmp()) {
						JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
						JRunWizardManager
							.getJRunWizardManager()
							.getCmpManager();
			CmpDBField[] cmpDbFlds =
						cmpMgr.getCmpDBFields(entityBean);
			String pkClass = Util.getLastSubString(entityBean.getPrimaryKeyClass(), ".");
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			String createMeth = "	public " + pkClass + " ejbCreate(";
			for (int i = 0; i < cmpDbFlds.length; i++) {
						createMeth += (cmpDbFlds[i].getCmpFieldType() + " " + cmpDbFlds[i].getCmpField());
				if (i < cmpDbFlds.length - 1) {
					createMeth += ", ";
				}
			}
			createMeth += ")";
			String throwStr = "throws ";
			if (templateType == HOME) {
				throwStr += "RemoteException, ";
			}
			prw.println(createMeth + throwStr + "CreateException {");
			// CMP 2.x ejbCreate goes through the abstract setters. Their names are set plus
			// firstLetterUpperCase of the field, the same as in printRemoteMethodsImplementation.
			for (int i = 0; i < cmpDbFlds.length; i++) {
							String cmpFldName = Util.firstLetterUpperCase(cmpDbFlds[i].getCmpField());
							prw.println("		set" + cmpFldName + "(" + cmpDbFlds[i].getCmpField() + ");");
			}
			prw.println("		return null;");
			prw.println("	}");
			prw.println("");
			// ejbPostCreate()
			String postCreateMeth = "	public void ejbPostCreate(";
			for (int i = 0; i < cmpDbFlds.length; i++) {
				postCreateMeth += (cmpDbFlds[i].getCmpFieldType() + " " + cmpDbFlds[i].getCmpField());
				if (i < cmpDbFlds.length - 1) {
					postCreateMeth += ", ";
				}
			}
			postCreateMeth += ")";
			prw.println(postCreateMeth + " {");
			prw.println("	}");
			prw.println("");
		}
		else if (
			bean instanceof JRunEntityBean
				&& !((JRunEntityBean) bean).isCmp()) {
			// Non-CMP entity beans get no-argument ejbCreate and ejbPostCreate stubs.
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			String pkClass =
				Util.getLastSubString(
					entityBean.getPrimaryKeyClass(),
					".");
			prw.println(
				"	public "
					+ pkClass
					+ " ejbCreate() throws CreateException {");
			prw.println("		 return null;");
			prw.println("	}");
			prw.println("");
			prw.println("	public void ejbPostCreate() {");
			prw.println("	}");
			prw.println("");
		} 
		else  {
			// session bean ejbPostCreate
			prw.println("	public void ejbPostCreate() {");
			prw.println("	}");
			prw.println("");
		}
	}
	/**
	 * Prints the remote methoid implementations
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printRemoteMethodsImplementation(
		EJBean bean,
		PrintWriter prw) {
		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean) bean).isCmp1x()) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
				JRunWizardManager
					.getJRunWizardManager()
					.getCmpManager();
			CmpDBField[] cmpDbFlds =
				cmpMgr.getCmpDBFields(entityBean);
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			// Under CMP 1.x, every field gets both a getter and a setter in the bean class,
			// whatever hasGetterMethod and hasSetterMethod report for the interfaces.
			for (int i = 0; i < cmpDbFlds.length; i++) {
				String cmpFldName =
					Util.firstLetterUpperCase(
						cmpDbFlds[i].getCmpField());
				prw.println(
					"	public "
						+ cmpDbFlds[i].getCmpFieldType()
						+ " get"
						+ cmpFldName
						+ "() {");
				prw.println("		return " + cmpDbFlds[i].getCmpField() + ";");
				prw.println("	}");
				prw.println("");
				prw.println(
					"	public void set"
						+ cmpFldName
						+ "("
						+ cmpDbFlds[i].getCmpFieldType()
						+ " "
						+ cmpDbFlds[i].getCmpField()
						+ ") {");
				prw.println(
					"		this."
						+ cmpDbFlds[i].getCmpField()
						+ " = "
						+ cmpDbFlds[i].getCmpField()
						+ ";");
				prw.println("	}");
				prw.println("");
			}
		} else if (
			bean instanceof JRunEntityBean
				&& ((JRunEntityBean) bean).isCmp()) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
				JRunWizardManager
					.getJRunWizardManager()
					.getCmpManager();
				CmpDBField[] cmpDbFlds =
					cmpMgr.getCmpDBFields(entityBean);
				if (cmpDbFlds == null || cmpDbFlds.length == 0) {
					return;
				}
				if (cmpDbFlds.length > 0) {
				prw.println("	// cmp field methods");
				}
					for (int i = 0; i < cmpDbFlds.length; i++) {
					String cmpFldName = Util.firstLetterUpperCase(cmpDbFlds[i].getCmpField());
					prw.println("	public abstract " + cmpDbFlds[i].getCmpFieldType() + " get" + cmpFldName + "();");
					prw.println("	public abstract void set" + cmpFldName + "(" + cmpDbFlds[i].getCmpFieldType()
							+ " " + cmpDbFlds[i].getCmpField() + ");");
					prw.println("");
				}		  
			printCmrFieldMethods(bean, prw);
		}
	}
	/**
	 * Prints the primary key object implementation
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printPkImplementation(EJBean bean, PrintWriter prw) {
		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean)bean).getPersistentType().equals(JRunEntityBean.PERSISTENTTYPES[1])
			) {
			JRunEntityBean entityBean = (JRunEntityBean) bean;
			CmpManager cmpMgr =
				JRunWizardManager
					.getJRunWizardManager()
					.getCmpManager();
			CmpDBField[] cmpDbFlds =
				cmpMgr.getCmpDBFields(entityBean);
			String pkClass =
				Util.getLastSubString(
					entityBean.getPrimaryKeyClass(),
					".");
			if (cmpDbFlds == null || cmpDbFlds.length == 0) {
				return;
			}
			for (int i = 0; i < cmpDbFlds.length; i++) {
				// Only fields flagged as primary key become public fields of the key class.
				if (cmpDbFlds[i].isPrimaryKey()) {
					prw.println(
						"	public "
							+ cmpDbFlds[i].getCmpFieldType()
							+ " "
							+ cmpDbFlds[i].getCmpField()
							+ ";");
				}
			}
			prw.println("");
			prw.println("	public " + pkClass + "() { ");
			prw.println("	}");
			prw.println("");
			prw.println("	// implementation of hashCode and equals not provided");
		}
	}

	/**
	 * Prints the messagebean implementation
	 * 
	 *
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printMessageBeanImplementation(
		EJBean bean,
		PrintWriter prw) {
		if (bean instanceof JRunMessageDrivenBean) {
			prw.println(
				"	private MessageDrivenContext ctx = null;");
			prw.println("");
			prw.println(
				"	public void setMessageDrivenContext( MessageDrivenContext ctx ) {");
			prw.println("		this.ctx = ctx;");
			prw.println("	}");
			prw.println("");
			prw.println("	public void ejbCreate() {");
			prw.println("	}");
			prw.println("");
			prw.println("	public void ejbRemove() {");
			prw.println("	}");
			prw.println("");
			prw.println(
				"	public void onMessage( Message jmsMessage ) {");
			prw.println("	}");
		}
	}
	
	/**
	 * Prints the appropriate CMR (container managed relationship) fields - (only local interfaces)
	 * @param bean the current EJBean object
	 * @param prw the PrintWriter used to print to the file
	 */
	private void printCmrFieldMethods(
			EJBean bean,
			PrintWriter prw) {
			
			EJBProject proj = JRunWizardManager.getJRunWizardManager().getEJBProject();
			// With no bean or no project, no CMR accessors are printed.
			if (bean == null || proj == null) {
				return;
			}
			
		ArrayList ejbRelations =
			proj.getRelationships().getEjbRelations();

		// check if this bean is involved in any relationships
		Iterator iter = ejbRelations.iterator();
		while (iter.hasNext()) {
			EJBRelation relation = (EJBRelation) iter.next();
			ArrayList relationRoles =
				relation.getRelationshipRoles();


			// Each relation must hold at least two roles. A shorter list throws
			// IndexOutOfBoundsException, which create wraps, and no file is passed to the
			// integrator.
			EJBRelationshipRole firstRole =
				(EJBRelationshipRole) relationRoles.get(0);
			EJBRelationshipRole secondRole =
				(EJBRelationshipRole) relationRoles.get(1);
			// check beans to see if they use local interfaces
			EJBean relatedBean = null;
			String cmrFldName = "";
			String cmrFldType = "";
			CMRField cmr = null;
			// Only the first matching role is used, so when both roles name this bean, only the
			// first role's CMR field is printed.
			if (firstRole.getSource().equals(bean.getEjbName())) {
				relatedBean =
					proj.getEnterpriseBean(secondRole.getSource());
				cmr = firstRole.getCmrField();
			} else if (
				secondRole.getSource().equals(bean.getEjbName())) {
				relatedBean =
					proj.getEnterpriseBean(firstRole.getSource());
				cmr = secondRole.getCmrField();
			}
			// if related bean uses local interface then gen cmr field
			if (cmr != null
				&& relatedBean != null
				&& JRunWizardManager.getJRunWizardManager().isLocal(relatedBean)) {

			cmrFldName = Util.firstLetterUpperCase(cmr.getName());
			
				// When the CMR type is null or empty, the related bean's getLocal() value is used
				// as the type.
				if(Util.isNullString(cmr.getType())){ 
					cmrFldType = relatedBean.getLocal();
				}
				else{
					cmrFldType = cmr.getType();	
				}
			  	prw.println("	public abstract " + cmrFldType + " get" + cmrFldName + "();");
				// The setter parameter is always named local, whatever the field is called.
				prw.println("	public abstract void set" + cmrFldName + "(" + cmrFldType + " local" + ");");
				prw.println("");
			}

		}
	}

	private void printObjectClose(PrintWriter prw) {
		prw.println("}");
		prw.println(NEWLINE);
	}
	/**
	 * Returns a boolean whether or not the bean has findByXXX methods
	 * @param bean the current EJBean object
	 */
	private boolean hasFindMethods(EJBean bean) {
		if (bean instanceof JRunEntityBean
			&& ((JRunEntityBean) bean)
				.getPersistentType()
				.equals(
				JRunEntityBean
					.PERSISTENTTYPES[1])) {
			return true;
		}
		return false;
	}

	/**
	 * Testing method only.
	 */
	public static void main(String[] args) {
		try {
			String sourcedir =
				"C:\\projects\\wizardexamples\\cmp40\\src";
			String classesdir =
				"C:\\projects\\wizardexamples\\cmp40\\classes";
			DefaultIntegrator integrator =
				new DefaultIntegrator(sourcedir, classesdir);
			JRunWizardManager wizmgr =
				JRunWizardManager.getJRunWizardManager();
			wizmgr.setIntegrator(integrator);

			wizmgr.setIDEProject("cmp40");
			EJBProject ejbproj = wizmgr.getEJBProject();

			ArrayList ejbeans = ejbproj.getEjbeans();
			EJBean bean = (EJBean) ejbeans.get(0);
			wizmgr.setCurrentBean(bean);

			wizmgr.generateTemplateFiles(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
