/*
 * Unpacks a jar into a working directory under the user's home, wraps that directory in a
 * DefaultIntegrator that uses it as both source and output, and later writes the directory back
 * into a jar. setArchive must come first: it records the archive, extracts it and then builds the
 * integrator, so tempDirectory and integrator stay null until it has run. saveArchive jars the
 * working directory into the given file and then deletes the directory. Using the manager again
 * after that needs another setArchive call.
 */
package solberel.ide.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import solberel.ide.DefaultIntegrator;
import solberel.ide.Integrator;
import solberel.ide.model.Constants;
import solberel.ide.util.Util;
import solberel.util.RB;

public class ArchiveManager implements Constants{
    private File archive;
    private File tempDirectory;
    private Integrator integrator;

    private void unArchive() throws Exception{

	// The directory name joins the archive's name with Util.getUniqueFileHashCode of the archive,
	// so each archive gets its own working path.
	tempDirectory = new File(System.getProperty("user.home")+FILE_SEP+
								 Util.getName(archive)+Util.getUniqueFileHashCode(archive));

	// Leftovers from an earlier extraction are wiped first, so stale files never mix with the new
	// contents.
	if(tempDirectory.exists()){
	    Util.deleteDirectory(tempDirectory);	
	}

	if(!tempDirectory.mkdirs()){ 
	    throw new Exception(RB.getString(ArchiveManager.class,"WIZARDMANAGER_DIRCREATE_ERROR",tempDirectory)); 
	}

	JarFile jarfile = new JarFile(archive);
	Enumeration entries = jarfile.entries();

	while(entries.hasMoreElements()){
		
	    JarEntry nextEntry = (JarEntry)entries.nextElement();
	    File dir;

	    // Directory entries only create their folder. File entries also create their parent folder
	    // from the text before the last '/', because the jar may list a file without or before its
	    // directory entry. For example, "com/x/A.class" creates "com/x".
	    if(nextEntry.isDirectory()){
			
		dir = resolveEntry(nextEntry.getName());
		dir.mkdirs();

	    }else{
			
		int index = nextEntry.getName().lastIndexOf("/");

		if(index != -1){
		    dir = resolveEntry(nextEntry.getName().substring(0,index));
		    dir.mkdirs();
		}
						
		    // Entry names always use '/', so it is converted to the platform separator before the
		    // file is written.
		    String outputfile = resolveEntry(
			nextEntry.getName().replace('/',File.separatorChar)).getAbsolutePath();
		    InputStream is = jarfile.getInputStream(nextEntry);
		    OutputStream os = new FileOutputStream(outputfile);
		    Util.copy(is,os);
		    is.close();os.close();
	    }
	}
	jarfile.close();
    } 

    /**
     * Resolves an entry name against the working directory and throws, with the name as the
     * message, if its canonical path falls outside that directory; "../a" would escape and is
     * rejected. Comparing against base plus separator stops a sibling such as "/home/u/foo2" from
     * passing for base "/home/u/foo".
     */
    private File resolveEntry(String name) throws Exception{
	File target = new File(tempDirectory,name);
	String base = tempDirectory.getCanonicalPath();
	String path = target.getCanonicalPath();
	if(!path.equals(base) && !path.startsWith(base + File.separator)){
	    throw new Exception(name);
	}
	return target;
    }

    public void saveArchive(File archive) throws Exception{
	FileOutputStream fo = new FileOutputStream(archive);
	JarOutputStream jo = new JarOutputStream(fo);
	// Entries are built from the working directory's top-level files, with tempDirectory passed as
	// the root.
	Util.copyJarEntries(jo,tempDirectory.listFiles(),tempDirectory);
	jo.close();
	Util.deleteDirectory(tempDirectory);
    }

    private void createIntegrator() throws Exception{
	if(!tempDirectory.exists()){
	    throw new Exception(RB.getString(ArchiveManager.class,"ARCHIVEMANAGER_DIRNOTEXISTS_ERROR",tempDirectory));
	}

	// The integrator's meta-inf directory defaults to the working directory plus META-INF, which
	// its constructor creates if it is missing.
	integrator = new DefaultIntegrator(Util.getName(archive),tempDirectory.getAbsolutePath(),tempDirectory.getAbsolutePath());
    }

    public void convertArchiveToProject(String sourceDir,String outputDir) throws Exception{
	File srcDir = new File(sourceDir);
	File clsDir = new File(outputDir);
		
	srcDir.mkdirs();clsDir.mkdirs();
		
	Util.copyDirectory(srcDir,tempDirectory,false);
	// The second copy is skipped when both paths name the same directory, so the same tree is not
	// copied twice.
	if(!srcDir.equals(clsDir)){
	    Util.copyDirectory(clsDir,tempDirectory,false);
	}
    }

    public File[] listOtherFiles(){ return null; }

    public Integrator getIntegrator(){ return integrator; }

    public File getArchive(){ return archive; }

    /**
     * Order matters: unArchive sets tempDirectory, which createIntegrator checks for and uses.
     */
    public void setArchive(File archive) throws Exception{
	this.archive = archive;
	unArchive();
	createIntegrator();
    }
}
