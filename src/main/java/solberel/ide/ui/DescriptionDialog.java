/*
 * Modal editor for a long text. The constructor loads the given text into the area, builds the
 * layout, wires the buttons and shows the dialog, and because the dialog is modal that call
 * returns only once the dialog is closed. OK stores the edited text, while Cancel keeps the text
 * passed in, so the caller reads getDescription right after construction.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * This component is a dialog to view long descriptions.
 */
public class DescriptionDialog extends JDialog {

   private JTextArea txtArea = new JTextArea(15, 40);
   private JScrollPane scroll = new JScrollPane(txtArea);
   private JButton okBtn = new JButton(RB.getString(DescriptionDialog.class, "UI_COMMON_OK"));
   private JButton cancelBtn = new JButton(RB.getString(DescriptionDialog.class, "UI_COMMON_CANCEL"));

   /**
    * Holds the text passed to the constructor until OK replaces it with the edited text.
    */
   String description;

   // Constructor
   public DescriptionDialog(String txt) {
      // Owned by the wizard window and modal, so input to it is blocked while the dialog is open.
      super (JRunWizard.getJRunWizard(), true);

      setDescription(txt);
      getContentPane().setLayout(new BorderLayout());
      JPanel btnPanel = new JPanel();
      btnPanel.add(okBtn); btnPanel.add(cancelBtn);
      getContentPane().add("Center", scroll);
      getContentPane().add("South", btnPanel);

      addUIListeners();
      pack();
      Util.centerWindow(this);
      // Must come last, since a modal setVisible blocks until dispose, and everything above has to
      // be ready before then.
      setVisible(true);
   }

   /**
    * This method adds the UI listeners to various components.
    */
   public void addUIListeners() {
      okBtn.addActionListener(new ActionListener() {
         public void actionPerformed (ActionEvent ae) {
            description = txtArea.getText();
            dispose();
         }
      });

      cancelBtn.addActionListener(new ActionListener() {
         public void actionPerformed (ActionEvent ae) {
            dispose();
         } });
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
      txtArea.setText(description);
   }
}
