package solberel.ide.model.jrunejbjar;

import java.util.ArrayList;

import solberel.ide.model.CmpDBSource;

/**
 * The database mapping of one CMP entity bean: its data source and table, and one CmpDBField
 * for each CMP field (jrun-ejb-tool.xml).
 */
public class CmpDbMapping {

    private String ejbName = "";
    private CmpDBSource cmpDBSource = new CmpDBSource();
    private ArrayList cmpDBFields = new ArrayList();

    public String getEjbName() {
        return ejbName;
    }

    public void setEjbName(String ejbName) {
        this.ejbName = ejbName;
    }

    public CmpDBSource getCmpDBSource() {
        return cmpDBSource;
    }

    public void setCmpDBSource(CmpDBSource cmpDBSource) {
        this.cmpDBSource = cmpDBSource;
    }

    /** the live list of CmpDBFields */
    public ArrayList getCmpDBFields() {
        return cmpDBFields;
    }
}
