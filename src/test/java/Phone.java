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

    /**
     * Stops the canvas's loop, so that the test drives GameScreen.tick itself, one frame a call.
     */
    static void takeOver() throws Exception
    {
        SAMidlet.canvas.running = false;
        Thread.sleep(200);
    }

    static void ticks(int count)
    {
        for (int i = 0; i < count; i++)
        {
            SAMidlet.gameScreen.tick();
        }
    }

    /**
     * After takeOver: a fresh board, as New Game makes it, whose first piece is of type.
     */
    static void spawn(int type)
    {
        SAMidlet.gameScreen.initGame();
        SAMidlet.gameScreen.nextPieceType = (short) type;
        SAMidlet.gameScreen.state = 0;
        SAMidlet.gameScreen.tick();
    }

    static void fillRow(int row, int tile)
    {
        SAMidlet.gameScreen.boardLayer.fillCells(0, row, 10, 1, tile);
    }

    /**
     * A copy of the falling piece's cells as column,row pairs, rows counted from its spawn.
     */
    static short[] cells() throws Exception
    {
        return (short[]) ((short[]) field(SAMidlet.gameScreen, "currentCells")).clone();
    }

    static int dropRows() throws Exception
    {
        return ((Number) field(SAMidlet.gameScreen, "dropRows")).intValue();
    }

    /**
     * The piece's leftmost column for edge -1, its rightmost for 1.
     */
    static int column(int edge) throws Exception
    {
        short[] cells = cells();
        int result = cells[0];
        for (int i = 2; i < 8; i += 2)
        {
            result = edge < 0 ? Math.min(result, cells[i]) : Math.max(result, cells[i]);
        }
        return result;
    }

    /**
     * True when the piece stands in one column (edge 0) or lies in one row (edge 1).
     */
    static boolean inLine(int edge) throws Exception
    {
        short[] cells = cells();
        return cells[edge] == cells[edge + 2] && cells[edge] == cells[edge + 4] && cells[edge] == cells[edge + 6];
    }

    static int occupied()
    {
        int count = 0;
        for (int row = 0; row < 17; row++)
        {
            for (int col = 0; col < 10; col++)
            {
                count += SAMidlet.gameScreen.boardLayer.getCell(col, row) != 0 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * After takeOver: ticks until the turn ends in the spawn state.
     */
    static void playOutTurn()
    {
        for (int i = 0; i < 100 && SAMidlet.gameScreen.state != 0; i++)
        {
            SAMidlet.gameScreen.tick();
        }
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

    static void setField(Object target, String name, Object value) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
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
