package solberel.ide.ui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

import solberel.util.RB;

/**
 * FileChooserButton that displays a FileChooser when pressed and passes the
 * selected directory to a text component or a list model.
 *  
 */
public class FileChooserButton extends JButton {

    private JTextComponent descFld = null;
    private DefaultListModel model = null;
    /**
     * Passed to JFileChooser.setFileSelectionMode, so it must be one of that class's
     * selection-mode constants.
     */
    private int type = 0;

    /**
     * Start directory for every dialog. It defaults to the running JRE's home and is not changed
     * by a selection.
     */
    private File currentDirectory = new File(System.getProperty("java.home"));
    private JFileChooser fileChooser = new JFileChooser();

    /**
     * Default FileChooserButton config
     * @param model the jlist model to add the file if selected
     * @param type the type of the FileChooser
     */
    public FileChooserButton(DefaultListModel model, int type) {
        super("...");
        this.model = model;
        init(type);
        
    }

    /**
     * FileChooserButton config
     * to tie a TextField or TextArea to the selected directory
     *
     *@param comp JTextComponent to tie to this button 
     *@param type the type of the FileChooser 
     */
    public FileChooserButton(JTextComponent comp, int type) {
        super("...");
        this.descFld = comp;
        init(type);
        
    }

    /**
     * Sets button properties
     *
     *@param type the type of the FileChooser 
     */
    private void init(int type)
    {
                
        setMargin(new Insets(0,1,0,1));
        setVerticalAlignment(TOP);
        
        this.type = type;
        
        addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Reapplied on every press because the one chooser instance is reused.
            fileChooser.setFileSelectionMode(type);
    
            try {
              // Reset before each dialog, so every dialog opens at currentDirectory rather than
              // where the last one ended.
              fileChooser.setCurrentDirectory(currentDirectory);
            } catch (Exception ex) {}
    
            int returnVal = fileChooser.showDialog(JRunWizard.getJRunWizard(), RB.getString(FileChooserButton.class, "UI_COMMON_SELECT"));	
            if(returnVal == JFileChooser.APPROVE_OPTION) {
              
                File file = fileChooser.getSelectedFile();
                // A plain file is accepted unless the chooser is in directories-only mode.
                if(file.isDirectory() || type != JFileChooser.DIRECTORIES_ONLY)
                {
                  // Each constructor sets only one target. When a text component is set, it takes
                  // precedence over the list model.
                  if (descFld != null)
                    descFld.setText(file.getAbsolutePath());
                  else if (model != null)
                    model.addElement(file);  
                }
                  
          }
    
        }});
    }
    
    /**
     * Gets directory where the FileChooserButton will begin the search
     * @return File directory where the FileChooserButton will begin the search
     */
    public File getCurrentDirectory() {
        return currentDirectory;
    }
    
    /**
     * Sets directory where the FileChooserButton will begin the search
     * @param currentDirectory sets directory where the FileChooserButton will begin the search
     */
    public void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
    }
}
