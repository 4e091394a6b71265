/*
 * Drives the main menu from the splash screen on: the splash leaves for the menu on a key, on a
 * tap or when its timeout task runs; the red selection highlight moves with key codes -1 and -2
 * and wraps at both ends; -5 opens the reader with a click sound; Petunjuk, Infaq and About show
 * their alerts; and the exit entry ends the MIDlet. Each test gets a newly started MIDlet from the
 * base class's @Before.
 */
package garnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class MenuTest extends HostTestCase {

    @Test
    public void splashLeavesForTheMenuOnKeyTapOrTimeout() throws Exception {
        Displayable splash = shown();
        assertTrue(splash instanceof CanvasController);
        int[] s = screen();
        // Pixels run row by row, so the centre is at (h / 2) * w + w / 2; on a 240x320 screen that
        // is 160 * 240 + 120 = 38520.
        assertEquals("the splash picture, centred", 0x3060C0, s[splash.getHeight() / 2 * splash.getWidth() + splash.getWidth() / 2]);
        Displayable menu = key(Canvas.KEY_NUM5);
        assertTrue(menu instanceof GarnoviaCanvas);

        // The constructor alone is enough to put a new splash on screen, as the next assertion
        // checks; menu is the screen it leaves for.
        new CanvasController(Garnovia.instance.display, menu);
        assertTrue(shown() instanceof CanvasController);
        host.pointerPressed(10, 10);
        assertTrue(shown() instanceof GarnoviaCanvas);

        new CanvasController(Garnovia.instance.display, menu);
        // Runs the timeout task by hand on the test thread, so the test need not wait out any
        // delay.
        new SplashTimeoutTask((CanvasController) shown()).run();
        assertTrue(shown() instanceof GarnoviaCanvas);
    }

    /** The first row of the screen that holds the red of the selected item. */
    private int selectedRow() throws Exception {
        int[] s = screen();
        for (int i = 0; i < s.length; i++) {
            if (s[i] == 0xff0000) {
                // Dividing the index by the width gives the row; with width 240, index 2410 is row
                // 10.
                return i / host.getCurrent().getWidth();
            }
        }
        // -1 means no red pixel at all; a caller that asserts a row above 0 rejects it.
        return -1;
    }

    @Test
    public void selectionMovesAndWrapsAndFirePicksWithAClick() throws Exception {
        key(Canvas.KEY_NUM5);
        int first = selectedRow();
        assertTrue(first > 0);
        key(-2);
        int second = selectedRow();
        assertTrue(second > first);
        // Two UP presses: the first goes back to the first item, the second wraps to the last,
        // whose row must lie below the second item's.
        key(-1);
        assertEquals(first, selectedRow());
        key(-1);
        int last = selectedRow();
        assertTrue("UP from the first item wraps to the last", last > second);
        key(-2);
        assertEquals("DOWN from the last item wraps to the first", first, selectedRow());

        // The latch opens on the player's first event of any kind, so it is attached before the -5
        // press that should play the click.
        CountDownLatch clicked = whenPlayed(((GarnoviaCanvas) shown()).clickPlayer);
        assertTrue(key(-5) instanceof HadithPageCanvas);
        assertTrue("the click sound played", clicked.await(5, TimeUnit.SECONDS));
    }

    private Alert pick(int downs) throws Exception {
        key(Canvas.KEY_NUM5);
        for (int i = 0; i < downs; i++) {
            key(-2);
        }
        // The soft key's label is "Select." with the full stop, and the screen it leads to must be
        // an Alert.
        return (Alert) command("Select.");
    }

    private void assertAlertThenMenu(int downs, String title) throws Exception {
        Alert alert = pick(downs);
        assertEquals(title, alert.getTitle());
        // Dismissing goes straight to commandAction; shown() then waits for the event thread
        // before the menu is checked.
        host.commandAction(Alert.DISMISS_COMMAND, alert);
        assertTrue(shown() instanceof GarnoviaCanvas);
    }

    @Test
    public void petunjukInfaqAndAboutShowTheirAlerts() throws Exception {
        assertAlertThenMenu(2, "Petunjuk");
        // Only one more DOWN is needed here and for About, so the selection left by the previous
        // pick carries over past the dismissed alert.
        assertAlertThenMenu(1, "Infaq");
        assertAlertThenMenu(1, "About");
    }

    @Test
    public void keluarDestroysTheMidlet() throws Exception {
        Garnovia midlet = Garnovia.instance;
        key(Canvas.KEY_NUM5);
        // One UP from the first item wraps to the last, which must be the exit entry.
        key(-1);
        command("Select.");
        assertDestroyed(midlet);
    }
}
