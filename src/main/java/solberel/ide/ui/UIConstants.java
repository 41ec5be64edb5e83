/*
 * Holds one constant array of Swing component names for the classes that implement or read this
 * interface.
 */
package solberel.ide.ui;

/**
 * Names of the Swing components whose font the wizard sets.
 */
public interface UIConstants {
    /**
     * Each entry is a Swing UI defaults prefix, as in Button for the key Button.font.
     */
    public static final String[] UICOMPONENTS = {
        "Button", "ToggleButton", "RadioButton", "CheckBox", "ComboBox", "Label", "List",
        "MenuBar", "Menu", "MenuItem", "CheckBoxMenuItem", "RadioButtonMenuItem", "PopupMenu",
        "OptionPane", "Panel", "ScrollPane", "Viewport", "TabbedPane", "Table", "TableHeader",
        "TextField", "PasswordField", "TextArea", "TextPane", "EditorPane", "TitledBorder",
        "ToolBar", "ToolTip", "Tree", "ProgressBar"
    };
}
