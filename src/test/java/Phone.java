import java.lang.reflect.Field;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the real SAMidlet in MicroEmulator's headless launcher, presses keys through
 * SAMidlet.canvas as a player would, and waits, bounded, for what the screen shows to change.
 */
final class Phone
{

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7, STAR = 42;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /**
     * Ends a MIDlet left by an earlier test, starts a new one and waits for the title's prompt.
     */
    static void start() throws Exception
    {
        if (SAMidlet.midlet != null && SAMidlet.canvas.running)
        {
            SAMidlet.gameScreen.destroyApp(true);
            Thread.sleep(200);
        }
        SAMidlet.midlet = null;
        Headless.main(new String[] {"--appclassloader", "system", "SAMidlet"});
        waitFor("the title's prompt", 10000, () -> SAMidlet.mainScreen != null && menuState() == 0);
    }

    /**
     * From the title, opens the menu and waits for it to rest.
     */
    static void openMenu() throws Exception
    {
        start();
        press(SELECT);
        waitFor("the menu at rest", () -> menuState() == 3);
    }

    /**
     * Moves the menu cursor down to the item at cursor, then selects it.
     */
    static void choose(int cursor) throws Exception
    {
        while (SAMidlet.gameScreen.level != cursor)
        {
            press(DOWN);
            waitFor("the menu at rest", () -> menuState() == 3);
        }
        press(SELECT);
    }

    /**
     * From the title, starts a new game at level 1 and waits for the first piece to fall.
     */
    static void newGame() throws Exception
    {
        openMenu();
        choose(1);
        waitFor("the first piece", () -> SAMidlet.screenId == 2 && SAMidlet.gameScreen.state == 1);
    }

    static void press(int keyCode)
    {
        SAMidlet.canvas.keyPressed(keyCode);
        SAMidlet.canvas.keyReleased(keyCode);
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        waitFor(what, 5000, condition);
    }

    static void waitFor(String what, long millis, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static int menuState() throws Exception
    {
        return ((Number) field(SAMidlet.mainScreen, "state")).intValue();
    }

    /**
     * The centre item of the menu, the one under the cursor.
     */
    static String centreItem() throws Exception
    {
        return ((String[]) field(SAMidlet.mainScreen, "menuItems"))[2];
    }

    /**
     * A field the screens keep private, such as MainScreen's state or GameScreen's dropRows.
     */
    static Object field(Object target, String name) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
