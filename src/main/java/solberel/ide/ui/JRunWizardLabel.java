/*
 * Label whose tooltip is wrapped in html and body tags so Swing renders it as HTML.
 */
package solberel.ide.ui;

import javax.swing.JLabel;

public class JRunWizardLabel extends JLabel {

    public JRunWizardLabel(String label, String tooltip) {
        super(label);
        setToolTipText("<html><body>" + tooltip + "</body></html>");
    }
}
