package solberel.ide.controller;

import java.io.FileNotFoundException;
import java.net.URL;

import solberel.ide.model.JRunServer;
import solberel.ide.util.JRunWizardException;

import org.w3c.dom.Document;

/**
 * Knows the servers of the server home and parses the XML files of its line.
 */
public interface ServerManager {

    public JRunServer[] listServers() throws FileNotFoundException, JRunWizardException;

    public Document getXmlDocument(URL url) throws Exception;

    public int getServerStatus(JRunServer server);
}
