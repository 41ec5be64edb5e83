/*
 * Holds one query method of an entity bean and moves it between two XML descriptor formats.
 * importEJBXml and printDD read and write a query element with its query-method,
 * result-type-mapping and ejb-ql children. importJRunXml and printJRunDD read and write a
 * jdbc-mapping element whose statement carries action, source, params and fields. Both formats
 * share the same state, so sql holds the ejb-ql text in one and the action text in the other, and
 * cmpParams holds CmpParam entries read from either. Only parameter types reach the ejb-jar
 * output; parameter names, source and fields appear only in the jdbc-mapping form.
 */
package solberel.ide.model;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import solberel.ide.util.ParserUtils;
import solberel.ide.util.Util;
import solberel.ide.util.XMLDocumentException;
import solberel.util.RB;

import org.w3c.dom.Element;

public class CmpMethod implements DeploymentDescriptor{
	
	/**
	 * Index 0 is the value importEJBXml falls back to when result-type-mapping is absent or
	 * rejected by Util.isNullString.
	 */
	public static final String[] RESULTTYPEMAPPING_VALUES = new String[]{"Local","Remote"};
	private String description = "";
	private String resultTypeMapping="";
	private String name = "";
	private String sql = "";
	private String source = "";
	/**
	 * CmpParam entries in document order; printDD writes only their types, while printJRunDD
	 * writes both names and types.
	 */
	private ArrayList cmpParams = new ArrayList();
	/**
	 * Plain field strings, filled and written only by the jdbc-mapping importer and printer.
	 */
	private ArrayList cmpFields = new ArrayList(); 
	private String methodInterface = "";
	
	public void addCmpParam(CmpParam prm){
		if (prm != null){
			cmpParams.add(prm);
		}
	}
	public void removeCmpParam(CmpParam prm){
		if (prm != null){
			cmpParams.remove(prm);
		}		
	}
	/**
	 * Values that Util.isNullString rejects are ignored, here and in removeCmpField; duplicates
	 * are kept, and removal drops only the first equal string.
	 */
	public void addCmpField(String fld){
		if (!Util.isNullString(fld)){
			cmpFields.add(fld);	
		}
	}
	public void removeCmpField(String fld){
		if (!Util.isNullString(fld)){
			cmpFields.remove(fld);	
		}
	}

