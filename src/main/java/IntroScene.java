/*
 * Runs a scripted scene as a frame-driven state machine: paint draws and also steps the animation
 * counters, while update reads keys and moves the dialogue and pointer. The scene field picks the
 * stage: a still image for the first 1800 ms, then scene 1 with a walk-in, a short animation, a
 * walk up and paired dialogue lines, then scene 5 with a timed run of poses, then scene 6 with a
 * side wipe and a pointer steered onto a hotspot. The text box helpers set answered once a box is
 * fully open, and update only advances dialogIndex after seeing that flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScene
{

    private final int STATE_INTRO;
    private final int STATE_TALK;
    private final int STATE_QUESTION;
    private final int STATE_ANSWER;
    private final int STATE_CHASE;
    private final int STATE_END;
    private final int PHASE_FIRST;
    private final int PHASE_SECOND;
    /**
     * Owning canvas; update writes its state, savedState and menu indices, sets unlocked flags,
     * and calls isAllChecked and resetMenuState on it.
     */
    MainCanvas game;
    /**
     * Stage tested by paint and update: 1 after the intro image times out, 5 once advanceDialog
     * reaches pair 52, 6 once drawScript runs past its last step.
     */
    int scene;
    /**
     * Taken in the constructor; paint compares the clock against it only while introActive is
     * true.
     */
    long startTime;
    long now;
    int elapsed;
    boolean introActive;
    BarResource archive;
    Image introImage;
    Image backgroundImage;
    Image wipeImage;
    Image spriteSheet;
    /**
     * Walk-cycle frame for drawWalkRight and drawWalkUp, stepped every third call and wrapped from
     * 4 back to 0.
     */
    int blinkFrame;
    /**
     * Counter shared by drawIntroAnim, which counts to 10 before stepping, and drawPlayerSprite,
     * which uses it as a 0 to 3 pulse phase.
     */
    int subFrame;
    int tickCount;
    /**
     * Growth step of the open text box, 0 to 2; reset to 0 whenever the dialogue moves to the next
     * pair, so the panel opens again.
     */
    int sequenceStep;
    /**
     * Call counter for drawScript; a step advances once it passes 3.
     */
    int frameTick;
    /**
     * Picks the text box in scene 1: 2 for the left box, 3 for the right one, any other value
     * draws neither.
     */
    int subState;
    /**
     * Pointer look in scene 6: 1 for the plain finger, 2 while over the hotspot.
     */
    int cursorMode;
    int scriptStep;
    int animStep;
    /**
     * Set by drawIntroAnim on its second step; paint then leaves the intro animation branch of
     * scene 1.
     */
    boolean textDone;
    /**
     * Index of the first line of the shown pair; the second line is dialogIndex + 1, so the value
     * stays even.
     */
    int dialogIndex;
    int textLine;
    /**
     * Frames of the side wipe drawn so far; the bars stop after 6.
     */
    int wipeCount;
    /**
     * Width of each black side bar, from 85 down by 15 per frame: 85, 70, 55, 40, 25, 10. At 85
     * the bars cover x 0 to 85 and 91 to 176, leaving a 6-px gap.
     */
    int wipeWidth;
    /**
     * Left x of the dialogue text, set by advanceDialog to clear the portrait frame of the chosen
     * box.
     */
    int textX;
    /**
     * Detective position; starts at x 0, y 130, grows in x during the walk right and shrinks in y
     * during the walk up.
     */
    int posX;
    int posY;
    /**
     * Pointer position in scene 6, starting at 75, 85 and kept within x 0 to 160 and y 30 to 157
     * by update.
     */
    int penX;
    int penY;
    /**
     * True once a text box has reached full width; update takes the confirm key for the dialogue
     * only then.
     */
    boolean answered;
    /**
     * Set when the hotspot is confirmed in scene 6, so paint draws the left text box there.
     */
    boolean clueFound;
    /**
     * Dialogue text read in consecutive pairs, one pair per text box, starting at dialogIndex.
     */
    String dialogLines[] = {
        "\u60a8\u627e\u54ea\u4f4d\uff1f", "", "\u6211\u662f\u80e1\u4fa6\u63a2\uff0c\u56e0\u4e3a\u5706", "\u73af\u5957\u5706\u73af\u5a31\u4e50\u57ce\u7684\u6848", "\u4ef6\uff0c\u6211\u6765\u4f60\u8fd9\u91cc\u8c03\u67e5", "\u4e00\u4e0b\u60c5\u51b5\u3002", "\u597d\u7684\uff0c\u6211\u6709\u77e5\u9053\u7684\u4e00", "\u5b9a\u544a\u8bc9\u4fa6\u63a2\u5148\u751f\u3002 ", "\u597d\u50cf\u771f\u7530\u5148\u751f\u4e0d\u662f\u4e2d", "\u56fd\u4eba\uff1f", "\u662f\u7684\uff0c\u4ed6\u662f\u65e5\u672c\u4eba\uff0c", "\u771f\u7530\u5148\u751f\u662f\u4e00\u6b21\u6765\u4e2d", 
        "\u56fd\u65c5\u6e38\u65f6\u8ba4\u8bc6\u4e86\u503e\u57ce", "\uff0c\u7136\u540e\u4ed6\u653e\u5f03\u4e86\u65e5\u672c", "\u7684\u5de5\u4f5c\u548c\u751f\u6d3b\u6765\u5230\u4e2d", "\u56fd\u505a\u8d77\u4e86\u57ce\u7ba1\u961f\u961f\u957f\u3002", "\u54e6\uff0c\u80fd\u5426\u7ed9\u6211\u8bb2\u4e00\u4e0b", "\u6848\u53d1\u4e4b\u524d\u4f60\u6240\u77e5\u9053\u7684", "\u60c5\u51b5\u3002", "", "\u6848\u53d1\u524d\u6211\u4eec\u90fd\u542c\u8bf4\u738b", "\u7ecf\u7406\u56e0\u4e3a\u62d6\u6b20\u5de5\u94b1\uff0c", "\u7ec4\u7ec7\u5a31\u4e50\u57ce\u7684\u5de5\u4eba\u5b9a", 
        "\u4e8e\u67d0\u6708\u67d0\u65e5\u641e\u7f62\u5de5\u3002 ", "\u597d\u50cf\u8fd8\u542c\u6211\u5bb6\u4e3b\u4eba\u8bf4", "\u8c22\u65e0\u6b22\u51c6\u5907\u5728\u7f62\u5de5\u90a3", "\u5929\u53bb\u95f9\u4e8b\uff0c\u4f46\u662f\u6ca1\u60f3", "\u5230\u5374\u53d1\u751f\u4e86\u547d\u6848\u3002", "\u771f\u7530\u5148\u751f\u600e\u4e48\u77e5\u9053\u90a3", "\u5929\u8c22\u65e0\u6b22\u5c06\u53bb\u95f9\u4e8b\uff1f", "\u8fd9\u4e2a\u6211\u4e5f\u4e0d\u592a\u6e05\u695a\uff0c", "\u4e0d\u8fc7\u5728\u4e8b\u53d1\u524d\u6211\u5bb6\u4e3b", 
        "\u4eba\u5012\u662f\u86ee\u5173\u6ce8\u8c22\u65e0\u6b22", "\u7684\u4e00\u4e3e\u4e00\u52a8\u7684\u3002", "\u5f20\u6606\u4ed1\u600e\u4e48\u4f1a\u6210\u4e3a\u771f", "\u7530\u5148\u751f\u7684\u52a9\u624b\u7684\u5462\uff1f", "\u5728\u53bb\u5e74\u7684\u4e00\u6b21\u57ce\u7ba1\u6d3b", "\u52a8\u4e2d\u6211\u5bb6\u4e3b\u4eba\u6551\u4e86\u6606", "\u4ed1\uff0c\u4ece\u6b64\u6606\u4ed1\u5c31\u8ddf\u968f", "\u4e86\u6211\u5bb6\u4e3b\u4eba\uff0c\u505a\u4e86\u52a9", "\u624b\u3002\u6606\u4ed1\u8fd9\u4e2a\u4eba\u8fd8\u662f", 
        "\u633a\u77e5\u6069\u56fe\u62a5\u7684\uff0c\u5bf9\u6211", "\u5bb6\u4e3b\u4eba\u8a00\u542c\u8ba1\u4ece\uff0c\u6709", "\u65f6\u5019\u6211\u5bb6\u4e3b\u4eba\u8981\u662f\u751f", "\u75c5\u4e86\uff0c\u90fd\u662f\u6606\u4ed1\u4ee3\u4e3b", "\u4eba\u53bb\u57ce\u7ba1\u6267\u6cd5\u7684\uff0c\u771f", "\u4e0d\u6562\u76f8\u4fe1\u4ed6\u4f1a\u6740\u4eba\uff01", "", "\u54e6\uff0c\u4e86\u89e3\u4e86\uff0c\u6211\u53ef\u4ee5", "\u8fdb\u623f\u95f4\u770b\u770b\u561b\uff1f", "\u53ef\u4ee5\uff0c\u8ddf\u6211\u6765\uff01", "", "\u770b\u6837\u5b50\u5728\u771f\u7530\u5c4b\u5185\u6ca1", 
        "\u6709\u4ec0\u4e48\u7ebf\u7d22\u4e86\uff0c\u5475\u5475", "\uff0c\u4ece\u7ba1\u5bb6\u90a3\u91cc\u5f97\u6765\u7684", "\u7ebf\u7d22\u5df2\u7ecf\u591f\u7528\u4e86\u3002"
    };
    
    /**
     * Draws one frame and, through the helpers it calls, also advances timers and positions, so
     * the frame rate sets the animation speed. The scene tests are separate ifs, not an else
     * chain, so the frame on which the intro times out already draws scene 1 over the intro image.
     */
    public void paint(Graphics graphics)
    {
        if(introActive){
            graphics.drawImage(introImage, 0, 0, 0);
            now = System.currentTimeMillis();
            // Wall-clock time since construction; after 1800 ms the scene becomes 1 and the intro
            // image is no longer drawn.
            elapsed = (int)(now - startTime);
            if(elapsed > 1800)
            {
                scene = 1;
                introActive = false;
            }
        }
        // Scene 1 picks its stage each frame from posX, textDone and posY: walk right until posX
        // reaches 72, play drawIntroAnim until textDone, then walk up while posY is still 85 or
        // more, and only then show the dialogue boxes.
        if(scene == 1)
        {
            graphics.drawImage(backgroundImage, 0, 0, 0);
            // posX starts at 0 and drawWalkRight adds 2 per frame, so this walk lasts 36 frames.
            if(posX < 72)
            {
                SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x56, 0, 17, 35, 69, 45);
                drawWalkRight(graphics);
            } else
            if(!textDone)
            {
                SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 48, 14, 24, posX, posY);
                drawIntroAnim(graphics);
            } else
            if(posY < 85)
            {
                SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
                SpriteUtil.drawSpriteRect(graphics, spriteSheet, 16, 0, 17, 28, 71, 65);
                SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 48, 14, 24, posX, posY);
                // subState 4, set by pair 52, matches neither test here, so no box is drawn.
                if(subState == 2)
                    drawTextBox(graphics, 0);
                else
                if(subState == 3)
                    drawTextBoxRight(graphics, 0x2000);
            } else
            {
                // posY starts at 130 and drawWalkUp takes 2 per frame, so after 23 frames it
                // reaches 84 and the dialogue branch above takes over.
                SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
                SpriteUtil.drawSpriteRect(graphics, spriteSheet, 16, 0, 17, 28, 71, 65);
                drawWalkUp(graphics);
                // Selects the right text box, so the first pair appears as soon as the walk ends.
                subState = 3;
            }
        }
        // Scene 5 redraws the background and one step of drawScript, which switches to scene 6
        // after its last step.
        if(scene == 5)
        {
            graphics.drawImage(backgroundImage, 0, 0, 0);
            drawScript(graphics);
        }
        if(scene == 6)
        {
            graphics.drawImage(wipeImage, 0, 0, 0);
            // For the first 6 frames two black bars cover the sides and shrink by 15 px each
            // frame, uncovering the image from the middle out; only afterwards do the text box and
            // pointer appear.
            if(wipeCount < 6)
            {
                graphics.setColor(0, 0, 0);
                // Each bar spans y 30 to 178; the second is placed against the 176-px screen
                // width.
                graphics.fillRect(0, 30, wipeWidth, 148);
                graphics.fillRect(176 - wipeWidth, 30, wipeWidth, 148);
                wipeCount++;
                wipeWidth -= 15;
            } else
            {
                if(clueFound)
                    drawTextBox(graphics, 0);
                // The pointer is hidden while a text box waits for confirmation.
                if(!answered)
                    drawPlayerSprite(graphics);
            }
        }
    }

    /**
     * Reads the keys once per frame. Actions react only to presses made this frame, while pointer
     * moves use held keys, so holding a direction keeps the pointer moving 8 px each frame.
     */
    public void update()
    {
        // Only acts while no panel waits for confirmation. Records this stage and the current
        // menuIndex in game, then opens the save menu with menuIndex 0.
        if(MainCanvas.isPressedThisFrame(MainCanvas.KEY_SOFT_LEFT) && !answered)
        {
            game.state = MainCanvas.STATE_SAVE;
            game.savedState = MainCanvas.STATE_DEDUCTION;
            game.savedMenuIndex = game.menuIndex;
            game.menuIndex = 0;
        }
        
        if(scene == 1)
            {
                // In scene 1 the confirm key is taken only after a box is fully open; it moves to
                // the next pair and restarts the panel at step 0.
                if(answered && MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO))
                {
                    dialogIndex += 2;
                    answered = false;
                    sequenceStep = 0;
                }
            }
        
        if(scene == 6)
        {
            
            // Bounds are tested before each move, so a step can overshoot; e.g. penY 33 minus 8
            // gives 25, which the clamp below pulls back to 30.
            if(MainCanvas.isHeld(MainCanvas.UP_COMBO) && penY > 30)
                penY -= 8;
            
            if(MainCanvas.isHeld(MainCanvas.DOWN_COMBO) && penY < 157)
                penY += 8;

            if(MainCanvas.isHeld(MainCanvas.LEFT_COMBO) && penX > 0)
                penX -= 8;
            
            if(MainCanvas.isHeld(MainCanvas.RIGHT_COMBO) && penX < 160)
                penX += 8;
            
            // Clamp keeps the pointer within x 0 to 160 and y 30 to 157.
            if(penY < 30)
            	penY = 30;
            else if(penY > 157)
            	penY = 157;
            
            if(penX > 160)
            	penX = 160;
            else if(penX < 0)
            	penX = 0;
            
            if(answered)
            {
                if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO))
                {
                    // Pairs advance by 2 up to 56; the hotspot sets 52, so two presses reach 56.
                    if(dialogIndex < 56)
                    {
                        dialogIndex += 2;
                        sequenceStep = 0;
                    }
                    
                    // At 56 the scene is finished: it sets unlocked flag 2, then goes to the
                    // result state if isAllChecked is true, otherwise back to the select state
                    // with no box chosen and the clue flag cleared.
                    if(dialogIndex == 56)
                    {
                        
                        game.unlocked[2] = true;
                        
                        if(game.isAllChecked())
                        {
                            game.state = MainCanvas.STATE_RESULT;
                        } else 
                        {
                            subState = 4;
                            clueFound = false;            
                            game.state = MainCanvas.STATE_SELECT;
                            game.resetMenuState();
                        } 
                    } 
                }
            } else
            if(SpriteUtil.rectsOverlap(penX, penY, 6, 6, 165, 91, 11, 37))
            {
                // Reached when the pointer's 6 by 6 box overlaps the rectangle at x 165, y 91, 11
                // by 37; with penX capped at 160 the box's right edge reaches 166, so the hotspot
                // can be touched.
                cursorMode = 2;
                if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO))
                {
                    System.out.println("aasasasasasa");
                    clueFound = true;
                    subState = 2;
                    // Confirming jumps to the last two pairs, 52 and 54, which are shown in the
                    // left-hand text box.
                    dialogIndex = 52;
                }
            } else
            {
                // Away from the hotspot the plain pointer is shown.
                cursorMode = 1;
            }
        }
    }

    public void advanceDialog()
    {
        // Maps a pair index to a panel and a text x. Left text box pairs (subState 2) start text
        // at 50, right of the 47-px frame at x 0. Right box pairs (subState 3) start at 15, left of
        // the frame at x 132. Pair 52 also hands over to scene 5. Odd or unlisted indices change
        // nothing.
        switch(dialogIndex)
        {
        case 52:
            textX = 50;
            // subState 4 matches neither box test in paint's scene 1 branch.
            subState = 4;
            scene = 5;
            break;

        case 2:
        case 4:
        case 8:
        case 16:
        case 18:
        case 28:
        case 34:
        case 48:
            textX = 50;
            subState = 2;
            break;

        case 6:
        case 10:
        case 12:
        case 14:
        case 20:
        case 22:
        case 24:
        case 26:
        case 30:
        case 32:
        case 36:
        case 38:
        case 40:
        case 42:
        case 44:
        case 46:
        case 50:
            textX = 15;
            subState = 3;
            break;
        }
    }

    /**
     * Plays five fixed poses, steps 0 to 4, each for 4 calls, since frameTick counts 1 to 4 before
     * the step advances. The 21st call reaches the default branch, which only sets scene 6 and
     * draws nothing.
     */
    public void drawScript(Graphics graphics)
    {
        switch(scriptStep)
        {

        case 0:
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 34, 0, 11, 27, 75, 65);
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 48, 14, 24, posX, posY);
            break;

        case 1:
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 46, 0, 17, 28, 71, 65);
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 48, 14, 24, posX, posY);
            break;

        case 2:
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 64, 0, 17, 28, 72, 56);
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
            // From step 2 the detective is drawn at fixed heights, 65 then 50, instead of posY.
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 24, 48, 15, 24, posX, 65);
            break;

        case 3:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 48, 14, 24, posX, 50);
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
            break;

        case 4:
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x56, 0, 17, 35, 69, 45);
            break;

        default:
            scene = 6;
            break;
        }
        frameTick++;
        if(frameTick > 3)
        {
            scriptStep++;
            frameTick = 0;
        }
    }

    public void drawDialogText(Graphics graphics, int x)
    {
        // Only the first call draws a single line; textLine is never reset here. Every later call
        // draws both lines at x, 15 px apart.
        switch(textLine)
        {
        case 0:
            graphics.setColor(0, 74, 128);
            // With anchor 0 the text is placed by its top-left corner; y 174 and 189 fall inside
            // the 50-px box that starts at y 158.
            graphics.drawString(dialogLines[dialogIndex], x, 174, 0);
            textLine++;
            break;

        case 1:
            graphics.setColor(0, 74, 128);
            graphics.drawString(dialogLines[dialogIndex], x, 174, 0);
            graphics.drawString(dialogLines[dialogIndex + 1], x, 189, 0);
            break;
        }
    }

    /**
     * Opens the mirrored panel over three calls: widths 58, 117 and 176 at x 118, 59 and 0, so its
     * right edge stays at x 176 while it grows left. Step 2 repeats on every later call, setting
     * answered and drawing the text, until update resets sequenceStep.
     */
    public void drawTextBoxRight(Graphics graphics, int i)
    {
        switch(sequenceStep)
        {

        case 0:
            SpriteUtil.drawSpriteRegion(graphics, MainCanvas.textBoxImage, 0, 0, 58, 50, SpriteUtil.TRANS_MIRROR, 118, 158);
            sequenceStep++;
            break;

        case 1:
            SpriteUtil.drawSpriteRegion(graphics, MainCanvas.textBoxImage, 0, 0, 117, 50, SpriteUtil.TRANS_MIRROR, 59, 158);
            sequenceStep++;
            break;

        case 2:
            SpriteUtil.drawSpriteRegion(graphics, MainCanvas.textBoxImage, 0, 0, 176, 50, SpriteUtil.TRANS_MIRROR, 0, 158);
            answered = true;
            drawDialogText(graphics, textX);
            break;
        }
        // The portrait frame is drawn after the panel on every call, so it stays on top at x 132.
        SpriteUtil.drawSpriteRect(graphics, MainCanvas.imgSlotFrames, 
                0x33, 0, 45, 50, 132, 158);
    }

    public void drawTextBox(Graphics graphics, int i)
    {
        // Uses the same three widths as drawTextBoxRight, but is anchored at x 0, so the panel
        // grows from the left.
        switch(sequenceStep)
        {

        case 0:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.textBoxImage, 0, 0, 58, 50, 0, 158);
            sequenceStep++;
            break;

        case 1:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.textBoxImage, 0, 0, 117, 50, 0, 158);
            sequenceStep++;
            break;

        case 2:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.textBoxImage, 0, 0, 176, 50, 0, 158);
            // answered is set on each call at full width, which lets update take the confirm key.
            answered = true;
            drawDialogText(graphics, textX);
            break;
        }
        // Frame at x 0, drawn last so the panel does not cover it.
        SpriteUtil.drawSpriteRect(graphics, MainCanvas.imgSlotFrames, 
                99, 0, 47, 50, 0, 158);
    }

    /**
     * Two poses, each held for 11 calls, since subFrame counts 1 to 11 before animStep advances.
     * The first call on step 1 sets textDone, so paint leaves this branch on the next frame and
     * subFrame is left at 1.
     */
    public void drawIntroAnim(Graphics graphics)
    {
        switch(animStep)
        {

        case 0:
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0, 0, 15, 28, 71, 56);
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
            break;

        case 1:
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 0x69, 0, 13, 41, 69, 45);
            SpriteUtil.drawSpriteRect(graphics, spriteSheet, 16, 0, 17, 28, 71, 65);
            textDone = true;
            break;
        }
        subFrame++;
        if(subFrame > 10)
        {
            animStep++;
            subFrame = 0;
        }
    }

    /**
     * Mode 1 draws the plain finger. Mode 2 pulses over a four-call cycle: two calls with the
     * larger 23 by 30 frame shifted 3 px left and 4 px up, then two with the plain frame, after
     * which subFrame returns to 0. subFrame is the counter drawIntroAnim also steps.
     */
    public void drawPlayerSprite(Graphics graphics)
    {
        switch(cursorMode)
        {
        case 1:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.fingerSprite, 0, 0, 16, 21, penX, penY);
            break;

        case 2:
            switch(subFrame)
            {

            case 0:
            case 1:
                SpriteUtil.drawSpriteRect(graphics, MainCanvas.fingerSprite, 16, 0, 23, 30, penX - 3, penY - 4);
                subFrame++;
                return;

            case 2:
                SpriteUtil.drawSpriteRect(graphics, MainCanvas.fingerSprite, 0, 0, 16, 21, penX, penY);
                subFrame++;
                return;

            case 3:
                SpriteUtil.drawSpriteRect(graphics, MainCanvas.fingerSprite, 0, 0, 16, 21, penX, penY);
                subFrame = 0;
                return;
            }
            break;
        }
    }

    /**
     * Loads the four scene images from one archive by index 0 to 3. Any exception is swallowed:
     * images read before the failure are kept and the rest stay null.
     */
    public void loadImages()
    {
        try
        {
        	archive = new BarResource("/image/zhenTian/zhentian.bar");
        	introImage = archive.getImage(0);
        	backgroundImage = archive.getImage(1);
        	wipeImage = archive.getImage(2);
        	spriteSheet = archive.getImage(3);
        }
        catch (Exception e) { }
    }

    /**
     * Starts with the intro image shown, the detective at 0, 130 and the pointer at 75, 85.
     */
    public IntroScene(MainCanvas game)
    {
        
        STATE_INTRO = 1;
        STATE_TALK = 2;
        STATE_QUESTION = 3;
        STATE_ANSWER = 4;
        STATE_CHASE = 5;
        STATE_END = 6;
        PHASE_FIRST = 1;
        PHASE_SECOND = 2;
        this.game = game;
        posY = 130;
        introActive = true;
        textX = 15;
        wipeWidth = 85;
        penX = 75;
        penY = 85;
        cursorMode = 1;
        loadImages();
        // The clock is read after loadImages, so the 1800 ms intro time does not include loading.
        startTime = System.currentTimeMillis();
    }
    
    /**
     * Case 4 resets blinkFrame and falls through to case 0, giving a four-frame cycle in which
     * frame 3 reuses frame 1's region. tickCount counts 1 to 3 before the frame advances, so each
     * frame is held for 3 calls and one cycle takes 12; the 36-call walk makes three cycles.
     */
    public void drawWalkRight(Graphics graphics)
    {
        switch(blinkFrame)
        {
        case 4:
            blinkFrame = 0;
        case 0:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 72, 15, 23, posX, posY);
            break;

        case 1:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 48, 72, 15, 23, posX, posY);
            break;

        case 2:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 24, 72, 16, 23, posX, posY);
            break;

        case 3:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 48, 72, 15, 23, posX, posY);
            break;
        }
        tickCount++;
        if(tickCount > 2)
        {
            blinkFrame++;
            tickCount = 0;
        }
        // posX moves on every call, whatever frame is shown.
        posX += 2;
    }
    
    public void drawWalkUp(Graphics graphics)
    {
        // Same wrap and 3-call timing as drawWalkRight, but here the figure moves up 2 px per call.
        switch(blinkFrame)
        {
        case 4:
            blinkFrame = 0;
        case 0:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 24, 48, 15, 24, posX, posY);
            break;

        case 1:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 48, 14, 24, posX, posY);
            break;

        case 2:
            // This wider 16-px frame is drawn 1 px further left than the others.
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 48, 48, 16, 23, posX - 1, posY);
            break;

        case 3:
            SpriteUtil.drawSpriteRect(graphics, MainCanvas.detectiveSprite, 0, 48, 14, 24, posX, posY);
            break;
        }
        tickCount++;
        if(tickCount > 2)
        {
            blinkFrame++;
            tickCount = 0;
        }
        posY -= 2;
    }
    
    
}
