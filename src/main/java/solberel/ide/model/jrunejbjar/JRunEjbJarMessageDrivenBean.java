/*
 * Reads and writes the JRun part of a message-driven bean: the inherited bean tags, then timeout,
 * wrapped in a message-driven element, with import following the same order as print.
 */
package solberel.ide.model.jrunejbjar;

import java.io.PrintWriter;

import solberel.ide.model.EJBProject;
import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * JRun MessageDrivenBean Section
 * Abstracts the descripters for MessageDrivenBeans.
 *
 */


public class JRunEjbJarMessageDrivenBean extends JRunEjbJarBean {

    /**
     * Constructor
     */
    public JRunEjbJarMessageDrivenBean(EJBProject proj) {
        super(proj);
    }

    /**
     * Timeout kept as text; empty until importJRunXml sets it.
     */
    private String jrunTimeout = "";

    public void importJRunXml(Element elem) throws Exception {
        // The superclass reads its tags first, matching the order printJRunDD writes them.
        super.importJRunXml(elem);
        this.jrunTimeout = ParserUtils.getChildElementData(elem, "timeout");
    }

    public void printJRunDD(PrintWriter pw) {
        pw.println("<message-driven>");
        super.printJRunDD(pw);
        ParserUtils.printTag(pw, "timeout", jrunTimeout, true);
        pw.println("</message-driven>");
    }
}
