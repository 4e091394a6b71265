package garnovia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the real MIDlet in MicroEmulator's headless host for each test, and drives it through the
 * host as a user does: keys, taps and soft-key commands go through the host's event thread.
 */
public abstract class HostTestCase {
    protected DisplayAccess host;

    @Before
    public void startMidlet() throws Exception {
        // The system class loader loads the MIDlet classes once, shared with this test, so
        // Garnovia.instance below is the field the running MIDlet set.
        Headless.main(new String[] {"--appclassloader", "system", "garnovia.Garnovia"});
        host = MIDletBridge.getMIDletAccess(Garnovia.instance).getDisplayAccess();
        settle();
    }

    /**
     * Waits, bounded, until the host's event thread has handled everything sent before, and what
     * that handling sent in turn (a setCurrent is one more event).
     */
    protected void settle() throws InterruptedException {
        // Three rounds, because handling one event can queue another, such as a setCurrent, which
        // the previous round's marker would not cover.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            host.getDisplay().callSerially(done::countDown);
            // Each round gets its own 10 second limit.
            long deadline = System.currentTimeMillis() + 10000;
            // Short waits let the loop check between them whether the MIDlet has gone.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                if (Garnovia.instance == null) {
                    return; // the MIDlet is destroyed, and its event thread with it
                }
                assertTrue("the host's event thread did not come back", System.currentTimeMillis() < deadline);
            }
        }
    }

    protected Displayable shown() throws InterruptedException {
        settle();
        return host.getCurrent();
    }

    protected Displayable key(int keyCode) throws InterruptedException {
        host.keyPressed(keyCode);
        host.keyReleased(keyCode);
        return shown();
    }

    /**
     * Presses the soft key that carries the command with this label on the current screen; the
     * command is handled on the host's event thread, in turn with keys.
     */
    protected Displayable command(String label) throws InterruptedException {
        Displayable current = shown();
        for (Object o : host.getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) o).getCommand();
            // The labels must match exactly, dot included, as in "Select.".
            if (c.getLabel().equals(label)) {
                // Run on the event thread so the command is ordered after any keys already queued.
                // shown() then waits for it and for what it queues.
                host.getDisplay().callSerially(() -> host.commandAction(c, current));
                return shown();
            }
        }
        fail("no command " + label + " on " + current);
        // fail always throws, so this is never reached.
        return null;
    }

    /** What the screen shows now, as 0xRRGGBB pixels row by row. */
    protected int[] screen() throws InterruptedException {
        Displayable current = shown();
        // Sized to the current Displayable, so pixel indexes are y * width + x of that screen.
        int w = current.getWidth(), h = current.getHeight();
        Image image = Image.createImage(w, h);
        host.paint(image.getGraphics());
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Drop the alpha byte so pixels compare equal to plain 0xRRGGBB constants.
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    /** A latch that opens once the player has played to its end. */
    protected CountDownLatch whenPlayed(Player player) {
        final CountDownLatch played = new CountDownLatch(1);
        // Register this before the action that plays, or its events are missed.
        player.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player p, String event, Object data) {
                played.countDown();
            }
        });
        return played;
    }

    /** The MIDlet called notifyDestroyed: the host has let it go and runs something else. */
    protected void assertDestroyed(Garnovia midlet) {
        assertNull(Garnovia.instance);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
