/*
 * Runs one whole game on the shared Phone: a new game starts, the player walks right, the game
 * pauses, and MAIN MENU, START and PRACTICE are chosen before practice is left with the left soft
 * key.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

// PRACTICE from a paused game: the player moves and attacks on the practice stage, then returns.
public class PracticeTest {

    @Test
    public void practiceMovesAndAttacksThenReturnsToWhereThePlayerWas() throws Exception {
        Phone.start();
        final Fighter player = Phone.newGame();
        // The position read after this walk is what the game must hand back once practice ends.
        Phone.hold(Phone.RIGHT, 10);
        final int x = player.getX(), y = player.getY();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("the game pauses", () -> GameScreen.gameState == 1);
        Phone.choose(3); // MAIN MENU
        Phone.choose(0); // START
        Phone.choose(2); // PRACTICE
        assertEquals(9, GameScreen.gameState);
        Phone.waitUntil("the practice stage shows", () -> (Integer) Phone.field(Phone.screen, "wipeSize") >= 220);
        Phone.hold(Phone.RIGHT, 8);
        // A y of 219 minus the fighter's height is the test's sign that the player stands on the
        // practice floor at row 219.
        Phone.waitUntil("the player walks on the practice floor", () -> player.getX() > 100 && player.getY() == 219 - player.height);
        Phone.hold(Phone.FIRE, 1);
        Phone.waitUntil("the player attacks", () -> player.state == 6);
        assertEquals(1, Fighter.attackState); // a swing: practice throws no stone
        assertEquals(5, player.lives);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil("back on the continue menu", () -> GameScreen.gameState == 1);
        assertEquals("RESUME", Phone.menu()[0]);
        // Both coordinates are compared with the values read before the pause, so movement on the
        // practice stage must not carry over into the level.
        assertEquals(x, player.getX());
        assertEquals(y, player.getY());
        Phone.choose(0);
        Phone.waitUntil("the game goes on", () -> GameScreen.gameState == 13);
    }
}
