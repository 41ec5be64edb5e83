/*
 * Holds one resource-ref entry of a standard EJB deployment descriptor and moves it between XML
 * and object form. importEJBXml fills the five string fields from an element's children, and
 * printDD writes them back in a fixed order inside a resource-ref element. The JRun import and
 * print hooks do nothing, so this type only takes part in the standard descriptor.
 */
package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

public class ResourceReference implements DeploymentDescriptor {
	
	/**
	 * Public lists of res-auth and sharing-scope values; nothing in this class checks auth or
	 * sharingScope against them.
	 */
	public static final String[] AUTHTYPES = new String[] {"Application", "Container"};    
    public static final String[] SHARINGSCOPE_VALUES = new String[] {"Shareable", "Unshareable"};
    

	public void printDD(PrintWriter pw) {
		pw.println("<resource-ref>");
		// Output order is description, res-ref-name, res-type, res-auth, res-sharing-scope;
		// description and sharing scope pass true as the last argument, the other three pass
		// false.
		ParserUtils.printTag(pw, "description", this.description, true);
    	ParserUtils.printTag(pw, "res-ref-name", this.name, false);
        ParserUtils.printTag(pw, "res-type", this.type, false);
    	ParserUtils.printTag(pw, "res-auth", this.auth, false);
    	ParserUtils.printTag(pw, "res-sharing-scope", this.sharingScope, true);
        pw.println("</resource-ref>");
	}
	
	public void importEJBXml(Element elem) throws Exception {
		this.name = ParserUtils.getChildElementData(elem, "res-ref-name");
        this.description = ParserUtils.getChildElementData(elem, "description");
        this.type =  ParserUtils.getChildElementData(elem, "res-type");
        this.auth = ParserUtils.getChildElementData(elem, "res-auth");
        this.sharingScope = ParserUtils.getChildElementData(elem, "res-sharing-scope");
	}

	public void importJRunXml(Element elem) throws Exception {
	}

	public void printJRunDD(PrintWriter pw) {
	}
	
	/**
	 * Every field starts as an empty string, so a fresh instance hands printTag no null values.
	 */
	private String description = "";
    private String name = "";
    private String type = "";
    private String auth = "";
    private String sharingScope = "";

    public ResourceReference() {
    }

    /**
     * Leaves sharingScope at its empty default, so printDD writes it from that empty string.
     */
    public ResourceReference(String name, String type, String auth, String description) {
        this.name = name;
        this.type = type;
        this.auth = auth;
        this.description = description;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * sharingScope is left out of this text.
     */
    public String toString() {
        return "[ Name: " + name + " , type: " + type + " , auth: " + auth + " , Description: " + description + " ] ";
    }

    public String getSharingScope() {
        return sharingScope;
    }

    public void setSharingScope(String sharingScope) {
        this.sharingScope = sharingScope;
    }
	
	

}
