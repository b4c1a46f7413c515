/*
 * Drives the menus of one running phone, with the tests run in name order. Each test checks the
 * menu text, the cursor, the sound state, drawn pixels, RMS records and GameScreen's fields, and
 * each ends back on the main menu, where the next test expects to start.
 */
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Start, the menus, high scores, help and about, and the pointer; each test ends on the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void a_startShowsTheMainMenuWithItsMusic() {
        assertArrayEquals(new String[]{"START", "OPTIONS", "HIGHSCORES", "HELP", "ABOUT", "EXIT"}, Phone.menu());
        assertEquals(0, Phone.cursor());
        // The menu music is sounds[0], and it plays from the moment the game starts.
        assertEquals(Player.STARTED, GameScreen.sounds[0].getState());
        assertEquals(0x102040, Phone.pixel(300, 10)); // the menu screen is drawn
    }

    @Test
    public void b_cursorSkipsDisabledItemsAndWrapsAround() throws Exception {
        // UP from the first item wraps to the last (5), and DOWN from there wraps back to 0.
        Phone.press(Phone.UP);
        Phone.waitUntil("the cursor wraps to EXIT", () -> Phone.cursor() == 5);
        Phone.press(Phone.DOWN);
        Phone.waitUntil("the cursor wraps to START", () -> Phone.cursor() == 0);
        // Item 0 is START; with no saved game its menu shows CONTINUE with a leading *, which
        // marks it disabled.
        Phone.choose(0);
        // no saved progress: CONTINUE is disabled, and the cursor skips it both ways
        assertEquals("*CONTINUE", Phone.menu()[0]);
        // The cursor moves off CONTINUE by itself; UP from 1 then skips it and wraps to BACK at 3.
        Phone.waitUntil("the cursor leaves CONTINUE", () -> Phone.cursor() == 1);
        Phone.press(Phone.UP);
        Phone.waitUntil("the cursor wraps past CONTINUE to BACK", () -> Phone.cursor() == 3);
        Phone.choose(3);
        assertEquals("START", Phone.menu()[0]);
    }

    @Test
    public void c_highScoresShowTheTableInRms() throws Exception {
        RecordStore scores = RecordStore.openRecordStore("NinjaScoresDB", false);
        // The record is 14 bytes: six name characters, then the score lowest byte first, 0x39 +
        // 0x30 × 256 = 57 + 12288 = 12345.
        byte[] entry = {'S', 'A', 'M', ' ', ' ', ' ', (byte) 0x39, 0x30, 0, 0, 0, 0, 0, 0};
        scores.setRecord(1, entry, 0, 14);
        scores.closeRecordStore();
        // Item 2, HIGHSCORES, gives gameState 2.
        Phone.choose(2);
        assertEquals(2, GameScreen.gameState);
        Phone.waitUntil("the table is read", () -> Phone.field(Phone.screen, "scoreNames") != null);
        assertEquals("SAM   ", ((String[]) Phone.field(Phone.screen, "scoreNames"))[0]);
        assertEquals(12345, ((int[]) Phone.field(Phone.screen, "scores"))[0]);
        Phone.waitUntil("the box is open", () -> (Integer) Phone.field(Phone.screen, "wipeSize") >= 220);
        // The soft key is pressed only after the box is fully open.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil("back on the main menu", () -> GameScreen.gameState == 1);
    }

    @Test
    public void d_helpTextIsWrappedAndScrolls() throws Exception {
        // Item 3, HELP, gives gameState 7; linesPerPage is only above 0 once a page has been
        // drawn.
        Phone.choose(3);
        assertEquals(7, GameScreen.gameState);
        Phone.waitUntil("the box is open", () -> (Integer) Phone.field(Phone.screen, "wipeSize") >= 220);
        Phone.waitUntil("a page is drawn", () -> (Integer) Phone.field(Phone.screen, "linesPerPage") > 0);
        String[] lines = (String[]) Phone.field(Phone.screen, "wrappedLines");
        assertEquals("CONTROLS:", lines[0]);
        // The help text has more lines than fit on one page, so there is room to scroll.
        assertTrue((Integer) Phone.field(Phone.screen, "lineCount") > (Integer) Phone.field(Phone.screen, "linesPerPage"));
        Phone.hold(Phone.DOWN, 2);
        Phone.waitUntil("the text scrolls down", () -> (Integer) Phone.field(Phone.screen, "scrollOffset") > 0);
        // UP is held three times as long as DOWN, so the text can scroll all the way back to
        // offset 0.
        Phone.hold(Phone.UP, 6);
        Phone.waitUntil("the text scrolls back up", () -> (Integer) Phone.field(Phone.screen, "scrollOffset") == 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil("back on the main menu", () -> GameScreen.gameState == 1);
    }

    @Test
    public void e_pointerPicksRowsScrollsAndPressesTheSoftKey() throws Exception {
        // Menu rows here are 21 pixels tall and start at y 100, so y 189 is 5 pixels into row 4,
        // ABOUT, which gives gameState 6.
        Phone.touch(60, 100 + 4 * 21 + 5); // ABOUT
        Phone.waitUntil("the about text shows", () -> GameScreen.gameState == 6);
        Phone.waitUntil("a page is drawn", () -> (Integer) Phone.field(Phone.screen, "linesPerPage") > 0);
        // One touch on the down arrow scrolls the text by exactly one line.
        Phone.touch(160, 230); // the down arrow
        Phone.waitUntil("the text scrolls", () -> (Integer) Phone.field(Phone.screen, "scrollOffset") == 1);
        Phone.touch(10, 230); // the left soft key
        Phone.waitUntil("back on the main menu", () -> GameScreen.gameState == 1);
    }
}
