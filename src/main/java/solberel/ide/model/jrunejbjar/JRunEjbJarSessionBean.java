/*
 * Reads and writes the JRun part of a session bean: the inherited bean tags followed by timeout,
 * inside a session element, with import and print using the same order.
 */
package solberel.ide.model.jrunejbjar;

import java.io.PrintWriter;

import solberel.ide.model.EJBProject;
import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * JRun SessionBean Section
 * Abstracts the descripters for SessionBeans.
 *
 */

public class JRunEjbJarSessionBean extends JRunEjbJarBean {


    /**
     * Constructor
     */
    public JRunEjbJarSessionBean(EJBProject proj) {
        super(proj);
    }

    /**
     * Timeout kept as text; empty until importJRunXml sets it.
     */
    private String jrunTimeout = "";

    public void importJRunXml(Element elem) throws Exception {
        super.importJRunXml(elem);
        this.jrunTimeout = ParserUtils.getChildElementData(elem, "timeout");
    }

    public void printJRunDD(PrintWriter pw) {
        pw.println("<session>");
        super.printJRunDD(pw);
        ParserUtils.printTag(pw, "timeout", jrunTimeout, true);
        pw.println("</session>");
    }
}
