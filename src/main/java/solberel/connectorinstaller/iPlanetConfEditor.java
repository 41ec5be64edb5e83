package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import solberel.util.OrderedProperties;
import solberel.util.RB;

/**
 * iPlanetConfEditor reads and edits one NSAPI configuration file of an iPlanet or NES server.
 * magnus.conf gets the connector's Init lines (load-modules and jruninit), obj.conf gets the
 * jrunfilter NameTrans and jrunservice Service lines in the default object and, for ColdFusion,
 * index.cfm in its find-index list. mime.types gets the AIR type for ColdFusion.
 */
class iPlanetConfEditor
{
    private static final String MAGNUS_CONF = "magnus.conf";
    private static final String MIME_TYPES = "mime.types";
    private static final String AIR_MIME_TYPE =
        "type=application/vnd.adobe.air-application-installer-package+zip exts=air";

    private File confFile;
    private boolean bIsCF;
    /** Lines of the file without the connector's lines, as they will be written back. */
    private Vector filedata = new Vector(50, 25);
    /** The jruninit values readFile parsed, or null. */
    private ObjLineProperties initLine;
    /** The find-index line of obj.conf (ColdFusion only), or null. */
    private ObjLineProperties indexLine;
    /** Position in filedata of the first connector line readFile dropped, -1 if none. */
    private int jrunLineNumber = -1;
    /** Parent directory of the connector library named by load-modules, or null. */
    private File jrunDir;

    iPlanetConfEditor(File confFile, boolean isCF)
    {
        this.confFile = confFile;
        bIsCF = isCF;
    }

    /**
     * Reads the file into filedata, leaving out the connector's lines. Returns whether the
     * connector is configured, or for mime.types whether the file must be written.
     */
    boolean readFile() throws IOException
    {
        boolean jrunConfigured = false;
        boolean hasMimeType = false;
        String line;
        BufferedReader reader = new BufferedReader(new FileReader(confFile));
        try
        {
            while ((line = reader.readLine()) != null)
            {
                ObjLineProperties props = parseLine(line);
                String fn = (props != null) ? props.getProperty("fn", "") : "";

                if (fn.equals("load-modules") && props.getProperty("funcs", "").indexOf("jruninit") >= 0)
                {
                    jrunDir = new File(props.getProperty("shlib", "")).getParentFile();
                    CIUtil.logDebug(RB.getString(this, "CI.ConfigForJRun", jrunDir));
                }
                else if (fn.equals("jruninit"))
                    initLine = props;
                else if (!fn.equals("jrunfilter") && !fn.equals("jrunservice"))
                {
                    hasMimeType |= line.trim().equals(AIR_MIME_TYPE);
                    // index.cfm is taken out of the list here and put back by insert
                    if (bIsCF && fn.equals("find-index") && props.getProperty("index-names") != null)
                    {
                        String names = props.getProperty("index-names");
                        indexLine = props;
                        indexLine.setLineNumber(filedata.size());
                        indexLine.put("index-names", CIUtil.unquoteString(
                            new QuotedList(names).removeElement(CIConstants.CF_DEFAULT_DOCUMENT)));
                        if (!names.equals(indexLine.getProperty("index-names")))
                            line = indexLine.getName() + " " + indexLine;
                    }
                    filedata.addElement(line);
                    continue;
                }
                if (!jrunConfigured)
                    jrunLineNumber = filedata.size();
                jrunConfigured = true;
            }
        }
        finally
        {
            reader.close();
        }

        if (confFile.getName().equals(MIME_TYPES))
        {
            if (!hasMimeType)
                filedata.addElement(AIR_MIME_TYPE);
            return !hasMimeType;
        }
        return jrunConfigured;
    }

    /**
     * Writes the connector's lines where readFile found them, otherwise after the last Init line
     * of magnus.conf or at the top of the default object of obj.conf. The connector's Init values
     * are merged into those readFile parsed, since an upgrade passes only part of them.
     */
    void insert(OrderedProperties properties) throws IOException
    {
        Vector jrunData = new Vector(3);
        int index = jrunLineNumber;

        if (confFile.getName().equals(MAGNUS_CONF))
        {
            ObjLineProperties load = new ObjLineProperties();
            load.put("fn", "load-modules");
            load.put("shlib", properties.getProperty("shlib"));
            load.put("funcs", properties.getProperty("funcs"));
            jrunData.addElement("Init " + load);

            ObjLineProperties init = (initLine != null) ? initLine : new ObjLineProperties();
            init.put("fn", properties.getProperty("fn"));
            for (Enumeration e = properties.propertyNames(); e.hasMoreElements();)
            {
                String name = (String) e.nextElement();
                if (!name.equals("shlib") && !name.equals("funcs"))
                    init.put(name, properties.getProperty(name));
            }
            jrunData.addElement("Init " + init);

            int lastInit = -1;
            for (int i = 0; i < filedata.size(); i++)
            {
                ObjLineProperties props = parseLine((String) filedata.elementAt(i));
                if (props != null && props.getName().equals("Init"))
                    lastInit = i + 1;
            }
            if (index < 0)
                index = lastInit;
        }
        else
        {
            jrunData.addElement("NameTrans fn=\"jrunfilter\"");
            jrunData.addElement("Service fn=\"jrunservice\"");

            for (int i = 0; index < 0 && i < filedata.size(); i++)
            {
                String line = ((String) filedata.elementAt(i)).trim();
                ObjLineProperties object = new ObjLineProperties();
                if (line.startsWith("<Object ") && line.endsWith(">"))
                    object.fromString(line.substring("<Object ".length(), line.length() - 1));
                if ("default".equals(object.getProperty("name")))
                    index = i + 1;
            }

            if (bIsCF && indexLine != null)
            {
                indexLine.put("index-names", CIUtil.unquoteString(new QuotedList(
                    indexLine.getProperty("index-names")).appendElement(CIConstants.CF_DEFAULT_DOCUMENT)));
                filedata.setElementAt(indexLine.getName() + " " + indexLine, indexLine.getLineNumber());
            }
        }

        filedata.addAll((index >= 0) ? index : filedata.size(), jrunData);
        writeFile();
    }

    /**
     * Writes the file back without the connector's lines and returns the connector directory
     * named in it, or null.
     */
    File remove() throws IOException
    {
        writeFile();
        return jrunDir;
    }

    void writeFile() throws IOException
    {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(confFile)));
        for (int i = 0; i < filedata.size(); i++)
            writer.println((String) filedata.elementAt(i));
        writer.close();
        CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile", confFile));
    }

    /**
     * Rewrites the connector's Init values with newProp where the connector is configured.
     * Returns whether it is.
     */
    boolean upgradeProperties(OrderedProperties newProp) throws IOException
    {
        boolean configEntry = readFile();
        if (configEntry)
            insert(newProp);
        return configEntry;
    }

    /**
     * Parses a directive line such as 'Init fn="jruninit" verbose="false"'. Returns null for
     * comments, tags and lines without values.
     */
    private static ObjLineProperties parseLine(String line)
    {
        String[] s = line.trim().split("\\s+", 2);
        if (s.length < 2 || s[0].startsWith("#") || s[0].startsWith("<"))
            return null;
        ObjLineProperties props = new ObjLineProperties();
        props.setName(s[0]);
        props.fromString(s[1]);
        return props;
    }
}
