/*
 * Checks Fighter's movement, attacks, damage and enemy behaviour by building fighters directly and
 * calling handleInput, takeHit, takeShot, trackTarget and chooseAction, without going through the
 * game screen's key events. Phone.start runs once for the whole class, before any fighter is
 * built. Fighter.enemySide, attackState and attacked, and GameScreen's level and score, are static
 * and shared by every fighter, so clear resets them before each test. Each fighter is placed on
 * the practice stage with its feet on the floor, and tick feeds one key mask per call, so each
 * asserted position is a count of calls.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Fighter's rules on the practice stage (walls at 32 and 288, floor at 219), on a running phone.
public class FighterTest {

    /**
     * These are the GameCanvas key-state bits, so several keys held at once are written as one
     * mask joined with |, such as UP | LEFT.
     */
    static final int UP = GameCanvas.UP_PRESSED, DOWN = GameCanvas.DOWN_PRESSED, LEFT = GameCanvas.LEFT_PRESSED,
            RIGHT = GameCanvas.RIGHT_PRESSED, FIRE = GameCanvas.FIRE_PRESSED;
    /**
     * Gives each kind the two numbers the Fighter constructor takes after the image; the rows
     * follow the kind index and must stay in the same order as IMAGES.
     */
    static final int[][] SHEETS = {{106, 96}, {72, 77}, {93, 94}, {93, 105}, {115, 92}};
    /**
     * Kind 0 is the player; the tests below treat kind 1 as the knife thrower, kinds 2 and 3 as
     * swordsmen and kind 4 as the boss.
     */
    static final String[] IMAGES = {"/player.png", "/e1.png", "/e2.png", "/e3.png", "/e4.png"};

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Tests change these statics (a stone leaves attackState at 4, the boss tests set level 4),
     * and this class fixes no test order, so without this reset a test could inherit another's
     * attack, level or score.
     */
    @Before
    public void clear() {
        Fighter.enemySide = 0;
        Fighter.attackState = 0;
        Fighter.attacked = false;
        GameScreen.level = 1;
        GameScreen.score = 0;
    }

    // a fighter of the kind standing on the practice floor at x
    static Fighter fighter(int kind, int x) throws Exception {
        Fighter f = new Fighter(Image.createImage(IMAGES[kind]), SHEETS[kind][0], SHEETS[kind][1], kind);
        // Stage -1 is the practice stage named in the class comment, with walls at 32 and 288 and
        // the floor at 219.
        f.setStage(-1);
        // y is 219 minus the fighter's height, which puts its bottom edge on the floor; a landed
        // jump must come back to this same y.
        f.setPosition(x, 219 - f.height);
        return f;
    }

    static Fighter player(int x) throws Exception {
        return fighter(0, x);
    }

    /**
     * Each call is one frame; a mask of 0 means no key is held, which lets a move that is already
     * under way, such as a jump, play out.
     */
    static void tick(Fighter f, int keys, int times) {
        for (int i = 0; i < times; i++) {
            f.handleInput(keys);
        }
    }

    @Test
    public void walkingSpeedsUpByStepsAndStopsAtTheWall() throws Exception {
        Fighter p = player(100);
        // This first tick only switches to state 1 (walking); the four steps after it are the ones
        // measured.
        tick(p, RIGHT, 1);
        assertEquals(1, p.state);
        int[] steps = new int[4];
        for (int i = 0; i < 4; i++) {
            int x = p.getX();
            tick(p, RIGHT, 1);
            steps[i] = p.getX() - x;
        }
        // Speed builds over the first steps, 1, then 3, then 6 pixels, and holds at 6 after that.
        assertArrayEquals(new int[]{1, 3, 6, 6}, steps);
        tick(p, RIGHT, 40);
        // The wall stops the point width/4 + width/2 across the sprite, not its left x; after 40
        // more ticks that point must sit at 288 or less, but closer than one 6-pixel step.
        int right = p.getX() + p.width / 4 + p.width / 2;
        assertTrue(right <= 288 && right > 288 - 6);
        // Four ticks with no key bring the player back to state 0.
        tick(p, 0, 4);
        assertEquals(0, p.state);
    }

    @Test
    public void jumpFollowsItsArcThenFallsAndLands() throws Exception {
        Fighter p = player(100);
        tick(p, UP, 1);
        int[] ys = new int[13];
        for (int i = 0; i < ys.length; i++) {
            tick(p, 0, 1);
            ys[i] = p.getY();
        }
        // The rise goes 12, 12, 10 and 7 pixels, holds one frame at 70, then falls 2, 4, 6, 8, 10
        // and 12; the last step is only 11, so the player stops on the floor at 123 and does not
        // go past it.
        assertArrayEquals(new int[]{111, 99, 87, 77, 70, 70, 72, 76, 82, 90, 100, 112, 123}, ys);
        assertEquals(0, p.state);
    }

    @Test
    public void aJumpWithASideHeldTurnsAndLeapsThatWay() throws Exception {
        Fighter p = player(150);
        // A side held with UP turns the player on the same tick the jump starts.
        tick(p, UP | LEFT, 1);
        assertFalse(p.facingRight);
        int x = p.getX();
        tick(p, 0, 13);
        assertEquals(0, p.state);
        // The whole leap carries the player 10 pixels toward the side that was held.
        assertEquals(-10, p.getX() - x);
        tick(p, UP | RIGHT, 1);
        assertTrue(p.facingRight);
        x = p.getX();
        tick(p, 0, 13);
        assertEquals(10, p.getX() - x);
    }

    @Test
    public void crouchHoldsUntilUpOrAWalk() throws Exception {
        Fighter p = player(100);
        // DOWN gives state 2 with crouching set; it is left by UP, which stands the player up in
        // state 0, or by a side key, which starts a walk in state 1.
        tick(p, DOWN, 1);
        assertEquals(2, p.state);
        assertTrue(p.crouching);
        tick(p, UP, 1);
        assertEquals(0, p.state);
        tick(p, DOWN, 1);
        tick(p, RIGHT, 1);
        assertEquals(1, p.state);
    }

    /**
     * Returns the attack chosen by the first tick of keys, for a fresh player at 100 facing right;
     * state 6 is the attack state. attackState is cleared here because clear runs only once per
     * test, and this helper is called several times in one test.
     */
    static int attackOf(int keys) throws Exception {
        Fighter.attackState = 0;
        Fighter p = player(100);
        tick(p, keys, 1);
        assertEquals(6, p.state);
        return Fighter.attackState;
    }

    @Test
    public void fireWithEachDirectionPicksItsAttack() throws Exception {
        assertEquals(3, attackOf(FIRE | UP));
        assertEquals(3, attackOf(FIRE | DOWN));
        assertEquals(2, attackOf(FIRE | RIGHT));
        // UP and DOWN both give attack 3, and the side being faced gives 2; this LEFT is the side
        // behind the right-facing player.
        assertEquals(-1, attackOf(FIRE | LEFT)); // back kick while facing right
        assertEquals(4, attackOf(FIRE)); // a stone, with lives left before level 4
        GameScreen.level = 4;
        assertEquals(1, attackOf(FIRE)); // a swing on the boss level
    }

    @Test
    public void aStoneCostsALifeWhenItFlies() throws Exception {
        // The first FIRE starts the stone. Lives stay at 5 through three more FIRE ticks and drop
        // to 4 on the fifth tick, when the stone is thrown and shotFired is set.
        Fighter p = player(100);
        tick(p, FIRE, 1);
        tick(p, FIRE, 3);
        assertEquals(5, p.lives);
        tick(p, FIRE, 1);
        assertEquals(4, p.lives);
        assertTrue(p.shotFired);
        // Without clearing state and attackState the stone would still be under way; with lives at
        // 0, plain FIRE gives a swing instead.
        p.lives = 0;
        p.state = 0;
        Fighter.attackState = 0;
        tick(p, FIRE, 1);
        assertEquals(1, Fighter.attackState); // no lives left: a swing
    }

    @Test
    public void anEnemyBehindTurnsAWalkAwayIntoABackKick() throws Exception {
        Fighter.enemySide = -1; // the enemy is on the left
        // With the enemy behind, a side key alone, without FIRE, gives a back kick.
        assertEquals(-1, attackOf(LEFT));
        Fighter.enemySide = 0;
        Fighter p = player(100);
        tick(p, LEFT, 1);
        assertFalse(p.facingRight);
        assertEquals(1, p.state);
        // Two ticks with no key stop the walk so that the next check starts from state 0.
        tick(p, 0, 2);
        assertEquals(0, p.state);
        Fighter.enemySide = -1;
        tick(p, LEFT, 1); // facing the enemy, the walk toward it is ignored
        assertEquals(0, p.state);
        Fighter.enemySide = 1; // the enemy is on the right, behind
        tick(p, RIGHT, 1);
        assertEquals(6, p.state);
        assertEquals(-1, Fighter.attackState);
    }

    @Test
    public void anAttackChainsIntoAnotherUntilABlowLands() throws Exception {
        Fighter p = player(100);
        // Level 4 makes plain FIRE a swing (1). FIRE | UP during the swing changes it to 3, but
        // once attacked is true, FIRE | RIGHT no longer changes it.
        GameScreen.level = 4;
        tick(p, FIRE, 1);
        assertEquals(1, Fighter.attackState);
        tick(p, FIRE | UP, 1);
        assertEquals(3, Fighter.attackState);
        Fighter.attacked = true;
        tick(p, FIRE | RIGHT, 1);
        assertEquals(3, Fighter.attackState);
    }

    /**
     * Builds a full-health enemy at 150; the blow must land, and the result is 50 minus the health
     * left.
     */
    static int damage(int kind, int attack) throws Exception {
        Fighter e = fighter(kind, 150);
        Fighter.attackState = attack;
        assertTrue(e.takeHit(1, false));
        return 50 - e.health;
    }

    @Test
    public void blowsOnEnemiesHurtByAttackAndKindAndScore() throws Exception {
        // For example, kind 2 loses 15 to a side kick and 8 to a swing, the knife thrower loses 45
        // to a back kick, and the boss loses only 2, 1 and 4.
        assertEquals(15, damage(2, 2));
        assertEquals(8, damage(2, 1));
        assertEquals(20, damage(3, 3));
        assertEquals(45, damage(1, -1));
        assertEquals(15, damage(2, -1));
        assertEquals(2, damage(4, 2));
        assertEquals(1, damage(4, 1));
        assertEquals(4, damage(4, 3));
        // The score goes by the attack and not by the kind or the damage: 5 for a swing, 15 for a
        // side or back kick, 25 for attack 3. clear set the score to 0, so the eight blows add up
        // to exactly 120.
        assertEquals(15 + 5 + 25 + 15 + 15 + 15 + 5 + 25, GameScreen.score);
        assertEquals(Player.STARTED, GameScreen.sounds[1].getState()); // the sword
    }

    @Test
    public void enemiesDodgeBlowsInTheAirAndLowOnesCrouching() throws Exception {
        Fighter.attackState = 2;
        Fighter jumping = fighter(2, 150);
        tick(jumping, UP, 1);
        // A jumping enemy dodges a side kick; takeHit returns false and health is left alone.
        assertFalse(jumping.takeHit(1, false));
        Fighter crouched = fighter(2, 150);
        tick(crouched, DOWN, 1);
        assertFalse(crouched.takeHit(1, false));
        Fighter.attackState = 3;
        // Attack 3 still hits the crouched swordsman, taking 20 of its 50.
        assertTrue(crouched.takeHit(1, false));
        assertEquals(30, crouched.health);
    }

    @Test
    public void thePlayerLosesFiveUnlessAttackingAndDiesAtZero() throws Exception {
        Fighter p = player(100);
        // The player loses 5 per hit; while attackState is not 0 takeHit returns false, so an
        // attacking player takes no damage.
        assertTrue(p.takeHit(1, false));
        assertEquals(45, p.health);
        Fighter.attackState = 1;
        assertFalse(p.takeHit(1, false));
        Fighter.attackState = 0;
        p.health = 3;
        // From 3 health a 5-point hit stops at 0, not -2, and puts the player in state 5, the
        // death state.
        p.takeHit(1, false);
        assertEquals(0, p.health);
        assertEquals(5, p.state);
    }

    @Test
    public void anEnemyKilledPlaysTheAttackSound() throws Exception {
        Fighter e = fighter(3, 150);
        // With 10 health left, this blow takes the enemy down to 0 and into state 5.
        e.health = 10;
        Fighter.attackState = 2;
        e.takeHit(1, false);
        assertEquals(0, e.health);
        assertEquals(5, e.state);
        assertEquals(Player.STARTED, GameScreen.sounds[2].getState());
    }

    @Test
    public void bladesMissCrouchingEnemiesAndJumpersAndHitFromTheFront() throws Exception {
        Fighter e = fighter(2, 150);
        e.crouching = true;
        // takeShot's result tells whether the shot landed. A crouching enemy is missed with
        // (false, true), and a jumping player is missed with (true, true).
        assertFalse(e.takeShot(false, true));
        Fighter jumper = player(100);
        tick(jumper, UP, 1);
        assertFalse(jumper.takeShot(true, true));
        Fighter crouched = player(100);
        tick(crouched, DOWN, 1);
        assertFalse(crouched.takeShot(false, true));
        // Here the shot counts as landed, but the crouched player's health stays at 50.
        assertTrue(crouched.takeShot(true, false)); // from behind, the crouch takes it
        assertEquals(50, crouched.health);
        Fighter standing = player(100);
        assertTrue(standing.takeShot(false, true));
        // A standing player loses 4 to a shot. The kind-3 enemy below loses 25 and adds 15 to the
        // score, and a second shot kills it.
        assertEquals(46, standing.health);
        Fighter enemy = fighter(3, 150);
        assertTrue(enemy.takeShot(true, false));
        assertEquals(25, enemy.health);
        assertEquals(15, GameScreen.score);
        assertTrue(enemy.takeShot(true, false));
        assertEquals(5, enemy.state);
    }

    @Test
    public void theKnifeThrowerKeepsItsDistanceAndThrows() throws Exception {
        Fighter near = fighter(1, 150);
        // Two calls with the target 50 to its left move the thrower right, away from the target.
        near.trackTarget(100, false);
        near.trackTarget(100, false);
        assertTrue(near.getX() > 150); // backs off to the right
        Fighter thrower = fighter(1, 270);
        thrower.trackTarget(100, false);
        thrower.trackTarget(100, false);
        assertFalse(thrower.facingRight);
        assertTrue(thrower.getX() < 270); // walks back in
        // The thrower is put back at 230 before each call so that it stays at throwing range; 200
        // tries bound the loop, so a thrower that never throws fails the assert instead of looping
        // for ever.
        for (int i = 0; i < 200 && !thrower.shotFired; i++) {
            thrower.setPosition(230, thrower.getY());
            thrower.trackTarget(100, false);
        }
        assertTrue(thrower.shotFired);
    }

    @Test
    public void swordsmenStepBackToStrikeAndWalkToTheHero() throws Exception {
        Fighter close = fighter(2, 110);
        // A swordsman 10 right of the target moves to 80 and starts an attack (state 6) in the
        // same call.
        close.trackTarget(100, false);
        assertEquals(80, close.getX());
        assertEquals(6, close.state);
        Fighter far = fighter(3, 250);
        far.trackTarget(100, false);
        far.trackTarget(100, false);
        assertFalse(far.facingRight);
        assertTrue(far.getX() < 250);
    }

    @Test
    public void theBossWalksToTheHeroStrikesAndSeeksHealthWhenLow() throws Exception {
        Fighter hero = player(60);
        Fighter boss = fighter(4, 200);
        // The boss is given null for the pair of numbers; two calls turn it left and move it
        // toward the hero at 60.
        boss.chooseAction(null, hero, false);
        boss.chooseAction(null, hero, false);
        assertFalse(boss.facingRight);
        assertTrue(boss.getX() < 200);
        // With the third argument true the boss strikes from x 95, and the hero loses either 1 or
        // 2.
        boss.chooseAction(null, hero, true);
        assertEquals(6, boss.state);
        assertEquals(95, boss.getX());
        assertTrue(hero.health == 48 || hero.health == 49);
        Fighter weak = fighter(4, 100);
        weak.health = 20;
        int[] spot = {250, 200};
        // A boss at 20 health walks right toward the pair {250, 200} instead of toward the hero.
        weak.chooseAction(spot, hero, false);
        weak.chooseAction(spot, hero, false);
        assertTrue(weak.facingRight);
        assertTrue(weak.getX() > 100);
    }
}