	/**
	 * @return Returns the cmpFields.
	 */
	public ArrayList getCmpFields() {
		// Returns the live list, not a copy, so callers that change it change what printJRunDD
		// writes.
		return cmpFields;
	}
	/**
	 * @param cmpFields The cmpFields to set.
	 */
	public void setCmpFields(ArrayList cmpFields) {
		this.cmpFields = cmpFields;
	}
	/**
	 * @return Returns the cmpParams.
	 */
	public ArrayList getCmpParams() {
		return cmpParams;
	}
	/**
	 * @param cmpParams The cmpParams to set.
	 */
	public void setCmpParams(ArrayList cmpParams) {
		this.cmpParams = cmpParams;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the source.
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source The source to set.
	 */
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * @return Returns the sql.
	 */
	public String getSql() {
		return sql;
	}
	/**
	 * @param sql The sql to set.
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}
	public String toString(){
		return name;
	}
	/**
	 * Equality rests on name alone, so list lookups treat two methods with the same name but
	 * different parameters as equal. name must be non-null here; both importers replace a missing
	 * name with an empty string.
	 */
	public boolean equals(Object o){
		if ((o instanceof CmpMethod) && ( name.equals(((CmpMethod)o).getName()) )){
			return true;
		}
		return false;
	}
	public void printDD(PrintWriter prw) {
	
      prw.println("<query>");		
      	ParserUtils.printTag(prw,"description", description,true);
      	prw.println("<query-method>");
			ParserUtils.printTag(prw,"method-name", name,false);
			ParserUtils.printTag(prw,"method-intf",methodInterface,true);
			// With no params an empty method-params element is still written, unlike printJRunDD,
			// which leaves params out.
			if (cmpParams.size()>0){
				prw.println("<method-params>");
	      	Iterator iter = cmpParams.iterator();
	      	while (iter.hasNext()){
	      		CmpParam param = (CmpParam)iter.next();
	      		ParserUtils.printTag(prw,"method-param", param.getType(),false);
	      	}
		      prw.println("</method-params>");	      		
			}else{
				ParserUtils.printEmptyTag(prw,"method-params");	
			}
      	prw.println("</query-method>");	      	
      	ParserUtils.printTag(prw,"result-type-mapping",resultTypeMapping,true);		
		ParserUtils.printTag(prw,"ejb-ql",sql,false);
      prw.println("</query>");		      				
		
	}
	public void importEJBXml(Element element) throws Exception {
		this.sql  = ParserUtils.getChildElementData(element,"ejb-ql");
		description  = ParserUtils.getChildElementData(element,"description");
		resultTypeMapping = ParserUtils.getChildElementData(element,"result-type-mapping");
		// Example: a query with no result-type-mapping child ends up with "Local".
		if (Util.isNullString(resultTypeMapping)){
			resultTypeMapping = RESULTTYPEMAPPING_VALUES[0];
		}
		
		Element methodElem = ParserUtils.getUniqueChild(element, "query-method");
		// The query-method child is required: without it the import stops with an
		// XMLDocumentException, after sql, description and resultTypeMapping have already been
		// set.
		if (methodElem == null){
			throw new XMLDocumentException(RB.getString(this,"MODEL_CMPMETHOD_QUERY_ERROR"));
		}
		methodInterface = ParserUtils.getChildElementData(methodElem,"method-intf");
		name = ParserUtils.getChildElementData(methodElem,"method-name");
		if (name == null){
			name = "";
		}		
		Element paramsElem = ParserUtils.getOptionalChild(methodElem, "method-params");
      	// Each method-param becomes a CmpParam with only its type set. These are appended to
      	// cmpParams, which is not cleared, so importing into an already filled object adds to its
      	// params.
      	if (paramsElem != null) {
         Iterator iterator = ParserUtils.getChildrenByTagName(paramsElem, "method-param");
         if (iterator != null) {
            while (iterator.hasNext()) {
               Element methodParamElement = (Element) iterator.next();
               String type = ParserUtils.getElementContent(methodParamElement);
               CmpParam newParam = new CmpParam();
               newParam.setType(type);
               cmpParams.add(newParam);
            }
         }
      }		
	}
	public void importJRunXml(Element element) throws Exception {
		this.name  = ParserUtils.getChildElementData(element,"name");
		if (name == null){
			name = "";
		}
		// Without a statement child only the name is read, and sql, source and both lists keep
		// their prior values.
		Element statementElem = ParserUtils.getUniqueChild(element, "statement");
		if (statementElem != null){
			sql = ParserUtils.getChildElementData(statementElem,"action");
			source = ParserUtils.getChildElementData(statementElem,"source");
			Element paramsElem = ParserUtils.getOptionalChild(statementElem, "params");
			if (paramsElem != null){
				Iterator iter = ParserUtils.getChildrenByTagName(paramsElem,"param");
				while (iter.hasNext()){
					Element newElem = (Element)iter.next();
					// This local name shadows the field, so the method name read above is left
					// unchanged.
					String name = ParserUtils.getChildElementData(newElem,"name");
					String type = ParserUtils.getChildElementData(newElem,"type");
					CmpParam newParam = new CmpParam();
					newParam.setName(name);
					newParam.setType(type);
					cmpParams.add(newParam);
				}
			}	
			// Field entries are appended as element text, in document order.
			Element fieldsElem = ParserUtils.getOptionalChild(statementElem, "fields");
			if (fieldsElem != null){
				Iterator iter = ParserUtils.getChildrenByTagName(fieldsElem,"field");
				while (iter.hasNext()){
					Element newElem = (Element)iter.next();
					String field = ParserUtils.getElementContent(newElem);
					cmpFields.add(field);
				}
			}				
		}
		
			
	}
	public void printJRunDD(PrintWriter prw) {
      prw.println("<jdbc-mapping>");
		ParserUtils.printTag(prw,"name",name,false);
      prw.println("<statement>");
		ParserUtils.printTag(prw,"action",sql, false);
		ParserUtils.printTag(prw,"source",source,false);
		// The params and fields blocks are left out entirely when their lists are empty.
		if (cmpParams.size()>0){
			prw.println("<params>");
	      	Iterator iter = cmpParams.iterator();
	      	while (iter.hasNext()){
	      		CmpParam newentry = (CmpParam)iter.next();
		      	prw.println("<param>");
					ParserUtils.printTag(prw,"name",newentry.getName(),false);
					ParserUtils.printTag(prw,"type",newentry.getType(),false);
		      	prw.println("</param>");	      		
	      	}
		    prw.println("</params>");	      				
		}
		if (cmpFields.size() > 0){
			prw.println("<fields>");
	      	Iterator iter = cmpFields.iterator();
	      	while (iter.hasNext()){
	      		String field = (String)iter.next();
					ParserUtils.printTag(prw,"field",field,false);
	      	}
		    prw.println("</fields>");	      						
		}			
      prw.println("</statement>");
      prw.println("</jdbc-mapping>");

	}
	/**
	 * The tool-specific format carries nothing for query methods, so both its importer and its
	 * printer do nothing.
	 */
	public void importJRunToolXml(Element element) throws Exception {
		// no info for this
	}
	public void printJRunToolDD(PrintWriter prw) {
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
	 * @return Returns the resultTypeMapping.
	 */
	public String getResultTypeMapping() {
		return resultTypeMapping;
	}
	/**
	 * @param resultTypeMapping The resultTypeMapping to set.
	 */
	public void setResultTypeMapping(String resultTypeMapping) {
		this.resultTypeMapping = resultTypeMapping;
	}
}
