/*
 * Runs one sprite fighter of a side-scrolling brawler, either the key-driven player or a
 * computer-driven enemy, as a tick-by-tick state machine. Each tick a caller passes key bits to
 * handleInput, or lets trackTarget or chooseAction pick them for an enemy. handleInput decodes the
 * keys, moves the sprite against the collision boxes built by setStage, and switches frame
 * sequences. Attacks run through playAction and fireShot, and blows land through takeHit, takeShot
 * or approachTarget, which lower health and call onKilled at zero. The static attack fields and
 * collision boxes are shared by every fighter, so setStage must have run once, on any fighter,
 * before anything moves.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Logic states held in state are 0 idle, 1 walking, 2 crouched, 4 falling, 5 dying and 6
 * attacking; 3 is never set. A negative kind takes the player branches wherever the code tests
 * kind > 0, including the player attack table in playAction. The static enemySide is read only for
 * the player (kind 0) in handleInput: a negative value blocks walking left and a positive one
 * blocks walking right, and onKilled sets it back to 0 when the player dies.
 */
final class Fighter extends Sprite {

	// -- state --------------------------------------------------------------
	static int   enemySide;
	/**
	 * The attack being played, shared by all fighters: -1 is fire toward the back, 2 fire toward
	 * the front, 1 plain fire, 3 fire with up or down or from a crouch, 4 a throw and 0 none.
	 * playAction writes it for kinds of zero or below, and takeHit and takeShot read it to set
	 * damage and decide whether a crouch dodges.
	 */
	static int   attackState;
	/**
	 * Shared flag set by takeHit whenever an enemy is struck. While it is set, a player attack
	 * keeps advancing instead of switching, and chooseAction only steps the animation instead of
	 * closing in. It is cleared when a player attack ends, when the player lands from an airborne
	 * attack, or when the player dies.
	 */
	static boolean attacked;

	/**
	 * Set by GameScreen once this attack has hurt the player; cleared when an attack sequence wraps
	 * and on death.
	 */
	boolean attackLanded; // cleared whenever an attack animation finishes

	/**
	 * Starts at 50 and reset restores 50. takeShot removes 4 and takeHit removes 5 from the
	 * player, so ten takeHit blows kill the player: after nine of them health is 5.
	 */
	int     health      = 50;
	int     state;           // current logic state
	boolean facingRight;     // direction the sprite faces
	// airborne: falling after an attack started in mid-air.
	// jumping: the fighter is in the rising part of a jump.
	private boolean airborne;
	private boolean jumping;
	/**
	 * True while crouched or during a crouched blow. fireShot aims an enemy's shot lower while it
	 * is set, and takeShot never hurts a crouching enemy.
	 */
	public boolean crouching;
	/**
	 * A fire throw needs this above zero, and each player shot launched with hitPending at 1 takes
	 * one off, so five throws use it up.
	 */
	public int      lives = 5;
	public boolean seenOnScreen;
	
	// jump arc (step index → sprite Y offset)
	private int   jumpStep    = 0;
	/**
	 * Only the first five entries are read, lifting the sprite 12+12+12+10+7 = 53 pixels over five
	 * ticks before the fall starts.
	 */
	private int[] jumpHeights = {12, 12, 12, 10, 7, 5, 3, 1};

	// horizontal movement (step index → pixel offset each tick)
	private int   stepIndex  = 0;
	/**
	 * Pixels moved per tick, indexed by stepIndex, which rises by one on each walking tick up to
	 * the last entry. The player therefore walks 1, then 3, then 6 pixels per tick.
	 */
	private int[] stepOffsets = {0, 1, 3, 6};

	// fall velocity
	private int   fallSpeed  = 0;

