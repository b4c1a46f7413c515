/*
 * Starts one phone for the whole class and calls GameScreen's private save, load and wrap methods
 * by reflection through Phone, then checks the bytes in the JDB record store and the lines that
 * come out.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

// GameScreen's settings bytes and score table in RMS, and the text wrapping of its text screens.
public class RecordsAndTextTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    static void saveScore(String name, int score) throws Exception {
        // Pads or cuts the name to six characters; "ANN" becomes "ANN   ", the width the loaded
        // names have.
        Phone.set(Phone.screen, "nameChars", (name + "      ").substring(0, 6).toCharArray());
        GameScreen.score = score;
        Phone.call(Phone.screen, "saveScore", new Class<?>[0]);
    }

    @Test
    public void settingsKeepVolumeVibrationLevelAndTheLow24BitsOfTheScore() throws Exception {
        GameScreen.volume = 100;
        Phone.set(Phone.screen, "vibrationOn", true);
        GameScreen.level = 4;
        GameScreen.score = 0x1abcdef;
        Phone.call(Phone.screen, "saveSettings", new Class<?>[0]);
        // With volume 100 and vibration on, the first byte is 7, and with both off it is 0. The
        // second byte is the level, then the score's low three bytes, least significant first:
        // 0x1abcdef gives ef, cd, ab, and the 0x01 is dropped.
        assertArrayEquals(new byte[]{3 | 4, 4, (byte) 0xef, (byte) 0xcd, (byte) 0xab}, Phone.record("JDB", 1));
        GameScreen.volume = 0;
        Phone.set(Phone.screen, "vibrationOn", false);
        Phone.call(Phone.screen, "saveSettings", new Class<?>[0]);
        assertEquals(0, Phone.record("JDB", 1)[0]);
    }

    @Test
    public void scoresGoInOrderBelowEqualOnesAndTheLowestFallsOff() throws Exception {
        saveScore("ANN", 500);
        saveScore("BEN", 900);
        saveScore("CAT", 300);
        saveScore("DAN", 500);
        saveScore("ZERO", 0);
        saveScore("EVE", 0x80ff80);
        saveScore("FAY", 100);
        // Seven scores go in and five come back. ZERO and FAY, the two lowest, are gone, and DAN's
        // 500 ranks below ANN's equal one.
        int[] scores = new int[5];
        String[] names = (String[]) Phone.call(Phone.screen, "loadScores", new Class<?>[]{int[].class}, (Object) scores);
        assertArrayEquals(new int[]{0x80ff80, 900, 500, 500, 300}, scores);
        assertArrayEquals(new String[]{"EVE   ", "BEN   ", "ANN   ", "DAN   ", "CAT   "}, names);
    }

    static String[] wrap(String text, int width) throws Exception {
        // wrapText returns the line count and leaves the lines in the wrappedLines field, whose
        // array can be longer than that count.
        int count = (Integer) Phone.call(Phone.screen, "wrapText", new Class<?>[]{String.class, int.class, int.class}, text, width, 0);
        String[] lines = new String[count];
        System.arraycopy((String[]) Phone.field(Phone.screen, "wrappedLines"), 0, lines, 0, count);
        return lines;
    }

    @Test
    public void textWrapsAtBreaksAndTildes() throws Exception {
        assertArrayEquals(new String[]{"AB", "CD"}, wrap("AB~CD", 300));
        assertArrayEquals(new String[]{"AB", "CD"}, wrap("AB~~CD", 300)); // no blank line
        assertArrayEquals(new String[]{"AB", " ", "CD"}, wrap("AB~ ~CD", 300));
        assertArrayEquals(new String[]{"HELLO ", "WORLD ", "AGAIN"}, wrap("HELLO WORLD AGAIN", 100));
        assertArrayEquals(new String[]{"ABCDEFGHI", "JKL"}, wrap("ABCDEFGHIJKL", 100)); // no break: cut
    }
}
