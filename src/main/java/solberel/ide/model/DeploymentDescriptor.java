package solberel.ide.model;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A part of the model that is read from and written to the deployment descriptors: the standard
 * ejb-jar.xml and the server's jrun-ejb-jar.xml.
 */
public interface DeploymentDescriptor {

    /** writes this part of ejb-jar.xml */
    public void printDD(PrintWriter prw);

    /** reads this part from its ejb-jar.xml element */
    public void importEJBXml(Element element) throws Exception;

    /** reads this part from its jrun-ejb-jar.xml element */
    public void importJRunXml(Element element) throws Exception;

    /** writes this part of jrun-ejb-jar.xml */
    public void printJRunDD(PrintWriter prw);
}
