/*
 * Drives the real, running loop, so each step waits, bounded, for a state the screens reach on
 * their own: SOFT2 in play saves through the state 10 animation into the pause at state 7, and
 * SOFT2 again resumes. gameSaved reads the record store list, so a save shows as the "game" store
 * existing and its removal at game over as its absence.
 */
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pause and save, Menu and Resume, game over with initials, and the high scores kept in the
 * record store.
 */
public class PauseAndGameOverTest
{

    private final GameScreen game()
    {
        return SAMidlet.gameScreen;
    }

    private static boolean gameSaved() throws Exception
    {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores gives null, not an empty array, when no store exists at all.
        return stores != null && Arrays.asList(stores).contains("game");
    }

    private void pause() throws Exception
    {
        Phone.press(Phone.SOFT2);
        // Seeing state 10 first shows that the pause went through the save.
        Phone.waitFor("the saving animation", () -> game().state == 10);
        Phone.waitFor("GAME PAUSED", 10000, () -> game().state == 7);
    }

    private static int uiState() throws Exception
    {
        return ((Number) Phone.field(SAMidlet.gameScreen, "uiState")).intValue();
    }

    /**
     * In a running game, fills the board but for its top rows and one column, so that the next
     * pieces soon have no room; then waits for the initials, which a score of 950 earns as rank 2.
     */
    private void gameOverWithRankTwo() throws Exception
    {
        game().score = 950;
        for (int row = 2; row < 17; row++)
        {
            // Columns 0 to 8 of rows 2 to 16 fill with tile 1, leaving column 9 open, so the next
            // pieces pile up quickly; the game over still gets up to 15 s.
            game().boardLayer.fillCells(0, row, 9, 1, 1);
        }
        Phone.waitFor("the game over", 15000, () -> game().state == 8 && uiState() == 1);
        // SOFT2 skips the growing panel (uiState 1) and goes to the initials (uiState 3).
        Phone.press(Phone.SOFT2);
        Phone.waitFor("the initials", () -> uiState() == 3);
        assertEquals((short) 2, Phone.field(game(), "rank"));
        // UP steps the first letter back to Z, RIGHT moves to the second, and DOWN steps it on to
        // B, giving the ZBA checked later.
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT2);
        Phone.waitFor("the table", () -> uiState() == 4);
    }

    @Test
    public void f2PausesSavesAndResumes() throws Exception
    {
        Phone.newGame();
        pause();
        assertTrue(gameSaved());
        // At level 1 a row falls every 900 ms, so 1200 ms with no new row shows that the pause
        // holds the piece.
        int rows = Phone.dropRows();
        Thread.sleep(1200);
        assertEquals(rows, Phone.dropRows());
        Phone.press(Phone.SOFT2);
        Phone.waitFor("play", () -> game().state == 1);
        Phone.waitFor("the piece to fall on", () -> Phone.dropRows() > rows);
    }

    @Test
    public void menuFromThePauseAndResumeContinueTheSavedGame() throws Exception
    {
        Phone.newGame();
        game().score = 1234;
        // A tile in the bottom-left cell and a set score mark this game, so a resumed game can be
        // told from a new one.
        game().boardLayer.setCell(0, 16, 13);
        short piece = game().pieceType;
        short next = game().nextPieceType;
        pause();
        // SOFT1 leaves the pause for the menu, whose centre item is Resume while the save exists.
        Phone.press(Phone.SOFT1);
        Phone.waitFor("the menu at rest", () -> SAMidlet.screenId == 1 && Phone.menuState() == 3);
        assertEquals("Resume", Phone.centreItem());

        Phone.press(Phone.SELECT);
        Phone.waitFor("the saved game", () -> SAMidlet.screenId == 2 && game().state == 1);
        assertEquals(1, game().level);
        assertEquals(1234, game().score);
        assertEquals(13, game().boardLayer.getCell(0, 16));
        assertEquals(piece, game().pieceType);
        assertEquals(next, game().nextPieceType);
    }

    @Test
    public void gameOverTakesInitialsShowsTheTableAndGoesBackToTheMainList() throws Exception
    {
        Phone.newGame();
        // Saving first lets the test see the game over delete the save.
        GameUtils.saveGame();
        assertTrue(gameSaved());
        gameOverWithRankTwo();
        assertEquals("ZBA", game().highScoreNames[1]);
        assertEquals(game().score, game().highScores[1]);
        // The new row takes the game's score and the old 900 moves down to row 3.
        assertEquals(900, game().highScores[2]);
        assertFalse(gameSaved());

        // SOFT2 leaves the table for the menu, back on its main list (menuType 0) with New Game
        // under the cursor.
        Phone.press(Phone.SOFT2);
        Phone.waitFor("the menu at rest", () -> SAMidlet.screenId == 1 && Phone.menuState() == 3);
        assertEquals(0, game().menuType);
        assertEquals("New Game", Phone.centreItem());
    }

    @Test
    public void aRankedScoreIsKeptInTheRecordStore() throws Exception
    {
        Phone.newGame();
        gameOverWithRankTwo();
        Phone.press(Phone.SELECT);
        Phone.waitFor("the menu at rest", () -> SAMidlet.screenId == 1 && Phone.menuState() == 3);
        // as after a new start, the table in memory holds nothing of this game
        game().highScoreNames[1] = "";
        game().highScores[1] = 0;
        Phone.choose(3);
        Phone.waitFor("the high scores", () -> SAMidlet.screenId == 3);
        assertEquals("ZBA", game().highScoreNames[1]);
        // At least 950, since pieces that lock before the game ends add to the score.
        assertTrue(game().highScores[1] >= 950);
    }
}
