/*
 * Tests the hadith reader and how it is reached: the layout of hadith 1, opening a hadith by
 * number from the menu's search form and from the reader's Goto Aya form, page turns with keys 1
 * and 3 and with -3 and -4, the translation screen and the exit command. Most checks compare
 * whole-screen pixel snapshots from screen(), so they rely on a page painting identically each
 * time it is shown. The static HadithPageCanvas.ayaIndex is read as shared state to tell which
 * hadith is open.
 */
package garnovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;

import org.junit.Test;

public class ReaderTest extends HostTestCase {
    /**
     * The layout check treats these three colours as background and any other pixel as ink; FRAME
     * is also the colour of the translation's header bar.
     */
    private static final int GROUND = 0xF0E8C8, FRAME = 0x669966, WHITE = 0xFFFFFF;

    private GarnoviaCanvas menu() throws Exception {
        return (GarnoviaCanvas) key(Canvas.KEY_NUM5);
    }

    private HadithPageCanvas awal() throws Exception {
        menu();
        // On the menu's first item, -5 opens the reader at hadith 1.
        return (HadithPageCanvas) key(-5);
    }

    /** Turns pages, at most 20, until the reader moves on to another hadith. */
    private void turnToTheNextHadith() throws Exception {
        int from = HadithPageCanvas.ayaIndex, turns = 0;
        // The cap of 20 turns ends the loop even if ayaIndex never changes; the caller's assertion
        // then fails instead of the test hanging.
        while (HadithPageCanvas.ayaIndex == from && turns < 20) {
            key(Canvas.KEY_NUM1);
            turns++;
        }
    }

    private Displayable enter(String number) throws Exception {
        ((TextField) ((Form) shown()).get(0)).setString(number);
        // The first form item must be a TextField; its text is set directly, and only the "Ok"
        // press goes through the event thread.
        return command("Ok");
    }

    /** Both number forms: an empty field is ignored, and each wrong entry shows the error over the form. */
    private void assertIgnoresEmptyAndWarnsOf(Form form, String... wrong) throws Exception {
        // An empty entry leaves the same form showing, with no alert.
        assertSame(form, enter(""));
        for (String entry : wrong) {
            Alert error = (Alert) enter(entry);
            // The entry is the assertion message, so a failing value is named.
            assertEquals(entry, AlertType.ERROR, error.getType());
            host.commandAction(Alert.DISMISS_COMMAND, error);
            assertSame(form, shown());
        }
    }

    @Test
    public void awalLaysOutHadithOneInJustifiedLinesFromTheRight() throws Exception {
        HadithPageCanvas reader = awal();
        assertEquals(1, HadithPageCanvas.ayaIndex);
        int[] s = screen();
        int w = reader.getWidth(), rows = 0;
        for (int y = 0; y < reader.getHeight(); y++) {
            int left = w, right = -1;
            // The outer 4 columns on each side are left out of the ink search.
            for (int x = 4; x < w - 4; x++) {
                int p = s[y * w + x];
                if (p != GROUND && p != FRAME && p != WHITE) {
                    left = Math.min(left, x);
                    right = x;
                }
            }
            // A row counts only when its ink reaches within 24 px of both edges, that is, a line
            // set from the right and stretched to the left.
            if (right >= w - 24 && left < 24) {
                rows++;
            }
        }
        // Six lines of 27 px each give 6 * 27 = 162 rows.
        assertEquals("six lines of 27 px, from the right edge, stretched to the left", 6 * 27, rows);
    }

    @Test
    public void cariGarnoviaOpensTheHadithOrWarns() throws Exception {
        awal();
        int[] first = screen();
        command("Menu");
        key(-2);
        Form form = (Form) key(-5);
        // 43 is one past hadith 42, which the page-turn test shows is the last; "*" is not a
        // number and 0 is below 1.
        assertIgnoresEmptyAndWarnsOf(form, "43", "*", "0");
        assertTrue(enter("2") instanceof HadithPageCanvas);
        assertEquals(2, HadithPageCanvas.ayaIndex);
        assertFalse(Arrays.equals(first, screen()));
        command("Menu");
        // The selection is still on the search entry, so -5 alone reopens the form.
        key(-5);
        assertTrue(command("Cancel") instanceof GarnoviaCanvas);
    }

