/*
 * Models one method element of an ejb-jar descriptor, naming a bean by ejb-name and optionally a
 * method interface, a method name and parameter types. importEJBXml fills the fields from a method
 * element, and printDD writes the same children back in a fixed order. ContainerTransaction uses
 * both to read and write its method lists. The JRun hooks do nothing.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;

import org.w3c.dom.Element;

public class EJBMethod implements DeploymentDescriptor {

	
	/**
	 * Interface names offered as choices; neither importEJBXml nor setMethodInterface checks
	 * values against this list.
	 */
	public static final String[] METHODINTERFACES = 
								new String[]{"Home","Remote","LocalHome","Local"};
	
	public void printDD(PrintWriter prw) {
		prw.println("<method>");
			ParserUtils.printTag(prw,"description", description,true);
			ParserUtils.printTag(prw,"ejb-name", ejbName,false);
			ParserUtils.printTag(prw,"method-intf",methodInterface,true);
			ParserUtils.printTag(prw,"method-name", methodName,true);
			// Vamos con los parametros
			if (methodParams.size()>0){
				prw.println("<method-params>");
	      	Iterator iter = methodParams.iterator();
	      	while (iter.hasNext()){
	      		String param = (String)iter.next();
					ParserUtils.printTag(prw,"method-param",param,false);
	      	}
				prw.println("</method-params>");
			}			
		prw.println("</method>");
	}

	public void importEJBXml(Element element) throws Exception {
		description  = ParserUtils.getChildElementData(element,"description");
		ejbName  = ParserUtils.getChildElementData(element,"ejb-name");
		methodInterface  = ParserUtils.getChildElementData(element,"method-intf");
		methodName  = ParserUtils.getChildElementData(element,"method-name");
      	Element paramsElem = ParserUtils.getOptionalChild(element, "method-params");
      	// The text of each method-param element is appended as a String to methodParams, which is
      	// not cleared first, so a second import into the same object adds to the earlier types.
      	if (paramsElem != null) {
         Iterator iterator = ParserUtils.getChildrenByTagName(paramsElem, "method-param");
         if (iterator != null) {
            while (iterator.hasNext()) {
               Element methodParamElement = (Element) iterator.next();
       			methodParams.add(ParserUtils.getElementContent(methodParamElement));
            }
         }
      	}		
	}

	/**
	 * No JRun data exists for this element, so reading and writing that format does nothing.
	 */
	public void importJRunXml(Element element) throws Exception {
	}

	public void printJRunDD(PrintWriter prw) {
			
	}
	private String description = null;
	private String ejbName = null;
	private String methodInterface = null;
	private String methodName = null;
	/**
	 * Parameter type strings in declared order; getMethodParams hands out this same list, not a
	 * copy.
	 */
	private ArrayList methodParams = new ArrayList();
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
	 * @return Returns the ejbName.
	 */
	public String getEjbName() {
		return ejbName;
	}
	/**
	 * @param ejbName The ejbName to set.
	 */
	public void setEjbName(String ejbName) {
		this.ejbName = ejbName;
	}
	/**
	 * @return Returns the methodInterface.
	 */
	public String getMethodInterface() {
		return methodInterface;
	}
	/**
	 * @param methodInterface The methodInterface to set.
	 */
	public void setMethodInterface(String methodInterface) {
		this.methodInterface = methodInterface;
	}
	/**
	 * @return Returns the methodName.
	 */
	public String getMethodName() {
		return methodName;
	}
	/**
	 * @param methodName The methodName to set.
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	/**
	 * @return Returns the methodParams.
	 */
	public ArrayList getMethodParams() {
		return methodParams;
	}
	/**
	 * @param methodParams The methodParams to set.
	 */
	public void setMethodParams(ArrayList methodParams) {
		this.methodParams = methodParams;
	}
}
