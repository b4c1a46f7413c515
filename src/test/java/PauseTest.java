/*
 * Plays one new game and pauses it in two ways: with the right soft key, and by making another
 * screen current. It checks that the pause menu's sound and vibration choices take effect and
 * return to the menu, and that the player's x is the same after each resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The right soft key, or the screen being hidden, pauses a game; the pause menu goes on from there.
public class PauseTest {

    @Test
    public void pauseMenuResumesSetsSoundsAndVibrationAndGoesToTheMainMenu() throws Exception {
        Phone.start();
        Fighter player = Phone.newGame();
        // The player walks right first; because x is the same after a resume, the game did not run
        // while paused.
        Phone.hold(Phone.RIGHT, 10);
        final int x = player.getX();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("the game pauses", () -> GameScreen.gameState == 1);
        assertArrayEquals(new String[]{"RESUME", "SOUNDS", "VIBRATIONS", "MAIN MENU"}, Phone.menu());
        Phone.choose(1);
        // HIGH sets volume 100, and each choice in these lists returns to the pause menu.
        Phone.choose(3); // HIGH
        assertEquals(100, GameScreen.volume);
        assertEquals("RESUME", Phone.menu()[0]);
        Phone.choose(2);
        Phone.choose(1); // vibration OFF
        assertFalse((Boolean) Phone.field(Phone.screen, "vibrationOn"));
        assertEquals("RESUME", Phone.menu()[0]);
        Phone.choose(0);
        Phone.waitUntil("the game goes on", () -> GameScreen.gameState == 13);
        assertEquals(x, player.getX());

        Display display = Display.getDisplay((NinjaWarrior) org.microemu.MIDletBridge.getCurrentMIDlet());
        // Making a Form current hides the game screen, and a hidden game goes to gameState 1.
        display.setCurrent(new Form("call"));
        Phone.waitUntil("the hidden game pauses", () -> GameScreen.gameState == 1);
        display.setCurrent(Phone.screen);
        Phone.waitUntil("the game shows again", () -> Phone.display().getCurrent() == Phone.screen);
        // When the screen shows again the game is still paused; it only goes on once it is chosen
        // from the menu.
        assertTrue((Boolean) Phone.field(Phone.screen, "paused"));
        Phone.choose(3); // MAIN MENU
        assertEquals("START", Phone.menu()[0]);
        // START from the main menu opens with RESUME, and choosing it goes back to the paused game
        // with the player at the same x.
        Phone.choose(0);
        assertEquals("RESUME", Phone.menu()[0]);
        Phone.choose(0);
        Phone.waitUntil("the game goes on", () -> GameScreen.gameState == 13);
        assertEquals(x, player.getX());
    }
}
