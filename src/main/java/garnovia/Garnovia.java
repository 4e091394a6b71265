package garnovia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Garnovia extends MIDlet {
    /**
     * Set by the constructor so other classes can reach the display through Garnovia.instance; it is
     * null again after exitApp.
     */
    static Garnovia instance = null;
    Display display;
    private GarnoviaCanvas  canvas;

    public Garnovia() {
        instance = this;
        canvas = new GarnoviaCanvas();
        display = Display.getDisplay(this);
    }

    /**
     * Starts the application with the splash; on a resume the screen the user was on stays
     */
    public void startApp() {
        if (display.getCurrent() == null) {
            new CanvasController(display, canvas);
        }
    }

    /**
     * Pauses the application
     */
    public void pauseApp() {
    }

    /**
     * Destroys the application
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Must not be called twice, since instance is cleared on the first call.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

}
