package solberel.ide.model;

import java.util.StringTokenizer;

public class CmpDBField{

	private String cmpField = "";
	private String cmpFieldType = "";
	private String columnName = "";
	private String paramType = "";
	private boolean primaryKey = false;
	private boolean getterMethod = false;
	private boolean setterMethod = false;
	/**
	 * @return Returns the cmpField.
	 */
	public String getCmpField() {
		return cmpField;
	}
	/**
	 * @param cmpField The cmpField to set.
	 */
	public void setCmpField(String cmpField) {
		this.cmpField = cmpField;
	}
	/**
	 * @return Returns the cmpFieldType.
	 */
	public String getCmpFieldType() {
		return cmpFieldType;
	}
	/**
	 * @param cmpFieldType The cmpFieldType to set.
	 */
	public void setCmpFieldType(String cmpFieldType) {
		this.cmpFieldType = cmpFieldType;
	}
	/**
	 * @return Returns the columnName.
	 */
	public String getColumnName() {
		return columnName;
	}
	/**
	 * @param columnName The columnName to set.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * @return Returns the getterMethod.
	 */
	public boolean hasGetterMethod() {
		return getterMethod;
	}
	/**
	 * @param getterMethod The getterMethod to set.
	 */
	public void setGetterMethod(boolean getterMethod) {
		this.getterMethod = getterMethod;
	}
	/**
	 * @return Returns the setterMethod.
	 */
	public boolean hasSetterMethod() {
		return setterMethod;
	}
	/**
	 * @param setterMethod The setterMethod to set.
	 */
	public void setSetterMethod(boolean setterMethod) {
		this.setterMethod = setterMethod;
	}
	/**
	 * @return Returns the paramType.
	 */
	public String getParamType() {
		return paramType;
	}
	/**
	 * @param paramType The paramType to set.
	 */
	public void setParamType(String paramType) {
		this.paramType = paramType;
	}
	/**
	 * @return Returns the primaryKey.
	 */
	public boolean isPrimaryKey() {
		return primaryKey;
	}
	/**
	 * @param primaryKey The primaryKey to set.
	 */
	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
	public String toString(){
		return cmpField;
	}
	/**
	 * Seven values joined by ':' in the order setAttributes reads them back, e.g.
	 * "id:java.lang.Integer:ID_COL:int:true:true:false". A value containing ':' would shift every
	 * later field on the way back in.
	 */
	public String getXmlRepresentation(){
		return cmpField+":"+cmpFieldType+":"+columnName+":"+paramType+":"
									+String.valueOf(primaryKey)+":"+String.valueOf(getterMethod)+":"+
									String.valueOf(setterMethod);
	}
	/**
	 * Needs all seven tokens, or StringTokenizer throws NoSuchElementException. Empty values
	 * between colons are skipped rather than returned, so every field must be non-empty for a
	 * round trip through getXmlRepresentation.
	 */
	public void setAttributes(String attributes){
		// separator :
		StringTokenizer st = new StringTokenizer(attributes,":");
		setCmpField(st.nextToken());	// 1st token cmpField
		setCmpFieldType(st.nextToken());	// 2nd token cmpFieldType
		setColumnName(st.nextToken());	// 3rd token Column Name
		setParamType(st.nextToken()); // 4th token is paramType
		// Any token other than "true", in any letter case, reads as false.
		setPrimaryKey(st.nextToken().equalsIgnoreCase("true"));
		setGetterMethod(st.nextToken().equalsIgnoreCase("true"));
		setSetterMethod(st.nextToken().equalsIgnoreCase("true"));
	}
}
