package solberel.ide.model;

import java.util.StringTokenizer;

public class CmpDBSource{
	
	private String server = "";
	private String source = "";
	private String table = "";
	private String jndiName = "";
	
	
	public CmpDBSource(){
		
	}
	/**
	 * jndiName comes before table here, the same order toString writes and setAttributes reads.
	 */
	public CmpDBSource(String server, String source, String jndiName, String table){
		this.server = server;
		this.source = source;
		this.table = table;
		this.jndiName = jndiName;
	}
	/**
	 * @return Returns the server.
	 */
	public String getServer() {
		return server;
	}
	/**
	 * @param server The server to set.
	 */
	public void setServer(String server) {
		this.server = server;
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
	 * @return Returns the table.
	 */
	public String getTable() {
		return table;
	}
	/**
	 * @param table The table to set.
	 */
	public void setTable(String table) {
		this.table = table;
	}
	public String toString(){
		return server+":"+source+":"+jndiName+":"+table;
	}
	
	/**
	 * Reads tokens four at a time in toString's order. When there are more than four, the last
	 * group wins. A count that is not a multiple of four throws NoSuchElementException. Empty
	 * input leaves every field unchanged.
	 */
	public void setAttributes(String attributes) {
		// Se uso como separador de los atributos ":"
		StringTokenizer st = new StringTokenizer(attributes,":");
		while (st.hasMoreTokens()) {
			server 		= st.nextToken();	// 1st token is server
			source 		= st.nextToken();	// 2nd token is source
			jndiName 	= st.nextToken(); // 3rd token is jndiName
			table 		= st.nextToken();	// 4th token is table
		}
	}
	/**
	 * @return Returns the jndiName.
	 */
	public String getJndiName() {
		return jndiName;
	}
	/**
	 * @param jndiName The jndiName to set.
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}
	
}
