/*
 * Edits an Apache httpd configuration file to add or take out the JRun connector, working on the
 * file as a list of lines held in memory. readApacheFile must run first: it loads each line into
 * filedata while dropping existing JRun lines and, for ColdFusion, the entries this class adds,
 * and records the DirectoryIndex, first Alias and module directory it meets. insert splices a
 * fresh JRun block and the ColdFusion entries into that list and rewrites the file. remove
 * rewrites the file from the stripped list and takes index.cfm out of a sites include file beside
 * it. upgradeProperties reads the file on its own and rewrites only the commented JRunConfig
 * lines.
 */
package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * ApacheConfEditor is responsible for reading and editing the Apache httpd
 * conf file. Currently it inserts JRUN module connection related information
 * into this file (Apache)
 *
 */
class ApacheConfEditor
{
    /**
     * Checked to exist at construction; every write replaces its whole content.
     */
    private File httpdFile;
    /**
     * Lines of the conf file in order, one String per line without terminators; filled by
     * readApacheFile or upgradeProperties, changed by insert, and written out element by element
     * by writeApacheFile.
     */
    private Vector filedata;
    /**
     * The DirectoryIndex line as readApacheFile kept it. insert finds the line again by exact
     * equality.
     */
    private String dirIndexDirective = null;
    /**
     * Entries after DirectoryIndex with any index.cfm already taken out, e.g. "index.html" for
     * "DirectoryIndex index.html index.cfm"; insert appends index.cfm back onto it.
     */
    private String dirIndexList;
    /**
     * First Alias line read, kept even when it is a CFIDE or cfdocs alias that readApacheFile
     * drops; insert places its aliases before it, or before the JRun block when it is no longer in
     * filedata.
     */
    private String firstAliasDirective = null;
    /**
     * Directory holding the JRun module library, taken from the LoadModule jrun_module line; null
     * when no such line was read, and remove returns it as it stands.
     */
    private File jrunDir;
    /**
     * Turns on the ColdFusion handling in readApacheFile and insert.
     */
    private boolean bIsCF;
    /**
     * Set when readApacheFile comments out an old ColdFusion module line; at write time it only
     * adds a log message.
     */
    private boolean bRemoveCF5;
    /**
     * Set by addDirectoryIndex and addMimeIndex when they change a line.
     */
    private boolean includeConfFileModified = false;

    public ApacheConfEditor(File httpdFile,boolean isCF)
        throws ConnectorInstallerException
    {
        // Rejects both a null and a missing file, so later methods open httpdFile directly.
        if (httpdFile == null || !httpdFile.exists())
                throw new ConnectorInstallerException(
                    RB.getString(this,"ConnectorInstaller.FileNotFound",httpdFile));

        this.httpdFile = httpdFile;
        // Starts with room for 50 lines and grows by 25 at a time.
        filedata = new Vector(50,25);
        bIsCF = isCF;
    }

    /**
     * Relies on readApacheFile having filled filedata without the JRun lines; writing that list is
     * what takes the connector out, and an empty filedata would leave the conf file empty. It then
     * strips index.cfm from the sites include file whether or not bIsCF is set, and returns the
     * module directory found while reading.
     */
    public File remove() throws IOException, ConnectorInstallerException
    {       
        writeApacheFile();
        CIUtil.logDebug(RB.getString(this,"CI.RemoveConfig","Apache",httpdFile));
        removeDirectoryIndex();
        return jrunDir;
    }


