import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas and its loop: about every 50 ms the screen that SAMidlet.screenId names
 * draws one frame on graphics, which is then flushed. Keys go to the same screen.
 */
public final class SACanvas extends GameCanvas implements Runnable
{

    Graphics graphics;

    /**
     * Stamped by SAMidlet when the logo appears and by MainScreen when it ends.
     */
    long lastTime = 0L;

    boolean running = true;


    public SACanvas()
    {
        super(false);
        setFullScreenMode(true);
        graphics = getGraphics();
    }

    public final void run()
    {
        while (running)
        {
            // The screens leave their last clip set, so each frame starts on the whole screen.
            graphics.setClip(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
            switch (SAMidlet.screenId)
            {
                case 1:
                    SAMidlet.mainScreen.paintFrame();
                    break;

                case 2:
                    SAMidlet.gameScreen.tick();
                    break;

                case 3:
                    SAMidlet.mainScreen.paintSubScreen();
                    break;
            }
            flushGraphics();

            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected final void keyPressed(int keyCode)
    {
        switch (SAMidlet.screenId)
        {
            case 1:
                SAMidlet.mainScreen.handleKey(keyCode);
                break;

            case 2:
                SAMidlet.gameScreen.handleKeyInput(keyCode);
                break;

            case 3:
                SAMidlet.mainScreen.handleSubScreenKey(keyCode);
                break;
        }
    }

    protected final void keyReleased(int keyCode)
    {
        switch (SAMidlet.screenId)
        {
            case 2:
                SAMidlet.gameScreen.keyReleased(keyCode);
                break;
        }
    }
}
