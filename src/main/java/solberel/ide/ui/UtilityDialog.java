/*
 * Shows a modal dialog owned by the wizard, holding either a caller's panel or a read-only wrapped
 * text, with buttons picked by the type constant. Each constructor adds the buttons and listeners,
 * packs, centers and shows the dialog. Being modal, setVisible(true) returns only after a button
 * disposes the dialog, so the caller reads isConfirmed or isCancelled once the constructor
 * returns.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solberel.ide.util.Util;
import solberel.util.RB;

public class UtilityDialog
  extends JDialog
{
  /**
   * MESSAGE_TYPE shows OK, CONFIRM_TYPE shows Yes and No, and OK_CANCEL_TYPE shows OK and Cancel
   * in the panel constructor.
   */
  public static final int MESSAGE_TYPE = 0;
  public static final int CONFIRM_TYPE = 1;
  public static final int OK_CANCEL_TYPE = 2;
  private int type = 0;
  
  private JTextArea txtArea = new JTextArea(15, 40);
  private JScrollPane scroll = new JScrollPane(this.txtArea);
  private JButton yesBtn = new JButton(RB.getString(UtilityDialog.class, "UI_COMMON_YES"));
  private JButton noBtn = new JButton(RB.getString(UtilityDialog.class, "UI_COMMON_NO"));
  private JButton okBtn = new JButton(RB.getString(UtilityDialog.class, "UI_COMMON_OK"));
  private JButton cancelBtn = new JButton(RB.getString(UtilityDialog.class, "UI_COMMON_CANCEL"));
  
  public UtilityDialog(String title, JPanel panel, int type)
  {
    super(JRunWizard.getJRunWizard(), title, true);
    this.type = type;
    
    getContentPane().setLayout(new BorderLayout());
    
    JPanel btnPanel = new JPanel();
    if (type == MESSAGE_TYPE) {
      btnPanel.add(this.okBtn);
    }
    if (type == CONFIRM_TYPE)
    {
      btnPanel.add(this.yesBtn);
      btnPanel.add(this.noBtn);
    }
    if (type == OK_CANCEL_TYPE)
    {
      btnPanel.add(this.okBtn);
      btnPanel.add(this.cancelBtn);
    }
    getContentPane().add("Center", panel);
    getContentPane().add("South", btnPanel);
    // Listeners must be in place before the blocking setVisible call below.
    addUIListeners();
    pack();
    
    Util.centerWindow(this);
    setVisible(true);
  }
  
  public UtilityDialog(String title, String txt, int type)
  {
    super(JRunWizard.getJRunWizard(), title, true);
    this.type = type;
    
    // The text is shown like a label: no border, not editable, transparent and wrapped at word
    // boundaries.
    this.txtArea.setBorder(BorderFactory.createEmptyBorder());
    this.txtArea.setWrapStyleWord(true);
    this.txtArea.setEditable(false);
    this.txtArea.setLineWrap(true);
    this.txtArea.setOpaque(false);
    this.txtArea.setText(txt);
    
    getContentPane().setLayout(new BorderLayout());
    
    JPanel btnPanel = new JPanel();
    if (type == MESSAGE_TYPE) {
      btnPanel.add(this.okBtn);
    }
    if (type == CONFIRM_TYPE)
    {
      btnPanel.add(this.yesBtn);
      btnPanel.add(this.noBtn);
    }
    getContentPane().add("Center", this.scroll);
    getContentPane().add("South", btnPanel);
    addUIListeners();
    pack();
    
    Util.centerWindow(this);
    setVisible(true);
  }
  
  /**
   * Every button disposes the dialog. Cancel sets the cancel flag, Yes sets confirm to true, No
   * sets it to false, and OK sets neither. Listeners go on all four buttons, including those not
   * shown.
   */
  public void addUIListeners()
  {
    this.okBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        UtilityDialog.this.dispose();
      }
    });
    this.cancelBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        UtilityDialog.this.cancel = true;
        UtilityDialog.this.dispose();
      }
    });
    this.yesBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        UtilityDialog.this.confirm = true;
        UtilityDialog.this.dispose();
      }
    });
    this.noBtn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        UtilityDialog.this.confirm = false;
        UtilityDialog.this.dispose();
      }
    });
  }
  
  /**
   * Stays false unless Yes is pressed, so a dialog closed through OK or the window frame reads as
   * not confirmed.
   */
  private boolean confirm = false;
  
  public boolean isConfirmed()
  {
    return this.confirm;
  }
  
  /**
   * Set only by the Cancel button; closing the window frame leaves it false.
   */
  private boolean cancel = false;
  
  public boolean isCancelled()
  {
    return this.cancel;
  }
}
