package solberel.ide.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBProject;
import solberel.ide.util.Util;
import solberel.util.RB;

/**
 * ViewFilesPanel
 * This class, as the name suggests displays all the source files in the
 * project in the form of a list on one side and source viewer on the
 * the other.
 */

public class ViewFilesPanel extends JRunWizardAbstractPanel {

	/**
	 * Each entry here is the name of allfiles at the same index, so a clicked row index can be
	 * used directly on allfiles.
	 */
	private DefaultListModel filemodel = new DefaultListModel();
	private JList filesList = new JList(filemodel);
	private JTextArea viewArea = new JTextArea();
	private JScrollPane filesScroll = null, viewScroll = null;
	private JSplitPane splitPane = null;
	private JButton saveBtn = new JButton(RB.getString(ViewFilesPanel.class,"UI_VIEWFILES_BTN_SAVEFILE"));

	public ViewFilesPanel(JRunWizard wizard, JRunWizardManager wizmgr) {
		super(wizard,wizmgr);
		// The wizard's field font is reused so the viewer text matches the rest of the wizard.
		viewArea.setFont(JRunWizard.DUMMYFIELD.getFont());
		viewArea.setEditable(false);
		filesScroll = new JScrollPane(filesList);
		viewScroll = new JScrollPane(viewArea);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,filesScroll,viewScroll);
		init();
		addUIListeners();
		wizmgr.addModelListener(this);
	}

	public void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// Row 1 holds the split pane, which takes all spare space; row 2 holds the save button,
		// which has no weight and sits at the bottom right.
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10,10,10,10);
		add(splitPane,gbc);

		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0,0,10,10);
		add(saveBtn,gbc);
	}

	/**
	 * Only change type 1 reloads the list; any other event is ignored.
	 */
	@Override
	public void modelChanged(EJBModelEvent ejbe) {
		// change type 1: reload the project's files
		if(ejbe.getChangeType() == 1)
			loadFiles();			
	}

	private int currentIndex = -1;
	
	private void addUIListeners() {
		//This mouse-listener is for the file list on the left which
		//displays the view of the file on the right-side source-view
		//pane.

		filesList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				// The save button writes to this index, so it stays on the last pressed row until
				// another row is pressed or the list is cleared.
				currentIndex = filesList.locationToIndex(me.getPoint());
				if(currentIndex == -1) //Valid click not made
					return;

				try {
					// The area is cleared first because lines are appended; a read error leaves
					// only the lines read before it.
					viewArea.setText("");
					BufferedReader bfr = new BufferedReader(new FileReader(allfiles[currentIndex]));
					try {
						String str = null;
						while((str = bfr.readLine()) != null) {
							viewArea.append(str+Util.NEWLINE);
						}
					} finally {
						bfr.close();
					}
					//If the file is a java file then allow user to edit and save
					//changes. Otherwise just view the files.
					String name = allfiles[currentIndex].getName();
					// Everything after the first dot is compared, so "A.java" is editable,
					// "A.bak.java" is not, and a name with no dot is compared whole.
					if(name.substring(name.indexOf(".")+1).equals("java")) {
						viewArea.setEditable(true);
						saveBtn.setEnabled(true);
						viewArea.setBackground(Color.white);
					}else {
						saveBtn.setEnabled(false);
						viewArea.setEditable(false);
						viewArea.setBackground(Color.gray.brighter());
					}
				}catch(Exception e) {
					wizard.showMessage(e.getLocalizedMessage());
				}
			}
		});

		saveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					FileWriter frw = new FileWriter(allfiles[currentIndex]);
					frw.write(viewArea.getText(),0,viewArea.getText().length());
					frw.close();
				}catch(Exception ex) {
					wizard.showMessage(ex.getLocalizedMessage());
				}
			}
		});
	}

	private File [] allfiles = null;
	
	private void loadFiles() {
		try {
			// The list and array are cleared first so a failed load never leaves names from the
			// previous project.
			clear();//First clear the list

			allfiles = wizmgr.getProjectFiles();
		
			for(int i =0; i<allfiles.length; i++) {
				filemodel.addElement(allfiles[i].getName());
			} 
		}catch(Exception e){
			wizard.showMessage(e.getLocalizedMessage());
		}
	}
	
	@Override
	public void setEJBProject(EJBProject obj) {
		clear();	
		loadFiles();
	}

	@Override
	public void clear() {
		allfiles = null;
		currentIndex = -1;
		saveBtn.setEnabled(false);
		filemodel.removeAllElements();
		viewArea.setText("");
	}
}