    /**
     * Builds the JRun block from properties, splices it into filedata and, for ColdFusion, edits
     * DirectoryIndex, mime types, aliases and a Files block before one rewrite of the file. Each
     * ColdFusion step sits in its own try with an empty catch, so a failure in one still lets the
     * others and the final write run.
     */
    public void insert(OrderedProperties properties)
        throws IOException, ConnectorInstallerException
    {
        Vector jrunData = new Vector(20);
        jrunData.addElement("# JRun Settings");
        String shlib = properties.getProperty("shlib");
        String serverstore = properties.getProperty("serverstore");
        // Only on Windows are both paths wrapped in double quotes and passed through
        // normalizeSeparator; elsewhere they go in bare.
        if (File.separatorChar == '\\')
        {
            shlib = FileUtils.normalizeSeparator("\"" + shlib + "\"");
            serverstore = FileUtils.normalizeSeparator("\"" + serverstore + "\"");
        }
        // An absent map defaults to empty, which leaves the AddHandler line out below.
        String map = properties.getProperty("map", "");
        jrunData.addElement("LoadModule jrun_module " + shlib);
        jrunData.addElement("<IfModule " + properties.getProperty("module") + ">");
        jrunData.addElement("    JRunConfig Verbose " + properties.getProperty("verbose"));
        jrunData.addElement("    JRunConfig Apialloc " + properties.getProperty("apialloc"));
        jrunData.addElement("    JRunConfig Ignoresuffixmap " + properties.getProperty("ignoresuffixmap"));
        jrunData.addElement("    JRunConfig Serverstore " + serverstore);
        jrunData.addElement("    JRunConfig Bootstrap " + properties.getProperty("bootstrap"));
        // The Errorurl and timeout lines go in commented out with their current values;
        // upgradeProperties later finds them by the #JRunConfig prefix and the key name.
        jrunData.addElement("    #JRunConfig Errorurl " + properties.getProperty("errorurl"));
        jrunData.addElement("    #JRunConfig ProxyRetryInterval " + properties.getProperty("proxyretryinterval") + 
            " <number of seconds to wait before trying to reconnect to unreachable clustered server>");
        jrunData.addElement("    #JRunConfig ConnectTimeout " + properties.getProperty("connecttimeout") + 
            " <number of seconds to wait on a socket connect to a jrun server>");
        jrunData.addElement("    #JRunConfig RecvTimeout " + properties.getProperty("recvtimeout") + 
            " <number of seconds to wait on a socket receive to a jrun server>");
        jrunData.addElement("    #JRunConfig SendTimeout " + properties.getProperty("sendtimeout") + 
            " <number of seconds to wait on a socket send to a jrun server>");
        if (map.length() > 0)
            jrunData.addElement("    AddHandler jrun-handler " + map);
        jrunData.addElement("</IfModule>");

        // The block goes after the last line that is exactly "</IfModule>" and past one following
        // line starting with "# End of"; with "</IfModule>" at index 40 and "# End of proxy" at
        // 41, insertion starts at 42. With no such line the block is appended at the end.
        int moduleIndex = filedata.lastIndexOf("</IfModule>");
        if (moduleIndex >= 0)
        {
            moduleIndex++;
            if ((moduleIndex < filedata.size()) &&
                ((String) filedata.get(moduleIndex)).startsWith("# End of"))
                moduleIndex++;

            filedata.addAll(moduleIndex, jrunData);
        }
        else
            filedata.addAll(jrunData);
        
        if (bIsCF)
        {
            try
            {                    
                // The stored list lacks index.cfm, so it is put back last: list "index.html" gives
                // "DirectoryIndex index.html index.cfm", and an empty list gives "DirectoryIndex
                // index.cfm".
                if (dirIndexDirective != null)
                {
                    StringBuffer buf = new StringBuffer("DirectoryIndex ");
                    if (dirIndexList!=null && dirIndexList.length()>0)
                    {
                        buf.append(dirIndexList);
                        buf.append(' ');
                    }
                    buf.append("index.cfm");
                    // indexOf matches the first equal String; with no match it returns -1,
                    // setElementAt throws, and the empty catch ends this step.
                    filedata.setElementAt(buf.toString(),
                        filedata.indexOf(dirIndexDirective));
                }
                else
                {
                    // With no DirectoryIndex in httpd.conf, index.cfm is added to the sites
                    // include file instead.
                    if (Trace.ci)
                        Trace.trace("DirectoryIndex is not found in the httpd.conf. Trying for sites/0000_any_80.conf");
                    addDirectoryIndex();
                }
            }
            catch (Exception e)
            {
            }
            try
            {
                //mime Index
                addMimeIndex();
            }
            catch (Exception e)
            {
            }
            
            // alias CFIDE and cfdocs to the web root
            try
            {
	        	// Aliases are only added when cfwebroot is set; cfwebroot "/var/www" gives Alias
	        	// /CFIDE/ "/var/www/CFIDE/" and the same form for cfdocs.
	        	String cfwebroot = properties.getProperty("cfwebroot");
	        	if (cfwebroot != null)
	        	{
                    StringBuffer cfide = new StringBuffer("Alias /CFIDE/ \"");
                    cfide.append(cfwebroot);
                    cfide.append("/CFIDE/\"");
                    StringBuffer cfdocs = new StringBuffer("Alias /cfdocs/ \"");
                    cfdocs.append(cfwebroot);
                    cfdocs.append("/cfdocs/\"");
                    // firstAliasDirective may be null or an alias readApacheFile dropped; either
                    // way indexOf gives -1 and the aliases go just above the "# JRun Settings"
                    // header added above.
                    int aliasIndex = filedata.indexOf(firstAliasDirective);
                    if(aliasIndex < 0)
                    {
                        aliasIndex = filedata.indexOf(jrunData.firstElement());
                    }
	        		filedata.insertElementAt(cfide.toString(),aliasIndex);
	        		// cfdocs goes directly after CFIDE, so both sit ahead of the original first
	        		// alias.
	        		filedata.insertElementAt(cfdocs.toString(), aliasIndex + 1);
	        	}
            }
            catch (Exception e)
            {
            }
            
            // Appended at the very end of filedata; readApacheFile skips this block on the next
            // read, so repeated installs do not stack it.
            Vector fileModuleDirective = new Vector(4);
            fileModuleDirective.add("<Files ~ \".hbmxml$\">");
            fileModuleDirective.add("Order allow,deny");
            fileModuleDirective.add("Deny from all");
            fileModuleDirective.add("</Files>");
            filedata.addAll(fileModuleDirective);
            
        }

        // The file is rewritten once, after all edits to filedata.
        writeApacheFile();
        CIUtil.logDebug(RB.getString(this,"CI.AddConfig","Apache",httpdFile));
    }

