/*
 * Checks that removing cfm leaves cfml, so only whole elements are matched.
 */
package solberel.connectorinstaller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuotedListTest {
    @Test
    public void removeElementRemovesAWholeElementOnly() {
        assertEquals("\"cfml\"", new QuotedList("\"cfml,cfm\"").removeElement("cfm"));
    }
}
