/*
 * Runs a side-scrolling fighting game on a full-screen GameCanvas as a state machine. loadAssets
 * reads saved settings and scores, loads images and sounds, then schedules a GameLoopTask every 75
 * ms. updateFrame, run once per frame, dispatches on gameState: intro, menus, high scores, help
 * and about text, loading, level intro wipe, practice, play and name entry. Each state moves on by
 * assigning gameState for the next tick. During play the shared Graphics translation acts as the
 * camera, so screen-space states reset it first. Settings persist in record store JDB and high
 * scores in NinjaScoresDB.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// The central class for the game.
final class GameScreen extends GameCanvas {

    // total width of the current level in pixels
    static int levelWidth = 240;
    /**
     * The screen size is fixed at 320x240 rather than read from the canvas. HUD, soft-key, arrow
     * and menu coordinates elsewhere assume these values, for example the lives text at x 309 and
     * the scroll arrows at y 10 and y 230.
     */
    static int screenWidth = 320;
    static int screenHeight = 240;
    /**
     * Computed once at class initialisation from the defaults, giving 160 and 120. Nothing in this
     * class recomputes them if screenWidth or screenHeight change later.
     */
    private static int centerX = screenWidth >> 1;
    private static int centerY = screenHeight >> 1;
    // 0 = traditional Chinese, 1 = simplified Chinese, 2 = English
    private static int languageIndex = 2;
    private static boolean unusedFlag = false;
    /**
     * Score, level and gameState are static, so they survive the practice and pause detours.
     * saveSettings stores score and level so the continue item can restore them later.
     */
    static int score;
    static int level;
    /**
     * State codes used by updateFrame: 0 intro, 1 menus, 2 high scores, 3 new game, 4 loading, 5
     * name entry, 6 about, 7 help, 8 level intro wipe, 9 practice, 13 playing. hideNotify and
     * keyPressed treat any value of 13 or more as playing.
     */
    static int gameState;
    /**
     * State to return to when the pause menu resumes. updateFrame copies gameState here at the end
     * of every unpaused frame, and pauseGame takes a snapshot before switching to the menu, so
     * resumeGame can restore 13.
     */
    private int previousState = -1;
    /**
     * Snapshot taken when practice starts: whether the player was in the dying state 5, and its
     * position. State 9 restores both before returning to the continue menu.
     */
    private boolean wasDying;
    private int savedX;
    private int savedY;
    /**
     * One of 0, 33, 66 or 100, set by the volume menu. saveSettings stores volume / 33 in two
     * bits, so 100 is saved as 3 and read back by loadAssets as 99.
     */
    static int volume = 66;
    private boolean vibrationOn = true;
    private boolean paused = false;
    /**
     * Which menu menuItems currently shows: 0 main, 1 pause, 2 options, 3 volume, 4 vibration, 5
     * no/yes confirmation, 6 continue/new game/practice. handleMenuInput switches on this value to
     * act on a selection.
     */
    private int menuId;
    /**
     * Index into menuItems of the highlighted row. handleMenuInput never leaves it on an item
     * whose text begins with '*'.
     */
    private int menuCursor;
    private String[] menuItems;
    /**
     * Each menu exists as three parallel arrays chosen by languageIndex, with the same item count
     * and order in every language. A menuCursor value and a switch case in handleMenuInput
     * therefore mean the same thing whichever array is shown.
     */
    private String[] mainMenuTrad = {"\u958b\u59cb", "\u9078\u64c7", "\u5206\u6578", "\u5e6b\u52a9", "\u95dc\u65bc",
            "\u9000\u51fa"};
    /**
     * Item 0 starts with '*', which marks it disabled: handleMenuInput neither draws it nor lets
     * the cursor rest on it. loadAssets, name entry and the pause menu's main-menu item overwrite
     * this slot at run time to enable or relabel it. The new-game item tests its first character
     * to decide whether a confirmation is needed.
     */
    private String[] continueMenuTrad = {"*\u7e7c\u7e8c", "\u65b0\u904a\u6232", "\u7df4\u7fd2", "\u56de\u4e0a\u9801"};
    private String[] soundMenuTrad = {"\u8072\u97f3", "\u632f\u52d5", "\u56de\u4e0a\u9801"};
    private String[] volumeMenuTrad = {"\u95dc", "\u4f4e", "\u4e2d", "\u9ad8", "\u56de\u4e0a\u9801"};
    private String[] vibrationMenuTrad = {"\u958b", "\u95dc", "\u56de\u4e0a\u9801"};
    private String[] confirmTrad = {"\u5426", "\u662f"};
    private String[] pauseMenuTrad = {"\u91cd\u65b0\u958b\u59cb", "\u8072\u97f3", "\u632f\u52d5", "\u4e3b\u76ee\u9304"};
    private String[] mainMenuSimp = {"\u5f00\u59cb", "\u9009\u62e9", "\u5206\u6570", "\u5e2e\u52a9", "\u5173\u4e8e",
            "\u9000\u51fa"};
    private String[] continueMenuSimp = {"*\u7ee7\u7eed", "\u65b0\u6e38\u620f", "\u7ec3\u4e60", "\u56de"};
    private String[] soundMenuSimp = {"\u58f0\u97f3", "\u632f\u52a8", "\u56de"};
    private String[] volumeMenuSimp = {"\u5173", "\u4f4e", "\u4e2d", "\u9ad8", "\u56de"};
    private String[] vibrationMenuSimp = {"\u5f00", "\u5173", "\u56de"};
    private String[] confirmSimp = {"\u5426", "\u662f"};
    private String[] pauseMenuSimp = {"\u91cd\u65b0\u5f00\u59cb", "\u58f0\u97f3", "\u632f\u52a8", "\u4e3b\u76ee\u5f55"};
    private String[] mainMenuEn = {"START", "OPTIONS", "HIGHSCORES", "HELP", "ABOUT", "EXIT"};
    private String[] continueMenuEn = {"*CONTINUE", "NEW GAME", "PRACTICE", "BACK"};
    private String[] soundMenuEn = {"SOUND", "VIBRATION", "BACK"};
    private String[] volumeMenuEn = {"OFF", "LOW", "MEDIUM", "HIGH", "BACK"};
    private String[] vibrationMenuEn = {"ON", "OFF", "BACK"};
    private String[] confirmEn = {"NO", "YES"};
    private String[] pauseMenuEn = {"RESUME", "SOUNDS", "VIBRATIONS", "MAIN MENU"};
    /**
     * The MIDlet that owns this screen, used for vibration and for destroying the application from
     * the exit confirmation.
     */
    private NinjaWarrior midlet;
    /**
     * Static so that drawSoftKeys can draw. It is the canvas's off-screen buffer from getGraphics,
     * and its translation carries the camera offset from one frame to the next.
     */
    static Graphics graphics;
    private Font font;
    private Font boldFont;
    /**
     * These texts are fed to wrapText, where '~' forces a line break and '~ ~' yields a blank
     * line.
     */
    private String controlsHelpTrad = "\u63a7\u5236\u9375:~ ~\u8df3  = 2/\u5411\u4e0a\u9375.~~\u5de6 = 4/\u5411\u5de6\u9375~~\u53f3 = 6/\u5411\u53f3\u9375~~\u8e72\u4e0b/\u4e0b = 8/\u5411\u4e0b\u9375~~\u5feb\u901f\u63ee\u52d5 = 2 +\u653b\u64ca\u9375~~\u6162\u901f\u63ee\u52d5 = 8 +\u653b\u64ca\u9375~~\u8ff4\u8e22 =\u5de6/\u53f3 +\u653b\u64ca\u9375~\u6162\u901f\u63ee\u52d5 =\u5de6/\u53f3 +\u653b\u64ca\u9375~~\u523a/\u622e/\u8e22 = 5/\u653b\u64ca\u9375~~\u66ab\u505c =\u53f3\u8edf\u9375.~";
    private String controlsHelpSimp = "\u63a7\u5236\u952e:~ ~\u8df3 = 2/\u5411\u4e0a\u952e.~~\u5de6 = 4/\u5411\u5de6\u952e.~~\u53f3 = 6/\u5411\u53f3\u952e.~~\u8e72\u4e0b/\u4e0b = 8/\u5411\u4e0b\u952e~~\u5feb\u901f\u6325\u52a8 = 2 +\u653b\u51fb\u952e.~~\u6162\u901f\u6325\u52a8 = 8 +\u653b\u51fb\u952e.~~\u56de\u8e22 =\u5de6/\u53f3 +\u653b\u51fb\u952e.~\u6162\u901f\u6325\u52a8 =\u5de6/\u53f3 +\u653b\u51fb\u952e~~\u523a/\u622e/\u8e22 = 5/\u653b\u51fb\u952e.~~\u6682\u505c =\u53f3\u8f6f\u952e.~";
    private String controlsHelpEn = "CONTROLS:~ ~JUMP = 2/UP key.~~LEFT = 4/LEFT key~~RIGHT = 6/RIGHT key~~DUCK/DOWN = 8/DOWN key~~FIRE/ENTER = 5/Middle Softkey~~HIGH SWING = 2 AND FIRE key~~LOW SWING = 8 AND FIRE key~~BACK KICK = LEFT/RIGHT AND FIRE key~LOW SWING = LEFT/RIGHT AND FIRE key~~STONE/KICK = 5/FIRE key~~PAUSE = RIGHT SOFT key.~";
    private String aboutTrad = " [\u95dc\u65bc]~  ~\u6bba\u622e\u6230\u5834 1.0\u00a9 2012. ~ ~\u7248\u6b0a\u6240\u6709.~ ~\u904a\u6232\u958b\u767c\u548c\u767c\u884c: NORTHWIND STUDIO.~ ~[CREDITS]~ ~GAME DESIGN : ~Alex Morgan~ ~PROGRAMMERS : ~Alex Morgan~Jamie Lee~Sam Taylor~ ~ARTISTS : ~Chris Park~~ ~PRODUCER : ~Robin Gray~ ~TESTER :~Casey Reed";
    private String aboutSimp = " [\u5173\u4e8e]~  ~\u6740\u622e\u6218\u573a 1.0\u00a9 2012. ~ ~\u7248\u6743\u6240\u6709.~ ~\u6e38\u620f\u5f00\u53d1\u548c\u53d1\u884c :NORTHWIND STUDIO.~ ~[CREDITS]~ ~GAME DESIGN : ~Alex Morgan~ ~PROGRAMMERS : ~Alex Morgan~Jamie Lee~Sam Taylor~ ~ARTISTS : ~Chris Park~~ ~PRODUCER : ~Robin Gray~ ~TESTER :~Casey Reed";
    private String aboutEn = " [ABOUT]~  ~Ninja Warriors 1.0\u00a9 2012. ~ ~ALL RIGHTS RESERVED.~ ~GAME DEVELOPED & PUBLISHED BY NORTHWIND STUDIO.~ ~[CREDITS]~ ~GAME DESIGN : ~Alex Morgan~ ~PROGRAMMERS : ~Alex Morgan~Jamie Lee~Sam Taylor~ ~ARTISTS : ~Chris Park~ ~TESTER :~Drew Hall~";
    private String winTrad = "\u606d\u559c!!!~\u4f60\u5df2\u5b8c\u6210\u6bba\u622e\u6230\u5834.\u6240\u6709\u95dc\u5361.~:-)";
    private String winSimp = "\u606d\u559c!!!~\u4f60\u5df2\u5b8c\u6210\u6740\u622e\u6218\u573a.\u6240\u6709\u5173\u5361.~:-)";
    private String winEn = "CONGRATULATIONS!!!~You had finished playing Ninja Warriors. Hope you enjoyed it.~:-)";
    private Timer gameTimer;
    /**
     * Background layers for the current level, filled by the LevelLoaderTask that startLevel
     * starts. There is one slot on the boss level and three otherwise.
     */
    private Layer[] layers;
    /**
     * enemies[0] is the enemy whose knife throws renderStage handles; on the boss level it is the
     * boss, in a one-element array. Indexes 1 and 2 are the enemies that deal contact damage on
     * levels 1 and 3.
     */
    private Fighter player;
    private Fighter[] enemies;
    private Image menuBackground = null;
    private Image borderImage = null;
    /**
     * While the high-score screen is open, scoreNames holds the names of records 1 to 5; otherwise
     * it is null. scores holds their scores in the same record order and is filled by loadScores.
     */
    private String[] scoreNames = null;
    private int[] scores = new int[5];
    private Sprite enemyKnifeSprite;
    private Sprite enemyKnifeSpriteMirror;
    private Image[] hudImages;
    private Image knifeIcon;
    private Image healthImage;
    /**
     * stoneSprite is the stone the player throws. stone2Sprite is the lives pickup lying in the
     * level; one sprite serves every pickup position and is moved before each paint.
     */
    static Sprite bladeSprite;
    private static Sprite stoneSprite;
    private static Sprite stone2Sprite;
    /**
     * Set when the player wins the boss level; while it is set, state 13 keeps calling showEnding.
     */
    private boolean bossAlert = false;
    private static int frameCounter;
    private Image level1Background;
    private Image level3Background;
    /**
     * The intro counts introOffset up once per frame from -69. Values up to -41 show the wipe, -40
     * to -1 the border, and 0 loads the menu image. introSize is the growing clip size used by
     * both the intro and the level intro wipe.
     */
    private int introOffset = -69;
    private int introSize = 20;
    /**
     * Wipe style picked with randomInt(5), so 0 to 4, in the constructor and again each time a
     * level finishes loading. Values without a case of their own use the centred square wipe.
     */
    private int transitionType;
    /**
     * Level exits as {left, top, right, bottom} rectangles in level coordinates. exitActive is
     * cleared once an exit has fired. setupLevel sets both for levels 1 and 3.
     */
    private int[][] exitRects;
    private boolean[] exitActive;
    /**
     * Health and lives pickups as {x, y} positions with matching active flags; taking a pickup
     * clears its flag. On the boss level, respawnTimes holds the time at which each taken health
     * pickup reappears.
     */
    private int[][] healthRects;
    private int[][] stoneRects;
    private boolean[] healthActive;
    private boolean[] stoneActive;
    private boolean[] unusedSpawns;
    private int respawnDelay = 5000; // delay in ms before a used pickup on the boss level comes back
    private long[] respawnTimes;
    /**
     * Index of an active health pickup on the boss level, or -1 when none is active or the player
     * has just taken one. The boss's chooseAction receives that pickup's position.
     */
    private int activePickup;
    /**
     * Time in milliseconds before which the menu, high-score and text screens do not read keys.
     * The initial -1 lets the first check pass at once.
     */
    private long nextInputTime = -1L;
    private boolean confirmNewGame;
    private boolean confirmExit;
    /**
     * A touch is turned into a synthetic key value in pointerKey: -6 left soft key, -7 right soft
     * key, -5 select, 1 down, -1 up. The menu and text screens read it in place of getKeyStates
     * while pointerDown is set.
     */
    private boolean pointerDown = false;
    private int pointerKey;
    private static int maxNameLength = 6;
    /**
     * True while the name-entry screen accepts letters in keyReleased. keyReleased clears it on
     * OK, and state 5 then saves the score.
     */
    private boolean nameEntry;
    /**
     * Six slots padded with spaces, matching maxNameLength and the six name bytes of each
     * high-score record. saveScore writes all six, trailing spaces included.
     */
    private char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' '};
    /**
     * Count of typed characters, which is also the cursor position in nameChars.
     */
    private int nameLength;
    private int lastKey = -1;
    /**
     * Timestamp that name entry compares with the clock; a delete, or key -4, sets it to now. The
     * menu code also sets it 200 ms ahead when switching screens.
     */
    private long keyTime;
    /**
     * Set by keyPressed(-6), the left soft key. The menus and the high-score, help, about and
     * practice screens consume it as a select or back action. State 13 clears it on any key so an
     * old press does not act later.
     */
    private boolean keyTriggered;
    static Player[] sounds; // 0 for bg music, 1 for sword
    private RecordStore recordStore;
    /**
     * Five-byte settings record. Byte 0 holds volume / 33 in bits 0-1 and vibration in bit 2, byte
     * 1 holds the level, and bytes 2 to 4 hold the score from low to high byte. loadAssets loads
     * it and saveSettings rewrites it.
     */
    private byte[] settingsBytes = new byte[5]; //byte array for saving settings
    /**
     * Text metrics set by setFontMetrics. wrapText uses the fixed 10-pixel mode, pointerPressed
     * uses the font's real metrics, and drawTextLines takes its row step from whichever lineHeight
     * was set last.
     */
    private int charWidth;
    private int lineHeight;
    private int textSpacing;
    private Sprite boxSprite;
    /**
     * Current side of the square text box drawn by animateWipe, growing to 220. It is reset to 0
     * whenever a new text screen starts.
     */
    private int wipeSize;
    /**
     * Output of wrapText, up to 150 lines, of which lineCount are used. drawTextLines shows
     * linesPerPage of them, starting at scrollOffset.
     */
    private String[] wrappedLines;
    private int linesPerPage;
    private int lineCount;
    private int scrollOffset;
    /**
     * Index 0 use, 1 ok, 2 cancel, 3 pause, 4 up arrow, 5 down arrow, following the image files
     * loaded into them.
     */
    private Image[] buttonImages;
    private Timer loaderTimer;
    /**
     * Background loader for the level layers. State 4 polls its ticks field each frame and sets
     * the level up once it is positive.
     */
    private LevelLoaderTask loaderTask;
    /**
     * 24-bit state of the pseudo-random generator shared by randomInt and randomSigned.
     */
    private static int rngSeed;

    /**
     * Only prepares the canvas: it blacks out the buffer, seeds the generator and picks the first
     * intro wipe. Images, sounds and the frame timer come from loadAssets, which must run before
     * any frame is drawn.
     */
    GameScreen(NinjaWarrior aMIDlet) {

        // Key events stay enabled because soft keys, pausing and name entry arrive only through
        // keyPressed and keyReleased. Movement is read with getKeyStates.
        super(false); // no key suppression
        setFullScreenMode(true);

        frameCounter = 0; // reset the framecounter
        // Seeding from the clock varies wipe styles and tips between runs. Only the low 24 bits of
        // the seed survive the first randomInt step.
        rngSeed = (int) System.currentTimeMillis();
        midlet = aMIDlet;
        graphics = getGraphics();
        // Fills the buffer black so nothing stale shows before the intro starts drawing.
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Chosen here for the first intro; state 4 picks a new one for each level intro.
        transitionType = randomInt(5);

    }

    // loads in the various data assets needed to run the game
    final void loadAssets() {
        // Called once after construction, and the order matters. Settings are read before anything
        // depends on volume or level. initSounds runs before state 0 can start the music. The
        // frame timer starts last, so updateFrame never sees missing images or sounds.
        font = Font.getFont(Font.FACE_SYSTEM, (Font.STYLE_PLAIN), Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, (Font.STYLE_BOLD), Font.SIZE_SMALL);

        //try to retrieve settings from JDB
        boolean settingsRead = true;
        try {
            // Record 1 does not exist until saveSettings first runs. getRecord then throws,
            // settingsRead becomes false, the store is closed in the catch, and the field defaults
            // are kept.
            recordStore = RecordStore.openRecordStore("JDB", true);
            settingsBytes = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception rx) {
            System.out.println("cant open settings recordStore for reading" + rx);
            settingsRead = false;
            try {
                recordStore.closeRecordStore();
            } catch (Exception cx) {
            }
        }

        if (settingsRead) {
            // Bits 0-1 give the volume step: a stored 2 becomes 66 and a stored 3 becomes 99. Bit
            // 2 is the vibration flag.
            volume = (settingsBytes[0] & 3) * 33;
            if ((settingsBytes[0] & 4) == 0) {
                vibrationOn = false;
            } else {
                vibrationOn = true;
            }
            // Only levels 1 to 4 count as saved progress. The continue label is rewritten only for
            // the current languageIndex; the other languages keep their initial text.
            level = settingsBytes[1];
            if (level > 0 && level <= 4) {
                // a saved level exists, so enable the continue item
                if (languageIndex == 0) {
                    continueMenuTrad[0] = "\u7e7c\u7e8c";
                } else if (languageIndex == 1) {
                    continueMenuSimp[0] = "\u7ee7\u7eed";
                } else {
                    continueMenuEn[0] = "CONTINUE";
                }
            } else if (languageIndex == 0) {
                continueMenuTrad[0] = "*\u7e7c\u7e8c";
            } else if (languageIndex == 1) {
                continueMenuSimp[0] = "*\u7ee7\u7eed";
            } else {
                continueMenuEn[0] = "*CONTINUE";
            }
        }

        //try to retrieve score from JDB
        try {
            // Unless the store fails, it holds five 14-byte records after this. An empty store
            // gets five zeroed records, so loadScores and saveScore can read records 1 to 5
            // unconditionally. A zero score hides its row on the high-score screen.
            recordStore = RecordStore.openRecordStore("NinjaScoresDB", true);
            int temp = recordStore.getNumRecords();
            if (temp > 0) {
                recordStore.closeRecordStore();
            } else {
                byte[] tempRecord = new byte[14];
                recordStore.addRecord(tempRecord, 0, 14);
                recordStore.addRecord(tempRecord, 0, 14);
                recordStore.addRecord(tempRecord, 0, 14);
                recordStore.addRecord(tempRecord, 0, 14);
                recordStore.addRecord(tempRecord, 0, 14);
                recordStore.closeRecordStore();
            }
        } catch (Exception rx) {
            System.out.println("cant write into rs : " + rx);
        }
        //initialise sounds
        initSounds();
        gameState = 0;
        // Fills scores now; the names are read again when the high-score screen opens.
        loadScores(scores);

        try {
            // load in the images we used to model the player and enemies
            Image spr = Image.createImage("/player.png");
            // The last constructor argument differs per fighter: 0 for the player, 1 to 3 for the
            // level enemies, and 4 for the boss created in setupLevel.
            player = new Fighter(spr, 106, 96, 0);
            spr = Image.createImage("/h.png");
            healthImage = spr;
            hudImages = new Image[3];
            spr = Image.createImage("/ph.png");
            hudImages[0] = spr;
            spr = Image.createImage("/mh.png");
            hudImages[1] = spr;
            spr = Image.createImage("/k.png");
            knifeIcon = spr;
            buttonImages = new Image[6];
            spr = Image.createImage("/use.png");
            buttonImages[0] = spr;
            spr = Image.createImage("/ok.png");
            buttonImages[1] = spr;
            spr = Image.createImage("/cancel.png");
            buttonImages[2] = spr;
            spr = Image.createImage("/pause.png");
            buttonImages[3] = spr;

            spr = Image.createImage("/up.png");
            buttonImages[4] = spr;
            spr = Image.createImage("/down.png");
            buttonImages[5] = spr;

            spr = Image.createImage("/box.png");
            // Frames 0 to 3 of this 8x8 sprite are the four corners that animateWipe draws.
            boxSprite = new Sprite(spr, 8, 8);

            // State 3 rebuilds these three enemies for every new game, because the boss level
            // replaces the array with a single boss.
            enemies = new Fighter[3];
            spr = Image.createImage("/e1.png");
            enemies[0] = new Fighter(spr, 72, 77, 1);
            spr = Image.createImage("/e2.png");
            enemies[1] = new Fighter(spr, 93, 94, 2);
            spr = Image.createImage("/e3.png");
            enemies[2] = new Fighter(spr, 93, 105, 3);

            spr = Image.createImage("/EnemyKnives.png");
            enemyKnifeSprite = new Sprite(spr, 16, 16);
            // Both fields refer to one Sprite object, so a frame or position change made through
            // either name shows through the other.
            enemyKnifeSpriteMirror = enemyKnifeSprite;
            spr = Image.createImage("/bld.png");
            bladeSprite = new Sprite(spr, 21, 23);
            spr = Image.createImage("/stone.png");
            stoneSprite = new Sprite(spr, 15, 15);
            spr = Image.createImage("/stone2.png");
            stone2Sprite = new Sprite(spr, 16, 15);
            level1Background = Image.createImage("/level1.png");
            level3Background = Image.createImage("/level3.png");

        } catch (IOException ie) {
            // error creating game assets
            System.out.println("error while creating gameAssets");
            ie.printStackTrace();
        }

        try {
            menuBackground = Image.createImage("/lg.png");
            borderImage = Image.createImage("/b.png");
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        gameTimer = new Timer();
        // Fixed-rate scheduling at 75 ms gives about 13 frames a second. Every animation step
        // elsewhere is counted per frame, not per millisecond: 25-pixel shot moves, wipe growth
        // and intro counts.
        gameTimer.scheduleAtFixedRate(new GameLoopTask(this), 0L, 75L);
    }

    // called by the game loop timer once per frame
    final synchronized void updateFrame() {

        // Runs under the same lock as pauseGame. Each case draws into the off-screen buffer and
        // may assign gameState, and the new state takes effect on the next tick. Case 3 is the
        // exception: it falls through into loading in the same frame.
        switch (gameState) {
            case 0:
                // logo and intro
                introOffset++;

                // Intro wipe for introOffset -68 to -41, 28 frames. introSize starts at 20 and
                // grows 10 or 8 pixels a frame. Case 0 reveals strips from both side edges and
                // case 2 a horizontal band. Case 3 adds both steps before using the centred square
                // of the default case.
                if (introOffset < -40) {
                    switch (transitionType) {
                        case 0:
                            graphics.setClip(0, 0, introSize, screenHeight);
                            graphics.drawImage(menuBackground, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                            graphics.setClip(screenWidth - introSize, 0, introSize, screenHeight);
                            introSize += screenWidth / 30;
                            break;
                        case 2:
                            graphics.setClip(0, centerY - introSize, screenWidth, introSize << 1);
                            introSize += screenHeight / 30;
                            break;
                        case 3:
                            graphics.setClip(centerX - introSize, 0, introSize << 1, screenHeight);
                            introSize += screenWidth / 30;
                            // falls through
                        default:
                            graphics.setClip(centerX - introSize, centerY - introSize,
                                    introSize << 1, introSize << 1);
                            introSize += screenHeight / 30;
                            break;
                    }
                    // Drawn again after the switch so each style paints into the clip its case
                    // left set.
                    graphics.drawImage(menuBackground, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

                } else if (introOffset >= -40 && introOffset < 0) {
                    // For 40 frames the border image is tiled down the centre: 16 copies, 20
                    // pixels apart, from y 0 to y 300.
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    for (int y = 0; y < 16; y++) {
                        graphics.drawImage(borderImage, screenWidth / 2, y * 20, Graphics.TOP | Graphics.HCENTER);
                    }
                } else if (introOffset == 0) {
                    try {
                        // Replaces the intro image with the menu background, which every later
                        // screen draws as its backdrop.
                        menuBackground = Image.createImage("/ms.png");
                    } catch (Exception ex) {
                        System.out.println("cant find menuscreen");
                        ex.printStackTrace();
                    }

                } else if (introOffset > 30 && introOffset < 83) {
                    graphics.drawImage(menuBackground, 0, 0, 0);
                } else {
                    // display the start screen
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Reached on the frame after the menu image loads, when introOffset is 1. It
                    // resets the intro counters, shows the main menu, and starts the looping music
                    // when volume is above 0 and the music is not already playing.
                    graphics.drawImage(menuBackground, 0, 0, 0);
                    score = 0;
                    introOffset = 0;
                    introSize = 0;

                    if (languageIndex == 0) {
                        menuItems = mainMenuTrad;
                    } else if (languageIndex == 1) {
                        menuItems = mainMenuSimp;
                    } else {
                        menuItems = mainMenuEn;
                    }
                    menuId = 0;
                    keyTime = System.currentTimeMillis() + 200L;
                    gameState = 1;
                    if (volume > 0 && sounds[0].getState() != Player.STARTED) {
                        try {
                            sounds[0].start();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                break;

            case 1:
                // menus
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.drawImage(menuBackground, 0, 0, 0);

                // Header for the confirmation menu: the lose-progress warning when confirming a
                // new game, otherwise a plain are-you-sure prompt. The pause menu shows a paused
                // header instead.
                if (menuId == 5) {
                    // confirm screen
                    if (confirmNewGame) {
                        if (languageIndex == 0) {
                            graphics.drawString("\u4f60\u5c07\u6703\u5931\u53bb\u73fe\u5728\u7684\u9032\u5ea6", centerX + 80 - 5, 32, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u78ba\u5b9a", centerX + 80, 48, Graphics.TOP | Graphics.HCENTER);
                        } else if (languageIndex == 1) {
                            graphics.drawString("\u4f60\u5c06\u4f1a\u5931\u53bb\u73b0\u5728\u7684\u8fdb\u5ea6", centerX + 80, 32, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u5728\u7684\u8fdb\u5ea6", centerX + 80, 48, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.drawString("YOU WILL LOSE YOUR", centerX, 64, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("CURRENT PROGRESS!", centerX, 80, Graphics.TOP | Graphics.HCENTER);
                        }
                    } else {
                        if (languageIndex == 0) {
                            graphics.drawString("\u78ba\u5b9a?", centerX + 80 + 16, 48, Graphics.TOP | Graphics.HCENTER);
                        } else if (languageIndex == 1) {
                            graphics.drawString("\u786e\u5b9a?", centerX + 80 + 16, 48, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.drawString("ARE YOU SURE?", centerX + 16, 80, Graphics.TOP | Graphics.HCENTER);
                        }
                    }

                } else if (paused) {
                    if (languageIndex == 0) {
                        graphics.drawString("\u904a\u6232\u66ab\u505c", centerX + 80 + 16, 48, Graphics.TOP | Graphics.HCENTER);
                    } else if (languageIndex == 1) {
                        graphics.drawString("\u6e38\u620f\u6682\u505c", centerX + 80 + 16, 48, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("GAME PAUSED", centerX + 16, 80, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                // Reads input, then draws the items of the current menu over the backdrop just
                // drawn.
                handleMenuInput();
                drawSoftKeys(buttonImages[1], null);
                break;

            case 2:
                //  high scores
                graphics.drawImage(menuBackground, 0, 0, 0);

                // Loaded once per visit and cleared on leaving, so a score saved by name entry
                // appears the next time this screen opens.
                if (scoreNames == null) {
                    scoreNames = loadScores(scores);
                }

                // wait until the animation wipe is finished
                if (animateWipe()) {
                    // Rows are 16 pixels apart from y 70, so row 4 sits at y 134. Zero scores,
                    // which blank records hold, are not drawn.
                    for (int r = 0; r < 5; r++) {
                        if (scores[r] > 0) {
                            graphics.setFont(font);
                            graphics.drawString(scoreNames[r], 90, 70 + (r << 4), Graphics.TOP | Graphics.LEFT);

                            graphics.drawString("" + scores[r], 230, 70 + (r << 4), Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    // Draws the title that wrapText split when this screen was entered.
                    drawTextLines(screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER, 2, 0xffffff,
                            screenHeight - 60);
                    drawSoftKeys(buttonImages[1], null);
                    int keyStates = getKeyStates();

                    // Once nextInputTime has passed, the keys are read again and UP, DOWN and FIRE
                    // are mapped to -1, 1 and -5. A raw getKeyStates bitmask is never negative, so
                    // only a mapped FIRE or the left soft key returns to the main menu.
                    if (nextInputTime < System.currentTimeMillis()) {
                        nextInputTime = System.currentTimeMillis() + 50L;
                        keyStates = getKeyStates();
                        if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                            keyStates = -1;
                        } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                            keyStates = 1;
                        } else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                            keyStates = -5;
                        }
                    }

                    // Goes back to the main menu with the pause flag cleared. The trailing
                    // getKeyStates discards the press so the menu does not act on it.
                    if (keyStates == -5 || keyTriggered) {
                        menuCursor = 0;

                        paused = false;
                        if (languageIndex == 0) {
                            menuItems = mainMenuTrad;
                        } else if (languageIndex == 1) {
                            menuItems = mainMenuSimp;
                        } else {
                            menuItems = mainMenuEn;
                        }
                        menuId = 0;   // return to the main menu
                        keyTime = System.currentTimeMillis() + 200L;
                        gameState = 1;
                        scoreNames = null;
                        keyTriggered = false;
                        getKeyStates();
                    }
                }
                break;

            case 3:
                // start a new game from level 1
                level = 1;
                player.health = 50;

                // rebuild our ninja warriors
                enemies = new Fighter[3];
                try {
                    enemies[0] = new Fighter(Image.createImage("/e1.png"), 72, 77, 1);
                    enemies[1] = new Fighter(Image.createImage("/e2.png"), 93, 94, 2);
                    enemies[2] = new Fighter(Image.createImage("/e3.png"), 93, 105, 3);
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
                score = 0;
                scrollOffset = 0;
                wipeSize = 0;

                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                // startLevel sets levelWidth and starts the layer loader; the state 4 code that
                // follows waits for it.
                startLevel();
                gameState = 4;
                // falls through
            case 4:
                // loading a level
                bossAlert = false;

                try {
                    // Music is stopped while loading and stays off during play; only the menu
                    // screens start it again.
                    sounds[0].stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
                // Waits until the loader task reports a tick. setupLevel relies on the levelWidth
                // set by startLevel. The intro wipe that follows uses a fresh random style, with
                // introSize and introOffset reset to 0.
                if (loaderTask.ticks > 0) {
                    setupLevel();
                    gameState = 8;
                    transitionType = randomInt(5);
                    introSize = 0;
                    introOffset = 0;
                    // clear user input
                    getKeyStates();
                } else {
                    if (languageIndex == 0) {
                        graphics.drawString("\u8f09\u5165\u4e2d...", centerX, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if (languageIndex == 1) {
                        graphics.drawString("\u9ad4\u5165\u4e2d...", centerX, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        graphics.drawString("Loading...", centerX, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                break;

            case 5:
                // entering name
                graphics.drawImage(menuBackground, 0, 0, 0);

                // wait until the animation wipe is finished
                if (animateWipe()) {
                    graphics.setColor(0xd0fcfa);
                    graphics.setFont(font);
                    drawTextLines(screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER, 2, 0xffffff,
                            screenHeight - 150);

                    // Moves nameLength forward when the slot at the cursor already holds a
                    // character and keyTime is in the past. It never goes beyond index 5, which is
                    // maxNameLength - 1.
                    if (nameLength < maxNameLength - 1 && nameChars[nameLength] != ' ' && keyTime < System.currentTimeMillis()) {
                        nameLength++;
                    }
                    graphics.drawRect(centerX - 40, centerY + 30, 80, 20);
                    graphics.setFont(boldFont);

                    // All six slots are drawn, so trailing spaces keep the typed text fixed in the
                    // box.
                    String playerName = new String(nameChars);

                    graphics.drawString(playerName, centerX - 35, centerY + 33, 0);
                    if (nameLength > 0) {
                        // The ok and cancel soft keys appear only once a character exists. This
                        // matches keyReleased, which accepts OK only when nameLength is above 0.
                        drawSoftKeys(buttonImages[1], buttonImages[2]);
                        // draw the cursor after the last character
                        graphics.drawString("_",
                                centerX - 35 + boldFont.charsWidth(nameChars, 0, nameLength),
                                centerY + 30, 0);

                    } else {
                        graphics.drawString("_", centerX - 35, centerY + 30, 0);
                    }

                    // keyReleased clears nameEntry when OK is released. The score is then saved
                    // and the high-score screen opened with a fresh wipe, and the continue item is
                    // relabelled as enabled for the current language.
                    if (!nameEntry) {
                        saveScore();
                        nameEntry = false;
                        scoreNames = null;

                        if (languageIndex == 0) {
                            lineCount = wrapText("\u5206\u6578", screenWidth - 20, 0);
                        } else if (languageIndex == 1) {
                            lineCount = wrapText("\u5206\u6570", screenWidth - 20, 0);
                        } else {
                            lineCount = wrapText("HIGH SCORES", screenWidth - 20, 0);
                        }
                        scrollOffset = 0;
                        wipeSize = 0;
                        keyTriggered = false;
                        gameState = 2;
                        if (languageIndex == 0) {
                            continueMenuTrad[0] = "\u7e7c\u7e8c";
                        } else if (languageIndex == 1) {
                            continueMenuSimp[0] = "\u7ee7\u7eed";
                        } else {
                            continueMenuEn[0] = "CONTINUE";
                        }
                    }
                }
                break;

            case 6:
            case 7:
                // about and help screens
                graphics.drawImage(menuBackground, 0, 0, 0);

                graphics.setFont(font);
                boolean flag;
                // wait until the animation wipe is finished
                if (animateWipe()) {
                    drawTextLines(screenWidth / 2, 50, Graphics.TOP | Graphics.HCENTER, 2, 0xffffff,
                            screenHeight - 150);
                    drawSoftKeys(buttonImages[1], null);

                    int keyStates;
                    if (pointerDown) {
                        keyStates = pointerKey;
                    } else {
                        keyStates = getKeyStates();
                    }

                    // nextInputTime is set to the current time, not ahead, so this check passes on
                    // every frame. A pending touch is consumed here by clearing pointerDown.
                    if (nextInputTime < System.currentTimeMillis()) {
                        nextInputTime = System.currentTimeMillis();
                        if (pointerDown) {
                            keyStates = pointerKey;
                            pointerDown = false;
                        } else {
                            keyStates = getKeyStates();
                        }
                        if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                            keyStates = -1;
                        } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                            keyStates = 1;
                        } else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                            keyStates = -5;
                        }
                    }
                    if (scrollOffset + linesPerPage < lineCount) {
                        // more text below, show the down arrow
                        graphics.drawImage(buttonImages[5], centerX, centerY + 110, Graphics.HCENTER | Graphics.VCENTER);
                        if (keyStates == 1) {
                            scrollOffset++;
                        }
                    }
                    if (scrollOffset > 0) {
                        graphics.drawImage(buttonImages[4], centerX, centerY - 110, Graphics.HCENTER | Graphics.VCENTER);
                        if (keyStates == -1) {
                            scrollOffset--;
                        }
                    }

                    // FIRE or the left soft key returns to state 1 with menuId unchanged, so the
                    // menu that opened this screen is shown again.
                    if ((keyStates == -5) || keyTriggered) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    flag = false;
                }
                if (flag) {
                    keyTime = System.currentTimeMillis() + 200L;
                    gameState = 1;
                    keyTriggered = false;
                }
                break;

            case 8:
                // level intro wipe
                introOffset++;

                // Level intro. State 4 reset introOffset to 0, so frames 1 to 29 wipe in the first
                // view of the level with the player drawn on top. Case 1 reveals strips from the
                // top and bottom edges. At frame 30, play begins.
                if (introOffset < 30) {
                    switch (transitionType) {
                        case 0:
                            graphics.setClip(0, 0, introSize, screenHeight);
                            drawBackground();
                            player.paint(graphics);

                            graphics.setClip(screenWidth - introSize, 0, introSize, screenHeight);
                            introSize += screenWidth / 30;
                            break;
                        case 1:
                            graphics.setClip(0, 0, screenWidth, introSize);
                            drawBackground();
                            player.paint(graphics);

                            graphics.setClip(0, screenHeight - introSize, screenWidth, introSize);
                            introSize += screenWidth / 30;
                            break;
                        case 2:
                            graphics.setClip(0, centerY - introSize, screenWidth, introSize << 1);
                            introSize += screenHeight / 30;
                            break;
                        case 3:
                            graphics.setClip(centerX - introSize, 0, introSize << 1, screenHeight);
                            introSize += screenWidth / 30;
                            // falls through
                        default:
                            graphics.setClip(centerX - introSize, centerY - introSize,
                                    introSize << 1, introSize << 1);
                            introSize += screenHeight / 30;
                            break;
                    }
                    drawBackground();
                    player.paint(graphics);

                } else {
                    // Discards keys pressed during the wipe.
                    getKeyStates();

                    // On the boss level, one updateLevel(0) pass runs before play so the boss,
                    // pickups and HUD are drawn. translate(screenX, screenY) adds the negated
                    // offset, which leaves the origin at 0,0.
                    if (level == 4) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        updateLevel(0);
                        int screenX = -(graphics.getTranslateX());
                        int screenY = -(graphics.getTranslateY());
                        graphics.translate(screenX, screenY);
                        drawBackground();
                        player.paint(graphics);
                        gameState = 13;
                    } else {
                        gameState = 13;
                    }
                }
                break;

            case 9:
                // practice mode
                graphics.drawImage(menuBackground, 0, 0, 0);
                graphics.setFont(font);
                if (animateWipe()) {
                    drawTextLines(screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER, 2, 0xffffff,
                            screenHeight - 150);
                    drawSoftKeys(buttonImages[1], null);

                    // The left soft key ends practice. The player gets back the stage of the
                    // current level, its dying state and the position saved when practice began,
                    // and the continue menu is shown again.
                    if (keyTriggered) {
                        // restore the player as it was before practice
                        player.setStage(level);
                        if (wasDying) {
                            player.onKilled(false);
                        }
                        player.setPosition(savedX, savedY);
                        keyTriggered = false;
                        menuCursor = 0;
                        if (languageIndex == 0) {
                            menuItems = continueMenuTrad;
                        } else if (languageIndex == 1) {
                            menuItems = continueMenuSimp;
                        } else {
                            menuItems = continueMenuEn;
                        }
                        menuId = 6;

                        gameState = 1;

                    }

                    // Practice feeds raw keys straight to the player and draws it in screen
                    // coordinates, with no enemies, pickups or camera.
                    player.handleInput(getKeyStates());
                    player.paint(graphics);
                }
                break;

            case 13:
                // playing
                try {
                    int keyStates;
                    // Any key clears keyTriggered, so a left soft key press from an earlier screen
                    // cannot act later.
                    if ((keyStates = getKeyStates()) != 0) {
                        keyTriggered = false;
                    }
                    // handleInput returns true once the player is dead
                    if (player.handleInput(keyStates)) {

                        // show a random tip and ask for the player's name
                        switch (randomInt(20)) {
                            // randomInt(20) gives 0 to 19. The values 1-3, 4-6 and 7-9 each pick a
                            // tip with a 3 in 20 chance, and the default covers the other 11
                            // values; the boss level has its own tips. A width of 340 with the
                            // fixed 10-pixel character width wraps at 34 characters.
                            case 1:
                            case 2:
                            case 3:
                                if (level == 4) {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u76e1\u53ef\u80fd\u5730\u5c0d\u6297\u548c\u6bba\u6b7b\u6240\u6709\u7684\u6575\u4eba.\u5343\u842c\u4e0d\u8981\u8b93\u4ed6\u9078\u64c7\u751f\u547d\u503c.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u5c3d\u53ef\u80fd\u5730\u5bf9\u6297\u548c\u6740\u6b7b\u6240\u6709\u7684\u654c\u4eba.\u5343\u4e07\u4e0d\u8981\u8ba9\u4ed6\u9009\u62e9\u751f\u547d\u503c.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Try again and kill the villain. And dont let him pick the health.~ Enter Your name:", screenWidth + 20, 0);
                                    }
                                } else {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u4e0d\u8981\u8f15\u6613\u6b7b\u6389!~\u4f7f\u7528\u8e22\u7684\u52d5\u4f5c\u53ef\u5f97\u5230\u66f4\u591a\u7684\u6bba\u50b7\u529b\u53ca\u5206\u6578.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u4e0d\u8981\u8f7b\u6613\u6b7b\u6389!~\u4f7f\u7528\u8e22\u7684\u52a8\u4f5c\u53ef\u5f97\u5230\u66f4\u591a\u7684\u6740\u4f24\u529b\u53ca\u5206\u6570.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Dont die easy!~Use action kicks for more damage and score.~ Enter Your name:", screenWidth + 20, 0);
                                    }

                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                                if (level == 4) {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u76e1\u53ef\u80fd\u5730\u79fb\u52d5.\u5343\u842c\u4e0d\u8981\u8b93\u4ed6\u9078\u64c7\u751f\u547d\u503c.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u5c3d\u53ef\u80fd\u5730\u79fb\u52a8.\u5343\u4e07\u4e0d\u8981\u8ba9\u4ed6\u9009\u62e9\u751f\u547d\u503c.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Try your best moves. And dont let him pick the health.~ Enter Your name:", screenWidth + 20, 0);
                                    }
                                } else {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u5c0f\u5fc3!\u5728\u653b\u64ca\u4e4b\u9593\u4f60\u53ef\u4ee5\u501f\u8457\u6309\u76f8\u53cd~\u7684\u65b9\u5411\u5c31\u53ef\u4f7f\u7528\u81ea\u52d5\u7684\u8ff4\u8e22.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u5c0f\u5fc3!\u5728\u653b\u51fb\u4e4b\u95f4\u4f60\u53ef\u4ee5\u501f\u7740\u6309\u76f8\u53cd~\u7684\u65b9\u5411\u5c31\u53ef\u4f7f\u7528\u81ea\u52a8\u7684\u56de\u8e22.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Be careful!~You can use autoBackKick by pressing opposite direction during attack.~ Enter Your name:", screenWidth + 20, 0);
                                    }

                                }
                                break;
                            case 7:
                            case 8:
                            case 9:
                                if (level == 4) {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u73fe\u5728\u8ab0\u5c07\u4f86\u62ef\u6551\u4f60\u7684\u738b\u570b~ ~\u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u73b0\u5728\u8c01\u5c06\u6765\u62ef\u6551\u4f60\u7684\u738b\u56fd?~ ~\u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Now, who will save your guild?~ ~Enter Your name:", screenWidth + 20, 0);
                                    }
                                } else {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u5c0f\u5fc3\u4f60\u6575\u4eba\u7684\u52d5\u4f5c ~\u4f7f\u7528\u4e0b\u8e22\u53bb\u50b7\u5bb3\u6216\u9583\u907f\u6575\u4eba.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u5c0f\u5fc3\u4f60\u654c\u4eba\u7684\u52a8\u4f5c!~\u4f7f\u7528\u4e0b\u8e22\u53bb\u4f24\u5bb3\u6216\u95ea\u907f\u654c\u4eba.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Watch your enemies moves!~Use low kick to hurt ducking enemy.~ Enter Your name:", screenWidth + 20, 0);
                                    }

                                }
                                break;
                            default:
                                if (level == 4) {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u76e1\u53ef\u80fd\u5730\u5c0d\u6297\u548c\u6bba\u6b7b\u6240\u6709\u7684\u6575\u4eba.\u5343\u842c\u4e0d\u8981\u8b93\u4ed6\u9078\u64c7\u751f\u547d\u503c.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u5c3d\u53ef\u80fd\u5730\u5bf9\u6297\u548c\u6740\u6b7b\u6240\u6709\u7684\u654c\u4eba.\u5343\u4e07\u4e0d\u8981\u8ba9\u4ed6\u9009\u62e9\u751f\u547d\u503c.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Try again and kill the villain. And dont let him pick the health.~ Enter Your name:", screenWidth + 20, 0);
                                    }
                                } else {
                                    if (languageIndex == 0) {
                                        lineCount = wrapText("\u5225\u8b93\u4f60\u81ea\u5df1\u88ab\u6bba\u5230!~\u8981\u5c0d\u6297\u5f13\u7bad\u624b\u8ff4\u8e22\u662f\u5f88\u6709\u6548\u7684.~ \u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else if (languageIndex == 1) {
                                        lineCount = wrapText("\u522b\u8ba9\u4f60\u81ea\u5df1\u88ab\u6740\u5230! ~\u8981\u5bf9\u6297\u5f13\u7bad\u624b\u56de\u8e22\u662f\u5f88\u6709\u6548\u7684.~ \u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                    } else {
                                        lineCount = wrapText("Dont get yourself killed!~Back Kick is very effective against the Knife Thrower.~ Enter Your name:", screenWidth + 20, 0);
                                    }

                                }
                                break;
                        }

                        // The tip text becomes the prompt of the name-entry screen. The camera
                        // translation is cleared first because that screen draws in screen
                        // coordinates.
                        scrollOffset = 0;
                        wipeSize = 0;

                        // change the coordinates back to default.
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

                        gameState = 5;

                        getKeyStates();
                        keyTriggered = false;
                        nameEntry = true;
                        break;
                    } else {
                        // While bossAlert is set, the ending runs instead of the level.
                        if (bossAlert) {
                            showEnding();
                        } else {
                            // Camera: once the player's centre passes screen x 160, the view keeps
                            // it there. For a centre at 1053, distanceX is 160 - 1053 = -893, so
                            // world x 893 lands at the screen's left edge.
                            int distanceX = 0;
                            int playerX = player.getX() +
                                    (player.width >> 1);
                            int distanceY = 0;
                            int playerTop = player.getY() - 70;
                            if (playerX >= centerX) {
                                distanceX = centerX - playerX;
                            }
                            boolean fellInPit = false;
                            // The view follows vertically only on level 1, once the player's y
                            // minus 70 passes 120. The pit check runs only when that first test
                            // fails: a player below the bottom of the screen ends the run with the
                            // pit tip.
                            if (level < 2 && playerTop > centerY) {
                                distanceY = centerY - playerTop;
                            } else if (player.getY() > screenHeight) {
                                if (languageIndex == 0) {
                                    lineCount = wrapText("\u5225\u6389\u5165\u7aaa\u5751\u88e1!~\u505a\u4e00\u8dd1\u8df3\u52d5\u4f5c.~ ~ ~\u8f38\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else if (languageIndex == 1) {
                                    lineCount = wrapText("\u522b\u6389\u5165\u6d3c\u5751\u91cc! ~\u505a\u4e00\u8dd1\u8df3\u52a8\u4f5c.~ ~ ~\u8f93\u5165\u4f60\u7684\u540d\u5b57:", screenWidth + 20, 0);
                                } else {
                                    lineCount = wrapText("Dont fall in the pit!~Take a running jump.~ ~ ~Enter your name:", screenWidth + 20, 0);
                                }

                                scrollOffset = 0;
                                wipeSize = 0;
                                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                                gameState = 5;
                                getKeyStates();
                                keyTriggered = false;
                                nameEntry = true;
                                fellInPit = true;
                            }
                            // This clamp keeps the view from passing the level's right end. At a
                            // centre of 3700, translateX would be 3540, and 3540 + 320 exceeds
                            // 3840 by 20. The relative translate of 20 moves the view back to
                            // 3520..3840.
                            if (!fellInPit) {
                                // scroll the camera with the player, but not past the end of the level
                                graphics.translate(distanceX - graphics.getTranslateX(), distanceY - graphics.getTranslateY());
                                int translateX;
                                if ((translateX = -graphics.getTranslateX()) + screenWidth > levelWidth) {
                                    graphics.translate(translateX + screenWidth - levelWidth, 0);
                                }
                            }

                            // The background is drawn first; updateLevel then draws pickups,
                            // fighters and HUD in world coordinates over it.
                            drawBackground();
                            updateLevel(keyStates);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in a playing frame is logged and the rest of the frame is
                    // dropped. gameState is unchanged, so the next tick tries again.
                    System.out.println("problem");
                    ex.printStackTrace();
                }

                break;

            default:
                break;
        }

        // While paused, previousState keeps the value saved by pauseGame, so the menu's state 1
        // never overwrites the state to resume.
        if (!paused) {
            previousState = gameState;
        }
    }

    // updates pickups, level exits and fighters for the current level
    private void updateLevel(int keyStates) {
        // Everything here is in level coordinates, since the camera translation is set. Each case
        // checks exits, draws and offers pickups, then draws the fighters through renderStage
        // (levels 1 and 3) or updateBoss (level 4). Pickups are taken with DOWN, or UP for raised
        // ones on level 3, without FIRE, so a low swing of DOWN plus FIRE leaves them in place.
        switch (level) {
            case 1:
                // Level 1's exit leads straight to level 3. saveSettings stores the new level and
                // score before loading, so continue resumes there. The break stops after the first
                // exit that fires, and the rest of this frame still draws.
                for (int i = exitRects.length - 1; i >= 0; i--) {
                    if (exitActive[i] && player.overlapsRect(exitRects[i][0], exitRects[i][1], exitRects[i][2], exitRects[i][3])) {
                        // reached the exit, go on to level 3
                        level = 3;
                        saveSettings();
                        scrollOffset = 0;
                        wipeSize = 0;
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        getKeyStates();
                        startLevel();
                        gameState = 4;
                        exitActive[i] = false;
                        break;
                    }
                }

                // Taking a pickup refills health to 50 and removes it. Each frame only the first
                // nearby pickup, scanning from the end of the array, shows the down-arrow hint.
                // The hint is drawn at the bottom centre of the visible area by undoing the
                // translation.
                for (int i = healthRects.length - 1; i >= 0; i--) {
                    if (healthActive[i]) {
                        graphics.drawImage(healthImage, healthRects[i][0], healthRects[i][1], 0);

                        if (player.health < 50 && player.overlapsRect(healthRects[i][0] + 30, healthRects[i][1], healthRects[i][0], healthRects[i][1])) {
                            graphics.drawImage(buttonImages[5], -graphics.getTranslateX() + centerX, -graphics.getTranslateY() + screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);

                            if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && ((keyStates & GameCanvas.FIRE_PRESSED) == 0)) {
                                player.health = 50;
                                healthActive[i] = false;
                            }
                            break;
                        }
                    }
                }
                // Lives stones restore lives to 5. stone2Sprite steps its animation while the
                // player stands at one and returns to frame 0 once it is taken.
                for (int i = stoneRects.length - 1; i >= 0; i--) {
                    if (stoneActive[i]) {
                        stone2Sprite.setPosition(stoneRects[i][0], stoneRects[i][1] - 5);
                        stone2Sprite.paint(graphics);
                        if (player.lives < 5 && player.overlapsRect(stoneRects[i][0] + 30, stoneRects[i][1], stoneRects[i][0], stoneRects[i][1])) {
                            stone2Sprite.nextFrame();
                            graphics.drawImage(buttonImages[5], -graphics.getTranslateX() + centerX, -graphics.getTranslateY() + screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && ((keyStates & GameCanvas.FIRE_PRESSED) == 0)) {
                                player.lives = 5;
                                stoneActive[i] = false;
                                stone2Sprite.setFrame(0);
                            }
                            break;
                        }
                    }
                }

                // When the player is in state 6, the state in which hits are applied, it is
                // painted after the enemies so the attack shows on top. Otherwise the enemies
                // cover the player.
                if (player.state == 6) {
                    renderStage();
                    player.paint(graphics);
                } else {
                    player.paint(graphics);
                    renderStage();
                }

                drawSoftKeys(null, buttonImages[3]);
                return;
            case 3:
                // Level 3's exit leads to the boss level. Here the loop does not break, and the
                // fighters are drawn before the pickups.
                for (int i = exitRects.length - 1; i >= 0; i--) {
                    if (exitActive[i] && player.overlapsRect(exitRects[i][0], exitRects[i][1], exitRects[i][2], exitRects[i][3])) {
                        // reached the exit, go on to the boss level
                        level = 4;
                        saveSettings();
                        scrollOffset = 0;
                        wipeSize = 0;

                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        getKeyStates();
                        keyTriggered = false;
                        startLevel();
                        gameState = 4;
                        exitActive[i] = false;
                    }
                }
                if (player.state == 6) {
                    renderStage();
                    player.paint(graphics);
                } else {
                    player.paint(graphics);
                    renderStage();
                }
                for (int i = healthRects.length - 1; i >= 0; i--) {
                    if (healthActive[i]) {
                        graphics.drawImage(healthImage, healthRects[i][0], healthRects[i][1], 0);

                        if (player.health < 50 && player.overlapsRect(healthRects[i][0], healthRects[i][1], healthRects[i][0] + healthImage.getWidth(), healthRects[i][1])) {
                            // A pickup placed above the player's mid height is taken with UP and
                            // one below with DOWN; the matching arrow is shown as the hint.
                            if (healthRects[i][1] < player.getY() + player.height / 2) {
                                // pickup is above the player
                                graphics.drawImage(buttonImages[4], -graphics.getTranslateX() + centerX, -graphics.getTranslateY() + screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                                if (((keyStates & GameCanvas.UP_PRESSED) != 0) && ((keyStates & GameCanvas.FIRE_PRESSED) == 0)) {
                                    player.health = 50;
                                    healthActive[i] = false;
                                }
                                break;
                            }
                            graphics.drawImage(buttonImages[5], -graphics.getTranslateX() + centerX, -graphics.getTranslateY() + screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && ((keyStates & GameCanvas.FIRE_PRESSED) == 0)) {
                                player.health = 50;
                                healthActive[i] = false;
                            }
                            break;
                        }
                    }
                }

                for (int i = stoneRects.length - 1; i >= 0; i--) {
                    if (stoneActive[i]) {
                        int stoneX = stoneRects[i][0];
                        int stoneY = stoneRects[i][1];
                        stone2Sprite.setPosition(stoneRects[i][0], stoneRects[i][1] - 5);
                        stone2Sprite.paint(graphics);
                        if (player.lives < 5 && player.overlapsRect(stoneX, stoneY, stoneX + stone2Sprite.getWidth(), stoneY + stone2Sprite.getHeight())) {
                            stone2Sprite.nextFrame();
                            graphics.drawImage(buttonImages[5], -graphics.getTranslateX() + centerX, -graphics.getTranslateY() + screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && ((keyStates & GameCanvas.FIRE_PRESSED) == 0)) {
                                player.lives = 5;
                                stoneActive[i] = false;
                                stone2Sprite.setFrame(0);
                            }
                            break;
                        }
                    }
                }

                drawSoftKeys(null, buttonImages[3]);
                return;
            case 4:
                // keep the player inside the boss arena
                if (player.getX() < 50) {
                    player.setPosition(50, player.getY());
                } else if (player.getX() > 480) {
                    player.setPosition(480, player.getY());
                }

                // The player is painted on top only while it is in state 6 or after the boss is
                // dead; otherwise the boss covers it.
                if (player.state != 6 &&
                        enemies[0].health > 0) {
                    player.paint(graphics);
                    updateBoss();
                } else {
                    updateBoss();
                    player.paint(graphics);
                }
                // activePickup ends on the lowest-index active pickup, or on the pickup where the
                // loop stopped. It is set to -1 when the player takes one. updateBoss runs before
                // this loop, so the boss sees the value from the previous frame.
                activePickup = -1;
                for (int i = healthRects.length - 1; i >= 0; i--) {
                    if (healthActive[i]) {
                        activePickup = i;
                        graphics.drawImage(healthImage, healthRects[i][0], healthRects[i][1], 0);

                        if (player.health < 50 && player.overlapsRect(healthRects[i][0], healthRects[i][1], healthRects[i][0] + 22, healthRects[i][1] + 19)) {
                            graphics.drawImage(buttonImages[5], -graphics.getTranslateX() + centerX, -graphics.getTranslateY() + screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            if (((keyStates & GameCanvas.DOWN_PRESSED) != 0) && ((keyStates & GameCanvas.FIRE_PRESSED) == 0)) {
                                player.health = 50;
                                healthActive[i] = false;
                                activePickup = -1;
                                // The pickup comes back after respawnDelay milliseconds, through
                                // the respawn branch below.
                                respawnTimes[i] = System.currentTimeMillis() + respawnDelay;
                            }
                            break;
                        }
                        // The boss can also take a pickup: when its health is below 50 and it
                        // overlaps the pickup while in state 2, it refills to 50 and starts the
                        // same respawn timer.
                        if (activePickup >= 0 && enemies[0].health < 50 && enemies[0].overlapsRect(healthRects[i][0], healthRects[i][1], healthRects[i][0] + 22, healthRects[i][1] + 19)) {
                            graphics.drawImage(buttonImages[5], -graphics.getTranslateX() + centerX, -graphics.getTranslateY() + screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                            if (enemies[0].state == 2) {
                                enemies[0].health = 50;
                                healthActive[i] = false;
                                respawnTimes[i] = System.currentTimeMillis() + respawnDelay;
                            }
                            break;
                        }
                    } else if (level == 4 && respawnTimes[i] < System.currentTimeMillis()) {
                        // each respawn makes the next one slower, up to 20 seconds
                        respawnDelay += 1000;
                        // Each respawn makes the next wait one second longer. The first taken
                        // pickup waits 5 s, later ones 6 s, 7 s and so on, capped at 20 s.
                        if (respawnDelay > 20000) {
                            respawnDelay = 20000;
                        }
                        healthActive[i] = true;
                    }
                }

                // Winning needs the boss dead and the player inside the arena's last 50 pixels, x
                // 430 to 480 and y 150 to 240. showEnding then switches to name entry with the
                // ending text. Otherwise, a player at zero health not yet in state 5 is sent into
                // the killed state.
                if ((enemies[0].health <= 0) && (player.overlapsRect(levelWidth - 50, screenHeight - 90, levelWidth, screenHeight))) {
                    bossAlert = true;
                    showEnding();
                } else if (bossAlert) {
                    showEnding();
                } else if (player.health <= 0 && player.state != 5) {
                    player.onKilled(false);
                }
                drawSoftKeys(null, buttonImages[3]);
                break;
            default:
                break;
        }
    }

    /**
     * Boss-level counterpart of renderStage. It decides whether the player touches the boss and
     * lets the boss choose its action given the pickup position. It then paints the boss, applies
     * the player's hit and draws the HUD.
     */
    private void updateBoss() {
        // enemySide is cleared each frame and set again from the player's side of the enemy.
        Fighter.enemySide = 0;
        boolean hitSomeone = false;
        // hitSomeone uses the boss's full box. It feeds both the boss's decision and the HUD's
        // contact colour.
        if ((enemies[0].health > 0) && (player.overlapsRect(enemies[0].getX(), enemies[0].getY(), enemies[0].getX() + enemies[0].width, enemies[0].getY() + enemies[0].height))) {
            hitSomeone = true;
        }

        // null means no pickup is active; otherwise the boss gets the {x, y} of the pickup that
        // updateLevel's loop chose on the previous frame.
        enemies[0].chooseAction(activePickup < 0 ? null : healthRects[activePickup], player, hitSomeone);

        enemies[0].paint(graphics);
        // A hit lands only while the player is in state 6, Fighter.attacked is false, the boss is
        // not in state 5 and the two collide. With the player's x 27 or more pixels left of the
        // boss, a hit needs facing right with attackState not -1, or facing left with -1. From the
        // other side this is mirrored, so -1 strikes behind the facing direction.
        if ((player.state == 6) && (!Fighter.attacked) && (enemies[0].state != 5) && (player.collidesWith(enemies[0], false))) {
            if ((player.getX() + 27) <= enemies[0].getX()) {
                if (player.facingRight) {
                    if (Fighter.attackState != -1) {
                        enemies[0].takeHit(1, player.crouching);
                    }
                } else if (Fighter.attackState == -1) {
                    enemies[0].takeHit(1, player.crouching);
                }
            } else if (player.facingRight) {
                if (Fighter.attackState == -1) {
                    enemies[0].takeHit(1, player.crouching);
                }
            } else if (Fighter.attackState != -1) {
                enemies[0].takeHit(1, player.crouching);
            }
        }

        drawHud(hitSomeone);
    }

    /**
     * Runs the fighters of levels 1 and 3. It finds the enemy the player touches, moves and draws
     * enemies near the camera, and resets those left far behind. It then moves both thrown
     * missiles and applies the player's melee hit. Fighter.enemySide, hitSomeone and index carry
     * the contact result through these steps.
     */
    private void renderStage() {
        Fighter.enemySide = 0;
        boolean hitSomeone = false;
        int index = -1;
        int oldTranslateX = -(graphics.getTranslateX());
        int oldTranslateY = -(graphics.getTranslateY());
        int playerX = player.getX();
        for (int i = enemies.length - 1; i >= 0; i--) {
            // The contact test uses a vertical line through the enemy's centre. The scan runs from
            // the end and breaks, so only the highest-index enemy touched counts. enemySide is 1
            // when the enemy's x is at least 27 pixels right of the player's x, otherwise -1.
            if (enemies[i].health > 0 && player.overlapsRect(enemies[i].getX() + (enemies[i].width / 2), enemies[i].getY(),
                    enemies[i].getX() + (enemies[i].width / 2), enemies[i].getY() + enemies[i].height)) {

                hitSomeone = true;
                index = i;

                if ((playerX + 27) <= enemies[index].getX()) {
                    Fighter.enemySide = 1;
                } else {
                    Fighter.enemySide = -1;
                }

                // attackLanded allows each enemy attack to hurt the player only once. Enemy 0
                // never deals contact damage here.
                if ((player.state != 5) && (!enemies[i].attackLanded) && (enemies[i].state == 6)) {
                    enemies[i].attackLanded = true;

                    if (i > 0) {
                        player.takeHit(1, enemies[i].crouching);
                    }
                }
                break;
            }
        }

        if (level == 4) {
            enemies[0].chooseAction(activePickup < 0 ? null : healthRects[activePickup], player, hitSomeone);

            enemies[0].paint(graphics);
            // health bar
            graphics.setColor(0xff0000);
            graphics.fillRect(enemies[0].getX(), enemies[0].getY() - 5, 50, 3);

            graphics.setColor(0x00ff00);

            graphics.fillRect(enemies[0].getX(), enemies[0].getY() - 5, enemies[0].health, 3);
        } else {
            for (int i = enemies.length - 1; i > 0; i--) {
                // Enemies 1 and 2 act only within 20 pixels of the visible area, and the one the
                // player touches gets hitSomeone false. Health bars draw a green bar, one pixel
                // per health point, over a 50-pixel red bar. seenOnScreen lets the player's stones
                // hit an enemy from then on.
                if (enemies[i].overlapsRect(oldTranslateX - 20, oldTranslateY, oldTranslateX + screenWidth + 20, oldTranslateY + screenHeight)) {
                    enemies[i].trackTarget(playerX, (index == i ? false : hitSomeone));
                    if (enemies[i].health > 0) {
                        graphics.setColor(0xff0000);
                        graphics.fillRect(enemies[i].getX(), enemies[i].getY() - 5, 50, 3);

                        graphics.setColor(0x00ff00);

                        graphics.fillRect(enemies[i].getX(), enemies[i].getY() - 5, enemies[i].health, 3);
                    }

                    enemies[i].paint(graphics);
                    enemies[i].seenOnScreen = true;
                }
            }
            if ((level == 1) || (level == 3)) {
                // reset enemies left far behind the player
                for (int i = enemies.length - 1; i >= 0; i--) {
                    // Resets every enemy found 200 to 250 pixels behind the player, enemy 0
                    // included.
                    if (enemies[i].overlapsRect(playerX - 250, oldTranslateY, playerX - 200, oldTranslateY + screenHeight)) {
                        enemies[i].reset();
                    }
                }
            }
            // Enemy 0 gets a wider margin of 50 pixels.
            if (enemies[0].overlapsRect(oldTranslateX - 50, oldTranslateY, oldTranslateX + screenWidth + 50, oldTranslateY + screenHeight)) {
                enemies[0].trackTarget(playerX, (index == 0 ? false : hitSomeone));
                if (enemies[0].health > 0) {
                    graphics.setColor(0xff0000);
                    graphics.fillRect(enemies[0].getX(), enemies[0].getY() - 5, 50, 3);

                    graphics.setColor(0x00ff00);

                    graphics.fillRect(enemies[0].getX(), enemies[0].getY() - 5, enemies[0].health, 3);
                }
                enemies[0].paint(graphics);
                enemies[0].seenOnScreen = true;

            }
            if (player.state != 5 && enemies[0].shotFired) {
                // the knife thrown by the first enemy
                if (enemies[0].shotTick < screenWidth + 100) {
                    if (enemies[0].shotFacing) {

                        enemyKnifeSprite.setPosition(enemies[0].shotX + enemies[0].shotTick, enemies[0].shotY);
                        enemyKnifeSprite.paint(graphics);
                        enemyKnifeSprite.nextFrame();
                        if (player.overlapsRect(enemies[0].shotX + enemies[0].shotTick, enemies[0].shotY, enemies[0].shotX + enemies[0].shotTick, enemies[0].shotY + enemyKnifeSprite.getHeight())
                                && player.takeShot(enemies[0].crouching, true)) {
                            if (vibrationOn) {
                                midlet.vibrate(1000);
                            }
                            enemies[0].shotFired = false;
                        }

                    } else {
                        enemyKnifeSpriteMirror.setPosition(enemies[0].shotX - enemies[0].shotTick, enemies[0].shotY);
                        enemyKnifeSpriteMirror.paint(graphics);
                        enemyKnifeSpriteMirror.nextFrame();
                        if (player.overlapsRect(enemies[0].shotX - enemies[0].shotTick + enemyKnifeSpriteMirror.getWidth(), enemies[0].shotY, enemies[0].shotX - enemies[0].shotTick + enemyKnifeSpriteMirror.getWidth(), enemies[0].shotY + enemyKnifeSpriteMirror.getHeight())
                                && player.takeShot(enemies[0].crouching, false)) {
                            if (vibrationOn) {
                                midlet.vibrate(1000);
                            }
                            enemies[0].shotFired = false;
                        }
                    }
                    enemies[0].shotTick += 25;

                } else {
                    enemies[0].shotFired = false;
                }
            }

            // A stone can be thrown unless one is pending while the player overlaps an enemy.
            if (player.hitPending == 1) {
                int i;
                for (i = enemies.length - 1; i >= 0; i--) {
                    if (player.overlapsRect(enemies[i].getX(), enemies[i].getY(), enemies[i].getX() + enemies[i].width, enemies[i].getY() + enemies[i].height)) {
                        // canThrow is false while a stone is pending and the player overlaps any
                        // enemy box. The loop leaves i at -1 only when no enemy overlaps.
                        player.canThrow = false;
                        break;
                    }
                }
                if (i < 0) {
                    player.canThrow = true;
                }
            } else {
                player.canThrow = true;
            }
            if (player.shotFired) {
                // the stone thrown by the player
                player.shotTick += 25;
                // The stone moves before each test, so its first test is 25 pixels out. From 0 it
                // flies 13 steps, until shotTick passes 320, or until it hits an enemy already
                // seen on screen. Its sprite is drawn only while hitPending is 1.
                if (player.shotFacing) {
                    for (int i = enemies.length - 1; i >= 0; i--) {
                        if (enemies[i].seenOnScreen && enemies[i].state != 5 && enemies[i].overlapsRect(player.shotX + player.shotTick, player.shotY, player.shotX + player.shotTick, player.shotY + 10)) {

                            enemies[i].takeShot(player.crouching, true);

                            player.shotFired = false;

                        }
                    }
                } else {
                    for (int i = enemies.length - 1; i >= 0; i--) {
                        if (enemies[i].seenOnScreen && enemies[i].overlapsRect(player.shotX - player.shotTick, player.shotY, player.shotX - player.shotTick, player.shotY + 10)) {

                            enemies[i].takeShot(player.crouching, false);

                            player.shotFired = false;

                        }
                    }
                }
                if (player.hitPending == 1) {
                    if (player.shotFacing) {
                        stoneSprite.setPosition(player.shotX + player.shotTick, player.shotY);
                    } else {
                        stoneSprite.setPosition(player.shotX - player.shotTick, player.shotY);
                    }

                    stoneSprite.paint(graphics);
                    stoneSprite.nextFrame();

                }
                if (player.shotTick > screenWidth) {
                    player.shotFired = false;
                }
            }
        }
        // Same direction rule as updateBoss, with a third of the player's width as the offset
        // instead of 27; a width of 90 gives 30. index limits the hit to the enemy found touching
        // the player.
        if ((player.state == 6) && (!Fighter.attacked) && (index >= 0) && (enemies[index].state != 5) && (player.collidesWith(enemies[index], false))) {
            if ((playerX + (player.width / 3)) <= enemies[index].getX()) {
                if (player.facingRight) {
                    if (Fighter.attackState != -1) {
                        enemies[index].takeHit(1, player.crouching);
                    }
                } else if (Fighter.attackState == -1) {
                    enemies[index].takeHit(1, player.crouching);
                }
            } else if (player.facingRight) {
                if (Fighter.attackState == -1) {
                    enemies[index].takeHit(1, player.crouching);
                }
            } else if (Fighter.attackState != -1) {
                enemies[index].takeHit(1, player.crouching);
            }
        }
        drawHud(hitSomeone);
    }

    /**
     * Draws the HUD in world coordinates, offset by the current translation so it stays fixed on
     * screen. The portrait and 50-pixel health bar go at the top left and the score in a box sized
     * to its text. The top right shows lives on levels 1 and 3 and the boss bar on level 4.
     */
    private void drawHud(boolean hitSomeone) {

        if (hitSomeone) {
            // randomSigned gives red 103 to 202 and green and blue 14 to 53, changing every frame
            // while in contact. Outside level 4, the colours set next replace this one before the
            // portrait fill.
            graphics.setColor(153 + randomSigned(50), 34 + randomSigned(20), 34 + randomSigned(20));
        } else {
            graphics.setColor(0x11aa11);
        }
        int oldTranslateX = -(graphics.getTranslateX());
        int oldTranslateY = -(graphics.getTranslateY());

        if (level != 4) {
            graphics.setColor(0xffb90f);
            graphics.drawRoundRect(oldTranslateX + 273, oldTranslateY + 1, 46, 41, 10, 10);
            graphics.setColor(0);
            graphics.fillRoundRect(oldTranslateX + 274, oldTranslateY + 2, 45, 40, 10, 10);
        }

        // The portrait's backing fill uses whatever colour the steps above left set.
        graphics.fillRoundRect(oldTranslateX + 2, oldTranslateY + 2, hudImages[0].getWidth(), hudImages[0].getHeight(), 5, 5);
        graphics.drawImage(hudImages[0], oldTranslateX + 2, oldTranslateY + 2, 0);
        graphics.setColor(0);
        graphics.setColor(0xff0000);
        graphics.fillRoundRect(oldTranslateX + 45, oldTranslateY + 3, 50, 4, 1, 1);
        graphics.setColor(0x00ff00);
        graphics.fillRoundRect(oldTranslateX + 45, oldTranslateY + 3, player.health, 4, 1, 1);
        // show the user their score
        String scoreBuffer = "" + score;
        graphics.setFont(font);
        int FONTHEIGHT = font.getHeight();
        int FONTWIDTH = font.charsWidth(scoreBuffer.toCharArray(), 0, scoreBuffer.length());

        graphics.setColor(0xffb90f);
        // The box is the score text's width plus 14, so it widens as digits are added.
        graphics.drawRoundRect(oldTranslateX + 45, oldTranslateY + 10,
                FONTWIDTH + 14, FONTHEIGHT + 4, 3, 3);

        graphics.setColor(0);
        graphics.fillRoundRect(oldTranslateX + 46, oldTranslateY + 11,
                FONTWIDTH + 13, FONTHEIGHT + 3, 3, 3);

        graphics.setColor(0xffb90f);
        graphics.drawString(scoreBuffer, oldTranslateX + 53, oldTranslateY + 12, 0);

        if (level == 4) {
            // boss health
            graphics.drawImage(hudImages[1], oldTranslateX + screenWidth - 2, oldTranslateY + 2, Graphics.TOP | Graphics.RIGHT);
            graphics.setColor(0);
            graphics.setColor(0xff0000);
            graphics.fillRoundRect(oldTranslateX + 45 + screenWidth - 139, oldTranslateY + 3, 50, 4, 1, 1);
            graphics.setColor(0x00ff00);
            // The boss bar starts 226 pixels from the screen's left, and its green part is
            // right-aligned. With health 30 the green runs from 246 to 276, so the bar shrinks
            // toward its right end.
            graphics.fillRoundRect(oldTranslateX + 45 + screenWidth - 139 + (50 - enemies[0].health), oldTranslateY + 3, enemies[0].health,
                    4, 1, 1);
        } else {
            String livetext = "" + player.lives;
            graphics.setFont(font);
            FONTHEIGHT = font.getHeight();
            FONTWIDTH = font.charsWidth(livetext.toCharArray(), 0, livetext.length());

            graphics.setColor(0xffb90f);
            graphics.setColor(0xffb90f);
            // The lives count is drawn at x 309, with the knife icon right-anchored just left of
            // it at 303.
            graphics.drawString(livetext, oldTranslateX + 309, oldTranslateY + 12, 0);
            graphics.drawImage(knifeIcon, oldTranslateX + 303, oldTranslateY + 12, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Ends the game after the boss. It wraps the ending text in the current language and enters
     * name entry with the translation cleared, so the score can go into the table.
     */
    private void showEnding() {
        if (languageIndex == 0) {
            lineCount = wrapText(winTrad, screenWidth + 20, 0);

        } else if (languageIndex == 1) {
            lineCount = wrapText(winSimp, screenWidth + 20, 0);
        } else {
            lineCount = wrapText(winEn, screenWidth + 20, 0);

        }

        scrollOffset = 0;
        wipeSize = 0;
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        getKeyStates();
        gameState = 5;
        nameEntry = true;
    }

    // places exits, pickups, the player and the enemies for the current level
    private void setupLevel() {
        // Runs after startLevel, so levelWidth already holds the level's width. Both exits span
        // levelWidth - 24 to levelWidth + 48 across y 144 to 272, which is 3816 to 3888 on a
        // 3840-wide level. All pickups start active.
        switch (level) {
            case 1:

                exitRects = new int[][]{
                        {
                                levelWidth - 24, 144, levelWidth + 48, 272
                        },};
                exitActive = new boolean[exitRects.length];
                for (int i = exitActive.length - 1; i >= 0; i--) {
                    exitActive[i] = true;
                }

                // Level 1 health pickups sit at y 197 (240 - 48 + 5). Lives stones sit at y 207
                // and are drawn 5 pixels higher.
                healthRects = new int[][]{
                        {336, screenHeight - 48 + 5},
                        {816, screenHeight - 48 + 5},
                        {1152, screenHeight - 48 + 5},
                        {1472, screenHeight - 48 + 5},
                        {1920, screenHeight - 48 + 5},
                        {2240, screenHeight - 48 + 5},
                };
                healthActive = new boolean[healthRects.length];
                for (int i = healthActive.length - 1; i >= 0; i--) {
                    healthActive[i] = true;
                }

                stoneRects = new int[][]{
                        {656, screenHeight - 48 + 15},
                        {976, screenHeight - 48 + 15},
                        {1312, screenHeight - 48 + 15},
                        {1792, screenHeight - 48 + 15},
                        {2240, screenHeight - 48 + 15},
                        {3200, screenHeight - 48 + 15},
                };
                stoneActive = new boolean[stoneRects.length];
                for (int i = stoneActive.length - 1; i >= 0; i--) {
                    stoneActive[i] = true;
                }

                // The player restarts at (60, 100) with 5 lives. Enemies are placed 200, 300 and
                // 400 pixels to its right, with y shifted by the height difference so their feet
                // line up with the player's.
                player.reset();
                player.lives = 5;
                player.setPosition(60, screenHeight - 140);

                for (int i = enemies.length - 1; i >= 0; i--) {
                    enemies[i].setPosition(player.getX() + 200 + (i * 100), player.getY() - (enemies[i].height - player.height));
                }
                return;

            case 3:

                exitRects = new int[][]{
                        {levelWidth - 24, 144, levelWidth + 48, 272},};
                exitActive = new boolean[exitRects.length];
                for (int i = exitActive.length - 1; i >= 0; i--) {
                    exitActive[i] = true;
                }

                // Level 3 pickups: health at y 208 and stones at y 217. The player starts at (60,
                // 120), and enemies are placed 188 pixels apart starting 200 to its right.
                healthRects = new int[][]{
                        {656, screenHeight - 20 - 32 + 20},
                        {1088, screenHeight - 20 - 32 + 20},
                        {1472, screenHeight - 20 - 32 + 20},
                        {2000, screenHeight - 20 - 32 + 20},
                        {2240, screenHeight - 20 - 32 + 20},
                        {3200, screenHeight - 20 - 32 + 20},
                };
                healthActive = new boolean[healthRects.length];
                for (int i = healthActive.length - 1; i >= 0; i--) {
                    healthActive[i] = true;
                }

                stoneRects = new int[][]{
                        {816, screenHeight - 48 + 25},
                        {1296, screenHeight - 48 + 25},
                        {1792, screenHeight - 48 + 25},
                        {2112, screenHeight - 48 + 25},
                        {2400, screenHeight - 48 + 25},
                        {2880, screenHeight - 48 + 25},
                };
                stoneActive = new boolean[stoneRects.length];
                for (int i = stoneActive.length - 1; i >= 0; i--) {
                    stoneActive[i] = true;
                }

                player.reset();
                player.lives = 5;
                unusedSpawns = new boolean[new int[][]{
                        {288, screenHeight - 64},
                        {1008, screenHeight - 64},
                        {1744, screenHeight - 64},
                        {2480, screenHeight - 64},
                        {3216, screenHeight - 64},
                }.length];
                for (int i = unusedSpawns.length - 1; i >= 0; i--) {
                    unusedSpawns[i] = false;
                }
                player.setPosition(60, screenHeight - 120);

                for (int i = enemies.length - 1; i >= 0; i--) {
                    enemies[i].setPosition(player.getX() + 200 + (i * 188), player.getY() - (enemies[i].height - player.height));
                }

                return;

            case 4:
                player.reset();

                player.setPosition(100, screenHeight - 120);

                // Boss level: two health pickups at x 96 and 400, y 207, with their respawn times
                // allocated here at 0. The boss replaces the enemies array and starts 300 pixels
                // right of the player, at y 70.
                healthRects = new int[][]{
                        {96, screenHeight - 20 - 48 + 35},
                        {400, screenHeight - 20 - 48 + 35},
                };
                healthActive = new boolean[healthRects.length];
                respawnTimes = new long[healthRects.length];

                for (int i = healthActive.length - 1; i >= 0; i--) {
                    healthActive[i] = true;
                }

                enemies = new Fighter[1];
                try {
                    enemies[0] = new Fighter(Image.createImage("/e4.png"), 115, 92, 4);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // set the boss's position some distance away from the hero
                enemies[0].setPosition(player.getX() + 300, screenHeight - 170);
                break;
            default:
                break;
        }

    }

    /**
     * The platform calls this when the canvas leaves the screen. Music stops in any state, and
     * during play (state 13 or higher) the game switches to the pause menu.
     */
    protected final void hideNotify() {
        // Pause game if lost focus
        try {
            sounds[0].stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        if (gameState >= 13) {
            pauseGame();
        }

    }

    // handles input on the menus and draws the current menu
    private void handleMenuInput() {

        // Keys are read at most once a second. getKeyStates latches presses since its last call,
        // so a press in between is reported late rather than lost. A key also restarts the music
        // when volume is on. UP, DOWN and FIRE map to -1, 1 and -5, and a pending touch is used
        // when no key is down.
        int keyStates = 0;
        if (nextInputTime < System.currentTimeMillis()) {

            nextInputTime = System.currentTimeMillis() + 1000L;
            if ((keyStates = getKeyStates()) == 0) {
                if (pointerDown) {
                    keyStates = pointerKey;
                    pointerDown = false;
                }
            } else {
                if (volume > 0 && sounds[0].getState() != Player.STARTED) {
                    try {
                        sounds[0].start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
                if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                    keyStates = -1;
                } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                    keyStates = 1;
                } else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                    keyStates = -5;
                }

            }

        }

        // The left soft key selects the highlighted item.
        if (keyTriggered) {
            keyStates = -5;
        }
        keyTriggered = false;
        if (keyStates == -5) {
            // we make a selection based on the current menu item cursor

            switch (menuId) {
                case 0:
                    // main menu
                    switch (menuCursor) {
                        // Main menu. START opens the continue menu and OPTIONS the sound and
                        // vibration menu. HIGHSCORES, HELP and ABOUT wrap their text and open a
                        // text screen with a fresh wipe. The last item asks for exit confirmation.
                        case 0:
                            if (languageIndex == 0) {
                                menuItems = continueMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = continueMenuSimp;
                            } else {
                                menuItems = continueMenuEn;
                            }
                            menuId = 6;
                            break;

                        case 1:
                            if (languageIndex == 0) {
                                menuItems = soundMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = soundMenuSimp;
                            } else {
                                menuItems = soundMenuEn;
                            }
                            menuId = 2;
                            break;
                        case 2:
                            if (languageIndex == 0) {
                                lineCount = wrapText("\u5206\u6578", screenWidth - 20, 0);
                            } else if (languageIndex == 1) {
                                lineCount = wrapText("\u5206\u6570", screenWidth - 20, 0);
                            } else {
                                lineCount = wrapText("HIGH SCORES", screenWidth - 20, 0);
                            }

                            scrollOffset = 0;
                            wipeSize = 0;
                            gameState = 2;
                            break;
                        case 3:
                            if (languageIndex == 0) {
                                lineCount = wrapText(controlsHelpTrad, screenWidth - 20, 0);
                            } else if (languageIndex == 1) {
                                lineCount = wrapText(controlsHelpSimp, screenWidth - 20, 0);
                            } else {
                                lineCount = wrapText(controlsHelpEn, screenWidth - 20, 0);
                            }

                            scrollOffset = 0;
                            wipeSize = 0;
                            gameState = 7;
                            break;
                        case 4:
                            if (languageIndex == 0) {
                                lineCount = wrapText(aboutTrad, screenWidth - 20, 0);
                            } else if (languageIndex == 1) {
                                lineCount = wrapText(aboutSimp, screenWidth - 20, 0);
                            } else {
                                lineCount = wrapText(aboutEn, screenWidth - 20, 0);
                            }
                            scrollOffset = 0;
                            wipeSize = 0;
                            gameState = 6;
                            break;

                        default:
                            // exit
                            menuCursor = 0;
                            if (languageIndex == 0) {
                                menuItems = confirmTrad;
                            } else if (languageIndex == 1) {
                                menuItems = confirmSimp;
                            } else {
                                menuItems = confirmEn;
                            }
                            menuId = 5;
                            confirmExit = true;
                            break;
                    }
                    break;
                case 1:
                    // pause menu
                    switch (menuCursor) {
                        // Pause menu: resume, the volume or vibration menu with the cursor on the
                        // current setting, or the main menu.
                        case 0:
                            resumeGame();
                            break;

                        case 1:
                            // volume / 33 maps 0, 33, 66 and 100, or 99 after loading, to rows 0
                            // to 3.
                            menuCursor = volume / 33;

                            if (languageIndex == 0) {
                                menuItems = volumeMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = volumeMenuSimp;
                            } else {
                                menuItems = volumeMenuEn;
                            }
                            menuId = 3;
                            break;

                        case 2:
                            if (vibrationOn) {
                                menuCursor = 0;
                            } else {
                                menuCursor = 1;
                            }

                            if (languageIndex == 0) {
                                menuItems = vibrationMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = vibrationMenuSimp;
                            } else {
                                menuItems = vibrationMenuEn;
                            }

                            menuId = 4;
                            break;

                        case 3:

                            // Leaving for the main menu keeps paused set and relabels continue
                            // item 0 with an enabled resume text, so choosing it later resumes
                            // through resumeGame. nextInputTime delays the next read by a second.
                            menuCursor = 0;
                            if (languageIndex == 0) {
                                menuItems = mainMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = mainMenuSimp;
                            } else {
                                menuItems = mainMenuEn;
                            }
                            menuId = 0;

                            getKeyStates();
                            if (languageIndex == 0) {
                                continueMenuTrad[0] = "\u91cd\u65b0\u958b\u59cb";
                            } else if (languageIndex == 1) {
                                continueMenuSimp[0] = "\u91cd\u65b0\u5f00\u59cb";
                            } else {
                                continueMenuEn[0] = "RESUME";
                            }
                            nextInputTime = System.currentTimeMillis() + 1000L;
                            break;

                        default:
                            break;
                    }
                    break;

                case 2:
                    // options menu
                    switch (menuCursor) {
                        case 0:
                            menuCursor = volume / 33;
                            if (languageIndex == 0) {
                                menuItems = volumeMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = volumeMenuSimp;
                            } else {
                                menuItems = volumeMenuEn;
                            }
                            menuId = 3;
                            break;
                        case 1:
                            if (vibrationOn) {
                                menuCursor = 0;
                            } else {
                                menuCursor = 1;
                            }
                            if (languageIndex == 0) {
                                menuItems = vibrationMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = vibrationMenuSimp;
                            } else {
                                menuItems = vibrationMenuEn;
                            }
                            menuId = 4;
                            break;
                        default:
                            // BACK returns to the pause menu while paused, otherwise to the main
                            // menu.
                            if (paused) {
                                if (languageIndex == 0) {
                                    menuItems = pauseMenuTrad;
                                } else if (languageIndex == 1) {
                                    menuItems = pauseMenuSimp;
                                } else {
                                    menuItems = pauseMenuEn;
                                }

                                menuId = 1;
                            } else {
                                if (languageIndex == 0) {
                                    menuItems = mainMenuTrad;
                                } else if (languageIndex == 1) {
                                    menuItems = mainMenuSimp;
                                } else {
                                    menuItems = mainMenuEn;
                                }
                                menuId = 0;

                            }
                            break;
                    }
                    break;

                case 3:
                    // volume menu
                    switch (menuCursor) {
                        // Each level is saved at once and applied by initSounds, which stops every
                        // sound for 0. BACK keeps the current setting.
                        case 0:
                            volume = 0;
                            saveSettings();
                            initSounds();
                            break;
                        case 1:
                            volume = 33;
                            saveSettings();
                            initSounds();
                            break;
                        case 2:
                            volume = 66;
                            saveSettings();
                            initSounds();
                            break;
                        case 3:
                            volume = 100;
                            saveSettings();
                            initSounds();
                            break;
                        default:
                            break;
                    }
                    if (paused) {
                        if (languageIndex == 0) {
                            menuItems = pauseMenuTrad;
                        } else if (languageIndex == 1) {
                            menuItems = pauseMenuSimp;
                        } else {
                            menuItems = pauseMenuEn;
                        }
                        menuId = 1;
                    } else {
                        if (languageIndex == 0) {
                            menuItems = soundMenuTrad;
                        } else if (languageIndex == 1) {
                            menuItems = soundMenuSimp;
                        } else {
                            menuItems = soundMenuEn;
                        }
                        menuId = 2;

                    }
                    break;

                case 4:
                    // vibration on / off
                    switch (menuCursor) {
                        case 0:
                            // Switching vibration on vibrates for one second as feedback.
                            vibrationOn = true;
                            midlet.vibrate(1000);
                            saveSettings();
                            break;
                        case 1:
                            vibrationOn = false;
                            saveSettings();
                            break;
                        default:
                            break;
                    }
                    if (paused) {
                        if (languageIndex == 0) {
                            menuItems = pauseMenuTrad;
                        } else if (languageIndex == 1) {
                            menuItems = pauseMenuSimp;
                        } else {
                            menuItems = pauseMenuEn;
                        }
                        menuId = 1;
                    } else {
                        if (languageIndex == 0) {
                            menuItems = soundMenuTrad;
                        } else if (languageIndex == 1) {
                            menuItems = soundMenuSimp;
                        } else {
                            menuItems = soundMenuEn;
                        }
                        menuId = 2;

                    }
                    break;

                case 5:
                    // confirmation (no / yes)
                    switch (menuCursor) {
                        // NO returns to the menu that asked: the main menu for exit, the continue
                        // menu for a new game.
                        case 0:

                            if (confirmExit) {
                                confirmExit = false; //end confirmation
                                menuCursor = 0;
                                if (languageIndex == 0) {
                                    menuItems = mainMenuTrad;
                                } else if (languageIndex == 1) {
                                    menuItems = mainMenuSimp;
                                } else {
                                    menuItems = mainMenuEn;
                                }
                                menuId = 0;
                            } else if (confirmNewGame) {
                                menuCursor = 0;
                                if (languageIndex == 0) {
                                    menuItems = continueMenuTrad;
                                } else if (languageIndex == 1) {
                                    menuItems = continueMenuSimp;
                                } else {
                                    menuItems = continueMenuEn;
                                }
                                menuId = 6;
                            } else {
                                menuCursor = 0;
                                if (languageIndex == 0) {
                                    menuItems = mainMenuTrad;
                                } else if (languageIndex == 1) {
                                    menuItems = mainMenuSimp;
                                } else {
                                    menuItems = mainMenuEn;
                                }
                                menuId = 0;
                            }
                            break;
                        case 1:
                            // YES to exit stops every sound, cancels the frame timer and destroys
                            // the MIDlet. The return skips drawing the menu.
                            if (confirmExit) {
                                try {
                                    for (int i = sounds.length - 1; i >= 0; i--) {
                                        sounds[i].stop();
                                    }
                                } catch (MediaException ex) {
                                    ex.printStackTrace();
                                }
                                gameTimer.cancel();

                                gameTimer = null;
                                midlet.destroyApp(true);
                                midlet.notifyDestroyed();
                                return;
                            }
                            // YES to a new game clears the pause and enters state 3.
                            if (confirmNewGame) {
                                paused = false;
                                gameState = 3;
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case 6:
                    // continue / new game / practice menu
                    switch (menuCursor) {
                        case 0:
                            // While paused, CONTINUE resumes. Otherwise the saved level and score
                            // come from settingsBytes: score bytes 0x70, 0x11 and 0x01 give
                            // 0x011170 = 70000. Without a saved level from 1 to 4, a new game
                            // starts.
                            if (paused) {
                                confirmNewGame = false;
                                paused = false;

                                resumeGame();
                            } else {
                                level = settingsBytes[1];
                                if (level > 0 && level <= 4) {
                                    score = ((settingsBytes[4] << 16) & 0xff0000)
                                            |
                                            ((settingsBytes[3] << 8) & 0x00ff00)
                                            |
                                            (settingsBytes[2] & 0x0000ff);
                                    scrollOffset = 0;
                                    wipeSize = 0;

                                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                                    startLevel();
                                    gameState = 4;
                                } else {
                                    gameState = 3;
                                }
                            }
                            break;

                        case 1:
                            if (languageIndex == 0) {
                                // A '*' on the continue label means there is no progress to lose,
                                // so a new game starts at once; otherwise the confirmation asks
                                // first.
                                if (continueMenuTrad[0].charAt(0) == '*') {
                                    gameState = 3;
                                } else {
                                    confirmNewGame = true;
                                    menuCursor = 0;
                                    menuItems = confirmTrad;
                                    menuId = 5;
                                }
                            } else if (languageIndex == 1) {
                                if (continueMenuSimp[0].charAt(0) == '*') {
                                    gameState = 3;
                                } else {
                                    confirmNewGame = true;
                                    menuCursor = 0;
                                    menuItems = confirmSimp;
                                    menuId = 5;
                                }

                            } else {
                                if (continueMenuEn[0].charAt(0) == '*') {
                                    gameState = 3;
                                } else {
                                    confirmNewGame = true;
                                    menuCursor = 0;
                                    menuItems = confirmEn;
                                    menuId = 5;
                                }

                            }
                            break;

                        case 2:
                            if (languageIndex == 0) {
                                lineCount = wrapText("\u6309\u4efb\u4e00\u7d44\u5408\u5f0f\u7684\u653b\u64ca\u548c\u65b9\u5411\u9375.\u60f3\u770b\u66f4\u591a\u7d30\u7bc0\u8acb\u700f\u89bd\u5e6b\u52a9\u7684\u9078\u9805.", screenWidth + 20, 0);
                            } else if (languageIndex == 1) {
                                lineCount = wrapText("\u6309\u4efb\u4e00\u7ec4\u5408\u5f0f\u7684\u653b\u51fb\u548c\u65b9\u5411\u952e .\u60f3\u770b\u66f4\u591a\u7ec6\u8282\u8bf7\u6d4f\u89c8\u5e2e\u52a9\u7684\u9009\u9879.", screenWidth + 20, 0);
                            } else {
                                lineCount = wrapText("Press any combination of fire and direction keys. For details browse help section.", screenWidth + 20, 0);
                            }
                            scrollOffset = 0;
                            wipeSize = 0;

                            // State 9 reads wasDying and the saved position when practice ends.
                            // The fixed practice spot is (80, 104), and stage -1 is set for the
                            // duration.
                            if (player.state == 5) {
                                wasDying = true;
                            } else {
                                wasDying = false;
                            }
                            savedX = player.getX();
                            savedY = player.getY();

                            player.reset();
                            // Practice moves the player to a fixed spot. State 9 restores the
                            // saved position and dying state afterwards.
                            player.setPosition(centerX - centerX / 2, centerY - 16);
                            player.setStage(-1);
                            try {
                                sounds[0].stop();
                            } catch (MediaException ex) {
                                ex.printStackTrace();
                            }
                            gameState = 9;
                            break;
                        default:
                            if (languageIndex == 0) {
                                menuItems = mainMenuTrad;
                            } else if (languageIndex == 1) {
                                menuItems = mainMenuSimp;
                            } else {
                                menuItems = mainMenuEn;
                            }
                            menuId = 0;
                            break;
                    }
                    break;

                default:
                    break;
            }

            // the volume and vibration menus keep the cursor on the current setting
            if ((menuId != 3) && (menuId != 4)) {
                menuCursor = 0;
            }
        }

        // A cursor resting on a disabled item is pushed down as if DOWN were pressed. So the
        // continue menu without a saved game opens on NEW GAME.
        if (menuItems[menuCursor].charAt(0) == '*') //disabled
        {
            keyStates = 1;
        }

        // move the cursor, skipping disabled items
        if ((keyStates == 1) || (keyStates == -1)) {
            // Moves in the key's direction with wrap-around, -1 to the last item and length to 0,
            // skipping items that start with '*'. At least one item in each menu must be enabled
            // for this loop to end.
            do {
                menuCursor += keyStates;

                if (menuCursor == -1) {
                    menuCursor = menuItems.length - 1;
                } else if (menuCursor == menuItems.length) {
                    menuCursor = 0;
                }
            } while (menuItems[menuCursor].charAt(0) == '*');

        }

        // draw the options
        for (int i = 0; i < menuItems.length; i++) {
            //disabled item
            if (menuItems[i].charAt(0) != '*') {
                // Disabled items leave their row empty, so rows stay at y 100 + 21 * index,
                // centred on x 60; pointerPressed tests the same rows.
                if (i == menuCursor) {
                    graphics.setFont(boldFont);
                    graphics.setColor(0xff0000);
                } else {
                    graphics.setFont(font);
                    graphics.setColor(0xa1fcfc);
                }

                graphics.drawString(menuItems[i], 60, (100 + (i * 21)), Graphics.TOP | Graphics.HCENTER);
            }
        }

    }

    /**
     * Turns a touch into the same values the keys use. The bottom corners, sized by the ok and
     * cancel images, act as soft keys -6 and -7. Menu rows select an item, and the help and about
     * arrows set a scroll step. pointerDown stays set until a screen consumes pointerKey.
     */
    public final void pointerPressed(int x, int y) {
        pointerDown = true;
        // left soft key
        if (x > 0 && x < buttonImages[1].getWidth() &&
                y > screenHeight - buttonImages[1].getHeight() && y < screenHeight) {
            pointerKey = -6;
            // name entry uses key releases
            if (gameState == 5) {
                // Name entry handles keys in keyReleased, so the soft keys are forwarded there.
                keyReleased(-6);
            } else {
                keyPressed(-6);
            }
        } // right soft key
        else if (x > screenWidth - buttonImages[2].getWidth() && x < screenWidth &&
                y > screenHeight - buttonImages[2].getHeight() && y < screenHeight) {
            pointerKey = -7;
            if (gameState == 5) {
                keyReleased(-7);
            } else {
                keyPressed(-7);
            }
        } // selecting the menu options with the pointer
        else if (gameState == 1) {
            setFontMetrics(2);
            for (int i = 0; i < menuItems.length; i++) {
                // Pointer hit test for the menu rows where handleMenuInput draws them (centred on
                // x 60, tops at 100 + 21 per row), using the current font's character width from
                // setFontMetrics(2).
                if ((x > 60 - (menuItems[i].length() / 2 * charWidth)) &&
                        (x < 60 + (menuItems[i].length() * charWidth)) &&
                        (y > 100 + (i * 21)) &&
                        (y < 100 + (i * 21) + lineHeight)) {
                    keyPressed(-5);
                    // The row becomes the highlighted item, and pointerKey -5 selects it on the
                    // next handleMenuInput read. For row 2 the hit band runs from y 142 to 142
                    // plus the font height.
                    menuCursor = i;
                    pointerKey = -5;
                    break;
                }
            }
        } // scroll arrows on the text screens
        else if (gameState == 7 || gameState == 6) {
            // The arrows are drawn centred at y 230 (down) and y 10 (up). A hit sets a scroll step
            // of 1 or -1, which the text screen applies only while that arrow is shown.
            if (x > (centerX - buttonImages[5].getWidth() / 2) && x < (centerX + buttonImages[5].getWidth() / 2) &&
                    y > (centerY + 110 - buttonImages[5].getHeight() / 2) && y < (centerY + 110 + buttonImages[5].getHeight() / 2)) {
                pointerKey = 1;
            } else if (x > (centerX - buttonImages[4].getWidth() / 2) && x < (centerX + buttonImages[4].getWidth() / 2) &&
                    y > (centerY - 110 - buttonImages[4].getHeight() / 2) && y < (centerY - 110 + buttonImages[4].getHeight() / 2)) {
                pointerKey = -1;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // This code treats -7 as the right soft key and -6 as the left. -7 pauses only during
        // play; -6 is stored for the current screen to consume.
        if (keyCode == -7) {
            // right soft key pauses the game while playing
            if (gameState >= 13) {
                pauseGame();
            }
        } else if (keyCode == -6) {
            keyTriggered = true;
        }

    }

    // The key thread calls this; synchronized with updateFrame so no frame is half drawn when
    // the state, menu and translation change.
    private synchronized void pauseGame() {
        // Does nothing when already paused. Music stops, the camera translation is cleared for the
        // menu, and previousState records the state to resume. Latched keys are discarded so the
        // pause press is not read as a menu action.
        if (!paused) {
            try {
                sounds[0].stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }

            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

            if (languageIndex == 0) {
                menuItems = pauseMenuTrad;
            } else if (languageIndex == 1) {
                menuItems = pauseMenuSimp;
            } else {
                menuItems = pauseMenuEn;
            }

            menuId = 1;
            menuCursor = 0;

            previousState = gameState;
            keyTime = System.currentTimeMillis() + 200L;
            getKeyStates();
            gameState = 1;
            paused = true;
        }
    }

    /**
     * Returns to previousState, normally 13, and keeps the music stopped. State 13 rebuilds the
     * camera translation from the player position on its next frame.
     */
    private void resumeGame() {
        paused = false;
        try {
            sounds[0].stop();

        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        gameState = previousState;
    }

    /**
     * Only name entry listens here. Key codes 0x61 to 0x7a and 0x41 to 0x5a are stored as the
     * letters a-z and A-Z. Keys -8, -7 and -23 delete the last character. OK (-5 or -6) finishes
     * only when at least one character was typed.
     */
    public final void keyReleased(int keyCode) {

        if (nameEntry) {
            if ((keyCode >= 0x61 && keyCode <= 0x7a) //a-z
                    ||
                    (keyCode >= 0x41 && keyCode <= 0x5a)) //A-Z
            {
                if (lastKey == keyCode && keyTime > System.currentTimeMillis() && nameLength > 0) {

                    nameChars[nameLength] = (char) keyCode;
                    nameLength++;

                } else if (nameLength < maxNameLength) {

                    // A new character goes into the next free slot while fewer than six are typed.
                    nameChars[nameLength] = (char) keyCode;
                    nameLength++;
                }
            } else if ((keyCode == -8 || keyCode == -7 || keyCode == -23) && nameLength > 0) {
                // delete previous key entry
                nameLength--;
                nameChars[nameLength] = ' ';
                keyTime = System.currentTimeMillis();
            } else if (keyCode == -4) {
                keyTime = System.currentTimeMillis();
            } else if ((keyCode == -5 || keyCode == -6) && nameLength > 0) {
                // ok key finishes name entry
                nameEntry = false;
            }
        }
    }

    // creates the players once and applies the current volume
    private void initSounds() {
        // Players are created only on the first call; later calls only apply the volume. Three
        // players are made, for soundFiles indexes 0 to 2. A name ending in mid gets the MIDI type
        // and the others the WAV type. The music player loops forever through loop count -1.
        if (sounds == null) {
            String[] soundFiles =
                    {"/bg.mid", "/sword.wav", "/attack.wav", "/bg2.wav"};
            sounds = new Player[3];
            for (int k = 0; k < sounds.length; k++) {
                try {
                    InputStream is =
                            this.getClass().getResourceAsStream(soundFiles[k]);
                    if (soundFiles[k].endsWith("mid")) {
                        sounds[k] =
                                Manager.createPlayer(is, "audio/midi");
                    } else {
                        sounds[k] =
                                Manager.createPlayer(is, "audio/X-wav");
                    }
                    sounds[k].realize();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println(" " + ex.getMessage());

                }
            }
            sounds[0].setLoopCount(-1);
        }
        // VolumeControl levels run from 0 to 100, matching the volume steps. Volume 0 stops all
        // three players instead.
        if (volume > 0) {
            VolumeControl vc = (VolumeControl) sounds[0].getControl("VolumeControl");
            vc.setLevel(volume);
            vc = (VolumeControl) sounds[0].getControl("VolumeControl");
            vc.setLevel(volume);
            vc = (VolumeControl) sounds[1].getControl("VolumeControl");
            vc.setLevel(volume);
            vc = (VolumeControl) sounds[2].getControl("VolumeControl");
            vc.setLevel(volume);
        } else {
            try {
                sounds[0].stop();
                sounds[1].stop();
                sounds[2].stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes record 1 of JDB. For volume 66 with vibration on, byte 0 is 2 | 4 = 6. A score of
     * 70000 (0x011170) is stored as 0x70, 0x11, 0x01, and anything above 24 bits is dropped. An
     * empty store gets the record added, which becomes record 1.
     */
    private void saveSettings() {

        //default value, sound off
        settingsBytes[0] = 0;

        //calculate byte for settings
        settingsBytes[0] = (byte) (volume / 33);
        if (vibrationOn) {
            settingsBytes[0] |= (1 << 2);
        }

        //level number
        settingsBytes[1] = (byte) level;

        settingsBytes[2] = (byte) score;                        //lower byte
        settingsBytes[3] = (byte) (score >>> 8);                //middle byte
        settingsBytes[4] = (byte) (score >>> 16);                //Higher byte

        //try to save settings
        try {
            recordStore = RecordStore.openRecordStore("JDB", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, settingsBytes, 0, 5);
            } else {
                recordStore.addRecord(settingsBytes, 0, 5);
            }
            recordStore.closeRecordStore();
        } catch (Exception rx) {
            System.out.println("cant write into rs : " + rx);
        }
    }

    // reads the five high score names and fills in their scores
    private String[] loadScores(int[] scores) {
        // Each of records 1 to 5 holds a six-byte name followed by a three-byte little-endian
        // score: bytes 0x10, 0x27, 0x00 give 10000. An exception stops the reading, leaving later
        // names null and their scores unchanged.
        byte[] temp;
        String[] names = new String[5];
        try {
            recordStore = RecordStore.openRecordStore("NinjaScoresDB", true);
            temp = recordStore.getRecord(1);
            names[0] = new String(temp, 0, 6);

            scores[0] = (temp[6] & 0xff)           //lower
                    | ((temp[7] << 8) & 0xff00)    //middle
                    | ((temp[8] << 16) & 0xff0000);//higher

            temp = recordStore.getRecord(2);
            names[1] = new String(temp, 0, 6);

            scores[1] = (temp[6] & 0xff)           //lower
                    | ((temp[7] << 8) & 0xff00)    //middle
                    | ((temp[8] << 16) & 0xff0000);//higher

            temp = recordStore.getRecord(3);
            names[2] = new String(temp, 0, 6);

            scores[2] = (temp[6] & 0xff)           //lower
                    | ((temp[7] << 8) & 0xff00)    //middle
                    | ((temp[8] << 16) & 0xff0000);//higher

            temp = recordStore.getRecord(4);
            names[3] = new String(temp, 0, 6);

            scores[3] = (temp[6] & 0xff)           //lower
                    | ((temp[7] << 8) & 0xff00)    //middle
                    | ((temp[8] << 16) & 0xff0000);//higher

            temp = recordStore.getRecord(5);
            names[4] = new String(temp, 0, 6);

            scores[4] = (temp[6] & 0xff)           //lower
                    | ((temp[7] << 8) & 0xff00)    //middle
                    | ((temp[8] << 16) & 0xff0000);//higher

            recordStore.closeRecordStore();

        } catch (Exception rx) {
            System.out.println("cant open scores recordStore " + rx);
        }

        return names;
    }

    // inserts the current score and name into the high score table
    private void saveScore() {

        // A score of 0 or less is never stored.
        if (score <= 0) {
            return;
        }

        int idx = -1;
        int[] buffer = new int[5];
        byte[][] data = new byte[14][5];

        try {
            recordStore = RecordStore.openRecordStore("NinjaScoresDB", true);

            data[0] = recordStore.getRecord(1);

            buffer[0] = (data[0][6] & 0xff)           //lower
                    | ((data[0][7] << 8) & 0xff00)    //middle
                    | ((data[0][8] << 16) & 0xff0000);//higher

            data[1] = recordStore.getRecord(2);

            buffer[1] = (data[1][6] & 0xff)           //lower
                    | ((data[1][7] << 8) & 0xff00)    //middle
                    | ((data[1][8] << 16) & 0xff0000);//higher

            data[2] = recordStore.getRecord(3);

            buffer[2] = (data[2][6] & 0xff)           //lower
                    | ((data[2][7] << 8) & 0xff00)    //middle
                    | ((data[2][8] << 16) & 0xff0000);//higher

            data[3] = recordStore.getRecord(4);

            buffer[3] = (data[3][6] & 0xff)           //lower
                    | ((data[3][7] << 8) & 0xff00)    //middle
                    | ((data[3][8] << 16) & 0xff0000);//higher

            data[4] = recordStore.getRecord(5);

            buffer[4] = (data[4][6] & 0xff)           //lower
                    | ((data[4][7] << 8) & 0xff00)    //middle
                    | ((data[4][8] << 16) & 0xff0000);//higher

            //compare to find where to insert score
            for (int l = 4; l >= 0; l--) {
                // idx ends on the first row from the top whose stored score is below the new one.
                // For stored 500, 400, 300, 0, 0 and a new 350, idx is 2. A score not above any
                // row leaves idx at -1 and the table unchanged.
                if (score > buffer[l]) {
                    idx = l;
                }
            }

            //insert score to the selected location if available
            if (idx != -1) {

                //shift the lower entries down by one
                int k = 4;
                // Shifts rows down from the bottom, dropping row 4. For idx 2 it copies row 3 to
                // 4, 2 to 3 and 1 to 2, then stops at k = 1. Row 2 is then overwritten with the
                // new name and score, and rows 2 to 4 are written back.
                while (true) {
                    System.arraycopy(data[k - 1], 0, data[k], 0, 14);
                    k--;
                    if (k == 0 || k <= (idx - 1)) {
                        break;
                    }
                }

                //save character
                data[idx][0] = (byte) nameChars[0];
                data[idx][1] = (byte) nameChars[1];
                data[idx][2] = (byte) nameChars[2];
                data[idx][3] = (byte) nameChars[3];
                data[idx][4] = (byte) nameChars[4];
                data[idx][5] = (byte) nameChars[5];

                //save score
                data[idx][6] = (byte) score;            //lower byte
                data[idx][7] = (byte) (score >>> 8);    //middle byte
                data[idx][8] = (byte) (score >>> 16);   //Higher byte

                //write records back;
                for (k = idx; k < 5; k++) {
                    // Records are numbered from 1, so row k goes to record k + 1.
                    recordStore.setRecord(k + 1, data[k], 0, 14);
                }

                // Sets the main-menu high-score label for the current language.
                if (languageIndex == 0) {
                    mainMenuTrad[2] = "\u5206\u6578";
                } else if (languageIndex == 1) {
                    mainMenuSimp[2] = "\u5206\u6570";
                } else//EN
                {
                    mainMenuEn[2] = "HIGHSCORES";
                }
            }
            recordStore.closeRecordStore();

        } catch (Exception rx) {
            System.out.println("cant open scores recordStore for updation" + rx);
        }
    }

    /**
     * Sets character width and height for list items
     *
     * @param mode 0 for the fixed text metrics, 2 for the metrics of the current font
     */
    private void setFontMetrics(int mode) {

        // Mode 0 gives the fixed 10-pixel grid that wrapText uses. Mode 2 takes the real font
        // height and the width of 'B' for the pointer hit test.
        if (mode == 0) {
            charWidth = 10;
            lineHeight = 10;
            textSpacing = 6;
        } else if (mode == 2) {
            lineHeight = font.getHeight();
            charWidth = font.charWidth('B');
        }
    }

    // grows the text box on screen; returns true once it is fully open
    private boolean animateWipe() {
        // The box grows each frame by a fifth of the remaining gap plus one (0, 45, 81, 109 and so
        // on); the +1 ensures it reaches 220. While growing it returns false and discards latched
        // keys, so presses during the wipe are ignored. Once open, it draws the full box at x 50
        // to 270 and y 10 to 230.
        if (wipeSize < 220) {
            wipeSize += (220 - wipeSize) / 5 + 1;
            graphics.setColor(0);
            graphics.fillRect(centerX - (wipeSize >> 1), centerY - (wipeSize >> 1), wipeSize, wipeSize);
            graphics.setColor(0x96fffe);
            graphics.drawRect(centerX - (wipeSize >> 1), centerY - (wipeSize >> 1), wipeSize, wipeSize);
            boxSprite.setFrame(0);
            boxSprite.setPosition(centerX - (wipeSize >> 1), centerY - (wipeSize >> 1));
            boxSprite.paint(graphics);
            boxSprite.setFrame(1);
            boxSprite.setPosition(centerX + (wipeSize >> 1) - 7, centerY - (wipeSize >> 1));
            boxSprite.paint(graphics);
            boxSprite.setFrame(2);
            boxSprite.setPosition(centerX - (wipeSize >> 1), centerY + (wipeSize >> 1) - 7);
            boxSprite.paint(graphics);
            boxSprite.setFrame(3);
            boxSprite.setPosition(centerX + (wipeSize >> 1) - 7, centerY + (wipeSize >> 1) - 7);
            boxSprite.paint(graphics);
            getKeyStates();
            return false;
        }
        graphics.setColor(0);
        graphics.fillRect(centerX - 110, centerY - 110, 220, 220);
        graphics.setColor(0x96fffe);
        graphics.drawRect(centerX - 110, centerY - 110, 220, 220);
        boxSprite.setFrame(0);
        boxSprite.setPosition(centerX - 110, centerY - 110);
        boxSprite.paint(graphics);
        boxSprite.setFrame(1);
        boxSprite.setPosition(centerX + 110 - 7, centerY - 110);
        boxSprite.paint(graphics);
        boxSprite.setFrame(2);
        boxSprite.setPosition(centerX - 110, centerY + 110 - 7);
        boxSprite.paint(graphics);
        boxSprite.setFrame(3);
        boxSprite.setPosition(centerX + 110 - 7, centerY + 110 - 7);
        boxSprite.paint(graphics);
        return true;
    }

    // splits text into wrappedLines; '~' forces a line break. Returns the number of lines.
    private int wrapText(String text, int maxWidth, int indent) {
        // Line width is estimated as characters times the fixed charWidth of 10, so maxWidth 300
        // breaks at the 30th character. breakIndex and breakLength remember the last space or
        // punctuation mark. An overlong line is cut just after that mark and scanning resumes from
        // there. A line with no such mark is cut before the current character, which is processed
        // again.
        setFontMetrics(0);
        String line = "";
        // A fresh 150-entry array on each call, so entries past the new lineCount are null and
        // drawTextLines skips them.
        wrappedLines = new String[150];
        int lineIndex = 0;
        int breakIndex = 0;
        int breakLength = 0;
        int lineLength = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            lineLength++;
            int width = (line = line + text.charAt(i)).length() * charWidth;
            if (ch == ' ' || ch == '.' || ch == '!' || ch == '?' || ch == ',' || ch == '-'
                    || ch == '=') {
                breakIndex = i;
                breakLength = lineLength;
            }
            // '~' ends the current line and the '~' itself is dropped. A '~' that is the first
            // character of a line adds no line, so '~~' gives a single break and '~ ~' a line
            // holding just a space.
            if (ch == '~') {
                if (lineLength != 1) {
                    if (line.length() > 0) {
                        wrappedLines[lineIndex] = line.substring(0, line.length() - 1);
                    } else {
                        wrappedLines[lineIndex] = "";
                    }
                    lineIndex++;
                }
                line = "";
                lineLength = 0;
                breakLength = 0;
            }
            // The last character always enters this branch. When the remaining text fits, it is
            // stored whole and included in the returned count.
            if (width >= maxWidth || i >= text.length() - 1) {
                if (breakLength <= 0) {
                    if (width < maxWidth) {
                        wrappedLines[lineIndex] = line.substring(0, line.length());
                        return lineIndex + 1;
                    }
                    if (line.length() > 0) {
                        wrappedLines[lineIndex] = line.substring(0, line.length() - 1);
                    } else {
                        wrappedLines[lineIndex] = "";
                    }
                    i--;
                    lineIndex++;
                    line = "";
                    lineLength = 0;
                    breakLength = 0;
                } else {
                    if (width < maxWidth) {
                        wrappedLines[lineIndex] = line.substring(0, line.length());
                        return lineIndex + 1;
                    }
                    wrappedLines[lineIndex] = line.substring(0, breakLength);
                    i = breakIndex;
                    lineIndex++;
                    line = "";
                    lineLength = 0;
                    breakLength = 0;
                }
            }
        }
        return lineIndex;
    }

    // draws the visible page of wrappedLines starting at scrollOffset
    private void drawTextLines(int x, int y, int anchor, int spacing, int color, int areaHeight) {
        // Rows are lineHeight + 4 apart, and linesPerPage is how many rows fit in areaHeight.
        // Entries of wrappedLines past the text are null and skipped. Text is drawn in white,
        // centred on x.
        int lineStep = lineHeight + 4;
        linesPerPage = areaHeight / lineStep;
        for (int line = scrollOffset; line < scrollOffset + linesPerPage; line++) {
            if (wrappedLines[line] != null) {
                graphics.setColor(0xffffff);
                graphics.drawString(wrappedLines[line], x, y + (line - scrollOffset) * lineStep, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Undoes the current translation so the icons stay at the screen's bottom corners during play
     * as well as on menus. A null image leaves that corner empty.
     */
    private static void drawSoftKeys(Image left, Image right) {
        int screenX = -graphics.getTranslateX();
        int screenY = -graphics.getTranslateY();
        if (left != null) {
            graphics.drawImage(left, screenX + 2, screenY + screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            graphics.drawImage(right, screenX + screenWidth - 2, screenY + screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void startLevel() {
        // Starts loading the layers for the current level on a separate Timer every 75 ms. It sets
        // levelWidth to 3840 for levels 1 to 3 and 480 for the boss; other level values keep the
        // previous width. setupLevel, run later from state 4, depends on this width.
        if (level == 4) {
            layers = new Layer[1];

        } else {
            layers = new Layer[3];
        }

        // loads the level layers in the background
        loaderTask = new LevelLoaderTask(layers);
        loaderTimer = new Timer();
        loaderTimer.scheduleAtFixedRate(loaderTask, 0L, 75L);

        switch (level) {
            case 1:
            case 2:
            case 3:
                levelWidth = 3840;
                break;
            case 4:
                levelWidth = 480;
                break;
            default:
                break;
        }
        player.setStage(level);
    }

    private void drawBackground() {

        int oldTranslateX = -(graphics.getTranslateX());
        int oldTranslateY = -(graphics.getTranslateY());

        // The clip is set to the visible screen in world coordinates. Levels 1 and 3 draw three
        // copies of one image, starting at x 0, 1280 and 2560. Other levels draw only the layers
        // whose bounds, at 16 pixels per tile, meet the view: a layer at x 0 with 240 columns
        // spans 0 to 3840.
        graphics.setClip(oldTranslateX, oldTranslateY, screenWidth, screenHeight);
        if (level == 4) {
            // The boss level has one layer, drawn from the view's top-left corner.
            layers[0].draw(graphics, -graphics.getTranslateX(), -graphics.getTranslateY());

        } else if (level == 1) {
            for (int i = 0; i < 3; i++) {
                graphics.drawImage(level1Background,
                        i * 1280,
                        0, 0);
            }

        } else if (level == 3) {
            for (int i = 0; i < 3; i++) {
                graphics.drawImage(level3Background,
                        i * 1280,
                        0, 0);
            }
        } else {

            int clipRightEdge = oldTranslateX + screenWidth;
            int clipBottomEdge = oldTranslateY + screenHeight;
            for (int i = layers.length - 1; i >= 0; i--) {
                if (layers[i] != null) {

                    // only draw layers that overlap the visible area
                    int pLeft = layers[i].getX();

                    int pRight = pLeft + ((layers[i].getTileCols()) << 4);
                    int pTop = layers[i].getY();

                    int pBottom = pTop + ((layers[i].getTileRows()) << 4);

                    if ((pLeft < clipRightEdge) && (pTop < clipBottomEdge) &&
                            (pRight > oldTranslateX) && (pBottom > oldTranslateY)) {
                        layers[i].draw(graphics, oldTranslateX, oldTranslateY);
                    }

                }
            }

        }
    }

    static int randomInt(int Range) {
        // A linear congruential step kept to 24 bits. The top 16 of those bits, 0 to 65535, are
        // reduced modulo Range, giving 0 to Range - 1. A Range of 0 throws ArithmeticException.
        return ((rngSeed = rngSeed * -554899859 + 11 & 0xffffff) >>> 8) % Range;
    }

    private static int randomSigned(int Range) {
        // The same step, taken modulo 2 * Range and shifted down by Range, so randomSigned(50)
        // gives -50 to 49.
        return ((rngSeed = rngSeed * -554899859 + 11 & 0xffffff) >>> 8) % (Range << 1) - Range;
    }
}
