/**
 * Runs the title and menu screens: a logo, a blinking key prompt, an animated framed menu whose
 * centred row is the current choice, and the High Scores, Help and About pages. paintFrame is
 * called once per frame; it draws the scene and moves the state field one step through the logo,
 * prompt, opening, idle, sliding, closing and action stages. handleKey acts only in the prompt and
 * idle-menu stages, where it changes the stage, the selection or a setting. The selection index
 * lives in SAMidlet.gameScreen.level and the menu kind in its menuType, and buildMenu turns these
 * into five labelled rows. Choosing a row closes the menu, and the action stage then starts or
 * resumes a game (screenId 2), opens a page drawn by paintSubScreen and driven by
 * handleSubScreenKey (screenId 3), or exits.
 */
public final class MainScreen
{

    /**
     * Kept at zero or below, so text only moves upward: down to -1080 on the Help page and -100 on
     * the About page. reset and each Back key put it back to zero.
     */
    private short helpScrollY = 0; // scroll offset of the help / about text

    /**
     * Filled in the action stage when Help or About is chosen. paintSubScreen draws it starting at
     * y 45 plus helpScrollY.
     */
    private String helpText = "";
    private int[] frameSequence = {0, 1, 2, 1}; // the Frame Sequence of the Samurai
    /**
     * Other code reads and writes it through SAMidlet.mainScreen. Starting a game from the Level
     * item copies it into gameScreen.level, and every Level label is built from it.
     */
    private short startLevel = 1; // the level value of New Game and Level, 1..35
    private short samuraiTick = 0; // the Ticker for each frame of the Samurai
    /**
     * -1 shows the logo, 0 the key prompt, 1 slides the closed frame in, 2 opens it, 3 is the idle
     * menu, 4 slides the rows, 5 closes the frame, 6 slides it out and 7 carries out the choice.
     */
    private short state = -1; // the state of the menu animation
    private short blinkCounter = 0; // ticker for the blinking prompt
    /**
     * Switches between 1 and 2 and is passed as drawText's sixth argument. The centred menu row
     * uses 2 in that place and the other rows use 1.
     */
    private short blinkPhase = 1;
    /**
     * Top of the menu frame. reset sets it to the screen height, below view; the entry slide moves
     * it up to 134 and the exit slide moves it back down.
     */
    private int slideY = 0; // y-pos for animations
    /**
     * Gap between the top and bottom edge bars. It grows from 0 to 75 while the menu opens and
     * shrinks back to 0 while it closes.
     */
    private short slideOffset = 0; // offset for animations
    /**
     * Five rows from top to bottom. Index 2 is the current choice, 1 and 3 are shown above and
     * below it, and 0 and 4 appear only while the rows slide.
     */
    private String[] menuItems = {"", "", "", "", ""}; // the menu items
    /**
     * 0 moves the rows up so that menuItems[4] comes in from below; 1 moves them down so that
     * menuItems[0] comes in from above.
     */
    private byte menuDirection = 0; // direction of the menu slide
    /**
     * Pixels the rows have slid so far in stage 4. It goes 0, 5, 10, 15.
     */
    private short stepCounter = 0; // a ticker for animations

    /**
     * Loop counter for the ten score rows drawn by paintSubScreen.
     */
    private static int scoreIndex = 0;


