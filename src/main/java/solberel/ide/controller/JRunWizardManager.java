package solberel.ide.controller;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.ide.Integrator;
import solberel.ide.IntegratorException;
import solberel.ide.deploy.Deployer;
import solberel.ide.model.BeanMethod;
import solberel.ide.model.Constants;
import solberel.ide.model.EJBMethod;
import solberel.ide.model.EJBModelListener;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunMessageDrivenBean;
import solberel.ide.model.JRunServer;
import solberel.ide.model.JRunSessionBean;
import solberel.ide.persistence.CmpManager;
import solberel.ide.ui.JRunWizardUI;
import solberel.ide.util.FileClassLoader;
import solberel.ide.util.JRunWizardException;
import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;
import solberel.util.RB;

import org.w3c.dom.Document;

/**
 * Main Controller class
 */
public class JRunWizardManager implements Constants {

  /**
   * Lazily created shared instance. setIDEProject and prepareOpenDirectoryDeploy reach the manager
   * through this field rather than through this.
   */
  private static JRunWizardManager wizmgr = null;
  
  /**
   * static accessor method for retrieving JRunWizardManager in other classes
   * 
   * @return the current JRunWizardManager instance
   */
  public static JRunWizardManager getJRunWizardManager() {
  	// The check-then-create is not synchronized. If the constructor throws, null is returned and
  	// the next call tries again.
  	try {  		
  		if (wizmgr == null)	wizmgr = new JRunWizardManager();  		
  	}
  	catch (Exception e) {
  		return null;
  	}
  	return wizmgr;
  }
  
  /**
   * indicator whether a Deployment Archive has been chosen or not
   */
  private boolean archiveChosen = false;
  
  /**
   * @return if a Deployment Archive has been chosen
   */
  public boolean isArchiveChosen() {
  	return archiveChosen;
  }
  /**
   * @param b
   */
  public void setArchiveChosen(boolean b) {
  	archiveChosen = b;
  }

  private TemplateManager templatemgr = null;
  private ArchiveManager   archivemgr = null;

	public ArchiveManager getArchiveManager() {
		return archivemgr;
	}
  
  private JRunLookupManager lookupmgr = null;

	public JRunLookupManager getLookupManager() {
		return lookupmgr;
	}
  
  /**
   * flag indicating whether the current bean is a newly added one
   */
  private boolean newBean = false;
  
  /**
   * retrieve the output directory of the current Project
   * 
   * @return target directory
   * @throws IntegratorException
   */
  public File getOutputDirectory() throws IntegratorException {
		return ideIntegrator.getOutputDirectory();
  }

  /**
   * retrieve the source directory of the current Project
   * 
   * @return source directory
   * @throws IntegratorException
   */
  public File getSourceDirectory() throws IntegratorException {
		return ideIntegrator.getSourceDirectory();
  }

  /**
   * Constructor
   */
  public JRunWizardManager() {
	  templatemgr = new TemplateManager();
	  archivemgr  = new ArchiveManager();
	  lookupmgr   = new JRunLookupManager();
  }
  
  private Integrator ideIntegrator = null;
	  
	public Integrator getIntegrator() {
		return ideIntegrator;
	}
	/**
	 * @param integrator
	 */
	public void setIntegrator(Integrator integrator) {
		// The integrator is stored and handed to the template manager before setIDEProject runs,
		// because setIDEProject rejects a null integrator. Load errors are reported through
		// wizardui, so setWizardUI should be called first.
		ideIntegrator = integrator;
		templatemgr.setIntegrator(ideIntegrator);
		try {
			setIDEProject(ideIntegrator.getCurrentProject());
		}
		catch (Exception e) {
		  wizardui.showMessage(e.getLocalizedMessage());	
		  e.printStackTrace();
		}
	}
	
	private JRunWizardUI wizardui = null;

	/**
	 * 
	 * @return the Main Wizard UI
	 */
	public JRunWizardUI getWizardUI() {
		return wizardui;
	}
	/**
	 * @param wiz
	 */
	public void setWizardUI(JRunWizardUI wiz) {
		wizardui = wiz;
		templatemgr.setWizardUI(wizardui);
	}
	
	private EJBProject ejbproject = null;

	/**
	 * 
	 * @return the current EJB project
	 */
	public EJBProject getEJBProject() {
		return ejbproject;
	}

	/**
	 * @param project
	 */
	public void setEJBProject(EJBProject project) {
		ejbproject = project;
	}
	