    /**
     * Parse the Apache configuration file into filedata, leaving out the
     * JRun settings (and, for ColdFusion, the entries this installer adds),
     * and report whether JRun is already configured.
     */
    boolean readApacheFile() throws ConnectorInstallerException
    {
        String line;
        boolean jrunConfigured = false;
        BufferedReader reader = null;

        CIUtil.logDebug(RB.getString(this,"CI.ParseConfig","Apache",httpdFile));
        try
        {
            reader = new BufferedReader(new FileReader(httpdFile));

            while ((line = reader.readLine()) != null)
            {
                // Any line containing "# JRun", such as the "# JRun Settings" header insert
                // writes, is dropped.
                if (line.indexOf("# JRun") >= 0)
                {
                    continue;
                }
                else if (line.indexOf("LoadModule jrun_module") >= 0)
                {
                    // The LoadModule line is dropped and jrunDir becomes the parent of the path
                    // unquotePath returns; the path /opt/jrun/lib/wsconfig/1/mod_jrun.so gives
                    // /opt/jrun/lib/wsconfig/1.
                    jrunConfigured = true;
                    String dir;
                    String tag = "LoadModule jrun_module";

                    dir = CIUtil.unquotePath(line.substring
                        (tag.length(), line.length()).trim());
                    jrunDir = new File(dir);
                    jrunDir = jrunDir.getParentFile();
                    CIUtil.logDebug(RB.getString(this,"CI.ConfigForJRun",jrunDir));
                }
                else if (line.startsWith("<IfModule mod_jrun") && line.endsWith(".c>"))
                {
                    jrunConfigured = true;
                    // Everything from the opening tag through the first line starting with
                    // </IfModule> is discarded; at end of file line becomes null and the outer
                    // readLine returns null again, ending the loop.
                    while ((line != null) &&
                            !line.startsWith("</IfModule>"))
                    {
                        line = reader.readLine();
                    }
                }
                else if (line.indexOf("JRunConfig") >= 0 ||
                         line.indexOf("AddHandler jrun-handler") >= 0)
                {
                    // Stray JRunConfig or jrun-handler lines, commented or not, are dropped.
                    jrunConfigured = true;
                }
                else if (bIsCF && !line.trim().startsWith("#") &&
                         (line.indexOf("LoadModule coldfusion_module") >= 0 ||
                         line.indexOf("AddModule mod_coldfusion.c") >= 0))
                {
                    // Old ColdFusion module lines are kept but commented out with a leading #;
                    // lines already commented fail the test and reach the final else unchanged.
                    filedata.addElement('#' + line);
                    bRemoveCF5 = true;
                }
                
                else if (bIsCF && line.trim().toLowerCase().startsWith("directoryindex"))
                {
                    // The list is the text after the keyword, trimmed, and the first index.cfm
                    // plus one whitespace after it are cut: "index.cfm index.html" becomes
                    // "index.html", while for "index.html index.cfm" charAt runs past the end, the
                    // catch skips it, and trim leaves "index.html".
                    int i = line.toLowerCase().indexOf("directoryindex");
                    String list = line.substring(i+"directoryindex".length()).trim();
                    i = list.indexOf("index.cfm");
                    if (i >= 0)
                    {
                        StringBuffer buf = new StringBuffer(list);
                        buf.delete(i,i+"index.cfm".length());
                        
                        try
                        {
                        	if (Character.isWhitespace(buf.charAt(i)))
                        	{
                            	buf.deleteCharAt(i);
                        	}
                        }
                        catch (Exception el)
                        {
                        }
                    
                        list = buf.toString().trim();    
                        // The rebuilt line loses any indentation and original casing of the
                        // keyword; a line without index.cfm is kept as it was.
                        filedata.addElement("DirectoryIndex "+list);
                    }
                    else
                    {
                        filedata.addElement(line);
                    }
                    // When several DirectoryIndex lines exist, the last one read is the one insert
                    // edits.
                    dirIndexDirective = (String) filedata.lastElement();
                    dirIndexList = list;
                }
                
               
                else if (bIsCF && line.equalsIgnoreCase(CIConstants.CF_AIR_MIME))
                {
                   // The AIR MIME line is not carried over, so a later insert adding it again does
                   // not stack copies.
                   filedata.removeElement(line);
                }
                //for connector configuration removal
                else if (bIsCF && line.trim().toLowerCase().startsWith("alias"))
                {
                    // Only the first Alias line seen is recorded, even when it is a CFIDE or
                    // cfdocs alias.
                    if(firstAliasDirective == null)
                    {
                        firstAliasDirective = line;
                    }
                    // An alias naming /CFIDE/ or /cfdocs/ after the first character is dropped, as
                    // insert adds those two back from cfwebroot; other aliases are kept.
                    if(line.indexOf("/CFIDE/") <= 0 && line.indexOf("/cfdocs/") <= 0)
                    {
                        filedata.addElement(line);
                    }
                }
                //<Files ~ ".hbmxml$">
                //      Order allow,deny  
                //       Deny from all
                //</Files>
                else if (bIsCF && line.trim().equalsIgnoreCase("<Files ~ \".hbmxml$\">"))
                {
                    // The .hbmxml block is skipped up to and including "</Files>". Its lines
                    // were never added, so nothing is taken out of filedata.
                    while ((line = reader.readLine())!= null)
                    {
                        // Only an exact "</Files>" line ends the skip; without one the rest of the
                        // file is dropped.
                        if(line.equals("</Files>"))
                        {
                            break;
                        }
                    } 
                }
                else
                    filedata.addElement(line);
            }
        }
        catch (IOException io)
        {
            // A read error becomes a ConnectorInstallerException naming the file; filedata may
            // already hold the lines read before it.
            throw new ConnectorInstallerException(
                RB.getString(this,"ConnectorInstaller.LoadFileErr",httpdFile));
        }
        finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException ioe)
            {
            }
        }
        // True when any JRun line or block was seen, including a commented JRunConfig line.
        return jrunConfigured;
    }
    
    /**
     * Write the filedata to the httpd conf file.
     * @exception ConnectorInstallerException
     */
    private void writeApacheFile()
        throws ConnectorInstallerException
    {
        PrintWriter writer = null;
        try
        {
            // FileWriter truncates httpdFile, so the file becomes exactly filedata, each element
            // followed by the platform line separator and written in the platform default charset.
            writer = new PrintWriter(new BufferedWriter
                (new FileWriter(httpdFile)));
            for (int i=0; i < filedata.size(); i++)
            {
                writer.println((String) filedata.elementAt(i));
            }
            writer.flush();
        
            CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile",httpdFile));
            if (bRemoveCF5)
                CIUtil.logDebug(RB.getString(this,"CI.RemoveConfigForCF5","Apache",httpdFile));
        }
        catch (IOException io)
        {
            throw new ConnectorInstallerException(
                RB.getString(this,"ConnectorInstaller.CommitFileErr",httpdFile));
        }
        finally
        {
            try
            {
                // If opening failed, writer is null and the NullPointerException from close is
                // absorbed by this catch.
                writer.close();
            }
            catch (Exception ex)
            {
            }
        }
    }
    
    /**
     * Reads httpdFile into filedata, appending without clearing it, so lines already there are
     * written ahead of the file's own. Inside a mod_jrun IfModule block each commented JRunConfig
     * line for Errorurl or a timeout is replaced with the value from newProp; other lines pass
     * through unchanged before the file is rewritten.
     */
    public boolean upgradeProperties(OrderedProperties newProp)
        throws ConnectorInstallerException
    {
        String line;
        boolean configEntry = false;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(httpdFile));

            while ((line = reader.readLine()) != null)
            {
                if (line.startsWith("<IfModule mod_jrun") && line.endsWith(".c>"))
                {
                    configEntry = true;
                    filedata.addElement(line);
                }
                else if (configEntry && line.indexOf("#JRunConfig") >= 0)
                {
                    // The key follows the #JRunConfig prefix, so indexOf > 0 holds whenever it is
                    // present; "ProxyRetryInterva" also matches the full ProxyRetryInterval key.
                    if (line.indexOf("Errorurl") > 0)
                        filedata.addElement("    #JRunConfig Errorurl " + newProp.getProperty("errorurl"));
                    else if (line.indexOf("ProxyRetryInterva") > 0)
                        filedata.addElement("    #JRunConfig ProxyRetryInterval " + newProp.getProperty("proxyretryinterval") + " <number of seconds to wait before trying to reconnect to unreachable clustered server>");
                    else if (line.indexOf("ConnectTimeout") > 0)
                        filedata.addElement("    #JRunConfig ConnectTimeout " + newProp.getProperty("connecttimeout") + " <number of seconds to wait on a socket connect to a jrun server>");
                    else if (line.indexOf("RecvTimeout") > 0)
                        filedata.addElement("    #JRunConfig RecvTimeout " + newProp.getProperty("recvtimeout") + " <number of seconds to wait on a socket receive to a jrun server>");
                    else if (line.indexOf("SendTimeout") > 0)
                        filedata.addElement("    #JRunConfig SendTimeout " + newProp.getProperty("sendtimeout") + " <number of seconds to wait on a socket send to a jrun server>");
                    else
                        filedata.addElement(line);
                }
                else if (configEntry && line.startsWith("</IfModule"))
                {
                    // Lines after the closing tag are no longer treated as block content.
                    configEntry = false;
                    filedata.addElement(line);
                }
                else
                    filedata.addElement(line);
            }
            writeApacheFile();
        }
        catch (IOException io)
        {
            throw new ConnectorInstallerException(
                RB.getString(this,"ConnectorInstaller.LoadFileErr",httpdFile));
        }
        finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException ioe)
            {
            }
        }

        // configEntry is reset at each closing tag, so this is true only when the file ends inside
        // a mod_jrun block that was never closed.
        return configEntry;
    }
    /**
     * Builds the path of sites/0000_any_80_.conf beside httpdFile, so /etc/httpd/conf/httpd.conf
     * gives /etc/httpd/conf/sites/0000_any_80_.conf; existence is not checked and the array has
     * one entry.
     */
    private File[] getIncludedConfFiles() {
        String includedConfFileLoc = "sites" + File.separator 
                                    + "0000_any_80_.conf";
        String confFilePath = httpdFile.getAbsolutePath();
        String includedConfFilePath = confFilePath.substring(0, 
                                                   confFilePath.lastIndexOf(
                                                   File.separatorChar) + 1) 
                                            + includedConfFileLoc;
                
        if (Trace.ci)
            Trace.trace("IncludedConfFilePath: " + includedConfFilePath);
        File includedConfFile = new File(includedConfFilePath);
        return new File[] {includedConfFile};
    }
                                                    
    /**
     * Returns all lines of the file, null if it could not be opened, or the lines read so far if
     * reading failed later; errors are only logged.
     */
    private Vector readIncludedApacheFile(File includedConfFile) {
        String line;
        BufferedReader reader = null;
        Vector includedFileData = null;
        try
        {
            reader = new BufferedReader(new FileReader(includedConfFile));
            includedFileData = new Vector();

            while ((line = reader.readLine()) != null)
            {
                includedFileData.addElement(line);
            }
        }
        catch (IOException ex)
        {
            CIUtil.logDebug(RB.getString(this,"ConnectorInstaller.LoadFileErr",includedConfFile));
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException ioex)
            {
            }            
        }
        return includedFileData;
    }
    
    /**
     * Appends index.cfm to the last DirectoryIndex line of each included file, so "DirectoryIndex
     * index.html" becomes "DirectoryIndex index.html index.cfm", and rewrites the file even when
     * no such line exists. Null data from an unreadable file makes size() throw before any write,
     * and insert's catch absorbs it.
     */
    private void addDirectoryIndex() {
        File[] includedConfFiles = getIncludedConfFiles();
        
        for (int iFile = 0; iFile < includedConfFiles.length; iFile++) {
            File includedConfFile = includedConfFiles[iFile];
            Vector includedConfFileData = readIncludedApacheFile(
                includedConfFile);
            
        
            int dirIndexPos = -1;
            // check if the directoryindex is defined and add the index.cfm
            String dirIndex = null;
            for (int i = 0; i < includedConfFileData.size(); i++) {
                String line = (String)includedConfFileData.elementAt(i);
                if (line.trim().toLowerCase().startsWith("directoryindex")){
                   dirIndexPos = i;
                   dirIndex = line;
                }
            }
            // now update vector String data 
            if (dirIndexPos != -1) {
                includeConfFileModified = true;
                dirIndex = dirIndex + " " + "index.cfm" ; // add space to indicate a new token
                includedConfFileData.setElementAt(dirIndex, dirIndexPos);
            }
            
            writeIncludedApacheFile(includedConfFile, includedConfFileData);
        }
    }
    /**
     * Finds the first line naming the mime_module or mod_mime IfModule, ignoring case, moves i on
     * to the next AddType line and inserts the AIR MIME type right after it; with the IfModule at
     * 100 and AddType at 104 the new line lands at 105. If no AddType follows, elementAt throws
     * and insert's catch ends the step.
     */
    private void addMimeIndex() {
        // check if the mime is defined and add the air type
        int mimeIndexPos = -1;
        String mimeIndex = null;
        int bmime = 0;
        for (int i = 0; i < filedata.size(); i++) {
            String line = (String)filedata.elementAt(i);
            if(line.trim().toLowerCase().contains("ifmodule mime_module") ||
                line.trim().toLowerCase().contains("ifmodule mod_mime") )
            {
                //<ifModule mod_mime.c>
                while(!line.trim().toLowerCase().startsWith("addtype"))
                {
                    i++;
                    line = (String)filedata.elementAt(i);
                }
                bmime = 1;
            }
            if(bmime==1)
            {
                mimeIndexPos = i + 1;
                break;
            }
        }
        if (mimeIndexPos != -1) {
            includeConfFileModified = true;
            // add the air mime type
            mimeIndex = CIConstants.CF_AIR_MIME;
            filedata.insertElementAt(mimeIndex, mimeIndexPos);
        }
    } 
    
    /**
     * Reverses addDirectoryIndex on the last DirectoryIndex line: the first index.cfm and the
     * character before it are cut, so "DirectoryIndex index.html index.cfm" becomes
     * "DirectoryIndex index.html". A line without index.cfm stays as is, and null data skips the
     * search.
     */
    private void removeDirectoryIndex() {
        File[] includedConfFiles = getIncludedConfFiles();
        
        for (int iFile = 0; iFile < includedConfFiles.length; iFile++) {
            File includedConfFile = includedConfFiles[iFile];
            
            Vector includedConfFileData = readIncludedApacheFile(
                includedConfFile);
                
            int dirIndexPos = -1;
            // check if the directoryindex is defined
            String dirIndex = null;
            if (includedConfFileData != null) {
                for (int i = 0; i < includedConfFileData.size(); i++) {
                    String line = (String)includedConfFileData.elementAt(i);
                    if (line.trim().toLowerCase().startsWith("directoryindex")){
                       dirIndexPos = i;
                       dirIndex = line;
                    }
                }
            }
            // now remove index.cfm from String data
            if (dirIndexPos != -1) {
                    int iPos = dirIndex.indexOf("index.cfm");
                    if(iPos>0) {
                        dirIndex = dirIndex.substring(0, iPos - 1) // -1 is to remove the space before index.cfm
                            + dirIndex.substring(iPos + "index.cfm".length());
                        includedConfFileData.setElementAt(dirIndex, dirIndexPos);
                    }
                    includedConfFileData.setElementAt(dirIndex, dirIndexPos);
                    
            }
            // The file is written back even when nothing changed, including when the data is null.
            writeIncludedApacheFile(includedConfFile, includedConfFileData);
        }
    }
    
    /**
     * Opening the FileWriter creates or empties the file before the null check, so null data
     * leaves an empty file; write errors are only logged, whereas writeApacheFile throws.
     */
    private void writeIncludedApacheFile(File includedConfFile, 
                                    Vector includedFileData)
    {
        PrintWriter writer = null;
        try
        {
            writer = new PrintWriter(new BufferedWriter
                (new FileWriter(includedConfFile)));
            if (includedFileData != null) {
                for (int i=0; i < includedFileData.size(); i++)
                {
                    writer.println(includedFileData.elementAt(i));
                }
                writer.flush();
            }
            CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile",
                                includedConfFile));
                                
            if (bRemoveCF5)
                CIUtil.logDebug(RB.getString(this,"CI.RemoveConfigForCF5", 
                        "Apache",includedConfFile));
        }
        catch (IOException ex)
        {
            CIUtil.logDebug(RB.getString(this,"ConnectorInstaller.CommitFileErr",
                                    includedConfFile));
        }
        finally
        {
            try
            {
                if (writer != null)
                  writer.close();
            }
            catch (Exception ioex)
            {
            }
        }
    }

  
   
}
