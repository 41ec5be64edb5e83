/*
 * Supplies a Swing look and feel that names itself Windows and forwards its native and supported
 * checks to the platform Windows look and feel, which it loads by class name. getDefaults starts
 * from that delegate's table and overlays it in a fixed order: the scroll bar UI class, system
 * colors (left unchanged), then borders. The borders are built from control colors read out of the
 * table, so they need the delegate's values to be present first.
 */
package solberel.ide.ui;

import java.awt.Color;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicLookAndFeel;

/** Extends the default windows look and feel to change the scrollbar
 */
public class JRunWindowsLookAndFeel extends BasicLookAndFeel {

    private LookAndFeel windowsLAF;

	public JRunWindowsLookAndFeel() {
        try {
            final String className =
                "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
            // Any failure to find or create the class, as on a runtime without the Windows look
            // and feel, becomes a RuntimeException that carries only the original exception's
            // text.
            windowsLAF = (LookAndFeel) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
	}
	
    public String getName() { 
        return "Windows"; 
    }
        
    public String getDescription() { 
        return "The Microsoft Windows Look and Feel"; 
    }
        
    public String getID() { 
        return "Windows"; 
    }
            
    public boolean isNativeLookAndFeel() { 
        return windowsLAF.isNativeLookAndFeel(); 
    }
    
    public boolean isSupportedLookAndFeel() {
        return windowsLAF.isSupportedLookAndFeel();
    }
	
    public UIDefaults getDefaults() { 
        final UIDefaults table = windowsLAF.getDefaults();
        initClassDefaults(table); 
        initSystemColorDefaults(table); 
        initComponentDefaults(table);
	    return table;
    }

	/**
	 * Maps the ScrollBarUI key to a class name; Swing loads that class when a scroll bar is
	 * created and calls its static createUI.
	 */
	protected void initClassDefaults(UIDefaults table) {

        String packageName = "solberel.ide.ui.";
		
        final Object[] uiDefaults = {
            "ScrollBarUI", packageName + "JRunWindowsScrollBarUI"
		};

        table.putDefaults(uiDefaults);
	}
	
	protected void initSystemColorDefaults(UIDefaults table) { 

    }

	protected void initComponentDefaults(UIDefaults table) {

        // Registers this class's loader so class names in the table can be resolved through it; a
        // null loader leaves the entry out.
        if (getClass().getClassLoader() != null) {
            Object[] defaults = { 
                "ClassLoader", getClass().getClassLoader()
            };
            table.putDefaults(defaults);
        }

        final Color cNoSh = table.getColor("controlShadow");
        final Color cDkSh = table.getColor("controlDkShadow");
        final Color cNoHi = table.getColor("controlHighlight");
        final Color cLtHi = table.getColor("controlLtHighlight");
        
        // FieldBorder takes shadow, dark shadow, highlight and light highlight in that order, so
        // passing the shadow pair first gives a sunken edge and the highlight pair first gives a
        // raised one.
        final Border lowBevelBorder =
            new BasicBorders.FieldBorder(cNoSh, cDkSh, cNoHi, cLtHi);

        final Border raisedBevelBorder =
            new BasicBorders.FieldBorder(cNoHi, cLtHi, cNoSh, cDkSh);

        final Border raisedCellBevelBorder =
            new BasicBorders.FieldBorder(cLtHi, cNoHi, cNoSh, cDkSh);

        final Border pumBorder = new BorderUIResource.
            CompoundBorderUIResource(raisedBevelBorder, new EmptyBorder(1, 1, 1, 1));
        
        // Reuses the border the delegate registered for toggle buttons, padded by one empty pixel
        // on each side, as the button border.
        final Border buttonBorder =
            new BorderUIResource.CompoundBorderUIResource(
                                                          table.getBorder("ToggleButton.border"),
                                                          new EmptyBorder(1, 1, 1, 1));
        
        final Object[] defaults = {
            "ScrollPane.border", lowBevelBorder,
            "Table.scrollPaneBorder", lowBevelBorder,
            "TableHeader.cellBorder", raisedCellBevelBorder,
            "PopupMenu.border", pumBorder,
            "Button.border", buttonBorder
        };

        table.putDefaults(defaults);
	}
}
