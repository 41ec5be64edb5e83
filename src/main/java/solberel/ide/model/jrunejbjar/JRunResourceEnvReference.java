/*
 * Holds the server binding of one resource-env-ref of a bean: the reference name, the JNDI name
 * and the message-driven destination, all empty at first. importJRunXml reads them from a
 * resource-env-ref element of the server descriptor, and printJRunDD writes the same element with
 * the same three children. JRunEjbJarBean reads and rewrites its env references through these two
 * calls; the standard-descriptor methods do nothing.
 */
package solberel.ide.model.jrunejbjar;

import java.io.PrintWriter;

import solberel.ide.model.DeploymentDescriptor;
import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The JNDI name a bean's resource-env-ref is bound to on the server, and for a message-driven
 * bean the destination it listens on (jrun-ejb-jar.xml).
 */
public class JRunResourceEnvReference implements DeploymentDescriptor {

    private String name = "";
    private String jndiName = "";
    private String mdbDestination = "";

    public void printDD(PrintWriter prw) {
    }

    public void importEJBXml(Element element) throws Exception {
    }

    public void importJRunXml(Element element) throws Exception {
        name = ParserUtils.getChildElementData(element, "resource-env-ref-name");
        jndiName = ParserUtils.getChildElementData(element, "jndi-name");
        // mdb-destination is read for every reference, not only those of message-driven beans.
        mdbDestination = ParserUtils.getChildElementData(element, "mdb-destination");
    }

    public void printJRunDD(PrintWriter prw) {
        prw.println("<resource-env-ref>");
        ParserUtils.printTag(prw, "resource-env-ref-name", name, false);
        ParserUtils.printTag(prw, "jndi-name", jndiName, true);
        ParserUtils.printTag(prw, "mdb-destination", mdbDestination, true);
        prw.println("</resource-env-ref>");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public String getMdbDestination() {
        return mdbDestination;
    }

    public void setMdbDestination(String mdbDestination) {
        this.mdbDestination = mdbDestination;
    }
}
