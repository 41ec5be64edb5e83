import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import solberel.ide.ui.JRunWizardApplet;

/**
 * Does a browser's part for the EJB Wizard applet: gives it its projectdir parameter (the first
 * argument, if any) and starts it.
 */
public class AppletHost {
    public static void main(String[] args) {
        JRunWizardApplet applet = new JRunWizardApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) {
                return name.equals("projectdir") && args.length > 0 ? args[0] : null;
            }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        applet.init();
        applet.start();
    }
}