	/**
	 * @param projName
	 * @return true if the obtained project name is identical to the current one managed by the Wizard, false otherwise
	 */
	public boolean sameAsCurrentProject (String projName) {
		// A null or empty name on either side never matches, even when both are empty. The
		// comparison is case-sensitive.
		if (Util.isNullString(projName) || Util.isNullString(currentproject)) return false;
		
		if (currentproject.equals(projName)) return true;
		return false;
	}
	
	private String currentproject = null;

	/**
	 * 
	 * @param name
	 * @throws IntegratorException
	 * @throws JRunWizardException
	 */
	public void setIDEProject(String name) throws IntegratorException, JRunWizardException {
	  checkNull (ideIntegrator, "IntegratorNullException");	
	  checkNull (name, "NullProjectException");
		//reset the current bean
		wizmgr.setCurrentBean(null);		
		currentproject = name;
		// A fresh model is built on every call. The same listener list object is attached before
		// any descriptor is imported.
		ejbproject = new EJBProject(currentproject);			
		ejbproject.setModelListeners(modelListeners);
		try {			
			File sourcedir  = ideIntegrator.getSourceDirectory();
			File metainfdir = new File (sourcedir.getAbsolutePath() + FILE_SEP + "META-INF");
			File ejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "ejb-jar.xml");			
			//create the `META-INF' path if it does not exist
			if (!metainfdir.exists()) {		
			  // META-INF must exist so that a later saveProject can write into it. A failed mkdirs
			  // aborts the load.
			  if (!metainfdir.mkdirs())
				  throw new JRunWizardException(RB.getString(this, "WIZARDMANAGER_DIRCREATE_ERROR", metainfdir));  
			}			
			if (ejbjarfile.exists()) {				
				Document doc = getServerManager().getXmlDocument(ejbjarfile.toURL());				
				ejbproject.importEJBXml(doc.getDocumentElement());
			}
			// The JRun descriptors are read only when jrun.home points at a JRun 4 install. On any
			// other home only ejb-jar.xml is imported. ejb-jar.xml is always imported first.
			if (Util.isJRun4x(System.getProperty("jrun.home")))
			{		 
				File jrunejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-jar.xml");
				if (jrunejbjarfile.exists()) {					
					Document doc = getServerManager().getXmlDocument(jrunejbjarfile.toURL());
					ejbproject.importJRunXml(doc.getDocumentElement());
				}
				File jrunejbtoolfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-tool.xml");
				if (jrunejbtoolfile.exists()) {					
					Document doc = getServerManager().getXmlDocument(jrunejbtoolfile.toURL());
					ejbproject.importJRunToolXml(doc.getDocumentElement());
				}
			}			
		}
		catch (Exception ioe) {
			Util.debug(ioe);			
			throw new JRunWizardException(ioe.getLocalizedMessage());
		}		
	}
	
	/**
	 * 
	 * @param type
	 * @return the created EJBEan
	 * @throws JRunWizardException
	 */
	public EJBean createEJB (String type) throws JRunWizardException {
		checkNull (ideIntegrator, "IntegratorNullException");
		checkNull (currentproject, "NullProjectException");
		//reset the current bean
    currentBean = null;
		// Only EJBTYPES[0] (session), [1] (entity) and [2] (message driven) are accepted. Because
		// currentBean was cleared above, a rejected type leaves no current bean.
		if (!type.equals(EJBean.EJBTYPES[0]) &&
		  !type.equals(EJBean.EJBTYPES[1]) &&
		  !type.equals(EJBean.EJBTYPES[2]))			
		  throw new JRunWizardException(RB.getString(this, "BeanTypeException"));
		
		if (type.equals(EJBean.EJBTYPES[0])) {			
			currentBean = new JRunSessionBean (ejbproject);			
		}
		else if (type.equals(EJBean.EJBTYPES[1]))  {
    		currentBean = new JRunEntityBean (ejbproject);    		
		}
		else if (type.equals(EJBean.EJBTYPES[2])) {
			currentBean = new JRunMessageDrivenBean(ejbproject);
		}
		// The new bean is only assigned here. It is not added to the project.
		return currentBean;		
	}
	
  /**
   * remove the current bean from the project
   */
  public void removeCurrentBean() {
  	// The bean is dropped from the project model, but currentBean still refers to it.
  	if (currentBean != null) {
  		ejbproject.removeEJBean(currentBean);
  		ejbproject.refreshBeanList();
  	}
  }

	/**
	 * Save current project
	 *
	 * @throws JRunWizardException
	 */
	public void saveProject() throws JRunWizardException {
		//save the current bean if not old
		if (currentBean != null && newBean) {
			//validate the bean before saving
			validateBean(currentBean);
			//and then add it
			ejbproject.addEJBean(currentBean);			
		}
		// For each descriptor, the existing file is copied to a -bak file before FileWriter
		// truncates it. Each save overwrites that backup, so it holds only the previous save.
		try {			
			File sourcedir  = ideIntegrator.getSourceDirectory();			
			File metainfdir = new File (sourcedir.getAbsolutePath() + FILE_SEP + "META-INF");						
			File ejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "ejb-jar.xml");
			File ejbjarbakfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "ejb-jar-bak.xml");
			if (ejbjarfile.exists()) Util.copyFile(ejbjarfile, ejbjarbakfile);			
			// printDD writes the raw XML. ParserUtils.indent then reformats the closed file in
			// place, so the writer must be closed first.
			PrintWriter prw = new PrintWriter (new FileWriter(ejbjarfile));
			ejbproject.printDD(prw);
			prw.close();			
			//save with proper indentation
			ParserUtils.indent(ejbjarfile);
			// As in setIDEProject, the JRun descriptors are written only on a JRun 4 home.
			if (Util.isJRun4x(System.getProperty("jrun.home"))) {
				File jrunejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-jar.xml");
				File jrunejbjarbakfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-jar-bak.xml");
				if (jrunejbjarfile.exists()) Util.copyFile(jrunejbjarfile, jrunejbjarbakfile);				
				prw = new PrintWriter (new FileWriter(jrunejbjarfile));
				ejbproject.printJRunDD(prw);
				prw.close();
				//save with proper indentation
				ParserUtils.indent(jrunejbjarfile);
				File jrunejbtoolfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-tool.xml");
				File jrunejbtoolbakfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-tool-bak.xml");
				if (jrunejbtoolfile.exists()) Util.copyFile(jrunejbtoolfile, jrunejbtoolbakfile);				
				prw = new PrintWriter (new FileWriter(jrunejbtoolfile));
				ejbproject.printJRunToolDD(prw);
				prw.close();
				//save with proper indentation
				ParserUtils.indent(jrunejbtoolfile);							  				
			};	
			// The archive is written only after a deployment archive has been chosen.
			if(isArchiveChosen())
				archivemgr.saveArchive (archivemgr.getArchive());
		}
		catch (Exception ioe) {
			ioe.printStackTrace();
			Util.debug(ioe);						
			throw new JRunWizardException(ioe.getMessage());
		}
		// The list is refreshed after the files are written, so it reflects a newly added bean.
		ejbproject.refreshBeanList();
		//refresh the bean to show the modified name
		if (currentBean != null) {
    		wizardui.setBean(currentBean);
		}
	}		

	/**
	 * Validate the current bean
	 * 
	 * @param bean
	 * @throws JRunWizardException
	 */
	public void validateBean (EJBean bean) throws JRunWizardException {		
	}

	/**
	 * Get the ejb-jar and jrun-ejb-jar and the bean source files
	 * 
	 * @return project files
	 * @throws JRunWizardException
	 */
	public File[] getProjectFiles() throws JRunWizardException {
		// Only files that exist are returned. The descriptors come first, then per bean: home,
		// remote, local, local home, bean class and, for CMP entity beans, the primary key class.
		Vector allfiles = new Vector();
		try {
			File sourcedir  = ideIntegrator.getSourceDirectory();			
			File metainfdir = new File (sourcedir.getAbsolutePath() + FILE_SEP + "META-INF");			
			//get the ejb-jar and jrun-ejb-jar now
			File ejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "ejb-jar.xml");
			File jrunejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-jar.xml");
			if (ejbjarfile.exists()) allfiles.add(ejbjarfile);
			if (jrunejbjarfile.exists()) allfiles.add(jrunejbjarfile);
			ArrayList ejbeans = ejbproject.getEjbeans();
			Iterator iter = ejbeans.iterator();			
			while (iter.hasNext()) {
				EJBean bean = (EJBean)iter.next();
				if (bean.isRemote()) {
				  String home = bean.getHome();
				  // A class name maps to a path by turning dots into separators, e.g.
				  // "a.b.FooHome" becomes <source>/a/b/FooHome.java.
				  File homeclass = new File (sourcedir + FILE_SEP + home.replace('.', File.separatorChar) + ".java");
				  if (homeclass.exists()) allfiles.add(homeclass);
				  String remote = bean.getRemote();
				  File remoteclass = new File (sourcedir + FILE_SEP + remote.replace('.', File.separatorChar) + ".java");
				  if (remoteclass.exists()) allfiles.add(remoteclass);
				}
				if (bean.isLocal()) {
				  String local = bean.getLocal();
				  File localclass = new File (sourcedir + FILE_SEP + local.replace('.', File.separatorChar) + ".java");
				  if (localclass.exists()) allfiles.add(localclass);
				  
				  String localHome = bean.getLocalHome();
				  File localHomeclass = new File (sourcedir + FILE_SEP + localHome.replace('.', File.separatorChar) + ".java");
				  if (localHomeclass.exists()) allfiles.add(localHomeclass);
				}
				String beanname = bean.getEjbClass();
				File beanclass = new File (sourcedir + FILE_SEP + beanname.replace('.', File.separatorChar) + ".java");
				if (beanclass.exists()) allfiles.add(beanclass);
				//also add the primary key class if the bean is a CMP entity bean
				if (bean instanceof JRunEntityBean && ((JRunEntityBean)bean).isCmp())  {
					String pkname = ((JRunEntityBean)bean).getPrimaryKeyClass();
					File pkclass = new File (sourcedir + FILE_SEP + pkname.replace('.', File.separatorChar) + ".java");
					if (pkclass.exists()) allfiles.add(pkclass);
				}
			}
		}
		catch (Exception e) {
		  Util.debug(e);	
		  throw new JRunWizardException(e.getLocalizedMessage());
		}		
		return (File[])allfiles.toArray(new File[0]);
	}	
	
	/**
	 * Generate Template Files
	 * 
   * @param overwrite
	 * @throws JRunWizardException
	 * @throws IntegratorException
	 */
	public void generateTemplateFiles(boolean overwrite) throws JRunWizardException, IntegratorException {
		if(currentBean == null) return;
		templatemgr.createTemplateFiles(currentBean, overwrite);
	}
	
  /**
   * get the ejb source files of the current bean and search.
   * 
   * @return true if file exists
   * @throws JRunWizardException
   * @throws IntegratorException
   */
  public boolean sourceExists() throws JRunWizardException, IntegratorException {
    // Returns true as soon as any one generated source file of the current bean exists. Files are
    // looked up by simple class name through the template manager.
    if (currentBean == null) return false;

    File f = null;
    if (currentBean instanceof JRunEntityBean || currentBean instanceof JRunSessionBean) {
      f =
        templatemgr.getTemplateFile(
          Util.getLastSubString(currentBean.getHome(), ".") + ".java",
          currentBean);
      if (f.exists())
        return true;
      f =
        templatemgr.getTemplateFile(
          Util.getLastSubString(currentBean.getRemote(), ".") + ".java",
          currentBean);
      if (f.exists())
        return true;
      f =
        templatemgr.getTemplateFile(
          Util.getLastSubString(currentBean.getEjbClass(), ".") + ".java",
          currentBean);
      if (f.exists())
        return true;
    } else if (currentBean instanceof JRunMessageDrivenBean) {
      f =
        templatemgr.getTemplateFile(
          Util.getLastSubString(currentBean.getEjbClass(), ".") + ".java",
          currentBean);
      if (f.exists())
        return true;
    }
    if (isLocal(currentBean)) {
      f =
        templatemgr.getTemplateFile(
          Util.getLastSubString(currentBean.getLocal(), ".") + ".java",
          currentBean);
      if (f.exists())
        return true;
      f =
        templatemgr.getTemplateFile(
          Util.getLastSubString(currentBean.getLocalHome(), ".") + ".java",
          currentBean);
      if (f.exists())
        return true;
    }
    if (currentBean instanceof JRunEntityBean
      && ((JRunEntityBean) currentBean).getPersistentType().equals(JRunEntityBean.PERSISTENTTYPES[1])) {
      JRunEntityBean entityBean = (JRunEntityBean) currentBean;
      String pkClass = Util.getLastSubString(entityBean.getPrimaryKeyClass(), ".");
      f = templatemgr.getTemplateFile(pkClass + ".java", currentBean);
      if (f.exists())
        return true;
    }
    return false;
  }
	
	private EJBean currentBean = null;

	/**
	 * @return current Bean
	 */
	public EJBean getCurrentBean() {
		return currentBean;
	}

	/**
	 * @param currentBean
	 */
	public void setCurrentBean(EJBean currentBean) {
		this.currentBean = currentBean;
		//check if this is a new bean
		newBean = !isBeanExists(currentBean);
	}

	/**
	 * check if a particular EJBean already exists in the project
	 * 
	 * @param bean
	 * @return true if the bean already exists in the current project, false otherwise
	 */
	public boolean isBeanExists(EJBean bean) {
		
		if (bean == null) return false;		
		ArrayList ejbeans = ejbproject.getEjbeans();		
		Iterator iter = ejbeans.iterator();		
		while(iter.hasNext()) {
			 EJBean entry = (EJBean)iter.next();			
			 if (bean.equals(entry))
				return true;
		}
		return false;
	}
	/**
	 * @param name
	 * @return true if name is unique in this project, false otherwise
	 */
	public boolean isBeanNameUnique(String name) {		
		// A null or empty name is never unique. Names are compared case-sensitively.
		if (Util.isNullString(name)) return false;		
		ArrayList ejbeans = ejbproject.getEjbeans();		
		Iterator iter = ejbeans.iterator();		
		while(iter.hasNext()) {
			 EJBean entry = (EJBean)iter.next();			
			 if (entry.getEjbName().equals(name))
				return false;
		}		
		return true;
	}
	
	/**
	 * check if a particular bean class file is compiled
	 * 
	 * @param bean
	 * @return true if the bean class file exists in the output directory
	 */
	public boolean beanClassExists(EJBean bean) throws JRunWizardException {
		if (bean == null) return false;		
		try {
			File outputdir  = ideIntegrator.getOutputDirectory();			
			String beanclass = bean.getEjbClass();			
			// Looks for the compiled class under the output directory, e.g. "a.b.FooBean" becomes
			// <output>/a/b/FooBean.class.
			File classfile = new File (outputdir.getAbsolutePath() + FILE_SEP + beanclass.replace('.', File.separatorChar) + ".class");                        
			return classfile.exists();                                    
		}
		catch (Exception ioe) {
		  Util.debug(ioe);	
          throw new JRunWizardException(ioe.getLocalizedMessage());                               
		}		
	}

	/**
	 * 
	 * @param bean
	 * @return an array of BeanMethods
	 * @throws JRunWizardException
	 */
	public BeanMethod[] getBeanMethods(EJBean bean) throws JRunWizardException {
		if (bean == null) return null;                
		try {
			File outputdir  = ideIntegrator.getOutputDirectory();							
			String home  = bean.getHome();
			String remote = bean.getRemote();
			// Home and remote are loaded from the compiled classes in the output directory, so the
			// bean must be built first. A missing class surfaces as a JRunWizardException.
			FileClassLoader clsloader = new FileClassLoader (outputdir.getAbsolutePath());
			Class homeclass = clsloader.loadClass(home);				
			//get all the methods defined in the home interface
			BeanMethod[] homemethods = convertToBeanMethod(homeclass.getMethods(), EJBMethod.METHODINTERFACES[0]);			
			Class remoteclass = clsloader.loadClass(remote);				
			//finally get the methods defined in the remote interface
			BeanMethod[] remotemethods = convertToBeanMethod(remoteclass.getMethods(), EJBMethod.METHODINTERFACES[1]);
			BeanMethod[] allmethods = null;
			// Null means neither interface declares its own methods.
			if (homemethods == null && remotemethods == null) return null;
			if (homemethods == null)	{				
				setOverLoaded(remotemethods);
				return remotemethods;
			}                      	
			if (remotemethods == null)	{                                                 
				setOverLoaded(homemethods);
				return homemethods;
			}			
			// Home methods come first, then remote. For example, 3 home and 2 remote methods give
			// 5 entries, with the remote ones at indexes 3 and 4.
			allmethods = new BeanMethod[homemethods.length + remotemethods.length];
			System.arraycopy(homemethods, 0, allmethods, 0, homemethods.length);
			System.arraycopy(remotemethods, 0, allmethods, homemethods.length, remotemethods.length);
			//set OverLoad flag
			setOverLoaded (allmethods);
			return allmethods;
		}
		catch (Exception ioe) {
		  Util.debug(ioe);				
		  throw new JRunWizardException(ioe.getMessage());                                
		}		
	}
	
	//this method converts a Method array to a program-specific BeanMethod array
	private BeanMethod[] convertToBeanMethod(Method[] methods, String methodIntf) {
		if (methods != null && methods.length > 0) {
			String clsName = "";
			Vector v = new Vector();			
			for (int i = 0; i < methods.length; i++) {
				 // getMethods includes inherited public methods. Those declared by EJBHome or
				 // EJBObject are left out so only the bean's own methods remain.
				 clsName = methods[i].getDeclaringClass().getName();
				 //do not add methods declared by javax.ejb.EJBHome or javax.ejb.EJBObject
				 if (!clsName.equals("javax.ejb.EJBHome") && !clsName.equals("javax.ejb.EJBObject"))
					v.add(new BeanMethod(methods[i], methodIntf));	
			}				
			return toBeanMethodArray(v);
		}
		return null;
	}

	private BeanMethod[] toBeanMethodArray(Vector v) {
		// Returns null rather than an empty array. Callers treat null as "no methods".
		if (v == null || v.size() == 0) return null;
		BeanMethod[] beanMethods = new BeanMethod[v.size()];
		for (int i = 0; i < v.size(); i++)
		beanMethods[i] = (BeanMethod)v.elementAt(i);
			return beanMethods;
		}

		//mark every method whose name is shared by another method as overloaded
		private void setOverLoaded (BeanMethod[] allmethods) {
			// Compares names only, so methods with the same name but different parameters count as
			// overloaded. The flag is only ever set, never cleared.
			for (int i = 0; i < allmethods.length; i++) {
					for (int j = 0; j < allmethods.length; j++) {
						 if (i != j && allmethods[i].getMethod().getName().equals(allmethods[j].getMethod().getName()))
							 allmethods[i].setOverLoaded(true);
					}
			}
		}
    
		/**
		 * @param bean
		 * @return Vector containing all Files associated to this bean
		 * @throws JRunWizardException
		 */
		public Vector getFiles (EJBean bean) throws JRunWizardException {
			// Null is returned only for a null bean. If nothing is compiled yet, the result is an
			// empty Vector.
			if (bean == null) return null;
    
			Vector allfiles = new Vector();			
			try {
				File outputdir  = ideIntegrator.getOutputDirectory();																
				if (bean.isRemote()) {
				  String home  = bean.getHome();
				  File homeclass = new File (outputdir + FILE_SEP + home.replace('.', File.separatorChar) + ".class");
				  if (homeclass.exists()) allfiles.add(homeclass);
				  String remote = bean.getRemote();
				  File remoteclass = new File (outputdir + FILE_SEP + remote.replace('.', File.separatorChar) + ".class");
				  if (remoteclass.exists()) allfiles.add(remoteclass);
				}
				if (bean.isLocal()) {
				  String local = bean.getLocal();
				  File localclass = new File (outputdir + FILE_SEP + local.replace('.', File.separatorChar) + ".class");
				  if (localclass.exists()) allfiles.add(localclass);
				  
				  String localHome = bean.getLocalHome();
				  File localHomeclass = new File (outputdir + FILE_SEP + localHome.replace('.', File.separatorChar) + ".class");
				  if (localHomeclass.exists()) allfiles.add(localHomeclass);
				}
				String beanname = bean.getEjbClass();
				File beanclass = new File (outputdir + FILE_SEP + beanname.replace('.', File.separatorChar) + ".class");
				if (beanclass.exists()) allfiles.add(beanclass);
				//also add the primary key class if the bean is a CMP entity bean
				if (bean instanceof JRunEntityBean && ((JRunEntityBean)bean).isCmp())  {
                                        String pkname = ((JRunEntityBean)bean).getPrimaryKeyClass();
                                        File pkclass = new File (outputdir + FILE_SEP + pkname.replace('.', File.separatorChar) + ".class");
					if (pkclass.exists()) allfiles.add(pkclass);
				}			
				return allfiles;
        		}
		        catch (Exception e) {
              		  Util.debug(e);
			  throw new JRunWizardException (e.getMessage());	
			}	
    		}
    
		/**
		 * Copy the deployment descriptors into the META-INF directory of the given directory
		 *
		 * @param dir the directory to open
		 */
		public void prepareOpenDirectoryDeploy(File dir) throws Exception{
			// A null path or a path that is not a directory throws. Any directory other than the
			// project's output directory is silently left untouched.
			if (dir != null && dir.isDirectory()){
				//only prepare the project's output directory
				if (!wizmgr.getOutputDirectory().equals(dir)) return;
			
				File openDirMetaInfDir = new File (dir.getAbsolutePath() + File.separator + "META-INF");
				//create the META-INF dir if its not present
				if(!openDirMetaInfDir.exists()){	
					if ( !openDirMetaInfDir.mkdirs())
						throw new JRunWizardException(RB.getString(this, "WIZARDMANAGER_DIRCREATE_ERROR",openDirMetaInfDir));
				}
				//copy ejb-jar.xml, jrun-ejb-jar.xml from source directory
				File sourcedir  = ideIntegrator.getSourceDirectory();							
				File metainfdir = new File (sourcedir.getAbsolutePath() + FILE_SEP + "META-INF");			
				//get the ejb-jar and jrun-ejb-jar now
				File ejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "ejb-jar.xml");
				File jrunejbjarfile = new File (metainfdir.getAbsolutePath() + FILE_SEP + "jrun-ejb-jar.xml");
				File openejbjarfile = new File (openDirMetaInfDir.getAbsolutePath() + FILE_SEP + "ejb-jar.xml");
				File openjrunejbjarfile = new File (openDirMetaInfDir.getAbsolutePath() + FILE_SEP + "jrun-ejb-jar.xml");

				// Only ejb-jar.xml and jrun-ejb-jar.xml are copied. A descriptor missing from the
				// source META-INF is skipped.
				if (ejbjarfile.exists()){
					Util.copyFile(ejbjarfile,openejbjarfile);	
				}
				if (jrunejbjarfile.exists()){
					Util.copyFile(jrunejbjarfile,openjrunejbjarfile);	
				}
			}else{
				//When the selected directory does not exist
				throw new JRunWizardException(RB.getString(this, "WIZARDMANAGER_DIRNOTEXISTS_ERROR"));
			}
		}
    /**
     * @param ejbJar
     * @param jrunEjbJar
     * @param beans
     * @throws JRunWizardException
     */
    public void  printTemporaryDD(File ejbJar, File jrunEjbJar, ArrayList beans)  throws JRunWizardException {
        // The list is checked before any file is opened, so an empty list leaves both files
        // untouched.
        if(beans == null || beans.size() == 0)
            throw new JRunWizardException(RB.getString(this, "WIZARDMANAGER_BEANSEMPTY_ERROR"));
        try{
			      PrintWriter prw = new PrintWriter (new FileWriter(ejbJar));
			      ejbproject.printDD(prw, beans);
			      prw.close();			
			      //save with proper indentation
			      ParserUtils.indent(ejbJar);
					// jrunEjbJar is written only on a JRun 4 home.
					if (Util.isJRun4x(System.getProperty("jrun.home"))) {
						prw = new PrintWriter (new FileWriter(jrunEjbJar));
						ejbproject.printJRunDD(prw, beans);
						prw.close();
						//finally save with proper indentation
						ParserUtils.indent(jrunEjbJar);
					}
        } catch(Exception ioe) {
          ioe.printStackTrace();
        Util.debug(ioe);
        throw new JRunWizardException(ioe.getMessage());
        }
    }
    
		/**
		 * @param bean
		 * @return template directory for the bean's package
		 * @throws JRunWizardException
		 * @throws IntegratorException
		 */
		public String getTemplateDirectory(EJBean bean) throws JRunWizardException, IntegratorException {
		  String templatestr = getSourceDirectory().getAbsolutePath();    
		  String pkg = Util.getFirstSubString(bean.getEjbClass(), ".");
		  // Each dot-separated part becomes a directory level, e.g. "a.b" gives <source>/a/b. If
		  // there are no tokens, the string is appended as-is.
		  StringTokenizer st = new StringTokenizer(pkg, ".");
		  if (!st.hasMoreTokens()) templatestr += FILE_SEP + pkg;
		  else
		  while (st.hasMoreTokens()) templatestr += FILE_SEP + st.nextToken();
		  return templatestr;
		}
    
	/**
	 * This same list object is handed to every project created by setIDEProject.
	 */
	private ArrayList  modelListeners = new ArrayList();

	/**
	 * add an EJBEan Model listener
	 * @param lis
	 */
	public void addModelListener(EJBModelListener lis) {
		if (lis != null)
		modelListeners.add(lis);
	}
    
	/**
	 * remove an EJB Model listener
	 * @param lis
	 */
	public void removeModelListener(EJBModelListener lis) {
		if(lis != null)
			modelListeners.remove(lis);
	}
    
	/**
	 * @return list of EJB Model listeners
	 */
	public ArrayList getModelListeners() {
			// Returns the live list, not a copy.
			return modelListeners;
	}

	/**
	 * 
	 * @return list of available servers
	 * @throws FileNotFoundException
	 * @throws JRunWizardException
	 */
	public JRunServer[] listServers() throws FileNotFoundException, JRunWizardException {
		return getServerManager().listServers();
	}
		
	private Deployer deployer = null;
	private CmpManager cmpMgr = null; 
	private ServerManager svrMgr = null;

	/**
	 * 
	 * @return an instance of CmpManager
	 */
	public CmpManager getCmpManager() {	   
		try {
			// Created once by reflection, choosing the JRun 3 or JRun 4 implementation from
			// jrun.home. On failure, null is returned and the field stays null, so the next call
			// tries again.
			if (cmpMgr == null) {
				String jrunHome = System.getProperty("jrun.home");
             	if (Util.isJRun3Home(jrunHome)) {
             		cmpMgr = (CmpManager)Class.forName("solberel.ide.persistence.JRun3CmpManager").newInstance();
             	}
             	else {
             		cmpMgr = (CmpManager)Class.forName("solberel.ide.persistence.JRun4CmpManager").newInstance();	
             	}
			}			
		}
		catch (Exception e) {
		  e.printStackTrace();	
		}
		return cmpMgr; 		
	}
	
	/**
	 * 
	 * @return instance of Deployer implementation
	 */
	public Deployer getDeployer() {
		try {
			// Same lazy, reflective choice as getCmpManager, with the same null result on failure.
			if (deployer == null) {
				String jrunHome = System.getProperty("jrun.home");
             	if (Util.isJRun3Home(jrunHome)) {
             		deployer = (Deployer)Class.forName("solberel.ide.deploy.JRun3Deployer").newInstance();
             	}
             	else {
             		deployer = (Deployer)Class.forName("solberel.ide.deploy.JRun4Deployer").newInstance();	
             	}
			}			
		}
		catch (Exception e) {
		  e.printStackTrace();	
		}
		return deployer; 		
	}

  
  /** 
   * @return instance of ServerManager implementation
   */
  public ServerManager getServerManager(){
          try{
             // Same lazy choice as getCmpManager. setIDEProject relies on this manager to parse
             // the descriptors.
             if (svrMgr == null){
                String jrunHome = System.getProperty("jrun.home");
                if (Util.isJRun3Home(jrunHome)){
                  svrMgr = (ServerManager)Class.forName("solberel.ide.controller.JRun3ServerManager").newInstance();
                }
                else{
                  svrMgr = (ServerManager)Class.forName("solberel.ide.controller.JRun4ServerManager").newInstance();
                }
             }
          }
          catch (Exception e) { 
            e.printStackTrace();    
          }
          return svrMgr;
    }

	/**
	 * resBundleException is a resource bundle key, not message text.
	 */
	public void checkNull (Object obj, String resBundleException) throws JRunWizardException {
		if (obj == null)
		throw new JRunWizardException(RB.getString(this, resBundleException));
	}

	/**
	 * 
	 * @param bean
	 * @return true if this is a CMP entity bean
	 */
    public boolean isCmp(EJBean bean) {
             if (bean != null && bean instanceof JRunEntityBean)
             {
                return ((JRunEntityBean)bean).isCmp();
        }
        return false;
    }
    
    /**
     * 
     * @param bean
     * @return true if this is a message driven bean
     */
    public boolean isMessageBean(EJBean bean){
                 if (bean != null && bean instanceof JRunMessageDrivenBean)
                   return true;
                else
                return false;
                
    }
    /**
     * 
     * @param bean
     * @return true if this is a session bean
     */
    public boolean isSessionBean(EJBean bean){
                 if (bean != null && bean instanceof JRunSessionBean)
                   return true;
                else
                return false;

    }
    
    public boolean isEntityBean(EJBean bean){
                 if (bean != null && bean instanceof JRunEntityBean)
                   return true;
                else
                return false;

    }

       public boolean isLocal(EJBean bean)
    {
          // A bean counts as local if either the local or the local home name is set. The bean
          // must not be null.
          if(Util.isNullString(bean.getLocal()) && Util.isNullString(bean.getLocalHome()))
          return false;
          else
          return true;
    }
    
    public boolean isRemote(EJBean bean){
        // A bean counts as remote if either the home or the remote name is set. The bean must not
        // be null.
        if(Util.isNullString(bean.getHome()) && Util.isNullString(bean.getRemote()))
        return false;
        return true;
    }


}
