import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rank a score gets in the full default table (1000, 900, ... 100), the table shifting down
 * under a new entry, and the initials' letters and cursor wrapping; the test drives the ticks.
 */
public class HighScoreRulesTest
{

    private GameScreen game;

    @Before
    public void startAGame() throws Exception
    {
        Phone.newGame();
        Phone.takeOver();
        game = SAMidlet.gameScreen;
    }

    /**
     * Ends the game with score, skips the growing panel, and returns the rank found.
     */
    private int gameOver(int score) throws Exception
    {
        GameUtils.loadHighScores();
        Phone.setField(game, "uiState", (short) 0);
        game.score = score;
        game.state = 8;
        Phone.ticks(1);
        Phone.press(Phone.SOFT2);
        Phone.ticks(1);
        return ((Number) Phone.field(game, "rank")).intValue();
    }

    private int uiState() throws Exception
    {
        return ((Number) Phone.field(game, "uiState")).intValue();
    }

    @Test
    public void aScoreRanksAboveTheFirstEntryItBeats() throws Exception
    {
        assertEquals(1, gameOver(5000));
        assertEquals(3, uiState());
        assertEquals(3, gameOver(900));
        assertEquals(10, gameOver(101));
        assertEquals(0, gameOver(100));
        // not placed: straight to the table
        assertEquals(4, uiState());
    }

    @Test
    public void initialsWrapAndTheTableShiftsDownUnderTheNewRow() throws Exception
    {
        gameOver(950);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT2);
        assertEquals(4, uiState());
        int[] scores = {1000, 950, 900, 800, 700, 600, 500, 400, 300, 200};
        for (int i = 0; i < 10; i++)
        {
            assertEquals(scores[i], game.highScores[i]);
        }
        assertEquals("BAZ", game.highScoreNames[1]);
        assertEquals("SAM", game.highScoreNames[2]);
    }
}
