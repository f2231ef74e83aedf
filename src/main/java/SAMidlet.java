import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the two screens and the canvas once, loads the logo, the high-score table
 * and the title scene, then starts the canvas's loop. The screens reach each other through its
 * static fields.
 */
public final class SAMidlet extends MIDlet
{

    static SAMidlet midlet;

    static GameScreen gameScreen;

    static MainScreen mainScreen;

    static SACanvas canvas;

    static int screenWidth = 0;

    static int screenHeight = 0;

    /**
     * 1 title and menu, 2 game, 3 high scores, help and about.
     */
    static int screenId = 1;


    public final void startApp()
    {
        // startApp runs again after pauseApp; the screens are made only once.
        if (midlet == this)
        {
            return;
        }
        midlet = this;

        gameScreen = new GameScreen();
        mainScreen = new MainScreen();
        canvas = new SACanvas();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        screenId = 1;

        try
        {
            gameScreen.logoImage = Image.createImage("/images/logo.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        GameUtils.loadHighScores();
        gameScreen.initGame();
        mainScreen.loadImages();

        // The logo shows for 3 s from here.
        canvas.lastTime = System.currentTimeMillis();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
        canvas.running = false;
    }
}
