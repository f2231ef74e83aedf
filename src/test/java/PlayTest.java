/*
 * Runs each test against the live 50 ms loop, so times are wall-clock with margins and every check
 * after a fall waits, bounded, for it. Keys reach SAMidlet.canvas as a player's would; number keys
 * come as their character codes: 48 for 0 (drop), 54 for 6 (right), 50 and 53 for 2 and 5
 * (rotate), 42 for * (the special move). Score, lines, gauge and cells are set directly before the
 * event each test watches.
 */
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * New Game and Level start the game; moves, rotation, drops, line clears and the special move,
 * played through the running loop.
 */
public class PlayTest
{

    private final GameScreen game()
    {
        return SAMidlet.gameScreen;
    }

    @Test
    public void newGameStartsAtLevelOneWithAPieceFallingARowEvery900ms() throws Exception
    {
        Phone.newGame();
        assertEquals(1, game().level);
        assertEquals(0, game().linesCleared);
        assertEquals(10, game().levelTarget);
        assertEquals(0, game().score);
        assertTrue(game().nextPieceType >= 1 && game().nextPieceType <= 7);
        Phone.waitFor("the first row", () -> Phone.dropRows() == 1);
        long fell = System.currentTimeMillis();
        Phone.waitFor("the second row", () -> Phone.dropRows() == 2);
        long took = System.currentTimeMillis() - fell;
        // Level 1 drops a row every 900 ms; the 750 to 1200 ms window leaves room for the loop's
        // 50 ms frames and the 10 ms polling.
        assertTrue("a row took " + took + " ms", took > 750 && took < 1200);
    }

    @Test
    public void levelPicksTheStartingLevelAndHoldsStill() throws Exception
    {
        Phone.openMenu();
        Phone.press(Phone.DOWN);
        Phone.waitFor("the menu at rest", () -> Phone.menuState() == 3);
        assertEquals("Level: 1", Phone.centreItem());
        Phone.press(Phone.LEFT);
        // The Level item wraps: LEFT from 1 gives 35, and three RIGHTs go 35, 1, 2, 3.
        assertEquals("Level: 35", Phone.centreItem());
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals("Level: 3", Phone.centreItem());
        Thread.sleep(500);
        Phone.press(Phone.DOWN);
        Phone.waitFor("the menu at rest", () -> Phone.menuState() == 3);
        Phone.press(Phone.UP);
        Phone.waitFor("the menu at rest", () -> Phone.menuState() == 3);
        assertEquals("Level: 3", Phone.centreItem());

        Phone.press(Phone.SELECT);
        Phone.waitFor("the first piece", () -> SAMidlet.screenId == 2 && game().state == 1);
        assertEquals(3, game().level);
        // Starting at level 3 counts the skipped levels' lines: linesCleared (3 - 1) * 10 = 20,
        // levelTarget 3 * 10 = 30, interval 900 - 20 * (3 - 1) = 860 ms.
        assertEquals(20, game().linesCleared);
        assertEquals(30, game().levelTarget);
        assertEquals(860.0, (Double) Phone.field(game(), "dropInterval"), 0.0);
    }

    @Test
    public void heldKeysMoveThePieceToTheWallsAndDownFaster() throws Exception
    {
        Phone.newGame();
        // keyPressed without keyReleased holds the key, so the piece keeps moving to the wall; the
        // 400 ms sleep checks it then stays there.
        SAMidlet.canvas.keyPressed(Phone.LEFT);
        Phone.waitFor("the left wall", () -> Phone.column(-1) == 0);
        Thread.sleep(400);
        assertEquals(0, Phone.column(-1));
        SAMidlet.canvas.keyReleased(Phone.LEFT);

        SAMidlet.canvas.keyPressed(54);
        Phone.waitFor("the right wall", () -> Phone.column(1) == 9);
        Thread.sleep(400);
        assertEquals(9, Phone.column(1));
        SAMidlet.canvas.keyReleased(54);

        final int rows = Phone.dropRows();
        SAMidlet.canvas.keyPressed(Phone.DOWN);
        // At 900 ms a row four rows would take about 3.6 s, so four within 1.5 s shows that held
        // DOWN speeds the fall.
        Phone.waitFor("four rows", 1500, () -> Phone.dropRows() >= rows + 4);
        SAMidlet.canvas.keyReleased(Phone.DOWN);
    }

