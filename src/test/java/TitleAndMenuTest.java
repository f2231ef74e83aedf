/*
 * Drives the running midlet through the `Phone` helper and checks the title, the menu ring and
 * each menu entry by reading the midlet's static screens and fields. Each menu test opens the
 * menu, waits until `menuState` is 3, which these tests treat as the menu at rest, and then checks
 * the centre item or screen id.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The title, the menu ring, Vibrate, High Scores, Help, About and Exit.
 */
public class TitleAndMenuTest
{

    @Test
    public void theLogoShowsForThreeSecondsThenThePromptBlinks() throws Exception
    {
        long started = System.currentTimeMillis();
        Phone.start();
        // `Phone.start` must return no earlier than 3000 ms after it is called, so the logo has
        // had its full time.
        assertTrue(System.currentTimeMillis() - started >= 3000);
        // The current blink phase is saved so the wait passes only once the phase has changed at
        // least once.
        final Object firstPhase = Phone.field(SAMidlet.mainScreen, "blinkPhase");
        Phone.waitFor("the prompt to blink", () -> !Phone.field(SAMidlet.mainScreen, "blinkPhase").equals(firstPhase));
    }

    @Test
    public void upAndDownWrapAroundTheMainRing() throws Exception
    {
        Phone.openMenu();
        // The ring lists seven entries and then New Game again, so the last step checks the wrap
        // from Exit back to the top.
        String[] ring = {"New Game", "Level: 1", "High Scores", "Vibrate: Off", "Help", "About", "Exit", "New Game"};
        for (int i = 0; i < ring.length; i++)
        {
            assertEquals(ring[i], Phone.centreItem());
            Phone.press(Phone.DOWN);
            Phone.waitFor("the menu at rest", () -> Phone.menuState() == 3);
        }
        // After eight downs the centre is "Level: 1" (8 mod 7 = 1), so two ups go to New Game and
        // then wrap to Exit.
        Phone.press(Phone.UP);
        Phone.waitFor("the menu at rest", () -> Phone.menuState() == 3);
        Phone.press(Phone.UP);
        Phone.waitFor("the menu at rest", () -> Phone.menuState() == 3);
        assertEquals("Exit", Phone.centreItem());
    }

    @Test
    public void vibrateTogglesInPlace() throws Exception
    {
        Phone.openMenu();
        Phone.choose(4);
        assertEquals("Vibrate: On", Phone.centreItem());
        Phone.press(Phone.SELECT);
        assertEquals("Vibrate: Off", Phone.centreItem());
        // The toggle keeps the menu on screen, so after a pause the menu is still at rest.
        Thread.sleep(300);
        assertEquals(3, Phone.menuState());
    }

    @Test
    public void highScoresShowTenRowsAndBackReturns() throws Exception
    {
        Phone.openMenu();
        Phone.choose(3);
        Phone.waitFor("the high scores", () -> SAMidlet.screenId == 3);
        assertEquals(10, SAMidlet.gameScreen.highScoreNames.length);
        assertEquals("SAM", SAMidlet.gameScreen.highScoreNames[9]);
        assertEquals(100, SAMidlet.gameScreen.highScores[9]);
        Phone.press(Phone.SOFT1);
        Phone.waitFor("the menu at rest", () -> SAMidlet.screenId == 1 && Phone.menuState() == 3);
        assertEquals("High Scores", Phone.centreItem());
    }

    @Test
    public void helpAndAboutScrollWithinTheirLimits() throws Exception
    {
        Phone.openMenu();
        Phone.choose(5);
        Phone.waitFor("the help", () -> SAMidlet.screenId == 3);
        // Pressing up at the top leaves the scroll at 0.
        Phone.press(Phone.UP);
        assertEquals((short) 0, Phone.field(SAMidlet.mainScreen, "helpScrollY"));
        // Forty downs hold the help at its lower limit of -1080.
        for (int i = 0; i < 40; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals((short) -1080, Phone.field(SAMidlet.mainScreen, "helpScrollY"));
        Phone.press(Phone.SOFT1);
        Phone.waitFor("the menu at rest", () -> SAMidlet.screenId == 1 && Phone.menuState() == 3);

        Phone.choose(6);
        Phone.waitFor("the about", () -> SAMidlet.screenId == 3);
        for (int i = 0; i < 10; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals((short) -100, Phone.field(SAMidlet.mainScreen, "helpScrollY"));
        Phone.press(Phone.UP);
        // The single up moves from -100 to -90, so each About press scrolls by 10.
        assertEquals((short) -90, Phone.field(SAMidlet.mainScreen, "helpScrollY"));
        Phone.press(Phone.SOFT1);
        Phone.waitFor("the menu at rest", () -> SAMidlet.screenId == 1 && Phone.menuState() == 3);
        assertEquals("About", Phone.centreItem());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.openMenu();
        Phone.choose(7);
        Phone.waitFor("the loop to stop", () -> !SAMidlet.canvas.running);
        assertFalse(SAMidlet.canvas.running);
    }
}
