/*
 * Runs one falling-block game session on a 10 by 17 tile board. tick advances a state machine once
 * per frame and paints as it goes, while the key methods set held flags, rotate or drop the piece,
 * edit the high-score entry or switch state. The falling piece is drawn on pieceLayer each frame
 * and written into boardLayer when it locks. Line checks, hard drops and the special move then
 * rewrite boardLayer tiles to show marks before rows are removed. Cleared lines fill a gauge that
 * raises powerLevel, which key 42 spends on a sweep removing four bottom rows per level. initGame
 * must run before tick, because it builds the layers.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class GameScreen {
	/**
	 * Current screen state read by tick: 0 spawns a piece, 1 lets it fall, 2 checks for full rows,
	 * 3 changes tiles after a hard drop onto blocks, 4 only draws, 5 plays the special move, 6
	 * finishes its row removal, 7 pauses, 8 runs game over, 9 returns to the main screen, 10 saves
	 * and 11 shows the loading text.
	 */
	short state = 1;

	Sprite samuraiSprite;

	Sprite backgroundSprite;

	Sprite menuEdgeSprite;

	Sprite shadowSprite;

	Sprite wallSprite;

	/**
	 * Replaced by a fresh load in loadSprites, in the special move (state 5) and at game over;
	 * updateSprite and the saving screen set its frame sequence again after such a swap.
	 */
	Sprite characterSprite;

	/**
	 * Shared by the landing effect and the floor burst. Both move and repaint it several times in
	 * one frame, once for each cell they show.
	 */
	Sprite effectSprite;

	Sprite frameSprite;

	Image logoImage;

	/**
	 * 0 the main menu list, 1 the in-game list with Resume.
	 */
	short menuType = 0;

	/**
	 * The Vibrate option: 0 Off, 1 On.
	 */
	short vibrate = 0;

	/**
	 * Ten entries where index 0 is rank 1. A new entry at rank r shifts entries r - 1 to 8 down
	 * one place, and the tenth entry falls off.
	 */
	String[] highScoreNames = new String[10];

	int[] highScores = new int[10];

	int score = 0;

	int level = 1;

	/**
	 * Line count at which the next level starts, always level * 10 after any update; drawn as the
	 * target.
	 */
	int levelTarget = 0;

	/**
	 * Lines removed by the current piece's check. Step 5 of state 2 pays them out at 5 points each
	 * and then zeroes them.
	 */
	private int pendingLines = 0;

	/**
	 * Starts at (level - 1) * 10 so that level can always be recomputed as linesCleared / 10 + 1.
	 */
	int linesCleared = 0;

	private boolean collided;

	/**
	 * Set when any cell would reach row 16; the piece then steps back one row and locks.
	 */
	private boolean atFloor;

	private boolean pieceLocked;

	/**
	 * True when the step just taken put a cell on a settled block. That step is undone and the
	 * piece locks one row higher.
	 */
	private boolean blocked;

	/**
	 * Marks that a piece has settled since the last scoring pass. State 2 pays the per-piece
	 * points only while this is set, then clears it.
	 */
	private boolean scoreDirty;

	/**
	 * Held-key flags set by handleKeyInput and cleared by keyReleased. tick acts on them every
	 * frame, so holding a key repeats the move.
	 */
	private boolean dropHeld;

	private boolean leftHeld;

	private boolean rightHeld;

	/**
	 * 0 while the current piece is not yet written into boardLayer and 1 after. State 0 clears it
	 * for each new piece, so each piece is written once.
	 */
	private short landState = 0;

	private boolean moved = false;

	private boolean resetRequested = false;

	/**
	 * 0 asks state 0 to spawn the next piece. A lock or a hard drop sets it back to 0.
	 */
	private short phase = 0;

	/**
	 * Rows the current piece has fallen. It is added to the row half of each currentCells pair to
	 * get the board row.
	 */
	private short dropRows = 0;

	private LayerManager layerManager;

	private Image tileImage;

	/**
	 * Holds only the falling piece. It is wiped and redrawn every frame in state 1.
	 */
	TiledLayer pieceLayer;

	/**
	 * Settled blocks; tile 0 is empty. The tile number also carries the marked or flashed look
	 * that a block shows.
	 */
	TiledLayer boardLayer;

	/**
	 * Left pixel offset of the board. The layers and both effects add it, so they line up with
	 * each other.
	 */
	private short boardPixelX = 56;

	/**
	 * One row per piece type, indexed by pieceType - 1. Each row holds four (column, row) pairs at
	 * columns 3..6 and rows 0..1, so a new piece appears near the middle top.
	 */
	private static short[][] pieceShapes = {
		{4,0,4,1,5,0,5,1},
		{3,0,4,0,5,0,6,0},
		{3,0,4,0,4,1,5,0},
		{3,1,3,0,4,0,5,0},
		{3,0,4,0,5,0,5,1},
		{3,1,4,1,4,0,5,0},
		{3,0,4,0,4,1,5,1}
	};

	/**
	 * The falling piece as four (column, row) pairs. The rows are relative, and dropRows is added
	 * to get board rows. Static, so every instance shares it.
	 */
	private static short[] currentCells;

	private static short[] absoluteCells;

	/**
	 * Scratch copy for rotation trials. Only a successful trial is copied back into currentCells.
	 */
	private static short[] savedCells;

	/**
	 * Orientation counters, set to 1 by applyPieceShape. Types 2, 6 and 7 toggle between 1 and 2,
	 * and types 3 to 5 cycle from 1 to 4. Type 1 has no counter because it is never rotated.
	 */
	private short rotationPiece2;

	private short rotationPiece3;

	private short rotationPiece4;

	private short rotationPiece5;

	private short rotationPiece6;

	private short rotationPiece7;

	/**
	 * Type of the falling piece, from 1 to 7, one more than its row in pieceShapes.
	 */
	short pieceType;

	/**
	 * First tile of the piece's row in the tile sheet, (pieceType - 1) * 6 + 1. Type 3 uses tile
	 * 13, and its changed looks are tiles 14 to 18.
	 */
	short tileValue;

	/**
	 * Shown in the preview box, and moved into pieceType when state 0 spawns.
	 */
	short nextPieceType;

	private short tileIndex;

	private byte animMode = 0;

	/**
	 * 0 off, 1 a floor burst under the columns of a hard drop, 2 the fixed burst set by the
	 * special move.
	 */
	private byte burstActive = 0;

	/**
	 * 1 when the last hard drop stopped on a settled block rather than on the floor. It decides
	 * between state 3 and state 2.
	 */
	private byte hitBlock = 0;

	private int turnPoints = 0;

	private short previewX = 14;

	private short previewY = 45;

	/**
	 * Time of the last gravity step. It is also reset whenever the piece meets a block, so the
	 * next step waits a full interval.
	 */
	private long lastDropTime = 0L;

	/**
	 * Milliseconds between gravity steps: 900 at level 1, minus 20 per level, never below 100 once
	 * the line check has set it.
	 */
	private double dropInterval = 0.0;

	/**
	 * Repeat counter shared by left, right and the held drop key, so pressing one key restarts the
	 * timing of the others.
	 */
	private short repeatTick = 0;

	private short scanIndex = 0;

	private short shakeStep = 0;

	private short rowCheckStep = 0;

	private short lineFoundFlag = 0;

	private short filledCells = 0;

	private short columnScan = 0;

	private short rowScan = 0;

	private int cellIndex = 0;

	private int rowShift = 0;

	private int cellValue = 0;

	/**
	 * Power level from 0 to 4, raised by the line check at each 16-step gauge mark and cleared by
	 * loadSprites.
	 */
	short powerLevel = 0;

	private short gaugeX = 2;

	private short gaugeY = 212;

	int gaugeFill = 0;

	short gaugeLevel = 0;

	/**
	 * 0 hides the hint bar. A power gain sets it to 1, and each settled piece counts it up until 5
	 * goes back to 0.
	 */
	private short statusMode = 0;

	/**
	 * Drives updateSprite: 0 starts the idle loop, 1 plays it, 2 starts the deathFrames sequence,
	 * 3 plays that sequence once and 4 holds its last frame.
	 */
	private short sceneMode = 0;

	private int spriteX = 0;

	private int spriteY = 0;

	private short frameTick = 0;

	private int[] startFrames = {0, 1, 2, 3, 4};

	private int[] deathFrames = {5, 6, 7, 8, 9, 10, 11};

	private short frameIndex = 0;

	private short animPhase = 0;

	private short spriteStep = 0;

	private short spriteCounter = 0;

	private short sparkleFrame = 0;

	/**
	 * Character path for the special move, one (x, y) pair per spriteStep. There are 32 entries,
	 * and animPhase 5 stops at step 31, the last one.
	 */
	private int[][] spritePositions = {{40, 145}, {60, 135}, {80, 125}, {100, 115}, {121, 105}, {121, 105}, {100, 95}, {80, 85},
			{60, 75}, {48, 65}, {48, 65}, {60, 55}, {80, 45}, {100, 35}, {121, 25}, {121, 25}, {100, 0}, {80, -25},
			{60, -50}, {36, -75}, {10, -100}, {0, -80}, {0, -75}, {0, -50}, {0, -25}, {0, 0}, {0, 25}, {0, 50}, {0, 75},
			{0, 100}, {0, 120}, {0, 156}};

	private short effectKind = 0;

	private short columnIdx = 0;

	private short rowIdx = 0;

	private int newCell = 0;

	private short clearPhase = 0;

	private short clearCounter = 0;

	private short clearLimit = 0;

	private short clearRow = 0;

	private short clearRowLoop = 0;

	private short clearColLoop = 0;

	private int shiftRow = 0;

	private int markCell = 0;

	private int comboCount = 0;

	private short burstX = 0;

	private short landIdx = 0;

	private short landFrame = 0;

	private int landedCount = 0;

	private int cellWidth = 0;

	/**
	 * Effect frames for the landing effect, indexed by landFrame, which holds at index 5.
	 */
	private int[] landFrames = {0, 1, 2, 2, 1, 0};

	/**
	 * Eight slots, because a hard drop records at most four struck blocks in its last step plus
	 * the four cells of the piece.
	 */
	private int[][] landedPositions = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

	private int burstY = 0;

	private short burstCount = 0;

	private short burstStep = 0;

	private short burstTotal = 0;

	private int burstCellW = 0;

	private int burstRowY = 0;

	/**
	 * Ten entries with each frame shown twice, one entry per tick. A burst therefore lasts ten
	 * ticks before resetBurst ends it.
	 */
	private int[] burstFrames = {3, 3, 4, 4, 5, 5, 6, 6, 7, 7};

	/**
	 * Board columns when burstActive is 1 and pixel x values when it is 2.
	 */
	private int[] burstXPositions = {0, 0, 0, 0};

	private short resetCounter = 0;

	private short resetIndex = 0;

	private int pieceColorOffset = 0;

	private int newTileValue = 0;

	private int pieceCellCount;

	private int tileRemainder = 0;

	/**
	 * Cells whose tiles state 3 changes: struck blocks first, then the placed piece;
	 * pieceCellCount tells how many are valid.
	 */
	private int[][] landedCells = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

	private short uiState = 0;

	private int panelY = 0;

	private int panelBottom = 0;

	private short panelWidth = 0;

	private short panelHeight = 0;

	private short rank = 0;

	private short scanRank = 0;

	private short sweepIndex = 0;

	private char[] initials = {'A', 'A', 'A'};

	/**
	 * Character codes from 65 to 90, the ASCII letters A to Z. initials keeps the same letters as
	 * chars for drawing and saving.
	 */
	private int[] initialCodes = {65, 65, 65};

	private short cursorPos = 0;

	private short blinkCounter = 0;

	private short blinkOn = 0;

	private short shiftIndex = 0;

	private boolean inMotion = false;

	short saveState = 0;

	private short saveTick = 0;

	/**
	 * 29 frames. The saving screen advances one frame every third tick and saves once the last
	 * frame is reached.
	 */
	private int[] savingFrames = {0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 10, 9, 8, 7, 6, 5, 0};

	/**
	 * Starts a new session at the current level. It loads the effect sprites and tile sheet,
	 * empties both layers, resets input and counters, picks the first next piece and resets the
	 * character and gauge through loadSprites.
	 */
	public final void initGame() {
	    try
	    {
	      SAMidlet.gameScreen.effectSprite = null;
	      SAMidlet.gameScreen.frameSprite = null;
	      SAMidlet.gameScreen.effectSprite = GameUtils.loadSprite("/images/p.png", 6, 2);
	      SAMidlet.gameScreen.frameSprite = GameUtils.loadSprite("/images/ib.png", 1, 1);
	      SAMidlet.gameScreen.effectSprite.setPosition(2, 3);
	      SAMidlet.gameScreen.frameSprite.setPosition(0, 0);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    try {
	      tileImage = Image.createImage("/images/b.png");
	    } catch (IOException e) {
	    }
	    // The sheet is cut into 6 columns by 7 rows, giving tiles 1 to 42. Each piece type uses
	    // one row of six, holding its normal look and its changed looks.
	    pieceLayer = new TiledLayer(10, 17, tileImage, tileImage.getWidth() / 6, tileImage.getHeight() / 7);
	    boardLayer = new TiledLayer(10, 17, tileImage, tileImage.getWidth() / 6, tileImage.getHeight() / 7);
	    for (short col = 0; col < 10; col = (short)(col + 1))
	      for (short row = 0; row < 17; row = (short)(row + 1)) {
	        pieceLayer.setCell(col, row, 0);
	        boardLayer.setCell(col, row, 0);
	      }
	    layerManager = null;
	    layerManager = new LayerManager();
	    layerManager.setViewWindow(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
	    boardLayer.setPosition(0, 0);
	    // LayerManager paints the first appended layer on top, so boardLayer covers pieceLayer
	    // where both have tiles.
	    layerManager.append(boardLayer);
	    pieceLayer.setPosition(0, 0);
	    layerManager.append(pieceLayer);
	    dropHeld = false;
	    leftHeld = false;
	    rightHeld = false;
	    phase = 0;
	    repeatTick = 0;
	    landState = 0;
	    // Only the next piece is chosen here. phase is 0, so state 0 moves it into pieceType on
	    // the first frame and draws another.
	    nextPieceType = randomPiece();
	    lastDropTime = System.currentTimeMillis();
	    turnPoints = 0;
	    score = 0;
	    pendingLines = 0;
	    // Counters follow the chosen level. Level 5 gives 40 lines, target 50 and 900 - 80 = 820
	    // ms per row.
	    linesCleared = ((level - 1) * 10);
	    levelTarget = (level * 10);
	    dropInterval = (900 - (level - 1) * 20);
	    statusMode = 0;
	    shakeStep = 0;
	    loadSprites();
	  }

	/**
	 * Continues a saved game. The counters are derived from level rather than restored: level 3
	 * gives linesCleared 20, target 30 and 860 ms per row. sceneMode 2 makes updateSprite apply
	 * its own frame sequence again when powerLevel is above 0.
	 */
	public final void resetGame() {
	    resetPieceState();
	    phase = 1;
	    leftHeld = false;
	    rightHeld = false;
	    dropHeld = false;
	    pieceLocked = false;
	    blocked = false;
	    dropRows = 0;
	    // The lines after this read level, powerLevel and pieceType, so they use whatever the load
	    // left in those fields.
	    GameUtils.loadGame();
	    linesCleared = ((level - 1) * 10);
	    levelTarget = (level * 10);
	    dropInterval = (900 - (level - 1) * 20);
	    switch (powerLevel) {
	    case 0:sceneMode = 0; break;
	    default:sceneMode = 2;
	    }
	    // phase stays 1 and state becomes 1, so tick keeps the restored piece falling instead of
	    // spawning. Its shape restarts at orientation 1 on the top rows, because dropRows is 0.
	    applyPieceShape();
	    tileValue = (short)((pieceType - 1) * 6 + 1);
	    landState = 0;
	    state = 1;
	  }

	/**
	 * Fills 1 to 7, swaps each slot with a random one, then returns a random slot, so each call
	 * draws independently. It does not deal out sets of seven.
	 */
	private static short randomPiece() {
	    int[] order = new int[7];
	    for (short idx = 0; idx < 7; ) { order[idx] = (idx + 1);
	      idx = (short)(idx + 1);
	    }
	    for (short idx = 0; idx < 7; idx = (short)(idx + 1)) {
	      int pick = GameUtils.random.nextInt();
	      pick = pick < 0 ? -pick % 7 : pick % 7;
	      int tmp = order[idx];
	      order[idx] = order[pick];
	      order[pick] = tmp;
	    }
	    int choice = GameUtils.random.nextInt();
	    choice = choice < 0 ? -choice % 7 : choice % 7;
	    return (short)order[choice];
	  }

	/**
	 * Copies the spawn shape of pieceType into currentCells and sets that type's orientation to 1,
	 * matching the table layout that the rotation offsets expect. pieceType must be 1 to 7, or the
	 * table lookup fails.
	 */
	private void applyPieceShape() {
	    for (short idx = 0; idx < 8; ) { currentCells[idx] = pieceShapes[(pieceType - 1)][idx];
	      idx = (short)(idx + 1);
	    }
	    switch (pieceType) {
	    case 2:rotationPiece2 = 1; break;
	    case 3:rotationPiece3 = 1; break;
	    case 4:rotationPiece4 = 1; break;
	    case 5:rotationPiece5 = 1; break;
	    case 6:rotationPiece6 = 1; break;
	    case 7:rotationPiece7 = 1;
	    }
	  }

	/**
	 * Paints back to front: background, both layers shifted by boardPixelX, the frame sprite, then
	 * the preview and the counters over the frame.
	 */
	private void drawBoard()
	  {
	    SAMidlet.gameScreen.backgroundSprite.paint(SAMidlet.canvas.graphics);
	    layerManager.paint(SAMidlet.canvas.graphics, boardPixelX, 0);
	    SAMidlet.gameScreen.frameSprite.paint(SAMidlet.canvas.graphics);
	    // preview of the next piece
	    switch (nextPieceType) {
	    // Each preview square is 6 px on a 7 px grid, with its outline 1 px to the left. Two-wide
	    // shapes start at +7 and three-wide ones at +4, which centres them within the 27 px span
	    // of the four-wide bar. Each case follows the pieceShapes layout of that type.
	    case 1:SAMidlet.canvas.graphics.setColor(12334775);
	      SAMidlet.canvas.graphics.fillRect(previewX + 7, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 14, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 7, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 14, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(previewX + 6, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 13, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 6, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 13, previewY + 7, 6, 6); break;
	    case 2:SAMidlet.canvas.graphics.setColor(5477752);
	      SAMidlet.canvas.graphics.fillRect(previewX, previewY + 3, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 7, previewY + 3, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 14, previewY + 3, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 21, previewY + 3, 6, 6);
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(previewX - 1, previewY + 3, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 6, previewY + 3, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 13, previewY + 3, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 20, previewY + 3, 6, 6); break;
	    case 3:SAMidlet.canvas.graphics.setColor(16713503);
	      SAMidlet.canvas.graphics.fillRect(previewX + 4, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 18, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(previewX + 3, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 17, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY + 7, 6, 6); break;
	    case 4:SAMidlet.canvas.graphics.setColor(3634614);
	      SAMidlet.canvas.graphics.fillRect(previewX + 4, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 18, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 4, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(previewX + 3, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 17, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 3, previewY + 7, 6, 6); break;
	    case 5:SAMidlet.canvas.graphics.setColor(14468674);
	      SAMidlet.canvas.graphics.fillRect(previewX + 4, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 18, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 18, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(previewX + 3, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 17, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 17, previewY + 7, 6, 6); break;
	    case 6:SAMidlet.canvas.graphics.setColor(9126620);
	      SAMidlet.canvas.graphics.fillRect(previewX + 4, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 18, previewY, 6, 6);
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(previewX + 3, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 17, previewY, 6, 6); break;
	    case 7:SAMidlet.canvas.graphics.setColor(517631);
	      SAMidlet.canvas.graphics.fillRect(previewX + 4, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 11, previewY, 6, 6);
	      SAMidlet.canvas.graphics.fillRect(previewX + 18, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(previewX + 3, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY + 7, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 10, previewY, 6, 6);
	      SAMidlet.canvas.graphics.drawRect(previewX + 17, previewY + 7, 6, 6); }
	    // Level, lines and target go in the side panel at x 8; the score goes near the bottom of
	    // the screen.
	    GameUtils.drawText("" + level, 8, 83, 40, 1, 2, 0, 0, 1);
	    GameUtils.drawText("" + linesCleared, 8, 114, 40, 1, 2, 0, 0, 1);
	    GameUtils.drawText("" + levelTarget, 8, 145, 40, 1, 2, 0, 0, 1);
	    GameUtils.drawText("" + score, 6, SAMidlet.screenHeight - 14, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
	  }

	/**
	 * Empties pieceLayer. tick calls it before moving the piece, and hardDrop calls it before
	 * writing the piece into boardLayer.
	 */
	private void clearOverlay()
	  {
	    for (short row = 0; row < 17; row = (short)(row + 1))
	      for (short col = 0; col < 10; col = (short)(col + 1))
	        if (pieceLayer.getCell(col, row) != 0)
	          pieceLayer.setCell(col, row, 0);
	  }

	/**
	 * True when any cell has a settled block directly to its left at the current drop row. A cell
	 * on column 0 is skipped, since tick clears leftHeld there first. An index error, such as a
	 * row past the board, counts as no collision.
	 */
	private boolean collidesLeft()
	  {
	    try
	    {
	      for (short cell = 0; cell < 8; cell = (short)(cell + 2))
	      {
	        if (currentCells[cell] - 1 < 0) continue; if (boardLayer.getCell(currentCells[cell] - 1, currentCells[(cell + 1)] + dropRows) != 0) return true;
	      }
	    }
	    catch (IndexOutOfBoundsException e)
	    {
	      return false;
	    }
	    return false;
	  }

	/**
	 * Mirror of collidesLeft for the cell to the right. Cells on column 9 are skipped, and an
	 * index error counts as no collision.
	 */
	private boolean collidesRight()
	  {
	    try
	    {
	      for (short cell = 0; cell < 8; cell = (short)(cell + 2))
	      {
	        if (currentCells[cell] + 1 >= 10) continue; if (boardLayer.getCell(currentCells[cell] + 1, currentCells[(cell + 1)] + dropRows) != 0) return true;
	      }
	    }
	    catch (IndexOutOfBoundsException e)
	    {
	      return false;
	    }
	    return false;
	  }

	/**
	 * The bar colour follows powerLevel. The (*) prompt shows from powerLevel 1, the same range in
	 * which key 42 starts the special move.
	 */
	private void drawPowerGauge()
	  {
	    // A black strip gaugeFill + 2 px wide sits behind the bar inside the 32 px outline. At
	    // powerLevel 4 the line check has filled gaugeFill to 32, so only the outline and the bar
	    // are drawn.
	    switch (powerLevel) {
	    case 0:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(gaugeX - 1, gaugeY - 1, 32, 5);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill + 2, 4);
	      SAMidlet.canvas.graphics.setColor(255);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill, 4); break;
	    case 1:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(gaugeX - 1, gaugeY - 1, 32, 5);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill + 2, 4);
	      SAMidlet.canvas.graphics.setColor(65280);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill, 4);
	      GameUtils.drawText("(*)", 36, SAMidlet.screenHeight - 10, SAMidlet.screenWidth, 1, 1, 0, 0, 0);
	      drawStatusBar(); break;
	    case 2:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(gaugeX - 1, gaugeY - 1, 32, 5);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill + 2, 4);
	      SAMidlet.canvas.graphics.setColor(16774656);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill, 4);
	      GameUtils.drawText("(*)", 36, SAMidlet.screenHeight - 10, SAMidlet.screenWidth, 1, 2, 0, 0, 0);
	      drawStatusBar(); break;
	    case 3:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(gaugeX - 1, gaugeY - 1, 32, 5);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill + 2, 4);
	      SAMidlet.canvas.graphics.setColor(16685340);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill, 4);
	      GameUtils.drawText("(*)", 36, SAMidlet.screenHeight - 10, SAMidlet.screenWidth, 1, 1, 0, 0, 0);
	      drawStatusBar(); break;
	    case 4:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.drawRect(gaugeX - 1, gaugeY - 1, 32, 5);
	      SAMidlet.canvas.graphics.setColor(16711680);
	      SAMidlet.canvas.graphics.fillRect(gaugeX, gaugeY, gaugeFill, 4);
	      GameUtils.drawText("(*)", 36, SAMidlet.screenHeight - 10, SAMidlet.screenWidth, 1, 2, 0, 0, 0);
	      drawStatusBar();
	    }
	  }

	/**
	 * Draws the hint bar across the bottom 20 px while statusMode is not 0. drawPowerGauge calls
	 * it after drawing the score and the (*) prompt, so the bar covers both while it shows.
	 */
	private void drawStatusBar()
	  {
	    switch (statusMode) {
	    case 0:
	      return;
	    default:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.fillRect(0, SAMidlet.screenHeight - 20, SAMidlet.screenWidth, 16);
	      SAMidlet.canvas.graphics.setColor(16776499);
	      SAMidlet.canvas.graphics.drawLine(0, SAMidlet.screenHeight - 20, SAMidlet.screenWidth, SAMidlet.screenHeight - 20);
	      SAMidlet.canvas.graphics.drawLine(0, SAMidlet.screenHeight - 4, SAMidlet.screenWidth, SAMidlet.screenHeight - 4);
	      GameUtils.drawText("Press (*) for Samurai", 0, SAMidlet.screenHeight - 16, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
	    }
	  }

	/**
	 * Called every frame in the playing states. Each set-up case positions the sprite at the
	 * bottom left, and each playing case advances one frame every fourth call, when frameTick
	 * reaches 3.
	 */
	private void updateSprite()
	  {
	    switch (sceneMode) {
	    case 0:
	      spriteX = 0;
	      spriteY = (SAMidlet.screenHeight - (SAMidlet.gameScreen.characterSprite.getHeight() + 10));
	      SAMidlet.gameScreen.characterSprite.setFrameSequence(startFrames);
	      SAMidlet.gameScreen.characterSprite.setPosition(0, spriteY);
	      sceneMode = 1; break;
	    case 1:
	      switch (frameTick)
	      {
	      case 3:
	        SAMidlet.gameScreen.characterSprite.nextFrame();
	        frameTick = 0; break;
	      default:
	        frameTick = (short)(frameTick + 1);
	      }
	      SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics); break;
	    case 2:
	      frameTick = 0;
	      spriteX = 0;
	      spriteY = (SAMidlet.screenHeight - (SAMidlet.gameScreen.characterSprite.getHeight() + 10));
	      SAMidlet.gameScreen.characterSprite.setPosition(0, spriteY);
	      SAMidlet.gameScreen.characterSprite.setFrameSequence(deathFrames);
	      SAMidlet.gameScreen.characterSprite.setFrame(0);
	      frameIndex = 0;
	      sceneMode = 3; break;
	    case 3:
	      switch (frameTick) {
	      case 3:
	        switch (frameIndex) {
	        // frameIndex stops at 6, the last of the seven deathFrames entries. sceneMode 4 then
	        // only repaints that frame.
	        case 6:sceneMode = 4; break;
	        default:frameIndex = (short)(frameIndex + 1);
	        }
	        try {
	          SAMidlet.gameScreen.characterSprite.setFrame(frameIndex);
	        } catch (IndexOutOfBoundsException e) {
	          SAMidlet.gameScreen.characterSprite.setFrame(5);
	        }
	        frameTick = 0; break;
	      default:
	        frameTick = (short)(frameTick + 1);
	      }
	      SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics); break;
	    case 4:
	      SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	    }
	  }

	/**
	 * Turns every non-empty cell of one band into the fourth tile of its row, x / 6 * 6 + 4, so
	 * tile 14 becomes 16. Bands are rows 16..12 for effectKind 0, 11..8 for 1 and 7..4 for 2.
	 */
	private void flashRows()
	  {
	    switch (effectKind) {
	    case 0:
	      for (rowIdx = 16; rowIdx >= 12; rowIdx = (short)(rowIdx - 1))
	        for (columnIdx = 0; columnIdx < 10; columnIdx = (short)(columnIdx + 1))
	          if (boardLayer.getCell(columnIdx, rowIdx) != 0) {
	            newCell = (boardLayer.getCell(columnIdx, rowIdx) / 6 * 6 + 4);
	            switch (newCell) {
	            // Tile 42, the last in the sheet, would give 46, which is past the 42 tiles. It
	            // maps to 40, the fourth tile of that row.
	            case 46:newCell = 40; break;
	            }
	            boardLayer.setCell(columnIdx, rowIdx, newCell);
	          }
	      break;
	    case 1:
	      for (rowIdx = 11; rowIdx >= 8; rowIdx = (short)(rowIdx - 1))
	        for (columnIdx = 0; columnIdx < 10; columnIdx = (short)(columnIdx + 1))
	          if (boardLayer.getCell(columnIdx, rowIdx) != 0) {
	            newCell = (boardLayer.getCell(columnIdx, rowIdx) / 6 * 6 + 4);
	            switch (newCell) {
	            case 46:newCell = 40; break;
	            }
	            boardLayer.setCell(columnIdx, rowIdx, newCell);
	          }
	      break;
	    case 2:
	      for (rowIdx = 7; rowIdx >= 4; rowIdx = (short)(rowIdx - 1))
	        for (columnIdx = 0; columnIdx < 10; columnIdx = (short)(columnIdx + 1))
	          if (boardLayer.getCell(columnIdx, rowIdx) != 0) {
	            newCell = (boardLayer.getCell(columnIdx, rowIdx) / 6 * 6 + 4);
	            switch (newCell) {
	            case 46:newCell = 40; break;
	            }
	            boardLayer.setCell(columnIdx, rowIdx, newCell);
	          }
	      break;
	    }
	  }

	/**
	 * Step machine spread over several ticks, first from state 5 and then from state 6, until
	 * phase 5 pays the score and returns to state 1. Phase 0 gives the bottom clearLimit rows the
	 * +5 look. The code after the switch gives them the +6 look and counts blocks into comboCount.
	 * Phase 3 waits, and phase 4 removes the rows.
	 */
	private void animateLineClear()
	  {
	    switch (clearPhase)
	    {
	    case 0:
	      // clearLimit is four rows per power level, so powerLevel 2 gives 8.
	      clearLimit = (short)(powerLevel << 2);
	      clearRow = 0;
	      for (clearRowLoop = 16; clearRowLoop >= 0; clearRowLoop = (short)(clearRowLoop - 1))
	      {
	        // clearRow counts rows from the bottom. Rows 0..clearLimit - 1 are marked, the
	        // clearLimit rows that phase 4 removes: 4 rows (16..13) at powerLevel 1.
	        if (clearRow >= clearLimit) continue;
	        for (clearColLoop = 0; clearColLoop < 10; clearColLoop = (short)(clearColLoop + 1))
	          if (boardLayer.getCell(clearColLoop, clearRowLoop) != 0) {
	            markCell = (boardLayer.getCell(clearColLoop, clearRowLoop) / 6 * 6 + 5);
	            boardLayer.setCell(clearColLoop, clearRowLoop, markCell);
	          }
	        clearRow = (short)(clearRow + 1);
	      }
	      clearPhase = 1; return;
	    case 1:
	      // After this switch control falls through to the marking code below, which moves on to
	      // phase 3. Phase 1 therefore lasts one tick and leaves clearCounter at 1, and phase 3
	      // then waits two more ticks.
	      switch (clearCounter) {
	      case 2:
	        clearCounter = 0;
	        clearPhase = 2; break;
	      default:clearCounter = (short)(clearCounter + 1); break; } break;
	    case 2:
	      break;
	    case 3:
	      switch (clearCounter) {
	      case 2:
	        clearCounter = 0;
	        clearPhase = 4; return;
	      default:clearCounter = (short)(clearCounter + 1); return; }
	    case 4:
	      clearRow = 0;
	      for (clearRowLoop = 16; clearRowLoop >= 0; clearRowLoop = (short)(clearRowLoop - 1)) {
	        // Only clearLimit rows are removed, each time from row 16. The rows above shift down,
	        // row 0 empties, and clearRowLoop++ makes the loop look at row 16 again. At powerLevel
	        // 1 the bottom 4 rows go, whatever they hold.
	        if (clearRow < clearLimit) {
	          for (shiftRow = clearRowLoop - 1; shiftRow >= 0; shiftRow--) {
	            for (clearColLoop = 0; clearColLoop < 10; clearColLoop = (short)(clearColLoop + 1)) {
	              boardLayer.setCell(clearColLoop, shiftRow + 1, boardLayer.getCell(clearColLoop, shiftRow));
	            }
	          }
	          boardLayer.fillCells(0, 0, boardLayer.getColumns(), 1, 0);
	          clearRowLoop++;
	          clearRow = (short)(clearRow + 1);
	        }
	      }
	      clearPhase = 5; return;
	    case 5:
	      clearPhase = 0;
	      // Resumes the piece that was falling when key 42 was pressed. Its cells live on
	      // pieceLayer, so removing rows from boardLayer does not touch them.
	      state = 1;
	      // This must run before loadSprites, which zeroes powerLevel, gaugeFill and comboCount.
	      // Example: powerLevel 2, gaugeFill 16 and 30 counted blocks give 2 * 17 + 30 * 5 = 184.
	      score += powerLevel * (gaugeFill + 1) + comboCount * 5;
	      loadSprites();
	    default:
	      return;
	    }
	    // phases 1 and 2 both go on to mark the rows and count the cleared blocks
	    clearRow = 0;
	    for (clearRowLoop = 16; clearRowLoop >= 0; clearRowLoop = (short)(clearRowLoop - 1))
	    {
	      if (clearRow >= clearLimit) continue;
	      for (clearColLoop = 0; clearColLoop < 10; clearColLoop = (short)(clearColLoop + 1))
	        if (boardLayer.getCell(clearColLoop, clearRowLoop) != 0) {
	          comboCount += 1;
	          markCell = (boardLayer.getCell(clearColLoop, clearRowLoop) / 6 * 6 + 6);
	          boardLayer.setCell(clearColLoop, clearRowLoop, markCell);
	        }
	      clearRow = (short)(clearRow + 1);
	    }
	    clearPhase = 3;
	  }

	/**
	 * This also ends the special move: powerLevel, gauge and comboCount go back to 0, so the gauge
	 * must be refilled before (*) works again.
	 */
	private void loadSprites()
	  {
	    SAMidlet.gameScreen.characterSprite = null;
	    SAMidlet.gameScreen.characterSprite = GameUtils.loadSprite("/images/s1.png", 3, 4);
	    // sceneMode 0 makes the next updateSprite restart the idle frames on the newly loaded
	    // sheet.
	    sceneMode = 0;
	    spriteX = 0;
	    spriteY = 0;
	    frameTick = 0;
	    animPhase = 0;
	    spriteStep = 0;
	    spriteCounter = 0;
	    sparkleFrame = 0;
	    powerLevel = 0;
	    gaugeFill = 0;
	    gaugeLevel = 0;
	    comboCount = 0;
	  }

	/**
	 * Drops the piece straight down from its present row, writes it into boardLayer and records
	 * cells for the landing and burst effects. It picks the next state: 2 goes straight to the
	 * line check after a floor landing, and 3 first changes the tiles of the struck blocks and the
	 * piece.
	 */
	private void hardDrop()
	  {
	    clearOverlay();
	    resetBurst();
	    resetLandingEffect();
	    boolean reachedBottom = false;
	    dropHeld = false;
	    int dropSteps = 0;

	    for (short cellIdx = 0; cellIdx < 8; cellIdx++) {
	      if (cellIdx % 2 == 0) {
	        absoluteCells[cellIdx] = currentCells[cellIdx];
	      } else {
	        absoluteCells[cellIdx] = (short)(currentCells[cellIdx] + dropRows);
	      }
	    }
	    tileIndex = tileValue;

	    // drop the piece row by row until it hits a block or the floor
	    while (!reachedBottom) {
	      // dropSteps is the trial offset below the current position. The loop stops at the first
	      // step where any cell meets a block or reaches row 16, and the piece is then placed one
	      // step higher. A lowest cell at row 10 over an empty column stops at step 6 (row 16) and
	      // is placed at row 15.
	      dropSteps++;

	      // All four cells are tested in the final step, so one drop can record several struck
	      // blocks and several floor columns.
	      for (short cellIdx = 0; cellIdx < 8; cellIdx += 2) {
	        short cellX = absoluteCells[cellIdx];
	        int cellY = absoluteCells[cellIdx + 1] + dropSteps;

	        if (cellY < 16) {
	          if (boardLayer.getCell(cellX, cellY) > 0) {
	            pieceColorOffset = 1;
	            landedCells[pieceCellCount][0] = cellX;
	            landedCells[pieceCellCount][1] = cellY;
	            pieceCellCount = (pieceCellCount + 1);
	            landedPositions[landedCount][0] = cellX;
	            landedPositions[landedCount][1] = cellY;
	            landedCount++;
	            hitBlock = 1;
	            reachedBottom = true;
	          }
	        } else {
	          burstXPositions[burstTotal] = cellX;
	          burstTotal = (short)(burstTotal + 1);
	          burstActive = 1;
	          reachedBottom = true;
	        }
	      }
	    }

	    int placedRows = dropSteps - 1;

	    for (int cellIdx = 0; cellIdx < 8; cellIdx += 2) {
	      // Placed cells are also recorded after a block hit, so state 3 changes the piece's own
	      // tiles along with the blocks it struck.
	      boardLayer.setCell(absoluteCells[cellIdx], absoluteCells[cellIdx + 1] + placedRows, tileIndex);
	      switch (hitBlock) {
	      case 1:
	        landedCells[pieceCellCount][0] = absoluteCells[cellIdx];
	        landedCells[pieceCellCount][1] = absoluteCells[cellIdx + 1] + placedRows;
	        pieceCellCount = (pieceCellCount + 1);
	        landedPositions[landedCount][0] = absoluteCells[cellIdx];
	        landedPositions[landedCount][1] = absoluteCells[cellIdx + 1] + placedRows;
	        landedCount++;
	        break;
	      }
	    }

	    // inMotion is cleared here, so handleKeyInput accepts keys again once this returns.
	    scoreDirty = true;
	    phase = 0;
	    lastDropTime = System.currentTimeMillis();
	    inMotion = false;
	    switch (hitBlock) {
	    case 0:state = 2; break;
	    case 1:state = 3; break;}
	  }

	/**
	 * Runs at the end of every tick but draws only while animMode is 1, which state 3 sets. Each
	 * recorded cell shows the effect sprite, moving down 10 px per tick, with frames from
	 * landFrames holding at index 5. The reset comes at burstY 120, after 13 ticks.
	 */
	private void animateLanding()
	  {
	    switch (animMode) {
	    case 1:
	      for (landIdx = 0; landIdx < landedCount; landIdx = (short)(landIdx + 1))
	      {
	        SAMidlet.gameScreen.effectSprite.setPosition(boardPixelX + landedPositions[landIdx][0] * cellWidth, landedPositions[landIdx][1] * cellWidth + burstY);
	        SAMidlet.gameScreen.effectSprite.setFrame(landFrames[landFrame]);
	        SAMidlet.gameScreen.effectSprite.paint(SAMidlet.canvas.graphics);
	      }
	      switch (burstY) {
	      case 120:case 130:resetLandingEffect(); break;
	      default:burstY += 10;
	      }
	      switch (landFrame) {
	      case 5:return;
	      default:landFrame = (short)(landFrame + 1);
	      }
	    }
	  }

	/**
	 * Called at the start of each hard drop before new cells are recorded, and when the effect
	 * ends. It also reads cellWidth from the board.
	 */
	private void resetLandingEffect()
	  {
	    animMode = 0;
	    burstX = 0;
	    landIdx = 0;
	    landFrame = 0;
	    landedCount = 0;
	    cellWidth = boardLayer.getCellWidth();
	    burstY = 0;
	  }

	/**
	 * Mode 1 turns stored columns into pixels using boardPixelX and the cell width; mode 2 uses
	 * the stored pixel x directly. Either way one burstFrames entry plays per tick, and resetBurst
	 * ends the effect after the tenth.
	 */
	private void animateBurst()
	  {
	    switch (burstActive)
	    {
	    case 1:
	      for (burstCount = 0; burstCount < burstTotal; burstCount = (short)(burstCount + 1))
	      {
	        SAMidlet.gameScreen.effectSprite.setPosition(boardPixelX + burstXPositions[burstCount] * burstCellW, burstRowY);
	        SAMidlet.gameScreen.effectSprite.setFrame(burstFrames[burstStep]);
	        SAMidlet.gameScreen.effectSprite.paint(SAMidlet.canvas.graphics);
	      }
	      switch (burstStep) {
	      case 9:resetBurst(); return;
	      default:burstStep = (short)(burstStep + 1);
	      }
	      return;
	    case 2:
	      for (burstCount = 0; burstCount < burstTotal; burstCount = (short)(burstCount + 1))
	      {
	        SAMidlet.gameScreen.effectSprite.setPosition(burstXPositions[burstCount], burstRowY);
	        SAMidlet.gameScreen.effectSprite.setFrame(burstFrames[burstStep]);
	        SAMidlet.gameScreen.effectSprite.paint(SAMidlet.canvas.graphics);
	      }
	      switch (burstStep) {
	      case 9:resetBurst(); return;
	      default:burstStep = (short)(burstStep + 1);
	      }
	      return;
	    }
	  }

	/**
	 * Floor bursts use a row 33 px above the screen bottom. The special move overrides this with
	 * 204.
	 */
	private void resetBurst()
	  {
	    burstTotal = 0;
	    burstStep = 0;
	    burstActive = 0;
	    burstCellW = boardLayer.getCellWidth();
	    burstRowY = (SAMidlet.screenHeight - 33);
	  }

	/**
	 * Clears what a hard drop records for state 3. pieceCellCount at 0 keeps state 3 from reading
	 * older landedCells entries.
	 */
	private void resetPieceState()
	  {
	    resetIndex = 0;
	    pieceColorOffset = 0;
	    newTileValue = 0;
	    pieceCellCount = 0;
	    resetCounter = 0;
	    tileRemainder = 0;
	    hitBlock = 0;
	    for (resetIndex = 0; resetIndex < 4; resetIndex = (short)(resetIndex + 1))
	    {
	      landedCells[resetIndex][0] = 0;
	      landedCells[resetIndex][1] = 0;
	    }
	  }

	/**
	 * Rotation works on a copy: saveCells copies currentCells, the rotation edits savedCells,
	 * canPlace tests them, and restoreCells copies them back only when the test passes. A refused
	 * turn therefore leaves currentCells unchanged.
	 */
	private static void saveCells()
	  {
	    for (short idx = 0; idx < 8; ) { savedCells[idx] = currentCells[idx];
	      idx = (short)(idx + 1);
	    }
	  }

	/**
	 * True when every cell of savedCells is over an empty board cell at the current dropRows.
	 * Cells at row 17 or lower are not tested. A column outside 0..9 makes getCell throw, and
	 * handleKeyInput catches that.
	 */
	private boolean canPlace()
	  {
	    for (short idx = 0; idx < 8; idx = (short)(idx + 2))
	    {
	      if (savedCells[(idx + 1)] + dropRows < 17) {
	        if (boardLayer.getCell(savedCells[idx], savedCells[(idx + 1)] + dropRows) == 0)
	          continue;
	        return false;
	      }
	    }
	    return true;
	  }

	private static void restoreCells()
	  {
	    for (short idx = 0; idx < 8; ) { currentCells[idx] = savedCells[idx];
	      idx = (short)(idx + 1);
	    }
	  }

	/**
	 * Game-over sequence driven by uiState, one step per tick from state 8: set up, grow a panel,
	 * find the rank, take initials if the score ranks, then show the table.
	 */
	private void drawGameOver()
	  {
	    switch (uiState)
	    {
	    case 0:
	      // Stamps the piece that could not spawn onto its start rows, so the final board shows
	      // the overlap.
	      tileIndex = tileValue;
	      for (sweepIndex = 0; sweepIndex < 8; sweepIndex = (short)(sweepIndex + 2))
	        boardLayer.setCell(currentCells[sweepIndex], currentCells[(sweepIndex + 1)], tileIndex);
	      drawBoard();
	      GameUtils.clearSavedGame();

	      SAMidlet.gameScreen.characterSprite = null;
	      SAMidlet.gameScreen.characterSprite = GameUtils.loadSprite("/images/b1.png", 1, 1);
	      SAMidlet.gameScreen.characterSprite.setPosition(0, 0);

	      panelY = 0;
	      panelBottom = 0;
	      panelWidth = 0;
	      panelHeight = 0;
	      rank = 0;
	      scanRank = 0;
	      initials = new char[3];
	      initialCodes = new int[3];
	      initials[0] = 'A';
	      initials[1] = 'A';
	      initials[2] = 'A';
	      initialCodes[0] = 65;
	      initialCodes[1] = 65;
	      initialCodes[2] = 65;
	      cursorPos = 0;
	      blinkCounter = 0;
	      blinkOn = 0;
	      // level 1 and menuType 0 prepare the next game and the main menu list without Resume.
	      level = 1;
	      SAMidlet.gameScreen.menuType = 0;
	      SAMidlet.gameScreen.level = 1;
	      uiState = 1; break;
	    case 1:
	      // The panel grows 20 px wider per tick up to 180, then 22 px taller per tick up to 110,
	      // centred on the middle row. At panelHeight 44 it spans 98 px, starting at screenHeight
	      // / 2 - 44.
	      panelY = (SAMidlet.screenHeight / 2 - panelHeight);
	      panelBottom = (panelY + (10 + (panelHeight << 1)));

	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.fillRect(0, panelY, panelWidth, 10 + (panelHeight << 1));
	      SAMidlet.canvas.graphics.setColor(15714910);
	      SAMidlet.canvas.graphics.drawLine(0, panelY, panelWidth, panelY);
	      SAMidlet.canvas.graphics.drawLine(0, panelY + 1, panelWidth, panelY + 1);
	      SAMidlet.canvas.graphics.drawLine(0, panelBottom, panelWidth, panelBottom);
	      SAMidlet.canvas.graphics.drawLine(0, panelBottom - 1, panelWidth, panelBottom - 1);
	      switch (panelWidth) {
	      case 180:
	        switch (panelHeight)
	        {
	        case 110:
	          panelWidth = 0;
	          panelHeight = 0;
	          uiState = 2; break;
	        default:panelHeight += 22;
	        }
	        break;
	      default:panelWidth += 20; } break;
	    case 2:
	      // Ranks from the bottom up: each slot the score beats sets rank, and the last one set is
	      // the smallest index beaten. With scores 500, 400, 300 and so on, a score of 450 beats
	      // slots 1..9 and gets rank 2. Beating no slot leaves rank 0.
	      for (scanRank = 9; scanRank >= 0; scanRank = (short)(scanRank - 1))
	        if (score > SAMidlet.gameScreen.highScores[scanRank])
	          rank = (short)(scanRank + 1);
	      switch (rank) {
	      case 0:
	        uiState = 4;
	        // With no rank the table is saved unchanged and shown at once, skipping the initials
	        // entry.
	        GameUtils.saveHighScores(); return;
	      default:uiState = 3;
	      }
	      break;
	    case 3:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.fillRect(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
	      SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	      GameUtils.drawText("GAME OVER", 2, 22, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
	      GameUtils.drawText("Congratulations", 1, 42, SAMidlet.screenWidth, 2, 2, 0, 0, 1);
	      GameUtils.drawText("Your score", 1, 60, SAMidlet.screenWidth, 2, 2, 0, 0, 1);
	      GameUtils.drawText("" + score, 1, 70, SAMidlet.screenWidth, 2, 2, 0, 0, 1);
	      GameUtils.drawText("Your rank", 1, 90, SAMidlet.screenWidth, 2, 2, 0, 0, 1);
	      switch (rank) {
	      case 1:GameUtils.drawText(rank + "st", 1, 100, SAMidlet.screenWidth, 1, 2, 0, 0, 1); break;
	      case 2:GameUtils.drawText(rank + "nd", 1, 100, SAMidlet.screenWidth, 1, 2, 0, 0, 1); break;
	      case 3:GameUtils.drawText(rank + "rd", 1, 100, SAMidlet.screenWidth, 1, 2, 0, 0, 1); break;
	      default:GameUtils.drawText(rank + "th", 1, 100, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
	      }

	      // blinkOn flips every sixth tick, and the cursor box is drawn while it is 0.
	      switch (blinkCounter) {
	      case 5:
	        blinkCounter = 0;
	        switch (blinkOn) {
	        case 0:blinkOn = 1; break;
	        case 1:blinkOn = 0;
	        }
	        break;
	      default:blinkCounter = (short)(blinkCounter + 1);
	      }

	      GameUtils.drawText("" + initials[0], 50, 140, 20, 1, 2, 0, 0, 0);
	      GameUtils.drawText("" + initials[1], 80, 140, 20, 1, 2, 0, 0, 0);
	      GameUtils.drawText("" + initials[2], 110, 140, 20, 1, 2, 0, 0, 0);
	      SAMidlet.canvas.graphics.setColor(16777215);

	      switch (blinkOn) {
	      // The box's x of 47 + 30 * cursorPos sits 3 px left of the letters drawn at 50, 80 and
	      // 110.
	      case 0:SAMidlet.canvas.graphics.drawRect(47 + cursorPos * 30, 137, 13, 12); break;
	      }
	      // The clip narrows drawing to the bottom 20 px for the Continue label.
	      SAMidlet.canvas.graphics.setClip(0, SAMidlet.screenHeight - 20, SAMidlet.screenWidth, 20);
	      GameUtils.drawText("Continue", SAMidlet.screenWidth - 58, SAMidlet.screenHeight - 10, SAMidlet.screenWidth, 1, 2, 0, 0, 0); break;
	    case 4:
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.fillRect(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
	      SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	      GameUtils.drawText("GAME OVER", 2, 22, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
	      SAMidlet.canvas.graphics.setClip(20, 40, SAMidlet.screenWidth - 30, SAMidlet.screenHeight - 57);
	      for (scanRank = 0; scanRank < 10; scanRank = (short)(scanRank + 1))
	      {
	        // The new entry's row, rank - 1, draws its name and score with style 2 like its
	        // number, while other rows use 1. With rank 0 no row matches.
	        if (scanRank == rank - 1) {
	          GameUtils.drawText(scanRank + 1 + ".", 36, 45 + scanRank * 14, SAMidlet.screenWidth - 30, 1, 2, 0, 0, 0);
	          GameUtils.drawText(SAMidlet.gameScreen.highScoreNames[scanRank], 56, 45 + scanRank * 14, SAMidlet.screenWidth - 30, 1, 2, 0, 0, 0);
	          GameUtils.drawText(": " + SAMidlet.gameScreen.highScores[scanRank], 86, 45 + scanRank * 14, SAMidlet.screenWidth - 30, 1, 2, 0, 0, 0);
	        } else {
	          GameUtils.drawText(scanRank + 1 + ".", 36, 45 + scanRank * 14, SAMidlet.screenWidth - 30, 1, 2, 0, 0, 0);
	          GameUtils.drawText(SAMidlet.gameScreen.highScoreNames[scanRank], 56, 45 + scanRank * 14, SAMidlet.screenWidth - 30, 1, 1, 0, 0, 0);
	          GameUtils.drawText(": " + SAMidlet.gameScreen.highScores[scanRank], 86, 45 + scanRank * 14, SAMidlet.screenWidth - 30, 1, 1, 0, 0, 0);
	        }
	      }

	      SAMidlet.canvas.graphics.setClip(0, SAMidlet.screenHeight - 20, SAMidlet.screenWidth, 20);
	      GameUtils.drawText("Continue", SAMidlet.screenWidth - 58, SAMidlet.screenHeight - 10, SAMidlet.screenWidth, 1, 2, 0, 0, 0); break;
	    }
	  }

	/**
	 * Keys for the game-over steps: -7 skips the panel animation, the entry step edits and commits
	 * the initials, and the table step leaves for the menu.
	 */
	private void handleGameOverKey(int keyCode)
	  {
	    switch (uiState) {
	    case 1:
	      switch (keyCode) {
	      case -7:uiState = 2; break;
	      }
	      return;
	    case 3:
	      switch (keyCode) {
	      case -7:
	        switch (rank) {
	        case 0:
	          break;
	        default:
	          // Shifts slots rank - 1 to 8 down one place, working from the bottom so each value
	          // is copied before it is overwritten. For rank 3 it copies 8 to 9 down through 2 to
	          // 3, then slot 2 takes the new score.
	          for (shiftIndex = 9; shiftIndex > rank - 1; shiftIndex--)
	          {
	            SAMidlet.gameScreen.highScores[shiftIndex] = SAMidlet.gameScreen.highScores[(shiftIndex - 1)];
	            SAMidlet.gameScreen.highScoreNames[shiftIndex] = SAMidlet.gameScreen.highScoreNames[(shiftIndex - 1)];
	          }
	          SAMidlet.gameScreen.highScores[(rank - 1)] = score;
	          SAMidlet.gameScreen.highScoreNames[(rank - 1)] = ("" + initials[0] + "" + initials[1] + "" + initials[2]);
	          GameUtils.saveHighScores();
	          break;
	        }
	        uiState = 4; break;
	      // The cursor wraps across the three letters, and the letter keys cycle the code from 65
	      // to 90 with wrap-around.
	      case -4:cursorPos = (cursorPos == 2 ? 0 : (short)(cursorPos + 1)); break;
	      case -3:cursorPos = (cursorPos == 0 ? 2 : (short)(cursorPos - 1)); break;
	      case -2:initialCodes[cursorPos] = (initialCodes[cursorPos] == 90 ? 65 : initialCodes[cursorPos] + 1);
	        initials[cursorPos] = (char)initialCodes[cursorPos]; break;
	      case -1:initialCodes[cursorPos] = (initialCodes[cursorPos] == 65 ? 90 : initialCodes[cursorPos] - 1);
	        initials[cursorPos] = (char)initialCodes[cursorPos]; break;
	      }
	      return;
	    case 4:
	      switch (keyCode) {
	      case -7:
	      // State 11 shows the loading text for one frame and then moves on to state 9.
	      case -5:state = 11; break; }
	      break;
	    }
	  }

	/**
	 * In state 1 only the three movement pairs are forwarded, each negative code paired with a
	 * digit key: 54 is KEY_NUM6, 52 KEY_NUM4 and 56 KEY_NUM8 in MIDP.
	 */
	protected final void keyPressed(int keyCode)
	  {
	    switch (state) {
	    case 1:
	      switch (keyCode) {
	      case -4:
	      case 54:handleKeyInput(keyCode);
	        return;
	      case -3:
	      case 52:handleKeyInput(keyCode);
	        return;
	      case -2:
	      case 56:handleKeyInput(keyCode);
	        break;
	      }
	      return;
	    case 8:
	      handleGameOverKey(keyCode);
	      break;
	    }
	  }

	/**
	 * Only the right release resets repeatTick. Releasing left or drop leaves the shared counter
	 * where it is.
	 */
	protected final void keyReleased(int keyCode)
	  {
	    switch (state) {
	    case 1:switch (keyCode) {
	      case -4:
	      case 54:repeatTick = 0;
	        rightHeld = false;
	        break;
	      case -3:
	      case 52:leftHeld = false;
	        break;
	      case -2:
	      case 56:dropHeld = false; break;
	      default:
	        break; } break;
	    }
	  }

	/**
	 * Acts on a key in the current state. In state 1 it pauses to save, rotates, sets held flags,
	 * starts the special move or hard drops. Pause and game-over keys go to their own cases.
	 */
	protected final void handleKeyInput(int keyCode)
	  {
	    switch (state) {
	    // Keys are ignored while a piece spawns, rows are checked or the hard-drop tile change
	    // runs.
	    case 0: case 2: case 3:
	      return;
	    case 1:
	      // inMotion is true only while hardDrop runs, so a key cannot move a piece that is being
	      // placed.
	      if (inMotion)
	        return;
	      switch (keyCode) {
	      case -7:
	        state = 10;
	        saveState = 0;
	        return;
	      // Keys -5, -1, 50 and 53 all rotate. Each type first needs dropRows > 0, which keeps any
	      // cell that a turn moves to relative row -1 on the board.
	      case -5:
	      case -1:
	      case 50:
	      case 53:
	        try {
	          switch (pieceType) {
	          case 2:
	            if (dropRows <= 0)
	              break;
	            saveCells();
	            switch (rotationPiece2) {
	            case 1:
	              // Turning the bar upright moves its last cell two rows down, so the turn is
	              // refused when that row would reach 17. Turning it flat again needs column c > 0
	              // and c < 8, so the flat bar from c - 1 to c + 2 stays within 0..9.
	              if (savedCells[7] + 2 + dropRows >= pieceLayer.getRows())
	                break;
	              savedCells[0] = (short)(savedCells[0] + 1);
	              savedCells[1] = (short)(savedCells[1] - 1);
	              savedCells[4] = (short)(savedCells[4] - 1);
	              savedCells[5] = (short)(savedCells[5] + 1);
	              savedCells[6] = (short)(savedCells[6] - 2);
	              savedCells[7] = (short)(savedCells[7] + 2);
	              if (!canPlace())
	                break;
	              restoreCells();
	              rotationPiece2 = 2;
	              break;
	            case 2:
	              if ((savedCells[0] <= 0) || (savedCells[6] >= 8))
	                break;
	              savedCells[0] = (short)(savedCells[0] - 1);
	              savedCells[1] = (short)(savedCells[1] + 1);
	              savedCells[4] = (short)(savedCells[4] + 1);
	              savedCells[5] = (short)(savedCells[5] - 1);
	              savedCells[6] = (short)(savedCells[6] + 2);
	              savedCells[7] = (short)(savedCells[7] - 2);
	              if (!canPlace())
	                break;
	              restoreCells();
	              rotationPiece2 = 1;
	            } break;
	          case 3:
	            if (dropRows <= 0)
	              break;
	            // The pivot cell, the one the offsets below leave unchanged, may not be on column
	            // 0 or 9, since the turn puts cells on both sides of it.
	            if (currentCells[2] == 0) {
	            	return;
	            }
	            if (currentCells[2] == 9) {
	            	return;
	            }
	            saveCells();
	            switch (rotationPiece3) {
	            case 1:
	              // From spawn (3,0) (4,0) (4,1) (5,0), step 1 gives (4,-1) (4,0) (3,0) (4,1),
	              // turning the three-cell line upright around (4,0).
	              savedCells[0] = (short)(savedCells[0] + 1);
	              savedCells[1] = (short)(savedCells[1] - 1);
	              savedCells[4] = (short)(savedCells[4] - 1);
	              savedCells[5] = (short)(savedCells[5] - 1);
	              savedCells[6] = (short)(savedCells[6] - 1);
	              savedCells[7] = (short)(savedCells[7] + 1);
	              rotationPiece3 = 2;
	              break;
	            case 2:
	              savedCells[0] = (short)(savedCells[0] + 1);
	              savedCells[1] = (short)(savedCells[1] + 1);
	              savedCells[4] = (short)(savedCells[4] + 1);
	              savedCells[5] = (short)(savedCells[5] - 1);
	              savedCells[6] = (short)(savedCells[6] - 1);
	              savedCells[7] = (short)(savedCells[7] - 1);
	              rotationPiece3 = 3;
	              break;
	            case 3:
	              savedCells[0] = (short)(savedCells[0] - 1);
	              savedCells[1] = (short)(savedCells[1] + 1);
	              savedCells[4] = (short)(savedCells[4] + 1);
	              savedCells[5] = (short)(savedCells[5] + 1);
	              savedCells[6] = (short)(savedCells[6] + 1);
	              savedCells[7] = (short)(savedCells[7] - 1);
	              rotationPiece3 = 4;
	              break;
	            case 4:
	              savedCells[0] = (short)(savedCells[0] - 1);
	              savedCells[1] = (short)(savedCells[1] - 1);
	              savedCells[4] = (short)(savedCells[4] - 1);
	              savedCells[5] = (short)(savedCells[5] + 1);
	              savedCells[6] = (short)(savedCells[6] + 1);
	              savedCells[7] = (short)(savedCells[7] + 1);
	              rotationPiece3 = 1;
	            }
	            // The counter was already advanced with the trial. On refusal it steps back one,
	            // with 1 wrapping to 4, so it matches the unchanged cells again.
	            if (canPlace()) {
	              restoreCells();
	            } else if (rotationPiece3 == 1) {
	              rotationPiece3 = 4;
	            } else {
	              rotationPiece3 -= 1;
	            }
	            break;
	          case 4:
	            if (dropRows <= 0)
	              break;
	            // For types 4, 6 and 7 the pivot is the third cell (entries 4 and 5), which these
	            // offsets never change.
	            if (currentCells[4] == 0) {
	            	return;
	            }
	            if (currentCells[4] == 9) {
	            	return;
	            }
	            saveCells();
	            switch (rotationPiece4) {
	            case 1:
	              savedCells[1] = (short)(savedCells[1] - 2);
	              savedCells[2] = (short)(savedCells[2] + 1);
	              savedCells[3] = (short)(savedCells[3] - 1);
	              savedCells[6] = (short)(savedCells[6] - 1);
	              savedCells[7] = (short)(savedCells[7] + 1);
	              rotationPiece4 = 2;
	              break;
	            case 2:
	              savedCells[0] = (short)(savedCells[0] + 2);
	              savedCells[2] = (short)(savedCells[2] + 1);
	              savedCells[3] = (short)(savedCells[3] + 1);
	              savedCells[6] = (short)(savedCells[6] - 1);
	              savedCells[7] = (short)(savedCells[7] - 1);
	              rotationPiece4 = 3;
	              break;
	            case 3:
	              savedCells[1] = (short)(savedCells[1] + 2);
	              savedCells[2] = (short)(savedCells[2] - 1);
	              savedCells[3] = (short)(savedCells[3] + 1);
	              savedCells[6] = (short)(savedCells[6] + 1);
	              savedCells[7] = (short)(savedCells[7] - 1);
	              rotationPiece4 = 4;
	              break;
	            case 4:
	              savedCells[0] = (short)(savedCells[0] - 2);
	              savedCells[2] = (short)(savedCells[2] - 1);
	              savedCells[3] = (short)(savedCells[3] - 1);
	              savedCells[6] = (short)(savedCells[6] + 1);
	              savedCells[7] = (short)(savedCells[7] + 1);
	              rotationPiece4 = 1;
	            }
	            if (canPlace()) {
	              restoreCells();
	            } else if (rotationPiece4 == 1) {
	              rotationPiece4 = 4;
	            } else {
	              rotationPiece4 -= 1;
	            }
	            break;
	          case 5:
	            if (dropRows <= 0)
	              break;
	            if (currentCells[2] == 0) {
	            	return;
	            }
	            if (currentCells[2] == 9) {
	            	return;
	            }
	            saveCells();
	            switch (rotationPiece5) {
	            case 1:
	              savedCells[0] = (short)(savedCells[0] + 1);
	              savedCells[1] = (short)(savedCells[1] - 1);
	              savedCells[4] = (short)(savedCells[4] - 1);
	              savedCells[5] = (short)(savedCells[5] + 1);
	              savedCells[6] = (short)(savedCells[6] - 2);
	              rotationPiece5 = 2;
	              break;
	            case 2:
	              savedCells[0] = (short)(savedCells[0] + 1);
	              savedCells[1] = (short)(savedCells[1] + 1);
	              savedCells[4] = (short)(savedCells[4] - 1);
	              savedCells[5] = (short)(savedCells[5] - 1);
	              savedCells[7] = (short)(savedCells[7] - 2);
	              rotationPiece5 = 3;
	              break;
	            case 3:
	              savedCells[0] = (short)(savedCells[0] - 1);
	              savedCells[1] = (short)(savedCells[1] + 1);
	              savedCells[4] = (short)(savedCells[4] + 1);
	              savedCells[5] = (short)(savedCells[5] - 1);
	              savedCells[6] = (short)(savedCells[6] + 2);
	              rotationPiece5 = 4;
	              break;
	            case 4:
	              savedCells[0] = (short)(savedCells[0] - 1);
	              savedCells[1] = (short)(savedCells[1] - 1);
	              savedCells[4] = (short)(savedCells[4] + 1);
	              savedCells[5] = (short)(savedCells[5] + 1);
	              savedCells[7] = (short)(savedCells[7] + 2);
	              rotationPiece5 = 1;
	            }
	            if (canPlace()) {
	              restoreCells();
	            } else if (rotationPiece5 == 1) {
	              rotationPiece5 = 4;
	            } else {
	              rotationPiece5 -= 1;
	            }
	            break;
	          case 6:
	            if (dropRows <= 0)
	              break;
	            if (currentCells[4] == 0) {
	            	return;
	            }
	            saveCells();
	            switch (rotationPiece6) {
	            case 1:
	              savedCells[0] = (short)(savedCells[0] + 2);
	              savedCells[2] = (short)(savedCells[2] + 1);
	              savedCells[3] = (short)(savedCells[3] - 1);
	              savedCells[6] = (short)(savedCells[6] - 1);
	              savedCells[7] = (short)(savedCells[7] - 1);
	              rotationPiece6 = 2;
	              break;
	            case 2:
	              savedCells[0] = (short)(savedCells[0] - 2);
	              savedCells[2] = (short)(savedCells[2] - 1);
	              savedCells[3] = (short)(savedCells[3] + 1);
	              savedCells[6] = (short)(savedCells[6] + 1);
	              savedCells[7] = (short)(savedCells[7] + 1);
	              rotationPiece6 = 1;
	            }
	            // Types 6 and 7 have two orientations, so a refused turn just toggles the counter
	            // back.
	            if (canPlace()) {
	              restoreCells();
	            } else if (rotationPiece6 == 1) {
	              rotationPiece6 = 2;
	            } else {
	              rotationPiece6 = 1;
	            }
	            break;
	          case 7:
	            if (dropRows <= 0)
	              break;
	            if (currentCells[4] == 0) {
	            	return;
	            }
	            saveCells();
	            switch (rotationPiece7) {
	            case 1:
	              savedCells[0] = (short)(savedCells[0] + 2);
	              savedCells[2] = (short)(savedCells[2] + 1);
	              savedCells[3] = (short)(savedCells[3] + 1);
	              savedCells[6] = (short)(savedCells[6] - 1);
	              savedCells[7] = (short)(savedCells[7] + 1);
	              rotationPiece7 = 2;
	              break;
	            case 2:
	              savedCells[0] = (short)(savedCells[0] - 2);
	              savedCells[2] = (short)(savedCells[2] - 1);
	              savedCells[3] = (short)(savedCells[3] - 1);
	              savedCells[6] = (short)(savedCells[6] + 1);
	              savedCells[7] = (short)(savedCells[7] - 1);
	              rotationPiece7 = 1;
	            }
	            if (canPlace()) {
	              restoreCells();
	            } else if (rotationPiece7 == 1) {
	              rotationPiece7 = 2;
	            } else {
	              rotationPiece7 = 1;
	            }
	            break;
	          }
	        } catch (IndexOutOfBoundsException e) {
	          // the rotated piece would leave the board; keep the old position
	        }
	        return;
	      case -4:
	      case 54:
	        // Pressing resets repeatTick, so the first shift happens on the next tick. Left and
	        // right cancel each other.
	        repeatTick = 0;
	        rightHeld = true;
	        leftHeld = false;
	        return;
	      case -3:
	      case 52:
	        repeatTick = 0;
	        leftHeld = true;
	        rightHeld = false;
	        return;
	      case -2:
	      case 56:
	        repeatTick = 0;
	        dropHeld = true;
	        return;
	      case 42:
	        // The special move needs powerLevel 1..4, meaning at least one 16-step gauge mark.
	        switch (powerLevel) {
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	          state = 5;
	          break;
	        }
	        return;
	      case 48:
	        // Hard drop works only once the piece has fallen more than one row. hardDrop
	        // replaces the state set here with 2 or 3.
	        if (dropRows > 1) {
	          state = 3;
	          inMotion = true;
	          hardDrop();
	        }
	        return;
	      }
	      return;
	    case 7:
	      switch (keyCode) {
	      // -7 resumes; -6 returns to the menu with its cursor (level) on 0, Resume.
	      case -7:state = 1; break;
	      case -6:SAMidlet.gameScreen.level = 0; state = 9; break; }
	      return;
	    case 8:
	      handleGameOverKey(keyCode);
	      break;
	    }
	  }

	/**
	 * One frame of the game, painting through SAMidlet.canvas.graphics. The switch runs the
	 * current state, and the two effect animations are drawn last, over whatever that state
	 * painted.
	 */
	public final void tick()
	  {
	    switch (SAMidlet.gameScreen.state)
	    {
	    case 0:
	      // Spawning waits for phase 0, which a lock or a hard drop sets.
	      switch (phase) {
	      case 0:
	        resetPieceState();
	        phase = 1;
	        leftHeld = false;
	        rightHeld = false;
	        dropHeld = false;
	        pieceLocked = false;
	        blocked = false;
	        dropRows = 0;

	        pieceType = nextPieceType;
	        nextPieceType = randomPiece();
	        applyPieceShape();
	        tileValue = (short)((pieceType - 1) * 6 + 1);

	        collided = false;
	        for (short cell = 0; cell < 8; cell = (short)(cell + 2))
	          if (boardLayer.getCell(currentCells[cell], currentCells[(cell + 1)]) != 0)
	          {
	            collided = true;
	            break;
	          }
	        // If the new piece overlaps settled blocks at its spawn rows, the game is over.
	        if (collided) {
	          state = 8;
	        } else {
	          landState = 0;
	          state = 1;
	        }
	      }
	      break;
	    case 1:
	      // The falling piece exists on pieceLayer for one frame only. It is wiped and redrawn at
	      // its new position every tick, while settled blocks live on boardLayer.
	      clearOverlay();
	      // Held horizontal moves repeat every fifth tick: repeatTick 0 moves and becomes 1, 1..3
	      // count up, and 4 returns to 0. A cell already on column 0 clears leftHeld, so the piece
	      // waits at the wall until the key is pressed again.
	      if (leftHeld) {
	        if (repeatTick == 0) {
	          for (short cell = 0; cell < 8; cell = (short)(cell + 2))
	            if (currentCells[cell] < 1)
	              leftHeld = false;
	          if ((leftHeld) && (repeatTick == 0) && (!collidesLeft())) {
	            currentCells[0] = (short)(currentCells[0] - 1);
	            currentCells[2] = (short)(currentCells[2] - 1);
	            currentCells[4] = (short)(currentCells[4] - 1);
	            currentCells[6] = (short)(currentCells[6] - 1);
	          }
	          repeatTick = (short)(repeatTick + 1);
	        } else if (repeatTick < 4)
	          repeatTick = (short)(repeatTick + 1);
	        else
	          repeatTick = 0;
	      }
	      if (rightHeld) {
	        if (repeatTick == 0) {
	          for (short cell = 0; cell < 8; cell = (short)(cell + 2))
	            if (currentCells[cell] > 8)
	              rightHeld = false;
	          if ((rightHeld) && (repeatTick == 0) && (!collidesRight())) {
	            currentCells[0] = (short)(currentCells[0] + 1);
	            currentCells[2] = (short)(currentCells[2] + 1);
	            currentCells[4] = (short)(currentCells[4] + 1);
	            currentCells[6] = (short)(currentCells[6] + 1);
	          }
	          repeatTick = (short)(repeatTick + 1);
	        } else if (repeatTick < 4)
	          repeatTick = (short)(repeatTick + 1);
	        else {
	          repeatTick = 0;
	        }
	      }
	      // After dropInterval has passed without the drop key held, one row falls and the timer
	      // restarts. With the key held, lastDropTime is left alone, so the check stays true and a
	      // row falls every other tick (repeatTick 0 drops, 1 resets).
	      if (System.currentTimeMillis() - lastDropTime >= dropInterval) {
	        if (dropHeld) {
	          if (repeatTick == 0) {
	            dropRows = (short)(dropRows + 1);
	            repeatTick = (short)(repeatTick + 1);
	          } else if (repeatTick < 1)
	            repeatTick = (short)(repeatTick + 1);
	          else
	            repeatTick = 0;
	        } else {
	          lastDropTime = System.currentTimeMillis();
	          dropRows = (short)(dropRows + 1);
	        }
	      }
	      // Reads the board at the new rows. A settled block there means the step just taken
	      // overlaps, so it is undone below and the piece locks one row higher.
	      boolean hit = false;
	      for (scanIndex = 0; scanIndex < 8; scanIndex = (short)(scanIndex + 2)) {
	        if (currentCells[(scanIndex + 1)] + dropRows < 0) {
	          lastDropTime = System.currentTimeMillis();
	          hit = true;
	          break;
	        }
	        if (boardLayer.getCell(currentCells[scanIndex], currentCells[(scanIndex + 1)] + dropRows) != 0) {
	          lastDropTime = System.currentTimeMillis();
	          hit = true;
	          break;
	        }
	      }
	      blocked = hit;
	      if (!blocked) {
	        atFloor = false;
	        for (short cell = 0; cell < 8; cell = (short)(cell + 2))
	        {
	          // Any cell reaching row 16 counts as the floor.
	          if (currentCells[(cell + 1)] + dropRows > 15)
	            atFloor = true;
	        }
	        if (!atFloor)
	          for (short cell = 0; cell < 8; cell = (short)(cell + 2)) {
	            short row = (short)(currentCells[(cell + 1)] + dropRows);
	            pieceLayer.setCell(currentCells[cell], row, tileValue);
	          }
	        else {
	          dropRows = (short)(dropRows - 1);
	          pieceLocked = true;
	        }
	      }
	      else {
	        dropRows = (short)(dropRows - 1);
	        pieceLocked = true;
	      }

	      // absoluteCells holds absolute rows (row + dropRows), which is the form boardLayer writes
	      // and hardDrop expect.
	      for (short cell = 0; cell < 8; cell = (short)(cell + 1)) {
	        if (cell % 2 == 0)
	          absoluteCells[cell] = currentCells[cell];
	        else {
	          absoluteCells[cell] = (short)(currentCells[cell] + dropRows);
	        }
	      }
	      tileIndex = tileValue;
	      moved = false;
	      if (resetRequested) {
	        inMotion = true;
	        hardDrop();
	        resetRequested = false;
	      }
	      // landState guards the write, so the four cells go into boardLayer once per piece, on
	      // the first pass of these loops.
	      for (short row = 0; row < 17; row = (short)(row + 1)) {
	        for (short col = 0; col < 10; col = (short)(col + 1)) {
	          if ((landState == 0) && ((blocked) || (pieceLocked)))
	            for (short cell = 0; cell < 8; cell = (short)(cell + 2)) {
	              boardLayer.setCell(absoluteCells[cell], absoluteCells[(cell + 1)], tileIndex);
	              landState = 1;
	              scoreDirty = true;
	              System.gc();
	            }
	        }
	      }
	      if (pieceLocked)
	        phase = 0;
	      drawBoard(); updateSprite();
	      if (SAMidlet.gameScreen.pieceLocked) {
	        state = 2;
	      }
	      drawPowerGauge();
	      break;
	    case 2:
	      // A locked piece goes through rowCheckStep 0..5, one step per tick: mark full rows,
	      // shake, mark again, switch to the second look, remove them, then score. Without a full
	      // row, step 0 goes straight to 5.
	      switch (rowCheckStep)
	      {
	      case 0:
	        filledCells = 0;
	        lineFoundFlag = 0;
	        for (rowScan = 16; rowScan >= 0; rowScan = (short)(rowScan - 1))
	        {
	          filledCells = 0;
	          for (columnScan = 0; columnScan < 10; columnScan = (short)(columnScan + 1)) {
	            if (boardLayer.getCell(columnScan, rowScan) != 0) {
	              filledCells = (short)(filledCells + 1);
	            }
	          }

	          if (filledCells == 10) {
	            lineFoundFlag = 1;
	            for (cellIndex = 0; cellIndex < 10; cellIndex++) {
	              // x / 6 * 6 + 5 gives the fifth tile in the block's row of the sheet, so tile 8
	              // becomes 11.
	              cellValue = (boardLayer.getCell(cellIndex, rowScan) / 6 * 6 + 5);
	              boardLayer.setCell(cellIndex, rowScan, cellValue);
	            }
	          }
	        }

	        switch (lineFoundFlag) {
	        case 0:rowCheckStep = 5; break;
	        case 1:rowCheckStep = 1;
	          // Vibrates for 900 ms, only when the Vibrate option is On.
	          SAMidlet.gameScreen.vibrate(900); }
	        break;
	      case 1:
	        switch (shakeStep) {
	        case 5:shakeStep = 0;
	          rowCheckStep = 2;
	          layerManager.setViewWindow(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight); break;
	        default:
	          // Even steps shift the view 3 px one way and odd steps the other. After five steps
	          // the window goes back to 0.
	          if (shakeStep % 2 == 0) {
	            layerManager.setViewWindow(3, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
	          } else {
	            layerManager.setViewWindow(-3, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
	          }
	          shakeStep = (short)(shakeStep + 1); } break;
	      case 2:
	        filledCells = 0;
	        lineFoundFlag = 0;
	        for (rowScan = 16; rowScan >= 0; rowScan = (short)(rowScan - 1))
	        {
	          filledCells = 0;
	          for (columnScan = 0; columnScan < 10; columnScan = (short)(columnScan + 1)) {
	            if (boardLayer.getCell(columnScan, rowScan) != 0) {
	              filledCells = (short)(filledCells + 1);
	            }
	          }

	          if (filledCells == 10) {
	            lineFoundFlag = 1;
	            for (cellIndex = 0; cellIndex < 10; cellIndex++) {
	              cellValue = (boardLayer.getCell(cellIndex, rowScan) / 6 * 6 + 5);
	              boardLayer.setCell(cellIndex, rowScan, cellValue);
	            }
	          }
	        }
	        // Applying +5 again leaves tiles that are already marked unchanged.
	        rowCheckStep = 3;
	        break;
	      case 3:
	        filledCells = 0;
	        for (rowScan = 16; rowScan >= 0; rowScan = (short)(rowScan - 1))
	        {
	          filledCells = 0;
	          for (columnScan = 0; columnScan < 10; columnScan = (short)(columnScan + 1)) {
	            if (boardLayer.getCell(columnScan, rowScan) != 0) {
	              filledCells = (short)(filledCells + 1);
	            }
	          }

	          if (filledCells == 10) {
	            for (cellIndex = 0; cellIndex < 10; cellIndex++) {
	              // Full rows now take the sixth tile of their row, x / 6 * 6 + 6.
	              cellValue = (boardLayer.getCell(cellIndex, rowScan) / 6 * 6 + 6);
	              boardLayer.setCell(cellIndex, rowScan, cellValue);
	            }
	          }
	        }

	        rowCheckStep = 4;
	        break;
	      case 4:
	        filledCells = 0;
	        lineFoundFlag = 0;
	        for (rowScan = 16; rowScan >= 0; rowScan = (short)(rowScan - 1))
	        {
	          filledCells = 0;
	          for (columnScan = 0; columnScan < 10; columnScan = (short)(columnScan + 1)) {
	            if (boardLayer.getCell(columnScan, rowScan) != 0) {
	              filledCells = (short)(filledCells + 1);
	            }
	          }

	          if (filledCells == 10) {
	            linesCleared++;
	            pendingLines++;
	            // The speed is that of the level recomputed below, as initGame and resetGame give
	            // it: reaching 20 lines gives level 3's 900 - 40 = 860 ms. The interval never goes
	            // below 100 ms.
	            if (linesCleared % 10 == 0) {
	              dropInterval = (900 - (linesCleared / 10) * 20);
	              if (dropInterval < 100.0D) {
	                dropInterval = 100.0D;
	              }
	            }
	            level = (linesCleared / 10) + 1;
	            levelTarget = (level * 10);
	            // gaugeLevel stops at 64, and gaugeFill is half of it, so the bar is 0..32 px
	            // wide, matching the 32 px outline in drawPowerGauge. Each step that reaches a
	            // multiple of 16 (16, 32, 48, 64) raises powerLevel by one. powerLevel therefore
	            // stays within 0..4 until loadSprites clears it.
	            if (gaugeLevel < 64) {
	              gaugeLevel += 1;
	              gaugeFill = (gaugeLevel / 2);
	              if (gaugeLevel % 16 == 0) {
	                sceneMode = 2;
	                powerLevel += 1;
	                statusMode = 1;
	              }
	            }
	            // Rows above move down one, row 0 empties, and rowScan++ makes the loop check the
	            // same row again. With rows 14 and 15 full, row 15 goes first, then row 14 moves
	            // into 15 and is checked and removed.
	            for (rowShift = rowScan - 1; rowShift >= 0; rowShift--)
	            {
	              for (cellIndex = 0; cellIndex < 10; cellIndex++) {
	                boardLayer.setCell(cellIndex, rowShift + 1, boardLayer.getCell(cellIndex, rowShift));
	              }
	            }

	            boardLayer.fillCells(0, 0, boardLayer.getColumns(), 1, 0);
	            rowScan++;
	          }
	        }
	        rowCheckStep = 5;
	        break;
	      case 5:
	        // The hint bar stays for a few pieces: statusMode counts 1 to 5, one step per settled
	        // piece, then returns to 0.
	        switch (statusMode) {
	        case 0:break;
	        case 5:statusMode = 0; break;
	        default:statusMode += 1;
	        }

	        rowCheckStep = 0;
	        state = 0;
	        turnPoints = 0;
	        if (scoreDirty) {
	          // Points use the level after this check's level-ups. pieceType 3 at level 2 gives 5
	          // * 3 = 15, and two lines add 10 more.
	          switch (pieceType) {
	          case 1:
	          case 2:turnPoints += 4 * (level + 1); break;
	          case 3:turnPoints += 5 * (level + 1); break;
	          case 4:turnPoints += 1 * (level + 1); break;
	          case 5:
	          case 6:turnPoints += 2 * (level + 1); break;
	          case 7:
	          case 8:turnPoints += 3 * (level + 1); break;
	          }

	          scoreDirty = false;
	        }
	        score += turnPoints + pendingLines * 5;
	        pendingLines = 0;
	      }

	      drawBoard(); updateSprite();
	      drawPowerGauge();
	      break;
	    case 3:
	      // Starts the landing effect over the recorded cells.
	      animMode = 1;
	      // Each recorded tile steps one place along its row per hit. Tile 7 becomes 8, then 9; at
	      // 9 the remainder is 2, 2 + 1 reaches 3, and the tile becomes 10, the fourth of its row,
	      // where later hits leave it.
	      for (resetIndex = 0; resetIndex < pieceCellCount; resetIndex = (short)(resetIndex + 1))
	      {
	        tileRemainder = ((boardLayer.getCell(landedCells[resetIndex][0], landedCells[resetIndex][1]) - 1) % 6);

	        if (tileRemainder + pieceColorOffset >= 3) {
	          newTileValue = (boardLayer.getCell(landedCells[resetIndex][0], landedCells[resetIndex][1]) / 6 * 6 + 4);
	        }
	        else {
	          newTileValue = (boardLayer.getCell(landedCells[resetIndex][0], landedCells[resetIndex][1]) + pieceColorOffset);
	        }

	        boardLayer.setCell(landedCells[resetIndex][0], landedCells[resetIndex][1], newTileValue);
	      }

	      // The line check follows, as after any other lock.
	      state = 2;
	      drawBoard(); updateSprite();
	      drawPowerGauge();
	      break;
	    case 4:
	      drawBoard(); updateSprite();
	      break;
	    case 5:
	      drawBoard();
	      // animPhase 0 loads the second character sheet. Phases 1..5 walk the sprite along
	      // spritePositions and flash bands: rows 16..12 always, 11..8 from powerLevel 2, and 7..4
	      // from powerLevel 3. Phase 6 runs animateLineClear, and phase 7 waits and then hands
	      // over to state 6.
	      switch (animPhase)
	      {
	      case 0:
	        SAMidlet.gameScreen.characterSprite = null;
	        SAMidlet.gameScreen.characterSprite = GameUtils.loadSprite("/images/s2.png", 3, 4);
	        SAMidlet.gameScreen.characterSprite.setFrame(0);
	        SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        animPhase = 1;
	        spriteStep = 0; break;
	      case 1:
	        SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        switch (spriteStep) {
	        case 0:SAMidlet.gameScreen.characterSprite.setFrame(1);
	          spriteStep = 1; break;
	        case 1:SAMidlet.gameScreen.characterSprite.setFrame(2);
	          effectKind = 0;
	          flashRows();
	          spriteStep = 2; break;
	        case 2:SAMidlet.gameScreen.characterSprite.setFrame(0);
	          spriteStep = 3; break;
	        case 3:SAMidlet.gameScreen.characterSprite.setFrame(0);
	          spriteStep = 4; break;
	        case 4:SAMidlet.gameScreen.characterSprite.setFrame(3);
	          // Frame 3 holds for six ticks while spriteCounter counts to 5.
	          switch (spriteCounter) {
	          case 5:SAMidlet.gameScreen.characterSprite.setFrame(4);
	            spriteStep = 5;
	            spriteCounter = 0;
	            animPhase = 2; break;
	          default:spriteCounter = (short)(spriteCounter + 1);
	          }
	        }

	        break;
	      case 2:
	        SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        // The wait on step 9 is four ticks below powerLevel 2 and three ticks from 2 up.
	        switch (powerLevel)
	        {
	        case 0: case 1: default:
	          switch (spriteStep) {
	          case 5:
	          case 6:
	          case 7:
	          case 8:SAMidlet.gameScreen.characterSprite.setFrame(4);
	            spriteStep = (short)(spriteStep + 1); break;
	          case 9:SAMidlet.gameScreen.characterSprite.setFrame(7);
	            switch (spriteCounter) {
	            case 3:SAMidlet.gameScreen.characterSprite.setFrame(0);
	              spriteStep = 10;
	              spriteCounter = 0;
	              animPhase = 3; break;
	            default:spriteCounter = (short)(spriteCounter + 1); }
	            break;
	          } break;
	        case 2: case 3: case 4:
	          switch (spriteStep)
	          {
	          case 5:SAMidlet.gameScreen.characterSprite.setFrame(5);
	            spriteStep = 6; break;
	          case 6:SAMidlet.gameScreen.characterSprite.setFrame(6);
	            spriteStep = 7; break;
	          case 7:SAMidlet.gameScreen.characterSprite.setFrame(5);
	            effectKind = 1;
	            flashRows();
	            spriteStep = 8; break;
	          case 8:SAMidlet.gameScreen.characterSprite.setFrame(4);
	            spriteStep = 9; break;
	          case 9:SAMidlet.gameScreen.characterSprite.setFrame(7);
	            switch (spriteCounter) {
	            case 2:SAMidlet.gameScreen.characterSprite.setFrame(0);
	              spriteStep = 10;
	              spriteCounter = 0;
	              animPhase = 3; break;
	            default:spriteCounter = (short)(spriteCounter + 1); }
	          }
	        }

	        break;
	      case 3:
	        SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        switch (powerLevel) {
	        case 0:case 1:case 2:default:
	          switch (spriteStep) {
	          case 10:
	          case 11:
	          case 12:
	          case 13:SAMidlet.gameScreen.characterSprite.setFrame(0);
	            spriteStep = (short)(spriteStep + 1); break;
	          case 14:SAMidlet.gameScreen.characterSprite.setFrame(3);
	            switch (spriteCounter) {
	            case 5:SAMidlet.gameScreen.characterSprite.setFrame(4);
	              spriteStep = 15;
	              spriteCounter = 0;
	              animPhase = 4; break;
	            default:spriteCounter = (short)(spriteCounter + 1); } break;
	          } break;
	        case 3: case 4:
	          switch (spriteStep)
	          {
	          case 10:SAMidlet.gameScreen.characterSprite.setFrame(1);
	            spriteStep = 11; break;
	          case 11:SAMidlet.gameScreen.characterSprite.setFrame(2);
	            spriteStep = 12; break;
	          case 12:SAMidlet.gameScreen.characterSprite.setFrame(1);
	            effectKind = 2;
	            flashRows();
	            spriteStep = 13; break;
	          case 13:SAMidlet.gameScreen.characterSprite.setFrame(0);
	            spriteStep = 14; break;
	          case 14:SAMidlet.gameScreen.characterSprite.setFrame(3);
	            switch (spriteCounter) {
	            case 3:SAMidlet.gameScreen.characterSprite.setFrame(4);
	              spriteStep = 15;
	              spriteCounter = 0;
	              animPhase = 4; break;
	            default:spriteCounter = (short)(spriteCounter + 1); } break;
	          } break;
	        }

	        break;
	      case 4:
	        SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);

	        // Steps 15..21 carry the sprite up past the top edge, down to y -100. Phase 5 then
	        // brings it down the left edge at x 0 to y 156.
	        switch (spriteStep) {
	        case 21:SAMidlet.gameScreen.characterSprite.setFrame(8);
	          animPhase = 5; break;
	        default:spriteStep = (short)(spriteStep + 1); }
	        break;
	      case 5:SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        // Alternates frames 9 and 8 while the sprite descends.
	        switch (sparkleFrame) {
	        case 0:SAMidlet.gameScreen.characterSprite.setFrame(9);
	          sparkleFrame = 1; break;
	        case 1:SAMidlet.gameScreen.characterSprite.setFrame(8);
	          sparkleFrame = 0;
	        }

	        switch (spriteStep) {
	        case 31:SAMidlet.gameScreen.characterSprite.setFrame(10);
	          animPhase = 6;
	          // The burst plays at the bottom left: four pixel positions one cell width apart,
	          // starting at x 4, on row y 204.
	          burstXPositions[0] = 4;
	          burstXPositions[1] = (4 + boardLayer.getCellWidth());
	          burstXPositions[2] = (4 + (boardLayer.getCellWidth() << 1));
	          burstXPositions[3] = (4 + boardLayer.getCellWidth() * 3);
	          burstRowY = 204;
	          burstTotal = 4;
	          burstActive = 2; break;
	        default:spriteStep = (short)(spriteStep + 1); }
	        break;
	      // animateLineClear advances alongside the sprite. After four ticks the sprite moves on
	      // to phase 7, and the row removal continues in state 6.
	      case 6:animateLineClear();
	        SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        switch (spriteCounter) {
	        case 3:SAMidlet.gameScreen.characterSprite.setFrame(11);
	          spriteCounter = 0;
	          animPhase = 7; break;
	        default:spriteCounter = (short)(spriteCounter + 1); } break;
	      case 7:SAMidlet.gameScreen.characterSprite.setPosition(spritePositions[spriteStep][0], spritePositions[spriteStep][1]);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        switch (spriteCounter) {
	        case 5:state = 6; break;
	        default:spriteCounter = (short)(spriteCounter + 1); } break;
	      }

	      break;
	    case 6:animateLineClear();
	      drawBoard(); updateSprite();
	      break;
	    case 7:
	      // The pause screen paints no layers, so the board is hidden while paused.
	      SAMidlet.gameScreen.backgroundSprite.paint(SAMidlet.canvas.graphics);
	      SAMidlet.gameScreen.frameSprite.paint(SAMidlet.canvas.graphics);
	      GameUtils.drawText("" + level, 8, 83, 40, 1, 2, 0, 0, 1);
	      GameUtils.drawText("" + linesCleared, 8, 114, 40, 1, 2, 0, 0, 1);
	      GameUtils.drawText("" + levelTarget, 8, 145, 40, 1, 2, 0, 0, 1);
	      GameUtils.drawText("" + score, 6, SAMidlet.screenHeight - 14, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
	      updateSprite();
	      SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.fillRect(62, 28, 95, 75);
	      SAMidlet.canvas.graphics.setColor(16776499);
	      SAMidlet.canvas.graphics.drawRect(63, 29, 91, 71);
	      SAMidlet.canvas.graphics.drawRect(61, 27, 95, 75);
	      GameUtils.drawText("GAME PAUSED", 69, 40, SAMidlet.screenWidth, 1, 2, 0, 0, 0);
	      GameUtils.drawText("Menu", 66, 85, SAMidlet.screenWidth, 1, 2, 0, 0, 0);
	      GameUtils.drawText("Resume", 108, 85, SAMidlet.screenWidth, 1, 2, 0, 0, 0); break;
	    case 8:
	      drawGameOver(); break;
	    case 9:
	      // Drops references to the tile image, the layers and the initials, then lets the main
	      // screen take over through screenId 1. drawGameOver builds new initials arrays before
	      // using them.
	      uiState = 0;
	      tileImage = null;
	      layerManager = null;
	      initials = null;
	      initialCodes = null;
	      SAMidlet.mainScreen.loadImages();
	      SAMidlet.mainScreen.reset();
	      SAMidlet.mainScreen.buildMenu();
	      SAMidlet.screenId = 1; break;
	    case 10:
	      drawBoard();
	      // saveTick counts 0..2, so the saving animation advances one frame every third tick.
	      switch (saveState) {
	      case 0:
	        SAMidlet.gameScreen.characterSprite.setPosition(80, 40);
	        SAMidlet.gameScreen.characterSprite.setFrameSequence(savingFrames);
	        saveState = 1; break;
	      case 1:
	        SAMidlet.canvas.graphics.setColor(0);
	        SAMidlet.canvas.graphics.fillRect(62, 28, 95, 95);
	        SAMidlet.canvas.graphics.setColor(16776499);
	        SAMidlet.canvas.graphics.drawRect(63, 29, 91, 91);
	        SAMidlet.canvas.graphics.drawRect(61, 27, 95, 95);
	        SAMidlet.gameScreen.characterSprite.paint(SAMidlet.canvas.graphics);
	        GameUtils.drawText("Saving", 90, 105, 100, 1, 2, 0, 0, 0);
	        switch (saveTick) {
	        case 2:
	          if (SAMidlet.gameScreen.characterSprite.getFrame() == SAMidlet.gameScreen.characterSprite.getFrameSequenceLength() - 1) {
	            GameUtils.saveGame();
	            saveState = 2;
	          }
	          SAMidlet.gameScreen.characterSprite.nextFrame();
	          saveTick = 0; break;
	        default:saveTick = (short)(saveTick + 1); } break;
	      case 2:
	        // saveGame is called again on each tick until it returns true. The character animation
	        // then restarts to match powerLevel, and the pause screen shows.
	        if (GameUtils.saveGame()) {
	          switch (powerLevel) {
	          case 0:sceneMode = 0; break;
	          default:sceneMode = 2;
	          }
	          state = 7;
	        }
	        break; } break;
	    case 11:SAMidlet.canvas.graphics.setColor(0);
	      SAMidlet.canvas.graphics.fillRect(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
	      SAMidlet.gameScreen.backgroundSprite.paint(SAMidlet.canvas.graphics);
	      GameUtils.drawText("Loading Menu", 1, SAMidlet.screenHeight / 2, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
	      // Resets level so the next game and the menu start from 1.
	      SAMidlet.gameScreen.level = 1;
	      state = 9;
	    }
	    // Both effects draw only while active, so a burst or landing started earlier finishes over
	    // whatever state is now showing.
	    animateBurst();
	    animateLanding();
	  }

	/**
	 * Vibrates the device for ms only while the Vibrate option is On.
	 */
	final void vibrate(int ms)
	  {
	    switch (vibrate) {
	    case 1:Display.getDisplay(SAMidlet.midlet).vibrate(ms);
	    }
	  }

	/**
	 * Ends the MIDlet and stops its loop, so that nothing paints after Exit.
	 */
	public final void destroyApp(boolean unconditional)
	  {
	    SAMidlet.midlet.destroyApp(unconditional);
	    SAMidlet.midlet.notifyDestroyed();
	  }

	/**
	 * Builds the static cell buffers once, when the class loads.
	 */
	static
	  {
	    currentCells = new short[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	    absoluteCells = new short[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	    savedCells = new short[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	  }
}
