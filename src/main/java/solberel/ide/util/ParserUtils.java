/*
 * Static helpers for XML. They read DOM elements by looking up direct children and joining their
 * text, and they print simple tags to a PrintWriter. They also build a DocumentBuilder that
 * resolves EJB and web DTDs from the lib folder under the jrun.home system property. indent parses
 * a file with JDOM and rewrites it in place with indentation, reusing one SAXBuilder that is
 * created on first use. main runs indent on a hard-coded file path.
 */
package solberel.ide.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import solberel.util.RB;
import solberel.util.SAXReader;
import solberel.util.XMLReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserUtils {
    
    
    
	public ParserUtils() {
		
	}
	
	
	/**
	 * Skips text, comment and whitespace nodes and returns the first child that is an Element.
	 * Returns null when there is none.
	 */
	public static Element getChildElement(Element e) {
		NodeList children = e.getChildNodes();
		Element child = null;
		for(int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if( n instanceof Element) {
				child = (Element)n;
				break;
			}
		}	
		return child;
	}
	
	
    /**
     * Takes the first direct child element with the matching tag and returns the value of its
     * first child node only, so <name>x</name> gives "x". Returns null when the root has no
     * children, when no child matches, or when the match is empty.
     */
    static public String getChildElementData(Element root,String name) {
        NodeList children = root.getChildNodes();
        if(children.getLength() == 0)
            return null;
        Node currentChild;  
        for (int i=0;i<children.getLength();++i) {
            currentChild = children.item(i);
            if (currentChild != null
                    && currentChild.getNodeType()==Node.ELEMENT_NODE
                    && ((Element)currentChild).getTagName().equals(name)) {
            		NodeList nl = currentChild.getChildNodes();
            		if(nl.getLength() == 0)
            			return null;
            		Node text = nl.item(0);
            		if(text == null)
            			return "";
            		return text.getNodeValue();
                
            }
        }
        return null;
    }
    
    
    /**
	 * Get the child elements with the given tag name
	 */
	public static Iterator getChildrenByTagName(Element element, String tagName) {
		if (element == null) { return null; }
		NodeList children = element.getChildNodes();
		ArrayList goodChildren = new ArrayList();
		for (int i = 0; i < children.getLength(); i++) {
			Node currentChild = children.item(i);
			if (currentChild.getNodeType()==Node.ELEMENT_NODE && ((Element)currentChild).getTagName().equals(tagName)) { goodChildren.add((Element)currentChild); }
		}
		return(goodChildren.iterator());
	}
    
    /**
	 * Get the unique child for the given tag name - will error if the unique element cannot be located
	 */
	public static Element getUniqueChild(Element element, String tagName) throws XMLDocumentException {
		Iterator goodChildren = getChildrenByTagName(element,tagName);
		if (goodChildren == null || !goodChildren.hasNext()) {
			String message = RB.getString(ParserUtils.class,"PARSERUTILS_UNIQUECHILD_ERROR",tagName);
			throw new XMLDocumentException(message);
		}
		Element child = (Element)goodChildren.next();
		if (goodChildren.hasNext()) {
			String message = RB.getString(ParserUtils.class,"PARSERUTILS_UNIQUECHILDONLY_ERROR",tagName);
			throw new XMLDocumentException(message);
		}
		return child;
	}// getUniqueChild()
    
    
    /**
	 * Get the optional child for the given tag name - will error if more than one such element exists
	 */
	public static Element getOptionalChild(Element element, String tagName) throws XMLDocumentException {
		// Same as the three-argument form with a null default, so a missing child returns null.
		return getOptionalChild(element,tagName,null);
	}// getOptionalChild()
    
    
    /**
	 * Get the optional child for the given tag name - will error if more than one such element exists
	 */
	public static Element getOptionalChild(Element element, String tagName, Element defaultElement) throws XMLDocumentException {
		Iterator goodChildren = getChildrenByTagName(element,tagName);
		if (goodChildren == null || !goodChildren.hasNext()) { return defaultElement; }
		Element child = (Element)goodChildren.next();
		if (goodChildren.hasNext()) {
			String message = RB.getString(ParserUtils.class,"PARSERUTILS_UNIQUECHILDONLY_ERROR",tagName);
			throw new XMLDocumentException(message);
		}
		return child;
	}// getOptionalChild()
    
    
    
    /**
     * Falls back to an empty string when the element is null or has no children.
     */
    public static String getElementContent(Element element) throws XMLDocumentException {
        return getElementContent(element,"");
    }// getElementContent()
    
    /**
	 * Get the simple string contents of an element
	 */
	public static String getElementContent(Element element, String defaultStr) throws XMLDocumentException {
		if (element==null) { return defaultStr; }
		
		NodeList children = element.getChildNodes();
		if (children.getLength()>0) {
			String result = "";
			for (int i=0; i<children.getLength(); i++) {
				// Text and CDATA values are joined in order, so "a" followed by CDATA "b" gives
				// "ab". A nested element adds its text; comments add nothing.
				if(children.item(i).getNodeType() == Node.TEXT_NODE
                    || children.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
                    	result += children.item(i).getNodeValue();
                else if(children.item(i).getNodeType() == Node.ELEMENT_NODE)
					result += children.item(i).getTextContent();
                
			}
			return result;
		}
        else { return defaultStr; }
		
	}// getElementContent()
    
    
   
    
   
    
    /**
     * With checknull set, a null or empty value prints nothing. Otherwise the open tag, the value
     * and the close tag each go on their own line, and a null value leaves just the two tag lines.
     */
    static public void printlnTag(PrintWriter prw,String tag,String value,boolean checknull) {
        if(checknull) {
            if(value == null || value.length() <= 0 )
                return;
            prw.println("<"+tag+">");
            prw.println(value);
            prw.println("</"+tag+">");
        }else {
            prw.println("<"+tag+">");
            if(value != null)
                prw.println(value);
            prw.println("</"+tag+">");
        }
    }//printlnTag
    
        
    /**
     * Same rules as printlnTag, but the tags and the value go on one line. The emptiness test is
     * Util.isNullString, and checknull picks exactly one of the two branches.
     */
    static public void printTag(PrintWriter prw,String tag,String value,boolean checknull) {
        if(checknull) {
            if(Util.isNullString(value))
                return;
            prw.print("<"+tag+">");
            prw.print(value);
            prw.println("</"+tag+">");
        }
        if(!checknull) {
            prw.print("<"+tag+">");
            if(value != null)
                prw.print(value);
            prw.println("</"+tag+">");
        }
    }//printTag

    static public void printEmptyTag(PrintWriter prw,String tag) {
        prw.println("<"+tag+"/>");
    }//printEmptyTag
    
    
    
    /**
     * Maps four DTD file names to files in the lib directory under jrun.home. These properties are
     * handed to SAXReader, which becomes the builder's entity resolver.
     */
    public static DocumentBuilder getEJBDocumentBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		
		Properties props = new Properties();
		String libDir = System.getProperty("jrun.home")+File.separator+"lib";
        
		props.setProperty("web-app_2_2.dtd", libDir+File.separator+"web-app_2_2.dtd");
		props.setProperty("application_1_2.dtd",libDir+File.separator+"application_1_2.dtd");
	    props.setProperty("application-client_1_2.dtd",libDir+File.separator+"application-client_1_2.dtd");
		props.setProperty("ejb-jar_1_1.dtd",libDir+File.separator+"ejb-jar_1_1.dtd");
		
		//Set the EntityResolver to load the above dtd from the jrun lib dir
		docBuilder.setEntityResolver(new SAXReader(props));
        
        return docBuilder;
    }//getEJBDocumentBuilder    
    
	    
    /**
     * Created on the first indent call and kept for all later calls, together with the DTD
     * mappings registered on XMLReader.
     */
    static private SAXBuilder builder = null;
    
    /**
     * Writes the re-indented document to a temp file, with three-space indent, new lines and
     * normalized text, then copies it over the original and deletes the temp file. Any failure is
     * only printed. If it happens before the copy, the original stays unchanged.
     */
    public static void indent(File xmlFile) {
        try {
            if ( builder == null ) {
                XMLReader reader = new XMLReader();
                XMLReader.addDtdMapping("-//Macromedia, Inc.//DTD jrun-ejb-jar 4.0//EN","META-INF/jrun-ejb-jar.dtd");
                XMLReader.addDtdMapping("-//Macromedia, Inc.//DTD jrun-ejb-tool 4.0//EN","META-INF/jrun-ejb-tool.dtd");
    
                builder = new SAXBuilder();
                builder.setEntityResolver(reader);
            }
            
            File resXmlFile = File.createTempFile(xmlFile.getName(),".tmp");
            Document doc = builder.build(xmlFile);
            
            XMLOutputter outputter = 
                new XMLOutputter("   ", true);                        
            
            outputter.setTextNormalize(true);
            outputter.output( doc, new FileWriter(resXmlFile) );
            
            Util.copyFile(resXmlFile,xmlFile);
            
            resXmlFile.delete();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        File srcXmlFile = new File("C:\\projects\\wizardexamples\\cmp40\\src\\META-INF\\jrun-ejb-jar.xml");

        indent(srcXmlFile);
        
    }
}
