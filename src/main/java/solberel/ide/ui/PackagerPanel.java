/*
 * Swing panel that collects application properties, lets the user check beans and add extra files,
 * then builds a jar in the manager's output directory. The constructor lays out the form, wires
 * listeners, fills the fields from the manager's project and registers for model events, which
 * rebuild the bean list. The package button copies the field text back into the project, saves it
 * and calls createJar. createJar gathers the files of checked beans plus the extra files, writes
 * temporary descriptors under the source directory, packages them and then deletes the
 * descriptors.
 */
package solberel.ide.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import solberel.ide.IntegratorException;
import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBModelEvent;
import solberel.ide.model.EJBModelListener;
import solberel.ide.model.EJBProject;
import solberel.ide.model.EJBean;
import solberel.ide.ui.layout.FormPanel;
import solberel.ide.util.JRunWizardException;
import solberel.ide.util.Util;
import solberel.util.RB;

public class PackagerPanel extends JPanel implements EJBModelListener
{
	/**
	 * Owner window, used as the chooser's parent and for every message this panel shows.
	 */
	private JRunWizard wizardui = null;
	/**
	 * Supplies the project, the output and source directories, each bean's files and the temporary
	 * descriptors.
	 */
	private JRunWizardManager wizmgr = null;

	private JLabel appNameLbl = new JLabel(RB.getString(PackagerPanel.class, "UI_PACKAGER_LBL_APPNAME"));
	private JLabel clientJarLbl = new JLabel(RB.getString(PackagerPanel.class, "UI_PACKAGER_LBL_CLIENTJAR"));
	private JLabel jarDescLbl = new JLabel(RB.getString(PackagerPanel.class, "UI_COMMON_LBL_DESC"));
	private JTextField appNameFld = new JTextField(25);
	private JTextField clientJarFld = new JTextField(25);
	private JTextField jarDescFld = new JTextField(20);
	private DescriptionButton jarDescBtn = null;

	private JLabel fileListLbl = new JLabel(RB.getString(PackagerPanel.class, "UI_PACKAGER_LBL_OTHERFILES"));
	/**
	 * Holds the File objects picked with Add; createJar appends them after the bean files.
	 */
	private DefaultListModel filemodel = new DefaultListModel();
	private JList filelist = new JList(filemodel);
	private JScrollPane fileListScroll = new JScrollPane(filelist);
	private JButton addFileBtn = new JButton(RB.getString(PackagerPanel.class, "UI_COMMON_ADD"));
	private JButton delFileBtn = new JButton(RB.getString(PackagerPanel.class, "UI_COMMON_DELETE"));
	private JPanel fileBtnPnl = new JPanel();

	private JLabel beanListLbl = new JLabel(RB.getString(PackagerPanel.class, "UI_PACKAGER_LBL_CHOOSEBEAN"));
	/**
	 * Holds one SelectedBean wrapper per project bean, rebuilt by loadCurrentBeans.
	 */
	private DefaultListModel beanmodel = new DefaultListModel();
	private JList beanlist = new JList(beanmodel);
	private JScrollPane beanScroll = new JScrollPane(beanlist);
	private CheckBoxListRenderer beanrenderer = new CheckBoxListRenderer();

	private JLabel jarFileLbl = new JLabel(RB.getString(PackagerPanel.class, "UI_PACKAGER_LBL_FILENAME"));
	private JTextField jarFileFld = new JTextField(15);
	private JButton packageBtn = new JButton(RB.getString(PackagerPanel.class, "UI_PACKAGER_BTN_PACKAGE"));

	/**
	 * One chooser reused by every Add click.
	 */
	private JFileChooser fileChooser = new JFileChooser();

