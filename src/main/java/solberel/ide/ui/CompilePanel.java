/*
 * Lets the user set a compiler executable, an output directory, a source directory and a classpath
 * list, then compiles the .java files in the current bean's template directory and shows the
 * compiler's output. setEJBProject fills these fields from the wizard manager, with jrun.jar and
 * the output directory on the classpath. The compile button builds the argument array from the
 * current field values and echoes it to the output area. It then starts a thread that runs the
 * command through Execute, and a PumpStreamHandler feeds the process output into an inner
 * OutputStream that appends to that same area. The wizard is marked busy from the click until that
 * thread ends.
 */
package solberel.ide.ui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import solberel.ide.controller.JRunWizardManager;
import solberel.ide.model.EJBProject;
import solberel.ide.util.Execute;
import solberel.ide.util.PumpStreamHandler;
import solberel.ide.util.Util;
import solberel.util.RB;

public class CompilePanel extends JRunWizardAbstractPanel {

    // line separator
    public static final String LINESEP = System.getProperty("line.separator");

    // general layout
    private JLabel compilerLocationLbl = new JLabel(RB.getString(CompilePanel.class, "UI_COMPILE_LBL_COMPILERLOCATION"));
    private JTextField compilerLocationFld = new JTextField();
    /**
     * Each chooser button is tied to the text field declared just before it, which relies on field
     * initialisers running in declaration order.
     */
    private FileChooserButton compilerLocationBtn = new FileChooserButton(compilerLocationFld, JFileChooser.FILES_ONLY);
    private JLabel outputDirLbl = new JLabel(RB.getString(CompilePanel.class, "UI_COMPILE_LBL_OUTPUTDIRECTORY"));
    private JTextField outputDirFld = new JTextField();
    private FileChooserButton outputDirBtn = new FileChooserButton(outputDirFld, JFileChooser.DIRECTORIES_ONLY);
    private JLabel sourceDirLbl = new JLabel(RB.getString(CompilePanel.class, "UI_COMPILE_LBL_SOURCEDIRECTORY"));
    private JTextField sourceDirFld = new JTextField();
    private FileChooserButton sourceDirBtn = new FileChooserButton(sourceDirFld, JFileChooser.DIRECTORIES_ONLY);
    private JLabel cpListLbl = new JLabel(RB.getString(CompilePanel.class, "UI_COMPILE_LBL_CLASSPATH"));
    /**
     * Model behind the classpath list; its order is the order of entries in the -classpath
     * argument.
     */
    private DefaultListModel cpmodel = new DefaultListModel();
    private JList cpList = new JList(cpmodel);
    private JScrollPane cpListScroll = new JScrollPane(cpList);
    private JButton addFileBtn = new JButton(RB.getString(CompilePanel.class, "UI_COMMON_ADD"));
    private JButton delFileBtn = new JButton(RB.getString(CompilePanel.class, "UI_COMMON_DELETE"));
    private JPanel cpBtnPnl = new JPanel();
    private JButton clearBtn = new JButton(RB.getString(CompilePanel.class, "UI_COMMON_CLEAR"));
    private JLabel outputLbl = new JLabel(RB.getString(CompilePanel.class, "UI_COMPILE_LBL_OUTPUT"));
    private JTextArea outputArea = new JTextArea();
    private JScrollPane outputScroll = new JScrollPane(outputArea);

    private JButton compileBtn = new JButton(RB.getString(CompilePanel.class, "UI_COMPILE_BTN_COMPILE"));

    // misc
    private Insets smallInsets = new Insets(0, 1, 0, 1);
    /**
     * One chooser serves every Add click, so it reopens in the last directory shown when the
     * output directory cannot be read.
     */
    private JFileChooser fileChooser = new JFileChooser();

    /**
     * Buttons and the output area are configured before init lays them out, and listeners are
     * added last, once every component exists.
     */
    public CompilePanel(JRunWizard wizard, JRunWizardManager wizmgr) {
        super(wizard, wizmgr);

        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        cpBtnPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
        cpBtnPnl.add(addFileBtn);
        cpBtnPnl.add(delFileBtn);

        clearBtn.setMargin(this.smallInsets);

        // text area (output of compiler)
        outputArea.setFont(JRunWizard.DUMMYFIELD.getFont());
        outputArea.setEditable(false);
        outputArea.setLineWrap(true);
        outputArea.setWrapStyleWord(true);

        cpList.setVisibleRowCount(4);

        init();

        addUIListeners();
    }

