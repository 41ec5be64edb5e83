/*
 * Modal picker for the kind of enterprise bean to create. The constructor builds one radio button
 * per label, shows the dialog and blocks until it is disposed. OK turns the selected label into
 * setter calls on a BeanType, while Cancel only raises a flag. Callers therefore read isCancelled
 * and getBeanType after the constructor returns.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import solberel.ide.model.EJBean;
import solberel.ide.model.JRunEntityBean;
import solberel.ide.model.JRunSessionBean;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.Util;
import solberel.util.RB;

public class BeanTypeDialog extends JDialog {
	
	private static String TITLE 	= RB.getString(UtilityDialog.class, "UI_BEANTYPE_DLG_TITLE");
	
	private JButton okBtn			= new JButton(RB.getString(UtilityDialog.class, "UI_COMMON_OK"));
	private JButton cancelBtn		= new JButton(RB.getString(UtilityDialog.class, "UI_COMMON_CANCEL"));

	private ButtonGroup btnGrp		= new ButtonGroup();

	private static String STATELESS	= RB.getString(UtilityDialog.class, "UI_BEANTYPE_RAD_STATELESS");
	private static String STATEFUL	= RB.getString(UtilityDialog.class, "UI_BEANTYPE_RAD_STATEFUL");
	private static String BMP		= RB.getString(UtilityDialog.class, "UI_BEANTYPE_RAD_BMP");
	private static String CMP1X	= RB.getString(UtilityDialog.class, "UI_BEANTYPE_RAD_CMP1X");
	private static String CMP2X	= RB.getString(UtilityDialog.class, "UI_BEANTYPE_RAD_CMP2X");
	private static String MDB		= RB.getString(UtilityDialog.class, "UI_BEANTYPE_RAD_MDB");

	/**
	 * This order fixes the button order, and index 0 (stateless) starts selected. Choices are
	 * later recognised only by these label texts, so if two labels were equal, the earlier branch
	 * in the OK handler would win.
	 */
	private String[] BEANTYPES = {STATELESS, STATEFUL, BMP, CMP1X, CMP2X, MDB};

	/**
	 * Filled in by the OK handler. For stateless nothing is set, so it keeps whatever values a
	 * fresh BeanType holds.
	 */
	private BeanType beanType = new BeanType();

	public BeanType getBeanType() {
		return beanType;
	}
	
	public BeanTypeDialog() {
		super(JRunWizard.getJRunWizard(), TITLE, true);
		getContentPane().setLayout(new BorderLayout(2,2));

		JRadioButton newBtn = null;
		FormPanel typePanel = new FormPanel(8,8,8,8);
		typePanel.setBorder(BorderFactory.createEtchedBorder());

		for (int i = 0; i < BEANTYPES.length; i++) {
			newBtn = new JRadioButton(BEANTYPES[i]);
			// Preselecting one button inside the ButtonGroup means OK finds a selection even if
			// the user changes nothing.
			if (i == 0) newBtn.setSelected(true);
			typePanel.add(newBtn, i, 1);
			btnGrp.add(newBtn);
		}

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);

		getContentPane().add("Center", typePanel);
		getContentPane().add("South", btnPanel);
		
		addUIListeners();
		pack();
		Util.centerWindow(this);
		// The dialog is modal, so this call blocks until OK or Cancel disposes it, and the
		// constructor returns only then.
		setVisible(true);		
	}

	public void addUIListeners() {
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Stops at the first selected button. Both CMP choices set the entity type and
				// persistence setting, and CMP2X also sets the CMP version, each picked by index
				// into the model's constant arrays.
				Enumeration myEnum = btnGrp.getElements();
				while (myEnum.hasMoreElements()) {
					JRadioButton nextBtn = (JRadioButton) myEnum.nextElement();
					if (!nextBtn.isSelected())
						continue;
					if (nextBtn.getText().equals(STATEFUL)) {
						beanType.setSessionType(JRunSessionBean.SESSIONTYPES[1]);
					} else if (nextBtn.getText().equals(CMP1X)) {
						beanType.setType(EJBean.EJBTYPES[1]);
						beanType.setPersistentType(JRunEntityBean.PERSISTENTTYPES[1]);
					} else if (nextBtn.getText().equals(CMP2X)) {
						beanType.setType(EJBean.EJBTYPES[1]);
						beanType.setPersistentType(JRunEntityBean.PERSISTENTTYPES[1]);
						beanType.setCmpVersion(JRunEntityBean.CMPVERSIONS[1]);
					} else if (nextBtn.getText().equals(BMP)) {
						beanType.setType(EJBean.EJBTYPES[1]);
					} else if (nextBtn.getText().equals(MDB)) {
						beanType.setType(EJBean.EJBTYPES[2]);
					}
					break;
				}
				dispose();
			}
		});

		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Closing through the window frame does not run this handler, so cancel stays
				// false in that case.
				cancel = true;
				dispose();
			}
		});
	}

	/**
	 * Initialised along with the other fields before the constructor body runs, so it is false
	 * while the dialog is shown.
	 */
	private boolean cancel = false;

	public boolean isCancelled() {
		return cancel;
	}
}
