/*
 * Runs a ball-popping arcade game on a MIDP Canvas. A background thread in run() advances the game
 * once per 100 to 150 ms loop and requests a repaint, and paint() then dispatches on screenState
 * and gameState to the matching draw method. gameState moves through logo, welcome menu, loading,
 * level start, play, round won or life lost, name entry and the score table, with keyPressed
 * driving most of these changes. Shots, balls, falling items, clouds and the one boss live in
 * fixed-size slot arrays on this canvas, where null marks a free slot, and resetGameState rebuilds
 * them for the current level. Several draw methods also advance counters such as the time bar, the
 * shield and slowdown durations and the win and fail animations, so parts of the game's timing
 * follow painted frames rather than loop iterations. A RecordStore keeps three records: the sound
 * flag, the five best scores with their names, and the level.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class BallGameCanvas extends Canvas implements Runnable {

    private final short pauseFrames = 0x15;
    private final short resumeFrames = 0x16;
    private final short menuIndexStart = 1;
    /**
     * Added to playerX so that a 10-px shot starting 6 px in covers roughly the middle of the
     * 23-px-wide player.
     */
    private final short shotOffsetX = 6;
    private final short startRow = 2;
    private final short playerLives = 5;
    private final short maxMisses = 20;
    private final short paddleStep = 10;
    /**
     * screenState is either screenPaused or screenRunning. hideNotify pauses, and only the '*' key
     * (code 42) resumes. gameState is left untouched, so play continues where it stopped.
     */
    private final byte screenPaused = 0;
    private final byte screenRunning = 1;
    /**
     * These byte states are constant variables, which lets them serve as case labels in drawState,
     * run and keyPressed. A gameState value with no matching case, such as the initial 0, draws
     * and updates nothing.
     */
    private final byte stateLoading = 2;
    private final byte stateLogo = 3;
    private final byte stateWelcome = 4;
    private final byte stateSoundMenu = 5;
    private final byte stateHelp = 6;
    private final byte stateTopScores = 7;
    private final byte byteEight = 8;
    private final byte stateLevelStart = 9;
    private final byte statePlaying = 10;
    private final byte stateRoundWon = 11;
    private final byte stateLifeLost = 12;
    private final byte byteThirteen = 13;
    private final byte stateGameMenu = 14;
    private final byte stateNameEntry = 15;
    private final int fallSpeedLimit = 7;
    private final int menuVertical = 0;
    private final int menuHorizontal = 1;
    private final int menuRows = 2;
    /**
     * Compared with level in run. When victoryPending is set and level is at least 3, clearing a
     * level goes back to the welcome menu instead of the round-won screen.
     */
    private final int difficultyMin = 3;
    private final int modeFour = 4;
    private final int menuSpacing = 5;
    private final int menuCols = 6;
    /**
     * Number of score table entries. Record 2 holds exactly this many int/UTF pairs, written by
     * loadRecords and saveTopScores and read back in the same order, so this count is part of the
     * stored format.
     */
    private final int scoreSlots = 5;
    private final int maxRecords = 6;
    private final int playerSpeedMax = 20;
    private final int menuWidth = 100;
    private final int menuHeight = 60;
    private final int maxSlots = 10;
    private final int maxStage = 3;
    /**
     * Sizes players and bounds the loop in stopSound. With one slot, index 0 holds the MIDI music
     * that loadStageImages creates.
     */
    private final int soundCount = 1;
    /**
     * Per-row scratch value in drawGameMenu: the highlighted sheet for the selected row and the
     * plain sheet for the others.
     */
    Image currentItemImage;
    /**
     * State that key 22 returns to from the help, sound or score screens. A value of -1 on the
     * score table means the game has ended, and the key then restarts at the welcome menu.
     */
    public byte returnState;
    /**
     * Holds the game menu's own returnState while help is open from that menu, and keyPressed
     * copies it back. A value of -1 means nothing is pending.
     */
    public byte pendingState;
    Image loadingImage;
    /**
     * Set by handleKeyAction while a welcome-menu arrow is held and cleared by keyReleased. While
     * either flag is set, drawHand shows that side's hand and drawSelector shifts its frame by 13
     * px.
     */
    boolean moveLeftPressed;
    boolean moveRightPressed;
    String separatorText;
    private Random random;
    private Thread gameThread = null;
    private GameMIDlet midlet;
    /**
     * Static, so Shot can clip to the screen. The constructor fixes it at 176, with a height of
     * 204, rather than reading the size from the Canvas.
     */
    public static int screenHeight = 0;
    /**
     * Count of collected type-6 items. The fourth such item gives an extra life and resets the
     * count to 0, and drawLives shows one icon per item. resetGameState leaves it alone; only
     * newGame clears it.
     */
    private int fallingCount;
    private Image cloudSprite;
    private Image cloudSprite2;
    private Image ballSprite;
    private Image logoImage;
    private Image welcomeImage;
    private Image menuImage;
    private Image menuImageSelected;
    private Image arrowImage;
    private Image backgroundImage;
    private Image handSprite;
    private Image handSprite1;
    private Image okImage;
    private Image breakSprite;
    private Image breakSprite2;
    private Image brickImage;
    private Image failImage;
    private Image winImage;
    private Image passImage;
    private Image overImage;
    private Image playerImage;
    private Image protectImage;
    private Image timeImage;
    private Image menuBackground;
    private Image shotImage0;
    private Image shotImage1;
    private Image fallingSprite;
    private Image numberImage;
    private Image numberImage2;
    private Image cursorSprite;
    private Image startImage;
    private Image bubbleImage;
    private Image angelImage;
    private Image stageBackground;
    private Image frameOverlay;
    /**
     * The three name letters shown during name entry. drawNameEntry copies nameCharCode into the
     * letter selected by nameStep, and keyPressed joins all three into savedName after the third
     * confirm.
     */
    private char nameChar1;
    private char nameChar2;
    private char nameChar3;
    /**
     * Character code of the letter being chosen. The name-entry keys keep it within 65..90
     * ('A'..'Z'), and each confirm resets it to 65.
     */
    private int nameCharCode;
    public String savedName;
    /**
     * Toggled once per loop iteration during name entry so that the letter being edited blinks.
     */
    private boolean nameBlink;
    /**
     * Index of the letter being edited, 0..2. A value of 3 means all three letters are confirmed,
     * and run then stores the score.
     */
    private int nameStep;
    private Font smallFont, largeFont, defaultFont;
    /**
     * Size of handSprite, read in loadImages so that the hand's clip matches the image.
     */
    private int handWidth;
    private int handHeight;
    private int leftHandX;
    private int rightHandX;
    private int menuX;
    private int menuY;
    private int menuFrameWidth;
    private int menuFrameHeight;
    /**
     * Either menuVertical or menuHorizontal. It chooses both the frame size computed in loadImages
     * and the sheet offset used in drawSelector. The constructor selects horizontal.
     */
    private int menuOrientation;
    /**
     * Position within menuOptions of the welcome-menu highlight.
     */
    private int menuSelection;
    /**
     * The option code at menuSelection, not the position. handleKeyAction dispatches on this code,
     * and drawSelector uses it as the frame column.
     */
    private int selectedMenuValue;
    /**
     * Option codes handled by handleKeyAction: 0 new game, 1 continue, 2 help, 4 sound, 5 scores,
     * 6 exit. Code 3 has no action.
     */
    private int[] menuOptions;
    /**
     * Row of the hand in drawSoundMenu, 20 px per row.
     */
    private int soundMenuIndex;
    /**
     * Selected row of the in-game menu, 0..4. Keys 1 and 6 move it with wrap-around, and
     * resetGameState sets it back to 0.
     */
    private int menuIndex;
    /**
     * Name of the RecordStore that holds the three records read by loadRecords.
     */
    private String recordStoreName;
    /**
     * Zero-based current level, shown on screen as level + 1. It indexes BouncingBall.levelData,
     * Cloud.cloudData and levelDelays, and lastLevel (15) is the boss level.
     */
    public static int level = 0;
    /**
     * Best scores in descending order, parallel to topNames. insertScore keeps both arrays in that
     * order.
     */
    private int[] topScores;
    private int score;
    /**
     * True when the store already had records at startup, or after restartGame. Only then may the
     * welcome menu stop on option code 1.
     */
    private boolean hasSave;
    /**
     * Set by isHighScore when the score beats a table entry. The name-entry keys and run's name
     * step do nothing while it is false, and run clears it after storing the score.
     */
    private boolean highScoreQualified;
    private String[] topNames;
    /**
     * Loading step counter, 0..20. Steps 0 to 5 load resources in loadStageImages; the remaining
     * steps only pace the progress bar.
     */
    private int loadProgress;
    private int pointerTick;
    /**
     * Vertical distance between help lines, and also the scroll step for each key press.
     */
    private int helpLineHeight = 20;
    /**
     * y of the first help line. It starts at helpTop and moves up as the player scrolls down.
     */
    private int helpScroll;
    public static int screenWidth = 0;
    private String[] helpLines;
    /**
     * Current screen within the running game (see the state constants above). It is written by the
     * game thread, by key callbacks and by draw methods.
     */
    private byte gameState;
    private boolean soundOn;
    /**
     * MMAPI players indexed by sound number. A null entry is skipped by playSound and stopSound.
     */
    private Player[] players;
    /**
     * Counts loop iterations on the logo screen. run leaves the logo once the count passes 30, and
     * any key jumps it to 30.
     */
    private int startTick = 0;
    /**
     * Boss drop timer. It advances only while the boss is on screen and wraps at 160, and
     * spawnBalls drops a ball when it is a multiple of 40 or 80.
     */
    private int bossDropTick;
    /**
     * Painted frames of the current slowdown. drawBalls ends the slowdown at 25.
     */
    private int slowdownTick;
    /**
     * While shieldActive is set, run skips checkPlayerHit; while slowdownActive is set, run skips
     * updateBalls. drawPlayer ends the shield after 40 painted frames and drawBalls ends the
     * slowdown after 25.
     */
    private boolean shieldActive;
    private boolean slowdownActive;
    /**
     * Counts painted shield frames. Its value mod 4 picks the shield animation frame.
     */
    private int protectTimer;
    /**
     * Set by checkPlayerHit. run switches to stateLifeLost on its next iteration, and movement
     * keys are ignored in the meantime.
     */
    private boolean playerDead;
    private int lives;
    /**
     * True while a movement key is held. movePlayer moves the player, and drawPlayer animates it,
     * only while this is set.
     */
    private boolean movePressed;
    /**
     * Set by the fire key and cleared by the next paint, so the firing pose (sheet column 6) shows
     * for one frame before the facing pose (column 7).
     */
    private boolean fireReleased;
    private byte screenState;
    /**
     * -1 walking left, 1 walking right, 0 facing forward after firing. It selects the sprite
     * columns in drawPlayer and the direction in movePlayer.
     */
    private byte playerDirection;
    /**
     * Walking frame 0..2, advanced once per paint while the player is moving.
     */
    private byte playerFrame;
    /**
     * Top-left corner of the player sprite. resetGameState centres x and places y 23 px plus the
     * sprite height above the bottom.
     */
    private int playerX;
    private int playerY;
    private byte playerWidth;
    private byte playerHeight;
    /**
     * Pixels moved per loop iteration while a direction is held.
     */
    private int playerSpeed;
    private int bslx;
    private int bsrx;
    private int bsy;
    private int bsw;
    private int bsh;
    /**
     * Number of ball slots. resetGameState sets 20 up to level 13 and 40 after that, and sizes
     * every per-ball array from it. The constructor's 24 is replaced before any level starts,
     * because newGame and continueGame both reset first.
     */
    private int maxBalls;
    /**
     * Pop animation for each ball slot: frame counter, position and active flag. These belong to
     * the slot, not the ball, so a pop keeps playing after its ball has been removed or replaced.
     */
    private int[] ballHitFrames;
    private int[] ballHitX;
    private int[] ballHitY;
    private boolean[] ballHit;
    /**
     * One timer length per level 0..15. drawTimer derives from it how many painted frames each
     * pixel of the time bar lasts, so a larger value gives more time.
     */
    private int[] levelDelays;
    /**
     * How far the time bar has moved left, from 0 down to -timeSegments * 3. Reaching the bottom
     * ends the attempt through stateLifeLost.
     */
    private int timeOffset;
    /**
     * Number of 3-px segments in the time bar. With 14 segments the bar is 42 px wide.
     */
    private byte timeSegments;
    /**
     * Top and bottom of the visible help area. The constructor sets them to 40 and screenHeight -
     * 40 = 164.
     */
    private int helpTop;
    private int helpBottom;
    /**
     * Ten score pop-ups, each stored as [x, y, value, age]. An age of 40 or more marks a row as
     * free, and the first free row is reused.
     */
    private int[][] risingBubbles;
    /**
     * Steps taken by moveAngel since the level was last reset.
     */
    private int moveStep;
    /**
     * Position of the angel sprite. It is set where the most recent type-3-or-higher ball was
     * popped, and moveAngel moves it after the level is cleared.
     */
    private int angelX;
    private int angelY;
    /**
     * Percent chance, per ball type 0..3, that popping the ball drops an item: type 0 always, type
     * 1 half the time, type 2 a quarter of the time, type 3 never.
     */
    private int ballSpawnChance[] = {100, 50, 25, 0};
    /**
     * Scratch copies of the popped ball's row, next type and position, taken before its slot is
     * overwritten.
     */
    private int ballSpawnRow;
    private int ballSpawnType;
    private int ballSpawnX;
    private int ballSpawnY;
    /**
     * Vertical offset of the final-level angel strips. It rises by 5 per strip drawn, up to 60.
     */
    private int angelShake;
    private int powerUpFrame;
    /**
     * Painted frames since the boss appeared, capped at 240, which is above every threshold
     * spawnBalls compares it with.
     */
    private int bossAppearTicks;
    /**
     * [x, y, frame] copied from the boss when its energy runs out; drawBossDeath plays the death
     * animation from these values.
     */
    private int[] bossDeathState;
    /**
     * For each cloud slot, [x, y, break frame, kind]. A break frame of -1 means no break animation
     * is playing, and resetGameState sets that for every slot.
     */
    private int[][] cloudStates;
    /**
     * Holds at most one boss, in slot 0. null means the boss has been defeated or was never
     * created.
     */
    private PlayerSprite[] bossSprites;
    /**
     * Cloud slots for the current level, one per three ints in Cloud.cloudData[level]. null marks
     * a broken cloud.
     */
    public static Cloud[] cloudObjects;
    /**
     * Up to three live shots. A slot is cleared on a hit, or when the shot's alive field reads -1.
     */
    private Shot[] shotObjects;
    private BouncingBall[] ballSprites;
    /**
     * Ten item slots. addFalling fills them, and a slot is emptied on pickup or when the item's
     * blinkTimer reaches 0.
     */
    private FallingItem[] fallingObjects;
    /**
     * Current weapon: 0 and 1 fire one vertical beam, 2 to 4 a three-shot spread. It is also the
     * weapon icon's column in the fallings sheet. A picked-up item sets it to the item's frame
     * 0..2, and every reset returns it to 0.
     */
    private byte shotType;
    private Image bossSprite;
    private Image bossHurtSprite;
    private Image numberImage3;
    /**
     * Index of the final level, the boss level. levelDelays has one entry for each level from 0 to
     * 15.
     */
    private static final byte lastLevel = 15;
    /**
     * Sleep between loop iterations: 150 ms on the round-won screen, 100 ms otherwise.
     */
    private long frameDelayMs = 100L;
    private int frameDelay = 16;
    private int animTick;
    /**
     * Checked in run when a level is cleared. The constructor sets it to false.
     */
    private boolean victoryPending;
    /**
     * Painted frames since the time bar last moved by one pixel.
     */
    private int hudTick;

    /**
     * Picks the play background by level. Levels 0, 5 and 10 each load their own image; any other
     * level keeps the current one, so levels 1 to 4 reuse the level-0 image as long as play
     * advances one level at a time. A failed load leaves the field null, because it is cleared
     * first, and the error is ignored.
     */
    private void loadBackgroundImage() {
        try {
            if (level == 0) {
                stageBackground = null;
                stageBackground = Image.createImage("/back.png");
            } else if (level == 5) {
                stageBackground = null;
                stageBackground = Image.createImage("/back3.png");
            } else if (level == 10) {
                stageBackground = null;
                stageBackground = Image.createImage("/back4.png");
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Creates a ball only in an empty slot. An occupied slot is left as it is.
     */
    private void addBall(int slot, int type, int row, int direction, int x, int y) {
        if (ballSprites[slot] == null) {
            ballSprites[slot] = new BouncingBall(ballSprite, type, row, direction, x, y);
        }
    }

    /**
     * Each ball in levelData[level] takes four ints: type, x, y and direction. A level with 12
     * ints therefore places 3 balls in slots 0 to 2. Each ball gets a random row, 0 to 2, of the
     * ball sheet.
     */
    private void initBallLayout() {
        for (int i = 0; i < ballSprites.length; i++) {
            ballSprites[i] = null;
        }

        for (int i = 0; i < BouncingBall.levelData[level].length / 4; i++) {
            // nextInt can be negative, and so can its remainder, so the sign is dropped to keep
            // the row non-negative.
            int row = Math.abs(random.nextInt() % 3);
            int direction = BouncingBall.levelData[level][i * 4 + 3];
            int startX = BouncingBall.levelData[level][i * 4 + 1];
            int startY = BouncingBall.levelData[level][i * 4 + 2];
            addBall(i, BouncingBall.levelData[level][i * 4], row, direction, startX, startY);
        }
    }

    /**
     * The final level builds the boss from bossHurtSprite, and other levels build it from
     * bossSprite. bossHurtSprite is loaded only when level equals lastLevel, either by
     * loadStageImages step 4 or by drawWinScreen, so that load must happen before this call on the
     * last level.
     */
    private void initBossSprite() {
        if (level >= lastLevel) {
            bossSprites[0] = new PlayerSprite(bossHurtSprite,
                    screenWidth / 2,
                    15,
                    1,
                    50,
                    4,
                    -PlayerSprite.sizes[1],
                    screenWidth + PlayerSprite.sizes[1]);
        } else {
            bossSprites[0] = new PlayerSprite(bossSprite,
                    -PlayerSprite.sizes[0],
                    15,
                    0,
                    3,
                    3,
                    0,
                    screenWidth - PlayerSprite.sizes[0]);
        }
    }

    /**
     * Rebuilds every cloud of the level from Cloud.cloudData[level], three ints per cloud.
     * cloudObjects must already have that many slots, which resetGameState ensures when it runs
     * for the same level. Otherwise the index error is caught and printed, and only the clouds
     * built so far remain.
     */
    private void initClouds() {
        try {
            for (int i = 0; i < Cloud.cloudData[level].length / 3; i++) {
                cloudObjects[i] = null;
            }

            for (int i = 0; i < Cloud.cloudData[level].length / 3; i++) {
                if (cloudObjects[i] == null) {
                    Image cloudImage;
                    // A first value below 6 selects the first cloud sheet; 6 and above selects the
                    // second.
                    if (Cloud.cloudData[level][i * 3] < 6) {
                        cloudImage = cloudSprite;
                    } else {
                        cloudImage = cloudSprite2;
                    }
                    cloudObjects[i] = new Cloud(cloudImage, Cloud.cloudData[level][i * 3],
                            Cloud.cloudData[level][i * 3 + 1],
                            Cloud.cloudData[level][i * 3 + 2]);
                }
            }
            return;
        } catch (Exception exception) {
            System.out.println("createCloud()" + Cloud.cloudData[level].length + "," + exception);
        }
    }

    /**
     * Uses the first free slot of the ten. When all ten are taken, the item is not created.
     */
    private void addFalling(int x, int y, int type) {
        for (int i = 0; i < 10; i++) {
            if (fallingObjects[i] == null) {
                fallingObjects[i] = new FallingItem(fallingSprite, x, y, 12, type);
                break;
            }
        }
    }

    /**
     * Beam weapons (0 and 1) fill only slot 0 and return at once. Spread weapons fill all three
     * slots and advance shotType after each, wrapping from 4 to 2. Starting from 2, the slots get
     * kinds 2, 3 and 4 at x offsets -10, 0 and +10 px, and shotType ends back at 2. keyPressed
     * calls this only when allShotsEmpty, so no live shot is overwritten.
     */
    private void createShots() {
        try {
            Image shotImage;
            if (shotType < 2) {
                shotImage = shotImage0;
            } else {
                shotImage = shotImage1;
            }

            for (int i = 0; i < 3; i++) {
                if (shotType < 2) {
                    // Beams always start at y 174, whatever the player's y, and rise 24 px per
                    // update.
                    shotObjects[i] = new Shot(shotImage, shotType, 0, 24, playerX + shotOffsetX, 174);
                    return;
                }

                // Spread shots start 10 px below the player's top. With playerY at 144 that is y
                // 154, and they rise 20 px per update.
                shotObjects[i] = new Shot(shotImage, shotType, 0, 20,
                        playerX + (shotType - 3) * 10 + shotOffsetX, playerY + 10);
                shotType++;
                if (shotType > 4) {
                    shotType = 2;
                }
            }
            return;
        } catch (Exception exception) {
            System.out.println("createShots:" + exception);
        }
    }

    /**
     * Each bubble rises 10 px per frame and stays live while its age, column 3, is below 40, which
     * gives four frames.
     */
    private void drawBubbles(Graphics g) {
        for (int i = 0; i < risingBubbles.length; i++) {
            if (risingBubbles[i][3] >= 40) {
                continue;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            // The pop-up is drawn at its y minus its age, so it moves up as the age grows.
            g.drawImage(bubbleImage, risingBubbles[i][0], risingBubbles[i][1] - risingBubbles[i][3], 20);
            // The value is drawn unpadded from 7 x 10 digit frames, right-aligned 30 px to the
            // right of the bubble's left edge.
            drawDigits(g, numberImage2, 7, 10, risingBubbles[i][0] + 30, risingBubbles[i][1] - risingBubbles[i][3], risingBubbles[i][2], 3, false);
            risingBubbles[i][3] = risingBubbles[i][3] + 10;
        }
    }

    /**
     * On the final level, draws three 85 x 30 strips of the angel sheet stacked upward. angelShake
     * grows by 5 after each strip until it reaches 60, so in the first frame the strips land at y
     * 0, -25 and -50, and after four frames the offset stays at 60. On other levels, draws one 17
     * x 30 frame at angelX, angelY.
     */
    private void drawAngel(Graphics g) {
        if (level >= lastLevel) {
            try {
                if (angelImage == null) {
                    angelImage = Image.createImage("/angel.png");
                }
            } catch (Exception exception2) {
            }
            for (int i = 0; i < 3; i++) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect((screenWidth - 85) / 2, -i * 30 + angelShake, 85, 30);
                // The source x moves 85 px (17 * 5) per strip, so each strip shows a different
                // part of the sheet.
                g.drawImage(angelImage, (screenWidth - 85) / 2 - i * 17 * 5, -i * 30 + angelShake, 20);
                if (angelShake < 60) {
                    angelShake += 5;
                }
            }
            return;
        }

        try {
            if (angelImage == null) {
                angelImage = Image.createImage("/angel.png");
            }
        } catch (Exception exception2) {
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(angelX, angelY, 17, 30);
        // Each level shows its own 17-px column of the angel sheet.
        g.drawImage(angelImage, angelX - level * 17, angelY, 20);
    }

    private void drawBackground(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(stageBackground, 0, 0, 20);
    }

    /**
     * Draws every occupied ball slot and plays each slot's pop, then counts down the slowdown.
     * Both counters advance once per paint: a pop shows for three painted frames, and the
     * slowdown, during which run stops updating balls, lasts 25.
     */
    private void drawBalls(Graphics g) {
        for (int i = 0; i < maxBalls; i++) {
            if (ballSprites[i] != null) {
                ballSprites[i].draw(g);
            }
            if (ballHit[i]) {
                drawBallPop(g, i, ballHitX[i], ballHitY[i]);
                ballHitFrames[i] = ballHitFrames[i] + 1;
                if (ballHitFrames[i] >= 3) {
                    ballHit[i] = false;
                }
            }
        }
        if (slowdownActive) {
            slowdownTick = slowdownTick + 1;
            if (slowdownTick >= 25) {
                slowdownTick = 0;
                slowdownActive = false;
            }
        }
    }

    /**
     * Draws the boss and counts its frames on screen, up to the cap of 240.
     */
    private void drawBoss(Graphics g) {
        if (bossSprites[0] != null) {
            bossSprites[0].draw(g);
            if (bossAppearTicks < 240) {
                bossAppearTicks = bossAppearTicks + 1;
            }
        }
        // bossDeathState[2] is the death-animation frame of the defeated boss. A value of -1 means
        // no animation.
        if (bossDeathState[2] >= 0) {
            drawBossDeath(g);
        }
    }

    /**
     * Plays a 3-frame death animation from the bossSprite sheet, using 32 x 49 frames in a row 147
     * px down, one frame per paint. It then sets the frame back to -1 so that drawBoss stops
     * calling it.
     */
    private void drawBossDeath(Graphics g) {
        if (level <= lastLevel) {
            g.setClip(0, 0, screenWidth, screenHeight);

            g.clipRect(bossDeathState[0], bossDeathState[1], 32, 49);
            g.drawImage(bossSprite,
                    bossDeathState[0] - 32 * bossDeathState[2],
                    bossDeathState[1] - 147,
                    20);
            bossDeathState[2] = bossDeathState[2] + 1;
            if (bossDeathState[2] >= 3) {
                bossDeathState[2] = -1;
            }
        }
    }

    /**
     * Draws one 17-px item icon per collected type-6 item, 9 px apart so that they overlap. The
     * 102-px source offset is column 6 of the fallings sheet (6 * 17).
     */
    private void drawLives(Graphics g) {
        for (int i = 0; i < fallingCount; i++) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(38 + 9 * i, 190, 17, 17);
            g.drawImage(fallingSprite, 38 + 9 * i - 102, 190, 20);
        }
    }

    /**
     * Called by paint. In screenPaused only the pause panel is drawn, and running states with no
     * case draw nothing.
     */
    public void drawState(Graphics g) {
        switch (screenState) {
            case screenPaused:
                drawPaused(g);
                break;
            case screenRunning:
                switch (gameState) {
                    case stateLoading:
                        drawLoading(g);
                        break;
                    case stateLogo:
                        drawSplashLogo(g);
                        break;
                    case stateWelcome:
                        drawWelcome(g);
                        break;
                    case stateSoundMenu:
                        drawSoundMenu(g);
                        break;
                    case stateHelp:
                        drawHelp(g);
                        break;
                    case stateTopScores:
                        drawTopScores(g);
                        break;
                    case stateLevelStart:
                        drawStartScreen(g);
                        break;
                    case statePlaying:
                        drawGame(g);
                        break;
                    case stateRoundWon:
                        drawRoundEnd(g);
                        break;
                    case stateLifeLost:
                        drawLose(g);
                        break;
                    case stateGameMenu:
                        drawGameMenu(g);
                        break;
                    case stateNameEntry:
                        drawNameEntry(g);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loops over the same count that resetGameState used to size cloudObjects and cloudStates, so
     * both arrays must have been built for the current level. A broken cloud's slot is null, but
     * its break animation in cloudStates still plays.
     */
    private void drawClouds(Graphics g) {
        try {
            for (int i = 0; i < Cloud.cloudData[level].length / 3; i++) {
                if (cloudObjects[i] != null) {
                    cloudObjects[i].draw(g);
                }
                if (cloudStates[i][2] >= 0) {
                    // drawBreakingCloud reads the position from cloudStates itself, so these two
                    // arguments do not affect where it draws.
                    drawBreakingCloud(g, i, cloudStates[i][0], cloudStates[i][0]);
                }
            }
            return;
        } catch (Exception exception) {
            System.out.println("drawCloud:" + exception);
        }
    }

    /**
     * Draws frame cloudStates[idx][2] (0..2) from 58 x 60 frames, 15 px above the cloud's stored
     * y, then advances the frame and returns it to -1 after the third. For example, frame 1 of a
     * kind-3 cloud takes the sheet area 58 px across and 60 px down.
     */
    private void drawBreakingCloud(Graphics g, int idx, int x, int y) {
        // cloud kinds 0 and 2 use the first row of the break sprite, the rest the second row
        int frameRow;
        int kind = cloudStates[idx][3];
        if (kind != 0 && kind != 2) {
            frameRow = 1;
        } else {
            frameRow = 0;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(cloudStates[idx][0], cloudStates[idx][1] - 15, 58, 60);
        g.drawImage(breakSprite, cloudStates[idx][0] - cloudStates[idx][2] * 58,
                cloudStates[idx][1] - 15 - frameRow * 60, 20);

        cloudStates[idx][2] = cloudStates[idx][2] + 1;
        if (cloudStates[idx][2] >= 3) {
            cloudStates[idx][2] = -1;
        }
    }

    /**
     * Shows one frame of the menu sheet through a clip at menuX, menuY. The frame index is the
     * option code, not its position, so with frame width W code 4 draws the sheet 4W to the left.
     * In horizontal mode the sheet has 7 columns, one per code 0..6. While a welcome arrow is
     * held, the sheet is drawn 13 px higher.
     */
    private void drawSelector(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(menuX, menuY, menuFrameWidth, menuFrameHeight);
        if (menuOrientation == menuVertical) {
            g.drawImage(menuBackground, menuX, menuY - selectedMenuValue * menuFrameHeight, 20);
        } else if (menuOrientation == menuHorizontal) {
            if (moveLeftPressed || moveRightPressed) {
                g.drawImage(menuBackground, menuX - selectedMenuValue * menuFrameWidth, menuY - 13, 20);
            } else {
                g.drawImage(menuBackground, menuX - selectedMenuValue * menuFrameWidth, menuY, 20);
            }
        }
    }

    /**
     * Fills the screen black and centres a fixed message in white. Anchor 17 is TOP | HCENTER.
     */
    private void drawTrialScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.setFont(smallFont);
        g.drawString("\u8a66\u7528\u7248\u56db\u95dc\uff01", screenWidth / 2, screenHeight / 2, 17);
    }

    /**
     * Shows the icon of the current timed power-up. powerUpFrame holds the frame index: 3 for
     * shield, 5 for slowdown.
     */
    private void drawPowerUpIcon(Graphics g) {
        if (shieldActive || slowdownActive) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(156, 200 - 10, 17, 17);
            g.drawImage(fallingSprite, 156 - 17 * powerUpFrame, 200 - 10, 20);
        }
    }

    /**
     * Called from drawLose. With lives left, it plays a 3-frame, 32-px fail animation for 15
     * painted frames, then rebuilds the same level and returns to the level-start screen.
     * checkPlayerHit has already lowered lives, while a time-out from drawTimer reaches this point
     * with lives unchanged. With no lives left, it loops columns 2 and 3 of the win sheet.
     */
    private void drawFailOrWin(Graphics g) {
        if (lives > 0) {
            try {
                if (failImage == null) {
                    failImage = Image.createImage("/fail.png");
                }
            } catch (Exception exception) {
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(playerX - 5, 154, 32, 32);
            g.drawImage(failImage, playerX - 5 - (animTick % 3) * 32, 154, 20);

            animTick = animTick + 1;
            // resetGameState must come first: it resizes the ball and cloud arrays and sets
            // animTick to 0, and the init calls then fill those arrays for the unchanged level.
            if (animTick >= 15) {
                resetGameState();
                initBallLayout();
                initClouds();
                initBossSprite();
                gameState = stateLevelStart;
            }
        } else {
            try {
                if (winImage == null) {
                    winImage = Image.createImage("/win.png");
                }
            } catch (Exception exception1) {
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(playerX - 15, 140, 52, 46);
            g.drawImage(winImage, playerX - 15 - (animTick % 2 + 2) * 52, 140, 20);
            animTick = animTick + 1;
            // Wraps the counter at 20000 so it cannot overflow while the game-over screen waits
            // for a key. keyPressed needs it to be at least 10.
            animTick = animTick >= 0x4e20 ? 0 : animTick;
        }

    }

    private void drawFallings(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (fallingObjects[i] != null) {
                fallingObjects[i].draw(g);
            }
        }
    }

    /**
     * Draws back to front, so later calls cover earlier ones: clouds and the boss sit over the
     * balls, and the frame image is drawn last. drawHud advances the timer and drawBalls and
     * drawBoss advance their own counters, so this must run exactly once per paint.
     */
    private void drawGame(Graphics g) {

        drawBackground(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        drawShots(g);

        drawPlayer(g);

        drawHud(g);

        drawFallings(g);

        drawBalls(g);

        drawBubbles(g);

        drawClouds(g);

        drawBoss(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        // The frame image sits 7 px above the bottom edge, on top of everything else.
        g.drawImage(frameOverlay, 2, screenHeight - 7, 20);

    }

    /**
     * Both hands use the same image, drawn on the menu row at the fixed x positions 32 and 130 set
     * in loadImages.
     */
    private void drawHand(Graphics g) {
        if (moveLeftPressed) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(leftHandX, menuY, handWidth, handHeight);
            g.drawImage(handSprite, leftHandX, menuY, 20);
        }
        if (moveRightPressed) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(rightHandX, menuY, handWidth, handHeight);
            g.drawImage(handSprite, rightHandX, menuY, 20);
        }
    }

    /**
     * helpScroll is the y of the first line and is capped at helpTop. Only lines between about
     * helpTop and helpBottom are drawn. The up and down arrows appear only when more text lies in
     * that direction.
     */
    private void drawHelp(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, 0, 0, 20);

        if (helpScroll < helpTop) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(screenWidth / 2 - 5, 4, 11, 6);
            g.drawImage(arrowImage, screenWidth / 2 - 5, 4, 20);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(smallFont);
        g.setColor(0xD7EF31);

        for (int i = 0; i < helpLines.length; i++) {
            int lineY = helpScroll + i * helpLineHeight;
            // Skips lines whose bottom is above helpTop - 5 and stops at the first line that
            // starts below helpBottom. With helpScroll at 40 and helpBottom at 164, the seven
            // lines at y 40, 60, ..., 160 are drawn, and the line at 180 ends the loop.
            if (lineY + smallFont.getHeight() >= helpTop - 5) {
                if (lineY > helpBottom) {
                    break;
                }
                g.drawString(helpLines[i], screenWidth / 2, lineY, 17);
            }
        }

        // At helpScroll 40 the text ends at 40 + 42 * 20 = 880. keyPressed allows scrolling down
        // under the same test, so helpScroll stops at -680 after 36 presses, when the last line
        // sits at y 140.
        if (helpScroll + helpLines.length * helpLineHeight > helpBottom) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(screenWidth / 2 - 5, screenHeight - 8, 11, 6);
            g.drawImage(arrowImage, screenWidth / 2 - 5, screenHeight - 8 - 5, 20);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        // okImage holds two 15-px halves. Drawing it 15 px to the left of this clip shows its
        // second half at the lower-right corner; the game and sound menus also show its first half
        // at the lower left.
        g.drawImage(okImage, screenWidth - 30, screenHeight - 15, 20);
    }

    /**
     * Centres the title plus five rows, each font height + 5 tall. Names are right-aligned (anchor
     * 24, TOP | RIGHT) 20 px left of centre, with a dotted leader after each. Scores start 10 px
     * right of centre as six digits from formatScore, so 420 shows as 000420.
     */
    private void drawTopScores(Graphics g) {
        g.setColor(0);

        g.drawImage(backgroundImage, 0, 0, 20);
        g.setFont(smallFont);
        g.setColor(0xD7EF31);

        int titleWidth = smallFont.stringWidth("Top");
        int startX = (screenWidth - titleWidth) >> 1;

        int startY = (screenHeight - (smallFont.getHeight() + 5) * 6) >> 1;

        int lineY = startY;
        g.drawString("Top", startX, lineY - 8, 20);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        g.drawImage(okImage, screenWidth - 30, screenHeight - 15, 20);
        g.setClip(0, 0, screenWidth, screenHeight);

        int nameX = (screenWidth >> 1) - 20;
        for (int i = 0; i < scoreSlots; i++) {
            lineY += smallFont.getHeight() + 5;
            g.drawString(topNames[i], nameX, lineY, 24);
            g.drawString(".....", nameX + 10, lineY - 3, 20);
        }


        // Restarts from startY so that each score lands on the same row as its name.
        lineY = startY;
        int scoreX = (screenWidth >> 1) + 10;
        for (int i = 0; i < scoreSlots; i++) {
            lineY += smallFont.getHeight() + 5;
            g.drawString(formatScore(topScores[i], 6), scoreX, lineY, 20);
        }

    }

    /**
     * Shows the level 1-based, padded to two digits, so level index 2 appears as 03. The score is
     * drawn unpadded and right-aligned at x 158, and lives as a single digit. drawTimer also
     * advances the time bar while playing.
     */
    private void drawHud(Graphics g) {

        drawDigits(g, numberImage, 6, 8, 111, 11, level + 1, 2, true);

        drawDigits(g, numberImage, 6, 8, 158, 11, score, 5, false);

        drawDigits(g, numberImage, 6, 8, 37, 200 - 7, lives, 1, false);

        drawLives(g);
        drawWeaponIcon(g);
        drawPowerUpIcon(g);
        drawTimer(g);
    }

    /**
     * Draws only a framed black panel with two fixed messages. run performs no game updates while
     * screenState is paused, so the game stays frozen until '*' is pressed.
     */
    private void drawPaused(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(10, 10, screenWidth - 20, screenHeight - 20);

        g.setColor(0xFFFFFF);
        g.drawRect(10, 10, screenWidth - 20, screenHeight - 20);
        g.drawRect(12, 12, screenWidth - 24, screenHeight - 24);

        g.setFont(smallFont);
        g.drawString("\u4e2d\u65b7\u72c0\u614b", screenWidth / 2, 10 + 20, 17);
        g.drawString("\u6309'*'\u9375\u8fd4\u56de", screenWidth / 2, 10 + 50, 17);
    }

    /**
     * Draws a 60-px progress bar whose fill is 60 * loadProgress / 20 px, so step 10 fills 30 px.
     * The loading image is read once, on first use, and a failed read leaves it null.
     */
    private void drawLoading(Graphics g) {

        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);

        g.setFont(smallFont);

        if (loadingImage == null) {
            try {
                loadingImage = Image.createImage("/load.png");
            } catch (IOException e) {
            }
        }

        g.drawImage(loadingImage, (screenWidth - 60) / 2, screenHeight - 85, 0);

        g.setClip((screenWidth - 60) / 2, screenHeight - 60, 60 + 1, 15 + 1);
        g.drawRect((screenWidth - 60) / 2, screenHeight - 60, 60, 15);
        g.fillRect((screenWidth - 60) / 2, screenHeight - 60, 60 * loadProgress / 20, 15);
    }

    /**
     * clearLogoImage releases logoImage when run leaves the logo state, so this method only works
     * while gameState is stateLogo.
     */
    private void drawSplashLogo(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logoImage, screenWidth / 2, (screenHeight - logoImage.getHeight()) / 2, 17);
    }

    private void drawWelcome(Graphics g) {

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(welcomeImage, screenWidth / 2, 0, 17);

        drawSelector(g);

        drawHand(g);
    }

    /**
     * Builds a framed panel from 20-px tiles of brickImage: a filled interior, four corners, top
     * and bottom edges for each column, and side edges for each inner row. The outer size is
     * (columns + 2) * 20 by (rows + 1) * 20, so drawGrid(x, y, 4, 3) covers 120 x 80 px. The -28
     * and -20 source offsets pick which tile of the sheet shows through each clip.
     */
    private void drawGrid(Graphics g, int x, int y, int columns, int rows) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xD7EF31);
        // The interior fill starts one tile in and is rows - 1 tiles tall, the space between the
        // top and bottom edge rows.
        g.fillRect(x + 20, y + 20, columns * 20, (rows - 1) * 20);

        g.clipRect(x, y, 20, 20);
        g.drawImage(brickImage, x, y, 20);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(x, y + rows * 20, 20, 20);
        g.drawImage(brickImage, x, y + rows * 20 - 28, 20);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(x + (columns + 1) * 20, y, 20, 20);
        g.drawImage(brickImage, x + (columns + 1) * 20 - 28, y, 20);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(x + (columns + 1) * 20, y + rows * 20, 20, 20);
        g.drawImage(brickImage, x + (columns + 1) * 20 - 28, y + rows * 20 - 28, 20);

        for (int col = 0; col < columns; col++) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(x + 20 * (col + 1), y, 20, 20);
            g.drawImage(brickImage, x + 20 * col, y, 20);

            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(x + 20 * (col + 1), y + rows * 20, 20, 20);
            g.drawImage(brickImage, x + 20 * col, y + rows * 20 - 28, 20);
        }

        for (int row = 0; row < rows - 1; row++) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(x, y + (row + 1) * 20, 20, 20);
            g.drawImage(brickImage, x, y + (row + 1) * 20 - 20, 20);

            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(x + 20 * (columns + 1), y + (row + 1) * 20, 20, 20);
            g.drawImage(brickImage, x + 20 * (columns + 1) - 28, y + (row + 1) * 20 - 20, 20);
        }
    }

    /**
     * Draws five rows 25 px apart, each clipped to a 14-px band. Row i shows band i of the menu
     * sheet (offset 14 * i), taken from the highlighted sheet for the selected row. With sound
     * off, row 2 shows band 5 (offset 70) instead. The hand marks menuIndex, and the two halves of
     * the ok image mark the lower corners.
     */
    private void drawGameMenu(Graphics g) {

        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, 0, 0, 20);

        int panelWidth = 120;
        int panelHeight = 160;
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = (screenHeight - panelHeight) / 2;

        // The panel is placed at the fixed coordinates 28, 26. Its size, (4 + 2) * 20 by (7 + 1) *
        // 20 = 120 x 160, matches panelWidth and panelHeight.
        drawGrid(g, 28, 26, 4, 7);

        int contentX = panelX + 30;
        int contentY = panelY + 21;
        int rowGap = 25;

        int handX = panelX + 8;
        int handY = contentY;

        for (int i = 0; i < 5; i++) {

            g.setClip(0, 0, screenWidth, screenHeight);

            g.clipRect(0, contentY + i * rowGap, screenWidth, 14);
            if (i == menuIndex) {
                currentItemImage = menuImageSelected;
            } else {
                currentItemImage = menuImage;
            }

            if (!soundOn && i == 2) {
                g.drawImage(currentItemImage, screenWidth / 2, contentY + i * rowGap - 70, 17);
            } else {
                g.drawImage(currentItemImage, screenWidth / 2, contentY + i * rowGap - 14 * i, 17);
            }

        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(handX, handY + 3 + menuIndex * rowGap, 14, 8);
        g.drawImage(handSprite1, handX, handY + 3 + menuIndex * rowGap, 20);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, screenHeight - 15, 15, 15);
        g.drawImage(okImage, 0, screenHeight - 15, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        g.drawImage(okImage, screenWidth - 30, screenHeight - 15, 20);

    }

    /**
     * Shots marked dead are removed here as well as in updateShots, whichever runs
     * first. Both hold the canvas lock, as do the loop's shot checks, so painting never clears a
     * slot in the middle of a check.
     */
    private synchronized void drawShots(Graphics g) {

        for (int i = 0; i < 3; i++) {
            if (shotObjects[i] != null) {
                if (shotObjects[i].alive == -1) {
                    shotObjects[i] = null;
                } else {
                    shotObjects[i].draw(g);
                }
            }
        }
    }

    /**
     * Draws the three letters at x 100, 110 and 120. The letter at nameStep takes its value from
     * nameCharCode here and blinks with nameBlink; from step 3 on, all three are shown steadily.
     * The chosen letter is stored only during painting, so keyPressed's final confirm reads the
     * letters as they were last painted.
     */
    private void drawNameEntry(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, 0, 0, 20);

        g.setFont(smallFont);
        g.setColor(0xD7EF31);

        g.setFont(smallFont);
        // Shift binds more loosely than minus, so this is (screenWidth - width) >> 1, which
        // centres the text.
        g.drawString("Enter Top", screenWidth - smallFont.stringWidth("Enter Top") >> 1, 40, 20);

        g.drawString("You Name:", 13, 60, 20);
        switch (nameStep) {
            case 0x00:
                nameChar1 = (char) nameCharCode;
                if (nameBlink) {
                    g.drawString(nameChar1 + "", 100, 60, 20);
                }
                g.drawString(nameChar2 + "", 100 + 10, 60, 20);
                g.drawString(nameChar3 + "", 100 + 20, 60, 20);
                break;
            case 0x01:
                nameChar2 = (char) nameCharCode;
                if (nameBlink) {
                    g.drawString(nameChar2 + "", 100 + 10, 60, 20);
                }
                g.drawString(nameChar1 + "", 100, 60, 20);
                g.drawString(nameChar3 + "", 100 + 20, 60, 20);
                break;
            case 0x02:
                nameChar3 = (char) nameCharCode;
                if (nameBlink) {
                    g.drawString(nameChar3 + "", 100 + 20, 60, 20);
                }
                g.drawString(nameChar2 + "", 100 + 10, 60, 20);
                g.drawString(nameChar1 + "", 100, 60, 20);
                break;
            default:
                g.drawString(nameChar3 + "", 100 + 20, 60, 20);
                g.drawString(nameChar2 + "", 100 + 10, 60, 20);
                g.drawString(nameChar1 + "", 100, 60, 20);
                break;
        }
    }

    /**
     * Draws value right-aligned at rightX, using digit frames width px apart in img, with digit d
     * at offset d * width. For value 42, width 6 and rightX 111, the 2 goes at x 104 and the 4 at
     * x 98. With pad set, missing places up to padWidth are filled with frame 0, the zero. value
     * must not be negative: the minus sign would reach Integer.parseInt on its own and throw.
     */
    private void drawDigits(Graphics g, Image img, int width, int height, int rightX, int y, int value, int padWidth, boolean pad) {
        String numStr = value + "";
        for (int i = numStr.length() - 1; i >= 0; i--) {
            int digit = Integer.parseInt(numStr.substring(i, i + 1));
            g.setClip(0, 0, screenWidth, screenHeight);

            int startX = rightX - width * (numStr.length() - i) - 1;
            g.clipRect(startX, y, width, height);
            g.drawImage(img, startX - digit * width, y, 20);
        }
        if (pad) {
            for (int i = numStr.length(); i < padWidth; i++) {
                g.setClip(0, 0, screenWidth, screenHeight);
                int startX = rightX - width * (i + 1) - 1;
                g.clipRect(startX, y, width, height);
                g.drawImage(img, startX, y, 20);
            }
        }
    }

    /**
     * Centres a 120 x 60 panel, which on the 176 x 204 screen starts at 28, 72, and places the
     * setting row 30 px lower. That row shows band 2 of the menu sheet when sound is on and band 5
     * when it is off, the same bands drawGameMenu uses for its sound row.
     */
    private void drawSoundMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(backgroundImage, 0, 0, 20);

        int panelWidth = 120;
        int panelHeight = 60;
        int panelX = (screenWidth - panelWidth) / 2;
        int panelY = (screenHeight - panelHeight) / 2;

        drawGrid(g, panelX, panelY, 4, 3);

        int contentX = panelX + 30;
        int contentY = panelY + 30;
        int rowGap = 20;

        int handX = panelX + 8;
        int handY = contentY;

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, contentY, screenWidth, 14);

        if (soundOn) {
            g.drawImage(menuImage, screenWidth / 2, contentY - 28, 17);

        } else {
            g.drawImage(menuImage, screenWidth / 2, contentY - 28 - 42, 17);

        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(handX, handY + 3 + soundMenuIndex * rowGap, 14, 8);
        g.drawImage(handSprite1, handX, handY + 3 + soundMenuIndex * rowGap, 20);

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(0, screenHeight - 15, 15, 15);
        g.drawImage(okImage, 0, screenHeight - 15, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        g.drawImage(okImage, screenWidth - 30, screenHeight - 15, 20);
    }

    /**
     * Draws the life-lost scene. The fail or game-over animation replaces the player, and the
     * game-over banner is drawn last, on top. drawHud keeps the timer frozen because gameState is
     * no longer statePlaying.
     */
    private void drawLose(Graphics g) {
        drawBackground(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        drawFailOrWin(g);

        drawHud(g);

        drawFallings(g);

        drawBalls(g);

        drawClouds(g);

        drawBoss(g);

        drawGameOver(g);
    }

    /**
     * Shows the game-over banner only when no lives remain. overImage is loaded on first use and
     * freed by clearImages at each reset.
     */
    private void drawGameOver(Graphics g) {
        if (lives == 0) {
            try {
                if (overImage == null) {
                    overImage = Image.createImage("/over.png");
                }
            } catch (Exception exception3) {
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect((screenWidth - 100) / 2, (screenHeight - 30) / 2, 100, 30);

            g.drawImage(overImage, screenWidth / 2, (screenHeight - 30) / 2, 17);
        }
    }

    /**
     * Round-won animation: the win sprite alternates columns 0 and 1, one per paint. Before
     * lastLevel, a pass banner shows, and after 30 painted frames the next level is built and the
     * level-start screen follows. On the final level, the game-over banner is drawn 30 px above
     * centre and the screen waits for keyPressed, which needs animTick to be at least 10.
     */
    private void drawWinScreen(Graphics g) {
        try {
            if (winImage == null) {
                winImage = Image.createImage("/win.png");
            }
            if (passImage == null) {
                passImage = Image.createImage("/pass.png");
            }

        } catch (Exception exception3) {
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(playerX - 15, 140, 52, 46);
        g.drawImage(winImage, playerX - 15 - animTick % 2 * 52, 140, 20);

        animTick = animTick + 1;
        if (level < lastLevel) {
            g.setClip(0, 0, screenWidth, screenHeight);

            g.drawImage(passImage, screenWidth / 2, (screenHeight - 20) / 2, 0x11);
            if (animTick >= 30) {
                // level must rise before resetGameState and the init calls, because they size and
                // fill the ball and cloud arrays from the new level. resetGameState also sets
                // animTick back to 0 and frees winImage and passImage, which are reloaded on their
                // next use.
                level = level + 1;
                resetGameState();
                loadBackgroundImage();
                initBallLayout();
                initClouds();
                try {
                    // The final boss image is loaded on reaching the last level, before
                    // initBossSprite needs it.
                    if (level == lastLevel && bossHurtSprite == null) {
                        bossHurtSprite = Image.createImage("/boss1.png");
                    }
                } catch (Exception loadError) {
                    System.out.println(bossHurtSprite);
                }
                initBossSprite();
                gameState = stateLevelStart;
            }
        } else {
            try {
                if (overImage == null) {
                    overImage = Image.createImage("/over.png");
                }
            } catch (Exception exception2) {
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect((screenWidth - 100) / 2, (screenHeight - 30) / 2, 100, 30);
            g.drawImage(overImage, screenWidth / 2, (screenHeight - 30) / 2 - 30, 17);
            if (animTick >= 2000) {
                animTick = 0;
            }
        }
    }

    /**
     * Static scene behind the start banner, with the level number padded to two digits at 37, 11
     * inside the banner. drawHud's timer only runs in statePlaying, so no time passes here.
     */
    private void drawStartScreen(Graphics g) {

        drawBackground(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        drawPlayer(g);

        drawHud(g);

        drawBalls(g);

        drawClouds(g);

        drawBoss(g);

        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(startImage, screenWidth / 2, (screenHeight - startImage.getHeight()) / 2, 17);
        drawDigits(g, numberImage, 6, 8, (screenWidth - startImage.getWidth()) / 2 + 37, (screenHeight - startImage.getHeight()) / 2 + 11, level + 1, 2, true);

    }

    /**
     * The player sheet holds 23-px columns: 0..2 walking left, 3..5 walking right, 6 firing and 7
     * facing forward. For direction 1 with playerFrame 1, the source starts 4 * 23 = 92 px in.
     * Walking frames advance once per paint while a direction key is held and the player is alive.
     */
    private void drawPlayer(Graphics g) {
        switch (playerDirection) {
            case -1:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect(playerX, playerY, playerWidth, playerHeight);
                g.drawImage(playerImage, playerX - playerFrame * playerWidth, playerY, 20);

                if (movePressed && !playerDead) {
                    playerFrame = (byte) (playerFrame + 1);
                    if (playerFrame > 2) {
                        playerFrame = 0;
                    }
                }
                break;
            case 0:
                // fireReleased shows the firing column for one paint, then it is cleared and the
                // facing column follows.
                if (fireReleased) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.clipRect(playerX - 4, playerY, playerWidth, playerHeight);
                    g.drawImage(playerImage, playerX - 4 - 6 * playerWidth, playerY, 20);
                    fireReleased = false;
                } else {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.clipRect(playerX - 4, playerY, playerWidth, playerHeight);
                    g.drawImage(playerImage, playerX - 4 - 7 * playerWidth, playerY, 20);
                }
                break;
            case 1:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect(playerX - 3, playerY, playerWidth, playerHeight);
                g.drawImage(playerImage, playerX - 3 - 3 * playerWidth - playerFrame * playerWidth, playerY, 20);

                if (movePressed && !playerDead) {
                    playerFrame = (byte) (playerFrame + 1);
                    if (playerFrame > 2) {
                        playerFrame = 0;
                    }

                }
                break;
        }
        // The shield shows a 4-frame, 42-px animation around the player and turns off after 40
        // painted frames. protectTimer is counted here, so the protection that run gives by
        // skipping checkPlayerHit lasts that many paints.
        if (shieldActive) {
            try {
                if (protectImage == null) {
                    protectImage = Image.createImage("/protect.png");
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.clipRect(playerX - 10, playerY - 3, 42, 42);
                g.drawImage(protectImage, playerX - 10 - protectTimer % 4 * 42, playerY - 3, 20);

                protectTimer = protectTimer + 1;
                if (protectTimer >= 40) {
                    protectTimer = 0;
                    shieldActive = false;
                }
            } catch (Exception exception4) {
                System.out.println("ssss" + protectImage);
            }

        }

    }

    /**
     * The icon column is shotType, so weapons 0..4 use the first five 17-px columns of the
     * fallings sheet.
     */
    private void drawWeaponIcon(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(142, 200 - 12, 14, 17);
        g.drawImage(fallingSprite, 142 - 17 * shotType, 200 - 12, 20);
    }

    /**
     * Plays frame ballHitFrames[idx] of a pop. If the slot holds a ball of type 3 or less, as it
     * does after a split, the 52 x 61 frames of breakSprite2 are used. Otherwise, as when popping
     * a type-3 ball emptied the slot, the 32-px frames from the row 96 px down the ball sheet are
     * used.
     */
    private void drawBallPop(Graphics g, int idx, int x, int y) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (ballSprites[idx] != null && ballSprites[idx].type <= 3) {
            g.clipRect(x, y, 2 * 16 + 20, 3 * 16 + 13);
            g.drawImage(breakSprite2, x - 52 * ballHitFrames[idx], y, 20);
        } else {
            g.clipRect(x, y, 32, 32);
            g.drawImage(ballSprite, x - 32 * ballHitFrames[idx], y - 4 * 24, 20);
        }
    }

    /**
     * Draws the time bar as two rows of 3-px segments, clipped to 42 px and shifted left by
     * timeOffset. While playing, the bar moves one pixel once hudTick exceeds levelDelays[level] *
     * 7 / 42. For level 0 that quotient is 420 / 42 = 10, so the bar moves every 11 paints and
     * empties after 462. Reaching -42 sets stateLifeLost without changing lives. The quotient must
     * not be 0, because checkFallingHits divides by it.
     */
    private void drawTimer(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(91, 200 - 6, 3 * 2 + 9 * 4, 6);
        for (int i = 0; i < timeSegments; i++) {
            g.drawImage(timeImage, 91 + i * 3 + timeOffset, 200 - 6, 20);
        }

        for (int i = timeSegments; i > 0; i--) {
            g.drawImage(timeImage, 91 - 3 + timeSegments * 3 + i * 3 + timeOffset, 200 - 6, 20);
        }

        if (gameState == statePlaying) {
            hudTick = hudTick + 1;
            if (hudTick > (levelDelays[level] * 7) / (timeSegments * 3)) {
                timeOffset = timeOffset - 1;
                hudTick = 0;
            }

            // A time pickup can push the offset above 0, so it is capped to keep the bar from
            // growing past full.
            if (timeOffset > 0) {
                timeOffset = 0;
            } else if (timeOffset <= -timeSegments * 3) {
                timeOffset = -timeSegments * 3;
                gameState = stateLifeLost;
            }
        }

    }

    /**
     * Round-won scene: the angel and then the win animation are drawn over the frozen level.
     */
    private void drawRoundEnd(Graphics g) {
        drawBackground(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        drawHud(g);

        drawAngel(g);

        drawFallings(g);

        drawBalls(g);

        drawClouds(g);

        drawBoss(g);

        drawWinScreen(g);
    }

    /**
     * Draws a bevelled box: a black outline, a 1-px 0xff4300 inner edge, a 0x0037D9 interior inset
     * 4 px on each side, and single corner pixels in orange and grey.
     */
    private void drawPaddleShape(Graphics g, int x, int y, int width, int height) {

        g.setColor(0);
        g.fillRect(x, y, width - 3, 4);
        g.fillRect(x + width - 4, y + 1, 4, height - 3);
        g.fillRect(x, y, 4, height - 3);
        g.fillRect(x + 3, y + height - 5, width - 5, 5);
        g.fillRect(x + 2, y + height - 2, 1, 1);

        g.setColor(0xff4300);
        g.fillRect(x + 1, y + 1, width - 4, 1);
        g.fillRect(x + width - 3, y + 2, 1, height - 4);
        g.fillRect(x + 2, y + height - 4, width - 4, 2);
        g.fillRect(x + 1, y + 1, 1, height - 4);
        g.fillRect(x + 2, y + 2, 1, 1);
        g.fillRect(x + width - 4, y + 2, 1, 1);
        g.fillRect(x + 2, y + height - 5, 1, 1);

        g.setColor(0x0037D9);
        g.fillRect(x + 4, y + 4, width - 8, height - 9);

        g.setColor(0x88, 0x88, 0x88);
        g.fillRect(x + 1, y + height - 3, 1, 1);
    }

    /**
     * Saves only the sound flag, drops the welcome-menu images, and then hands over to the
     * MIDlet's showEndAd. insertScore has already saved the scores.
     */
    private void exitGame() {

        saveSettings(recordStoreName);

        clearCaches();

        clearBackgrounds();

        midlet.showEndAd();
    }

    private void clearCaches() {
    }

    /**
     * These images are loaded on first use by their draw methods and dropped again at every reset.
     */
    private void clearImages() {
        failImage = null;
        winImage = null;
        passImage = null;
        overImage = null;
        angelImage = null;
    }

    private void clearLogoImage(){
        logoImage = null;
    }

    /**
     * Drops the welcome-menu images and asks for garbage collection. loadImages reloads them when
     * restartGame returns to the menu.
     */
    private void clearBackgrounds() {
        welcomeImage = null;
        menuBackground = null;
        handSprite = null;
        System.gc();
    }

    /**
     * Starts loading with the level stored in record 3, which loadRecords reads back when the
     * store has records. Score, lives and fallingCount keep their current values.
     */
    private void continueGame() {
        clearBackgrounds();
        resetGameState();
        loadRecords();
        gameState = stateLoading;
    }

    /**
     * Sets the starting values (3 lives, level 0, no score) and enters the loading state, where
     * loadStageImages builds the level over the next loop iterations.
     */
    private void newGame() {
        fallingCount = 0;
        lives = 3;
        level = 0;
        score = 0;
        clearBackgrounds();
        resetGameState();
        loadBackgroundImage();
        gameState = stateLoading;
    }

    /**
     * Zero-pads value to width digits, or returns width nines when the value has more digits. With
     * width 6, 420 gives 000420 and 1234567 gives 999999.
     */
    private String formatScore(int value, int width) {
        String result = "";
        int digits = String.valueOf(value).length();
        int zeros = width - digits;

        if (zeros < 0) {
            for (int i = 0; i < width; i++) {
                result = result + "9";
            }
            return result;
        }

        for (int i = 0; i < zeros; i++) {
            result = result + "0";
        }

        result = result + value;

        return result;
    }

    /**
     * MIDP calls this when the canvas leaves the screen. It only pauses, and showNotify does not
     * resume, so the '*' key is needed to continue.
     */
    protected void hideNotify() {
        screenState = screenPaused;
    }

    /**
     * Tests each live shot against each ball, taking the ball's size from row 16 of
     * BouncingBall.levelData by type and its pixel position from xFixed >> 8. Beams (kinds 0 and
     * 1) reach down to the ground, so only x overlap and the shot's top being above the ball's
     * bottom count. Spread shots, 14 px tall, also need their bottom at or below the ball's top.
     * Clearing the shot slot on a hit makes the rest of the inner loop skip it, so one shot pops
     * at most one ball.
     */
    private synchronized void checkBallHits() {
        try {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < maxBalls; j++) {
                    if (shotObjects[i] != null && ballSprites[j] != null) {
                        if (shotType < 2) {

                            switch (shotType) {
                                case 0x00:

                                case 0x01:

                                    if (shotObjects[i].x + 10 >= ballSprites[j].xFixed >> 8
                                            && shotObjects[i].x <= (ballSprites[j].xFixed >> 8) + BouncingBall.levelData[16][ballSprites[j].type]
                                            && shotObjects[i].y <= (ballSprites[j].yFixed >> 8) + BouncingBall.levelData[16][ballSprites[j].type]) {

                                        // Types 0 to 2 split. An item may drop, slot j gets a ball
                                        // of the next type moving with direction -1, and the first
                                        // empty slot gets a twin with direction 1. A type-0 ball
                                        // always drops an item and leaves two type-1 balls. If no
                                        // slot is free, only one ball remains.
                                        if (ballSprites[j].type < 3) {
                                            // The first value is in 0..99 and the item drops when
                                            // it is below this type's chance. The second value, in
                                            // 0..6, is the item's type.
                                            int result = Math.abs(random.nextInt() % 100);
                                            int type = Math.abs(random.nextInt() % 7);
                                            if (result < ballSpawnChance[ballSprites[j].type]) {
                                                addFalling(ballSprites[j].xFixed >> 8, ballSprites[j].yFixed >> 8, type);
                                            }
                                            ballSpawnRow = ballSprites[j].row;
                                            ballSpawnType = ballSprites[j].type + 1;
                                            ballSpawnX = ballSprites[j].xFixed >> 8;
                                            ballSpawnY = ballSprites[j].yFixed >> 8;
                                            ballSprites[j] = null;
                                            ballSprites[j] = new BouncingBall(ballSprite, ballSpawnType, ballSpawnRow, -1, ballSpawnX, ballSpawnY);
                                            shotObjects[i] = null;
                                            // The twin copies its row, type and position from the
                                            // new ball in slot j. The search starts at 0, but slot
                                            // j is already filled, so the twin goes into a
                                            // different slot.
                                            for (int k = 0; k < maxBalls; k++) {
                                                if (ballSprites[k] == null) {
                                                    ballSprites[k] = new BouncingBall(ballSprite, ballSprites[j].type, ballSprites[j].row, 1, ballSprites[j].xFixed >> 8, ballSprites[j].yFixed >> 8);
                                                    break;
                                                }
                                            }
                                            // The pop is drawn 10 px to the left of and 20 px
                                            // above the ball, so the 52 x 61 break frame surrounds
                                            // it.
                                            ballHitX[j] = (ballSprites[j].xFixed >> 8) - 10;
                                            ballHitY[j] = (ballSprites[j].yFixed >> 8) - 20;
                                            ballHit[j] = true;
                                            ballHitFrames[j] = 0;
                                        } else {
                                            ballHitX[j] = ballSprites[j].xFixed >> 8;
                                            ballHitY[j] = ballSprites[j].yFixed >> 8;
                                            ballHit[j] = true;
                                            ballHitFrames[j] = 0;

                                            angelX = ballSprites[j].xFixed >> 8;
                                            angelY = ballSprites[j].yFixed >> 8;
                                            ballSprites[j] = null;
                                            shotObjects[i] = null;
                                        }
                                    }
                                    // Moves on to the next ball. Cases 0 and 1 share the test
                                    // above.
                                    continue;
                            }

                        } else {
                            switch (shotType) {
                                case 0x02:
                                case 0x03:
                                case 0x04:

                                    if (shotObjects[i].x + 10 >= ballSprites[j].xFixed >> 8
                                            && shotObjects[i].x <= (ballSprites[j].xFixed >> 8) + BouncingBall.levelData[16][ballSprites[j].type]
                                            && shotObjects[i].y <= (ballSprites[j].yFixed >> 8) + BouncingBall.levelData[16][ballSprites[j].type]
                                            && shotObjects[i].y + 14 >= ballSprites[j].yFixed >> 8) {
                                        if (ballSprites[j].type < 3) {
                                            int result = Math.abs(random.nextInt() % 100);
                                            int type = Math.abs(random.nextInt() % 7);
                                            if (result < ballSpawnChance[ballSprites[j].type]) {
                                                addFalling(ballSprites[j].xFixed >> 8, ballSprites[j].yFixed >> 8, type);
                                            }
                                            ballSpawnRow = ballSprites[j].row;
                                            ballSpawnType = ballSprites[j].type + 1;
                                            ballSpawnX = ballSprites[j].xFixed >> 8;
                                            ballSpawnY = ballSprites[j].yFixed >> 8;
                                            ballSprites[j] = null;
                                            ballSprites[j] = new BouncingBall(ballSprite, ballSpawnType, ballSpawnRow, -1, ballSpawnX, ballSpawnY);
                                            shotObjects[i] = null;
                                            for (int k = 0; k < maxBalls; k++) {
                                                if (ballSprites[k] == null) {
                                                    ballSprites[k] = new BouncingBall(ballSprite, ballSprites[j].type, ballSprites[j].row, 1, ballSprites[j].xFixed >> 8, ballSprites[j].yFixed >> 8);
                                                    break;
                                                }
                                            }
                                            ballHitX[j] = (ballSprites[j].xFixed >> 8) - 10;
                                            ballHitY[j] = (ballSprites[j].yFixed >> 8) - 20;
                                            ballHit[j] = true;
                                            ballHitFrames[j] = 0;
                                        } else {
                                            ballHitX[j] = ballSprites[j].xFixed >> 8;
                                            ballHitY[j] = ballSprites[j].yFixed >> 8;
                                            ballHit[j] = true;
                                            ballHitFrames[j] = 0;

                                            angelX = ballSprites[j].xFixed >> 8;
                                            angelY = ballSprites[j].yFixed >> 8;
                                            ballSprites[j] = null;
                                            shotObjects[i] = null;
                                        }
                                    }
                                    continue;
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception exception) {
            System.out.println("hitBall()" + exception);
        }
    }

    /**
     * Tests each shot against the single boss. In state 0 the box comes from PlayerSprite.hitBoxes
     * at indexes that shift with energy, so the hit area changes as energy falls; other states use
     * a fixed box, x 8..28 and y 15..45. Each hit sets PlayerSprite.attacking, takes one energy
     * without going below 0, and consumes the shot. At energy 0 the death animation starts, energy
     * drops to -1 and the slot is emptied, which the outer test sees for later shots.
     */
    private synchronized void checkBossHits() {

        for (int i = 0; i < 3; i++) {
            if (shotObjects[i] != null && bossSprites[0] != null) {

                int bossLeft = 0;
                int bossRight = 0;
                int bossTop = 0;
                int bossBottom = 0;

                if (bossSprites[0].state == 0) {
                    bossLeft = PlayerSprite.hitBoxes[6 - bossSprites[0].energy];
                    // bossRight is the left edge plus a width, both read from the hitBoxes table.
                    bossRight = PlayerSprite.hitBoxes[6 - bossSprites[0].energy] + PlayerSprite.hitBoxes[3 - bossSprites[0].energy];
                    bossTop = PlayerSprite.hitBoxes[9 - bossSprites[0].energy];
                    bossBottom = PlayerSprite.sizes[2];
                } else {
                    bossLeft = 8;
                    bossRight = 28;
                    bossTop = 15;
                    bossBottom = 45;
                }

                switch (shotType) {
                    case 0x00:
                        // Beams have no lower edge to test, as in checkBallHits.
                        if (shotObjects[i].x + 10 >= bossSprites[0].posX + bossLeft
                                && shotObjects[i].x <= bossSprites[0].posX + bossRight
                                && shotObjects[i].y <= bossSprites[0].posY + bossBottom) {
                            PlayerSprite.attacking = true;

                            if (bossSprites[0].energy > 0) {
                                bossSprites[0].energy = bossSprites[0].energy - 1;
                            }

                            if (bossSprites[0].energy <= 0) {
                                bossDeathState[0] = bossSprites[0].posX;
                                bossDeathState[1] = bossSprites[0].posY;
                                bossDeathState[2] = 0;
                                bossSprites[0].energy = bossSprites[0].energy - 1;
                                bossSprites[0] = null;
                            }

                            shotObjects[i] = null;
                        }
                        break;
                    case 0x01:

                        // Weapon 1's beam tests a narrower strip, from shot x + 3 to x + 6.
                        if (shotObjects[i].x + 6 >= bossSprites[0].posX + bossLeft
                                && shotObjects[i].x + 3 <= bossSprites[0].posX + bossRight
                                && shotObjects[i].y <= bossSprites[0].posY + bossBottom) {
                            PlayerSprite.attacking = true;
                            if (bossSprites[0].energy > 0) {
                                bossSprites[0].energy = bossSprites[0].energy - 1;
                            }
                            if (bossSprites[0].energy <= 0) {
                                bossDeathState[0] = bossSprites[0].posX;
                                bossDeathState[1] = bossSprites[0].posY;
                                bossDeathState[2] = 0;
                                bossSprites[0].energy = bossSprites[0].energy - 1;
                                bossSprites[0] = null;
                            }
                            shotObjects[i] = null;
                        }
                        break;
                    case 0x02:
                    case 0x03:
                    case 0x04:

                        if (shotObjects[i].x + 10 >= bossSprites[0].posX + bossLeft
                                && shotObjects[i].x <= bossSprites[0].posX + bossRight
                                && shotObjects[i].y <= bossSprites[0].posY + bossBottom
                                && shotObjects[i].y + 14 >= bossSprites[0].posY + bossTop) {
                            PlayerSprite.attacking = true;

                            if (bossSprites[0].energy > 0) {
                                bossSprites[0].energy = bossSprites[0].energy - 1;
                            }

                            if (bossSprites[0].energy <= 0) {
                                bossDeathState[0] = bossSprites[0].posX;
                                bossDeathState[1] = bossSprites[0].posY;
                                bossDeathState[2] = 0;
                                bossSprites[0].energy = bossSprites[0].energy - 1;
                                bossSprites[0] = null;
                            }
                            shotObjects[i] = null;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Tests each shot against each cloud. Clouds with orientation 0 or 1 break: they drop a type-6
     * item, add 10 points with a pop-up showing 10, start the break animation in cloudStates, and
     * are removed together with the shot. Other clouds only stop the shot: beam 0 and spread shots
     * are removed, while beam 1 sticks under the cloud as a bounced shot.
     */
    private synchronized void checkCloudHits() {
        try {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < Cloud.cloudData[level].length / 3; j++) {
                    if (shotObjects[i] != null && cloudObjects[j] != null) {
                        int rand = Math.abs(random.nextInt() % 100);
                        switch (shotType) {
                            case 0x00:

                                if (shotObjects[i].x + 10 >= cloudObjects[j].posX
                                        && shotObjects[i].x <= cloudObjects[j].posX + Cloud.lengths[cloudObjects[j].orientation]
                                        && shotObjects[i].y <= cloudObjects[j].posY + Cloud.sizes[cloudObjects[j].orientation]) {
                                    if (cloudObjects[j].orientation < 2) {
                                        addFalling(cloudObjects[j].posX + 16, cloudObjects[j].posY, 6);

                                        score = score + 10;

                                        // Uses the first free pop-up row. If all ten rows are
                                        // busy, no pop-up is shown but the points still count.
                                        for (int k = 0; k < risingBubbles.length; k++) {
                                            if (risingBubbles[k][3] >= 40) {

                                                risingBubbles[k][1] = cloudObjects[j].posY;
                                                risingBubbles[k][0] = cloudObjects[j].posX + 16;
                                                risingBubbles[k][2] = 10;
                                                risingBubbles[k][3] = 0;
                                                break;
                                            }
                                        }
                                        cloudStates[j][0] = cloudObjects[j].posX;
                                        cloudStates[j][1] = cloudObjects[j].posY;
                                        cloudStates[j][2] = 0;
                                        cloudStates[j][3] = cloudObjects[j].orientation;
                                        shotObjects[i] = null;
                                        cloudObjects[j] = null;
                                        // Stops checking clouds for this shot, so one shot breaks
                                        // at most one cloud.
                                        break;
                                    }
                                    // An unbreakable cloud absorbs a weapon-0 beam.
                                    shotObjects[i] = null;
                                }
                                break;

                            case 0x01:

                                if (shotObjects[i].x + 6 >= cloudObjects[j].posX
                                        && shotObjects[i].x + 3 <= cloudObjects[j].posX + Cloud.lengths[cloudObjects[j].orientation]
                                        && shotObjects[i].y <= cloudObjects[j].posY + Cloud.sizes[cloudObjects[j].orientation]) {
                                    if (cloudObjects[j].orientation < 2) {
                                        addFalling(cloudObjects[j].posX + 16, cloudObjects[j].posY, 6);

                                        score = score + 10;
                                        for (int k = 0; k < risingBubbles.length; k++) {
                                            if (risingBubbles[k][3] >= 40) {
                                                risingBubbles[k][1] = cloudObjects[j].posY;
                                                risingBubbles[k][0] = cloudObjects[j].posX + 16;
                                                risingBubbles[k][2] = 10;
                                                risingBubbles[k][3] = 0;
                                                break;
                                            }
                                        }

                                        cloudStates[j][0] = cloudObjects[j].posX;
                                        cloudStates[j][1] = cloudObjects[j].posY;
                                        cloudStates[j][2] = 0;
                                        cloudStates[j][3] = cloudObjects[j].orientation;
                                        cloudObjects[j] = null;
                                        shotObjects[i] = null;
                                        break;
                                    }

                                    // Weapon 1 instead stops 2 px above the cloud's bottom.
                                    // bounced stops Shot.update from raising it further, and the
                                    // shot expires 12 updates later.
                                    shotObjects[i].bounced = true;
                                    shotObjects[i].y = cloudObjects[j].posY + Cloud.sizes[cloudObjects[j].orientation] - 2;
                                }
                                break;

                            case 0x02:
                            case 0x03:
                            case 0x04:
                                if (shotObjects[i].x + 10 >= cloudObjects[j].posX
                                        && shotObjects[i].x <= cloudObjects[j].posX + Cloud.lengths[cloudObjects[j].orientation]
                                        && shotObjects[i].y <= cloudObjects[j].posY + Cloud.sizes[cloudObjects[j].orientation]
                                        && shotObjects[i].y + 14 >= cloudObjects[j].posY) {

                                    if (cloudObjects[j].orientation < 2) {
                                        addFalling(cloudObjects[j].posX + 16, cloudObjects[j].posY, 6);
                                        score = score + 10;
                                        for (int k = 0; k < risingBubbles.length; k++) {
                                            if (risingBubbles[k][3] >= 40) {
                                                risingBubbles[k][1] = cloudObjects[j].posY;
                                                risingBubbles[k][0] = cloudObjects[j].posX + 16;
                                                risingBubbles[k][2] = 10;
                                                risingBubbles[k][3] = 0;
                                                break;
                                            }
                                        }
                                        cloudStates[j][0] = cloudObjects[j].posX;
                                        cloudStates[j][1] = cloudObjects[j].posY;
                                        cloudStates[j][2] = 0;
                                        cloudStates[j][3] = cloudObjects[j].orientation;
                                        cloudObjects[j] = null;
                                        shotObjects[i] = null;
                                    } else {
                                        // Spread shots disappear when they hit an unbreakable
                                        // cloud.
                                        shotObjects[i] = null;
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            return;
        } catch (Exception exception) {
            System.out.println("hitClouds()" + exception);
        }
    }

    /**
     * Collects items that touch the player. The item's width comes from FallingItem.offsets by
     * frame, and its height from offsets[7]. Frames 0 to 2 switch the weapon to that frame and
     * give 100 points. Frame 3 starts the shield, 4 adds time, 5 starts the slowdown and 6 counts
     * toward an extra life, each giving 10 points. Every pickup shows a pop-up with its points and
     * empties the slot.
     */
    private void checkFallingHits() {
        try {
            for (int i = 0; i < 10; i++) {
                if (fallingObjects[i] != null
                        && (fallingObjects[i].posX + FallingItem.offsets[fallingObjects[i].frame] >= playerX + 2
                        && fallingObjects[i].posX <= playerX + playerWidth - 8
                        && fallingObjects[i].posY + FallingItem.offsets[7] >= playerY + 8)) {

                    if (fallingObjects[i].frame < 3) {
                        score = score + 100;

                        for (int j = 0; j < risingBubbles.length; j++) {
                            if (risingBubbles[j][3] >= 40) {
                                risingBubbles[j][1] = fallingObjects[i].posY;
                                risingBubbles[j][0] = fallingObjects[i].posX;
                                risingBubbles[j][2] = 100;
                                risingBubbles[j][3] = 0;
                                break;
                            }
                        }
                        shotType = (byte) fallingObjects[i].frame;

                    } else if (fallingObjects[i].frame == 3) {
                        score = score + 10;
                        for (int j = 0; j < risingBubbles.length; j++) {
                            if (risingBubbles[j][3] >= 40) {
                                risingBubbles[j][1] = fallingObjects[i].posY;
                                risingBubbles[j][0] = fallingObjects[i].posX;
                                risingBubbles[j][2] = 10;
                                risingBubbles[j][3] = 0;
                                break;
                            }
                        }
                        shieldActive = true;
                        powerUpFrame = 3;

                    } else if (fallingObjects[i].frame == 4) {
                        score = score + 10;
                        // Moves the bar back by 70 divided by the frames-per-pixel value that
                        // drawTimer uses: 70 / 10 = 7 px at level 0, and 70 / 25 = 2 px at the
                        // final level. drawTimer caps the offset at 0.
                        timeOffset = timeOffset + 70 / ((levelDelays[level] * 7) / (timeSegments * 3));
                        for (int j = 0; j < risingBubbles.length; j++) {
                            if (risingBubbles[j][3] >= 40) {
                                risingBubbles[j][1] = fallingObjects[i].posY;
                                risingBubbles[j][0] = fallingObjects[i].posX;
                                risingBubbles[j][2] = 10;
                                risingBubbles[j][3] = 0;
                                break;
                            }
                        }

                    } else if (fallingObjects[i].frame == 5) {
                        score = score + 10;
                        for (int j = 0; j < risingBubbles.length; j++) {
                            if (risingBubbles[j][3] >= 40) {
                                risingBubbles[j][1] = fallingObjects[i].posY;
                                risingBubbles[j][0] = fallingObjects[i].posX;
                                risingBubbles[j][2] = 10;
                                risingBubbles[j][3] = 0;
                                break;
                            }
                        }
                        slowdownActive = true;
                        powerUpFrame = 5;

                    } else if (fallingObjects[i].frame == 6) {

                        score = score + 10;
                        for (int j = 0; j < risingBubbles.length; j++) {
                            if (risingBubbles[j][3] >= 40) {
                                risingBubbles[j][1] = fallingObjects[i].posY;
                                risingBubbles[j][0] = fallingObjects[i].posX;
                                risingBubbles[j][2] = 10;
                                risingBubbles[j][3] = 0;
                                break;
                            }
                        }
                        fallingCount = fallingCount + 1;
                        // The fourth item gives a life and resets the count, so drawLives never
                        // shows more than three icons.
                        if (fallingCount >= 4) {
                            lives = lives + 1;
                            fallingCount = 0;
                        }
                    }
                    fallingObjects[i] = null;
                }
            }
            return;
        } catch (Exception exception) {
            System.out.println("hitFallings()" + exception);
        }
    }

    /**
     * A ball hits the player when its right edge is at or past playerX + 2, its left edge is at or
     * before playerX + 15 (23 - 8), and its bottom is at or below playerY + 13. The first hit
     * marks the player dead, takes a life without going below 0, and restarts animTick for
     * drawFailOrWin. run switches to stateLifeLost on its next iteration.
     */
    private void checkPlayerHit() {
        for (int i = 0; i < maxBalls; i++) {
            if (ballSprites[i] != null && ((ballSprites[i].xFixed >> 8) + BouncingBall.levelData[16][ballSprites[i].type] >= playerX + 2
                    && ballSprites[i].xFixed >> 8 <= playerX + playerWidth - 8
                    && (ballSprites[i].yFixed >> 8) + BouncingBall.levelData[16][ballSprites[i].type] >= playerY + 13)) {
                playerDead = true;
                if (lives > 0) {
                    lives = lives - 1;
                }
                animTick = 0;
                return;
            }
        }

    }

    /**
     * Rebuilds all per-level state for the current level. maxBalls and the cloud arrays are sized
     * from level, so level must be set before this runs. It sets the free-slot markers: -1 for the
     * cloud and boss animation frames, and age 40 for pop-ups. The player is placed at x 77, y 144
     * on the 176 x 204 screen, the weapon returns to 0, and power-ups, timer and name entry
     * restart. Score, lives, level and fallingCount are left alone.
     */
    private void resetGameState() {
        if (level <= 13) {
            maxBalls = 20;
        } else {
            maxBalls = 40;
        }
        clearImages();
        menuIndex = 0;
        nameChar3 = 'A';
        nameChar2 = 'A';
        nameChar1 = 'A';
        nameCharCode = 65;
        nameStep = 0;
        shotType = 0;
        bossSprites = null;
        bossSprites = new PlayerSprite[1];
        ballSprites = null;
        ballSprites = new BouncingBall[maxBalls];
        shotObjects = null;
        shotObjects = new Shot[3];
        for (int i = 0; i < 3; i++) {
            shotObjects[i] = null;
        }
        cloudObjects = null;
        cloudObjects = new Cloud[Cloud.cloudData[level].length / 3];
        cloudStates = null;
        cloudStates = new int[Cloud.cloudData[level].length / 3][4];
        for (int i = 0; i < Cloud.cloudData[level].length / 3; i++) {
            cloudStates[i][2] = -1;
        }
        bossDeathState = null;
        bossDeathState = new int[3];
        bossDeathState[2] = -1;
        ballHit = null;
        ballHit = new boolean[maxBalls];
        ballHitFrames = null;
        ballHitFrames = new int[maxBalls];
        ballHitX = null;
        ballHitX = new int[maxBalls];

        ballHitY = null;
        ballHitY = new int[maxBalls];

        angelShake = 0;
        moveStep = 0;
        bossAppearTicks = 0;
        risingBubbles = null;
        risingBubbles = new int[10][4];
        for (int i = 0; i < 10; i++) {
            risingBubbles[i][3] = 40;
        }

        fallingObjects = null;
        fallingObjects = new FallingItem[10];
        for (int i = 0; i < 10; i++) {
            fallingObjects[i] = null;
        }

        playerDirection = -1;
        playerFrame = 0;
        playerX = screenWidth / 2 - playerWidth / 2;
        playerY = screenHeight - 23 - playerHeight;

        shieldActive = false;
        protectTimer = 0;
        slowdownActive = false;
        slowdownTick = 0;
        timeOffset = 0;

        animTick = 0;

        movePressed = false;
        fireReleased = false;
        playerDead = false;
    }

    /**
     * Firing is allowed only when all three slots are empty, so a new volley never overlaps one
     * still in flight.
     */
    private boolean allShotsEmpty() {
        for (int i = 0; i < 3; i++) {
            if (shotObjects[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the score is strictly greater than some table entry, so a tie with the lowest
     * entry does not qualify. It also sets highScoreQualified, which enables the name-entry keys.
     * With scores 500, 400, 300, 200 and 100, a score of 150 qualifies and a score of 100 does
     * not.
     */
    private boolean isHighScore(int score) {
        for (int i = 0; i < scoreSlots; i++) {
            if (score > topScores[i]) {
                highScoreQualified = true;
                return true;
            }
        }
        return false;
    }

    /**
     * On the final level the boss must also be gone. On other levels only the balls count, so the
     * boss does not need to be defeated.
     */
    private boolean isLevelCleared() {
        if (level == lastLevel && bossSprites[0] != null) {
            return false;
        } else {
            for (int i = 0; i < maxBalls; i++) {
                if (ballSprites[i] != null) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Handles a key according to screenState and gameState. The sign of the key code is dropped,
     * so a negative code and its positive value act alike. Codes 52, 53 and 54 are the MIDP keypad
     * keys 4, 5 and 6, and 42 is '*'.
     */
    protected void keyPressed(int keyCode) {

        int key = Math.abs(keyCode);
        switch (screenState) {
            case screenPaused:
                if (key == 42) {
                    screenState = screenRunning;
                }
                break;
            case screenRunning:
                switch (gameState) {
                    case stateLogo:
                        // Jumping to 30 makes run leave the logo on its next iteration.
                        if (startTick < 30) {
                            startTick = 30;
                        }
                        break;
                    case stateWelcome:
                        handleKeyAction(key);
                        break;
                    case stateSoundMenu:
                        // Keys 20 and 21 toggle sound, and turning it off stops the music at once.
                        if (key == 21 || key == 20) {
                            soundOn = !soundOn;
                            if (!soundOn) {
                                stopSound();
                            }
                        }
                        if (key == 22) {
                            gameState = returnState;
                        }
                        break;
                    case stateHelp:
                        // Key 6 scrolls down and key 1 scrolls up, one helpLineHeight per press,
                        // each only while more text lies in that direction. Scrolling up is capped
                        // at helpTop.
                        if (key == 6 && helpScroll + helpLineHeight * helpLines.length > helpBottom) {
                            helpScroll = helpScroll - helpLineHeight;
                        }
                        if (key == 1 && helpScroll < helpTop) {
                            helpScroll = helpScroll + helpLineHeight;
                            if (helpScroll > helpTop) {
                                helpScroll = helpTop;
                            }
                        }
                        if (key == 22) {
                            gameState = returnState;
                        }
                        // Copies pendingState into returnState after the key-22 test. When help
                        // was opened from the game menu, a first key 22 goes back to that menu; if
                        // any other key came first, key 22 goes to the state the menu would have
                        // returned to.
                        if (pendingState != -1) {
                            returnState = pendingState;
                        }
                        break;
                    case stateTopScores:
                        if (key == 22) {
                            // -1 marks the table shown after a finished game, and the key then
                            // restarts at the welcome menu.
                            if (returnState >= 0) {
                                gameState = returnState;
                            } else {
                                restartGame();
                            }
                        }
                        break;
                    case stateLevelStart:
                        // Either key starts play. drawTimer only runs the clock from statePlaying
                        // on.
                        if (key == 21 || key == 20) {
                            gameState = statePlaying;
                        }
                        break;
                    case statePlaying:
                        // Key 21 opens the game menu, stops the music, and records play as the
                        // state to come back to.
                        if (key == 21) {
                            stopSound();
                            gameState = stateGameMenu;
                            returnState = statePlaying;
                        }
                        // Movement and fire are ignored once the player has been hit, until the
                        // level restarts.
                        if (!playerDead) {
                            switch (key) {
                                case 2:
                                case 52:
                                    movePressed = true;
                                    playerDirection = -1;
                                    break;
                                case 5:
                                case 54:
                                    movePressed = true;
                                    playerDirection = 1;
                                    break;
                                case 20:
                                case 53:
                                    playerDirection = 0;
                                    fireReleased = true;
                                    // A new volley is fired only when no shots are in flight.
                                    if (allShotsEmpty()) {
                                        createShots();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case stateRoundWon:
                        // Only the final level waits for a key, and only after at least 10 painted
                        // frames; other levels advance by themselves in drawWinScreen. A high
                        // score leads to name entry; otherwise the table opens directly with
                        // returnState -1.
                        if (level == lastLevel && animTick >= 10) {
                            stopSound();
                            if (isHighScore(score)) {
                                gameState = stateNameEntry;
                            } else {
                                gameState = stateTopScores;
                                returnState = -1;
                            }
                        }
                        break;
                    case stateLifeLost:
                        // Only game over waits for a key. With lives left, drawFailOrWin restarts
                        // the level by itself.
                        if (lives == 0 && animTick >= 10) {
                            stopSound();
                            if (isHighScore(score)) {
                                gameState = stateNameEntry;
                            } else {
                                gameState = stateTopScores;
                                returnState = -1;
                            }
                        }
                        break;
                    case stateGameMenu:
                        // Keys 1 and 6 move through the five rows, wrapping at both ends.
                        if (key == 1) {
                            if (--menuIndex < 0) {
                                menuIndex = 4;
                            }
                        }
                        if (key == 6) {
                            if (++menuIndex > 4) {
                                menuIndex = 0;
                            }
                        }
                        if (key == 21 || key == 20) {
                            switch (menuIndex) {
                                case 0:
                                    // Resuming starts the music again, looping without end if
                                    // sound is on, then returns to play.
                                    if (soundOn) {
                                        playSound(0, -1);
                                    }
                                    gameState = statePlaying;
                                    break;
                                case 1:
                                    // Saves the menu's return target in pendingState so that help
                                    // can restore it later.
                                    pendingState = returnState;
                                    returnState = gameState;
                                    gameState = stateHelp;
                                    break;
                                case 2:
                                    soundOn = !soundOn;
                                    if (!soundOn) {
                                        stopSound();
                                    }
                                    break;
                                case 3:
                                    restartGame();
                                    break;
                                case 4:
                                    exitGame();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Key 22 also resumes play.
                        if (key == 22) {
                            if (soundOn) {
                                playSound(0, -1);
                            }
                            gameState = statePlaying;
                        }
                        break;
                    case stateNameEntry:
                        // Key 2 steps the letter back, wrapping from A (65) to Z (90). Key 5 steps
                        // it forward, wrapping from Z to A.
                        if (key == 2 && highScoreQualified) {
                            if (nameCharCode <= 90 && nameCharCode > 65) {
                                nameCharCode--;
                            } else {
                                nameCharCode = 90;
                            }
                            return;
                        }

                        if (key == 5 && highScoreQualified) {
                            if (nameCharCode < 90) {
                                nameCharCode++;
                            } else {
                                nameCharCode = 65;
                            }
                            return;
                        }

                        // Confirm keys move on to the next letter. After the third confirm,
                        // savedName is built and nameStep becomes 3, which run sees and then
                        // stores the score. The non-short-circuit | gives the same result as ||
                        // here.
                        if ((key == 20 | key == 21) && highScoreQualified) {
                            if (nameStep < 2) {
                                nameStep++;
                            } else {
                                nameStep++;
                                savedName = nameChar1 + "" + nameChar2 + nameChar3;
                            }
                            nameCharCode = 65;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Releasing any key clears every held-key flag, so letting go of one key also stops a move
     * held on another.
     */
    protected void keyReleased(int keyCode) {
        moveLeftPressed = false;
        moveRightPressed = false;
        movePressed = false;
    }

    /**
     * Reads or creates the three records: 1 holds the sound flag, 2 the five score and name pairs,
     * and 3 the level. With existing records it reads IDs 1 up to getNextRecordID() - 1; an ID
     * that no longer exists throws, and the catch ends the reading. On an empty store it adds
     * default records (scores 0, names "N/A") in order, which in a new store gives them IDs 1, 2
     * and 3. hasSave becomes true only when records were found.
     */
    private void loadRecords() {
        RecordStore store = null;
        try {

            store = RecordStore.openRecordStore(recordStoreName, true);
            if (store.getNumRecords() > 0) {
                hasSave = true;

                byte[] data = null;
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;

                for (int i = 1; i < store.getNextRecordID(); i++) {
                    data = new byte[store.getRecordSize(i)];
                    data = store.getRecord(i);
                    bais = new ByteArrayInputStream(data, 0, data.length);
                    dis = new DataInputStream(bais);

                    if (i == 1) {
                        soundOn = dis.readBoolean();
                    }
                    if (i == 2) {
                        for (int j = 0; j < scoreSlots; j++) {
                            topScores[j] = dis.readInt();
                            topNames[j] = dis.readUTF();
                        }
                    }
                    if (i == 3) {
                        level = dis.readInt();
                    }
                }
            } else {
                byte[] data = null;
                ByteArrayOutputStream baos = null;
                DataOutputStream dos = null;

                for (int i = 1; i <= 3; i++) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);
                    if (i == 1) {
                        dos.writeBoolean(soundOn);
                    }
                    if (i == 2) {
                        for (int j = 0; j < scoreSlots; j++) {
                            topScores[j] = 0;
                            topNames[j] = "N/A";
                            dos.writeInt(topScores[j]);
                            dos.writeUTF(topNames[j]);
                        }
                    }
                    if (i == 3) {
                        dos.writeInt(level);
                    }
                    dos.flush();
                    dos.close();

                    data = baos.toByteArray();
                    store.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception exception1) {
            // The store is closed in both the catch and the finally block. The second close throws
            // because the store is no longer open, and that exception is ignored.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception exception2) {
                }
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception exception2) {
                }
            }
        }
    }

    /**
     * Performs one loading step per call, chosen by loadProgress. Step 0 creates the MIDI music
     * player, closing any earlier one. Steps 1 to 4 load images that are not yet loaded. Step 5
     * builds the level's balls, clouds and boss, which needs the arrays from resetGameState. Steps
     * 6 to 20 do nothing and only let the progress bar fill. An error ends the current step, is
     * printed, and loading continues.
     */
    private void loadStageImages() {
        try {
            switch (loadProgress) {
                case 0:
                    try {
                        InputStream inputStream = getClass().getResourceAsStream("/win.mid");
                        if (players[0] != null) {
                            players[0].close();
                        }
                        players[0] = Manager.createPlayer(inputStream, "audio/midi");
                    } catch (Exception err) {
                        System.out.println("LoadSound");
                    }
                    break;
                case 1:
                    if (stageBackground == null) {
                        stageBackground = Image.createImage("/back.png");
                    }
                    if (playerImage == null) {
                        playerImage = Image.createImage("/role.png");
                    }
                    if (fallingSprite == null) {
                        fallingSprite = Image.createImage("/fallings.png");
                    }
                    break;
                case 2:
                    if (shotImage0 == null) {
                        shotImage0 = Image.createImage("/shots0.png");
                    }
                    if (shotImage1 == null) {
                        shotImage1 = Image.createImage("/shots1.png");
                    }
                    if (numberImage == null) {
                        numberImage = Image.createImage("/num0.png");
                    }
                    if (numberImage2 == null) {
                        numberImage2 = Image.createImage("/num1.png");
                    }
                    if (startImage == null) {
                        startImage = Image.createImage("/start.png");
                    }
                    break;
                case 3:
                    if (timeImage == null) {
                        timeImage = Image.createImage("/time.png");
                    }
                    if (ballSprite == null) {
                        ballSprite = Image.createImage("/ball.png");
                    }
                    if (bubbleImage == null) {
                        bubbleImage = Image.createImage("/add.png");
                    }
                    if (cloudSprite == null) {
                        cloudSprite = Image.createImage("/cloud.png");
                    }
                    if (cloudSprite2 == null) {
                        cloudSprite2 = Image.createImage("/cloud2.png");
                    }
                    if (breakSprite == null) {
                        breakSprite = Image.createImage("/break.png");
                    }
                    if (breakSprite2 == null) {
                        breakSprite2 = Image.createImage("/break2.png");
                    }
                    break;
                case 4:
                    if (bossSprite == null) {
                        bossSprite = Image.createImage("/boss0.png");
                    }

                    // The final boss image is loaded here only when this load starts on the last
                    // level.
                    if (level == lastLevel && bossHurtSprite == null) {
                        bossHurtSprite = Image.createImage("/boss1.png");
                    }
                    break;
                case 5:
                    initBallLayout();
                    initClouds();
                    initBossSprite();
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            System.out.println("" + loadProgress + "," + exception);
        }
    }

    /**
     * Called by the constructor after the game thread has started. Until it returns, gameState is
     * still 0, so the thread neither updates nor draws anything. It loads the logo, then the
     * records (which may set sound, scores and level), then the welcome-menu images.
     */
    private void loadLogo() {
        try {

            logoImage = Image.createImage("/logo1.png");

            loadRecords();
            loadImages();
        } catch (Exception exception) {
            System.out.println("ERROR at loadLogoRes():" + exception);
        }
    }

    /**
     * Loads any missing menu image, then derives the menu frame size from the sheet, which in
     * horizontal mode is 7 columns by 2 rows. The hands go at x 32 and 130. If a save exists and
     * option code 1 is in menuOptions, the menu starts on it; otherwise menuSelection keeps its
     * current value. selectedMenuValue then becomes the code at that position.
     */
    private void loadImages() {
        try {
            if (welcomeImage == null) {
                welcomeImage = Image.createImage("/wel.png");
            }
            if (menuBackground == null) {
                menuBackground = Image.createImage("/menu.png");
            }
            if (handSprite == null) {
                handSprite = Image.createImage("/hand.png");
            }
            if (arrowImage == null) {
                arrowImage = Image.createImage("/prenext.png");
            }
            if (okImage == null) {
                okImage = Image.createImage("/ok.png");
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/back1.png");
            }
            if (brickImage == null) {
                brickImage = Image.createImage("/back2.png");
            }
            if (menuImage == null) {
                menuImage = Image.createImage("/menu1.png");
            }
            if (menuImageSelected == null) {
                menuImageSelected = Image.createImage("/menu2.png");
            }
            if (handSprite1 == null) {
                handSprite1 = Image.createImage("/hand1.png");
            }
            if (frameOverlay == null) {
                frameOverlay = Image.createImage("/4.png");
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }

        handWidth = handSprite.getWidth();
        handHeight = handSprite.getHeight();
        if (menuOrientation == menuVertical) {
            menuFrameWidth = menuBackground.getWidth();
            menuFrameHeight = menuBackground.getHeight() / 7;
        } else if (menuOrientation == menuHorizontal) {
            menuFrameWidth = menuBackground.getWidth() / 7;
            menuFrameHeight = menuBackground.getHeight() / 2;
        }

        menuX = (screenWidth - menuFrameWidth) / 2;
        leftHandX = 32;
        rightHandX = 130;

        for (int i = 0; i < menuOptions.length; i++) {
            if (menuOptions[i] == 1) {
                if (hasSave) {
                    menuSelection = i;
                }
                break;
            }
        }

        selectedMenuValue = menuOptions[menuSelection];
    }

    /**
     * Welcome-menu keys: 1 and 2 move left, 5 and 6 move right, both with wrap-around, and 10, 20
     * and 21 run the action of the selected option code. Without a save, code 1 is stepped over
     * when moving left. Help, sound and scores set returnState to the welcome screen, so their key
     * 22 comes back here.
     */
    private void handleKeyAction(int keyCode) {
        switch (keyCode) {
            case 1:
            case 2:
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = menuOptions.length - 1;
                }

                if (!hasSave && menuOptions[menuSelection] == 1) {
                    menuSelection--;
                }

                selectedMenuValue = menuOptions[menuSelection];
                moveLeftPressed = true;
                break;

            case 5:
            case 6:
                menuSelection++;
                if (menuSelection >= menuOptions.length) {
                    menuSelection = 0;
                }

                if (!hasSave && menuOptions[menuSelection] == 1) {
                    selectedMenuValue++;
                }

                selectedMenuValue = menuOptions[menuSelection];
                moveRightPressed = true;
                break;

            case 10:
            case 20:
            case 21:
                switch (selectedMenuValue) {
                    case 0:
                        newGame();
                        break;
                    case 1:
                        continueGame();
                        break;
                    case 2:
                        returnState = stateWelcome;
                        gameState = stateHelp;
                        break;
                    case 4:
                        returnState = stateWelcome;
                        gameState = stateSoundMenu;
                        break;
                    case 5:
                        returnState = stateWelcome;
                        gameState = stateTopScores;
                        break;
                    case 6:
                        exitGame();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * For the first four loop iterations after the level is cleared, the angel moves 10 px
     * sideways per iteration, 40 px in all: left when the player is in the right half, right
     * otherwise. After that it descends 5 px per iteration until it reaches playerY.
     */
    private void moveAngel() {
        int moveStepValue = 10;

        if (playerX >= screenWidth / 2) {
            moveStepValue = -10;
        }

        if (moveStep < 4) {
            angelX = angelX + moveStepValue;
        } else {
            if (angelY < playerY) {
                angelY = angelY + 5;
            } else {
                angelY = playerY;
            }
        }
        moveStep = moveStep + 1;
    }

    /**
     * Balls move only through this method, which run skips during a slowdown.
     */
    private void updateBalls() {
        for (int i = 0; i < maxBalls; i++) {
            if (ballSprites[i] != null) {
                ballSprites[i].update();
            }
        }
    }

    /**
     * The boss moves only after a delay that shrinks with stage: 159, then 120, then 80 drawn
     * frames, and no delay on the final level. bossDropTick wraps at 160. Up to level 14 the
     * boss drops a type-3 ball every 40 ticks. On the final level it drops a type-0 ball every 80
     * ticks, moving opposite to the boss.
     */
    private void spawnBalls() {
        if (bossSprites[0] != null) {
            // The drop timer runs only while the boss is strictly between the left and right
            // screen edges.
            if (bossSprites[0].posX > 0 && bossSprites[0].posX < screenWidth) {
                bossDropTick = bossDropTick + 1;
                if (bossDropTick >= 160) {
                    bossDropTick = 0;
                }
            }

            if (level == lastLevel) {
                bossSprites[0].update();
            } else if (level / 5 == 0 && bossAppearTicks >= 159) {
                bossSprites[0].update();
            } else if (level / 5 == 1 && bossAppearTicks >= 120) {
                bossSprites[0].update();
            } else if (level / 5 == 2 && bossAppearTicks >= 80) {
                bossSprites[0].update();
            }

            // Random ball row, 0..2, for any ball dropped by this call.
            int rand = Math.abs(random.nextInt() % 3);
            int direction = 1;

            // Type-3 drops move the way the boss is heading; final-level drops move the opposite
            // way.
            if (bossSprites[0].movingLeft) {
                direction = -1;
            }

            if (level <= 14) {
                if (bossDropTick % 40 == 0 && bossSprites[0].posX > 0 && bossSprites[0].posX < screenWidth - 12) {
                    for (int i = 0; i < maxBalls; i++) {
                        if (ballSprites[i] == null) {
                            // The drop starts 12 px to the right of the boss's x and lower the
                            // less energy the boss has, by 5 * (4 - energy) px, which is 5 px at
                            // energy 3.
                            ballSprites[i] = new BouncingBall(ballSprite, 3, rand, direction, bossSprites[0].posX + 12, bossSprites[0].posY + 5 * (4 - bossSprites[0].energy));
                            break;
                        }
                    }
                }
            } else if (bossDropTick % 80 == 0 && bossSprites[0].posX > 0 && bossSprites[0].posX < screenWidth - 8) {
                for (int i = 0; i < maxBalls; i++) {
                    if (ballSprites[i] == null) {
                        ballSprites[i] = new BouncingBall(ballSprite, 0, rand, -direction, bossSprites[0].posX + 8, bossSprites[0].posY + 15);
                        break;
                    }
                }
            }
        }
    }

    /**
     * An item is removed once its blinkTimer reads 0 after its update.
     */
    private void updateFallings() {
        for (int i = 0; i < 10; i++) {
            if (fallingObjects[i] != null) {
                fallingObjects[i].update();
                if (fallingObjects[i].blinkTimer == 0) {
                    fallingObjects[i] = null;
                }
            }
        }
    }

    /**
     * Moves each live shot and removes the first dead one found. The break ends the pass there, so
     * shots in later slots are not moved in that iteration.
     */
    private synchronized void updateShots() {
        for (int i = 0; i < 3; i++) {
            if (shotObjects[i] != null) {
                if (shotObjects[i].alive == -1) {
                    shotObjects[i] = null;
                    break;
                }
                shotObjects[i].update();
            }
        }
    }

    /**
     * Moves the player playerSpeed (6) px per iteration while a direction is held. The left side
     * stops at 0. The right side lets the sprite go 2 px past the edge, so x stops at 176 - 23 + 2
     * = 155.
     */
    private void movePlayer() {

        if (movePressed) {
            if (playerDirection == -1) {
                playerX = playerX - playerSpeed;
                if (playerX <= 0) {
                    playerX = 0;
                }
            } else if (playerDirection == 1) {
                playerX = playerX + playerSpeed;
                if (playerX + playerWidth >= screenWidth + 2) {
                    playerX = screenWidth - playerWidth + 2;
                }
            }
        }
    }

    /**
     * MIDP calls this on the UI thread after run's repaint request, and all drawing goes through
     * drawState.
     */
    public void paint(Graphics g) {
        drawState(g);
    }

    /**
     * Restarts players[soundIndex] only when sound is on. stop comes first because MMAPI rejects
     * setLoopCount on a started player. realize and prefetch then prepare it, and a loop count of
     * -1 repeats it indefinitely.
     */
    private void playSound(int soundIndex, int loopCount) {
        try {
            if (!soundOn) {
                return;
            }
            if (players[soundIndex] != null) {
                players[soundIndex].stop();
            }
            if (players[soundIndex] != null) {
                players[soundIndex].realize();
                players[soundIndex].setLoopCount(loopCount);
                players[soundIndex].prefetch();
                players[soundIndex].start();
            }

        } catch (Exception exception) {
            System.err.println("Exception:playSound(): " + exception);
        }
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    /**
     * Returns to the welcome menu after a finished game or from the game menu. hasSave becomes
     * true so option code 1 may be chosen, the music stops, the menu images dropped by
     * clearBackgrounds are reloaded, and both return targets are cleared to -1.
     */
    private void restartGame() {
        hasSave = true;
        stopSound();
        try {
            clearCaches();
            System.gc();
            Thread.sleep(0L);
        } catch (InterruptedException exception2) {
            System.out.println("freeGameRes() fail!");
        }

        loadImages();

        returnState = -1;
        pendingState = -1;
        gameState = stateWelcome;
    }

    /**
     * Game loop on the thread from startThread; it never ends. Each iteration picks the delay,
     * updates the current state, requests a repaint and sleeps. repaint only schedules paint on
     * the UI thread, so the draw-side counters advance once per actual paint, usually once per
     * iteration.
     */
    public void run() {
        do {
            switch (screenState) {
                case screenRunning:
                    if (gameState == stateRoundWon) {
                        frameDelayMs = 150L;
                    } else {
                        frameDelayMs = 100L;
                    }

                    switch (gameState) {
                        case stateLoading:
                            loadStageImages();
                            // loadProgress is compared before it is incremented, so steps 0
                            // through 20 each run once, 21 iterations in all, before play can
                            // start and the music begins looping.
                            if (loadProgress++ == 20) {
                                gameState = stateLevelStart;
                                loadProgress = 0;
                                playSound(0, -1);
                            }
                            break;
                        case stateLogo:
                            // Compared before incrementing, so the logo stays for 31 iterations,
                            // about 3.1 s at 100 ms, unless a key jumps the count to 30.
                            if (startTick++ >= 30) {
                                gameState = stateWelcome;
                                clearLogoImage();
                                System.gc();
                                startTick = 0;
                            }
                            break;
                        case statePlaying:
                            // Level completion and death are handled before any movement, and each
                            // ends the iteration with the state already changed.
                            if (isLevelCleared()) {
                                if (victoryPending) {
                                    if (level >= difficultyMin) {
                                        restartGame();
                                    } else {
                                        gameState = stateRoundWon;
                                    }
                                } else {
                                    gameState = stateRoundWon;
                                }
                                repaint();
                                break;
                            }
                            if (playerDead) {
                                gameState = stateLifeLost;
                                repaint();
                                break;
                            }
                            // Collisions come before movement: the player (unless shielded), then
                            // the boss, clouds, balls and items. A shot that hits the boss is
                            // cleared before the cloud and ball tests, so it cannot hit anything
                            // else in the same iteration.
                            if (!shieldActive) {
                                checkPlayerHit();
                            }
                            checkBossHits();
                            checkCloudHits();
                            checkBallHits();
                            checkFallingHits();
                            movePlayer();
                            // A slowdown freezes the balls but not the items, the boss or the
                            // shots.
                            if (!slowdownActive) {
                                updateBalls();
                            }
                            updateFallings();
                            spawnBalls();
                            updateShots();
                            break;
                        case stateRoundWon:
                            moveAngel();
                            break;
                        case stateNameEntry:
                            if (highScoreQualified) {
                                // Blinks the edited letter once per iteration. After the third
                                // confirm, the score is stored, the table opens with returnState
                                // -1 so that its key restarts at the menu, and name entry is
                                // reset.
                                nameBlink = !nameBlink;
                                if (nameStep > 2) {
                                    nameBlink = true;
                                    insertScore(score, savedName);
                                    gameState = stateTopScores;
                                    returnState = -1;
                                    pendingState = -1;
                                    nameStep = 0;
                                    highScoreQualified = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            repaint();
            try {
                Thread.sleep(frameDelayMs);
            } catch (InterruptedException interruptedException) {
            }
            Thread.yield();
        } while (true);
    }

    /**
     * Rewrites record 2 with the five score and name pairs, in the order loadRecords reads them.
     * setRecord needs record 2 to exist, which loadRecords ensures by creating the defaults on an
     * empty store.
     */
    private void saveTopScores(String storeName) {
        RecordStore store = null;
        try {

            store = RecordStore.openRecordStore(storeName, true);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            for (int i = 0; i < scoreSlots; i++) {
                out.writeInt(topScores[i]);
                out.writeUTF(topNames[i]);
            }

            out.flush();
            out.close();

            byte[] data = buffer.toByteArray();
            store.setRecord(2, data, 0, data.length);

        } catch (Exception ex) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e2) {
                }
            }
        } finally {

            if (store != null) {

                try {

                    store.closeRecordStore();

                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Rewrites record 3 with the level, which continueGame gets back through loadRecords.
     */
    private void saveLevel(String storeName) {
        RecordStore store = null;

        try {

            store = RecordStore.openRecordStore(storeName, true);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            out.writeInt(level);

            out.flush();
            out.close();

            byte[] data = buffer.toByteArray();

            store.setRecord(3, data, 0, data.length);

        } catch (Exception ex) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e2) {
                }
            }
        } finally {

            if (store != null) {

                try {

                    store.closeRecordStore();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Writes the sound flag to record 1, or adds it when the store is empty, in which case the new
     * record takes ID 1. Errors are printed and the store is closed.
     */
    private void saveSettings(String storeName) {

        RecordStore store = null;

        try {

            store = RecordStore.openRecordStore(storeName, true);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            out.writeBoolean(soundOn);

            out.flush();
            out.close();

            byte[] data = buffer.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ieEx) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e2) {
                    System.out.println("closeRecordStroe fail!" + e2);
                }
            }

            System.out.println("Error:" + ieEx.getMessage());

        } finally {

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e3) {
                    System.out.println("Error:" + e3.getMessage());
                }
            }
        }
    }

    /**
     * Two cases. If the name is already in the table, a lower score changes nothing; otherwise the
     * entry takes the new score and moves up past every lower one. With 500 A, 400 B, 300 C, 200
     * D, 100 E and D scoring 450, D moves to second place and B and C shift down one, giving 500,
     * 450, 400, 300, 100. A new name goes into the first slot whose score it matches or beats, the
     * rest shift down and the last entry drops off. Either change is saved.
     */
    private void insertScore(int score, String name) {

        for (int i = 0; i < scoreSlots; i++) {
            if (name.equals(topNames[i])) {
                if (score < topScores[i]) {
                    return;
                }
                int j = i;
                topScores[i] = score;
                // Moves the entry upward; i follows its current position after each swap.
                for (j = i - 1; j >= 0; j--) {
                    if (score > topScores[j]) {
                        topScores[i] = topScores[j];
                        topNames[i] = topNames[j];
                        topNames[j] = name;
                        topScores[j] = score;
                        i--;
                    }
                }
                saveTopScores(recordStoreName);
                return;
            }
        }

        // isHighScore only lets through a score that beats some entry, so a slot is always found
        // here.
        for (int k = 0; k < scoreSlots; k++) {
            if (score < topScores[k]) {
                continue;
            }

            for (int l = scoreSlots - 1; l > k; l--) {
                topScores[l] = topScores[l - 1];
                topNames[l] = topNames[l - 1];
            }

            topScores[k] = score;
            topNames[k] = name;
            saveTopScores(recordStoreName);
            return;
        }
    }

    /**
     * Does nothing, so a paused game stays paused until '*' is pressed.
     */
    protected void showNotify() {
    }

    /**
     * The null check ensures only one game thread is started per canvas.
     */
    private void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Stops each loaded player. MMAPI stop pauses playback, so a later start continues from where
     * it stopped.
     */
    public void stopSound() {
        try {
            for (int i = 0; i < soundCount; i++) {
                if (players[i] != null) {
                    players[i].stop();
                }
            }
        } catch (Exception exception) {
            System.err.println("Exception:stopSound(): " + exception);
        }
    }

    /**
     * Sets the defaults, fixes the screen at 176 x 204, starts the game thread, and then loads the
     * logo, records and menu images. gameState stays 0 until that loading ends and only then
     * becomes stateLogo, so the thread does nothing in the meantime.
     */
    public BallGameCanvas(GameMIDlet master) {
        midlet = null;
        screenState = screenRunning;
        gameState = 0;
        returnState = -1;
        pendingState = -1;
        soundOn = true;
        players = new Player[soundCount];
        startTick = 0;
        menuOrientation = menuHorizontal;
        // The array order sets the left-to-right order of the welcome options, while
        // drawSelector's frames are indexed by the code.
        menuOptions = new int[]{0, 2, 4, 5, 6};
        menuX = 0;
        menuY = 178;
        recordStoreName = "GameRecord";
        topNames = new String[scoreSlots];
        topScores = new int[scoreSlots];
        score = 0;
        hasSave = false;
        loadProgress = 0;
        pointerTick = 0;
        helpLineHeight = 20;
        helpTop = 40;
        helpBottom = 100;
        helpScroll = helpTop;
        separatorText = "           ,  ||";
        // One help-screen line per entry, drawn 20 px apart. drawHelp and the scroll keys use the
        // array length to find where the text ends.
        helpLines = new String[]{"-*=Help=*-:", "Left Softkey:", " yes/menu", "Right Softkey:", "   back ", "Fire/5:",
                " yes/choose", "Up/2:", "   upwards", "Down/8:", "downwards", "Left/4:", " left", "Right/6:", " right",
                "-*=about=*-:", "company which deals in", "mobile games and other", "mobile products,you ",
                "can find the best and ", "cheapest games here", " which can make your ", "game experience much",
                " more wonderful each ", "game is selected care", "fully by our professi", "onal staffs in order ",
                "to make you satisfied.", "If you have any quest", "ions or suggestions ", "please login our ",
                "website www.playzone", ".example to find the ", "answers or email us at ", "support@playzone.example",
                " we will be always th", "ere and waiting for", " you!", "[Published by Bluefin]",
                "[Mail:contact@", "bluefin.example]", "[QQ:000000000]"};
        nameBlink = false;
        highScoreQualified = false;
        savedName = "";

        playerDirection = -1;
        playerFrame = 0;
        playerX = 0;
        playerY = 0;
        playerWidth = 23;
        playerHeight = 37;
        playerSpeed = 6;
        movePressed = false;
        fireReleased = false;
        playerDead = false;
        lives = 3;
        shieldActive = false;
        protectTimer = 0;
        slowdownActive = false;
        fallingCount = 0;
        maxBalls = 24;
        shotType = 0;

        frameDelay = 16;
        // One entry per level, 0..15. drawTimer multiplies the entry by 7 and divides by 42 to get
        // frames per pixel, so 60 gives 10 and 150 gives 25.
        levelDelays = (new int[]{
                    60, 60, 60, 70, 70, 70, 80, 80, 80, 90,
                    90, 90, 100, 100, 100, 150
                });

        timeSegments = 14;
        victoryPending = false;
        frameDelayMs = 100L;

        moveLeftPressed = false;
        moveRightPressed = false;

        powerUpFrame = 3;
        animTick = 0;

        this.midlet = master;
        setFullScreenMode(true);
        // The screen size is fixed here rather than read from the Canvas, and every layout
        // constant in the drawing code assumes it.
        screenWidth = 176;
        screenHeight = 204;
        // Recomputed once the screen height is fixed: 204 - 40 = 164.
        helpBottom = screenHeight - 40;
        // MIDP font constants: system face (0), plain style (0), small size (8) and, on the next
        // line, large size (16).
        smallFont = Font.getFont(0, 0, 8);
        largeFont = Font.getFont(0, 0, 16);
        defaultFont = Font.getDefaultFont();

        random = new Random();
        // The thread starts before loadLogo, so run is already looping while the resources load.
        startThread();
        loadLogo();
        gameState = stateLogo;
    }

    /**
     * One shot. alive is 1 while flying and -1 once the shot should be removed, and the canvas
     * then clears its slot. kind is the weapon, and dx and speed are in pixels per update. frame
     * makes the weapon-0 beam flicker, age counts the updates a weapon-1 shot spends stuck, height
     * is the beam's tile height, and bounced marks a weapon-1 shot that has stopped rising.
     */
    private class Shot {

        public int alive;
        public int x;
        public int y;
        public byte kind = 0;
        public int dx;
        public int speed;
        public Image image;
        public int frame;
        public int age;
        public int reserved;
        public int height;
        public boolean bounced;

        public Shot(Image image, byte type, int dx, int speed, int x, int y) {

            height = 12;
            alive = 1;

            frame = 0;
            this.dx = 0;
            this.speed = 0;
            reserved = 0;
            bounced = false;

            this.kind = type;
            this.image = image;
            this.dx = dx;
            this.speed = speed;
            this.x = x;
            this.y = y;

            alive = 1;
            age = 0;
            bounced = false;
        }

        /**
         * Weapon 0 draws a beam from the ground line at y 186 up to y in 12-px tiles, plus a head,
         * switching between two 10-px sheet columns on each paint. Weapon 1 draws the same kind of
         * column from a fixed sheet area, with one extra tile to cover the remainder. Spread kinds
         * 2 to 4 draw a single 10 x 14 frame chosen by kind.
         */
        private void draw(Graphics g) {
            if (alive == -1) {
                return;
            }

            switch (kind) {
                case 0:
                    g.setClip(0, 0, BallGameCanvas.screenWidth, BallGameCanvas.screenHeight);
                    g.clipRect(x, y, 10, 186 - y);
                    // Tiles are stacked upward from y 186, one per full 12 px between the ground
                    // line and the shot's top; starting at y 174 that is one tile.
                    for (int i = 0; i < (186 - y) / (height); i++) {
                        g.drawImage(image, x - 40 - frame * 10, 186 - i * height, 20);
                    }

                    g.drawImage(image, x - 20 - frame * 10, y, 20);

                    if (frame == 0) {
                        frame = 1;
                    } else {
                        frame = 0;
                    }
                    break;

                case 1:
                    g.setClip(0, 0, BallGameCanvas.screenWidth, BallGameCanvas.screenHeight);
                    g.clipRect(x, y, 10, 186 - y);
                    for (int i = 0; i < (186 - y) / (height) + 1; i++) {
                        g.drawImage(image, x - 10, 186 - i * height, 20);
                    }
                    g.drawImage(image, x, y, 20);
                    break;

                case 2:
                case 3:
                case 4:
                    g.setClip(0, 0, BallGameCanvas.screenWidth, BallGameCanvas.screenHeight);
                    g.clipRect(x, y, 10, 14);
                    g.drawImage(image, x - (kind - 2) * 10, y, 20);
                    break;
            }
        }

        /**
         * Weapon 0 rises speed px per update and dies once it passes the top: from y 174 at 24 px
         * per update it dies on the eighth update, at y -18. Weapon 1 rises until it reaches the
         * top or sticks under a cloud, then stays for 12 more updates. Spread shots rise 20 px per
         * update, drift sideways, and die when they leave the top or either side.
         */
        private void update() {
            if (alive == -1) {
                return;
            }

            switch (kind) {
                // Case 0 falls through into case 1, and the two kinds are told apart inside.
                case 0:

                case 1:
                    if (kind == 0) {
                        y = y - speed;
                        if (y < 0) {
                            alive = -1;
                        }
                    } else {
                        if (!bounced) {
                            y = y - speed;
                        }
                        if (y < 0) {
                            y = 0;
                            bounced = true;
                        }

                        if (bounced) {
                            age = age + 1;
                            // The shot stays for 6 * 2 = 12 updates before it is removed.
                            if (age >= 6 * 2) {
                                age = 0;
                                alive = -1;
                                return;
                            }
                        }
                    }
                    break;

                case 2:
                case 3:
                case 4:
                    y = y - speed;
                    // kind - 3 gives a sideways drift of -1, 0 or +1 px per update for kinds 2, 3
                    // and 4, so the volley fans out.
                    x = x + dx + (kind - 3) * 1;

                    if (y < 0 || x < 0 || x + 10 > BallGameCanvas.screenWidth) {
                        alive = -1;
                    }
                    break;
            }
        }
    }

}
