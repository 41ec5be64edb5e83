package solberel.connectorinstaller;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Removes the handler entries that point at a connector dll from IIS 7's
 * applicationHost.config.
 */
class IISConfEditor
{
    private String dllPath;
    private File confFile;
    private Document doc;

    IISConfEditor(String dllPath)
    {
        this.dllPath = dllPath;
        confFile = new File(System.getenv("windir") + "\\System32\\inetsrv\\config\\applicationHost.config");
    }

    /**
     * Reads the file and drops every handlers/add element whose scriptProcessor is the dll.
     *
     * @param isStub 1 if the dll is the stub extension, 0 for the connector
     */
    void readIISFile(int isStub) throws Exception
    {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(confFile);
        NodeList handlers = doc.getElementsByTagName("handlers");
        int removed = 0;
        for (int i = 0; i < handlers.getLength(); i++)
        {
            NodeList adds = ((Element) handlers.item(i)).getElementsByTagName("add");
            for (int j = adds.getLength() - 1; j >= 0; j--)
            {
                Element add = (Element) adds.item(j);
                if (new File(add.getAttribute("scriptProcessor")).equals(new File(dllPath)))
                {
                    add.getParentNode().removeChild(add);
                    removed++;
                }
            }
        }
        CIUtil.logDebug("removing " + removed + " handler(s) of the " + (isStub == 1 ? "stub " : "connector ")
                        + dllPath + " from " + confFile);
    }

    void writeIISFile() throws Exception
    {
        CIUtil.backupFile(confFile.getPath());
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(confFile));
    }
}
