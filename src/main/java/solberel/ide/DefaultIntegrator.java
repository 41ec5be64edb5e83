package solberel.ide;

import java.io.File;

import solberel.util.RB;

/**
 * Default implementation of an Integrator.  This does not do anything 
 * except keep a list of input, output and metainf directories and the 
 * current project.
 */
public class DefaultIntegrator implements Integrator
{
   /**
    * Platform path separator, used only to build the default META-INF path from a source directory
    * string.
    */
   private static final String SEP = System.getProperty("file.separator");

   /** current project */
   private String currentProject = null;
   /** source directory */
   private File sourceDirectory = null;
   /** output directory */
   private File outputDirectory = null;
   /** metainf directory */
   private File metaInfDirectory = null;

   /** Create this integrator */
   public DefaultIntegrator(String sourcedir, String outputdir)
   throws IntegratorException
   {
      // Uses "default" as the project name when none is given.
      this("default",sourcedir,outputdir);
   }

   /** Create this integrator */
   public DefaultIntegrator(String projname, String sourcedir, String outputdir)
   throws IntegratorException
   {
      // META-INF defaults to a child of the source directory, e.g. source "src" on a Unix host
      // gives "src/META-INF".
      this(projname,sourcedir,outputdir,sourcedir+SEP+"META-INF");
   }

   /** Create this integrator */
   public DefaultIntegrator(String projname, String sourcedir, String outputdir, String metainfdir)
   throws IntegratorException
   {
      this(projname,new File(sourcedir),new File(outputdir),new File(metainfdir));
   }

   /** Create this integrator */
   public DefaultIntegrator(String projname, File sourcedir, File outputdir, File metainfdir)
   throws IntegratorException
   {
      // Fields are set first, then each directory is created with any missing parents if it does
      // not exist. If any creation fails the constructor throws, so no partly built instance is
      // returned.
      currentProject = projname;
		sourceDirectory = sourcedir;
		outputDirectory = outputdir;
      metaInfDirectory = metainfdir;
      // An existing directory is left untouched, and a path that exists as a plain file also
      // passes this check.
      if(!sourceDirectory.exists() && !sourceDirectory.mkdirs())
         throw new IntegratorException(RB.getString(DefaultIntegrator.class,
            "INTEGRATOR_CREATE_DIRECTORY_ERROR",sourceDirectory));
      if(!outputDirectory.exists() && !outputDirectory.mkdirs())
         throw new IntegratorException(RB.getString(DefaultIntegrator.class,
            "INTEGRATOR_CREATE_DIRECTORY_ERROR",outputDirectory));
      // META-INF is checked last because by default it sits under the source directory created
      // above.
      if(!metaInfDirectory.exists() && !metaInfDirectory.mkdirs())
         throw new IntegratorException(RB.getString(DefaultIntegrator.class,
            "INTEGRATOR_CREATE_DIRECTORY_ERROR",metaInfDirectory));
   }

   /** 
    * Implementation of the Integrator method.  Does nothing at present.  If 
    * you need to do full integration, extend this class and write the code 
    * for it in your class.
    */
   public void createProject(String name) throws IntegratorException
   {
      //subclasses need to do the creation here
   }

   /** 
    * Implementation of the Integrator method.  Does nothing at present.  If 
    * you need to do full integration, extend this class and write the code 
    * for it in your class.
    */
   public void addFile(File f) throws IntegratorException
   {
      //subclasses need to do the adding here
   }

   /** 
    * Implementation of the Integrator method.  Returns the name of the 
    * current project that was set when this was created.
    */
   public String getCurrentProject() throws IntegratorException
   {
      return currentProject;
   }

   /** 
    * Implementation of the Integrator method.  Does nothing at present.  If 
    * you need to do full integration, extend this class and write the code 
    * for it in your class.
    */
   public void refreshProject(String name) throws IntegratorException
   {
      //subclasses need to decide what to do with this call
   }

   /** Returns the output directory set in this integrator */
   public File getOutputDirectory() throws IntegratorException
   {
      return outputDirectory;
   }

   /** Returns the source directory set in this integrator */
   public File getSourceDirectory() throws IntegratorException
   {
      return sourceDirectory;
   }

   /** Returns the metainf source directory set in this integrator */
   public File getMetaInfDirectory() throws IntegratorException
   {
      return metaInfDirectory;
   }

   /** Sets the current project for this integrator */
   public void setCurrentProject(String currentproject)
   {
      currentProject = currentproject;
   }

   /** Sets the current output directory for this integrator */
   public void setOutputDirectory(File outputDirectory)
   {
      // The setters only store the value; unlike the constructor they do not create the directory
      // or check that it exists.
      this.outputDirectory = outputDirectory;
   }

   /** Sets the current source directory for this integrator */
   public void setSourceDirectory(File sourceDirectory)
   {
      this.sourceDirectory = sourceDirectory;
   }

   /** Sets the current metainf source directory for this integrator */
   public void setMetaInfDirectory(File metaInfDirectory)
   {
      this.metaInfDirectory = metaInfDirectory;
   }
}
