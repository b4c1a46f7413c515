/*
 * Plays a game until an enemy kills the player, then drives the tip, name entry and high-score
 * screen with key presses. Each step is checked against GameScreen's fields and the NinjaScoresDB
 * store.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The player dies: a tip, name entry, the score in the RMS table and on the high-score screen.
public class GameOverTest {

    /**
     * The pause after each press gives the running screen time to handle one key before the next
     * one comes.
     */
    static void type(int key) throws InterruptedException {
        Phone.press(key);
        Thread.sleep(100);
    }

    @Test
    public void deathLeadsToNameEntryAndTheHighScoreTable() throws Exception {
        Phone.start();
        final Fighter player = Phone.newGame();
        GameScreen.score = 1234;
        // With 5 health left, one enemy hit of 5 is enough to kill the player.
        player.health = 5;
        Phone.waitUntil("an enemy kills the player", () -> player.state == 5);
        Phone.waitUntil("the tip and name entry show", () -> GameScreen.gameState == 5);
        String[] lines = (String[]) Phone.field(Phone.screen, "wrappedLines");
        int count = (Integer) Phone.field(Phone.screen, "lineCount");
        assertEquals("Enter Your name:", lines[count - 1].trim());
        assertTrue((Boolean) Phone.field(Phone.screen, "nameEntry"));
        // Typing starts only once the box has opened to a size of at least 220.
        Phone.waitUntil("the box is open", () -> (Integer) Phone.field(Phone.screen, "wipeSize") >= 220);
        type('K');
        type('I');
        type('X');
        // This deletes the X, leaving KIM, which is padded with spaces to six characters.
        type(-8); // delete
        type('M');
        assertEquals("KIM   ", new String((char[]) Phone.field(Phone.screen, "nameChars")));
        Phone.press(Phone.LEFT_SOFT); // OK
        Phone.waitUntil("the high scores show", () -> GameScreen.gameState == 2);
        assertFalse((Boolean) Phone.field(Phone.screen, "nameEntry"));
        byte[] entry = Phone.record("NinjaScoresDB", 1);
        assertEquals("KIM   ", new String(entry, 0, 6));
        // Bytes 6 to 8 hold the score lowest byte first: 1234 is stored as 0xD2, 0x04, 0.
        assertEquals(1234, (entry[6] & 0xff) | (entry[7] & 0xff) << 8 | (entry[8] & 0xff) << 16);
        Phone.waitUntil("the table is read", () -> Phone.field(Phone.screen, "scoreNames") != null);
        assertEquals("KIM   ", ((String[]) Phone.field(Phone.screen, "scoreNames"))[0]);
        // CONTINUE has no leading *, the mark a disabled item has in MenuTest.
        assertEquals("CONTINUE", ((String[]) Phone.field(Phone.screen, "continueMenuEn"))[0]);
    }
}