	public PackagerPanel(JRunWizard wizard, JRunWizardManager wizmgr)
	{
		wizardui = wizard;
		this.wizmgr = wizmgr;
		setLayout(new BorderLayout(5, 5));
		jarDescBtn = new DescriptionButton(jarDescFld);

		// Borrows a text field's border so both lists match the form fields.
		filelist.setBorder(JRunWizard.DUMMYFIELD.getBorder());
		beanlist.setBorder(JRunWizard.DUMMYFIELD.getBorder());

		// List selection is separate from the checked state, which the mouse handler toggles on
		// the wrapper itself.
		beanlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		beanlist.setCellRenderer(beanrenderer);

		fileBtnPnl.setLayout(new FlowLayout(FlowLayout.RIGHT));
		fileBtnPnl.add(addFileBtn);
		fileBtnPnl.add(delFileBtn);

		addFileBtn.setMargin(new Insets(0, 0, 0, 0));
		delFileBtn.setMargin(new Insets(0, 0, 0, 0));

		FormPanel appPropsPanel = new FormPanel(8, 8, 8, 8);
		appPropsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), RB.getString(PackagerPanel.class, "UI_PACKAGER_TBR_APPINFO")));
		appPropsPanel.add(appNameLbl, appNameFld, 1, 1);
		appPropsPanel.add(clientJarLbl, clientJarFld, 2, 1);
		appPropsPanel.add(jarDescLbl, jarDescFld, 3, 1);
		appPropsPanel.add(jarDescBtn, 3, 1);

		JPanel createJarPanel = new JPanel();
		createJarPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), RB.getString(PackagerPanel.class, "UI_PACKAGER_TBR_CREATEJAR")));
		initJarPanel(createJarPanel);

		add(BorderLayout.NORTH, appPropsPanel);
		add(BorderLayout.CENTER, createJarPanel);
		// Fields are filled only after the listeners exist, and the model listener is registered
		// last, once the bean list has its first contents.
		addUIListeners();
		setAppProperties();
		loadCurrentBeans();
		wizmgr.addModelListener(this);
	}


	/**
	 * Only change type 1 reloads the beans; every other event is ignored.
	 */
	public void modelChanged(EJBModelEvent ejbe)
	{
		if (ejbe.getChangeType() == 1)
		{
			loadCurrentBeans();
		}
	}

	/**
	 * With no project the fields keep whatever text they already hold.
	 */
	private void setAppProperties()
	{
		EJBProject ejbproj = wizmgr.getEJBProject();
		if (ejbproj != null)
		{
			appNameFld.setText(Util.checkNullString(ejbproj.getDisplayName()));
			jarDescFld.setText(Util.checkNullString(ejbproj.getEjbDescription()));
			clientJarFld.setText(Util.checkNullString(ejbproj.getEjbClientJar()));
		}
	}


	/**
	 * True from just before the project is saved until createJar returns, so model events fired
	 * meanwhile cannot rebuild the bean list the user checked.
	 */
	private boolean createPackageSelected = false;

	/**
	 * New wrappers replace the old ones, so check marks held by the old wrappers are not carried
	 * over; nothing happens when the flag is set or there is no project.
	 */
	private void loadCurrentBeans()
	{
		if (createPackageSelected) return;

		EJBProject ejbproj = wizmgr.getEJBProject();
		if (ejbproj != null)
		{
			ArrayList arr = ejbproj.getEjbeans();
			beanmodel.removeAllElements();
			Iterator iter = arr.iterator();
			while (iter.hasNext())
			{
				EJBean newentry = (EJBean) iter.next();
				beanmodel.addElement(new SelectedBean(newentry));
			}
		}
	}

	/**
	 * The argument is not stored: both helpers read the project from the manager, so the manager
	 * must already hold it, and a null argument does nothing.
	 */
	public void setEJBProject(EJBProject obj)
	{
		if (obj != null)
		{
			setAppProperties();
			loadCurrentBeans();
		}
	}


	/**
	 * Last bean entry clicked in the bean list.
	 */
	private SelectedBean currentBean = null;

	private void addUIListeners()
	{
		addFileBtn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					// If the output directory cannot be read, the chooser stays on its previous
					// directory.
					try
					{
						fileChooser.setCurrentDirectory(wizmgr.getOutputDirectory());
					}
					catch (Exception ex)
					{
						//ignore
					}
					int returnVal = fileChooser.showDialog(wizardui, RB.getString(PackagerPanel.class, "UI_COMMON_SELECT"));
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						File file = fileChooser.getSelectedFile();
						// Duplicates are not filtered, so picking the same file twice adds two
						// entries.
						filemodel.addElement(file);
					}
				}
			});

		delFileBtn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// With nothing selected the value is null and nothing is removed; with
					// duplicates the first equal entry goes.
					File file = (File) filelist.getSelectedValue();
					filemodel.removeElement(file);
				}
			});

		beanlist.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				// Swing returns the nearest cell, so a click in the blank area below the last
				// entry toggles that entry; -1 comes back only for an empty list.
				int index = beanlist.locationToIndex(me.getPoint());
				if (index != -1)
				{
					SelectedBean bean = (SelectedBean) (beanlist.getModel().getElementAt(index));
					if (bean.isSelected())
					{
						//if selected
						bean.setSelected(false);
					}
					else
					{
						//deselected
						bean.setSelected(true);
					}
					if (bean != currentBean)
					{
						currentBean = bean;
					}
					// A repaint is needed because toggling the wrapper fires no model change, so
					// the list would otherwise keep drawing the old state.
					beanlist.repaint();
				}
			}
		});

		packageBtn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only an empty jar name is rejected; a name of spaces passes.
					if ((jarFileFld.getText() != null) && (jarFileFld.getText().length() > 0))
					{
						EJBProject ejbproj = wizmgr.getEJBProject();
						ejbproj.setDisplayName(appNameFld.getText());
						ejbproj.setEjbDescription(jarDescFld.getText());
						ejbproj.setEjbClientJar(clientJarFld.getText());

						try
						{
							// Set before saving so events from saveProject and createJar leave the
							// list alone; the finally clears it even when either throws.
							createPackageSelected = true;
							wizmgr.saveProject();
							createJar();
						}
						catch (Exception wize)
						{
							// Any failure from saving or packaging ends here as a plain message.
							wizardui.showMessage(wize.getLocalizedMessage());
						}
						finally
						{
							createPackageSelected = false;
						}
					}
					else
					{
						//required fields not set
						wizardui.showMessage(RB.getString(this, "JAR_FILE_EMPTY"));
					}
				}
			});
	}

	/**
	 * Bean list fills columns 1 to 2 and the extra-file list columns 4 to 6, both from row 2
	 * spanning three rows; labels and the Add/Delete buttons sit on row 1, and the jar name field
	 * and package button on row 6.
	 */
	private void initJarPanel(JPanel panel)
	{
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.SOUTHWEST;

		panel.add(beanListLbl, gbc);

		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.gridheight = 3;
		gbc.weightx = 0.2;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 20, 20);
		panel.add(beanScroll, gbc);

		gbc.gridx = 4;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel.add(fileListLbl, gbc);

		gbc.gridx = 6;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 0, 5, 0);
		panel.add(fileBtnPnl, gbc);

		gbc.gridx = 4;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.gridheight = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 20, 0);
		panel.add(fileListScroll, gbc);

		gbc.gridx = 1;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 10, 10);
		panel.add(jarFileLbl, gbc);

		gbc.gridx = 2;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 10, 20);
		panel.add(jarFileFld, gbc);

		gbc.gridx = 4;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(packageBtn, gbc);
	}

	/**
	 * A checked bean whose files come back empty is named in a warning but does not stop
	 * packaging, since extra files alone can satisfy the non-empty check; with no bean checked, or
	 * with no files at all, a message is shown and no jar is built.
	 */
	private void createJar()
			throws JRunWizardException, IntegratorException
	{
		Enumeration myEnum = beanmodel.elements();
		Vector allfiles = new Vector();
		boolean foundBean = false;

		String nobeanbeans = "";

		ArrayList beanArray = new ArrayList();

		while (myEnum.hasMoreElements())
		{
			SelectedBean bean = (SelectedBean) myEnum.nextElement();
			if (bean.isSelected())
			{
				foundBean = true;
				beanArray.add(bean.getBean());
				Vector files = wizmgr.getFiles(bean.getBean());
				if (files.size() <= 0)
				{
					String beanName = bean.getBean().getEjbName();
					// Names are joined by commas: after beans Cart and Order it reads
					// "Cart,Order".
					nobeanbeans += (((nobeanbeans.length() == 0) ? ("") : (",")) + beanName);
				}
				allfiles.addAll(files);
			}
		}

		Enumeration otherFilesEnum = filemodel.elements();
		while (otherFilesEnum.hasMoreElements())
		{
			File otherfile = (File) otherFilesEnum.nextElement();
			allfiles.add(otherfile);
		}

		if (!foundBean)
		{
			//no beans selected
			wizardui.showMessage(RB.getString(this, "NO_BEAN_SELECTED"));
		}
		else
		{
			// Extra files count here, so one added file is enough to continue even if no checked
			// bean has classes.
			if (allfiles.size() <= 0)
			{
				//output directory doesn't have any class files
				wizardui.showMessage(RB.getString(this, "NO_CLASSFILES_EXIST", wizmgr.getOutputDirectory()));
				return;
			}
			//show beans which don't have classes
			if (nobeanbeans.length() > 0)
			{
				wizardui.showWarningMessage(RB.getString(this, "NO_CLASSES_FOUND") + nobeanbeans);
			}

			String outputdir = wizmgr.getOutputDirectory().getAbsolutePath();
			String jarfile = null;

			// The match is case-sensitive: "app" becomes outputdir/app.jar, "app.jar" is kept, and
			// "APP.JAR" becomes "APP.JAR.jar".
			if (jarFileFld.getText().endsWith(".jar"))
			{
				jarfile = outputdir + File.separatorChar + jarFileFld.getText();
			}
			else
			{
				jarfile = outputdir + File.separatorChar + jarFileFld.getText() + ".jar";
			}

			String sourcedir = wizmgr.getSourceDirectory().getAbsolutePath();
			// An existing temp directory is reused; if it cannot be created packaging stops with a
			// warning.
			String tempdir = sourcedir + File.separator + ("temp");
			File temp = new File(tempdir);
			if (!temp.exists())
			{
				boolean success = temp.mkdirs();
				if (!success)
				{
					wizardui.showWarningMessage(RB.getString(this, "DIRECTORY_CREATE_ERROR", tempdir));
					return;
				}
			}

			Vector metaInfFiles = new Vector();
			File tempEjbJarXmlFile = new File(tempdir + File.separator + "ejb-jar.xml");
			File tempJrunEjbJarXmlFile = new File(tempdir + File.separator + "jrun-ejb-jar.xml");

			try
			{
				// Descriptors cover only the checked beans; each file is added only if it was
				// actually written, so a missing one just leaves it out of META-INF.
				wizmgr.printTemporaryDD(tempEjbJarXmlFile, tempJrunEjbJarXmlFile, beanArray);
				if (tempEjbJarXmlFile.exists())
				{
					metaInfFiles.add(tempEjbJarXmlFile);
				}
				if (tempJrunEjbJarXmlFile.exists())
				{
					metaInfFiles.add(tempJrunEjbJarXmlFile);
				}

				Util.packageEjbJar(jarfile, wizmgr.getOutputDirectory(), allfiles, metaInfFiles);
				wizardui.showMessage(jarfile + " " + RB.getString(this, "JAR_CREATED"));
			}
			catch (Exception e)
			{
				// Errors are logged and shown rather than rethrown, so the deletions below always
				// run.
				Util.debug(e);
				wizardui.showMessage(e.getLocalizedMessage());
			}
			// Only the two descriptor files are removed; the temp directory remains.
			tempEjbJarXmlFile.delete();
			tempJrunEjbJarXmlFile.delete();

		}
	}
}
