/*
 * Runs a complete brick-breaking game on a fixed 240x320 canvas. The constructor starts one
 * background thread whose endless loop does three things per pass: advance whatever mode
 * `gameState` selects, sleep 50 ms, then request a repaint. Key events arrive on the UI thread and
 * change the same fields the loop reads: direction flags, ball states and `gameState` itself.
 * `paint` draws each mode from that shared state and also advances a few per-frame counters. Brick
 * layouts come from byte maps in resources, and the highest level reached is stored as a single
 * int record in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the constructor can hand `this` to a new Thread that runs the game loop
 * in `run` for the life of the canvas.
 */
public final class BrickBreakerCanvas extends Canvas implements Runnable {

    private GameMIDlet midlet;
    private GameMenu subScreen;
    private IntroScreen startScreen;
    /**
     * Set true by loadProgress when the store holds any record, and by every saveProgress call.
     * returnToMenu reads it to preselect menu entry 0 instead of 1.
     */
    public static boolean hasSavedGame = false;
    /**
     * Store name used both by loadProgress and by the level-advance path in run, which passes this
     * field to saveProgress.
     */
    public String recordStoreName = "GameRecord";

    private boolean loaded = false;
    public boolean reloadPending = false;

    private Random random = new Random();

    /**
     * Offscreen image that holds the current level background. drawBackground writes into it
     * through `backGraphics` once per level, and paint mode 3 copies it to the screen every frame
     * before drawing bricks, items, balls and paddles.
     */
    private Image backBuffer;
    private Image frontBuffer;
    private Graphics backGraphics = null;

    int screenWidth;
    int screenHeight;

    Font font = null;

    private Thread gameThread = null;

    /**
     * Gates playMusic entirely. hideNotify and the resume path in keyPressed also test it before
     * stopping or starting music.
     */
    boolean soundEnabled = true;
    private Player midiPlayer = null;
    /**
     * playMusic only ever loads the first name here, with the ".mid" suffix added, whatever track
     * index it is given.
     */
    private String[] musicNames = { "Music" };
    private int musicCount = musicNames.length;
    private int lastTrack = 0;
    private int trackId = 0;

    /**
     * Mode to restore when the user presses '*' while the game is hidden (mode 20). hideNotify
     * fills it.
     */
    private byte savedState = 0;
    /**
     * Target of the key -7 handler in mode 8. It starts at -1.
     */
    private byte menuBackState = -1;

    /**
     * Mode selector read by run, paint, keyPressed and keyReleased. Values used here: 0 intro, 1
     * loading, 2 menu, 3 play, 4 help, 6 info, 7 in-game menu, 8, 9 quit, 11 story, 12 all levels
     * finished, 13 game over, 14, 16 and 20 hidden.
     */
    public byte gameState;
    /**
     * Records the play mode when key -6 opens the in-game menu (mode 7) from play.
     */
    public byte returnState;

    /**
     * Loading counter for mode 1. It runs from 0 to 20; steps 1, 2, 4, 5 and 6 load resources, the
     * others only advance the progress bar. Reaching 21 switches to play.
     */
    private int loadStep = 0;

    private Image unusedImageE = null;
    private Image unusedImageF = null;

    /**
     * Top y of the 3x3 item grid and its labels on help page 3. Rows are placed 30 px apart below
     * it.
     */
    private int textY = 125;
    private int unusedIntH = 0;
    private int unusedIntI = 0;

    private Image loadingBar = null;
    private Image pauseBackground = null;
    private Image infoImage = null;
    private Image prenextImage = null;

    private int[] unusedScoreTable = new int[5];

    /**
     * Page shown by paint mode 4. Values 1 to 3 have content; the arrows are shown while the page
     * is below 3 or above 1.
     */
    private int helpPage = 1;
    private int unusedIntO = 0;
    private int unusedIntP = 0;

    private int infoPage = 1;

    /**
     * Both counters tick once per loop pass, capped at 150 (mode 11) and 120 (mode 12). resetting
     * them to 0 happens in loading step 6.
     */
    private short storyTimer = 0;
    private short transitionTimer = 0;

    /**
     * True from the moment every counted brick is broken until resetLevel. While set, run counts
     * down `launchDelay` instead of moving balls, and paint skips the brick grid.
     */
    private boolean levelDone;
    /**
     * Flipped once per play tick and per loading step. In play it chooses which of `hitFlagA` and
     * `hitFlagB` is cleared, so each is cleared on alternate ticks.
     */
    private boolean frameToggle;
    /**
     * True after resetLevel while ball 0 sits on the paddle. All ball physics are skipped and the
     * ball slides with the paddle until FIRE launches it.
     */
    private boolean ballAttached;

    private int timer;
    /**
     * Play ticks since the level started. It is reset to 0 when a level begins.
     */
    private int frameCount;

    /**
     * `sectionCount` is the number of levels. Clearing level `sectionCount` ends the game through
     * mode 12 instead of loading another level.
     */
    private int sectionNumber;
    private int sectionCount;

    /**
     * One-based level number. It indexes `levelInfo[level - 1]` and is the only value saveProgress
     * writes.
     */
    int level;
    /**
     * Spare balls. A lost ball decrements this while it is above 0, so the value 3 gives four
     * balls before mode 13 starts.
     */
    private byte lives;

    private Image backgroundImage;

    private Image springImage;
    /**
     * Held-key direction flags. keyPressed sets them, swapping left and right when
     * `invertedControls` is on, and keyReleased clears them.
     */
    private boolean movingRight;
    private boolean movingLeft;
    /**
     * Paddle behaviour chosen by caught items through setPaddleMode: 0 normal, 1 wide, 2 narrow, 3
     * pulsing width, 4 twin paddles, 6 magnet, 7 inverted controls.
     */
    private byte paddleMode;
    /**
     * Horizontal distance between the two paddles in twin mode. movePaddle restores `paddleX[1] =
     * paddleX[0] + 95` every tick.
     */
    private byte secondPaddleOffset;
    private boolean invertedControls;
    private boolean growing;
    private boolean shrinking;
    /**
     * Paddle step in pixels per tick. A key press resets it to 0, and movePaddle adds 5 while it
     * is below 6, so a held key moves 5 px on the first tick and 10 px on every later tick.
     */
    private byte moveSpeed;
    private int[] spawnPositions;

    private Image magnetImage;
    /**
     * The magnet overlay image is a strip of three frames. `magnetFrame` cycles 0, 1, 2 on each
     * paint, and `magnetOffset` insets the overlay from the paddle ends.
     */
    private byte magnetFrameWidth;
    private byte magnetOffset;
    private byte magnetFrame;

    private Image ballImage;

    private byte ballWidth;
    private byte ballHeight;
    /**
     * Per-ball arrays for up to three balls. Positions are the top-left corner of the ball image
     * in screen pixels.
     */
    private int[] ballX;
    private int[] ballY;
    /**
     * `ballSpeed` multiplies the direction tables to give the velocity. A paddle bounce resets it
     * to `ballBaseSpeed`, which speed items set to 15 or 8 (the default is 12).
     */
    private byte[] ballSpeed;
    private byte[] ballBaseSpeed;
    /**
     * 0 means the ball is gone, 1 held on a magnet paddle, 2 moving, and 3 becomes 0 on the next
     * tick. Values above 3 count down by one per tick. Only states 1 and 2 are drawn.
     */
    private byte[] ballState;
    /**
     * While above 0 the ball jitters one pixel diagonally per tick instead of moving and
     * colliding. Four consecutive steps cancel out, so the ball ends where it started.
     */
    private byte[] ballSpinSteps;
    private byte ballRadius;
    /**
     * Velocity in whole pixels per tick, derived as `speed * table >> 8`.
     */
    private int[] ballVelX;
    private int[] ballVelY;
    /**
     * Index 0..29 into vxTable/vyTable. Index 0 is straight up and larger indexes lean further
     * sideways.
     */
    private int[] ballAngleIndex;

    /**
     * Normal half width of the paddle. resetLevel also hard-codes 30 for it.
     */
    private byte defaultPaddleHalf = 30;
    private byte[] paddleHit;
    private byte paddleHalfWidth = 0;
    /**
     * Derived in loading step 1 from the spring image. For a 140 px image: wide = 140/4 + 1 = 36,
     * delta = 36 - 30 = 6, narrow = 30 - 6 = 24. So the narrow paddle shrinks by the same amount
     * the wide one grows.
     */
    private byte widePaddleHalf = 0;
    private byte paddleHalfDelta = 0;
    private byte narrowPaddleHalf = 0;
    private byte paddleHeight = 0;
    /**
     * Half the spring image width. drawPaddle shifts by it to show the second frame on the tick an
     * item is caught.
     */
    private byte springHalfWidth = 0;

    /**
     * Direction tables in 8-bit fixed point. Entry i is the unit vector (2i, 30) scaled by 256,
     * with the integer square root from loading step 2. For i = 0 the root is 30, giving vy 256
     * and vx 0; for i = 29 the root is 65, giving vy 7680/65 = 118 and vx 14848/65 = 228.
     */
    private int[] vyTable;
    private int[] vxTable;

    /**
     * `paddleX` is the paddle centre and `paddleY` its top edge. Slot 1 is only used in twin mode.
     */
    private int[] paddleX;
    private int[] paddleY;

    /**
     * Index of the last paddle or brick each ball touched, with -1 for none. lastHitBrick stops
     * toggle bricks (types 7 and 8) from flipping on every tick while a ball overlaps them. Wall
     * and paddle bounces reset both to -1.
     */
    private int[] lastHitPaddle;
    private int[] lastHitBrick;

    /**
     * Up to 45 slots of {type, x, y}. Type 0 is empty and 1..4 are blast frames counting down per
     * paint. 6 is solid. 7 and 8 toggle without bouncing. 10..30 break in one hit, 31..42 drop by
     * 12 when hit, 43..45 drop by 3, and 46 bounces without changing.
     */
    private int[][] bricks;
    private int[][] brickFlags;
    private int[] unusedTableT;
    private byte hitFlagA;
    private int[] unusedTableV;
    private byte hitFlagB;
    private byte brickRows = 5;
    private byte brickColumns = 9;

    private Image blastImage;
    private byte blastFrameWidth;
    private byte blastFrameHeight;

    Image toolsImage;
    /**
     * 15 slots of {type, x, y} for items falling from broken bricks. Type 0 marks a free slot.
     * Types below 14 fall 5 px per tick and are drawn from the tools strip.
     */
    private int[][] fallingItems;
    /**
     * One cell of the tools strip, which the code treats as nine equal cells side by side.
     */
    byte toolCellWidth;
    byte toolCellHeight;
    /**
     * `brickHitCount` counts bricks broken in this level. `comboCount` only grows once more than
     * three have been broken, and every third growth spawns an item. In practice items come out on
     * the 7th, 10th, 13th and later breaks.
     */
    private byte comboCount;
    private byte brickHitCount;
    private int brickCount = 0;
    /**
     * Per-level pair filled by loadLevel: [0] is the number of breakable bricks in the map and [1]
     * is 2000, plus 1000 from level 5 on. The play tick compares `brickHitCount` with [0] to
     * detect a cleared level.
     */
    private int[][] levelInfo;

    private Image lifeImage;
    private byte lifeWidth;
    private byte lifeHeight;
    /**
     * `scoreImage` is a strip of ten digit cells. The HUD draws digit d by shifting the image left
     * by d cells inside a one-cell clip.
     */
    private Image scoreImage;
    private byte scoreDigitWidth;
    private byte scoreDigitHeight;
    private byte hudY;

    /**
     * Strip of twelve cells: two decorations followed by digits, with level n drawn from cell n +
     * 2.
     */
    private Image levelImage;
    private byte levelDigitWidth;
    private byte levelDigitHeight;

    private Image passImage;
    private Image failImage;
    private Image overallPassImage;
    /**
     * Cached width of the pass image, used to centre it in paint.
     */
    private int passImageWidth;

    /**
     * `levelNoticeTimer` is the number of repaints the level number stays on screen. `failTimer`
     * is the number of ticks the game-over image shows. `launchDelay` is the number of ticks
     * between clearing a level and loading the next one.
     */
    private byte levelNoticeTimer = 20;
    private byte failTimer = 20;
    private byte launchDelay = 20;

    private Image brickAImage;
    private Image brickBImage;
    private Image brickCImage;
    private Image brickDImage;
    private Image brickEImage;
    private Image brickFImage;

