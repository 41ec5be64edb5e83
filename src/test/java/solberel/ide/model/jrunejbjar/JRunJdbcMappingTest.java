/*
 * Round-trips a JRunJdbcMapping through its JRun descriptor form. printAndRead prints a mapping
 * with printJRunDD into a string, parses that string with the JDK's DOM parser, and passes the
 * root element to importJRunXml on a new mapping. The single test checks a full mapping first,
 * then the same mapping without parameters and fields, and finally without a statement.
 */
package solberel.ide.model.jrunejbjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import solberel.ide.model.CmpParam;

public class JRunJdbcMappingTest {

    /** The mapping as printJRunDD writes it, read back by a new mapping. */
    private static JRunJdbcMapping printAndRead(JRunJdbcMapping mapping) throws Exception {
        StringWriter sw = new StringWriter();
        mapping.printJRunDD(new PrintWriter(sw, true));
        JRunJdbcMapping read = new JRunJdbcMapping();
        // Only the document's root element is handed over, so printJRunDD must write exactly one
        // well-formed element.
        read.importJRunXml(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(sw.toString()))).getDocumentElement());
        return read;
    }

    @Test
    public void aPrintedMappingIsReadBackWhole() throws Exception {
        JRunJdbcMapping mapping = new JRunJdbcMapping();
        mapping.setName("findByName");
        mapping.setHasStatement(true);
        mapping.setAction("SELECT ID FROM CUSTOMERS WHERE NAME = ?");
        mapping.setSource("shopdb");
        CmpParam param = new CmpParam();
        param.setName("name");
        param.setType("String");
        mapping.addCmpParam(param);
        mapping.addField("id");
        JRunJdbcMapping read = printAndRead(mapping);
        assertTrue(read.getHasStatement());
        assertEquals("SELECT ID FROM CUSTOMERS WHERE NAME = ?", read.getAction());
        assertEquals("shopdb", read.getSource());
        // getParams returns an untyped list, so the element is cast to CmpParam.
        assertEquals("name", ((CmpParam) read.getParams().get(0)).getName());
        assertEquals(Arrays.asList("id"), read.getFields());

        // without parameters, fields or a statement, the wrappers that are left out are not looked for
        mapping.getParams().clear();
        mapping.getFields().clear();
        // The action must still be read back once the parameter and field wrappers are gone.
        assertEquals("SELECT ID FROM CUSTOMERS WHERE NAME = ?", printAndRead(mapping).getAction());
        mapping.setHasStatement(false);
        read = printAndRead(mapping);
        // With no statement, the name alone is printed, and the reader must still find it and
        // report that there is no statement.
        assertEquals("findByName", read.getName());
        assertFalse(read.getHasStatement());
    }
}
