/*
 * Plays one game through its levels, with the tests run in name order and each starting where the
 * last one left the shared player: level 1's exit, level 3's exit into the 480-wide boss arena, a
 * pickup coming back, and the boss's death leading to the ending. The checks read the JDB record,
 * the colours of drawn backgrounds and GameScreen's fields.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The exits of levels 1 and 3, the boss arena and the ending.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {

    static Fighter player;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        player = Phone.newGame();
    }

    @Test
    public void a_exitOfLevelOneSavesProgressAndLoadsLevelThree() throws Exception {
        // Each byte of 0x012345 is different, so the check can see their order: byte 1 holds the
        // level, and bytes 2 to 4 hold 0x45, 0x23 and 0x01, lowest first.
        GameScreen.score = 0x012345;
        Phone.walkIntoTheExit(3);
        byte[] settings = Phone.record("JDB", 1);
        assertEquals(3, settings[1]);
        assertEquals(0x45, settings[2]);
        assertEquals(0x23, settings[3]);
        assertEquals(0x01, settings[4]);
        // The next level starts the player at x 60.
        assertEquals(60, player.getX());
        // Waits until the pixel at 200, 60 has the colour expected of level 3's background.
        Phone.waitUntil("level 3's background is drawn", () -> Phone.pixel(200, 60) == 0x302010);
    }

    @Test
    public void b_exitOfLevelThreeLoadsTheBossArena() throws Exception {
        Phone.walkIntoTheExit(4);
        assertEquals(480, GameScreen.levelWidth);
        assertEquals(1, Phone.enemies().length);
        // The arena background is the layer that LevelLoaderTask loads for level 4.
        Phone.waitUntil("the arena layer is drawn", () -> Phone.pixel(200, 60) == 0x201030);
        final Fighter boss = Phone.enemies()[0];
        // No keys are pressed; the boss must reach the player and hurt it on its own.
        Phone.waitUntil("the boss comes and fights", () -> boss.state == 6 && player.health < 50);
    }

    @Test
    public void c_aHealthPickupOnTheBossLevelComesBack() throws Exception {
        final boolean[] active = (boolean[]) Phone.field(Phone.screen, "healthActive");
        player.setPosition(380, player.getY());
        Phone.hold(Phone.DOWN, 2);
        Phone.waitUntil("the pickup is taken", () -> !active[1]);
        Phone.waitUntil("the pickup comes back", () -> active[1]);
        // After the first return, respawnDelay is 6000, so the next pickup takes longer to come
        // back.
        assertEquals(6000, Phone.field(Phone.screen, "respawnDelay")); // the next one is slower
    }

    @Test
    public void d_theBossDeadAndThePlayerAtTheEndShowTheEndingThenNameEntry() throws Exception {
        final Fighter boss = Phone.enemies()[0];
        boss.health = 4;
        player.health = 50;
        player.setPosition(boss.getX() + (player.facingRight ? -40 : 40), player.getY()); // facing the boss
        // FIRE with DOWN gives attack 3, which costs the boss 4 health, so one blow takes it from
        // 4 to 0.
        Phone.display().keyPressed(Phone.DOWN);
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitUntil("the boss dies", () -> boss.state == 5);
        Phone.display().keyReleased(Phone.FIRE);
        Phone.display().keyReleased(Phone.DOWN);
        assertEquals(0, boss.health);
        // Walking right until the player's right edge is within 50 of levelWidth brings up the
        // ending.
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitUntil("the ending shows", () -> GameScreen.gameState == 5);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(player.getX() + player.width > GameScreen.levelWidth - 50);
        assertEquals("CONGRATULATIONS!!!", ((String[]) Phone.field(Phone.screen, "wrappedLines"))[0]);
        assertTrue((Boolean) Phone.field(Phone.screen, "nameEntry"));
    }
}
