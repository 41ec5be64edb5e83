package solberel.ide.model;

import java.io.PrintWriter;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

/**
 * 
 * This class implements the ejb local reference declarated in web.xml or ejb-jar.xml.
 * 
 * <p>All these elements can't appear more that one time in the ejb-jar.xml, but the order is not 
 * important, so in any order can appear, beacuse this class store this elements individually </p>
 *
 *
 * 
 */
public class EJBLocalReference implements DeploymentDescriptor {

	private String description = null;
	private String refName =null;
   	/**
   	 * All fields start null, so toString shows "null" for anything never set.
   	 */
   	private String refType = null;	
   	private String localHome = null;
   	private String local = null;
   	private String ejbLink = null;

   	/**
   	 * Constructor by default
   	 */
	public EJBLocalReference(){
	}
   	/**
   	 * Constructor
   	 * @param name the reference name 
   	 * @param type the reference Type
   	 * @param localHome the reference localHome
   	 * @param local the reference local
   	 * @param ejbLink the reference ejbLink
   	 * @param description the reference description
   	 */
	public EJBLocalReference(String name, String type, String localHome, String local, String ejbLink, String description){
		this.refName =name;
		this.refType = type;	
		this.localHome=localHome;
		this.local = local;
		this.ejbLink = ejbLink;
		this.description = description;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return Returns the ejbLink.
	 */
	public String getEjbLink() {
		return ejbLink;
	}
	/**
	 * @param ejbLink The ejbLink to set.
	 */
	public void setEjbLink(String ejbLink) {
		this.ejbLink = ejbLink;
	}
	/**
	 * @return Returns the refName.
	 */
	public String getName() {
		return refName;
	}
	/**
	 * @param refName The refName to set.
	 */
	public void setName(String refName) {
		this.refName = refName;
	}
	/**
	 * @return Returns the refType.
	 */
	public String getType() {
		return refType;
	}
	/**
	 * @param refType The refType to set.
	 */
	public void setType(String refType) {
		this.refType = refType;
	}
	
	/**
	 * For display and debugging only, so nothing parses this format.
	 */
	public String toString(){
		return "[ Name: "+refName+" "
		 		+" , type: "+refType
		  		+" , localHome: "+localHome
		  		+" , local: "+local
		  		+" , Link: "+ejbLink
		  		+" , description: "+description+" ] ";
	}
	/**
	 * @see DeploymentDescriptor#printDD(PrintWriter)
	 */
	public void printDD(PrintWriter prw) {
      // Input order does not matter on import, but output must follow the ejb-local-ref sequence:
      // description, ejb-ref-name, ejb-ref-type, local-home, local, ejb-link.
      prw.println("<ejb-local-ref>");
	  	ParserUtils.printTag(prw,"description", description,true);
		ParserUtils.printTag(prw,"ejb-ref-name", refName,false);
		ParserUtils.printTag(prw,"ejb-ref-type", refType,false);
	  	ParserUtils.printTag(prw,"local-home", localHome,false);
	  	ParserUtils.printTag(prw,"local", local,false);
	  	ParserUtils.printTag(prw,"ejb-link", ejbLink,true);
      prw.println("</ejb-local-ref>");		
		
	}
	/**
	 * @see DeploymentDescriptor#importEJBXml(Element)
	 */
	public void importEJBXml(Element element) throws Exception {
		// Each child is looked up by tag name, so the order of elements in the source document has
		// no effect.
		this.refName = ParserUtils.getChildElementData(element,"ejb-ref-name");
		this.description = ParserUtils.getChildElementData(element,"description");
		this.refType = ParserUtils.getChildElementData(element,"ejb-ref-type");
		this.localHome = ParserUtils.getChildElementData(element,"local-home");
		this.local = ParserUtils.getChildElementData(element,"local");
		this.ejbLink = ParserUtils.getChildElementData(element,"ejb-link");	
	}
	/**
	 * @see DeploymentDescriptor#importJRunXml(Element)
	 */
	public void importJRunXml(Element element) throws Exception {
		// NO EXISTE INFORMACION PARA ESTE TIPO
	}
	/**
	 * @see DeploymentDescriptor#printJRunDD(PrintWriter)
	 */
	public void printJRunDD(PrintWriter prw) {
		// NO HAY DD JRUN
	}
	/**
	 * @return Returns the local.
	 */
	public String getLocal() {
		return local;
	}
	/**
	 * @param local The local to set.
	 */
	public void setLocal(String local) {
		this.local = local;
	}
	/**
	 * @return Returns the localHome.
	 */
	public String getLocalHome() {
		return localHome;
	}
	/**
	 * @param localHome The localHome to set.
	 */
	public void setLocalHome(String localHome) {
		this.localHome = localHome;
	}

}
