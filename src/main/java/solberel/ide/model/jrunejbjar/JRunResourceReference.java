/*
 * Holds the server binding of one resource-ref of a bean: the reference name and the JNDI name it
 * is bound to, both empty at first. importJRunXml reads them from a resource-ref element of the
 * server descriptor, and printJRunDD writes the same element back for JRunEjbJarBean. The
 * standard-descriptor methods do nothing.
 */
package solberel.ide.model.jrunejbjar;

import java.io.PrintWriter;

import solberel.ide.model.DeploymentDescriptor;
import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * The JNDI name a bean's resource-ref is bound to on the server (jrun-ejb-jar.xml).
 */
public class JRunResourceReference implements DeploymentDescriptor {

    private String name = "";
    private String jndiName = "";

    public void printDD(PrintWriter prw) {
    }

    public void importEJBXml(Element element) throws Exception {
    }

    public void importJRunXml(Element element) throws Exception {
        // The name comes from res-ref-name, whereas JRunResourceEnvReference reads
        // resource-env-ref-name.
        name = ParserUtils.getChildElementData(element, "res-ref-name");
        jndiName = ParserUtils.getChildElementData(element, "jndi-name");
    }

    public void printJRunDD(PrintWriter prw) {
        prw.println("<resource-ref>");
        ParserUtils.printTag(prw, "res-ref-name", name, false);
        ParserUtils.printTag(prw, "jndi-name", jndiName, true);
        prw.println("</resource-ref>");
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
}
