package solberel.ide.webservices.ui;

/**
 * A method name in the web-service method check list, with its check state.
 */
public class SelectedMethodName {
    private String name;
    private boolean selected = false;

    public SelectedMethodName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String toString() {
        return name;
    }
}
