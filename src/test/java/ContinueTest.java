import org.junit.Test;

import static org.junit.Assert.assertEquals;

// CONTINUE brings back the level and score saved in RMS; NEW GAME over them asks first.
public class ContinueTest {

    @Test
    public void continueLoadsTheSavedLevelAndNewGameAsksFirst() throws Exception {
        Phone.start();
        Phone.newGame();
        GameScreen.score = 777;
        // Reaching level 3 saves the level and the score of 777.
        Phone.walkIntoTheExit(3);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("the game pauses", () -> GameScreen.gameState == 1);
        Phone.choose(3); // MAIN MENU
        Phone.exit();

        // The new start reads the save written before the exit.
        Phone.restart();
        Phone.choose(0);
        assertEquals("CONTINUE", Phone.menu()[0]);
        Phone.choose(1); // NEW GAME
        // With a save present, NEW GAME asks first, and NO is the first choice.
        assertEquals("NO", Phone.menu()[0]);
        // NO keeps the save and goes back to the start menu.
        Phone.choose(0);
        assertEquals("CONTINUE", Phone.menu()[0]);
        Phone.choose(0);
        Phone.waitUntil("level 3 plays", () -> GameScreen.gameState == 13);
        assertEquals(3, GameScreen.level);
        assertEquals(777, GameScreen.score);
    }
}
