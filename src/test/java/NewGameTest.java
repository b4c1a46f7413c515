/*
 * Starts one new game and plays level 1 with key events, with the tests run in name order and each
 * one starting wherever the last left the shared player. It covers the HUD and the camera, jumping
 * and crouching, a thrown stone, fights with the enemies, and the pickups.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// START, NEW GAME: level 1 as the player plays it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    static Fighter player;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        player = Phone.newGame();
    }

    @Test
    public void a_levelOneLoadsWithHudAndWalkingMovesTheCamera() throws Exception {
        assertEquals(1, GameScreen.level);
        // Level 1 is 3840 pixels wide, and the player starts with 5 lives.
        assertEquals(3840, GameScreen.levelWidth);
        assertEquals(5, player.lives);
        // The pixel at 60, 4 turns green once the health bar is drawn.
        Phone.waitUntil("the HUD shows the health bar", () -> Phone.pixel(60, 4) == 0x00ff00);
        Phone.hold(Phone.RIGHT, 20);
        Phone.waitUntil("the player passes the middle of the screen", () -> player.getX() + 53 > 160);
        // The floor is 28 pixels above the bottom of the screen, so a standing player's y is
        // screenHeight - 28 - height.
        Phone.waitUntil("the player walks on the floor", () -> player.getY() == GameScreen.screenHeight - 28 - player.height);
        // A negative x translation shows that the view has scrolled right with the player.
        Phone.waitUntil("the camera follows", () -> GameScreen.graphics.getTranslateX() < 0);
    }

    @Test
    public void b_jumpAndCrouch() throws Exception {
        final int floor = GameScreen.screenHeight - 28 - player.height;
        Phone.waitUntil("the player stands", () -> player.state == 0);
        Phone.hold(Phone.UP, 1);
        Phone.waitUntil("the player rises", () -> player.getY() < floor - 30);
        Phone.waitUntil("the player lands", () -> player.getY() == floor && player.state == 0);
        // keyPressed and keyReleased hold DOWN for as long as the wait lasts; the crouch stays
        // after DOWN is let go, until UP is held.
        Phone.display().keyPressed(Phone.DOWN);
        Phone.waitUntil("the player crouches", () -> player.state == 2 && player.crouching);
        Phone.display().keyReleased(Phone.DOWN);
        Phone.hold(Phone.UP, 1);
        Phone.waitUntil("the player stands up", () -> player.state == 0);
    }

    @Test
    public void c_aThrownStoneCostsALife() throws Exception {
        // The test waits for canThrow to be set before it presses FIRE.
        Phone.waitUntil("the player stands clear of the enemies", () -> player.state == 0 && player.canThrow);
        Phone.hold(Phone.FIRE, 1);
        Phone.waitUntil("the stone flies", () -> player.lives == 4 && player.shotFired);
    }

    @Test
    public void d_enemiesComeFightAndDie() throws Exception {
        final Fighter[] enemies = Phone.enemies();
        Phone.waitUntil("the enemies hurt the player", () -> player.health < 50);
        // FIRE is held until one of the three enemies dies, and the blows that land raise the
        // score above 0.
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitUntil("an enemy dies", () -> enemies[0].state == 5 || enemies[1].state == 5 || enemies[2].state == 5);
        Phone.display().keyReleased(Phone.FIRE);
        assertTrue(GameScreen.score > 0);
    }

    @Test
    public void e_pickupsRefillHealthAndLivesWithDown() throws Exception {
        // Both refills need something to fill, so the test waits until the player is hurt and has
        // used up a life on a stone.
        Phone.waitUntil("the player is hurt and has thrown a stone", () -> player.health < 50 && player.lives < 5);
        player.setPosition(300, player.getY()); // over the first health pickup
        Phone.hold(Phone.DOWN, 2);
        Phone.waitUntil("health is full", () -> player.health == 50);
        // Once taken, the pickup's active flag is cleared; the lives pickup below clears
        // stoneActive in the same way.
        assertFalse(((boolean[]) Phone.field(Phone.screen, "healthActive"))[0]);
        player.setPosition(620, player.getY()); // over the first lives pickup
        Phone.hold(Phone.DOWN, 2);
        Phone.waitUntil("lives are full", () -> player.lives == 5);
        assertFalse(((boolean[]) Phone.field(Phone.screen, "stoneActive"))[0]);
    }
}
