import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: the random source, sprite loading, wrapped text, and the record stores that
 * keep the high-score table and the paused game.
 */
public final class GameUtils
{

    static Random random = new Random();

    private static final String SCORES_STORE = "scores";

    private static final String GAME_STORE = "game";


    /**
     * Cuts the image at path into columns x rows frames. A missing image is an unchecked error,
     * since most callers have no try.
     */
    static Sprite loadSprite(String path, int columns, int rows)
    {
        Image image;
        try
        {
            image = Image.createImage(path);
        }
        catch (IOException e)
        {
            throw new RuntimeException(path + ": " + e);
        }
        return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    /**
     * Draws text in rows from y, each on a baseline 10 px below its top, breaking at '\n' and
     * wrapping words to width. align 1 centres each line in [x, x + width), 0 starts it at x.
     * colour 2 is the highlight and 1 the plain text; font 1 is the body text, whose size lets the
     * help text run the 1080 px its scroll allows, and font 2 the smaller titles. The 7th and 8th
     * arguments are unused.
     */
    static void drawText(String text, int x, int y, int width, int font, int colour, int unused1, int unused2, int align)
    {
        Graphics graphics = SAMidlet.canvas.graphics;
        Font face = font == 2 ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)
                : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        graphics.setFont(face);
        graphics.setColor(colour == 2 ? 0xffcc00 : 0xffffff);

        String line = "";
        int start = 0;
        while (start <= text.length())
        {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
            {
                end++;
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && face.stringWidth(joined) > width)
            {
                drawLine(graphics, line, x, y, width, align);
                y += face.getHeight();
                joined = word;
            }
            line = joined;
            if (end == text.length() || text.charAt(end) == '\n')
            {
                drawLine(graphics, line, x, y, width, align);
                y += face.getHeight();
                line = "";
            }
            start = end + 1;
        }
    }

    private static void drawLine(Graphics graphics, String line, int x, int y, int width, int align)
    {
        switch (align)
        {
            case 1:
                graphics.drawString(line, x + width / 2, y + 10, Graphics.BASELINE | Graphics.HCENTER);
                break;

            default:
                graphics.drawString(line, x, y + 10, Graphics.BASELINE | Graphics.LEFT);
                break;
        }
    }

    /**
     * Loads the ten names and scores of the high-score table, or a plain default table when none
     * is stored.
     */
    static void loadHighScores()
    {
        DataInputStream in = read(SCORES_STORE);
        for (int i = 0; i < 10; i++)
        {
            SAMidlet.gameScreen.highScoreNames[i] = "SAM";
            SAMidlet.gameScreen.highScores[i] = (10 - i) * 100;
        }
        if (in == null)
        {
            return;
        }
        try
        {
            for (int i = 0; i < 10; i++)
            {
                SAMidlet.gameScreen.highScoreNames[i] = in.readUTF();
                SAMidlet.gameScreen.highScores[i] = in.readInt();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    static void saveHighScores()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            for (int i = 0; i < 10; i++)
            {
                out.writeUTF(SAMidlet.gameScreen.highScoreNames[i]);
                out.writeInt(SAMidlet.gameScreen.highScores[i]);
            }
        }
        catch (IOException e)
        {
        }
        write(SCORES_STORE, bytes.toByteArray());
    }

    /**
     * Writes the game in progress: what resetGame derives from level is not stored. Returns true
     * once written, false when the store refuses.
     */
    static boolean saveGame()
    {
        GameScreen game = SAMidlet.gameScreen;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeInt(game.level);
            out.writeInt(game.score);
            out.writeShort(game.pieceType);
            out.writeShort(game.nextPieceType);
            out.writeShort(game.powerLevel);
            out.writeShort(game.gaugeLevel);
            out.writeInt(game.gaugeFill);
            for (int row = 0; row < 17; row++)
            {
                for (int col = 0; col < 10; col++)
                {
                    out.writeByte(game.boardLayer.getCell(col, row));
                }
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return write(GAME_STORE, bytes.toByteArray());
    }

    /**
     * Reads the saved game back into gameScreen; with none saved it changes nothing.
     */
    static void loadGame()
    {
        GameScreen game = SAMidlet.gameScreen;
        DataInputStream in = read(GAME_STORE);
        if (in == null)
        {
            return;
        }
        try
        {
            game.level = in.readInt();
            game.score = in.readInt();
            game.pieceType = in.readShort();
            game.nextPieceType = in.readShort();
            game.powerLevel = in.readShort();
            game.gaugeLevel = in.readShort();
            game.gaugeFill = in.readInt();
            for (int row = 0; row < 17; row++)
            {
                for (int col = 0; col < 10; col++)
                {
                    game.boardLayer.setCell(col, row, in.readByte());
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    static void clearSavedGame()
    {
        try
        {
            RecordStore.deleteRecordStore(GAME_STORE);
        }
        catch (Exception e)
        {
            // nothing was saved
        }
    }

    /**
     * Drops the sprites and images the screens hold, before Exit.
     */
    static void releaseResources()
    {
        GameScreen game = SAMidlet.gameScreen;
        game.samuraiSprite = null;
        game.backgroundSprite = null;
        game.menuEdgeSprite = null;
        game.shadowSprite = null;
        game.wallSprite = null;
        game.characterSprite = null;
        game.effectSprite = null;
        game.frameSprite = null;
        game.logoImage = null;
    }

    /**
     * Keeps data as the one record of the named store. Returns false when the store refuses.
     */
    private static boolean write(String name, byte[] data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            switch (store.getNumRecords())
            {
                case 0:
                    store.addRecord(data, 0, data.length);
                    break;

                default:
                    store.setRecord(1, data, 0, data.length);
                    break;
            }
            store.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * The one record of the named store, or null when there is none.
     */
    private static DataInputStream read(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
