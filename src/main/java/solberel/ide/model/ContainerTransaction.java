/*
 * Models one container-transaction entry of an ejb-jar descriptor: a description, a transaction
 * attribute and the EJBMethod entries it applies to. importEJBXml builds the methods by passing
 * each method element to EJBMethod.importEJBXml. printDD writes them back through
 * EJBMethod.printDD, between the description and trans-attribute tags. The JRun hooks do nothing.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;
import solberel.ide.util.XMLDocumentException;
import solberel.util.RB;

import org.w3c.dom.Element;

public class ContainerTransaction implements DeploymentDescriptor{
	
	/**
	 * Transaction attribute names offered as choices; importEJBXml and setTransactionAttribute
	 * store whatever string they get without checking it against this list.
	 */
	public static final String[] TRANSACTIONATTRIBUTES 
									= new String[]{"NotSupported","Supports","Required","RequiresNew","Mandatory","Never"}; 
	
	public void printDD(PrintWriter prw) {
		// Nothing at all is written when there are no methods, so an entry that has only an
		// attribute drops out of the output.
		if (methods != null && methods.size()>0){
			prw.println("<container-transaction>");
			ParserUtils.printTag(prw,"description", description,true);
			Iterator iter = methods.iterator();
			while (iter.hasNext()){
				EJBMethod method = (EJBMethod)iter.next();
				method.printDD(prw);
			}
			ParserUtils.printTag(prw,"trans-attribute", transactionAttribute, false);
			prw.println("</container-transaction>");
		}
	}

	public void importEJBXml(Element element) throws Exception {
		description  = ParserUtils.getChildElementData(element,"description");
		transactionAttribute = ParserUtils.getChildElementData(element,"trans-attribute");
      	Iterator iter = ParserUtils.getChildrenByTagName(element,"method");
      	while (iter.hasNext()) {
      		Element method = (Element)iter.next();
      		EJBMethod newentry = new EJBMethod();
      		// Any failure while reading one method is rethrown as an XMLDocumentException carrying
      		// its localized message; methods read before it stay in the list.
      		try{
      			newentry.importEJBXml(method);
      		}catch(Exception e){
	      		throw new XMLDocumentException(RB.getString(this,"MODEL_CONTTRANS_METHOD_ERROR",e.getLocalizedMessage()));
      		}
      		methods.add(newentry);
      	}
		
	}

	public void importJRunXml(Element element) throws Exception {
		
	}

	public void printJRunDD(PrintWriter prw) {
		// no hay informacion para este tipo
		
	}
	private String description = null;
	/**
	 * Methods are appended in document order by importEJBXml and by addMethod, which skips null.
	 */
	private ArrayList methods = new ArrayList();
	private String transactionAttribute = null;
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
	 * @return Returns the methods.
	 */
	public ArrayList getMethods() {
		return methods;
	}
	/**
	 * @param methods The methods to set.
	 */
	public void setMethods(ArrayList methods) {
		this.methods = methods;
	}
	public void addMethod(EJBMethod method){
		if (method != null){
			methods.add(method);
		}
	}
	/**
	 * @return Returns the transactionAttribute.
	 */
	public String getTransactionAttribute() {
		return transactionAttribute;
	}
	/**
	 * @param transactionAttribute The transactionAttribute to set.
	 */
	public void setTransactionAttribute(String transactionAttribute) {
		this.transactionAttribute = transactionAttribute;
	}

}