	// ---- Animation frame sequences ----
	// each state uses a sequence of Sprite frames drawn with nextFrame()/setFrameSequence()
	private int[] idleFrames    = {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1};
	/**
	 * onKilled replaces this for enemy kinds 1 to 4. The dying code in handleInput, trackTarget
	 * and chooseAction treats the frames as finished once the frame index reaches this array's
	 * last entry.
	 */
	private int[] dyingFrames	= {27, 27, 28, 28, 29, 29};
	private int[] walkFrames    = {3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
	private int[] crouchFrames  = {2};
	private int[] fallFrames    = {10};
	private int[] jumpFrames    = {10};
	/**
	 * Kind 1's standing attack. trackTarget fires kind 1's shot when this 20-entry sequence
	 * reaches index 15, its length minus five.
	 */
	private int[] specialFrames = {1, 1, 2, 2, 2, 9, 9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10};
	/**
	 * The player's standing throw. handleInput launches the shot when the frame index reaches 4,
	 * the length minus four.
	 */
	private int[] throwFrames   = {19, 19, 20, 20, 20, 21, 21, 21};

	// -- size / type --------------------------------------------------------
	int     width;
	/**
	 * Frame size passed to the constructor. The collision tests, the shot origins and the flip
	 * offset in escapeOverlap are all measured from these values rather than from the image.
	 */
	int     height;
	private int kind;            // fighter type (0 = player, >0 = enemy index)
	int     hitPending;   // set to 1 when a shot is about to be fired

	private boolean initialized;

	// -- collision boxes ----------------------------------------------------
	private static int[] hitX;
	/**
	 * Together with hitX, these hold the collision boxes shared by every fighter and replaced by
	 * setStage: index 0 is the left wall, 1 the right wall and 2 the floor strip.
	 */
	private static int[] hitY;
	private static int[] hitW;
	private static int[] hitH;

	// -- projectile ---------------------------------------------------------
	int     shotX;
	int     shotY;
	int     shotTick;
	/**
	 * fireShot fills the shot fields: the launch position, a tick counter reset to 0, this
	 * in-flight flag and the direction captured at launch, so turning afterwards does not turn the
	 * shot.
	 */
	boolean shotFired;
	boolean shotFacing;
	/**
	 * Must be true for plain fire to throw rather than strike; nothing in this class changes it.
	 */
	boolean canThrow = true;
	/**
	 * Counts the hide and show ticks after the dying frames end; each earlier dying tick sets it
	 * back to 0.
	 */
	private int    blinkCount;

	/**
	 * Picks the frame sequences for the kind, then starts idle and facing right. Kinds 1 to 4
	 * override the idle, walk, fall and crouch frames, and kind 1 also gets a fifth walk step of 8
	 * pixels. Kind -10 changes only the idle frames, other negative kinds change idle, walk and
	 * fall, and any other kind keeps the defaults. Writes such as fallFrames[0] change arrays that
	 * belong to this instance alone.
	 */
	Fighter(Image image, int w, int h, int enemyType) {
		super(image, w, h);
		kind    = enemyType;
		width        = w;
		height       = h;
		facingRight  = true;
		crouching    = false;

		if (kind > 0) {
			switch (kind) {
			case 1:
				idleFrames   = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
				fallFrames[0] = 0;
				walkFrames   = new int[]{3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
				crouchFrames = new int[]{2};
				crouching    = false;
				stepOffsets  = new int[]{0, 1, 3, 6, 8};
				break;
			case 2:
				idleFrames   = new int[]{0, 0, 0, 0};
				fallFrames[0] = 0;
				walkFrames   = new int[]{4, 5, 6, 7, 8, 9};
				crouchFrames[0] = 3;
				break;
			case 3:
				idleFrames   = new int[]{0, 0, 0};
				fallFrames[0] = 0;
				walkFrames   = new int[]{3, 4, 5, 6, 7, 8};
				crouchFrames[0] = 2;
				break;
			case 4:
				idleFrames   = new int[]{0, 0, 0, 1, 1, 1};
				fallFrames[0] = 6;
				walkFrames   = new int[]{3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
				crouchFrames[0] = 2;
				break;
			}
		} else if (kind < 0) {
			if (kind == -10) {
				idleFrames = new int[]{0, 1, 2, 3};
			} else {
				fallFrames[0] = 0;
				idleFrames = new int[]{3, 3, 3, 4, 4};
				walkFrames = new int[]{5, 6, 7, 8, 9};
			}
		}
		state = 0;
		setFrameSequence(idleFrames);

		// Any kind of zero or below, the player kind 0 included, counts as seen from the start;
		// GameScreen marks an enemy once it is drawn, and only seen enemies are hit by a stone.
		if (enemyType > 0) {
			seenOnScreen = false;
		} else {
			seenOnScreen = true;
		}

		initialized = false;
	}

	// -- stage collision setup ----------------------------------------------
	// Sets up the world-object collision boxes for the current level.

	final void setStage(int stage) {
		// Builds three boxes for all fighters: two 16-pixel walls and a 16-pixel-high floor
		// starting at x 16. Only the floor's top differs by stage: screenHeight - 28 on stage 1, -
		// 18 on stage 3, - 20 on stage 4, - 32 otherwise, and a fixed 219 on stage -1. Stage -1
		// also puts the walls at x 32 and screenWidth - 32 instead of 0 and levelWidth.
		switch (stage) {
		case -1: {
			int[] hx = {32, GameScreen.screenWidth - 32, 16};
			int[] hy = {0,  0,                       219};
			int[] hw = {16, 16,                  GameScreen.screenWidth};
			int[] hh = {GameScreen.screenHeight,    GameScreen.screenHeight,  16};
			hitX = hx; hitY = hy; hitW = hw; hitH = hh;
		} break;
		case 1: {
			int[] hx = {0,                      GameScreen.levelWidth, 16};
			int[] hy = {0,                      0,                  GameScreen.screenHeight - 48 + 5 + 15};
			int[] hw = {16,                     16,                 GameScreen.levelWidth};
			int[] hh = {900,                    GameScreen.screenHeight,   16};
			hitX = hx; hitY = hy; hitW = hw; hitH = hh;
		} break;
		case 3: {
			int[] hx = {0,                      GameScreen.levelWidth, 16};
			int[] hy = {0,                      0,                  GameScreen.screenHeight - 48 + 5 + 25};
			int[] hw = {16,                     16,                 GameScreen.levelWidth};
			int[] hh = {900,                    GameScreen.screenHeight,   16};
			hitX = hx; hitY = hy; hitW = hw; hitH = hh;
		} break;
		case 4: {
			int[] hx = {0,                      GameScreen.levelWidth, 16};
			int[] hy = {0,                      0,                  GameScreen.screenHeight - 48 + 28};
			int[] hw = {16,                     16,                 GameScreen.levelWidth};
			int[] hh = {900,                    GameScreen.screenHeight,   16};
			hitX = hx; hitY = hy; hitW = hw; hitH = hh;
		} break;
		default: {
			int[] hx = {0,                      GameScreen.levelWidth, 16};
			int[] hy = {0,                      0,                  GameScreen.screenHeight - 32};
			int[] hw = {16,                     16,                 GameScreen.levelWidth};
			int[] hh = {900,                    GameScreen.screenHeight,   16};
			hitX = hx; hitY = hy; hitW = hw; hitH = hh;
		} break;
		}
		setVisible(true);
	}

	// Returns index of the last-listed collision box overlapping this fighter, or -1
	private int findCollidingBox() {
		// Only the middle half of the sprite's width counts. With width 48 at x 100 the tested
		// span is 112 to 136, over the full height. Every comparison is strict, so edges that
		// merely touch do not overlap.
		int myLeft   = getX() + width / 4;
		int myRight  = myLeft + width / 2;
		int myTop    = getY();
		int myBottom = myTop + height;

		// Scanning downward returns the highest-indexed hit, so a fighter touching both a wall and
		// the floor gets the floor, index 2.
		for (int i = hitX.length - 1; i >= 0; i--) {
			int bx = hitX[i];
			int by = hitY[i];
			int br = bx + hitW[i];
			int bb = by + hitH[i];

			if (bx < myRight && by < myBottom && br > myLeft && bb > myTop) {
				return i;
			}
		}
		return -1;
	}

	// -- reset --------------------------------------------------------------
	// Place fighter in its starting position and reset all state

	final void reset() {
		// Restores full health and an idle, right-facing pose; lives, stepIndex, jumping and the
		// shot fields keep their values.
		health = 50;
		if (!facingRight) {
			setTransform(Sprite.TRANS_NONE);
			facingRight = true;
		}
		state = 0;
		setFrameSequence(idleFrames);

		// The player and negative kinds are neither moved nor made visible here.
		if (kind > 0) {
			setVisible(true);
			// Enemy-specific starting position offset
			switch (kind) {
			// The offset is added to the current x, so each reset, including trackTarget's
			// respawn, moves the enemy that much further right. Kind 4 is not moved.
			case 1:  setPosition(getX() + 350, getY()); break;
			case 2:  setPosition(getX() + 300, getY()); break;
			case 3:  setPosition(getX() + 400, getY()); break;
			default: break;
			}
			// If the shifted enemy overlaps a box, it is set standing on that box's top edge.
			int overlap = findCollidingBox();
			if (overlap >= 0) {
				setPosition(getX(), hitY[overlap] - height);
			}
		}
	}

	/**
	 * Enters the dying state 5; handleInput, trackTarget or chooseAction then play the dying
	 * frames and the blinking. Enemy kinds 1 to 4 get their own dying frames. Any other enemy kind
	 * stays on whatever sequence it had.
	 */
	final void onKilled(boolean hurt) {
		if (kind > 0) {
			state = 5;
			try {
				// A sound that is already playing is not restarted.
				if (GameScreen.volume > 0 && GameScreen.sounds[2].getState() != Player.STARTED) GameScreen.sounds[2].start();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}

			switch (kind) {
			case 1:
				dyingFrames = new int[]{11, 12, 12, 13, 13, 13};
				setFrameSequence(dyingFrames);
				return;
			case 2:
				dyingFrames = new int[]{16, 16, 17, 17, 18, 18};
				setFrameSequence(dyingFrames);
				return;
			case 3:
				dyingFrames = new int[]{12, 13, 13, 14, 14};
				setFrameSequence(dyingFrames);
				return;
			case 4:
				dyingFrames = new int[]{11, 11, 12, 12, 12, 13, 13, 13};
				setFrameSequence(dyingFrames);
				break;
			}
		} else {
			// A player killed while jumping or falling is put at the fixed height screenHeight -
			// 130 instead of being left in the air.
			if (jumping || state == 4) {
				setPosition(getX(), GameScreen.screenHeight - 130);
			}
			state = 5;
			setFrameSequence(dyingFrames);
			health = 0;
			// The player's death clears the shared attack fields, which every enemy reads as well.
			enemySide = 0;
			attackState = 0;
			attacked    = false;
			attackLanded = false;
		}
	}

	// -- animation / physics ------------------------------------------------

	// Flips the sprite and pushes it out of any box it overlaps afterwards.
	private void escapeOverlap() {
		// Called right after facingRight changes. setTransform keeps the sprite's reference pixel
		// fixed, which shifts its left edge by about a frame width, and the opposite move by width
		// cancels that shift. The loop then steps one pixel at a time toward the new facing until
		// no box overlaps.
		if (facingRight) {
			setTransform(Sprite.TRANS_NONE);
			move(-width, 0);
			while (findCollidingBox() >= 0) move(1, 0);
		} else {
			setTransform(Sprite.TRANS_MIRROR);
			move(width, 0);
			while (findCollidingBox() >= 0) move(-1, 0);
		}
	}

	// Advances horizontal movement by one animation step.
	private void moveSideways(boolean toRight) {
		// Turning mid-move restarts the speed at step 0 and flips the sprite through
		// escapeOverlap. A horizontal step that would end inside a box is undone in full, so a
		// fighter against a wall stays where it is.
		if (toRight != facingRight) {
			facingRight = toRight;
			stepIndex   = 0;
			escapeOverlap();
		}

		if (toRight) {
			// Move right
			move(stepOffsets[stepIndex], 0);
			if (findCollidingBox() >= 0) {
				move(-stepOffsets[stepIndex], 0);
			}
		} else {
			// Move left
			if (kind == 1 && getX() <= 10) {
				// Kind 1 at x 10 or less is first fed a right key through handleInput, and then
				// this left step still runs.
				handleInput(GameCanvas.RIGHT_PRESSED);
			}
			move(-stepOffsets[stepIndex], 0);
			if (findCollidingBox() >= 0) {
				move(stepOffsets[stepIndex], 0);
			}
		}

		// Rising part of the jump arc
		if (jumping) {
			// While rising, each call lifts the sprite by the next jumpHeights entry and returns
			// before any ground test. After five steps the jump ends and control falls through to
			// the fall transition below.
			if (jumpStep < 5) {
				move(0, -jumpHeights[jumpStep]);
				int hit = findCollidingBox();
				if (hit >= 0) {
					// Hit ceiling — snap below the blocking object.
					setPosition(getX(), hitY[hit] + hitH[hit]);
					jumping    = false;
					jumpStep   = 0;
					fallSpeed  = 0;
					state      = 4;              // will switch to fall on next tick
					setFrameSequence(fallFrames);
					return;
				}
				jumpStep++;
				return;
			}
			// Jump arc fully consumed
			jumping   = false;
			jumpStep  = 0;
		} else {
			// Ground check
			int hit = findCollidingBox();
			// On the ground, a fighter that already overlaps a box is set on that box's top.
			// Otherwise a one-pixel probe downward checks whether floor is still underneath, and a
			// fall starts only when there is none.
			if (hit >= 0) {
				setPosition(getX(), hitY[hit] - height);
				return;
			}
			move(0, 1);
			if (findCollidingBox() >= 0) {
				move(0, -1);
				return;
			}
		}

		// Transition to fall state
		fallSpeed = 0;
		// Reached when the jump arc is spent or no floor is found; the fall starts at speed 0, and
		// handleInput adds 2 per tick.
		state     = 4;

		setFrameSequence(fallFrames);
	}

	// -- input state machine ------------------------------------------------
	// inputCode holds GameCanvas key-state bits.

	final boolean handleInput(int inputCode) {
		// Runs one tick and returns true only when a dying fighter has finished its frames and its
		// blinking; every other path returns false.
		int inputType;
		// With 15 blink ticks the sprite is hidden on ticks 0, 2 and so on up to 14, and shown on
		// the odd ones, so it is hidden when true is returned.
		if (state == 5) {
			// Dying — advance animation, then blink
			if (getFrame() < dyingFrames.length - 1) {
				nextFrame();
				blinkCount = 0;
			} else {
				if (blinkCount < 15) {
					if (blinkCount % 2 == 0) {
						setVisible(false);
					} else {
						setVisible(true);
					}
					blinkCount++;
				} else {
					return true; // dying animation done
				}
			}
			return false;
		}

		// On stage 3 an idle player starts falling when there is no ground below
		if (GameScreen.level == 3 && kind == 0 && state == 0) {
			// Any box overlapping the 5-pixel probe counts as ground, and in that case the sprite
			// is moved back up.
			move(0, 5);
			if (findCollidingBox() < 0) {
				fallSpeed = 0;
				state     = 4;
				setFrameSequence(fallFrames);
				return false;
			}
			move(0, -5);
		}

		// Decode the keys: 0 left, 1 right, 2 up, 3 down, 4 up+left, 5 up+right,
		// 6 fire, 7 fire+up, 8 fire+down, 9 fire+left, 10 fire+right, -1 none
		if ((inputCode & GameCanvas.FIRE_PRESSED) != 0) {
			// Fire outranks the directions, and with fire held, up is checked before left, right
			// and down; fire with left and up decodes as 7.
			inputType = (inputCode & GameCanvas.UP_PRESSED) != 0 ? 7
					: (inputCode & GameCanvas.LEFT_PRESSED) != 0 ? 9
					: (inputCode & GameCanvas.RIGHT_PRESSED) != 0 ? 10
					: (inputCode & GameCanvas.DOWN_PRESSED) != 0 ? 8 : 6;
		} else if ((inputCode & GameCanvas.UP_PRESSED) != 0) {
			if ((inputCode & GameCanvas.LEFT_PRESSED) != 0) {
				// While enemySide is negative the player cannot walk left: facing right it turns
				// into a fire+left attack, facing left it is ignored.
				if (kind == 0 && enemySide < 0) inputType = facingRight ? 9 : -1;
				else                            inputType = 4;
			} else if ((inputCode & GameCanvas.RIGHT_PRESSED) == 0) {
				inputType = 2;
			} else if (kind != 0 || enemySide <= 0) {
				inputType = 5;
			} else {
				// While enemySide is positive, right works the same way in reverse; at exactly
				// zero both directions move normally.
				inputType = facingRight ? -1 : 10;
			}
		} else if ((inputCode & GameCanvas.LEFT_PRESSED) != 0) {
			if (kind == 0 && enemySide < 0) inputType = facingRight ? 9 : -1;
			else                            inputType = 0;
		} else if ((inputCode & GameCanvas.RIGHT_PRESSED) != 0) {
			// Enemies and negative kinds ignore enemySide entirely.
			if (kind != 0 || enemySide <= 0) {
				inputType = 1;
			} else {
				inputType = facingRight ? -1 : 10;
			}
		} else if ((inputCode & GameCanvas.DOWN_PRESSED) != 0) {
			inputType = 3;
		} else {
			inputType = -1;
		}

		// An attack in progress owns the tick. Movement keys are ignored, except that the player
		// may switch to another directed attack.
		if (state == 6) {
			if (airborne) {
				// Attack started in mid-air — fall until landing
				fallSpeed += 2;
				move(0, fallSpeed);
				int hit = findCollidingBox();
				// With speed growing by 2 per tick, the sprite has dropped 2, 6, 12 and then 20
				// pixels. Landing sets it on the box and ends the attack, clearing the shared
				// attack fields.
				if (hit >= 0) {
					setPosition(getX(), hitY[hit] - height);
					fallSpeed = 0;
					stepIndex = 0;
					state     = 0;
					setFrameSequence(idleFrames);
					airborne       = false;
					attacked      = false;
					attackState = 0;
				}
			} else {
				// Attack animation — advance, or chain into a new player attack
				if (kind != 0 || inputType <= 6 || attacked) {
					// Player inputs 7 to 10 switch the attack through playAction unless attacked
					// is set; any other input, and every enemy, just advances the current
					// sequence.
					nextFrame();
					// For the 8-entry throwFrames, the shot leaves at index 4.
					if (attackState == 4 && getFrame() == throwFrames.length - 4) {
						hitPending = 1;
						fireShot();
					}
					// A frame index of 0 after nextFrame means the sequence wrapped, so the attack
					// has played once.
					if (getFrame() == 0) {
						state = 0;
						setFrameSequence(idleFrames);
						if (kind == 0) {
							attacked     = false;
							attackState = 0;
						}
					}
				} else {
					playAction(inputType);
				}
			}
			return false;
		}

		// Movement handling runs for directions or no key, and for any key while a jump is rising,
		// so fire during a jump starts no attack.
		if (jumping || inputType < 6) {
			switch (state) {
			case 1: // walking
				switch (inputType) {
				case 4: // up + left
					if (!jumping) {
						jumping = true;
						setFrameSequence(jumpFrames);
					}
					// fall through
				case 0: // left
					// Mid-jump, the direction keys do not steer: the jump keeps its facing and its
					// speed is cut to step 3. On the ground the speed rises one step per tick up
					// to the last entry, and the sprite walks left, turning first if it faced
					// right.
					if (jumping) {
						if (stepIndex > 3) stepIndex--;
						crouching = false;
						moveSideways(facingRight);
					} else {
						stepIndex++;
						if (stepIndex >= stepOffsets.length) stepIndex = stepOffsets.length - 1;
						moveSideways(false);
						crouching = false;
						nextFrame();
					}
					break;
				case 5: // up + right
					if (!jumping) {
						jumping = true;
						setFrameSequence(jumpFrames);
					}
					// fall through
				case 1: // right
					if (jumping) {
						if (stepIndex > 3) stepIndex--;
						crouching = false;
						moveSideways(facingRight);
					} else {
						stepIndex++;
						if (stepIndex >= stepOffsets.length) stepIndex = stepOffsets.length - 1;
						crouching = false;
						moveSideways(true);
						nextFrame();
					}
					break;
				case 3: // down — crouch
					if (!jumping) {
						state     = 2;
						crouching = true;
						setFrameSequence(crouchFrames);
					}
					break;
				case 2: // up — start jump arc
					if (jumping) {
						if (stepIndex > 3) stepIndex--;
						moveSideways(facingRight);
					} else {
						jumping = true;
						crouching = false;
						setFrameSequence(jumpFrames);
					}
					break;
				default:
					// With no key, a moving fighter slows by one step per tick; from full speed
					// the player moves 3, then 1, then 0 pixels before going idle. A rising jump
					// carries on.
					if (stepIndex > 0) {
						stepIndex--;
						moveSideways(facingRight);
						nextFrame();
					} else if (jumping) {
						moveSideways(facingRight);
					} else {
						state = 0;
						setFrameSequence(idleFrames);
					}
				}
				break;

			case 0: // idle state — handles movement start
				switch (inputType) {
				// Starting to walk only turns the sprite and switches to the walk frames; the
				// first step is taken on the next tick, in the walking state.
				case 0: 
					if (facingRight) {
						facingRight = false;
						stepIndex   = 0;
						escapeOverlap();
					}
					state = 1;
					setFrameSequence(walkFrames);
					break;
				case 1:
					if (!facingRight) {
						facingRight = true;
						stepIndex   = 0;
						escapeOverlap();
					}
					state = 1;
					setFrameSequence(walkFrames);
					break;
				case 3:
					state     = 2;
					crouching = true;
					setFrameSequence(crouchFrames);
					break;
				case 2: // up — start jump
				case 4:
				case 5:
					// A jump that turns sets stepIndex to 4, and the walking state cuts it back to
					// 3 before its first move, so the jump starts at step 3. A straight jump keeps
					// the current step.
					if (!jumping) {
						// A jump with left or right held turns toward it, at jumping speed.
						if (inputType == 4) {
							if (facingRight) { facingRight = false; stepIndex = 4; escapeOverlap(); }
						} else if (inputType == 5) {
							if (!facingRight) { facingRight = true; stepIndex = 4; escapeOverlap(); }
						}
						state     = 1;
						jumping = true;
						setFrameSequence(jumpFrames);
					}
					break;
				default:
					nextFrame();
				}
				break;

			case 2: // crouched state
				// In a crouch, the opposite direction only turns, and the same direction stands up
				// into a walk; down or no key keeps the crouch.
				switch (inputType) {
				case 0:
					if (facingRight) {
						facingRight = false;
						stepIndex   = 0;
						escapeOverlap();
					} else {
						state = 1;
						setFrameSequence(walkFrames);
					}
					break;
				case 1: // right
					if (!facingRight) {
						facingRight = true;
						stepIndex   = 0;
						escapeOverlap();
					} else {
						state = 1;
						setFrameSequence(walkFrames);
					}
					break;
				case 2:
				case 4:
				case 5:
					state = 0;
					setFrameSequence(idleFrames);
					break;
				}
				break;

			case 4: // falling state
				// Speed grows by 2 per tick, and any walking speed carries the fall sideways.
				// Hitting a wall stops the sideways drift but not the fall.
				fallSpeed += 2;
				if (stepIndex > 0) {
					move(facingRight ? stepOffsets[stepIndex] : -stepOffsets[stepIndex], 0);
					if (findCollidingBox() >= 0) {
						move(facingRight ? -stepOffsets[stepIndex] : stepOffsets[stepIndex], 0);
						stepIndex = 0;
					}
				}
				move(0, fallSpeed);
				int hit = findCollidingBox();
				// Landing on any box sets the fighter on its top edge and returns it to idle, with
				// speed and step cleared.
				if (hit >= 0) {
					setPosition(getX(), hitY[hit] - height);
					fallSpeed = 0;
					stepIndex = 0;
					state     = 0;
					setFrameSequence(idleFrames);
					setPosition(getX(), hitY[hit] - height);
				}
				break;

			case 5: // dying animation
				if (getFrame() < dyingFrames.length - 1) nextFrame();
				break;
			}
		} else if (state != 4) {
			// Fire on the ground starts an attack. While falling, only the player can attack: a
			// one-frame strike that the airborne branch above finishes on landing.
			playAction(inputType);
		} else if (kind == 0) { // attack while falling
			airborne    = true;
			attackState = 1;
			setFrameSequence(new int[]{25});
			state = 6;
		}

		return false;
	}

	// Start the attack animation for the given decoded input.
	private void playAction(int inputType) {
		// Always leaves the fighter in attack state 6. Enemy kinds 1 to 3 pick their own sequence
		// and leave attackState alone, while kinds above 3 keep their current frames. Kinds of
		// zero or below choose from the decoded input and set the shared attackState.
		if (kind > 0) {
			// Enemy-specific attack animations
			switch (kind) {
			case 1:
				if (state == 2) {
					setFrameSequence(crouchFrames);
					crouching = true;
				} else {
					crouching = false;
					setFrameSequence(specialFrames);
				}
				break;
			case 2:
				setFrameSequence(new int[]{10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 13, 13, 14, 14, 14, 15, 15, 15});
				break;
			case 3:
				setFrameSequence(new int[]{9, 9, 9, 10, 10, 10, 11, 11, 11});
				break;
			}
		} else {
			// Player attacks
			switch (inputType) {
			case 10: // fire + right
				if (facingRight) {
					// Fire toward the facing side gives the forward blow (2), and toward the back
					// the backward blow (-1). Repeating the same blow does not restart its frames.
					if (attackState != 2) {
						setFrameSequence(new int[]{11, 12, 13, 13});
						attackState = 2;
					}
				} else {
					if (attackState != -1) {
						setFrameSequence(new int[]{14, 15, 15, 15});
						attackState = -1;
					}
				}
				break;
			case 9: // fire + left
				if (facingRight) {
					if (attackState != -1) {
						setFrameSequence(new int[]{14, 15, 15, 15});
						attackState = -1;
					}
				} else {
					if (attackState != 2) {
						setFrameSequence(new int[]{11, 12, 13, 13});
						attackState = 2;
					}
				}
				break;
			case 6: // fire
				// Fire throws only on levels below 4, with lives left, canThrow set and gameState
				// not 9. Otherwise it becomes a crouched low blow or a standing blow.
				if (GameScreen.level < 4 && lives > 0 && canThrow && GameScreen.gameState != 9) {
					// Shot — crouching uses the crouch frame, standing uses throwFrames
					if (state == 2) setFrameSequence(crouchFrames);
					else            setFrameSequence(throwFrames);
					attackState = 4;
					hitPending  = 1;
				} else if (state == 2) {
					crouching = true;
					setFrameSequence(new int[]{25, 25, 26, 26, 26});
					attackState = 3;
				} else {
					attackState = 1;
					// The shorter sequence needs a first draw of 80 or more and a second draw
					// under 3, for example 85 and then 2; all other draws give the longer
					// sequence.
					if (GameScreen.randomInt(100) < 80) {
						setFrameSequence(new int[]{22, 22, 23, 23, 24, 24, 24});
					} else if (GameScreen.randomInt(10) < 3) {
						setFrameSequence(new int[]{23, 23, 24, 24, 24});
					} else {
						setFrameSequence(new int[]{22, 22, 23, 23, 24, 24, 24});
					}
				}
				break;
			case 7: // fire + up
				if (attackState != 3) {
					setFrameSequence(new int[]{16, 16, 17, 17, 18, 18, 18});
					attackState = 3;
				}
				break;
			case 8: // fire + down
				if (attackState != 3) {
					setFrameSequence(new int[]{25, 25, 26, 26});
					attackState = 3;
				}
				break;
			}
			state = 6;
		}
		state = 6;
	}

	// -- fire shot ----------------------------------------------------------
	// Launches projectile in the direction the fighter is facing.

	private void fireShot() {
		// An enemy may relaunch while a shot is in flight; its shot starts just past its front
		// edge, and lower when crouched. The player fires only when no shot is in flight, from its
		// middle or left edge at one fifth of its height.
		if (kind > 0) {
			// Enemy projectile
			shotFired  = true;
			shotFacing = facingRight;
			shotTick   = 0;
			if (facingRight) {
				shotX = getX() + width;
			} else {
				shotX = getX() - 5;
			}
			if (crouching) {
				shotY = getY() + height / 2;
			} else {
				shotY = getY() + height / 4;
			}
		} else {
			// Player projectile
			if (!shotFired) {
				// Each player launch with hitPending at 1 uses up one of lives; the only call that
				// reaches here for the player sets hitPending to 1 first.
				if (hitPending == 1) lives--;
				shotFired  = true;
				shotFacing = facingRight;
				shotTick   = 0;
				if (facingRight) {
					shotX = getX() + width / 2;
				} else {
					shotX = getX();
				}
				shotY = getY() + height / 5;
			}
		}
	}

	// -- overlap test -------------------------------------------------------
	// Returns true if this fighter's rectangle overlaps the given rectangle

	final boolean overlapsRect(int left, int top, int right, int bottom) {
		// Uses the full sprite width, unlike findCollidingBox's middle half, and the edges must
		// cross, not merely touch. The arguments are edge coordinates, not a width and height.
		int rx = getX();
		int ry = getY();
		int rw = getX() + width;
		int rh = getY() + height;
		return (rx < right && ry < bottom && rw > left && rh > top);
	}

	// -- tracking logic -----------------------------------------------------
	// Enemy AI for types 1-3: moves and attacks relative to the hero's X position.

	final void trackTarget(int targetX, boolean heroEngaged) {
		// For kind 1 the specialFrames test matches frame index 15, so the shot leaves late in its
		// standing attack.
		if (kind == 1 && (getFrame() == crouchFrames.length - 5 || getFrame() == specialFrames.length - 5)) {
			fireShot();
		}

		// A dead enemy blinks for 10 ticks after its dying frames, and then reset revives it at
		// full health.
		if (state == 5) {
			if (getFrame() < dyingFrames.length - 1) {
				nextFrame();
				blinkCount = 0;
			} else if (blinkCount < 10) {
				if (blinkCount % 2 == 0) {
					setVisible(false);
				} else {
					setVisible(true);
				}
				blinkCount++;
			} else {
				// Enemy respawns
				reset();
			}
			return;
		}

		// Kinds 2 and 3 spend their attack ticks here and return to idle when the sequence wraps;
		// kind 1 advances its attack frames inside its own branch.
		if (state == 6 && kind > 1) {
			nextFrame();
			if (getFrame() == 0) {
				state       = 0;
				setFrameSequence(idleFrames);
				attackLanded = false;
			}
			return;
		}

		switch (kind) {
		case 1: {
			int enemyX = getX();
			int enemyY = getY();
			// With the hero at x 100, the close zone runs from 100 to 212 and the wider zone from
			// 60 to 252. Any overlap with the enemy's full width counts as being in a zone.
			int leftDodgeX  = targetX - 40;
			int rightDodgeX = targetX + 112;
			int backThresh  = rightDodgeX + 40;
			int rand;
			if (enemyX <= 0) handleInput(GameCanvas.RIGHT_PRESSED);
			// In the close zone, kind 1 keeps walking the way it faces, passing the hero.
			if (overlapsRect(targetX, enemyY, rightDodgeX, enemyY + this.height)) {
				if (facingRight) {
					handleInput(GameCanvas.RIGHT_PRESSED);
				} else {
					handleInput(GameCanvas.LEFT_PRESSED);
				}
			} else if (overlapsRect(leftDodgeX, enemyY, backThresh, enemyY + this.height)) {
				// In the wider band, kind 1 walks on only if it is at least 16 pixels right of the
				// hero while facing right, or less than that while facing left. Otherwise it
				// finishes an attack in progress or draws from randomInt(5): 1 to 3 fire, 4
				// crouches and any other value does nothing.
				if (facingRight) {
					if (enemyX >= leftDodgeX + 56) {
						handleInput(GameCanvas.RIGHT_PRESSED);
					} else if (state == 6) {
						nextFrame();
						if (getFrame() == 0) {
							state       = 0;
							setFrameSequence(idleFrames);
							attackLanded = false;
						}
					} else {
						rand = GameScreen.randomInt(5);
						switch (rand) {
						case 1:
						case 2:
						case 3:
							handleInput(GameCanvas.FIRE_PRESSED);
							break;
						case 4:
							handleInput(GameCanvas.DOWN_PRESSED);
							break;
						}
					}
				} else {
					if (enemyX < leftDodgeX + 56) {
						handleInput(GameCanvas.LEFT_PRESSED);
					} else if (state == 6) {
						nextFrame();
						if (getFrame() == 0) {
							state       = 0;
							setFrameSequence(idleFrames);
							attackLanded = false;
						}
					} else {
						rand = GameScreen.randomInt(5);
						switch (rand) {
						case 1:
						case 2:
						case 3:
							handleInput(GameCanvas.FIRE_PRESSED);
							break;
						case 4:
							handleInput(GameCanvas.DOWN_PRESSED);
							break;
						}
					}
				}
			} else if (backThresh < enemyX) {
				// Outside both zones, kind 1 walks back toward the hero.
				handleInput(GameCanvas.LEFT_PRESSED);
			} else if (leftDodgeX > enemyX) {
				handleInput(GameCanvas.RIGHT_PRESSED);
			}
			break;
		}
		case 2:
		case 3: {
			int myX = getX();
			int myY = getY();
			int rangeRight = targetX + 60;
			// While heroEngaged is set, kinds 2 and 3 only shuffle sideways inside targetX - 60 to
			// targetX + 120, and they go idle outside that band.
			if (heroEngaged) {
				if (overlapsRect(targetX - 60, myY, rangeRight + 60, myY + height)) {
					if (myX < targetX + 30) handleInput(GameCanvas.LEFT_PRESSED);
					else                    handleInput(GameCanvas.RIGHT_PRESSED);
				} else {
					state = 0;
					setFrameSequence(idleFrames);
				}
			} else if (overlapsRect(targetX, myY, rangeRight, myY + height)) {
				// Inside targetX to targetX + 60, facing left, a close enemy keeps walking. A
				// farther one, on a draw under 3 of 10, jumps to the range's right end and
				// attacks; otherwise it crouches.
				if (facingRight) {
					if (myX < targetX + 30) {
						// Too close — step back past the hero, then attack.
						if (kind == 2) setPosition(targetX - 20, getY());
						else           setPosition(targetX - 30, getY());
						handleInput(GameCanvas.FIRE_PRESSED);
					} else {
						handleInput(GameCanvas.RIGHT_PRESSED);
					}
				} else {
					if (myX < targetX + 30) {
						handleInput(GameCanvas.LEFT_PRESSED);
					} else if (GameScreen.randomInt(10) < 3) {
						if (kind == 2) setPosition(rangeRight - 15, getY());
						else           setPosition(rangeRight - 20, getY());
						handleInput(GameCanvas.FIRE_PRESSED);
					} else {
						handleInput(GameCanvas.DOWN_PRESSED);
					}
				}
			} else if (rangeRight < myX) {
				// Otherwise the enemy chases the hero, and keeps its current direction when
				// neither side test applies.
				handleInput(GameCanvas.LEFT_PRESSED);
			} else if (targetX > myX) {
				handleInput(GameCanvas.RIGHT_PRESSED);
			} else {
				handleInput(facingRight ? GameCanvas.RIGHT_PRESSED : GameCanvas.LEFT_PRESSED);
			}
			break;
		}
		default:
			break;
		}
	}

	// -- movement AI --------------------------------------------------------
	// Picks the next move of a computer-controlled fighter from its health,
	// the hero's position and an optional spot to reach.

	final void chooseAction(int[] spot, Fighter hero, boolean inReach) {
		// Unlike trackTarget, a dead fighter here blinks for 15 ticks and then stays visible in
		// the dying state without reviving.
		if (state == 5) {
			// Dying — advance animation then blink
			if (getFrame() < dyingFrames.length - 1) {
				nextFrame();
				blinkCount = 0;
			} else if (blinkCount < 15) {
				if (blinkCount % 2 == 0) {
					setVisible(false);
				} else {
					setVisible(true);
				}
				blinkCount++;
			} else {
				setVisible(true);
			}
			return;
		}

		// Outside an attack, health picks the plan: below 25 with a spot it heads for the spot,
		// above 35 it closes in and strikes, and from 16 to 35 it mixes the spot, random hops and
		// strikes. At 15 or less it wanders with random jumps and crouches. For example, health 20
		// with no spot takes the 16-to-35 branch.
		if (state == 6) {
			nextFrame();
			if (getFrame() == 0) {
				state       = 0;
				setFrameSequence(idleFrames);
				attackLanded = false;
			}
		} else if (spot != null && health < 25) {
			// Low health: head for the spot
			if (overlapsRect(spot[0], spot[1], spot[0] + 22, spot[1] + 19)) {
				handleInput(GameCanvas.DOWN_PRESSED);
			} else if (spot[0] < this.getX()) {
				handleInput(GameCanvas.LEFT_PRESSED);
			} else {
				handleInput(GameCanvas.RIGHT_PRESSED);
			}
		} else if (health > 35) {
			if (!inReach) {
				// Walk toward the hero
				if (hero.getX() < this.getX()) {
					handleInput(GameCanvas.LEFT_PRESSED);
				} else {
					handleInput(GameCanvas.RIGHT_PRESSED);
				}
			} else if (attacked) {
				// attacked is the shared flag set whenever any enemy is struck, so a hit on any
				// enemy holds this fighter's strike.
				nextFrame();
			} else {
				approachTarget(hero);
			}
		} else if (health > 15) {
			if (!inReach) {
				if (spot != null) {
					if (overlapsRect(spot[0], spot[1], spot[0] + 22, spot[1] + 19)) {
						handleInput(GameCanvas.DOWN_PRESSED);
					} else if (spot[0] < this.getX()) {
						handleInput(GameCanvas.LEFT_PRESSED);
					} else {
						handleInput(GameCanvas.RIGHT_PRESSED);
					}
				} else if (GameScreen.randomInt(10) < 2) {
					// Out of reach with no spot, the fighter jumps on draws under 2 of 10 and
					// crouches otherwise.
					handleInput(GameCanvas.UP_PRESSED);
				} else {
					handleInput(GameCanvas.DOWN_PRESSED);
				}
			} else if (GameScreen.randomInt(20) < 5) {
				// Move away from the screen edges
				if (this.getX() < 50) {
					handleInput(GameCanvas.RIGHT_PRESSED);
				} else if (this.getX() > 400) {
					handleInput(GameCanvas.LEFT_PRESSED);
				} else if (this.facingRight) {
					handleInput(GameCanvas.RIGHT_PRESSED);
				} else {
					handleInput(GameCanvas.LEFT_PRESSED);
				}
			} else if (attacked) {
				nextFrame();
			} else {
				approachTarget(hero);
			}
		} else {
			// Very low health: random jumps and crouches, keep moving
			switch (GameScreen.randomInt(10)) {
			// A draw of 1 jumps and ends the tick. A draw of 2 to 4 crouches and still takes a
			// walking step, which from a crouch only turns or stands up into a walk.
			case 1:
				handleInput(GameCanvas.UP_PRESSED);
				return;
			case 2:
			case 3:
			case 4:
				handleInput(GameCanvas.DOWN_PRESSED);
				break;
			}
			if (this.getX() < 50) {
				handleInput(GameCanvas.RIGHT_PRESSED);
			} else if (this.getX() > 400) {
				handleInput(GameCanvas.LEFT_PRESSED);
			} else if (this.facingRight) {
				handleInput(GameCanvas.RIGHT_PRESSED);
			} else {
				handleInput(GameCanvas.LEFT_PRESSED);
			}
		}
	}

	// Turns toward the target, snaps next to it and starts a random melee
	// attack, damaging the target unless it is jumping.
	private void approachTarget(Fighter target) {
		// The fighter faces left when more than 27 pixels right of the target, otherwise right,
		// and is then placed 35 pixels from the target on that near side, with no box test. The
		// position is set outright after the flip, so no escapeOverlap is needed.
		if (target.getX() + 27 < getX()) {
			if (facingRight) {
				facingRight = false;
				setTransform(Sprite.TRANS_MIRROR);
			}
		} else if (!facingRight) {
			facingRight = true;
			setTransform(Sprite.TRANS_NONE);
		}
		if (facingRight) {
			setPosition(target.getX() - 35, getY());
		} else {
			setPosition(target.getX() + 35, getY());
		}

		// Damage is applied now, as the blow starts. A jumping target takes none, a crouching one
		// loses 1 only to blow 8, and a standing one loses 2 for blows 7 to 10 or 1 for blow 6.
		int combo = 6 + GameScreen.randomInt(5); // attack kinds 6-10
		// Against a crouching target, a draw under 3 of 10 switches to blow 8, the only blow that
		// hurts a crouch.
		if (target.state == 2 && GameScreen.randomInt(10) < 3) {
			combo = 8;
		}
		state = 6;

		if (!target.jumping) {
			if (target.state == 2) {
				// Crouching target is only hit by attack 8
				if (combo == 8) target.health--;
			} else {
				if (combo > 6) {
					target.health -= 2;
				} else {
					target.health--;
				}
			}
		}

		switch (combo) {
		case 6:
			// The three-frame opening needs a first draw of 60 or more and a second of 3 or more,
			// for example 70 and then 5.
			if (state != 2 && GameScreen.randomInt(100) >= 60 && GameScreen.randomInt(10) >= 3) {
				setFrameSequence(new int[]{9, 9, 9, 10, 10});
			} else {
				setFrameSequence(new int[]{9, 9, 10, 10, 10});
			}
			break;
		case 7:
			setFrameSequence(new int[]{9, 9, 10, 10, 10, 10});
			break;
		case 8:
			setFrameSequence(new int[]{9, 9, 9, 9, 10, 10, 10});
			break;
		case 9:
			if (facingRight) {
				setFrameSequence(new int[]{9, 9, 9, 10, 10, 10});
			} else {
				setFrameSequence(new int[]{9, 9, 10, 10, 10});
			}
			break;
		case 10:
			setFrameSequence(new int[]{9, 9, 10, 10, 10});
			break;
		}
	}

	// -- takeShot -----------------------------------------------------------
	// Applies a blade hit to this fighter unless it is avoided, and draws the
	// blade effect. Returns false if the hit missed.

	final boolean takeShot(boolean attackType, boolean facing) {
		// With attackType true the blow misses targets that are jumping or falling; with it false
		// it misses a crouched target unless the shared attackState is 3. When facing matches the
		// target's own facing the hit always lands. When they differ, a crouched target is
		// reported as hit but loses nothing and gets no effect. An enemy loses 25 and adds 15 to
		// the score, so it dies on the second hit from 50; the player loses 4.
		int centerX = this.getX() + 50;
		// Enemies avoid every shot while crouching.
		if (kind > 0 && crouching) {
			return false;
		}

		if ((jumping || state == 4) && attackType) {
			return false; // in the air
		}
		if (state == 2 && !attackType && attackState != 3) {
			return false; // crouching
		}

		int effectY;
		if (facing) {
			if (facingRight) {
				if (state == 2 || attackType) {
					effectY = this.getY() + 50;
				} else {
					effectY = this.getY() + 30;
				}
				if (kind > 0) {
					this.health -= 25;
					GameScreen.score   += 15;
				} else {
					this.health -= 4;
				}
			} else {
				if (state == 2) {
					return true; // crouching: no damage
				}
				if (attackType) {
					effectY = this.getY() + 50;
				} else {
					effectY = this.getY() + 30;
				}
				if (kind > 0) {
					this.health -= 25;
					GameScreen.score   += 15;
				} else {
					this.health -= 4;
				}
			}
		} else {
			if (!facingRight) {
				if (state == 2 || attackType) {
					effectY = this.getY() + 50;
				} else {
					effectY = this.getY() + 30;
				}
				if (kind > 0) {
					this.health -= 25;
					GameScreen.score   += 15;
				} else {
					this.health -= 4;
				}
			} else {
				if (state == 2) {
					return true; // crouching: no damage
				}
				if (attackType) {
					effectY = this.getY() + 50;
				} else {
					effectY = this.getY() + 30;
				}
				if (kind > 0) {
					this.health -= 25;
					GameScreen.score   += 15;
				} else {
					this.health -= 4;
				}
			}
		}

		if (this.health <= 0) {
			this.health = 0;
			this.onKilled(attackType);
		}

		// The blade effect is drawn at once onto the shared graphics, 50 pixels right of the
		// fighter's x.
		GameScreen.bladeSprite.setPosition(centerX, effectY);
		GameScreen.bladeSprite.paint(GameScreen.graphics);
		return true;
	}

	// -- takeHit ------------------------------------------------------------
	// Applies a hit from the current attack (attackState) to this fighter.
	// Returns false if the hit was avoided.

	final boolean takeHit(int attackX, boolean attackType) {
		// Damage depends on the shared attackState, the attack being played. Enemies dodge while
		// jumping and, unless attackState is 3, while crouched. The player avoids damage while
		// jumping or while attackState is nonzero, and otherwise loses 5.
		int centerX = this.getX() + 35;
		int centerY = this.getY() + 30;
		if (kind > 0) {
			if (jumping || (state == 2 && attackState != 3)) {
				return false;
			}

			// Sets the shared attacked flag, which keeps the player's attack running and holds
			// chooseAction's strikes.
			attacked = true;
			try {
				if (GameScreen.volume > 0 && GameScreen.sounds[1].getState() != Player.STARTED) GameScreen.sounds[1].start();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}

			// Attacks -1 and 2 add 15 to the score and cost 15 health, or 2 for kind 4; kind 1
			// loses 30 more on -1, so 45 in all. Attack 1 adds 5 and costs 8, or 1 for kind 4.
			// Attack 3 adds 25 and costs 20, or 4 for kind 4. A throw (4) or 0 changes neither,
			// yet still counts as a hit.
			switch (attackState) {
			case -1:
				if (kind == 1) {
					this.health -= 30;
				}
				// fall through
			case 2:
				GameScreen.score += 15;
				if (kind == 4) {
					this.health -= 2;
				} else {
					this.health -= 15;
				}
				break;
			case 1:
				GameScreen.score += 5;
				if (kind == 4) {
					this.health--;
				} else {
					this.health -= 8;
				}
				break;
			case 3:
				GameScreen.score += 25;
				if (kind == 4) {
					this.health -= 4;
				} else {
					this.health -= 20;
				}
				break;
			}

			// A walking enemy keeps its walk frames; any other enemy shows a recoil sequence. Only
			// kind 2 enters the attack state, so its recoil is advanced like an attack and returns
			// to idle when it wraps.
			if (state != 1) {
				switch (kind) {
				case 1:
					setFrameSequence(new int[]{0, 0, 0, 0});
					break;
				case 2:
					setFrameSequence(new int[]{13, 14, 15, 15});
					state = 6;
					break;
				case 3:
					setFrameSequence(new int[]{10, 10, 11, 11});
					centerY += 15;
					break;
				case 4:
					switch (attackState) {
					case -1:
						setFrameSequence(new int[]{9, 9, 9, 10, 10});
						centerY += 15;
						break;
					case 2:
						setFrameSequence(new int[]{9, 9, 10, 10, 10});
						centerY += 15;
						break;
					case 3:
						setFrameSequence(new int[]{9, 9, 9, 10, 10});
						centerY += 15;
						break;
					default:
						setFrameSequence(new int[]{9, 9, 9, 10, 10});
						centerY += 15;
						break;
					}
				}
			}

			GameScreen.bladeSprite.setPosition(centerX, centerY);
			GameScreen.bladeSprite.paint(GameScreen.graphics);
		} else {
			if (jumping || attackState != 0) {
				return false;
			}

			this.health -= 5;
		}

		// Health is clamped to 0 before onKilled, so after a fatal hit it reads 0 rather than a
		// negative value.
		if (this.health <= 0) {
			this.health = 0;
			this.onKilled(attackType);
		}

		GameScreen.bladeSprite.setPosition(centerX, centerY);
		GameScreen.bladeSprite.paint(GameScreen.graphics);
		return true;
	}

}