    @Test
    public void pagesTurnWithClicksAndMoveOnToTheNextHadith() throws Exception {
        GarnoviaCanvas menu = menu();
        key(-2);
        key(-5);
        enter("42");
        // One turn past hadith 42 lands on hadith 1, so 42 takes one page and is the last.
        key(Canvas.KEY_NUM1);
        assertEquals("42 wraps to 1", 1, HadithPageCanvas.ayaIndex);
        int[] page1 = screen();
        key(Canvas.KEY_NUM3);
        assertTrue("no page before the first", Arrays.equals(page1, screen()));
        // A fresh player from clic.wav is put in the menu's clickPlayer field and watched, so the
        // click that the next turn plays through that field opens the latch.
        menu.clickPlayer = Manager.createPlayer(menu.getClass().getResourceAsStream("Image/clic.wav"), "audio/x-wav");
        CountDownLatch clicked = whenPlayed(menu.clickPlayer);
        key(Canvas.KEY_NUM1);
        assertTrue("a turn clicks", clicked.await(5, TimeUnit.SECONDS));
        int[] page2 = screen();
        assertFalse(Arrays.equals(page1, page2));
        // In the reader, -4 goes back a page and -3 forward, each giving back the exact earlier
        // snapshot.
        key(-4);
        assertTrue(Arrays.equals(page1, screen()));
        key(-3);
        assertTrue(Arrays.equals(page2, screen()));
        turnToTheNextHadith();
        assertEquals("past the last page, the next hadith", 2, HadithPageCanvas.ayaIndex);
        // The reader's Menu command returns to the same menu object, not a new one.
        assertSame(menu, command("Menu"));
    }

    @Test
    public void terjemahShowsTheTranslationPageByPage() throws Exception {
        HadithPageCanvas reader = awal();
        TranslationCanvas translation = (TranslationCanvas) command("Terjemah");
        // body is the header's size in array elements: (small plain font height + 8) rows times
        // the width; a 16 px font on a 240-wide screen gives 24 * 240 = 5760.
        int w = translation.getWidth(), body = (Font.getFont(0, 0, 8).getHeight() + 8) * w;
        int[] first = screen();
        // Row 8, column 4 falls inside the header bar.
        assertEquals("the header bar", FRAME, first[8 * w + 4]);
        Thread.sleep(300);
        // With no key pressed, the header alone changes within 300 ms, so only the part below it
        // is compared from here on.
        assertFalse("the long title scrolls", Arrays.equals(Arrays.copyOf(first, body), Arrays.copyOf(screen(), body)));
        // On this screen KEY_NUM1 goes back and KEY_NUM3 forward, and -3 goes back, unlike in the
        // reader.
        key(Canvas.KEY_NUM1);
        int[] page1 = Arrays.copyOfRange(screen(), body, first.length);
        assertTrue("no page before the first", Arrays.equals(Arrays.copyOfRange(first, body, first.length), page1));
        key(Canvas.KEY_NUM3);
        int[] page2 = Arrays.copyOfRange(screen(), body, first.length);
        assertFalse(Arrays.equals(page1, page2));
        key(-3);
        assertTrue(Arrays.equals(page1, Arrays.copyOfRange(screen(), body, first.length)));
        // "Ke Matan" returns to the same reader object.
        assertSame(reader, command("Ke Matan"));
    }

    @Test
    public void gotoAyaReachesALaterAndAnEarlierHadith() throws Exception {
        awal();
        turnToTheNextHadith();
        int[] hadith2 = screen();
        HadithPageCanvas reader = (HadithPageCanvas) shown();
        Form form = (Form) command("Goto Aya");
        assertIgnoresEmptyAndWarnsOf(form, "43");
        assertSame(reader, command("Cancel"));
        command("Goto Aya");
        // Both jumps keep the same reader object and only change ayaIndex and the page drawn.
        assertSame(reader, enter("5"));
        assertEquals(5, HadithPageCanvas.ayaIndex);
        assertFalse(Arrays.equals(hadith2, screen()));
        command("Goto Aya");
        assertSame(reader, enter("2"));
        assertEquals(2, HadithPageCanvas.ayaIndex);
        // Jumping back to hadith 2 draws exactly the snapshot taken when it was first reached.
        assertTrue(Arrays.equals(hadith2, screen()));
    }

    @Test
    public void theReadersExitDestroysTheMidlet() throws Exception {
        // Kept before the exit, since Garnovia.instance is null afterwards.
        Garnovia midlet = Garnovia.instance;
        awal();
        command("Keluar");
        assertDestroyed(midlet);
    }
}
