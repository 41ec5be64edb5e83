package solberel.ide.ui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.text.JTextComponent;

/**
 * This is some special button used to show a dialog for editing long descriptions.
 */
public class DescriptionButton extends JButton {

   private JTextComponent descFld = null;

   public DescriptionButton(JTextComponent comp) {
      super("...");
      setMargin(new Insets(0, 1, 0, 1));
      descFld = comp;

      addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The dialog is modal and its constructor blocks until it closes. On Cancel it returns
            // the original text, so the field is left unchanged.
            DescriptionDialog dlg = new DescriptionDialog(descFld.getText());
            descFld.setText(dlg.getDescription());
         }
      });
   }

}
