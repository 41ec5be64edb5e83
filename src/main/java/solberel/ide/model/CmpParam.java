package solberel.ide.model;

/**
 * A named, typed parameter of a CMP query method. It is written by CmpMethod.
 */
public class CmpParam {

    private String name = "";
    private String type = "";

    public CmpParam() {
    }

    public CmpParam(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CmpParam))
            return false;
        CmpParam p = (CmpParam) o;
        return String.valueOf(name).equals(String.valueOf(p.getName()))
            && String.valueOf(type).equals(String.valueOf(p.getType()));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    /** the name, or the type for a parameter without a name */
    public String toString() {
        return (name == null || name.length() == 0) ? type : name;
    }
}
