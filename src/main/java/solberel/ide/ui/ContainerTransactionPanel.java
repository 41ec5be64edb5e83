package solberel.ide.ui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.AssemblyDescriptor;
import solberel.ide.model.BeanMethod;
import solberel.ide.model.ContainerTransaction;
import solberel.ide.model.EJBMethod;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.util.EJBUtil;
import solberel.util.RB;

/**
 * Panel to allow the user to associate container transactions with the list of
 * methods.
 */
public class ContainerTransactionPanel extends JPanel implements DDUIInterface,
		TableModelListener

{

	private JRunWizardManager wizmgr = null;

	private JRunWizardUI wizardui = null;

	private AssemblyDescriptor assemblyDesc = null;

	private String[] tablecolumns = {
			RB.getString(ContainerTransactionPanel.class,
					"UI_CONTTRANS_COL_METHOD"),
			RB.getString(ContainerTransactionPanel.class,
					"UI_CONTTRANS_COL_METHODINTF"),
			RB.getString(ContainerTransactionPanel.class,
					"UI_CONTTRANS_COL_TRANSATTRIB") };

	private ContainerTransactionTableModel tablemodel = new ContainerTransactionTableModel(
			tablecolumns);

	private JTable allContainerTrans = new JTable(tablemodel);

	private JComboBox transAttribsCombo = new JComboBox(
			ContainerTransaction.TRANSACTIONATTRIBUTES);

	public ContainerTransactionPanel(JRunWizardUI wizardui,
			JRunWizardManager wizmgr) {
		super();
		this.wizardui = wizardui;
		this.wizmgr = wizmgr;
		setLayout(new BorderLayout(5, 20));
		TableColumn transAttribColumn = allContainerTrans.getColumnModel()
				.getColumn(2);
		transAttribColumn.setCellEditor(new DefaultCellEditor(
				transAttribsCombo));
		JScrollPane scrollPane = new JScrollPane(allContainerTrans);
		add("Center", scrollPane);
		tablemodel.addTableModelListener(this);
	}

	private boolean modified = false;

	public void tableChanged(TableModelEvent tme) {
		modified = true;
	}

	private EJBean currentBean = null;

	public void setEJBProject(EJBProject project) {
		if (project != null) {
			assemblyDesc = project.getAssemblyDescriptor();
		}
		// A null project keeps the previous assembly descriptor.
		modified = false;
	}

	public void setBean(EJBean bean) {
		currentBean = bean;
		if (currentBean == null) {
			// With a null bean the table keeps the previous bean's rows.
			return;
		}

		tablemodel.removeAllRows();
		Vector wildCardRow = new Vector();
		wildCardRow.add("*");
		wildCardRow.add("");
		try {

			BeanMethod[] allmethods = wizmgr.getBeanMethods(bean);
			// Null: the interfaces declare no methods of their own. One pass with no method then
			// fills the "*" row alone.
			if (allmethods == null)
				allmethods = new BeanMethod[1];
			ArrayList contTrans = assemblyDesc.getContainerTransactions();

			Vector datarow = null;

			// For each method, find the transaction object
			// and add the row to the table
			for (int i = 0; i < allmethods.length; i++) {
				datarow = new Vector();
				datarow.add(allmethods[i]);
				datarow.add(allmethods[i] == null ? "" : allmethods[i].getMethodIntf());

				boolean foundTransaction = false;
				String starAttrib = null;
				Iterator iter1 = contTrans.iterator();
				while (iter1.hasNext()) {
					ContainerTransaction trans = (ContainerTransaction) iter1
							.next();

					ArrayList allejbmethods = trans.getMethods();
					String transAttrib = trans.getTransactionAttribute();

					Iterator iter2 = allejbmethods.iterator();
					while (iter2.hasNext()) {
						EJBMethod ejbmethod = (EJBMethod) iter2.next();
						String ejbName = ejbmethod.getEjbName();
						String methodName = ejbmethod.getMethodName();

						if (!ejbName.equals(currentBean.getEjbName())) {
							continue;
						}

						// There is an exact match, good bet
						if (!foundTransaction && EJBUtil.methodsAreEqual(allmethods[i], ejbmethod,
								false)) {
							foundTransaction = true;
							datarow.add(transAttrib);
						} else // Keep track of just the star match
						{
							if (methodName.equals("*")) {
								starAttrib = transAttrib;
							}
						}
					}
					// The first exact match wins; all transactions are searched so that the star
					// entry is found wherever it is.
				}

				// See if a star matched transaction exists, if so,
				// place it in column
				if (i == 0 && starAttrib != null) {
					wildCardRow.add(starAttrib);
				}
				// Otherwise star is not set, give it the default value
				else if (i == 0) {
					wildCardRow.add(ContainerTransaction.TRANSACTIONATTRIBUTES[0]);
				}

				// Not found, place the default value
				if (foundTransaction == false) {
					// A method with no exact match shows the first listed attribute, even when a
					// "*" entry exists.
					datarow.add(ContainerTransaction.TRANSACTIONATTRIBUTES[0]);
				}

				// add row to table
				if (allmethods[i] != null)
					tablemodel.addRow(datarow);
			}

			// The wildcard row is put at index 0 after the method rows are added, because saveDD
			// treats row 0 as the "*" entry and every later row as a BeanMethod.
			tablemodel.insertRow(0, wildCardRow);

		} catch (Exception e) {
			// On failure the table keeps the rows added so far.
			e.printStackTrace();
		}
		// Filling the table fires change events, so the flag is cleared afterwards to keep a
		// freshly loaded bean from counting as edited.
		modified = false;
	}

	public void setUIState(boolean enable) {
	}

	public void saveDD() throws Exception {
		EJBMethod currentMethod = null;
		for (int row = 0; row < tablemodel.getRowCount(); row++) {
			boolean wildCard = false;
			BeanMethod beanMethod = null;
			if (row == 0) {
				wildCard = true;
			} else {
				beanMethod = (BeanMethod) tablemodel.getValueAt(row, 0);
			}
			String methodIntf = (String) tablemodel.getValueAt(row, 1);
			String transAttrib = (String) tablemodel.getValueAt(row, 2);
			ContainerTransaction contTrans = null;
			boolean transExists = false;

			ArrayList contTransactions = assemblyDesc
					.getContainerTransactions();
			Iterator iter1 = contTransactions.iterator();
			while (iter1.hasNext()) {
				ContainerTransaction currentTrans = (ContainerTransaction) iter1
						.next();
				ArrayList allMethods = currentTrans.getMethods();

				boolean foundMethod = false;
				currentMethod = null;
				Iterator iter2 = allMethods.iterator();
				while (iter2.hasNext()) {
					EJBMethod iterMethod = (EJBMethod) iter2.next();
					// This finds the method in a transaction with a different attribute, so that
					// it can be moved out of the old transaction.
					if ((!transAttrib.equals(currentTrans
							.getTransactionAttribute()))
							&& (iterMethod.getEjbName().equals(currentBean
									.getEjbName()))
							&& (EJBUtil.methodsAreEqual(beanMethod, iterMethod,
									wildCard))) {
						foundMethod = true;
						currentMethod = iterMethod;
						break;
					}
				}
				// The removal happens after the iterator loop has ended, so the list is not
				// changed while it is being iterated.
				if ((foundMethod == true) && (currentMethod != null)) {
					allMethods.remove(currentMethod);
				}
				// This looks for a transaction that already has the chosen attribute and holds
				// some method of this bean. If this method is already in any of them, nothing new is
				// added. Otherwise the first such transaction is reused.
				if (!transExists) {
					iter2 = allMethods.iterator();
					while (iter2.hasNext()) {
						EJBMethod iterMethod = (EJBMethod) iter2.next();
						if ((transAttrib.equals(currentTrans
								.getTransactionAttribute()))
								&& (iterMethod.getEjbName().equals(currentBean
										.getEjbName()))) {
							if (EJBUtil.methodsAreEqual(beanMethod,
									iterMethod, wildCard)) {
								transExists = true;
								break;
							} else if (contTrans == null) {
								contTrans = currentTrans;
							}
						}
					}
				}

			}
			// The first attribute acts as the default and is never written. A method reset to it
			// is only removed from its old transaction.
			if ((transExists == false)
					&& (!transAttrib
							.equals(ContainerTransaction.TRANSACTIONATTRIBUTES[0]))) {
				EJBMethod newMethod = new EJBMethod();
				newMethod.setEjbName(currentBean.getEjbName());
				EJBUtil.copyMethod(beanMethod, newMethod, wildCard);
				if (contTrans != null) {
					contTrans.addMethod(newMethod);
				} else {
					ContainerTransaction newTrans = new ContainerTransaction();
					newTrans.addMethod(newMethod);
					newTrans.setTransactionAttribute(transAttrib);
					assemblyDesc.addContainerTransaction(newTrans);
				}
			}
		}
		modified = false;
	}

	public boolean isModified() {
		return modified;
	}

	public boolean hasRequiredFields() {
		return false;
	}

	public String getErrorMessage() {
		return "";
	}

	public void clear() {
		currentBean = null;
		tablemodel.removeAllRows();
		modified = false;
	}
}
