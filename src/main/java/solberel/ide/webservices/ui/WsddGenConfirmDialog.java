/*
 * Shows a modal dialog owned by the wizard window, with a message and two exclusive radio choices,
 * and records the user's answer as one of three int codes. The constructor builds, packs, centres
 * and shows the dialog. Because the dialog is modal, setVisible blocks until OK or Cancel disposes
 * it, so getOperation can be read as soon as the constructor returns.
 */
package solberel.ide.webservices.ui;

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

import solberel.ide.ui.JRunWizard;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class WsddGenConfirmDialog extends JDialog {
	/**
	 * Result codes stored in operation and returned by getOperation.
	 */
	public static final int OVERWRITE = 0;
	public static final int BACKUP = 1;
	public static final int CANCEL = 2;
	
	private JRadioButton overWriteBtn = new JRadioButton(RB
			.getString(WsddGenConfirmDialog.class,
					"UI_WSDDGENDLG_RAD_OVERWRITE"));
	private JRadioButton backupBtn = new JRadioButton(RB
			.getString(WsddGenConfirmDialog.class, "UI_WSDDGENDLG_RAD_BACKUP"));
	private ButtonGroup btnGrp = new ButtonGroup();
	private JTextArea txtArea = new JTextArea(3, 40);
	private JScrollPane scroll = new JScrollPane(txtArea);
	private JButton okBtn = new JButton(RB.getString(JRunWizard.class,
			"UI_COMMON_OK"));
	private JButton cancelBtn = new JButton(RB.getString(JRunWizard.class,
			"UI_COMMON_CANCEL"));
	
	/**
	 * Starts as CANCEL, so closing the window from its title bar, which runs neither listener,
	 * still reports cancel.
	 */
	int operation = CANCEL;
	
	public WsddGenConfirmDialog() {
		super(JRunWizard.getJRunWizard(), true);
		txtArea.setBorder(BorderFactory.createEmptyBorder());
		txtArea.setWrapStyleWord(true);
		txtArea.setEditable(false);
		txtArea.setLineWrap(true);
		txtArea.setOpaque(false);
		txtArea.setText(RB.getString(WsddGenConfirmDialog.class,
				"UI_WSDDGENDLG_FLD_MESSAGE"));

		btnGrp.add(overWriteBtn);
		btnGrp.add(backupBtn);
		// Overwrite is preselected and the group allows only one selection, so OK gives OVERWRITE
		// unless backup was picked.
		overWriteBtn.setSelected(true);

		// for main panel
		FormPanel mainPanel = new FormPanel(4, 4, 4, 4);
		mainPanel.add(txtArea, 1, 1);
		mainPanel.add(overWriteBtn, 2, 1);
		mainPanel.add(backupBtn, 3, 1);
		// for bottom buttons panel.
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", mainPanel);
		getContentPane().add("South", btnPanel);
		// Listeners must be attached before setVisible, because that modal call does not return
		// until the dialog closes.
		addUIListeners();
		pack();
		// center the window
		Util.centerWindow(this);
		setVisible(true);
	}

	public void addUIListeners() {
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (backupBtn.isSelected())
					operation = BACKUP;
				if (overWriteBtn.isSelected())
					operation = OVERWRITE;
				dispose();
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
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
	 * Changes only the stored result; the dialog's buttons are not updated.
	 */
	public void setOperation(int operation) {
		this.operation = operation;
	}
}