    private Image extraImageE;
    private Image extraImageF;
    private Image extraImageG;
    private Image extraImageH;
    private Image extraImageI;
    private Image extraImageJ;
    private Image extraImageK;
    private Image extraImageL;
    private Image extraImageM;
    private Image extraImageN;
    private Image extraImageO;
    private Image extraImageP;
    private Image extraImageQ;
    private Image extraImageR;

    /**
     * Screen size is fixed at 240x320 rather than read from the device, and every table is sized
     * for three balls, two paddles and 45 bricks. loadProgress runs before the thread starts, so
     * `level` already holds the saved value when play begins.
     */
    public BrickBreakerCanvas(GameMIDlet midlet) {
        levelDone = false;
        frameToggle = false;
        ballAttached = false;
        timer = 0;
        frameCount = 0;
        sectionNumber = 1;
        sectionCount = 8;
        lives = 3;
        backgroundImage = null;
        springImage = null;
        movingRight = false;
        movingLeft = false;
        secondPaddleOffset = 95;
        invertedControls = false;
        growing = false;
        shrinking = false;
        moveSpeed = 1;
        magnetImage = null;
        magnetFrameWidth = 0;
        magnetOffset = 0;
        magnetFrame = 2;
        ballImage = null;
        ballWidth = 0;
        ballHeight = 0;
        defaultPaddleHalf = 30;
        paddleHalfWidth = 0;
        widePaddleHalf = 0;
        paddleHalfDelta = 0;
        narrowPaddleHalf = 0;
        paddleHeight = 0;
        springHalfWidth = 0;
        brickRows = 5;
        brickColumns = 9;
        brickCount = 0;
        lifeImage = null;
        scoreImage = null;
        hudY = 4;
        levelNoticeTimer = 20;
        failTimer = 20;
        launchDelay = 20;
        this.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        bricks = new int[brickColumns * brickRows][3];
        brickFlags = new int[20][3];
        unusedTableT = new int[20];
        unusedTableV = new int[20];
        ballX = new int[3];
        ballY = new int[3];
        lastHitPaddle = new int[3];
        lastHitBrick = new int[3];
        ballState = new byte[3];
        ballSpinSteps = new byte[3];
        ballSpeed = new byte[3];
        ballBaseSpeed = new byte[3];
        fallingItems = new int[15][3];
        ballVelX = new int[3];
        ballVelY = new int[3];
        ballAngleIndex = new int[3];
        vyTable = new int[30];
        vxTable = new int[30];
        spawnPositions = new int[3];
        paddleX = new int[2];
        paddleY = new int[2];
        paddleHit = new byte[2];
        levelInfo = new int[18][2];
        storyTimer = 0;
        // Both images match the fixed screen size. Only `backBuffer` gets a stored Graphics; the
        // call on `frontBuffer` discards its result.
        backBuffer = Image.createImage(screenWidth, screenHeight);
        frontBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
        frontBuffer.getGraphics();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Cover images are needed right away by the intro and loading screens. The level-specific
        // images wait for mode 1.
        loadCoverImages();
        startScreen = new IntroScreen(this);
        loadProgress();
        gameState = 0;
        // The loop thread starts last, after every array and image it touches has been created.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Switches from the intro to the menu. `gameState` is changed before `startScreen` is cleared,
     * so the loop stops taking the mode 0 branch that calls play on the intro object before that
     * object is dropped.
     */
    public final void openSubScreen() {
        if (subScreen == null) {
            subScreen = new GameMenu(midlet, this);
        }
        gameState = 2;
        startScreen = null;
    }

    /**
     * Each image loads only while its field is null, so repeated calls, for example after
     * returnToMenu, reload only what releaseImages dropped. The tools cell size is recomputed
     * every call. If one load throws, the remaining images in the block are not attempted.
     */
    private void loadCoverImages() {
        try {
            if (loadingBar == null) {
                loadingBar = Image.createImage("/load.png");
            }
            if (pauseBackground == null) {
                pauseBackground = Image.createImage("/last.png");
            }
            if (infoImage == null) {
                infoImage = Image.createImage("/dia.png");
            }
            if (prenextImage == null) {
                prenextImage = Image.createImage("/prenext.png");
            }
            if (toolsImage == null) {
                toolsImage = Image.createImage("/tools.png");
            }
            toolCellWidth = (byte)(toolsImage.getWidth() / 9);
            toolCellHeight = (byte)toolsImage.getHeight();
        } catch (Exception e) {
            System.out.println("loadCoverRes " + e);
        }
    }

    /**
     * Frees the level and result images, reloads the cover set (releaseImages clears `toolsImage`,
     * which the menu screens draw), stops music and shows the menu. The first menu entry is
     * preselected when a saved game exists, the second otherwise.
     */
    private void returnToMenu() {
        clearResultImages();
        releaseImages();
        loadCoverImages();
        gameState = 2;
        stopMusic();
        if (subScreen == null) {
            subScreen = new GameMenu(midlet, this);
        }
        if (hasSavedGame) {
            subScreen.selectedIndex = 0;
        } else {
            subScreen.selectedIndex = 1;
        }
        System.gc();
    }

    /**
     * A second hide while already in mode 20 must not overwrite `savedState`, otherwise resuming
     * would land back in mode 20. keyPressed mode 20 restores the saved mode on '*'.
     */
    protected final void hideNotify() {
        if (gameState != 20) {
            savedState = gameState;
        }

        if (soundEnabled) {
            stopMusic();
        }

        gameState = 20;
        System.gc();
    }

    /**
     * One pass per roughly 50 ms: update the current mode, sleep, then repaint. paint runs on the
     * UI thread and reads the fields updated here.
     */
    public final void run() {
        while (true) {
            switch (gameState) {
                case 0:
                    startScreen.play();
                    break;

                case 3:
                    // Ball physics only run once the ball has been launched. The attached case is
                    // handled after this block and only moves the paddle.
                    if (!ballAttached) {
                        BrickBreakerCanvas game = this;
                        // After a clear, `launchDelay` (40 ticks, or 0 once FIRE is pressed) runs
                        // down first. The next map was already loaded when the clear was detected,
                        // so this branch only bumps `level`, saves it, redraws the background and
                        // resets the paddle and ball. Clearing level 8 of 8 goes to mode 12
                        // instead.
                        if (levelDone) {
                            if (game.launchDelay > 0) {
                                game.launchDelay--;
                            } else {
                                BrickBreakerCanvas game1 = game;
                                if (game.level < game1.sectionCount) {
                                    game1.level++;
                                    game1.frameCount = 0;
                                    game1.levelNoticeTimer = 10;
                                    game1.brickHitCount = 0;
                                    game1.saveProgress(game1.recordStoreName);
                                    game1.drawBackground(game1.backGraphics);
                                    game1.resetLevel();
                                } else {
                                    game1.gameState = 12;
                                    game1.releaseImages();
                                    game1.loadCoverImages();
                                }
                            }
                        } else {
                            if (game.frameToggle) {
                                game.hitFlagB = 0;
                            } else {
                                game.hitFlagA = 0;
                            }

                            // Each ball slot is updated independently. A spinning ball uses its
                            // step count mod 4 to pick a diagonal pixel; from 4 steps the moves
                            // are (-1,-1), (1,-1), (1,1), (-1,1), which sum to zero.
                            for (int i = 0; i < 3; i++) {
                                if (game.ballSpinSteps[i] > 0) {
                                    int ballIndex = i;
                                    BrickBreakerCanvas game1 = game;
                                    int dx = 0;
                                    int dy = 0;
                                    switch (game1.ballSpinSteps[ballIndex] % 4) {
                                        case 0:
                                            dx = -1;
                                            dy = -1;
                                            break;
                                        case 1:
                                            dx = -1;
                                            dy = 1;
                                            break;
                                        case 2:
                                            dx = 1;
                                            dy = 1;
                                            break;
                                        case 3:
                                            dx = 1;
                                            dy = -1;
                                            break;
                                        default:
                                            break;
                                    }
                                    game1.ballX[ballIndex] = game1.ballX[ballIndex] + dx;
                                    game1.ballY[ballIndex] = game1.ballY[ballIndex] + dy;
                                    game1.ballSpinSteps[ballIndex]--;
                                } else {
                                    int ballIndex = i;
                                    BrickBreakerCanvas game1 = game;
                                    // For a moving ball the order is: step by velocity, wall
                                    // bounce, paddle check, brick check, wall bounce again, then
                                    // drop the ball if it fell below the screen.
                                    if (game.ballState[ballIndex] == 2) {
                                        game1.ballX[ballIndex] = game1.ballX[ballIndex] + game1.ballVelX[ballIndex];
                                        game1.ballY[ballIndex] = game1.ballY[ballIndex] + game1.ballVelY[ballIndex];
                                        game1.bounceBall(ballIndex);
                                        int hitBall = ballIndex;
                                        BrickBreakerCanvas game2 = game1;
                                        // Twin mode checks both paddles. In every other mode only
                                        // paddle 0 exists.
                                        int paddleCount;
                                        if (game1.paddleMode == 4) {
                                            paddleCount = 2;
                                        } else {
                                            paddleCount = 1;
                                        }

                                        for (int paddle = 0; paddle < paddleCount; paddle++) {
                                            // The ball counts as touching the paddle when its top
                                            // edge lies between `paddleY - radius` and `paddleY +
                                            // ballWidth`, its x lies inside the paddle span
                                            // widened by 1.5 radii on the left, and it is moving
                                            // down.
                                            if (game2.ballY[hitBall] > game2.paddleY[paddle] - game2.ballRadius && game2.ballY[hitBall] < game2.paddleY[paddle] + game2.ballWidth && game2.ballX[hitBall] > game2.paddleX[paddle] - game2.paddleHalfWidth - game2.ballRadius - game2.ballRadius / 2 && game2.ballX[hitBall] < game2.paddleX[paddle] + game2.paddleHalfWidth - game2.ballRadius / 2 && game2.ballVelY[hitBall] > 0) {
                                                // Fraction of this tick's motion, in 1/256 units,
                                                // spent below the paddle surface. With 3 px of
                                                // overlap and `velY` 6 it is 3*256/6 = 128, half a
                                                // tick. `backX` is the sideways distance covered in
                                                // that time, so the ball is put back where it met
                                                // the surface.
                                                int backFraction = ((game2.ballY[hitBall] - game2.paddleY[paddle] + game2.ballRadius) << 8) / game2.ballVelY[hitBall];
                                                int backX = backFraction * game2.ballVelX[hitBall] >> 8;

                                                game2.ballX[hitBall] = game2.ballX[hitBall] - backX;
                                                game2.ballY[hitBall] = game2.paddleY[paddle] - game2.ballRadius;
                                                game2.ballSpeed[hitBall] = game2.ballBaseSpeed[hitBall];

                                                // The hit point relative to the centre maps to
                                                // -29..29, plus random noise of -2..2 from
                                                // `nextInt() % 3`. With half width 30 and radius 5,
                                                // a ball 10 px right of centre gives (10 + 5) * 29 /
                                                // 30 = 14, so an angle near 14 leaning right.
                                                int offset = (game2.ballX[hitBall] + game2.ballRadius - game2.paddleX[paddle]) * 29 / game2.paddleHalfWidth + game2.random.nextInt() % 3;

                                                game2.ballAngleIndex[hitBall] = Math.abs(offset);
                                                if (game2.ballAngleIndex[hitBall] > 29) {
                                                    game2.ballAngleIndex[hitBall] = 29;
                                                }

                                                if (offset < 0) {
                                                    game2.ballVelX[hitBall] = -1 * game2.ballSpeed[hitBall] * game2.vxTable[game2.ballAngleIndex[hitBall]];
                                                } else {
                                                    game2.ballVelX[hitBall] = game2.ballSpeed[hitBall] * game2.vxTable[game2.ballAngleIndex[hitBall]];
                                                }

                                                // The right shift rounds negative values down, so
                                                // -300 >> 8 is -2. The increment brings it to -1,
                                                // matching 300 >> 8 = 1, so left and right bounces
                                                // get the same magnitude.
                                                game2.ballVelX[hitBall] = game2.ballVelX[hitBall] >> 8;
                                                if (game2.ballVelX[hitBall] < 0) {
                                                    game2.ballVelX[hitBall]++;
                                                }

                                                // Angle index 2 always gets a sideways speed of
                                                // exactly 1 px, in the direction of the hit side,
                                                // whatever the speed.
                                                if (game2.ballAngleIndex[hitBall] == 2) {
                                                    if (offset < 0) {
                                                        game2.ballVelX[hitBall] = -1;
                                                    } else {
                                                        game2.ballVelX[hitBall] = 1;
                                                    }
                                                }

                                                // The bounce always sends the ball up. At speed 12,
                                                // angle 0 gives 12*256 >> 8 = 12 px up per tick,
                                                // while angle 29 gives 12*118 >> 8 = 5 up and 12*228
                                                // >> 8 = 10 sideways.
                                                game2.ballVelY[hitBall] = -1 * game2.ballSpeed[hitBall] * game2.vyTable[game2.ballAngleIndex[hitBall]];
                                                game2.ballVelY[hitBall] = game2.ballVelY[hitBall] >> 8;
                                                // Clearing both memories lets toggle bricks react
                                                // again on the ball's next pass.
                                                game2.lastHitPaddle[hitBall] = -1;
                                                game2.lastHitBrick[hitBall] = -1;

                                                // The magnet paddle catches the ball: state 1 stops
                                                // movement, the ball is lifted half a radius above
                                                // the paddle and clamped inside its span.
                                                // shiftPaddle then carries it, and FIRE or a mode
                                                // change sets it moving again.
                                                if (game2.paddleMode == 6) {
                                                    game2.ballState[hitBall] = 1;
                                                    game2.ballY[hitBall] = game2.paddleY[paddle] - game2.ballRadius - game2.ballRadius / 2;
                                                    if (game2.ballX[hitBall] > game2.paddleX[paddle] + game2.paddleHalfWidth - game2.ballWidth) {
                                                        game2.ballX[hitBall] = game2.paddleX[paddle] + game2.paddleHalfWidth - game2.ballWidth;
                                                    }
                                                    if (game2.ballX[hitBall] < game2.paddleX[paddle] - game2.paddleHalfWidth) {
                                                        game2.ballX[hitBall] = game2.paddleX[paddle] - game2.paddleHalfWidth;
                                                    }
                                                } else {
                                                    // Without the magnet, the ball spends the rest of
                                                    // the tick (the same `backFraction` it had overshot)
                                                    // travelling along its new velocity.
                                                    game2.ballX[hitBall] = game2.ballX[hitBall] + (game2.ballVelX[hitBall] * backFraction >> 8);
                                                    game2.ballY[hitBall] = game2.ballY[hitBall] + (game2.ballVelY[hitBall] * backFraction >> 8);
                                                }
                                            }
                                        }

                                        // Bricks are stored row by row from the top. A falling
                                        // ball scans from the first slot and a rising ball from
                                        // the last, so the row it reaches first is tested first.
                                        // Only the first hit is handled, so each ball bounces off
                                        // at most one brick per tick.
                                        int brickBall = ballIndex;
                                        BrickBreakerCanvas game3 = game1;
                                        if (game1.ballVelY[brickBall] > 0) {
                                            for (int brick = 0; brick < game3.brickCount; brick++) {
                                                if (game3.checkBrickHit(game3.ballX[brickBall], game3.ballY[brickBall], brick, brickBall, true)) {
                                                    // The bounce rectangle is the 36x22 brick cell grown
                                                    // by the ball size to the left and above, so it can
                                                    // be compared with the ball's top-left corner.
                                                    game3.bounceOffRect(brickBall, game3.bricks[brick][1] - game3.ballWidth, game3.bricks[brick][1] + 36, game3.bricks[brick][2] - game3.ballWidth + 4, game3.bricks[brick][2] + 22);
                                                    game3.lastHitBrick[brickBall] = brick;
                                                    game3.lastHitPaddle[brickBall] = -1;
                                                    break;
                                                }
                                            }
                                        } else {
                                            for (int brick = game3.brickCount - 1; brick >= 0; brick--) {
                                                if (game3.checkBrickHit(game3.ballX[brickBall], game3.ballY[brickBall], brick, brickBall, true)) {
                                                    game3.bounceOffRect(brickBall, game3.bricks[brick][1] - game3.ballWidth, game3.bricks[brick][1] + 36, game3.bricks[brick][2] - game3.ballWidth + 4, game3.bricks[brick][2] + 22);
                                                    game3.lastHitBrick[brickBall] = brick;
                                                    game3.lastHitPaddle[brickBall] = -1;
                                                    break;
                                                }
                                            }
                                        }

                                        // A brick bounce can move the ball past a wall, so walls
                                        // are checked again before the off-screen test.
                                        game1.bounceBall(ballIndex);
                                        if (game1.ballY[ballIndex] > game1.screenHeight) {
                                            game1.ballState[ballIndex] = 0;
                                        }
                                    } else if (game.ballState[ballIndex] == 3) {
                                        game.ballState[ballIndex] = 0;
                                    } else if (game.ballState[ballIndex] > 3) {
                                        game.ballState[ballIndex]--;
                                    }
                                }
                            }

                            BrickBreakerCanvas game1 = game;
                            // In pulsing mode the half width grows by 1 per tick up to the wide
                            // size, then shrinks to the narrow size, and repeats. Growth is
                            // skipped while either paddle end is within 5 px of a wall, so the
                            // paddle never pushes into the wall.
                            if (game.paddleMode == 3) {
                                if (game1.growing && game1.paddleX[0] - game1.paddleHalfWidth > 5 && game1.paddleX[0] + game1.paddleHalfWidth < game1.screenWidth - 5) {
                                    if (game1.paddleHalfWidth < game1.widePaddleHalf) {
                                        game1.paddleHalfWidth++;
                                    } else {
                                        game1.growing = false;
                                        game1.shrinking = true;
                                    }
                                }
                                if (game1.shrinking) {
                                    if (game1.paddleHalfWidth > game1.narrowPaddleHalf) {
                                        game1.paddleHalfWidth--;
                                    } else {
                                        game1.growing = true;
                                        game1.shrinking = false;
                                    }
                                }
                            }

                            // The paddle moves after the balls, so a ball is tested against the
                            // paddle position from the previous tick.
                            game1.movePaddle();
                            BrickBreakerCanvas game2 = game;
                            int activePaddles;
                            if (game.paddleMode == 4) {
                                activePaddles = 2;
                            } else {
                                activePaddles = 1;
                            }
                            // Items below type 14 fall 5 px per tick and use the tools cell as
                            // their catch box. Higher types use a zero-size box. A caught item
                            // sets the paddle's hit frame and frees its slot; an item that reaches
                            // the bottom strip is freed without effect.
                            for (int item = 0; item < 15; item++) {
                                if (game2.fallingItems[item][0] > 0) {
                                    if (game2.fallingItems[item][0] < 14) {
                                        game2.fallingItems[item][2] = game2.fallingItems[item][2] + 5;
                                    }
                                    byte itemWidth;
                                    byte itemHeight;
                                    if (game2.fallingItems[item][0] < 14) {
                                        itemWidth = game2.toolCellWidth;
                                        itemHeight = game2.toolCellHeight;
                                    } else {
                                        itemWidth = 0;
                                        itemHeight = 0;
                                    }
                                    for (int paddle = 0; paddle < activePaddles; paddle++) {
                                        if (game2.fallingItems[item][2] > game2.paddleY[paddle] - itemHeight / 2 && game2.fallingItems[item][2] < game2.paddleY[paddle] + game2.paddleHeight && game2.fallingItems[item][1] > game2.paddleX[paddle] - game2.paddleHalfWidth - itemWidth && game2.fallingItems[item][1] < game2.paddleX[paddle] + game2.paddleHalfWidth) {
                                            if (game2.fallingItems[item][0] < 14) {
                                                int itemType = game2.fallingItems[item][0];
                                                int caughtBy = paddle;
                                                BrickBreakerCanvas game3 = game2;
                                                // Types 1 to 9 have effects: fast or slow balls,
                                                // wide, narrow, inverted, multi-ball, magnet, twin
                                                // and pulsing paddles. spawnFallingItem also creates
                                                // types 10 to 12, which free their slot with no
                                                // effect.
                                                switch (itemType) {
                                                    case 1:
                                                        for (int ball = 0; ball < 3; ball++) {
                                                            game3.ballBaseSpeed[ball] = 15;
                                                        }
                                                        break;
                                                    case 2:
                                                        for (int ball = 0; ball < 3; ball++) {
                                                            game3.ballBaseSpeed[ball] = 8;
                                                        }
                                                        break;
                                                    case 3:
                                                        game3.setPaddleMode((byte) 1, caughtBy);
                                                        break;
                                                    case 4:
                                                        game3.setPaddleMode((byte) 2, caughtBy);
                                                        break;
                                                    case 5:
                                                        game3.setPaddleMode((byte) 7, caughtBy);
                                                        break;
                                                    // Multi-ball copies the first live ball, in slot
                                                    // order, into the empty slots. When slot 0 is gone
                                                    // the source is slot 1, and otherwise slot 2; a
                                                    // copied ball gets a random angle but keeps the
                                                    // sideways sign of its source.
                                                    case 6:
                                                        {
                                                            BrickBreakerCanvas game4 = game3;
                                                            if (game3.ballState[0] > 0) {
                                                                if (game4.ballState[1] == 0) {
                                                                    game4.splitBall(1, 0);
                                                                }
                                                                if (game4.ballState[2] == 0) {
                                                                    game4.splitBall(2, 0);
                                                                }
                                                                break;
                                                            }
                                                            if (game4.ballState[1] > 0) {
                                                                game4.splitBall(0, 1);
                                                                if (game4.ballState[2] == 0) {
                                                                    game4.splitBall(2, 1);
                                                                }
                                                                break;
                                                            }
                                                            game4.splitBall(0, 2);
                                                            game4.splitBall(1, 2);
                                                            break;
                                                        }
                                                    case 7:
                                                        game3.setPaddleMode((byte) 6, caughtBy);
                                                        break;
                                                    case 8:
                                                        game3.setPaddleMode((byte) 4, caughtBy);
                                                        break;
                                                    case 9:
                                                        game3.setPaddleMode((byte) 3, caughtBy);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            game2.paddleHit[paddle] = 1;
                                            game2.fallingItems[item][0] = 0;
                                        }
                                    }
                                    if (game2.fallingItems[item][2] > game2.screenHeight - game2.toolCellHeight) {
                                        game2.fallingItems[item][0] = 0;
                                    }
                                }
                            }

                            // The level is cleared when the broken count equals the number of
                            // breakable bricks from the map. The next map, with its background
                            // image, is loaded into `bricks` right away, which is why paint stops
                            // drawing bricks while `levelDone` is set. `launchDelay` starts at 40
                            // ticks.
                            if (game.brickHitCount == game.levelInfo[game.level - 1][0]) {
                                BrickBreakerCanvas game3 = game;
                                game.loadResultImages();
                                if (game3.level < game3.sectionCount) {
                                    game3.loadLevel(game3.level + 1);
                                }
                                game3.levelDone = true;
                                game3.launchDelay = 40;
                            }

                            // All three ball states are non-negative, so a zero sum means no ball
                            // is left. A spare ball restarts the level layout; with none left the
                            // game switches to mode 13 for 30 ticks.
                            if (game.ballState[0] + game.ballState[1] + game.ballState[2] == 0) {
                                BrickBreakerCanvas game3 = game;
                                if (game.lives > 0) {
                                    game3.lives--;
                                    game3.resetLevel();
                                } else {
                                    game3.gameState = 13;
                                    game3.stopMusic();
                                    game3.failTimer = 30;
                                    game3.loadResultImages();
                                    game3.loadCoverImages();
                                }
                            }
                            // The toggle and tick counter advance only on ticks where the physics
                            // ran, not during the post-clear delay.
                            game.frameToggle = !game.frameToggle;
                            game.frameCount++;
                        }
                    }

                    // Before launch the ball stays still while the paddle slides under it. It is
                    // only dragged once it comes within 6 px of the paddle edge facing the motion,
                    // so the player sets the launch angle by where the ball sits.
                    if (ballAttached) {
                        BrickBreakerCanvas game = this;
                        int step = game.movePaddle();
                        if (game.movingLeft && game.ballX[0] > game.paddleX[0] + game.paddleHalfWidth - game.ballWidth - 6) {
                            game.ballX[0] = game.ballX[0] - step;
                        }
                        if (game.movingRight && game.ballX[0] < game.paddleX[0] - game.paddleHalfWidth + 6) {
                            game.ballX[0] = game.ballX[0] + game.moveSpeed;
                        }
                    }
                    break;

                case 1:
                    BrickBreakerCanvas game = this;
                    try {
                        if (game.loadStep == 1) {
                            // Step 1: paddle sizes come from the spring image, and the blast strip
                            // is split into four frames. The menu is dropped here because loading
                            // replaces it.
                            game.paddleHalfWidth = game.defaultPaddleHalf;
                            game.springImage = Image.createImage("/spring.png");
                            game.springHalfWidth = (byte)(game.springImage.getWidth() / 2);
                            game.widePaddleHalf = (byte)(game.springImage.getWidth() / 4 + 1);
                            game.paddleHalfDelta = (byte)(game.widePaddleHalf - game.paddleHalfWidth);
                            game.narrowPaddleHalf = (byte)(game.paddleHalfWidth - game.paddleHalfDelta);
                            game.paddleHeight = (byte)game.springImage.getHeight();
                            game.blastImage = Image.createImage("/blast.png");
                            game.blastFrameWidth = (byte)(game.blastImage.getWidth() / 4);
                            game.blastFrameHeight = (byte)game.blastImage.getHeight();
                            game.subScreen = null;
                        }
                        if (game.loadStep == 2) {
                            game.lifeImage = Image.createImage("/life.png");
                            game.lifeWidth = (byte)game.lifeImage.getWidth();
                            game.lifeHeight = (byte)game.lifeImage.getHeight();
                            // Step 2 loads the HUD images and fills both direction tables. Each i
                            // gives a value from 900 to 4264, always four digits, so the root is
                            // found from two digit pairs.
                            game.scoreImage = Image.createImage("/score.png");
                            game.scoreDigitWidth = (byte)(game.scoreImage.getWidth() / 10);
                            game.scoreDigitHeight = (byte)game.scoreImage.getHeight();
                            BrickBreakerCanvas game1 = game;
                            // Speed tables from the square root of (2i)^2 + 30^2, worked out digit pair by digit pair
                            for (int i = 0; i < 30; i++) {
                                String digits = Integer.toString(i * 4 * i + 900);
                                if (digits.length() % 2 != 0) {
                                    digits = "0" + digits;
                                }
                                int length = digits.length();
                                int[] pairs = new int[length / 2];
                                String[] pairTexts = new String[length / 2];
                                int[] rootDigits = new int[length / 2];
                                for (int p = 0; p < pairs.length; p++) {
                                    pairTexts[p] = digits.substring(p << 1, (p << 1) + 2);
                                    pairs[p] = Integer.parseInt(pairTexts[p]);
                                }
                                int remainder = 0;
                                for (int p = 0; p < pairs.length; p++) {
                                    // Long-division square root. Each round brings down a pair and
                                    // picks the largest digit d with (base + d) * d <= current.
                                    // For the second pair, base works out to 20 times the first
                                    // root digit. Worked for 4264: pair 42 gives digit 6 with
                                    // remainder 6; then 664 with base 120 gives 5 (125*5 = 625 <=
                                    // 664, 126*6 = 756 > 664); root 65.
                                    int current = remainder * 100 + pairs[p];
                                    int base = 0;
                                    for (int q = 0; q < p; q++) {
                                        base = base * 10 + rootDigits[q];
                                    }
                                    if (p > 0) {
                                        base = (base + rootDigits[p - 1]) * 10;
                                    }
                                    // The digit search starts at 0. (base + 0) * 0 is never
                                    // greater than current, so digit 0 is always accepted before
                                    // any larger digit is tried.
                                    for (int digit = 0; digit <= 10; digit++) {
                                        if ((base + digit) * digit > current) {
                                            rootDigits[p] = digit - 1;
                                            break;
                                        }
                                    }
                                    remainder = current - (base + rootDigits[p]) * rootDigits[p];
                                }
                                int root = 0;
                                for (int p = 0; p < rootDigits.length; p++) {
                                    root = root * 10 + rootDigits[p];
                                }
                                // 7680 is 30 * 256, so vy is the vertical component in 8-bit fixed
                                // point; the next line does the same for the horizontal component
                                // 2i.
                                game1.vyTable[i] = 7680 / root;
                                game1.vxTable[i] = (i * 2 << 8) / root;
                            }
                        }
                        if (game.loadStep == 4) {
                            // Step 4 loads the ball and the three-frame magnet strip.
                            // `magnetOffset` relies on `widePaddleHalf` from step 1.
                            game.ballImage = Image.createImage("/ball.png");
                            game.ballWidth = (byte)game.ballImage.getWidth();
                            game.ballHeight = (byte)game.ballImage.getHeight();
                            game.magnetImage = Image.createImage("/magnetic.png");
                            game.magnetFrameWidth = (byte)(game.magnetImage.getWidth() / 3);
                            game.magnetImage.getHeight();
                            game.magnetOffset = (byte)(game.widePaddleHalf - game.magnetFrameWidth / 2);
                        }
                        if (game.loadStep == 5) {
                            // Step 5 reloads the tools strip only if it was released.
                            if (game.toolsImage == null) {
                                game.toolsImage = Image.createImage("/tools.png");
                            }
                            game.toolCellWidth = (byte)(game.toolsImage.getWidth() / 9);
                            game.toolCellHeight = (byte)game.toolsImage.getHeight();
                        }
                        if (game.loadStep == 6) {
                            // Step 6 starts a fresh run at the saved level. resetLevel needs
                            // `ballWidth` from step 4 to place the ball, and the background must
                            // be drawn into the back buffer before play begins.
                            BrickBreakerCanvas game1 = game;
                            game.lives = 3;
                            game1.frameCount = 0;
                            game1.levelNoticeTimer = 10;
                            game1.storyTimer = 0;
                            game1.transitionTimer = 0;
                            game1.timer = 0;
                            game1.brickHitCount = 0;
                            game1.loadLevel(game1.level);
                            game1.drawBackground(game1.backGraphics);
                            game1.resetLevel();
                        }
                    } catch (Exception e) {
                        System.out.println(e + "  step=" + game.loadStep);
                    }
                    frameToggle = !frameToggle;
                    loadStep++;
                    // Loading takes 21 ticks, about a second at 50 ms each, before play starts
                    // with music.
                    if (loadStep == 21) {
                        gameState = 3;
                        if (soundEnabled) {
                            playMusic(0, -1);
                        }
                        frameToggle = false;
                        loadStep = 0;
                    }
                    break;

                case 9:
                    game = this;
                    // Mode 9 hands exit to the MIDlet's quit method once per pass.
                    System.gc();
                    game.midlet.quit();
                    break;

                case 11:
                    game = this;
                    // Both end-screen counters stop at their caps. keyPressed and paint read them
                    // to decide when the screen can be left.
                    if (storyTimer < 150) {
                        game.storyTimer++;
                    }
                    break;

                case 12:
                    game = this;
                    if (transitionTimer < 120) {
                        game.transitionTimer++;
                    }
                    break;

                case 13:
                    if (failTimer > 0) {
                        failTimer--;
                    }
                    break;
            }
            // A fixed 50 ms sleep plus the work of each pass sets the game speed, since every
            // movement is a fixed step per tick.
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                System.out.println(e);
            }
            repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        // Each mode routes keys to its own handler. Intro and menu modes delegate to their screen
        // objects, and play handles movement and launch here.
        l1: switch (gameState) {
            case 0:
            case 14:
                startScreen.handleKey(keyCode);
                return;

            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                subScreen.handleKey(keyCode);
                return;

            case 3:
                {
                    // Key code -6 opens the in-game menu during play. The game-action switch still
                    // runs afterward on the same key.
                    if (keyCode == -6) {
                        if (subScreen == null) {
                            subScreen = new GameMenu(midlet, this);
                        }
                        subScreen.selectedIndex = 0;
                        returnState = gameState;
                        gameState = 7;
                        stopMusic();
                    }
                    switch (getGameAction(keyCode)) {
                        case UP:
                        case DOWN:
                            break l1;

                        // Pressing a direction picks the flag, swapped when controls are inverted.
                        // Zeroing `moveSpeed` restarts the 5 then 10 px ramp in movePaddle.
                        case LEFT:
                        case KEY_NUM4:
                            if (!invertedControls) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingLeft = false;
                                movingRight = true;
                            }
                            moveSpeed = 0;
                            break l1;

                        case RIGHT:
                        case KEY_NUM6:
                            if (!invertedControls) {
                                movingLeft = false;
                                movingRight = true;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                            moveSpeed = 0;
                            break l1;

                        case FIRE:
                        case KEY_NUM5:
                            // Launch uses the same position-to-angle mapping as a paddle bounce
                            // but without the random noise. It also clears the level banner and
                            // its image.
                            if (ballAttached) {
                                levelNoticeTimer = 0;
                                ballState[0] = 2;
                                int offset = (ballX[0] + ballRadius - paddleX[0]) * 29 / paddleHalfWidth;
                                ballAngleIndex[0] = Math.abs(offset);
                                if (ballAngleIndex[0] > 29) {
                                    ballAngleIndex[0] = 29;
                                }
                                if (offset < 0) {
                                    ballVelX[0] = -1 * ballSpeed[0] * vxTable[ballAngleIndex[0]];
                                } else {
                                    ballVelX[0] = ballSpeed[0] * vxTable[ballAngleIndex[0]];
                                }
                                ballVelX[0] = ballVelX[0] >> 8;
                                ballVelY[0] = -1 * ballSpeed[0] * vyTable[ballAngleIndex[0]];
                                ballVelY[0] = ballVelY[0] >> 8;
                                ballAttached = false;
                                levelImage = null;
                                break l1;
                            }
                            // During the post-clear delay FIRE skips the wait; on the magnet
                            // paddle it releases every held ball.
                            if (levelDone) {
                                launchDelay = 0;
                                break l1;
                            }
                            if (paddleMode == 6) {
                                for (int ball = 0; ball < 3; ball++) {
                                    if (ballState[ball] == 1) {
                                        ballState[ball] = 2;
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    return;
                }

            case 8:
                {
                    if (keyCode == -7) {
                        gameState = menuBackState;
                    }
                    return;
                }

            case 11:
                {
                    // `storyTimer` is set to 150 first, so the following check passes on the first
                    // key -6 press and returns to play.
                    storyTimer = 150;
                    if (storyTimer > 120 && keyCode == -6) {
                        gameState = 3;
                        storyTimer = 0;
                    }
                    return;
                }

            case 13:
                return;

            case 16:
                returnToMenu();
                break;

            case 20:
                // Only '*' resumes from the hidden screen. Music restarts only when the saved mode
                // was play.
                if (keyCode == KEY_STAR) {
                    gameState = savedState;
                    if (soundEnabled && savedState == 3) {
                        playMusic(0, -1);
                        return;
                    }
                }
                break;

            case 12:
                returnToMenu();
                stopMusic();
                return;
        }
    }

    /**
     * Releasing a key stops the motion it started. Normally left clears `movingLeft` and right
     * clears `movingRight`. When inverted, left falls through to clear `movingRight` and right
     * clears `movingLeft`.
     */
    protected final void keyReleased(int keyCode) {
        switch (gameState) {
            case 3:
                {
                    switch (getGameAction(keyCode)) {
                        case LEFT:
                        case KEY_NUM4:
                            if (!invertedControls) {
                                movingLeft = false;
                                return;
                            }
                            break;

                        case RIGHT:
                        case KEY_NUM6:
                            if (invertedControls) {
                                movingLeft = false;
                                return;
                            }
                            break;

                        default:
                            return;
                    }
                    movingRight = false;
                    break;
                }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        switch (gameState) {
            case 0:
                startScreen.paint(graphics);
                return;

            case 1:
                {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setFont(Font.getDefaultFont());
                    graphics.setColor(16777215);
                    graphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430...", (screenWidth - 100) / 2, screenHeight - 100, 20);
                    graphics.setColor(16774656);
                    graphics.drawImage(loadingBar, (screenWidth - loadingBar.getWidth()) / 2, screenHeight - 70, 20);
                    // The bar grows with the load step: step 20 fills 20*101/20 = 101 px from x =
                    // 69.
                    graphics.fillRect(69, screenHeight - 62, loadStep * 101 / 20, 7);
                    return;
                }

            case 2:
                subScreen.paint(graphics);
                return;

            case 3:
                {
                    // Play frame: the background from the back buffer, then bricks, falling items,
                    // balls, paddles, the lives HUD, and finally either the level banner or the
                    // clear image.
                    Graphics graphics1 = graphics;
                    BrickBreakerCanvas game = this;
                    graphics1.setColor(16777215);
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.drawImage(game.backBuffer, 0, 0, 20);
                    graphics1.drawImage(game.backBuffer, 0, 0, 20);
                    // After a clear, `bricks` already holds the next map, so the grid is hidden
                    // until resetLevel clears `levelDone`.
                    if (!game.levelDone) {
                        Graphics graphics2 = graphics1;
                        BrickBreakerCanvas game1 = game;
                        for (int i = 0; i < game1.brickCount; i++) {
                            int brickX = game1.bricks[i][1];
                            int brickY = game1.bricks[i][2];
                            // Default clip is one 35x22 brick cell. Blast frames replace it with a
                            // clip the size of one frame.
                            graphics2.setClip(brickX, brickY, 35, 22);
                            switch (game1.bricks[i][0]) {
                                // Blast frames play in reverse type order: type 4 shows frame 0
                                // and type 1 shows frame 3. Each paint lowers the type, so the
                                // animation lasts four repaints and leaves an empty slot (type 0).
                                case 1:
                                    graphics2.setClip(brickX - 2, brickY - 4, game1.blastFrameWidth, game1.blastFrameHeight);
                                    graphics2.drawImage(game1.blastImage, brickX - 2 - 3 * game1.blastFrameWidth, brickY - 4, 20);
                                    game1.bricks[i][0]--;
                                    break;
                                case 2:
                                    graphics2.setClip(brickX - 2, brickY - 4, game1.blastFrameWidth, game1.blastFrameHeight);
                                    graphics2.drawImage(game1.blastImage, brickX - 2 - 2 * game1.blastFrameWidth, brickY - 4, 20);
                                    game1.bricks[i][0]--;
                                    break;
                                case 3:
                                    graphics2.setClip(brickX - 2, brickY - 4, game1.blastFrameWidth, game1.blastFrameHeight);
                                    graphics2.drawImage(game1.blastImage, brickX - 2 - game1.blastFrameWidth, brickY - 4, 20);
                                    game1.bricks[i][0]--;
                                    break;
                                case 4:
                                    graphics2.setClip(brickX - 2, brickY - 4, game1.blastFrameWidth, game1.blastFrameHeight);
                                    graphics2.drawImage(game1.blastImage, brickX - 2, brickY - 4, 20);
                                    game1.bricks[i][0]--;
                                    break;

                                case 11:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 12:
                                    graphics2.drawImage(game1.brickAImage, brickX, brickY, 20);
                                    break;
                                case 13:
                                    graphics2.drawImage(game1.brickBImage, brickX, brickY, 20);
                                    break;
                                case 14:
                                    graphics2.drawImage(game1.brickCImage, brickX, brickY, 20);
                                    break;
                                case 15:
                                    graphics2.drawImage(game1.brickDImage, brickX, brickY, 20);
                                    break;
                                case 16:
                                    graphics2.drawImage(game1.brickEImage, brickX, brickY, 20);
                                    break;
                                case 17:
                                    graphics2.drawImage(game1.brickFImage, brickX, brickY, 20);
                                    break;

                                case 18:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 19:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 20:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 21:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 22:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 23:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 24:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 25:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 26:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 27:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;

                                case 28:
                                    graphics2.drawImage(null, brickX - 70, brickY, 20);
                                    break;
                                case 29:
                                    graphics2.drawImage(null, brickX - 70, brickY, 20);
                                    break;
                                case 30:
                                    graphics2.drawImage(null, brickX - 70, brickY, 20);
                                    break;

                                case 31:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 32:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 33:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 34:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 35:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 36:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 37:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 38:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 39:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;

                                case 40:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 41:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;
                                case 42:
                                    graphics2.drawImage(null, brickX - 35, brickY, 20);
                                    break;

                                case 43:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 44:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                case 45:
                                    graphics2.drawImage(null, brickX, brickY, 20);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    Graphics graphics2 = graphics1;
                    BrickBreakerCanvas game1 = game;
                    for (int i = 0; i < 15; i++) {
                        // Item type t is drawn from tools cell t - 1, shifting the strip left
                        // inside a one-cell clip.
                        if (game1.fallingItems[i][0] > 0 && game1.fallingItems[i][0] < 14) {
                            graphics2.setClip(game1.fallingItems[i][1], game1.fallingItems[i][2], game1.toolCellWidth, game1.toolCellHeight);
                            graphics2.drawImage(game1.toolsImage, game1.fallingItems[i][1] - (game1.fallingItems[i][0] - 1) * game1.toolCellWidth, game1.fallingItems[i][2], 20);
                        }
                    }

                    for (int i = 0; i < 3; i++) {
                        if (game.ballState[i] < 3) {
                            int ballIndex = i;
                            Graphics graphics3 = graphics1;
                            BrickBreakerCanvas game2 = game;
                            // Only held (1) and moving (2) balls are visible.
                            if (game.ballState[ballIndex] < 3 && game2.ballState[ballIndex] > 0) {
                                graphics3.setClip(game2.ballX[ballIndex], game2.ballY[ballIndex], game2.ballWidth, game2.ballHeight);
                                graphics3.drawImage(game2.ballImage, game2.ballX[ballIndex], game2.ballY[ballIndex], 20);
                            }
                        }
                    }

                    // The second paddle is only drawn in twin mode.
                    game.drawPaddle(graphics1, 0);
                    if (game.paddleMode == 4) {
                        game.drawPaddle(graphics1, 1);
                    }

                    Graphics graphics3 = graphics1;
                    BrickBreakerCanvas game2 = game;
                    graphics3.setClip(0, 0, game2.screenWidth, game2.screenHeight);

                    int tens = 0;

                    graphics3.setClip(20, game2.hudY, game2.lifeWidth, game2.lifeHeight);
                    graphics3.drawImage(game2.lifeImage, 20, game2.hudY - 3, 20);
                    // Lives below 10 take one digit cell. Otherwise tens and ones are drawn side
                    // by side. `tens` stays 0 for a single digit, and the black bar that follows
                    // uses it as its width.
                    if (game2.lives < 10) {
                        graphics3.setClip(20 + game2.lifeWidth, game2.hudY, game2.scoreDigitWidth, game2.scoreDigitHeight);
                        graphics3.drawImage(game2.scoreImage, 20 + game2.lifeWidth - game2.lives * game2.scoreDigitWidth, game2.hudY, 20);
                    } else {
                        tens = game2.lives / 10 % 10;
                        int ones = game2.lives % 10;
                        graphics3.setClip(20 + game2.lifeWidth, game2.hudY, game2.scoreDigitWidth, game2.scoreDigitHeight);
                        graphics3.drawImage(game2.scoreImage, 20 + game2.lifeWidth - tens * game2.scoreDigitWidth, game2.hudY, 20);
                        graphics3.setClip(20 + game2.lifeWidth + game2.scoreDigitWidth, game2.hudY, game2.scoreDigitWidth, game2.scoreDigitHeight);
                        graphics3.drawImage(game2.scoreImage, 20 + game2.lifeWidth + game2.scoreDigitWidth - ones * game2.scoreDigitWidth, game2.hudY, 20);
                    }

                    graphics3.setColor(0);
                    graphics3.fillRect(169, 6, tens, 9);

                    // The banner shows two decoration cells plus the level digit. Level n uses
                    // cell n + 2, so level 3 draws cell 5. The timer counts down in paint, so the
                    // banner lasts that many repaints.
                    if (game.levelNoticeTimer > 0) {
                        Graphics graphics4 = graphics1;
                        BrickBreakerCanvas game3 = game;
                        if (game.level < game3.sectionCount + 1) {
                            graphics4.setClip(game3.screenWidth / 2 - 16 - game3.levelDigitWidth, game3.screenHeight / 2 - 15, game3.levelDigitWidth, game3.levelDigitHeight);
                            graphics4.drawImage(game3.levelImage, game3.screenWidth / 2 - 16 - game3.levelDigitWidth, game3.screenHeight / 2 - 15, 20);
                            graphics4.setClip(game3.screenWidth / 2 + 16, game3.screenHeight / 2 - 15, game3.levelDigitWidth, game3.levelDigitHeight);
                            graphics4.drawImage(game3.levelImage, game3.screenWidth / 2 + 16 - game3.levelDigitWidth, game3.screenHeight / 2 - 15, 20);
                            graphics4.setClip(game3.screenWidth / 2 - 17, game3.screenHeight / 2 - 15, game3.levelDigitWidth, game3.levelDigitHeight);
                            graphics4.drawImage(game3.levelImage, game3.screenWidth / 2 - 17 - (game3.level + 2) * game3.levelDigitWidth, game3.screenHeight / 2 - 15, 20);
                        } else {
                            graphics4.setClip(game3.screenWidth / 2 - 36 - game3.levelDigitWidth, game3.screenHeight / 2 - 15, game3.levelDigitWidth, game3.levelDigitHeight);
                            graphics4.drawImage(game3.levelImage, game3.screenWidth / 2 - 36 - game3.levelDigitWidth, game3.screenHeight / 2 - 15, 20);
                            graphics4.setClip(game3.screenWidth / 2 + 36, game3.screenHeight / 2 - 15, game3.levelDigitWidth, game3.levelDigitHeight);
                            graphics4.drawImage(game3.levelImage, game3.screenWidth / 2 + 36 - game3.levelDigitWidth, game3.screenHeight / 2 - 15, 20);
                            graphics4.setClip(game3.screenWidth / 2 - game3.levelDigitWidth, game3.screenHeight / 2 - 15, game3.levelDigitWidth, game3.levelDigitHeight);
                            graphics4.drawImage(game3.levelImage, game3.screenWidth / 2 - 4 * game3.levelDigitWidth, game3.screenHeight / 2 - 15, 20);
                            graphics4.setClip(game3.screenWidth / 2, game3.screenHeight / 2 - 15, game3.levelDigitWidth, game3.levelDigitHeight);
                            graphics4.drawImage(game3.levelImage, game3.screenWidth / 2 - (game3.level - 8) * game3.levelDigitWidth, game3.screenHeight / 2 - 15, 20);
                        }
                        if (game3.levelNoticeTimer > 0) {
                            game3.levelNoticeTimer--;
                        }
                    } else if (game.levelDone) {
                        Graphics graphics4 = graphics1;
                        BrickBreakerCanvas game3 = game;
                        // The pass image follows a normal clear; the overall image follows the
                        // final level.
                        if (game.level < game3.sectionCount) {
                            graphics4.setClip((game3.screenWidth - game3.passImageWidth) / 2, (game3.screenHeight - game3.passImage.getHeight()) / 2, game3.passImage.getWidth(), game3.passImage.getHeight());
                            graphics4.drawImage(game3.passImage, (game3.screenWidth - game3.passImageWidth) / 2, (game3.screenHeight - game3.passImage.getHeight()) / 2, 20);
                        } else {
                            graphics4.setClip((game3.screenWidth - game3.overallPassImage.getWidth()) / 2, (game3.screenHeight - game3.overallPassImage.getHeight()) / 2, game3.overallPassImage.getWidth(), game3.overallPassImage.getHeight());
                            graphics4.drawImage(game3.overallPassImage, (game3.screenWidth - game3.overallPassImage.getWidth()) / 2, (game3.screenHeight - game3.overallPassImage.getHeight()) / 2, 20);
                        }
                    }

                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    return;
                }

            case 4:
                {
                    Graphics graphics1 = graphics;
                    BrickBreakerCanvas game = this;
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.setColor(0);
                    graphics1.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.drawImage(game.infoImage, 9, 23, 20);
                    graphics1.setClip(193, 250, 0, 0);
                    graphics1.drawImage(game.prenextImage, 193, 250, 20);
                    graphics1.setColor(16777215);
                    graphics1.setFont(game.font);
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);

                    // Help pages are chosen by `helpPage`. Page 3 pairs each of the nine tool
                    // cells with a label, with grid cell row*3 + col matching item type row*3 +
                    // col + 1.
                    switch (game.helpPage) {
                        case 1:
                            graphics1.drawString("\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435:", game.screenWidth / 2, 50, 17);
                            graphics1.drawString("\u0416\u0438\u0440\u043d\u0430\u044f \u043a\u043e\u0440\u043e\u0432\u0430 \u0438\u0437-\u0437\u0430 \u043d\u0435\u0434\u043e\u0432\u043e\u043b\u044c\u0441\u0442\u0432\u0430 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u044e\u0449\u0438\u043c \u0440\u0430\u043d\u0447\u043e", 5 + game.prenextImage.getWidth(), 80, 0);
                            graphics1.drawString(" ", 5 + game.prenextImage.getWidth(), 100, 0);
                            graphics1.drawString("\u043c\u0443\u0436\u0435\u0441\u0442\u0432\u043e \u0438 \u0441\u0442\u043e\u0439\u043a\u043e\u0441\u0442\u044c \u043f\u043e\u043c\u043e\u0436\u0435\u0442", 5 + game.prenextImage.getWidth(), 120, 0);
                            graphics1.drawString("\u0423\u0431\u0435\u0433\u0430\u0439! \u041b\u0438\u0446\u043e \u0435\u0433\u043e \u0441\u0442\u0435\u043d", 5 + game.prenextImage.getWidth(), 140, 0);
                            graphics1.drawString("\u0418 \u0417\u0430\u0431\u043e\u0440\u044b \u0438 \u043f\u043e\u043b\u043d\u044b\u0439", 5 + game.prenextImage.getWidth(), 160, 0);
                            graphics1.drawString("\u0428\u0438\u043f\u044b \u0438 \u0441\u0432\u0435\u0436\u0438\u0439 \u0431\u044b\u0447\u0438\u0439 \u0446\u0432\u0435\u0442\u043e\u043a! \u0422\u043e\u043b\u044c\u043a\u043e", 5 + game.prenextImage.getWidth(), 180, 0);
                            graphics1.drawString(" ", 5 + game.prenextImage.getWidth(), 200, 0);
                            graphics1.drawString(" ", 5 + game.prenextImage.getWidth(), 220, 0);
                            graphics1.drawString("\u0441 \u0440\u0430\u043d\u0447\u043e.", 5 + game.prenextImage.getWidth(), 240, 0);
                            break;
                        case 2:
                            graphics1.drawString("\u0418\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u044f:", game.screenWidth / 2, 75, 17);
                            graphics1.drawString("4 - \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435 \u0432\u043b\u0435\u0432\u043e", 30 + game.prenextImage.getWidth() / 2, 105, 0);
                            graphics1.drawString("6 - \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435 \u0432\u043f\u0440\u0430\u0432\u043e", 30 + game.prenextImage.getWidth() / 2, 125, 0);
                            graphics1.drawString("5 - \u0437\u0430\u043f\u0443\u0441\u043a", 30 + game.prenextImage.getWidth() / 2, 145, 0);
                            graphics1.drawString("\u041b\u0435\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430 - \u043c\u0435\u043d\u044e", 30 + game.prenextImage.getWidth() / 2, 165, 0);
                            graphics1.drawString("\u041f\u0440\u0430\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430 - \u043d\u0430\u0437\u0430\u0434", 30 + game.prenextImage.getWidth() / 2, 185, 0);
                            break;
                        case 3:
                            graphics1.drawString("\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435", game.screenWidth / 2, 60, 17);
                            for (int row = 0; row < 3; row++) {
                                for (int col = 0; col < 3; col++) {
                                    graphics1.setClip(32 + col * 60, game.textY + row * 30, game.toolCellWidth, game.toolCellHeight);
                                    graphics1.drawImage(game.toolsImage, 32 + col * 60 - (row * 3 + col) * game.toolCellWidth, game.textY + row * 30, 20);
                                }
                            }
                            graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                            graphics1.drawString("\u0421\u043a\u043e\u0440", 55, game.textY, 20);
                            graphics1.drawString("\u0420\u0435\u0434\u0443\u043a\u0442\u043e\u0440", 115, game.textY, 20);
                            graphics1.drawString("\u0414\u043b\u0438\u043d\u0430", 175, game.textY, 20);
                            graphics1.drawString("\u041a\u043e\u0440\u043e\u0447\u0435", 55, game.textY + 30, 20);
                            graphics1.drawString("\u0420\u0435\u0432\u0435\u0440\u0441", 115, game.textY + 30, 20);
                            graphics1.drawString("3 \u043c\u044f\u0447\u0430", 175, game.textY + 30, 20);
                            graphics1.drawString("\u041c\u0430\u0433\u043d\u0438\u0442\u043d\u0430\u044f \u0441\u0438\u043b\u0430", 55, game.textY + 60, 20);
                            graphics1.drawString("\u0414\u0432\u0430 \u043c\u0435\u0441\u0442\u0430", 115, game.textY + 60, 20);
                            graphics1.drawString("\u0422\u0435\u043b\u0435\u0441\u043a\u043e\u043f\u0438\u0447\u0435\u0441\u043a\u0438\u0435", 175, game.textY + 60, 20);
                            break;
                    }

                    // The arrows are 6x11 windows into the arrow image. The right arrow draws the
                    // image 6 px left of its clip so it shows columns 6 to 11, while the left
                    // arrow shows columns 0 to 5.
                    if (game.helpPage < 3) {
                        graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                        graphics1.clipRect(205, 150, 6, 11);
                        graphics1.drawImage(game.prenextImage, 199, 150, 20);
                    }
                    if (game.helpPage > 1) {
                        graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                        graphics1.clipRect(30, 150, 6, 11);
                        graphics1.drawImage(game.prenextImage, 30, 150, 20);
                    }
                    return;
                }

            case 6:
                {
                    Graphics graphics1 = graphics;
                    BrickBreakerCanvas game = this;
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.setColor(0);
                    graphics1.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.drawImage(game.infoImage, 9, 23, 20);
                    graphics1.setClip(193, 250, 0, 0);
                    graphics1.drawImage(game.prenextImage, 193, 250, 20);
                    graphics1.setColor(16777215);
                    graphics1.setFont(game.font);
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);

                    switch (game.infoPage) {
                        case 1:
                            graphics1.drawString("\u041f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a: ", 20, 60, 20);
                            graphics1.drawString("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", 20, 80, 20);
                            graphics1.drawString("\u0412\u0435\u0431-\u0441\u0430\u0439\u0442:", 20, 100, 20);
                            graphics1.drawString("www.publisher.example", 20, 120, 20);
                            graphics1.drawString("\u0422\u0435\u043b\u0435\u0444\u043e\u043d:", 20, 140, 20);
                            graphics1.drawString("000-0000000", 20, 160, 20);
                            graphics1.drawString("\u041f\u043e\u0447\u0442\u0430:", 20, 180, 20);
                            graphics1.drawString("support@publisher.example", 20, 200, 20);
                            break;
                    }
                    return;
                }

            case 7:
                subScreen.paint(graphics);
                return;

            case 8:
                return;

            case 11:
                {
                    Graphics graphics1 = graphics;
                    BrickBreakerCanvas game = this;
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.setColor(4342338);
                    graphics1.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.setColor(4178414);
                    graphics1.setFont(game.font);
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight - 20);
                    graphics1.drawString("\u0412 \u0434\u0438\u043a\u0438\u0445 \u0441\u043e\u0431\u0430\u043a \u0433\u043e\u043b\u043e\u0434\u043d\u044b\u0445 \u0433\u043e\u0441\u0442\u0435\u0439", 40, 25, 20);
                    graphics1.drawString(" ", 10, 50, 20);
                    graphics1.drawString("\u0421\u0432\u0430\u0438 \u0441\u043e\u0431\u0430\u0447\u044c\u0438 \u0433\u0430\u043b\u0435\u0442\u044b. \u0414\u043b\u044f \u0442\u043e\u0433\u043e, \u0447\u0442\u043e\u0431\u044b \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c", 10, 75, 20);
                    graphics1.drawString("\u0411\u0440\u044e\u0445\u043e, \u0411\u0438\u043d\u0433 \u0441\u043e\u0431\u0430\u043a\u0430, \u0441\u0430\u043c", 10, 100, 20);
                    graphics1.drawString("\u041d\u0430\u0431\u0440\u043e\u0441\u0438\u0442\u044c\u0441\u044f \u043d\u0430 \u043f\u0438\u0449\u0443, \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043b\u0438 \u043e\u043d \u043c\u043e\u0436\u0435\u0442 \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c", 10, 125, 20);
                    graphics1.drawString("\u0416\u0438\u0432\u043e\u0442? \u0412\u043e\u0437\u044c\u043c\u0438\u0442\u0435 \u0430\u043d\u0442\u0438-", 10, 150, 20);
                    graphics1.drawString("\u0418 \u0441\u0443\u0434, \u0447\u0442\u043e\u0431\u044b \u043d\u0430\u043a\u043e\u0440\u043c\u0438\u0442\u044c \u0431\u0435\u0434\u043d\u044b\u0445", 10, 175, 20);
                    graphics1.drawString("\u0422\u0435\u043f\u0435\u0440\u044c \u0449\u0435\u043d\u043a\u0438!", 10, 200, 20);
                    graphics1.setClip(22, 285, 0, 0);
                    graphics1.drawImage(null, 22, 285, 20);
                    return;
                }

            case 12:
                {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // Mode 12 paints black and calls returnToMenu from paint while the transition
                    // counter is below 50.
                    if (transitionTimer < 50) {
                        returnToMenu();
                    }
                    return;
                }

            case 13:
                {
                    Graphics graphics1 = graphics;
                    BrickBreakerCanvas game = this;
                    try {
                        // The game-over image is loaded when first needed. Once `failTimer`
                        // reaches 0, paint itself returns to the menu.
                        if (game.failImage == null) {
                            game.failImage = Image.createImage("/fail.png");
                        }
                        if (game.failTimer <= 0) {
                            game.returnToMenu();
                            break;
                        }
                        graphics1.setClip((game.screenWidth - game.failImage.getWidth()) / 2, game.screenHeight / 2 - game.failImage.getHeight() / 2, game.failImage.getWidth(), game.failImage.getHeight());
                        graphics1.drawImage(game.failImage, (game.screenWidth - game.failImage.getWidth()) / 2, game.screenHeight / 2 - game.failImage.getHeight() / 2, 20);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

            case 14:
                {
                    Graphics graphics1 = graphics;
                    BrickBreakerCanvas game = this;
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.setColor(0);
                    graphics1.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.setColor(16777215);
                    graphics1.setFont(Font.getDefaultFont());
                    graphics1.drawString("\u0412\u044b\u0431\u0440\u0430\u0442\u044c \u0434\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f", game.screenWidth / 2, 100, 17);
                    graphics1.drawString("\u0420\u0430\u0437\u0434\u0435\u043b:" + game.sectionNumber + " \u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c", game.screenWidth / 2, 130, 17);
                    graphics1.drawString("\u041a\u043b\u0430\u0432\u0438\u0448\u0438 \u0434\u043b\u044f \u0432\u044b\u0431\u043e\u0440\u0430", game.screenWidth / 2, 160, 17);
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.drawImage(game.infoImage, 9, 23, 20);
                    graphics1.setClip(19, 250, 0, 0);
                    graphics1.drawImage(null, 19, 250, 20);
                    graphics1.setClip(193, 250, 0, 0);
                    graphics1.drawImage(null, 193, 250, 20);
                    return;
                }

            case 16:
                {
                    Graphics graphics1 = graphics;
                    BrickBreakerCanvas game = this;
                    graphics1.setClip(0, 0, game.screenWidth, game.screenHeight);
                    graphics1.setColor(0);
                    graphics1.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    Graphics graphics2 = graphics1;
                    BrickBreakerCanvas game1 = game;
                    graphics2.setClip(0, 0, game1.screenWidth, game1.screenHeight);
                    graphics2.setColor(221069);
                    graphics2.fillArc(30, 30, 30, 30, 0, 360);
                    graphics2.fillArc(116, 30, 30, 30, 0, 360);
                    graphics2.fillArc(30, 138, 30, 30, 0, 360);
                    graphics2.fillArc(116, 138, 30, 30, 0, 360);
                    graphics2.fillRect(45, 30, 86, 15);
                    graphics2.fillRect(30, 45, 116, 108);
                    graphics2.fillRect(45, 153, 86, 15);
                    graphics1.setColor(16777215);
                    graphics1.setFont(Font.getDefaultFont());
                    graphics1.drawString(" ", 50, 80, 20);
                    graphics1.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043b\u044e\u0431\u0443\u044e \u043a\u043b\u0430\u0432\u0438\u0448\u0443", 40, 110, 20);
                    return;
                }

            case 20:
                {
                    // Hidden-mode screen: black fill, pause background, two centred lines.
                    // keyPressed waits for '*'.
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(pauseBackground, 0, 0, 0);
                    graphics.setColor(13639823);
                    graphics.setFont(font);
                    graphics.drawString("\u041f\u0440\u0435\u0440\u0432\u0430\u0442\u044c", screenWidth / 2, screenHeight / 2 - 20, 17);
                    graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 * \u0434\u043b\u044f \u0432\u043e\u0437\u0432\u0440\u0430\u0442\u0430", screenWidth / 2, screenHeight / 2, 17);
                    break;
                }

            default:
                break;
        }
    }

    /**
     * Both arguments are ignored: the first track is always used, with endless looping. stopMusic
     * always leaves `midiPlayer` null, so a fresh player is created, realized and started on every
     * call.
     */
    public final void playMusic(int trackIndex, int loopCount) {
        if (!soundEnabled) {
            return;
        }
        if (musicCount <= 0) {
            return;
        }
        trackId = 0;
        try {
            stopMusic();
            if (lastTrack != trackId || midiPlayer == null) {
                midiPlayer = null;
                midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + musicNames[0] + ".mid"), "audio/midi");
                midiPlayer.realize();
                midiPlayer.setLoopCount(-1);
            }
            midiPlayer.prefetch();
            midiPlayer.start();
            lastTrack = trackId;
        } catch (Exception e) {
            System.out.println("create player_MID  error" + e);
        }
    }

    /**
     * Stops, frees and closes the player, then drops it. A failure anywhere still drops the
     * reference, so the next playMusic starts from scratch.
     */
    private void stopMusic() {
        try {
            if (midiPlayer != null) {
                midiPlayer.stop();
                midiPlayer.deallocate();
                midiPlayer.close();
                midiPlayer = null;
            }
        } catch (Exception e) {
            midiPlayer = null;
        }
    }

    /**
     * Drops every level and result image, including the tools strip, which returnToMenu reloads
     * through loadCoverImages, then asks for a garbage collection.
     */
    private void releaseImages() {
        backgroundImage = null;
        ballImage = null;
        blastImage = null;
        springImage = null;
        magnetImage = null;
        toolsImage = null;
        scoreImage = null;
        lifeImage = null;
        passImage = null;
        failImage = null;
        overallPassImage = null;
        brickAImage = null;
        brickBImage = null;
        brickCImage = null;
        brickDImage = null;
        brickEImage = null;
        brickFImage = null;
        extraImageE = null;
        extraImageF = null;
        extraImageG = null;
        extraImageH = null;
        extraImageI = null;
        extraImageJ = null;
        extraImageK = null;
        extraImageL = null;
        extraImageM = null;
        extraImageN = null;
        extraImageO = null;
        extraImageP = null;
        extraImageQ = null;
        extraImageR = null;
        System.gc();
    }

    /**
     * Loaded when a level is cleared or lost. `passImageWidth` is cached here for centring, and
     * the level digit strip is reloaded because launching the ball clears it.
     */
    private void loadResultImages() {
        try {
            passImage = Image.createImage("/pass.png");
            failImage = Image.createImage("/fail.png");
            overallPassImage = Image.createImage("/overAllPass.png");
            passImageWidth = passImage.getWidth();
            passImage.getHeight();
            levelImage = Image.createImage("/level.png");
        } catch (Exception e) {
            System.out.println("load car image error" + e);
        }
    }

    /**
     * Called by resetLevel and returnToMenu so the result images are only held while an end screen
     * or clear banner is possible.
     */
    private void clearResultImages() {
        passImage = null;
        failImage = null;
        overallPassImage = null;
    }

    /**
     * Catching the item for the current mode does nothing. Leaving twin mode keeps the paddle that
     * caught the item as paddle 0. Every switch restores the normal width, clears the inversion
     * and releases magnet-held balls before applying the new mode.
     */
    private void setPaddleMode(byte mode, int paddleIndex) {
        if (paddleMode == mode) {
            return;
        }
        if (paddleMode == 4) {
            paddleX[0] = paddleX[paddleIndex];
            paddleY[0] = paddleY[paddleIndex];
            paddleHit[0] = paddleHit[paddleIndex];
        }
        paddleHalfWidth = defaultPaddleHalf;
        invertedControls = false;
        for (int ball = 0; ball < 3; ball++) {
            if (ballState[ball] == 1) {
                ballState[ball] = 2;
            }
        }
        paddleMode = mode;
        switch (mode) {
            case 1:
                paddleHalfWidth = widePaddleHalf;
                return;
            case 2:
                paddleHalfWidth = narrowPaddleHalf;
                return;
            case 3:
                return;
            case 4:
                // Twin placement with width 240, offset 95 and half width 30. A first paddle left
                // of x 110 gets its partner at +95. Between 110 and 130 the pair moves to 35 and
                // 130. Further right, the partner goes 95 px left and the two are swapped so
                // paddle 0 is always the left one; from x 180 that gives 85 and 180.
                if (paddleX[0] < screenWidth - 5 - secondPaddleOffset - paddleHalfWidth) {
                    paddleX[1] = paddleX[0] + secondPaddleOffset;
                } else if (paddleX[0] < secondPaddleOffset + 5 + paddleHalfWidth) {
                    paddleX[0] = 5 + paddleHalfWidth;
                    paddleX[1] = paddleX[0] + secondPaddleOffset;
                } else {
                    paddleX[1] = paddleX[0] - secondPaddleOffset;
                    int swap = paddleX[1];
                    paddleX[1] = paddleX[0];
                    paddleX[0] = swap;
                }
                paddleY[1] = paddleY[0];
                paddleHit[1] = paddleHit[0];
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                // Movement is cleared so a key held before the item does not keep moving the
                // paddle in a direction it now means the opposite of.
                invertedControls = true;
                movingLeft = false;
                movingRight = false;
                return;
            default:
                paddleHalfWidth = defaultPaddleHalf;
                return;
        }
    }

    /**
     * Copies the source ball's state, position and speeds into slot `dst`. The new direction uses
     * a random angle 0..29, keeps the source's sideways sign, and always points up.
     */
    private void splitBall(int dst, int src) {
        ballState[dst] = ballState[src];
        ballX[dst] = ballX[src];
        ballY[dst] = ballY[src];
        ballSpeed[dst] = ballSpeed[src];
        ballBaseSpeed[dst] = ballBaseSpeed[src];
        ballAngleIndex[dst] = Math.abs(random.nextInt() % 30);
        if (ballVelX[src] > 0) {
            ballVelX[dst] = ballSpeed[dst] * vxTable[ballAngleIndex[dst]];
        } else {
            ballVelX[dst] = -1 * ballSpeed[dst] * vxTable[ballAngleIndex[dst]];
        }
        ballVelX[dst] = ballVelX[dst] >> 8;
        ballVelY[dst] = -1 * ballSpeed[dst] * vyTable[ballAngleIndex[dst]];
        ballVelY[dst] = ballVelY[dst] >> 8;
        lastHitPaddle[dst] = lastHitPaddle[src];
        lastHitBrick[dst] = lastHitBrick[src];
    }

    /**
     * Reads the map one byte per cell. A newline starts the next row; '0' keeps an empty cell; 'a'
     * to 'f' give breakable types 12 to 17, counted for the clear check; '2' gives solid type 6
     * and '3' toggle type 7. Other bytes are skipped. Cell (row, col) sits at x = col*36 + 30, y =
     * row*22 + 28, so row 1, col 2 is at (102, 50).
     */
    private void loadLevel(int levelNumber) {
        int row = 0;
        int column = 0;
        brickCount = 0;
        int carCount = 0;
        try {
            // Backgrounds cycle through four images by level number mod 4, with multiples of 4
            // using the fourth, so levels 1 to 8 use 1, 2, 3, 4 twice.
            if (levelNumber % 4 == 0) {
                backgroundImage = Image.createImage("/levelBack4.png");
            } else {
                backgroundImage = Image.createImage("/levelBack" + levelNumber % 4 + ".png");
            }
            InputStream resourceAsStream = getClass().getResourceAsStream("/data/car" + levelNumber);
            int read;
            while ((read = resourceAsStream.read()) != -1 && row < brickColumns) {
                switch (read) {
                    case 10:
                        row++;
                        column = 0;
                        continue;
                    case 48:
                        // An empty cell only sets type 0 and keeps old coordinates. Type 0 is
                        // never drawn or hit, so the leftover position has no effect.
                        bricks[brickCount][0] = 0;
                        brickCount++;
                        column++;
                        continue;
                    case 99:
                        bricks[brickCount][0] = 14;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        if (brickCImage == null) {
                            brickCImage = Image.createImage("/carc.png");
                        }
                        column++;
                        brickCount++;
                        carCount++;
                        continue;
                    case 100:
                        bricks[brickCount][0] = 15;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        if (brickDImage == null) {
                            brickDImage = Image.createImage("/card.png");
                        }
                        column++;
                        brickCount++;
                        carCount++;
                        continue;
                    case 101:
                        bricks[brickCount][0] = 16;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        if (brickEImage == null) {
                            brickEImage = Image.createImage("/carf.png");
                        }
                        column++;
                        brickCount++;
                        carCount++;
                        continue;
                    case 102:
                        bricks[brickCount][0] = 17;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        if (brickFImage == null) {
                            brickFImage = Image.createImage("/carf.png");
                        }
                        column++;
                        brickCount++;
                        carCount++;
                        continue;
                    case 50:
                        bricks[brickCount][0] = 6;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        column++;
                        brickCount++;
                        continue;
                    case 51:
                        bricks[brickCount][0] = 7;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        brickCount++;
                        column++;
                        continue;
                    case 97:
                        bricks[brickCount][0] = 12;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        if (brickAImage == null) {
                            brickAImage = Image.createImage("/cara.png");
                        }
                        column++;
                        brickCount++;
                        carCount++;
                        continue;
                    case 98:
                        bricks[brickCount][0] = 13;
                        bricks[brickCount][1] = column * 36 + 30;
                        bricks[brickCount][2] = row * 22 + 18 + 10;
                        if (brickBImage == null) {
                            brickBImage = Image.createImage("/carb.png");
                        }
                        column++;
                        brickCount++;
                        carCount++;
                        continue;
                    default:
                        continue;
                }
            }
            resourceAsStream.close();
        } catch (Exception e) {
            System.out.println("create carmap error E = " + e);
        }
        // Filled even when reading failed, with the count of breakable bricks read so far. The
        // second value is 2000 for levels 1 to 4 and 3000 for levels 5 to 8.
        levelInfo[levelNumber - 1][0] = carCount;
        levelInfo[levelNumber - 1][1] = 2000 + (levelNumber / 5) * 1000;
    }

    /**
     * Mirrors the ball across the wall it has passed. The left edge is x 5, so x 3 becomes 7. The
     * right edge is `screenWidth - 5 - ballWidth`, which is 225 for a 10 px ball, so 228 becomes
     * 222. The top edge is y 23. Only one wall is handled per call; the play tick calls it twice
     * per move.
     */
    private void bounceBall(int ballIndex) {
        if (ballX[ballIndex] < 5) {
            ballVelX[ballIndex] = -1 * ballVelX[ballIndex];
            ballX[ballIndex] = 10 - ballX[ballIndex];
            lastHitPaddle[ballIndex] = -1;
            lastHitBrick[ballIndex] = -1;
            return;
        }
        if (ballX[ballIndex] > screenWidth - 5 - ballWidth) {
            ballVelX[ballIndex] = -1 * ballVelX[ballIndex];
            ballX[ballIndex] = 2 * (screenWidth - 5 - ballWidth) - ballX[ballIndex];
            lastHitPaddle[ballIndex] = -1;
            lastHitBrick[ballIndex] = -1;
            return;
        }
        if (ballY[ballIndex] < 23) {
            ballVelY[ballIndex] = -1 * ballVelY[ballIndex];
            ballY[ballIndex] = 23 + (23 - ballY[ballIndex]);
            lastHitPaddle[ballIndex] = -1;
            lastHitBrick[ballIndex] = -1;
            return;
        }
    }

    /**
     * Picks which brick face the ball crossed. The target faces are the ones it approaches: the
     * left face when moving right and the top face when moving down. Comparing |dx*vy| with
     * |dy*vx| compares how long ago each face was crossed without dividing. With vx 4, vy 6, dx 2,
     * dy 9: 12 < 36, so the x face was crossed last and x is reflected.
     */
    private void bounceOffRect(int ballIndex, int minX, int maxX, int minY, int maxY) {
        // A purely vertical ball can only have hit a top or bottom face, and this also keeps the
        // comparison from multiplying by zero.
        if (ballVelX[ballIndex] == 0) {
            ballVelY[ballIndex] = -1 * ballVelY[ballIndex];
            return;
        }
        int targetX;
        if (ballVelX[ballIndex] > 0) {
            targetX = minX;
        } else {
            targetX = maxX;
        }
        int targetY;
        if (ballVelY[ballIndex] > 0) {
            targetY = minY;
        } else {
            targetY = maxY;
        }
        int distX = Math.abs((ballX[ballIndex] - targetX) * ballVelY[ballIndex]);
        int distY = Math.abs((ballY[ballIndex] - targetY) * ballVelX[ballIndex]);
        // Equal values mean a corner hit, so both directions flip and the position is left as it
        // is.
        if (distX == distY) {
            ballVelY[ballIndex] = -1 * ballVelY[ballIndex];
            ballVelX[ballIndex] = -1 * ballVelX[ballIndex];
            return;
        }
        if (distX < distY) {
            ballVelX[ballIndex] = -1 * ballVelX[ballIndex];
            ballX[ballIndex] = ballX[ballIndex] - 2 * (ballX[ballIndex] - targetX);
            return;
        }
        ballVelY[ballIndex] = -1 * ballVelY[ballIndex];
        ballY[ballIndex] = ballY[ballIndex] - 2 * (ballY[ballIndex] - targetY);
    }

    /**
     * Tests the ball's top-left corner against the brick cell. Solid type 6 uses a 2 px narrower
     * box and always reports a hit. Toggle types 7 and 8 swap on the first contact per ball and
     * report no hit, so the ball passes through. Types above 9 report a hit and change type; blast
     * frames 1 to 4 and empty cells never hit.
     */
    private boolean checkBrickHit(int x, int y, int brickIndex, int ballIndex, boolean flag) {
        boolean hit = false;
        byte width = ballWidth;
        int inset = 0;
        if (bricks[brickIndex][0] == 6) {
            inset = 2;
        }
        if (bricks[brickIndex][0] > 5 && bricks[brickIndex][0] < 9) {
            if (x > bricks[brickIndex][1] + inset - width && x < bricks[brickIndex][1] - inset + 36
                    && y > bricks[brickIndex][2] - ballWidth + 4 && y < bricks[brickIndex][2] + 22) {
                if (bricks[brickIndex][0] != 6) {
                    if (bricks[brickIndex][0] == 7 && lastHitBrick[ballIndex] != brickIndex) {
                        lastHitBrick[ballIndex] = brickIndex;
                        bricks[brickIndex][0] = 8;
                        hit = false;
                    } else if (bricks[brickIndex][0] == 8 && lastHitBrick[ballIndex] != brickIndex) {
                        lastHitBrick[ballIndex] = brickIndex;
                        bricks[brickIndex][0] = 7;
                        hit = false;
                    }
                } else {
                    hit = true;
                }
            }
        } else if (bricks[brickIndex][0] > 9) {
            if (x > bricks[brickIndex][1] - width && x < bricks[brickIndex][1] + 36) {
                if (y > bricks[brickIndex][2] - ballWidth + 4 && y < bricks[brickIndex][2] + 22) {
                    if (bricks[brickIndex][0] <= 30) {
                        // The combo counter only moves once more than three bricks have broken.
                        // Hits 5, 6, 7 raise it to 3 and spawn an item, then every third hit after
                        // that.
                        if (brickHitCount > 3) {
                            comboCount++;
                        }
                        brickHitCount++;
                        if (comboCount == 3) {
                            spawnFallingItem(bricks[brickIndex][1], bricks[brickIndex][2]);
                            comboCount = 0;
                        }
                        // A broken brick becomes blast frame 4. paint runs it down to empty, and
                        // it no longer blocks balls.
                        bricks[brickIndex][0] = 4;
                        hit = true;
                    } else if (bricks[brickIndex][0] <= 42) {
                        // Multi-hit bricks step down into lower bands: 35 becomes 23, which then
                        // breaks on the next hit, and 44 becomes 41, then 29, then breaks.
                        bricks[brickIndex][0]-= 12;
                        hit = true;
                    } else if (bricks[brickIndex][0] <= 45) {
                        bricks[brickIndex][0]-= 3;
                        hit = true;
                    } else if (bricks[brickIndex][0] <= 46) {
                        hit = true;
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Fills the first free slot with a random type 1..12 just inside the brick's corner. When all
     * 15 slots are busy no item is spawned.
     */
    private void spawnFallingItem(int x, int y) {
        for (int slot = 0; slot < 15; slot++) {
            if (fallingItems[slot][0] <= 0) {
                fallingItems[slot][0] = 1 + Math.abs(random.nextInt() % 12);
                fallingItems[slot][1] = x + 4;
                fallingItems[slot][2] = y + 5;
                return;
            }
        }
    }

    /**
     * Returns the distance the paddle actually moved, so the ball sitting on it can follow by the
     * same amount. Each side stops 5 px from the wall: from x 40 with half width 30 and step 10,
     * moving left gives step 40 - 30 - 5 = 5.
     */
    private int movePaddle() {
        if ((movingLeft || movingRight) && moveSpeed < 6) {
            moveSpeed+= 5;
        }
        int step = moveSpeed;
        if (paddleMode != 4) {
            if (movingLeft) {
                if (paddleX[0] - paddleHalfWidth > step + 5) {
                    shiftPaddle(-step);
                } else {
                    step = paddleX[0] - paddleHalfWidth - 5;
                    shiftPaddle(-step);
                }
            }
            if (movingRight) {
                if (paddleX[0] + paddleHalfWidth < screenWidth - 5 - step) {
                    shiftPaddle(moveSpeed);
                } else {
                    step = screenWidth - 5 - paddleX[0] - paddleHalfWidth;
                    shiftPaddle(step);
                }
            }
        } else {
            // In twin mode the left limit is checked on paddle 0 and the right limit on paddle 1.
            // Only paddle 0 is shifted, and paddle 1 is then re-placed at the fixed offset.
            if (movingLeft) {
                if (paddleX[0] - paddleHalfWidth > step + 5) {
                    shiftPaddle(-step);
                } else {
                    step = paddleX[0] - paddleHalfWidth - 5;
                    shiftPaddle(-step);
                }
            }
            if (movingRight) {
                if (paddleX[1] + paddleHalfWidth < screenWidth - 5 - step) {
                    shiftPaddle(step);
                } else {
                    step = screenWidth - 5 - paddleX[1] - paddleHalfWidth;
                    shiftPaddle(step);
                }
            }
            paddleX[1] = paddleX[0] + secondPaddleOffset;
        }
        return step;
    }

    /**
     * Held balls (state 1) move with the paddle so they stay on the magnet. Moving and attached
     * balls are not touched here.
     */
    private void shiftPaddle(int dx) {
        paddleX[0] = paddleX[0] + dx;
        for (int ball = 0; ball < 3; ball++) {
            if (ballState[ball] == 1) {
                ballX[ball] = ballX[ball] + dx;
            }
        }
    }

    /**
     * Puts paddle 0 at the bottom centre (120, 297) with the normal width and ball 0 on it with
     * state 2 but attached. Other balls and all falling items are cleared, and pulsing starts by
     * growing. It needs `ballWidth` to be loaded.
     */
    private void resetLevel() {
        lastHitPaddle[0] = -1;
        lastHitBrick[0] = -1;
        paddleX[0] = screenWidth / 2;
        paddleY[0] = screenHeight - 23;
        paddleHalfWidth = 30;
        paddleMode = 0;
        launchDelay = 0;
        invertedControls = false;
        growing = true;
        shrinking = false;
        movingLeft = false;
        movingRight = false;
        levelDone = false;
        ballAttached = true;
        paddleHit[0] = 0;
        paddleHit[1] = 0;
        ballRadius = (byte)(ballWidth / 2);
        ballX[0] = paddleX[0] - ballRadius;
        ballY[0] = paddleY[0] - ballRadius;
        ballSpinSteps[0] = 0;
        ballSpinSteps[1] = 0;
        ballSpinSteps[2] = 0;
        ballState[0] = 2;
        ballState[1] = 0;
        ballState[2] = 0;
        spawnPositions[0] = 285 + random.nextInt() % 70;
        spawnPositions[1] = screenWidth - 5 + 1;
        spawnPositions[2] = 183;
        ballSpeed[0] = 12;
        ballBaseSpeed[0] = 12;
        comboCount = 0;
        for (int i = 0; i < 20; i++) {
            brickFlags[i][0] = 0;
        }
        for (int i = 0; i < 15; i++) {
            fallingItems[i][0] = 0;
        }
        hitFlagA = 0;
        hitFlagB = 0;
        try {
            if (levelImage == null) {
                levelImage = Image.createImage("/level.png");
            }
            // The level digit strip is twelve cells wide; the banner in paint uses this cell size.
            levelDigitWidth = (byte)(levelImage.getWidth() / 12);
            levelDigitHeight = (byte)levelImage.getHeight();
        } catch (Exception e) {
            System.out.println("load car image error" + e);
        }
        clearResultImages();
        System.gc();
    }

    /**
     * The paddle is drawn as two clipped pieces of the spring image: a left piece from the frame's
     * left end and a right piece taken toward the frame's right end. This lets one sprite cover
     * every paddle width. `paddleHit` shifts to the second frame for one paint after an item is
     * caught, then this method clears it.
     */
    private void drawPaddle(Graphics graphics, int paddleIndex) {
        graphics.setClip(paddleX[paddleIndex] - paddleHalfWidth + 2, paddleY[paddleIndex], paddleHalfWidth, paddleHeight);
        graphics.drawImage(springImage, paddleX[paddleIndex] - paddleHalfWidth - paddleHit[paddleIndex] * springHalfWidth + 1, paddleY[paddleIndex], 20);
        graphics.setClip(paddleX[paddleIndex], paddleY[paddleIndex], paddleHalfWidth - 5, paddleHeight);
        graphics.drawImage(springImage, paddleX[paddleIndex] - (2 * widePaddleHalf - paddleHalfWidth) - paddleHit[paddleIndex] * springHalfWidth - 4, paddleY[paddleIndex], 20);
        if (paddleMode == 6) {
            // The magnet overlay steps through frames 0, 1, 2 on each paint, clipped to the paddle
            // span minus the inset at each end.
            if (magnetFrame > 1) {
                magnetFrame = 0;
            } else {
                magnetFrame++;
            }
            graphics.setClip(paddleX[paddleIndex] - paddleHalfWidth + magnetOffset, paddleY[paddleIndex] - 1, 2 * (paddleHalfWidth - magnetOffset), paddleHeight);
            graphics.drawImage(magnetImage, paddleX[paddleIndex] - paddleHalfWidth + magnetOffset - magnetFrame * magnetFrameWidth, paddleY[paddleIndex] - 1, 20);
        }
        if (paddleHit[paddleIndex] > 0) {
            paddleHit[paddleIndex] = 0;
        }
    }

    /**
     * Draws into whatever Graphics it is given; callers pass the back buffer's graphics, so the
     * background is drawn once per level rather than every frame.
     */
    private void drawBackground(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 0);
    }

    /**
     * Opens or creates the store. With records present it marks a saved game and reads one int
     * from each id in turn, so the last readable record sets `level`. An empty store means level
     * 1. Any exception ends reading with `level` as read so far, and the store is closed on every
     * path, including errors rethrown as Throwable.
     */
    public final void loadProgress() {
        RecordStore recordStore = null;
        l1: {
            try {
                try {
                    recordStore = RecordStore.openRecordStore(recordStoreName, true);
                    if (recordStore.getNumRecords() > 0) {
                        hasSavedGame = true;
                        for (int i = 1; i < recordStore.getNextRecordID(); i++) {
                            recordStore.getRecordSize(i);
                            byte[] record = recordStore.getRecord(i);
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(record, 0, record.length);
                            level = new DataInputStream(inputStream).readInt();
                        }
                    } else {
                        level = 1;
                    }
                } catch (Exception e) {
                    if (recordStore != null) {
                        try {
                            recordStore.closeRecordStore();
                        } catch (Exception e1) {
                        }
                    }
                    break l1;
                }
            } catch (Throwable e) {
                if (recordStore != null) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (Exception e1) {
                    }
                }
                throw e;
            }
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
            return;
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes `level` as a four-byte int, replacing record 1 when the store has any record or
     * adding it to an empty store. The store is closed on both paths, and `hasSavedGame` is set in
     * the finally block, so it is set even when writing failed.
     */
    private void saveProgress(String recordStoreName) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(level);
            dataOutputStream.flush();
            dataOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e1) {
                }
            }
            return;
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e1) {
                }
            }
            hasSavedGame = true;
        }
    }
}
