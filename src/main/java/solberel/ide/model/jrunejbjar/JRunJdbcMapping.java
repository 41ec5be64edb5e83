/*
 * Models one JRun jdbc-mapping: a name and, when a statement is present, an action, a source,
 * typed parameters and selected field names. importJRunXml turns the XML into these fields and
 * sets hasStatement when a statement child exists. printJRunDD writes them back with the same
 * nesting, skipping the statement block when hasStatement is false and skipping the params or
 * fields block when its list is empty. The standard descriptor hooks do nothing, so the type is
 * used only on the JRun side.
 */
package solberel.ide.model.jrunejbjar;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.model.CmpMethod;
import solberel.ide.model.CmpParam;
import solberel.ide.model.DeploymentDescriptor;
import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

public class JRunJdbcMapping implements DeploymentDescriptor {

    private String name = "";
    private String action = "";   // Action
    private String source = "";
    /**
     * Holds CmpParam objects in the order the param elements were read or added.
     */
    private ArrayList params = new ArrayList();
    private ArrayList fields = new ArrayList();  // These are strings.
    /**
     * Decides whether printJRunDD writes the statement block at all, so an action, source, params
     * or fields set while it is false are not printed.
     */
    private boolean hasStatement = false;

    public JRunJdbcMapping() {
    }


    public void printDD(PrintWriter pw) {
        // Do nothing.
    }

    public void importEJBXml(Element elem) throws Exception {
        // Do nothing.
    }

    public void importJRunXml(Element elem) throws Exception {
      this.name = ParserUtils.getChildElementData(elem, "name");
      // Without a statement child the mapping reads only its name, and hasStatement keeps its
      // current value.
      Element statementElem = ParserUtils.getOptionalChild(elem, "statement");
      if (statementElem != null) {
        this.hasStatement = true;
        this.action = ParserUtils.getChildElementData(statementElem, "action");
        this.source = ParserUtils.getChildElementData(statementElem, "source");
        // Get the parameters.
        Element paramsElem = ParserUtils.getOptionalChild(statementElem, "params");
        if (paramsElem != null) {

          // Each param element's name and type go into a new CmpParam appended after any entries
          // already in params.
          Iterator iter = ParserUtils.getChildrenByTagName(paramsElem, "param");
          while (iter.hasNext()) {
            Element newElem = ((Element) iter.next());
            // This local name shadows the field, so the mapping's own name read above is left
            // unchanged.
            String name = ParserUtils.getChildElementData(newElem, "name");
            String type = ParserUtils.getChildElementData(newElem, "type");
            CmpParam newParam = new CmpParam();
            newParam.setName(name);
            newParam.setType(type);
            this.params.add(newParam);
          }
        }


        Element fieldsElem = ParserUtils.getOptionalChild(statementElem, "fields");
        if (fieldsElem != null) {
          Iterator iter = ParserUtils.getChildrenByTagName(fieldsElem, "field");
          while (iter.hasNext()) {
            Element newElem = ((Element) iter.next());
            // Each field element's text is stored as a plain string, in document order.
            String field = ParserUtils.getElementContent(newElem);
            this.fields.add(field);
          }
        }
      }
    }

    /**
     * Action, source, params and fields are written inside a <statement> element.
     */
    public void printJRunDD(PrintWriter pw) {
        pw.println("<jdbc-mapping>");
        ParserUtils.printTag(pw, "name", this.name, false);
        if (hasStatement) {
            pw.println("<statement>");
            ParserUtils.printTag(pw, "action", this.action, false);
            ParserUtils.printTag(pw, "source", this.source, false);
            // An empty params list writes no params element, so a statement read with an empty
            // params element is printed without it.
            if (this.params.size() > 0) {
                pw.println("<params>");
                Iterator iter = this.params.iterator();
                while (iter.hasNext()) {
                    CmpParam newentry = (CmpParam) iter.next();
                    pw.println("<param>");
                    ParserUtils.printTag(pw, "name", newentry.getName(), false);
                    ParserUtils.printTag(pw, "type", newentry.getType(), false);
                    pw.println("</param>");
                }
                pw.println("</params>");
            }

            // Same rule as for params: an empty fields list writes no fields element.
            if (this.fields.size() > 0) {
                pw.println("<fields>");
                Iterator iter = this.fields.iterator();
                while (iter.hasNext()) {
                    String field = (String) iter.next();
                    ParserUtils.printTag(pw, "field", field, false);
                }
                pw.println("</fields>");
            }
            pw.println("</statement>");
        }
        pw.println("</jdbc-mapping>");
    }


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }


    public boolean getHasStatement() {
        return hasStatement;
    }

    public void setHasStatement(boolean hasStatement) {
        this.hasStatement = hasStatement;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Null arguments are ignored; the remove methods use equals and drop only the first match.
     */
    public void addCmpParam(CmpParam prm) {
    	if (prm != null) {
    		this.params.add(prm);
    	}
    }
    
    public void removeCmpParam(CmpParam prm) {
    	if (prm != null) {
    		this.params.remove(prm);
    	}
    }
    
    public void addField(String fld) {
    	if (fld != null) {
    		this.fields.add(fld);
    	}
    }
    
    public void removeField(String fld) {
    	if (fld != null) {
    		this.fields.remove(fld);
    	}
    }
    
    /**
     * Returns the live list, so edits made through it reach printJRunDD without a setter call.
     */
    public ArrayList getParams() {
        return params;
    }

    public void setParams(ArrayList params) {
        this.params = params;
    }

    public ArrayList getFields() {
        return fields;
    }

    public void setFields(ArrayList fields) {
        this.fields = fields;
    }

	public void copy(CmpMethod meth) {
	}
	
    
}
