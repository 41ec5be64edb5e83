/*
 * Text field whose isManagingFocus override always returns true; its constructors only pass
 * through to JTextField.
 */
package solberel.ide.ui;

import javax.swing.JTextField;

public class FocusTextField extends JTextField {

  public FocusTextField() {
  }
  
  public FocusTextField (int columns) {
    super(columns);
  }
  
  public boolean isManagingFocus() {
    return true;
  }

}
