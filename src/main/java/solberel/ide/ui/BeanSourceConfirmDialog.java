/*
 * Modal dialog that asks whether to overwrite a bean source or back it up. The constructor builds,
 * centres and shows the dialog, and returns only once OK or Cancel has disposed it. getOperation
 * then gives OVERWRITE, BACKUP or CANCEL. Closing the window without a button leaves the initial
 * CANCEL.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class BeanSourceConfirmDialog extends JDialog{
  
  /**
   * Result codes returned by getOperation.
   */
  public static final int OVERWRITE = 0;
  public static final int BACKUP = 1;
  public static final int CANCEL = 2;
  
  private JRadioButton overWriteBtn = new JRadioButton(RB.getString(
      BeanSourceConfirmDialog.class, "UI_SOURCEDLG_RAD_OVERWRITE"));
  
  private JRadioButton backupBtn = new JRadioButton(RB.getString(
      BeanSourceConfirmDialog.class, "UI_SOURCEDLG_RAD_BACKUP"));
  
  private ButtonGroup btnGrp = new ButtonGroup();
  
  private JTextArea txtArea = new JTextArea(3, 40);
  private JScrollPane scroll = new JScrollPane(txtArea);
  private JButton okBtn = new JButton(RB.getString(DescriptionDialog.class, 
      "UI_COMMON_OK"));
  private JButton cancelBtn = new JButton(RB.getString(DescriptionDialog.class, 
      "UI_COMMON_CANCEL"));
  
  /**
   * Starts as CANCEL so any exit other than OK reports cancel.
   */
  int operation = CANCEL;
  
  public BeanSourceConfirmDialog() {
    // Owned by the running JRunWizard and modal, so input to the wizard is blocked while it is
    // open.
    super(JRunWizard.getJRunWizard(), true);
    
    txtArea.setBorder(BorderFactory.createEmptyBorder());
    txtArea.setWrapStyleWord(true);
    txtArea.setEditable(false);
    txtArea.setLineWrap(true);
    txtArea.setOpaque(false);
    txtArea.setText( RB.getString(BeanSourceConfirmDialog.class, 
        "UI_SOURCEDLG_FLD_MESSAGE"));
    
    btnGrp.add(overWriteBtn);
    btnGrp.add(backupBtn);
    
    // Overwrite is preselected, so pressing OK straight away yields OVERWRITE.
    overWriteBtn.setSelected(true);
    
    FormPanel mainPanel = new FormPanel(4,4,4,4);
    mainPanel.add(scroll, 1, 1);
    mainPanel.add(overWriteBtn, 2, 1);
    mainPanel.add(backupBtn, 3, 1);
    
    JPanel btnPanel = new JPanel();
    btnPanel.add(okBtn);
    btnPanel.add(cancelBtn);
    
    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add(BorderLayout.CENTER, mainPanel);
    getContentPane().add(BorderLayout.SOUTH, btnPanel);
    addUIListeners();
    pack();
    Util.centerWindow(this);
    // For a modal dialog this call blocks until dispose in a button listener, so callers read
    // getOperation right after construction.
    setVisible(true);
  }
  
  public void addUIListeners() {
    // The ButtonGroup keeps at most one radio selected, and one is preselected, so exactly one of
    // the two checks below matches.
    okBtn.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        if (backupBtn.isSelected())
          operation = BACKUP;
        if (overWriteBtn.isSelected())
          operation = OVERWRITE;
        dispose();
      }
    });
    
    cancelBtn.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) {
        operation = CANCEL;
        dispose();
      }
    });
  }
    
  public int getOperation() {
    return operation;
  }
  
  /**
   * Lets a caller override the stored result after the dialog has closed.
   */
  public void setOperation(int operation) {
    this.operation = operation;
  }
  
}
