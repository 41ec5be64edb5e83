/*
 * Modal prompt for a single parameter type string. The constructor shows it and blocks until OK or
 * Cancel disposes it, after which getParamType returns the entered text.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class Cmp2ParamDialog extends JDialog {
	
	private JLabel	paramTypeLbl 	= new JLabel(RB.getString(Cmp2ParamDialog.class, "UI_CMP2PARAM_LBL_PARAMTYPE"));
	
	private JTextField paramTypeFld	= new JTextField(30);
	
	private JButton okBtn			= new JButton(RB.getString(Cmp2ParamDialog.class, "UI_COMMON_OK"));
	private JButton cancelBtn		= new JButton(RB.getString(Cmp2ParamDialog.class, "UI_COMMON_CANCEL"));

	private String paramType;

	public Cmp2ParamDialog() {
		// No title is passed, so the dialog appears untitled.
		super(JRunWizard.getJRunWizard(), true);
		getContentPane().setLayout(new BorderLayout(5,5));

		FormPanel paramPanel = new FormPanel(4,4,4,4);
		paramPanel.add(paramTypeLbl, paramTypeFld, 4, 1);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);

		getContentPane().add("North", paramPanel);
		getContentPane().add("South", btnPanel);
		
		addUIListeners();
		pack();
		Util.centerWindow(this);
		setVisible(true);
	}

	public void addUIListeners() {
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Taken as typed, with no trimming or check, so it may be an empty string.
				paramType = paramTypeFld.getText();
				dispose();
			}
		});

		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel leaves paramType null, which is how callers tell it apart from OK.
				dispose();
			}
		});
	}
	
	/**
	 * Null until OK is pressed, and meaningful only once the constructor has returned.
	 */
	public String getParamType() {
		return paramType;
	}
}
