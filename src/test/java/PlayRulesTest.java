import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules play rests on, on boards the test fills, with the test driving the ticks.
 */
public class PlayRulesTest
{

    private GameScreen game;

    private TiledLayer board;

    @Before
    public void startAGame() throws Exception
    {
        Phone.newGame();
        Phone.takeOver();
        game = SAMidlet.gameScreen;
    }

    private void spawn(int type, int dropRows) throws Exception
    {
        Phone.spawn(type);
        board = game.boardLayer;
        Phone.setField(game, "dropRows", (short) dropRows);
    }

    @Test
    public void blocksAndWallsStopMovesAndFalls() throws Exception
    {
        // the square stands in columns 4 and 5, rows 5 and 6
        spawn(1, 5);
        board.setCell(2, 6, 1);
        SAMidlet.canvas.keyPressed(Phone.LEFT);
        Phone.ticks(30);
        SAMidlet.canvas.keyReleased(Phone.LEFT);
        assertEquals(3, Phone.column(-1));

        SAMidlet.canvas.keyPressed(Phone.RIGHT);
        Phone.ticks(40);
        SAMidlet.canvas.keyReleased(Phone.RIGHT);
        assertEquals(9, Phone.column(1));

        // the next row down holds a block: the piece locks where it is
        board.setCell(9, 7, 1);
        Phone.setField(game, "lastDropTime", 0L);
        Phone.ticks(1);
        assertEquals(2, game.state);
        assertEquals(1, board.getCell(8, 5));
        assertEquals(1, board.getCell(9, 6));

        // the floor: a piece settles no lower than row 15
        spawn(1, 14);
        Phone.setField(game, "lastDropTime", 0L);
        Phone.ticks(1);
        assertEquals(2, game.state);
        assertEquals(1, board.getCell(4, 15));
        assertEquals(0, board.getCell(4, 16));
    }

    @Test
    public void aRotationIntoABlockIsRefused() throws Exception
    {
        // the bar lies in row 2; upright it would take column 4, rows 1 to 4
        spawn(2, 2);
        board.setCell(4, 4, 1);
        String flat = java.util.Arrays.toString(Phone.cells());
        Phone.press(Phone.UP);
        assertEquals(flat, java.util.Arrays.toString(Phone.cells()));

        board.setCell(4, 4, 0);
        Phone.press(Phone.UP);
        assertTrue(Phone.inLine(0));
        assertEquals(4, Phone.column(-1));
    }

    @Test
    public void severalFullRowsGoTogetherAndTheRowsAboveComeDown() throws Exception
    {
        spawn(1, 2);
        Phone.fillRow(15, 13);
        Phone.fillRow(16, 13);
        board.setCell(0, 14, 25);
        Phone.press(48);
        Phone.playOutTurn();
        assertEquals(2, game.linesCleared);
        assertEquals(25, board.getCell(0, 16));
        assertTrue(board.getCell(4, 16) != 0 && board.getCell(5, 15) != 0);
        assertEquals(0, board.getCell(1, 16));
        assertEquals(5, Phone.occupied());
        // the square's 4 * (level + 1) and 5 for each row
        assertEquals(18, game.score);
    }

    @Test
    public void everyTenthLineRaisesTheLevelAndTheSpeedDownToAFloor() throws Exception
    {
        // lines before, level after, ms per row after (900 before)
        int[][] steps = {{9, 2, 880}, {10, 2, 900}, {409, 42, 100}};
        for (int i = 0; i < steps.length; i++)
        {
            spawn(1, 2);
            game.level = steps[i][0] / 10 + 1;
            Phone.setField(game, "dropInterval", 900.0);
            game.linesCleared = steps[i][0];
            Phone.fillRow(16, 1);
            Phone.press(48);
            Phone.playOutTurn();
            assertEquals(steps[i][1], game.level);
            assertEquals(steps[i][1] * 10, game.levelTarget);
            assertEquals(steps[i][2], (Double) Phone.field(game, "dropInterval"), 0.0);
        }
    }
}