    private void init() {

        setLayout(new GridBagLayout());
        // One constraints object is reused for every component, so each add inherits any setting
        // not reset before it; rows 1 to 11 stack labels above their fields, with chooser and
        // small buttons in column 3.
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(compilerLocationLbl, gbc);
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 10, 0);
        add(compilerLocationFld, gbc);
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(compilerLocationBtn, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(outputDirLbl, gbc);
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 10, 0);
        add(outputDirFld, gbc);
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(outputDirBtn, gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 0);
        add(sourceDirLbl, gbc);
        gbc.gridy = 6;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 10, 0);
        add(sourceDirFld, gbc);
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 5, 0, 0);
        add(sourceDirBtn, gbc);

        gbc.gridx = 1;
        gbc.gridy = 7;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(cpListLbl, gbc);
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        add(cpBtnPnl, gbc);
        gbc.gridx = 1;
        gbc.gridy = 8;
        gbc.gridwidth = 3;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 10, 0);
        add(cpListScroll, gbc);

        gbc.gridy = 9;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 20, 0);
        add(compileBtn, gbc);

        gbc.gridy = 10;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(outputLbl, gbc);
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 5, 0);
        add(clearBtn, gbc);
        gbc.gridx = 1;
        gbc.gridy = 11;
        gbc.gridwidth = 3;
        // Only the output area gets vertical weight, so it takes any extra height when the window
        // grows; the classpath list keeps the height of its four visible rows.
        gbc.weighty = 0.4;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(outputScroll, gbc);
    }

    /**
     * Resets the panel from the wizard manager: the compiler path, a classpath of jrun.jar
     * followed by the output directory, and the two directory fields.
     */
    private void setDefaults() {

        // javac
        compilerLocationFld.setText(getJavacExecutableName());

        // clear list
        cpmodel.clear();

        // jrun.jar
        String jrunLib = System.getProperty("jrun.home") + File.separator + "lib";
        // jrun.jar is always the first classpath entry; with jrun.home set to /opt/jrun on Unix it
        // is /opt/jrun/lib/jrun.jar.
        cpmodel.addElement(jrunLib + File.separator + "jrun.jar");
        // An exception from the manager ends this block silently, so any field not yet set keeps
        // its earlier text.
        try {

            // outputdir
            if (wizmgr.getOutputDirectory() != null) {
                cpmodel.addElement(wizmgr.getOutputDirectory().getAbsolutePath());
                outputDirFld.setText(wizmgr.getOutputDirectory().getAbsolutePath());
            }

            // source dir
            sourceDirFld.setText(wizmgr.getSourceDirectory().getAbsolutePath());

        }
        catch (Exception e) { ; }
        try {

            File outputDir = wizmgr.getOutputDirectory();
            File sourceDir = wizmgr.getSourceDirectory();

            // Chooser buttons start in the parent folder when that parent exists as a directory; a
            // null output or source directory throws here, and the buttons' directories are not
            // set.
            File parent = outputDir.getParentFile();
            if (parent != null && parent.isDirectory()) outputDir = outputDir.getParentFile();
            parent = sourceDir.getParentFile();
            if (parent != null && parent.isDirectory()) sourceDir = sourceDir.getParentFile();

            // set current directories
            outputDirBtn.setCurrentDirectory(outputDir);
            sourceDirBtn.setCurrentDirectory(sourceDir);
        }
        catch (Exception ex) { ; }
    }

    /**
     * Looks for javac next to the running Java home, adding .exe on Windows or OS/2; with
     * java.home at /jdk/jre this tries /jdk/jre/../bin/javac.
     */
    private String getJavacExecutableName() {

        String os = System.getProperty("os.name").toLowerCase();
        boolean dosBased = os.indexOf("windows") >= 0 || os.indexOf("os/2") >= 0;
        String extension = dosBased ? ".exe" : "";

        File jExecutable = new File(System.getProperty("java.home") + "/../bin/javac" + extension);
        if (jExecutable.exists()) {
            return jExecutable.getAbsolutePath();
        }
        else {
            // With no such file, the bare name is returned, so the launcher must find the compiler
            // by name.
            return "javac";
        }
    }

    private void addUIListeners() {

        // clear output
        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                outputArea.setText("");
            }
        });

        // add cp entry
        addFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                try {
                    // If reading the output directory throws, the exception is ignored and the
                    // chooser opens where it was last.
                    fileChooser.setCurrentDirectory(wizmgr.getOutputDirectory());
                } catch (Exception ex) { ; }
                int returnVal = fileChooser.showDialog(wizard, RB.getString(PackagerPanel.class, "UI_COMMON_SELECT"));
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    // The chosen path is appended at the end, even if the list already holds it.
                    cpmodel.addElement(file.getAbsolutePath());
                }
            }
        });

        // del cp entry
        delFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With nothing selected this is null, which matches no entry, so the list stays as
                // it was; with duplicates, only the first equal entry is removed.
                Object file = cpList.getSelectedValue();
                cpmodel.removeElement(file);
            }
        });

        // compile source
        compileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                String cmd[] = assembleCompileString();

                // The command is echoed space-separated before it runs, so the area shows which
                // compiler, directories and files were passed.
                for (int i = 0; i < cmd.length; i++) {
                    outputArea.append(cmd[i] + " ");
                }
                outputArea.append(LINESEP);

                // setup ouputstreams and execute command. The compiler is waited for on a thread
                // of its own, so the window paints its output as it comes; the wizard is busy
                // until it ends.
                wizard.setBusy(true);
                new Thread() {
                    public void run() {
                        try {
                            TextAreaOutputStream tos = new TextAreaOutputStream();
                            Execute exe = new Execute(new PumpStreamHandler(tos));
                            exe.setCommandline(cmd);
                            // Going by the comment above, execute returns only once the compiler
                            // has ended, so the exit value read next is final.
                            exe.execute();

                            // Success text is added only for exit code 0; for any other code, the
                            // compiler's own messages are the only report.
                            if (exe.getExitValue() == 0) {
                                outputArea.append(RB.getString(CompilePanel.class, "COMPILE_SUCCESS"));
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // This sits outside the try, so the busy state is cleared after both
                        // success and a caught exception.
                        wizard.setBusy(false);
                    }
                }.start();
            }
        });
    }

    /**
     * The command is the compiler, then -d with the output directory, then -classpath, then the
     * .java files of the template directory. Each classpath entry is followed by a separator; for
     * example, /j/jrun.jar and /out on Unix give "/j/jrun.jar:/out:". If the template directory
     * lookup fails, the message is shown and no source file is passed.
     */
    private String[] assembleCompileString () {

        ArrayList arr = new ArrayList();
        // The compiler field is the first element, so it is the program that runs; every other
        // element is an argument.
        arr.add (compilerLocationFld.getText());

        arr.add ("-d");
        arr.add (outputDirFld.getText());

        arr.add ("-classpath");
        String classpath = "";

        for (int i = 0; i < cpmodel.getSize(); i++) {
            classpath += (String)cpmodel.getElementAt(i) + System.getProperty("path.separator");
        }
        arr.add (classpath);

        // source
        String genDir = "";
        try {
            genDir = wizmgr.getTemplateDirectory(wizmgr.getCurrentBean());
        } catch (Exception ex) {
            Util.debug(ex);
            wizard.showMessage(ex.getLocalizedMessage());
        }
        // No shell expands a pattern, so the sources are listed here; backups are not sources.
        File[] sources = new File(genDir).listFiles();
        // listFiles gives null when the path is not a readable directory, and the loop then adds
        // no sources.
        for (int i = 0; sources != null && i < sources.length; i++)
            if (sources[i].getName().endsWith(".java") && !sources[i].getName().endsWith("_bak.java"))
                arr.add(sources[i].getPath());

        return (String[])arr.toArray(new String[0]);
    }

    public void setEJBProject(EJBProject obj) {
        // The project argument is not used; each call reloads the defaults from the manager and
        // replaces any classpath entries added by hand.
        setDefaults();
    }

    // OutputStream that writes to a textarea
    private class TextAreaOutputStream extends OutputStream {
        public void write(int b) {
            // Masking keeps 0 to 255, and each byte becomes one character of that code: byte 0xE9
            // appears as é, and a character encoded in several bytes shows as several characters.
            b &= 0xff;  // this converts to an unsigned value
            outputArea.append("" + (char)b);
        }
    }
}