    /**
     * Loads the five scene sprites into SAMidlet.gameScreen and sets their fixed positions and the
     * samurai's frame order. The action stage calls it again before a game starts or resumes.
     */
    public final void loadImages()
    {
        try
        {
            // The old sprites are unreferenced here, before any new image loads, so they are no
            // longer held while the new ones are read.
            SAMidlet.gameScreen.samuraiSprite = null;
            SAMidlet.gameScreen.backgroundSprite = null;
            SAMidlet.gameScreen.menuEdgeSprite = null;
            SAMidlet.gameScreen.shadowSprite = null;
            SAMidlet.gameScreen.wallSprite = null;

            SAMidlet.gameScreen.samuraiSprite = GameUtils.loadSprite("/images/h.png", 1, 3);
            SAMidlet.gameScreen.backgroundSprite = GameUtils.loadSprite("/images/b1.png", 1, 1);
            SAMidlet.gameScreen.menuEdgeSprite = GameUtils.loadSprite("/images/tc.png", 1, 2);
            SAMidlet.gameScreen.shadowSprite = GameUtils.loadSprite("/images/sh.png", 1, 1);
            SAMidlet.gameScreen.wallSprite = GameUtils.loadSprite("/images/tc.png", 1, 2);
        }
        catch (Exception e)
        {
            // A load failure is only drawn as text. Execution then continues to the frame and
            // position calls below.
            GameUtils.drawText("Sprite", 10, 10, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
            GameUtils.drawText(e.toString(), 5, 20, SAMidlet.screenWidth, 1, 2, 0, 0, 0);
        }

        // menuEdgeSprite and wallSprite are cut from the same image. menuEdgeSprite shows frame 1
        // and is drawn as the menu frame's edge bars; wallSprite keeps frame 0 at its fixed spot.
        SAMidlet.gameScreen.menuEdgeSprite.setFrame(1);
        SAMidlet.gameScreen.wallSprite.setFrame(0);

        SAMidlet.gameScreen.backgroundSprite.setPosition(0, 0);
        // The shadow is pinned to the bottom edge. For a 220-pixel screen and a 10-pixel image its
        // y is 220 - 10 = 210.
        SAMidlet.gameScreen.shadowSprite.setPosition(12, SAMidlet.screenHeight - SAMidlet.gameScreen.shadowSprite.getHeight());
        SAMidlet.gameScreen.samuraiSprite.setPosition(81, 82);
        SAMidlet.gameScreen.menuEdgeSprite.setPosition(51, 40);
        SAMidlet.gameScreen.wallSprite.setPosition(27, 33);
        SAMidlet.gameScreen.samuraiSprite.setFrameSequence(frameSequence);
    }

    /**
     * Rewinds the entry slide, the prompt blink and the help scroll. It leaves state, stepCounter,
     * startLevel and the selection alone, so callers set state themselves afterwards.
     */
    public final void reset()
    {
        slideY = SAMidlet.screenHeight;
        blinkCounter = 0;
        slideOffset = 0;
        blinkPhase = 1;
        helpScrollY = 0;
    }

    /**
     * Draws one frame and advances whichever animation the state field names by one step. The clip
     * is set to the full screen again at the end, whatever the stage left it as.
     */
    public final void paintFrame()
    {
        // The samurai advances one frame on every fourth call (samuraiTick 0, 1, 2, 3), so the
        // four-entry sequence repeats every 16 calls.
        switch (samuraiTick)
        {
            case 3:
                SAMidlet.gameScreen.samuraiSprite.nextFrame();
                samuraiTick = 0;
                break;

            default:
                samuraiTick++;
        }

        //------------------------------------------------------

        SAMidlet.gameScreen.boardLayer.paint(SAMidlet.canvas.graphics);
        // The painting order sets which layer covers which: board first, then background, samurai,
        // shadow and wall. The stage-specific menu drawing below goes over all of them.
        SAMidlet.gameScreen.backgroundSprite.paint(SAMidlet.canvas.graphics);
        SAMidlet.gameScreen.samuraiSprite.paint(SAMidlet.canvas.graphics);
        SAMidlet.gameScreen.shadowSprite.paint(SAMidlet.canvas.graphics);
        SAMidlet.gameScreen.wallSprite.paint(SAMidlet.canvas.graphics);

        // Each case draws its stage and then decides whether to stay in it or move on. Many stages
        // end after a set number of calls, counted through slideY, slideOffset or stepCounter.
        switch (state)
        {
            //LOGO
            case -1:
                SAMidlet.canvas.graphics.setColor(0x000000);
                SAMidlet.canvas.graphics.fillRect(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);

                SAMidlet.canvas.graphics.drawImage(SAMidlet.gameScreen.logoImage,
                        SAMidlet.screenWidth / 2 - (SAMidlet.gameScreen.logoImage.getWidth() / 2),
                        SAMidlet.screenHeight / 2 - (SAMidlet.gameScreen.logoImage.getHeight() / 2),
                        0);

                // The logo stays up until 3000 ms have passed since canvas.lastTime.
                if ((System.currentTimeMillis() - SAMidlet.canvas.lastTime) > 3000)
                {
                    // lastTime is stamped again on the way out, so it measures from the end of the
                    // logo onward.
                    SAMidlet.canvas.lastTime = System.currentTimeMillis();
                    state = 0;
                }
                break;

            //PRESS ANY KEY...
            case 0:
                // blinkCounter runs 0, 1, 2, 3. At 3 the phase flips and the count restarts, so
                // the prompt changes style every fourth frame.
                switch (blinkCounter)
                {
                    case 3:
                    case 4:
                        switch (blinkPhase)
                        {
                            case 1:
                                blinkPhase = 2;
                                break;

                            case 2:
                                blinkPhase = 1;
                                break;


                        }

                        blinkCounter = 0;
                        break;

                    default:
                        blinkCounter++;
                        break;
                }

                // Centred in the full screen width, 13 pixels above the bottom.
                GameUtils.drawText("Press any key...", 0, SAMidlet.screenHeight - 13, SAMidlet.screenWidth, 1, blinkPhase, 0, 0, 1);

                break;

            //TEMPLATE ENTRY ANIMATION FRAME
            case 1:
                //TOP EDGE
                SAMidlet.canvas.graphics.setClip(0, slideY, SAMidlet.screenWidth, 10);
                // Each edge is clipped to a 10-row band at its own y, so only that part of the
                // sprite shows. Stacked at slideY and slideY+10, the two bands make the closed
                // frame.
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                //BOTTOM EDGE
                SAMidlet.canvas.graphics.setClip(0, slideY + 10, SAMidlet.screenWidth, 10);
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY + 10);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                // The frame rises 20 pixels a frame until slideY equals exactly 140. With a
                // 220-pixel screen that is 220, 200, 180, 160, 140, so the screen height minus 140
                // must be a multiple of 20 for this stage to end.
                switch (slideY)
                {
                    case 140:
                        // The frame snaps 6 pixels higher, to the resting y that stages 2 to 6 are
                        // built around.
                        slideY = 134;
                        state = 2;
                        break;

                    default:
                        slideY -= 20;
                        break;
                }

                break;

            //MENU ENTRY ANIMATION FRAME
            case 2:
                //TOP EDGE
                SAMidlet.canvas.graphics.setClip(0, slideY, SAMidlet.screenWidth, slideOffset + 10);
                // The clip grows with slideOffset, so the dark panel and its rows are shown from
                // the top downward as the bottom bar moves away.
                SAMidlet.canvas.graphics.setColor(0x310000);
                SAMidlet.canvas.graphics.fillRect(37, slideY + 8, 102, 78);

                // Rows sit 14 pixels apart at slideY+34, +48 and +62, and only the middle one,
                // menuItems[2], uses style 2.
                GameUtils.drawText(menuItems[1], 0, slideY + 34, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                GameUtils.drawText(menuItems[2], 0, slideY + 48, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
                GameUtils.drawText(menuItems[3], 0, slideY + 62, SAMidlet.screenWidth, 1, 1, 0, 0, 1);


                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                //BOTTOM EDGE
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY + slideOffset);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                // The gap goes 0, 20, 40, 60 and then jumps to 75, the full open height, so
                // opening takes four frames before the idle stage.
                switch (slideOffset)
                {
                    case 60:
                        slideOffset = 75;
                        state = 3;
                        break;

                    default:
                        slideOffset += 20;
                        break;
                }

                break;

            //MENU ENTRY
            case 3:
                // With slideOffset at 75 this clip is 78 rows tall and covers the 70-row panel
                // fill.
                SAMidlet.canvas.graphics.setClip(0, slideY, SAMidlet.screenWidth, slideOffset + 3);
                SAMidlet.canvas.graphics.setColor(0x310000);
                SAMidlet.canvas.graphics.fillRect(37, slideY + 8, 102, 70);

                // Text is confined to a 102 by 55 window inside the panel. Rows slid in stage 4
                // are then cut off at the panel edges instead of spilling over the frame.
                SAMidlet.canvas.graphics.setClip(37, slideY + 20, 102, 55);


                GameUtils.drawText(menuItems[1], 0, slideY + 34, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                GameUtils.drawText(menuItems[2], 0, slideY + 48, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
                GameUtils.drawText(menuItems[3], 0, slideY + 62, SAMidlet.screenWidth, 1, 1, 0, 0, 1);

                // The arrows are drawn only while the Level item is centred, the one item the left
                // and right keys change. They are drawn at fixed distances from the screen bottom,
                // inside the text window clip.
                switch (SAMidlet.gameScreen.level)
                {
                    case 2:
                        //level arrows
                        SAMidlet.canvas.graphics.setColor(0xffffff);
                        SAMidlet.canvas.graphics.fillTriangle(45, SAMidlet.screenHeight - 35, 50, SAMidlet.screenHeight - 30, 50, SAMidlet.screenHeight - 40);
                        SAMidlet.canvas.graphics.fillTriangle(126, SAMidlet.screenHeight - 35, 121, SAMidlet.screenHeight - 30, 121, SAMidlet.screenHeight - 40);

                        break;

                }


                // The clip is widened again so the edge bars, which lie outside the text window,
                // can be painted over the panel.
                SAMidlet.canvas.graphics.setClip(0, slideY, SAMidlet.screenWidth, slideOffset + 10);
                //TOP EDGE
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                //BOTTOM EDGE
                SAMidlet.canvas.graphics.setClip(0, slideY + slideOffset, SAMidlet.screenWidth, 10);
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY + slideOffset);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);



                break;

            //MENU SLIDING ANIMATION
            case 4:
                // Same layout as the idle stage, except the first clip is 150 pixels wide instead
                // of the full screen width.
                SAMidlet.canvas.graphics.setClip(0, slideY, 150, slideOffset + 13);
                SAMidlet.canvas.graphics.setColor(0x310000);
                SAMidlet.canvas.graphics.fillRect(37, slideY + 8, 102, 70);

                SAMidlet.canvas.graphics.setClip(37, slideY + 20, 102, 55);

                // The rows are drawn from the array built for the previous choice, shifted by
                // stepCounter. Going down, row 4 enters from slideY+76; going up, row 0 enters
                // from slideY+20.
                switch (menuDirection)
                {
                    case 0:
                        GameUtils.drawText(menuItems[1], 0, (slideY + 34) - stepCounter, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                        GameUtils.drawText(menuItems[2], 0, (slideY + 48) - stepCounter, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
                        GameUtils.drawText(menuItems[3], 0, (slideY + 62) - stepCounter, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                        GameUtils.drawText(menuItems[4], 0, (slideY + 76) - stepCounter, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                        break;

                    case 1:
                        GameUtils.drawText(menuItems[0], 0, (slideY + 20) + stepCounter, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                        GameUtils.drawText(menuItems[1], 0, (slideY + 34) + stepCounter, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                        GameUtils.drawText(menuItems[2], 0, (slideY + 48) + stepCounter, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
                        GameUtils.drawText(menuItems[3], 0, (slideY + 62) + stepCounter, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                        break;

                }
                SAMidlet.canvas.graphics.setClip(0, slideY, SAMidlet.screenWidth, slideOffset + 10);

                //TOP EDGE
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                //BOTTOM EDGE
                SAMidlet.canvas.graphics.setClip(0, slideY + slideOffset, SAMidlet.screenWidth, 10);
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY + slideOffset);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);


                // stepCounter goes 0, 5, 10, 15, so the slide takes four frames. The last one is
                // drawn 15 pixels off before the rows snap back.
                switch (stepCounter)
                {
                    case 15:

                        state = 3;
                        // handleKey has already moved gameScreen.level. Rebuilding here centres
                        // the new choice in menuItems[2], and the idle stage draws the rows back
                        // at their rest offsets.
                        buildMenu();
                        stepCounter = 0;
                        break;

                    default:
                        stepCounter += 5;
                        break;

                }


                break;

            //MENU DISAPPEARING
            case 5:
                // Closing uses slideOffset in steps of 20 from 75: 75, 55, 35, 15, then 0 and
                // stage 6. That is four frames.
                SAMidlet.canvas.graphics.setClip(0, slideY, SAMidlet.screenWidth, slideOffset + 10);
                SAMidlet.canvas.graphics.setColor(0x310000);
                SAMidlet.canvas.graphics.fillRect(37, slideY + 9, 102, 78);

                GameUtils.drawText(menuItems[1], 0, slideY + 34, SAMidlet.screenWidth, 1, 1, 0, 0, 1);
                GameUtils.drawText(menuItems[2], 0, slideY + 48, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
                GameUtils.drawText(menuItems[3], 0, slideY + 62, SAMidlet.screenWidth, 1, 1, 0, 0, 1);

                //TOP EDGE
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                //BOTTOM EDGE
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY + slideOffset);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                switch (slideOffset)
                {
                    case 15:
                        slideOffset = 0;
                        state = 6;
                        break;

                    default:
                        slideOffset -= 20;
                        break;
                }

                break;

            //TEMPLATE DISAPPEARING FRAME
            case 6:
                // The closed frame slides down from 134 by 20 a frame: 134, 154, 174, 194, 214.
                // Unlike stage 1, the lower band's clip starts one row lower, at slideY+11.
                SAMidlet.canvas.graphics.setClip(0, slideY, SAMidlet.screenWidth, 10);

                //TOP EDGE
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                //BOTTOM EDGE
                SAMidlet.canvas.graphics.setClip(0, slideY + 11, SAMidlet.screenWidth, 10);
                SAMidlet.gameScreen.menuEdgeSprite.setPosition(19, slideY + 10);
                SAMidlet.gameScreen.menuEdgeSprite.paint(SAMidlet.canvas.graphics);

                switch (slideY)
                {
                    case 214:
                        // slideY is parked at the screen height so a later stage 1 starts the
                        // frame from below again.
                        slideY = SAMidlet.screenHeight;
                        state = 7;
                        break;

                    default:
                        slideY += 20;
                        break;
                }

                break;

            //MENU ITEM SELECTED
            case 7:
                // The choice is still held in gameScreen.level. Cases 1 and 2 overwrite it with
                // the level value, because the same field serves as the game's level.
                switch (SAMidlet.gameScreen.level)
                {
                    // Index 0 exists only in the in-game menu, whose centred row at 0 is Resume.
                    // The game is set up again without setting a level or the game's state here.
                    case 0:
                        SAMidlet.mainScreen.loadImages();
                        SAMidlet.mainScreen.reset();
                        // The saved game is read back over a fresh board.
                        SAMidlet.gameScreen.initGame();
                        SAMidlet.gameScreen.resetGame();
                        // screenId 2 hands painting and keys to the game screen. state 1 makes the
                        // frame slide in again the next time this screen is shown.
                        SAMidlet.screenId = 2;
                        state = 1;
                        break;

                    case 1:
                        // New Game always starts at level 1; the level value picked with the
                        // arrows is overwritten first.
                        SAMidlet.mainScreen.startLevel = 1;
                        SAMidlet.mainScreen.loadImages();
                        SAMidlet.mainScreen.helpScrollY = 0;
                        // From now on buildMenu offers the in-game rows, which include Resume.
                        SAMidlet.gameScreen.menuType = 1;
                        // A fresh game at the level value, from the spawn state.
                        SAMidlet.gameScreen.level = SAMidlet.mainScreen.startLevel;
                        SAMidlet.gameScreen.initGame();
                        SAMidlet.gameScreen.state = 0;
                        SAMidlet.screenId = 2;
                        state = 1;
                        break;

                    case 2:
                        SAMidlet.mainScreen.loadImages();
                        SAMidlet.mainScreen.helpScrollY = 0;
                        SAMidlet.gameScreen.menuType = 1;
                        // The Level item starts at whatever level value the left and right keys
                        // left behind.
                        SAMidlet.gameScreen.level = SAMidlet.mainScreen.startLevel;
                        SAMidlet.gameScreen.initGame();
                        SAMidlet.gameScreen.state = 0;
                        SAMidlet.screenId = 2;
                        state = 1;
                        break;

                    case 3:
                    case 5:
                    case 6:
                        // gameScreen.level keeps 3, 5 or 6, and paintSubScreen and
                        // handleSubScreenKey switch on it to pick the same page.
                        switch (SAMidlet.gameScreen.level)
                        {
                            //High Scores
                            case 3:
                                // Runs before the page draws highScoreNames and highScores.
                                GameUtils.loadHighScores();
                                break;

                            //Help
                            case 5:
                                // The length of this text is what the -1080 limit on Help
                                // scrolling in handleSubScreenKey has to cover.
                                helpText = "How To Play:\n\nPlace all the pieces in a way that will leave no spaces in between the pieces as you build your wall." +
                                        "You get points for breaking a complete line of bricks that you complete. For a break to take place, there must not be any spaces between the pieces in that line of bricks." +
                                        "The more lines you break in one move, the more points you get for that break." +
                                        "The game ends when you do not have space for the next available piece to be used on your wall.\n\nNOTE:\nWhen the Samurai is ready (his sword drawn), " +
                                        "press (*) to release his power. The power is represented by the bar below his feet and the colours represent the different power levels.\n\nBlue = level 0 (Ready) \n\n" +
                                        "Green = level 1\n(4 lines)\n\nYellow = level 2\n(8 Lines)\n\nOrange = Level 3 (12 Lines)\n\nRed = Level 4 Clear Screen. \n\nControls: \n\n" +
                                        "Use the LEFT and RIGHT navigation keys to move LEFT or RIGHT respectively.Hold the DOWN key to move the piece to the bottom of the screen faster.Use the UP or SELECT key " +
                                        "to change the rotation of the piece if it can be rotated.You can also use the NUM PAD to control the pieces.Use the 4 and 6 keys to move LEFT or RIGHT respectively." +
                                        "Hold the 8 key to move the piece to the bottom of the screen faster.Use the 2 or 5 key to change the rotation of the piece if it can be rotated." +
                                        "";

                                break;

                            //About
                            case 6:
                                // Much shorter text, so About scrolls only down to -100.
                                helpText = "Stack Attack ver1.0 \n\nDeveloped by:\nExample Studio (PTY) Ltd. \n\nProject Leaders: Alex Sample Sam Placeholder \n\nLead Programmer: Chris Demo \nGraphic Designer: Dana Mock";
                                break;
                        }
                        SAMidlet.screenId = 3;
                        // The stage is set back to 0 while the page is up; the Back key sets it to
                        // 1.
                        state = 0;
                        break;

                    case 7:
                        // Resources are released before the application is destroyed.
                        GameUtils.releaseResources();
                        SAMidlet.gameScreen.destroyApp(true);

                        break;

                    default:
                        break;
                }

                break;
        }

        SAMidlet.canvas.graphics.setClip(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);
    }

    /**
     * Fills the five rows so that the current choice is in the centre, menuItems[2], with its
     * neighbours around it in circular order. For example, main-menu choice 3 gives New Game,
     * Level, High Scores, Vibrate, Help, with High Scores centred.
     */
    public final void buildMenu()
    {
        try
        {
            // The main menu has seven items numbered 1 to 7 and no Resume. It has no case for 0,
            // so the rows are left unchanged for that value.
            switch (SAMidlet.gameScreen.menuType)
            {
                //MAIN
                case 0:
                    switch (SAMidlet.gameScreen.level)
                    {
                        case 7:
                            setMenuItems("Help", "About", "Exit", "New Game", "Level: " + SAMidlet.mainScreen.startLevel);
                            break;

                        case 6:
                            // The Vibrate label reads Off for 0 and On for any other value of
                            // gameScreen.vibrate.
                            setMenuItems("Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help", "About", "Exit", "New Game");

                            break;

                        case 5:
                            setMenuItems("High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help", "About", "Exit");

                            break;

                        case 4:
                            setMenuItems("Level: " + SAMidlet.mainScreen.startLevel, "High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help", "About");

                            break;

                        case 3:
                            setMenuItems("New Game", "Level: " + SAMidlet.mainScreen.startLevel, "High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help");
                            break;

                        case 2:
                            setMenuItems("Exit", "New Game", "Level: " + SAMidlet.mainScreen.startLevel, "High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"));
                            break;

                        case 1:
                            setMenuItems("About", "Exit", "New Game", "Level: " + SAMidlet.mainScreen.startLevel, "High Scores");
                            break;
                    }

                    break;

                    //IN-GAME
                case 1:
                    // The in-game menu has eight items numbered 0 to 7. Resume is 0 and the rest
                    // keep the same numbers as in the main menu.
                    switch (SAMidlet.gameScreen.level)
                    {
                        case 7:
                            setMenuItems("Help", "About", "Exit", "Resume", "New Game");
                            break;

                        case 6:
                            setMenuItems("Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help", "About", "Exit", "Resume");

                            break;

                        case 5:
                            setMenuItems("High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help", "About", "Exit");

                            break;

                        case 4:
                            setMenuItems("Level: " + SAMidlet.mainScreen.startLevel, "High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help", "About");

                            break;

                        case 3:
                            setMenuItems("New Game", "Level: " + SAMidlet.mainScreen.startLevel, "High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"), "Help");
                            break;

                        case 2:
                            setMenuItems("Resume", "New Game", "Level: " + SAMidlet.mainScreen.startLevel, "High Scores", "Vibrate: " + (SAMidlet.gameScreen.vibrate == 0 ? "Off" : "On"));
                            break;

                        case 1:
                            setMenuItems("Exit", "Resume", "New Game", "Level: " + SAMidlet.mainScreen.startLevel, "High Scores");
                            break;

                        case 0:
                            setMenuItems("About", "Exit", "Resume", "New Game", "Level: " + SAMidlet.mainScreen.startLevel);
                            break;
                    }

                    break;
            }
        }
        catch (Exception e)
        {
            // Errors are drawn at a fixed width of 240 pixels, not the screen width.
            GameUtils.drawText("menu items", 10, 10, 240, 1, 2, 0, 0, 1);
            GameUtils.drawText(e.toString(), 5, 20, 240, 1, 2, 0, 0, 0);
        }
    }

    /**
     * Fills the rows from top to bottom.
     */
    private void setMenuItems(String item0, String item1, String item2, String item3, String item4)
    {
        menuItems[0] = item0;
        menuItems[1] = item1;
        menuItems[2] = item2;
        menuItems[3] = item3;
        menuItems[4] = item4;
    }

    /**
     * Keys count only on the key prompt and the idle menu. Presses during the logo or any
     * animation fall through and are dropped. The negative key codes are the ones the case
     * comments label.
     */
    protected final void handleKey(int keyCode)
    {
        switch (state)
        {
            //ANYKEY
            case 0:
                // Labels are built before the opening slide, because stage 2 draws the rows while
                // the frame opens.
                reset();
                buildMenu();
                state = 1;
                break;

                //MENU SHOWN
            case 3:

                switch (SAMidlet.gameScreen.menuType)
                {
                    //MAIN MENU
                    case 0:
                        switch (keyCode)
                        {
                            //select
                            case -5:
                                // Select toggles Vibrate in place and keeps the menu idle. Any
                                // other item starts the closing slide, and the choice is carried
                                // out once the frame has left the screen.
                                switch (SAMidlet.gameScreen.level)
                                {
                                    //vibrate option
                                    case 4:
                                        // Only 0 and 1 are swapped. Any other value is kept, but
                                        // the labels are still rebuilt.
                                        switch (SAMidlet.gameScreen.vibrate)
                                        {
                                            case 0:
                                                SAMidlet.gameScreen.vibrate = 1;
                                                break;

                                            case 1:
                                                SAMidlet.gameScreen.vibrate = 0;
                                                break;
                                        }

                                        buildMenu();
                                        break;

                                    default:
                                        state = 5;
                                        break;
                                }
                                break;

                            //next level
                            case -4:
                                // The level value changes only while the Level item is centred. It
                                // is kept in startLevel of SAMidlet.mainScreen and wraps 35 to 1 and
                                // 1 to 35. The label is built from it, so the menu is rebuilt at
                                // once.
                                switch (SAMidlet.gameScreen.level)
                                {
                                    //level option
                                    case 2:
                                        switch (SAMidlet.mainScreen.startLevel)
                                        {
                                            case 35:
                                                SAMidlet.mainScreen.startLevel = 1;
                                                break;

                                            default:
                                                SAMidlet.mainScreen.startLevel++;
                                                break;
                                        }

                                        buildMenu();
                                        break;

                                }
                                break;

                            //previous level
                            case -3:
                                switch (SAMidlet.gameScreen.level)
                                {
                                    //level option
                                    case 2:
                                        switch (SAMidlet.mainScreen.startLevel)
                                        {
                                            case 1:
                                                SAMidlet.mainScreen.startLevel = 35;
                                                break;

                                            default:
                                                SAMidlet.mainScreen.startLevel--;
                                                break;
                                        }

                                        buildMenu();
                                        break;

                                }
                                break;

                            //next menu item
                            case -2:
                                // Down moves to the next item and wraps 7 to 1, since the main
                                // menu has no item 0. The slide that follows shows the change.
                                switch (SAMidlet.gameScreen.level)
                                {
                                    case 7:
                                        SAMidlet.gameScreen.level = 1;
                                        break;

                                    default:
                                        SAMidlet.gameScreen.level++;
                                        break;
                                }

                                // The slide starts from rest, with rows moving up.
                                stepCounter = 0;
                                menuDirection = 0;
                                state = 4;
                                break;

                            //previous menu item
                            case -1:
                                // Up wraps 1 to 7, and the rows slide down.
                                switch (SAMidlet.gameScreen.level)
                                {
                                    case 1:
                                        SAMidlet.gameScreen.level = 7;
                                        break;

                                    default:
                                        SAMidlet.gameScreen.level--;
                                        break;
                                }

                                stepCounter = 0;
                                menuDirection = 1;
                                state = 4;
                                break;

                        }
                        break;

                        //IN-GAME MENU
                    case 1:
                        // The in-game menu takes the same keys and actions as the main menu. Only
                        // the selection wrap differs, because it includes Resume at 0.
                        switch (keyCode)
                        {
                            //select
                            case -5:
                                switch (SAMidlet.gameScreen.level)
                                {
                                    //vibrate option
                                    case 4:
                                        switch (SAMidlet.gameScreen.vibrate)
                                        {
                                            case 0:
                                                SAMidlet.gameScreen.vibrate = 1;
                                                break;

                                            case 1:
                                                SAMidlet.gameScreen.vibrate = 0;
                                                break;
                                        }

                                        buildMenu();
                                        break;

                                    default:
                                        state = 5;
                                        break;
                                }
                                break;

                            //next level
                            case -4:
                                switch (SAMidlet.gameScreen.level)
                                {
                                    //level option
                                    case 2:
                                        switch (SAMidlet.mainScreen.startLevel)
                                        {
                                            case 35:
                                                SAMidlet.mainScreen.startLevel = 1;
                                                break;

                                            default:
                                                SAMidlet.mainScreen.startLevel++;
                                                break;
                                        }

                                        buildMenu();
                                        break;

                                }
                                break;

                            //previous level
                            case -3:
                                switch (SAMidlet.gameScreen.level)
                                {
                                    //level option
                                    case 2:
                                        switch (SAMidlet.mainScreen.startLevel)
                                        {
                                            case 1:
                                                SAMidlet.mainScreen.startLevel = 35;
                                                break;

                                            default:
                                                SAMidlet.mainScreen.startLevel--;
                                                break;
                                        }

                                        buildMenu();
                                        break;

                                }
                                break;

                            //next menu item
                            case -2:
                                // Down wraps 7 to 0, back to Resume.
                                switch (SAMidlet.gameScreen.level)
                                {
                                    case 7:
                                        SAMidlet.gameScreen.level = 0;
                                        break;

                                    default:
                                        SAMidlet.gameScreen.level++;
                                        break;
                                }

                                stepCounter = 0;
                                menuDirection = 0;
                                state = 4;
                                break;

                            //previous menu item
                            case -1:
                                // Up wraps 0 to 7.
                                switch (SAMidlet.gameScreen.level)
                                {
                                    case 0:
                                        SAMidlet.gameScreen.level = 7;
                                        break;

                                    default:
                                        SAMidlet.gameScreen.level--;
                                        break;
                                }

                                stepCounter = 0;
                                menuDirection = 1;
                                state = 4;
                                break;

                        }
                        break;
                }
                break;
        }
    }

    /**
     * Draws the page chosen by gameScreen.level (3 scores, 5 help, 6 about) over a black screen
     * and the background, with a Back label at the bottom.
     */
    public final void paintSubScreen()
    {
        SAMidlet.canvas.graphics.setColor(0x000000);
        SAMidlet.canvas.graphics.fillRect(0, 0, SAMidlet.screenWidth, SAMidlet.screenHeight);

        SAMidlet.gameScreen.backgroundSprite.paint(SAMidlet.canvas.graphics);

        switch (SAMidlet.gameScreen.level)
        {
            case 3:
                GameUtils.drawText("SCORES", 2, 22, SAMidlet.screenWidth, 1, 2, 0, 0, 1);
                // The list is clipped to start at y 40 and end 17 pixels above the bottom of the
                // screen.
                SAMidlet.canvas.graphics.setClip(20, 40, SAMidlet.screenWidth - 30, SAMidlet.screenHeight - 57);
                //scores
                for (scoreIndex = 0; scoreIndex < 10; scoreIndex++)
                {
                    // Ten rows 14 pixels apart, from y 45 to 171. highScoreNames and
                    // highScores need at least ten entries each.
                    GameUtils.drawText((scoreIndex + 1) + ".", 36, 45 + (scoreIndex * 14), SAMidlet.screenWidth - 30, 1, 2, 0, 0, 0);
                    GameUtils.drawText(SAMidlet.gameScreen.highScoreNames[scoreIndex], 56, 45 + (scoreIndex * 14), SAMidlet.screenWidth - 30, 1, 1, 0, 0, 0);
                    GameUtils.drawText(": " + SAMidlet.gameScreen.highScores[scoreIndex], 86, 45 + (scoreIndex * 14), SAMidlet.screenWidth - 30, 1, 1, 0, 0, 0);
                }

                break;

            case 5:
                GameUtils.drawText("HELP", 2, 22, SAMidlet.screenWidth, 2, 2, 0, 0, 1);
                SAMidlet.canvas.graphics.setClip(20, 40, SAMidlet.screenWidth, SAMidlet.screenHeight - 57);
                // helpScrollY is zero or negative, so the text moves up. At -80 the first line is
                // at y -35, outside the clip.
                GameUtils.drawText(helpText, 35, 45 + helpScrollY, SAMidlet.screenWidth - 55, 1, 2, 0, 0, 0);


                // Both arrows are drawn whatever the scroll position.
                SAMidlet.canvas.graphics.setColor(0xffffff);
                //scroll up arrow
                SAMidlet.canvas.graphics.fillTriangle(SAMidlet.screenWidth - 13, 60, SAMidlet.screenWidth - 18, 66, SAMidlet.screenWidth - 8, 66);
                //scroll down arrow
                SAMidlet.canvas.graphics.fillTriangle(SAMidlet.screenWidth - 12, SAMidlet.screenHeight - 40, SAMidlet.screenWidth - 16, SAMidlet.screenHeight - 45, SAMidlet.screenWidth - 8, SAMidlet.screenHeight - 45);
                break;

            case 6:
                GameUtils.drawText("ABOUT", 2, 22, SAMidlet.screenWidth, 2, 2, 0, 0, 1);
                SAMidlet.canvas.graphics.setClip(20, 40, SAMidlet.screenWidth, SAMidlet.screenHeight - 57);
                GameUtils.drawText(helpText, 35, 45 + helpScrollY, SAMidlet.screenWidth - 55, 1, 2, 0, 0, 0);


                SAMidlet.canvas.graphics.setColor(0xffffff);
                //scroll up arrow
                SAMidlet.canvas.graphics.fillTriangle(SAMidlet.screenWidth - 13, 60, SAMidlet.screenWidth - 18, 66, SAMidlet.screenWidth - 8, 66);
                //scroll down arrow
                SAMidlet.canvas.graphics.fillTriangle(SAMidlet.screenWidth - 12, SAMidlet.screenHeight - 40, SAMidlet.screenWidth - 16, SAMidlet.screenHeight - 45, SAMidlet.screenWidth - 8, SAMidlet.screenHeight - 45);
                break;
        }


        // The clip is set to the bottom 20 rows for the Back label.
        SAMidlet.canvas.graphics.setClip(0, SAMidlet.screenHeight - 20, SAMidlet.screenWidth, 20);
        GameUtils.drawText("Back", 5, SAMidlet.screenHeight - 10, SAMidlet.screenWidth, 1, 2, 0, 0, 0);
    }

    /**
     * Handles keys while a page is shown. Back on any page rewinds the entry slide and returns to
     * screenId 1 with the frame sliding in. menuItems still holds the rows built around this
     * page's item, so the menu reopens on it.
     */
    public final void handleSubScreenKey(int keyCode)
    {
        switch (SAMidlet.gameScreen.level)
        {
            case 3:
                switch (keyCode)
                {
                    //back
                    case -6:
                        reset();
                        state = 1;
                        SAMidlet.screenId = 1;
                        break;
                }
                break;

            case 5:
                switch (keyCode)
                {
                    //scroll up
                    case -1:
                        // Each press moves 40 only while the offset is below zero. Steps of 40
                        // from zero always land back on exactly zero, and 27 presses down reach
                        // -1080.
                        helpScrollY += helpScrollY < 0 ? 40 : 0;
                        break;

                    //scroll down
                    case -2:
                        helpScrollY -= helpScrollY > (-1080) ? 40 : 0;
                        break;


                    //back
                    case -6:
                        reset();
                        state = 1;
                        SAMidlet.screenId = 1;
                        break;
                }
                break;

            case 6:
                switch (keyCode)
                {
                    //scroll up
                    case -1:
                        // Up moves 10 at a time and down 20 at a time. Down stops at -100 after
                        // five presses, and coming back up takes ten presses.
                        helpScrollY += helpScrollY < 0 ? 10 : 0;
                        break;

                    //scroll down
                    case -2:
                        // Down stops once the offset reaches -100.
                        helpScrollY -= helpScrollY > (-100) ? 20 : 0;
                        break;


                    //back
                    case -6:
                        reset();
                        state = 1;
                        SAMidlet.screenId = 1;
                        break;
                }
                break;
        }
    }
}