    @Test
    public void theBarRotatesWithEachRotateKeyOnceItHasFallenARow() throws Exception
    {
        Phone.newGame();
        game().nextPieceType = 2;
        // Holding DOWN hurries the current piece down so the bar, set as next, spawns; dropRows 0
        // catches it still in its spawn row, where rotating does nothing.
        SAMidlet.canvas.keyPressed(Phone.DOWN);
        Phone.waitFor("the bar", 10000, () -> game().pieceType == 2 && game().state == 1 && Phone.dropRows() == 0);
        SAMidlet.canvas.keyReleased(Phone.DOWN);
        short[] spawned = Phone.cells();
        Phone.press(Phone.UP);
        assertEquals(java.util.Arrays.toString(spawned), java.util.Arrays.toString(Phone.cells()));

        Phone.waitFor("a row", () -> Phone.dropRows() >= 1);
        Phone.press(Phone.UP);
        // Each of UP, SELECT, 2 and 5 turns the bar once, between upright (one column) and flat
        // (one row).
        assertTrue(Phone.inLine(0));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.inLine(1));
        Phone.press(50);
        assertTrue(Phone.inLine(0));
        Phone.press(53);
        assertTrue(Phone.inLine(1));
    }

    @Test
    public void zeroDropsThePieceOnceItHasFallenMoreThanARow() throws Exception
    {
        Phone.newGame();
        Phone.press(48);
        // A drop in the spawn row is ignored: the piece still falls and the board is empty.
        assertEquals(1, game().state);
        assertEquals(0, Phone.occupied());
        Phone.waitFor("two rows", () -> Phone.dropRows() >= 2);
        Phone.press(48);
        Phone.waitFor("the piece on the floor", () -> Phone.occupied() == 4);
        int lowest = 0;
        for (int col = 0; col < 10; col++)
        {
            lowest += game().boardLayer.getCell(col, 15) != 0 ? 1 : 0;
        }
        assertTrue(lowest > 0);
    }

    @Test
    public void aFullRowFlashesGoesAndPays() throws Exception
    {
        Phone.newGame();
        // With 9 lines cleared, one row reaches the target of 10: level 2, target 20, interval 880
        // ms, and one gauge step.
        game().linesCleared = 9;
        Phone.fillRow(16, 1);
        Phone.waitFor("two rows", () -> Phone.dropRows() >= 2);
        Phone.press(48);
        Phone.waitFor("the row to flash", () -> game().boardLayer.getCell(0, 16) == 5);
        Phone.waitFor("the row to go", () -> game().linesCleared == 10);
        Phone.waitFor("the next piece", () -> game().state == 1);
        assertEquals(0, game().boardLayer.getCell(0, 16));
        assertEquals(2, game().level);
        assertEquals(20, game().levelTarget);
        assertEquals(880.0, (Double) Phone.field(game(), "dropInterval"), 0.0);
        assertEquals(1, game().gaugeLevel);
        // More than the 5 a row pays, since the locking piece adds its own points.
        assertTrue(game().score > 5);
    }

    @Test
    public void theSamuraiClearsTheBottomRowsAndPlayGoesOn() throws Exception
    {
        Phone.newGame();
        TiledLayer board = game().boardLayer;
        // With the gauge at 15, clearing the full row 11 earns the first mark (powerLevel 1); rows
        // 12 to 16 leave column 9 open, so they stay.
        game().gaugeLevel = 15;
        Phone.fillRow(11, 37);
        for (int row = 12; row < 17; row++)
        {
            board.fillCells(0, row, 9, 1, 37);
        }
        Phone.waitFor("two rows", () -> Phone.dropRows() >= 2);
        Phone.press(48);
        Phone.waitFor("the first mark", () -> game().powerLevel == 1 && game().state == 1);
        assertNotEquals((short) 0, Phone.field(game(), "statusMode"));

        int score = game().score;
        Phone.press(Phone.STAR);
        Phone.waitFor("the samurai", () -> game().state == 5);
        Phone.waitFor("the move to end", 10000, () -> game().state == 1);
        assertEquals(0, game().powerLevel);
        assertTrue(game().score > score);
        // The row that stood fifth from the bottom is now at the bottom: lit by the flash (40),
        // not marked for removal (42).
        assertEquals(40, board.getCell(0, 16));
        assertEquals(0, board.getCell(9, 16));

        // Filling the gap in the bottom row lets the next drop clear a row, the second counted in
        // linesCleared.
        board.setCell(9, 16, 37);
        Phone.waitFor("two rows", () -> Phone.dropRows() >= 2);
        Phone.press(48);
        Phone.waitFor("a later clear", () -> game().linesCleared == 2);
    }
}
