package solberel.ide.model;

import java.lang.reflect.Method;

/**
 * This class represents a Method in a Bean.
 *
 */
public class BeanMethod{
	private Method method=null;
	private String methodIntf = "";
	private boolean overLoaded = false;
	
	public BeanMethod(Method method,String intf){
		this.method = method;
		methodIntf = intf;
	}
	
	/**
	 * @return Returns the methodIntf.
	 */
	public String getMethodIntf() {
		return methodIntf;
	}
	/**
	 * @param methodIntf The methodIntf to set.
	 */
	public void setMethodIntf(String methodIntf) {
		this.methodIntf = methodIntf;
	}
	/**
	 * @return Returns the method.
	 */
	public Method getMethod() {
		return method;
	}
	/**
	 * @param method The method to set.
	 */
	public void setMethod(Method method) {
		this.method = method;
	}

	/**
	 * Builds "name(type1, type2)" from the reflected method, using Class.toString for each type,
	 * so a result reads like "save(int, class java.lang.String)". Returns an empty string when no
	 * method is set.
	 */
	public String toString(){
		String result = "";
		if (method != null){
			result += method.getName() + "(";
			Class[] paramTypes = method.getParameterTypes();
			for (int i=0;i<paramTypes.length;i++){
				result += paramTypes[i].toString();
				// No separator follows the last parameter, and zero parameters give "name()".
				if (i < paramTypes.length-1){
					result += ", ";
				}
			}
			result += ")";
		}
		return result;
	}

	
	/**
	 * @return Returns the overLoaded.
	 */
	public boolean isOverLoaded() {
		return overLoaded;
	}
	/**
	 * @param overLoaded The overLoaded to set.
	 */
	public void setOverLoaded(boolean overLoaded) {
		this.overLoaded = overLoaded;
	}
}
