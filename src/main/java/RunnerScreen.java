/*
 * Runs the treadmill mini-game for MainCanvas, with all art read from one bar resource at
 * construction. paint both draws and advances most animation, including the intro curtains,
 * message panels, arrow and runner motion and the run timer, while update reads keys and switches
 * phases. A message opens when paused and messageIndex are set; paint widens the panel and, once
 * its text is drawn, sets actionPending, and only then does update react to the action key.
 * Stepping onto the treadmill starts a run, reaching the goal shows the scrolling ending, and
 * running out of time offers continue or return.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for the treadmill mini-game. gameState is STATE_ROOM (walking the room), STATE_RUNNING or
 * STATE_ENDING (ending text). Both paint and update run once per frame and share the counters
 * below.
 */
public class RunnerScreen {

   /**
    * Owner screen; update writes its state, menu index and unlocked flags to hand control back.
    */
   MainCanvas core;
   BarResource resources;

   Image backgroundImage;
   Image retryIcon;
   Image panelImage;
   Image overlayImage;
   Image runnerImage;
   Image arrowImage;
   Image arrowImageAlt;
   Image buttonImage;
   Image timeLabelImage;
   Image timeBarImage;
   Image spinnerImage;
   Image bonusImage;
   Image menuIcon;
   Image buttonSheet;
   Image effectImage;
   Image effectOverlay;

   /**
    * Room position of the walking player, kept within 0..160 horizontally and 30..157 vertically
    * by update.
    */
   int playerX;
   int playerY;
   int runnerX;
   int runnerY;
   /**
    * Left edge of the moving arrow; drawArrow adds to it each frame, update caps it per arrow
    * frame and resetArrow returns it to 15.
    */
   int arrowX;
   /**
    * Size of the current arrow frame, set in drawArrow and used by update's hit test, so the test
    * uses the size from the last painted frame.
    */
   int arrowWidth;
   int arrowHeight;
   /**
    * Y of the rising score text: it starts at 40, drops by 2 per frame and is reset after being
    * drawn at 14, so the text shows for 14 frames.
    */
   int popupY;
   /**
    * Width of the time bar, derived from elapsedTicks in paint; passing 95 ends the run.
    */
   int timeBarLength;
   /**
    * Width of the distance bar; onArrowHit grows it and a value above 95 triggers the ending.
    */
   int distance;
   /**
    * Baseline of the first ending line, starting at 178 below the visible band and moving up one
    * pixel per frame.
    */
   int scrollY;
   /**
    * Tick after which drawRunner adds the extra sprite beside the runner; picked anew whenever a
    * run starts.
    */
   int bonusTime;
   /**
    * Frames painted during an unfinished run; it sets arrow speed, runner frame rate, hit value
    * and the time bar.
    */
   int elapsedTicks;

   /**
    * paused means a message panel is up; actionPending means its text is fully drawn and update
    * may take the action key. In the room a true actionPending also hides the player.
    */
   boolean paused;
   boolean actionPending;
   boolean arrowReset;
   boolean arrowFlipped;
   boolean introActive;

   /**
    * Set each room frame while the player overlaps the treadmill or the retry icon, and read in
    * the same frame when the action key is pressed.
    */
   boolean pendingSelect;
   boolean retryRequested;
   /**
    * retryAvailable shows the retry icon and is set when a run outside record mode is abandoned;
    * retryChosen and resultPending tell update which room message is waiting.
    */
   boolean retryAvailable;
   boolean retryChosen;
   boolean resultPending;

   boolean scorePopupShown;
   /**
    * Set once the retry is taken; it changes the treadmill message, the hit reward and the popup
    * text.
    */
   boolean inRecordMode;

   /**
    * Starts at 0, so only the intro is drawn until paint switches it to STATE_ROOM.
    */
   int gameState;
   final static int STATE_ROOM = 1;
   final static int STATE_RUNNING = 2;
   final static int STATE_PLAY_BONUS = 1;
   final static int STATE_RESULT = 2;
   final static int STATE_ENDING = 3;

   /**
    * 1 draws the player normally and 2 makes it blink over a hotspot; the initial 0 draws nothing.
    */
   int hitState;
   int arrowFrame;
   int runnerFrame;
   int menuAnimStep;
   int spriteStep;
   /**
    * introStep counts curtain frames; introBarWidth shrinks by 15 from 88 each frame, so the bars
    * are 88, 73, 58, 43, 28 and 13 wide before the room shows.
    */
   int introStep;
   int introBarWidth;
   int textStep;
   /**
    * Index of the first line of the open message; messages come in pairs, and every value set in
    * this code is even.
    */
   int messageIndex;
   int idleTicks;
   /**
    * Choice on the last timeout message: 0 is continue and 1 is return; left and right wrap
    * between them.
    */
   int selectedButton;
   int frameCounter;
   int animCounter;
   int spinCycle;
   int messageX;

   long now;
   long unusedStamp;
   long frameStart;
   long lastTick;

   boolean finished;

   /**
    * Read in pairs by drawMessage as messageIndex and messageIndex + 1; pair 14 is blank so the
    * continue and return labels fill the panel.
    */
   String[] messageTexts;
   /**
    * Lines of the ending text, drawn 18 pixels apart by drawEndingText.
    */
   String[] recordLines;

   public RunnerScreen(MainCanvas core) {
      this.messageTexts = new String[]{"呀哈～一台跑步机，", "嘿嘿，试一下！", "啊，逃命牌运动鞋，", "一双神奇的鞋子！",  "嘿嘿，再试一下！", "", "哈哈，以30万公里", "的速度回到了过去。",
                                                   "调查完毕，唉～", "跑得真累", "啊，郁闷，怎么跑", "了半天什么都发现，", "要不继续跑，还是", "返回房间找找线索?", " ", " "};
      this.recordLines = new String[]{"原来昆仑曾经两次回到过去：",
                                                    "一次就是张昆仑看到了倾城和",
                                                    "无欢的小时候的恩怨;",
                                                    "第二次就是他在那次大战的军",
                                                    "队里找到了一个一摸一样的馒",
                                                    "头带回来。"};
      // Left edge for message text, clear of the 47-pixel frame drawn at the panel's left.
      messageX = 50;
      timeBarLength = 0;
      distance = 0;
      popupY = 40;
      arrowX = 15;
      scrollY = 178;
      runnerX = 65;
      runnerY = 77;
      playerX = 70;
      playerY = 80;
      introActive = true;
      introBarWidth = 88;
      this.core = core;
      this.loadImages();
   }

   /**
    * Called from paint right after drawArrow, and acts only once update has capped the arrow. It
    * sends the arrow back to the left with a new random frame, which also picks the scoring key: 0
    * up, 1 down, 2 left, 3 right.
    */
   public void resetArrow() {
      if(this.arrowReset) {
         this.arrowFlipped = false;
         this.arrowX = 15;
         this.arrowReset = false;
         this.arrowFrame = SpriteUtil.randomInRange(0, 3);
      }

   }

   /**
    * Draws the intro, the room, the run or the ending by gameState; the checks run in sequence, so
    * a phase changed earlier in the call is drawn in the same frame.
    */
   public void paint(Graphics g) {
      if(this.introActive) {
         SpriteUtil.drawSpriteRect(g, this.backgroundImage, 0, 0, 176, 208, 0, 0);
         // Two black bars cover the 30..178 band from both edges and narrow each frame.
         if(this.introStep < 6) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 30, this.introBarWidth, 148);
            g.fillRect(176 - this.introBarWidth, 30, this.introBarWidth, 148);
            ++this.introStep;
            this.introBarWidth -= 15;
         } else {
            this.gameState = STATE_ROOM;
            this.introActive = false;
            this.introStep = 0;
         }
      }

      if(this.gameState == STATE_ROOM) {
         SpriteUtil.drawSpriteRect(g, this.backgroundImage, 0, 0, 176, 208, 0, 0);
         if(this.retryAvailable) {
            SpriteUtil.drawSpriteRect(g, this.retryIcon, 0, 0, 16, 10, 72, 146);
         }

         if(this.paused) {
            this.drawPlayerPanel(g);
            // Message 2 is the one opened by taking the retry, and only it gets the extra effect
            // picture.
            if(this.messageIndex == 2) {
               SpriteUtil.drawSpriteRect(g, this.effectImage, 0, 0, 80, 80, 48, 64);
               g.drawImage(this.effectOverlay, 64, 82, 0);
            }
         }

         // While a message waits for the action key the player is not drawn.
         if(!this.actionPending) {
            this.drawPlayer(g);
         }
      }

      if(this.gameState == STATE_RUNNING) {
         SpriteUtil.drawSpriteRect(g, MainCanvas.panelSprite, 0, 0, 176, 208, 0, 0);
         SpriteUtil.drawSpriteRect(g, this.overlayImage, 0, 0, 176, 208, 0, 0);
         SpriteUtil.drawSpriteRect(g, this.panelImage, 0, 0, 98, 66, 39, 87);
         SpriteUtil.drawSpriteRect(g, this.buttonImage, 0, 0, 38, 38, 124, 13);
         if(!this.finished) {
            this.drawRunner(g);
            this.drawArrow(g);
            this.resetArrow();
            // Example: 1800 ticks give 1800 * 95 / 3600 = 47 pixels. The bar first exceeds 95 at
            // tick 3638, which ends the run and opens message 10.
            ++this.elapsedTicks;
            this.timeBarLength = this.elapsedTicks * 95 / 3600;
            if(this.timeBarLength > 95) {
               this.finished = true;
               this.paused = true;
               this.messageIndex = 10;
            }

            // Reaching the goal starts the ending with message 6; the ending block below is drawn
            // in this same call.
            if(this.distance > 95) {
               this.gameState = STATE_ENDING;
               this.paused = true;
               this.messageIndex = 6;
            }

            this.drawTimeAndSpeed(g);
            g.setColor(255, 255, 255);
            g.drawString("时间", 9, 167, 0);
            g.drawString("速度", 9, 184, 0);
            g.drawString("3分钟", 134, 167, 0);
            g.drawString("30光年", 134, 186, 0);
         } else {
            // After the timeout the runner stands still on the sheet frame at x 152, and only the
            // spinner moves.
            SpriteUtil.drawSpriteRect(g, this.runnerImage, 152, 0, 38, 65, this.runnerX, this.runnerY);
            this.drawSpinner(g);
            this.drawTimeAndSpeed(g);
            if(this.paused) {
               this.drawPlayerPanel(g);
               SpriteUtil.drawSpriteRect(g, MainCanvas.textBoxImage, 0, 0, 48, 50, 0, 158);
               SpriteUtil.drawSpriteRect(g, this.menuIcon, 0, 0, 47, 50, 0, 158);
               if(this.messageIndex == 14) {
                  g.drawString("继续", 70, 183, 0);
                  g.drawString("返回", 113, 183, 0);
                  // The selected button is drawn from x 34 of buttonSheet, the other from x 0.
                  if(this.selectedButton == 0) {
                     SpriteUtil.drawSpriteRect(g, this.buttonSheet, 34, 0, 34, 18, 67, 180);
                     SpriteUtil.drawSpriteRect(g, this.buttonSheet, 0, 0, 34, 18, 110, 180);
                  } else if(this.selectedButton == 1) {
                     SpriteUtil.drawSpriteRect(g, this.buttonSheet, 0, 0, 34, 18, 67, 180);
                     SpriteUtil.drawSpriteRect(g, this.buttonSheet, 34, 0, 34, 18, 110, 180);
                  }
               }
            }
         }
      }

      if(this.gameState == STATE_ENDING) {
         g.drawImage(MainCanvas.panelSprite, 0, 0, 0);
         if(this.paused) {
            this.drawPlayerPanel(g);
         } else {
            this.drawEndingText(g);
            // Starting at 178, scrollY passes -60 after 239 frames, when the last of the six lines
            // sits just above the visible band.
            if(this.scrollY < -60) {
               this.messageIndex = 8;
               this.paused = true;
            }
         }
      }

   }

   /**
    * Reads keys once per frame for the current phase; most branches act only on
    * isPressedThisFrame, so a held key triggers once.
    */
   public void update() {
      // The left soft key opens the save screen unless a drawn message is waiting for the action
      // key; the stored state and menu index let MainCanvas come back here.
      if(MainCanvas.isPressedThisFrame(MainCanvas.KEY_SOFT_LEFT) && !this.actionPending) {
         this.core.state = MainCanvas.STATE_SAVE;
         this.core.savedState = MainCanvas.STATE_RUNNER;
         this.core.savedMenuIndex = this.core.menuIndex;
         this.core.menuIndex = 0;
      }

      if(this.gameState == STATE_ROOM) {
         if(!this.paused) {
            // Bounds are tested before the move, so a step can overshoot, e.g. 31 - 8 = 23; the
            // clamps below pull it back to 30.
            if(MainCanvas.isHeld(MainCanvas.UP_COMBO) && this.playerY > 30) {
               this.playerY -= 8;
            }

            if(MainCanvas.isHeld(MainCanvas.DOWN_COMBO) && this.playerY < 157) {
               this.playerY += 8;
            }

            if(MainCanvas.isHeld(MainCanvas.LEFT_COMBO) && this.playerX > 0) {
               this.playerX -= 8;
            }

            if(MainCanvas.isHeld(MainCanvas.RIGHT_COMBO) && this.playerX < 160) {
               this.playerX += 8;
            }

            if(this.playerY < 30) {
               this.playerY = 30;
            } else if(this.playerY > 157) {
               this.playerY = 157;
            }

            if(this.playerX > 160) {
               this.playerX = 160;
            } else if(this.playerX < 0) {
               this.playerX = 0;
            }

            // The 6x6 box is tested against the same rectangle the retry icon is drawn in, so
            // touching the icon counts only while retryAvailable. Both requests hold only while the
            // player stands on their spot.
            this.retryRequested = false;
            this.pendingSelect = false;
            if(SpriteUtil.rectsOverlap(this.playerX, this.playerY, 6, 6, 72, 146, 16, 10)) {
               if(this.retryAvailable) {
                  this.hitState = 2;
                  this.retryRequested = true;
               } else {
                  this.hitState = 1;
               }
            } else if(!SpriteUtil.rectsOverlap(this.playerX, this.playerY, 8, 10, 112, 109, 30, 42) && !SpriteUtil.rectsOverlap(this.playerX, this.playerY, 8, 10, 100, 151, 25, 10)) {
               this.hitState = 1;
            } else {
               this.hitState = 2;
               this.pendingSelect = true;
            }

            // Either branch only opens a message; what it leads to happens when the action key is
            // pressed again after the message is fully drawn.
            if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
               if(this.retryRequested) {
                  this.paused = true;
                  this.messageIndex = 2;
                  this.inRecordMode = true;
                  this.retryChosen = true;
                  this.retryAvailable = false;
                  this.retryRequested = false;
               }

               if(this.pendingSelect) {
                  this.paused = true;
                  this.resultPending = true;
                  if(this.inRecordMode) {
                     this.messageIndex = 4;
                  } else {
                     this.messageIndex = 0;
                  }

                  this.pendingSelect = false;
               }
            }
         } else if(this.actionPending) {
            // After the retry message the player returns to the room in record mode.
            if(this.retryChosen) {
               if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                  this.gameState = STATE_ROOM;
                  this.menuAnimStep = 0;
                  this.actionPending = false;
                  this.paused = false;
                  this.inRecordMode = true;
                  this.retryChosen = false;
               }
            } else if(this.resultPending) {
               // Acknowledging the treadmill message starts a run. Distance and runner frame are
               // cleared, and lastTick is taken now so the first runner frame does not advance at
               // once.
               if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                  this.playerX = 70;
                  this.playerY = 80;
                  this.gameState = STATE_RUNNING;
                  this.menuAnimStep = 0;
                  this.actionPending = false;
                  this.paused = false;
                  this.resultPending = false;
                  this.finished = false;
                  this.distance = 0;
                  this.runnerFrame = 0;
                  this.lastTick = System.currentTimeMillis();
                  this.bonusTime = SpriteUtil.randomInRange(1200, 1400);
               }
            }
         }
      } else if(this.gameState == STATE_RUNNING) {
         // Stops the arrow at a limit that depends on arrowFrame and marks it for resetArrow in
         // the next paint.
         switch(this.arrowFrame) {
         case 0:
         case 1:
            if(this.arrowX > 128) {
               this.arrowX = 128;
               this.arrowReset = true;
            }
            break;
         case 2:
            if(this.arrowX > 125) {
               this.arrowX = 125;
               this.arrowReset = true;
            }
            break;
         case 3:
            if(this.arrowX > 143) {
               this.arrowX = 143;
               this.arrowReset = true;
            }
         }

         if(!this.finished) {
            // A hit needs the arrow box at y 12 to overlap the 51x47 target at 98,8 while the key
            // matching arrowFrame is pressed in that frame.
            if(SpriteUtil.rectsOverlap(this.arrowX, 12, this.arrowWidth, this.arrowHeight, 98, 8, 51, 47)) {
               switch(this.arrowFrame) {
               case 0:
                  if(MainCanvas.isPressedThisFrame(MainCanvas.UP_COMBO)) {
                     this.onArrowHit();
                     this.scorePopupShown = true;
                  }
                  break;
               case 1:
                  if(MainCanvas.isPressedThisFrame(MainCanvas.DOWN_COMBO)) {
                     this.onArrowHit();
                     this.scorePopupShown = true;
                  }
                  break;
               case 2:
                  if(MainCanvas.isPressedThisFrame(MainCanvas.LEFT_COMBO)) {
                     this.onArrowHit();
                     this.scorePopupShown = true;
                  }
                  break;
               case 3:
                  if(MainCanvas.isPressedThisFrame(MainCanvas.RIGHT_COMBO)) {
                     this.onArrowHit();
                     this.scorePopupShown = true;
                  }
               }
            }
         } else if(this.actionPending) {
            if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
               if(this.messageIndex < 13) {
                  this.messageIndex += 2;
                  this.actionPending = false;
                  this.menuAnimStep = 0;
               } else if(this.messageIndex == 14) {
                  // Continue restarts the run with a new bonusTime; elapsedTicks goes to 0, so the
                  // timer and speeds start over.
                  if(this.selectedButton == 0) {
                     this.finished = false;
                     this.actionPending = false;
                     this.paused = false;
                     this.runnerFrame = 0;
                     this.distance = 0;
                     this.elapsedTicks = 0;
                     this.bonusTime = SpriteUtil.randomInRange(1200, 1400);
                  }

                  // Return goes back to the room; the retry icon appears only if this run was
                  // outside record mode.
                  if(this.selectedButton == 1) {
                     this.playerX = 70;
                     this.playerY = 80;
                     this.gameState = STATE_ROOM;
                     this.elapsedTicks = 0;
                     if(!this.inRecordMode) {
                        this.retryAvailable = true;
                     } else {
                        this.retryAvailable = false;
                     }

                     this.actionPending = false;
                     this.paused = false;
                     this.menuAnimStep = 0;
                  }
               }
            }

            if(MainCanvas.isPressedThisFrame(MainCanvas.LEFT_COMBO) && this.messageIndex == 14) {
               --this.selectedButton;
               if(this.selectedButton < 0) {
                  this.selectedButton = 1;
               }
            }

            if(MainCanvas.isPressedThisFrame(MainCanvas.RIGHT_COMBO) && this.messageIndex == 14) {
               ++this.selectedButton;
               if(this.selectedButton > 1) {
                  this.selectedButton = 0;
               }
            }
         }
      } else if(this.gameState == STATE_ENDING) {
         // Message 6 opens the ending, and acknowledging it starts the scroll; message 8 closes
         // the mini-game.
         if(this.paused) {
            if(this.actionPending) {
               if(this.messageIndex == 6) {
                  if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                     this.menuAnimStep = 0;
                     this.actionPending = false;
                     this.paused = false;
                  }
               } else if(this.messageIndex == 8) {
                  if(MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                     // Records this mini-game in the owner's unlocked flags before asking
                     // isAllChecked which screen comes next.
                     this.core.unlocked[1] = true;
                     if(this.core.isAllChecked()) {
                        this.core.state = MainCanvas.STATE_RESULT;
                     } else {
                        this.menuAnimStep = 0;
                        this.actionPending = false;
                        this.paused = false;
                        this.core.state = MainCanvas.STATE_SELECT;
                        this.core.resetMenuState();
                     }
                  }
               }
            }
         } else {
            // The right soft key skips the scroll straight to the closing message.
            if(MainCanvas.isPressedThisFrame(MainCanvas.KEY_SOFT_RIGHT)) {
               this.messageIndex = 8;
               this.paused = true;
            }
         }
      }

   }

   /**
    * Draws the arrow for arrowFrame in its normal or hit picture and stores its size for the hit
    * test. It then moves the arrow right at a speed tied to elapsedTicks.
    */
   public void drawArrow(Graphics g) {
      System.out.println("ArrowFrame" + this.arrowFrame);
      switch(this.arrowFrame) {
      case 0:
         this.arrowWidth = 30;
         this.arrowHeight = 18;
         if(!this.arrowFlipped) {
            SpriteUtil.drawSpriteRect(g, this.arrowImage, 0, 0, 30, 18, this.arrowX, 15);
         } else {
            SpriteUtil.drawSpriteRect(g, this.arrowImageAlt, 0, 31, 38, 19, this.arrowX, 14);
         }
            break;
      case 1:
         this.arrowWidth = 30;
         this.arrowHeight = 18;
         if(!this.arrowFlipped) {
            SpriteUtil.drawSpriteRect(g, this.arrowImage, 0, 18, 30, 18, this.arrowX, 31);
         } else {
            SpriteUtil.drawSpriteRect(g, this.arrowImageAlt, 0, 49, 38, 19, this.arrowX, 30);
         }
            break;
      case 2:
         this.arrowWidth = 18;
         this.arrowHeight = 30;
         if(!this.arrowFlipped) {
            SpriteUtil.drawSpriteRect(g, this.arrowImage, 0, 36, 18, 30, this.arrowX, 17);
         } else {
            SpriteUtil.drawSpriteRect(g, this.arrowImageAlt, 0, 0, 19, 31, this.arrowX, 17);
         }
            break;
      case 3:
         this.arrowWidth = 18;
         this.arrowHeight = 30;
         if(!this.arrowFlipped) {
            SpriteUtil.drawSpriteRect(g, this.arrowImage, 18, 36, 18, 30, this.arrowX, 17);
         } else {
            SpriteUtil.drawSpriteRect(g, this.arrowImageAlt, 19, 0, 19, 31, this.arrowX, 17);
         }
      }

      // Speed is 7 pixels per frame below 1200 ticks, 10 up to 2399 and 12 above 2400.
      if(this.elapsedTicks < 1200) {
         this.arrowX += 7;
      } else if(this.elapsedTicks < 2400 && this.elapsedTicks >= 1200) {
         this.arrowX += 10;
      } else if(this.elapsedTicks > 2400) {
         this.arrowX += 12;
      }

      // The popup only shows text; no score is kept here.
      if(this.scorePopupShown) {
         if(this.inRecordMode) {
            g.drawString("+10000", 128, this.popupY, 0);
            this.popupY -= 2;
         } else {
            g.drawString("+1000", 128, this.popupY, 0);
            this.popupY -= 2;
         }

         if(this.popupY < 14) {
            this.scorePopupShown = false;
            this.popupY = 40;
         }
      }

   }

   /**
    * Switches the arrow to its hit picture and adds distance. In record mode a hit adds 1, 2 or 3
    * as elapsedTicks passes 1000 and 2400. Otherwise frameCounter collects hits and every fifth
    * adds 1, so the 96 needed for the ending take about 480 hits.
    */
   public void onArrowHit() {
      this.arrowFlipped = true;
      if(this.inRecordMode) {
         if(this.elapsedTicks < 1000) {
            ++this.distance;
         } else if(this.elapsedTicks < 2400 && this.elapsedTicks >= 1000) {
            this.distance += 2;
         } else if(this.elapsedTicks >= 2400) {
            this.distance += 3;
         }
      } else {
         ++this.frameCounter;
         if(this.frameCounter > 4) {
            ++this.distance;
            this.frameCounter = 0;
         }
      }

   }

   /**
    * Bobs a small sprite under the runner through offsets 15, 18, 20 and 23, moving to the next
    * every fourth call; case 4 wraps to 0.
    */
   public void drawSpinner(Graphics g) {
      switch(this.spinCycle) {
      case 0:
         SpriteUtil.drawSpriteRect(g, this.spinnerImage, 0, 0, 20, 14, this.runnerX, this.runnerY + 15);
         break;
      case 1:
         SpriteUtil.drawSpriteRect(g, this.spinnerImage, 0, 0, 20, 14, this.runnerX, this.runnerY + 18);
         break;
      case 2:
         SpriteUtil.drawSpriteRect(g, this.spinnerImage, 0, 0, 20, 14, this.runnerX, this.runnerY + 20);
         break;
      case 3:
         SpriteUtil.drawSpriteRect(g, this.spinnerImage, 0, 0, 20, 14, this.runnerX, this.runnerY + 23);
         break;
      case 4:
         this.spinCycle = 0;
         SpriteUtil.drawSpriteRect(g, this.spinnerImage, 0, 0, 20, 14, this.runnerX, this.runnerY + 15);
      }

      ++this.animCounter;
      if(this.animCounter > 3) {
         ++this.spinCycle;
         this.animCounter = 0;
      }

   }

   /**
    * Widens the text box over three calls, 58, 117 then 176 pixels, and draws the message only at
    * full width. menuAnimStep stays at 2 until update sets it back to 0 when the message closes,
    * so the next message grows again.
    */
   public void drawPlayerPanel(Graphics g) {
      switch(this.menuAnimStep) {
      case 0:
         SpriteUtil.drawSpriteRect(g, MainCanvas.textBoxImage, 0, 0, 58, 50, 0, 158);
         ++this.menuAnimStep;
         break;
      case 1:
         SpriteUtil.drawSpriteRect(g, MainCanvas.textBoxImage, 0, 0, 117, 50, 0, 158);
         ++this.menuAnimStep;
         break;
      case 2:
         SpriteUtil.drawSpriteRect(g, MainCanvas.textBoxImage, 0, 0, 176, 50, 0, 158);
         this.drawMessage(g, this.messageX);
      }

      SpriteUtil.drawSpriteRect(g, MainCanvas.imgSlotFrames, 99, 0, 47, 50, 0, 158);
   }

   /**
    * Step 0 draws the first line; step 1 draws both lines and sets actionPending, which is what
    * lets update accept the action key.
    */
   public void drawMessage(Graphics g, int x) {
      switch(this.textStep) {
      case 0:
         g.setColor(0, 74, 128);
         g.drawString(this.messageTexts[this.messageIndex], x, 174, 0);
         ++this.textStep;
         break;
      case 1:
         g.setColor(0, 74, 128);
         g.drawString(this.messageTexts[this.messageIndex], x, 174, 0);
         g.drawString(this.messageTexts[this.messageIndex + 1], x, 189, 0);
         this.actionPending = true;
      }

   }

   /**
    * Over a hotspot, spriteStep cycles through four calls. Two use the larger sprite shifted 3
    * left and 4 up so it stays roughly centred, and two use the normal one, which makes the player
    * blink.
    */
   public void drawPlayer(Graphics g) {
      switch(this.hitState) {
      case 1:
         SpriteUtil.drawSpriteRect(g, MainCanvas.imgSlotSelected, 0, 0, 16, 21, this.playerX, this.playerY);
         break;
      case 2:
         switch(this.spriteStep) {
         case 0:
         case 1:
            SpriteUtil.drawSpriteRect(g, MainCanvas.imgSlotSelected, 16, 0, 23, 30, this.playerX - 3, this.playerY - 4);
            ++this.spriteStep;
            break;
         case 2:
            SpriteUtil.drawSpriteRect(g, MainCanvas.imgSlotSelected, 0, 0, 16, 21, this.playerX, this.playerY);
            ++this.spriteStep;
            break;
         case 3:
            SpriteUtil.drawSpriteRect(g, MainCanvas.imgSlotSelected, 0, 0, 16, 21, this.playerX, this.playerY);
            this.spriteStep = 0;
         }
      }

   }

   /**
    * Draws the ending lines at scrollY, then repaints the top and bottom 30-pixel strips of
    * panelSprite over them so text shows only between y 30 and 178. It then moves the text up one
    * pixel.
    */
   public void drawEndingText(Graphics g) {
      SpriteUtil.drawSpriteRect(g, MainCanvas.panelSprite, 0, 30, 176, 148, 0, 30);

      for(int i = 0; i < this.recordLines.length; ++i) {
         g.drawString(this.recordLines[i], 15, this.scrollY + i * 18, 0);
      }

      SpriteUtil.drawSpriteRect(g, MainCanvas.panelSprite, 0, 0, 176, 30, 0, 0);
      SpriteUtil.drawSpriteRect(g, MainCanvas.panelSprite, 0, 178, 176, 30, 0, 178);
      g.drawString("跳过", 145, 187, 0);
      g.drawRect(143, 186, 28, 14);
      --this.scrollY;
   }

   /**
    * Both bars come from timeBarImage: the time bar from row 0 and the distance bar from row 9,
    * each drawn as wide as its value.
    */
   public void drawTimeAndSpeed(Graphics g) {
      SpriteUtil.drawSpriteRect(g, this.timeLabelImage, 0, 0, 99, 13, 35, 167);
      SpriteUtil.drawSpriteRect(g, this.timeLabelImage, 0, 0, 99, 13, 35, 184);
      SpriteUtil.drawSpriteRect(g, this.timeBarImage, 0, 0, this.timeBarLength, 9, 37, 169);
      SpriteUtil.drawSpriteRect(g, this.timeBarImage, 0, 9, this.distance, 9, 37, 186);
   }

   /**
    * Reads 16 images by index from the bar file; any exception is dropped and leaves the images
    * not yet read as null.
    */
   public void loadImages() {
      try {
         this.resources = new BarResource("/image/kunLun/kunlun.bar");
         this.backgroundImage = this.resources.getImage(0);
         this.arrowImage = this.resources.getImage(1);
         this.arrowImageAlt = this.resources.getImage(2);
         this.buttonImage = this.resources.getImage(3);
         this.panelImage = this.resources.getImage(4);
         this.runnerImage = this.resources.getImage(5);
         this.overlayImage = this.resources.getImage(6);
         this.timeLabelImage = this.resources.getImage(7);
         this.timeBarImage = this.resources.getImage(8);
         this.retryIcon = this.resources.getImage(9);
         this.spinnerImage = this.resources.getImage(10);
         this.bonusImage = this.resources.getImage(11);
         this.menuIcon = this.resources.getImage(12);
         this.buttonSheet = this.resources.getImage(13);
         this.effectImage = this.resources.getImage(14);
         this.effectOverlay = this.resources.getImage(15);
      } catch (Exception ignored) {
      }

   }

   /**
    * Frames 0 to 3 take sheet columns 38, 76, 114 and 76, so the middle pose repeats, and case 4
    * wraps to 0. Past bonusTime a second sprite is added, alternating its two columns with the
    * runner.
    */
   public void drawRunner(Graphics g) {
      switch(this.runnerFrame) {
      case 0:
         SpriteUtil.drawSpriteRect(g, this.runnerImage, 38, 0, 38, 65, this.runnerX, this.runnerY);
         if(this.elapsedTicks > this.bonusTime) {
            SpriteUtil.drawSpriteRect(g, this.bonusImage, 0, 0, 15, 29, this.runnerX - 13, this.runnerY);
         }
         break;
      case 1:
         SpriteUtil.drawSpriteRect(g, this.runnerImage, 76, 0, 38, 65, this.runnerX, this.runnerY);
         if(this.elapsedTicks > this.bonusTime) {
            SpriteUtil.drawSpriteRect(g, this.bonusImage, 15, 0, 15, 29, this.runnerX - 8, this.runnerY);
         }
         break;
      case 2:
         SpriteUtil.drawSpriteRect(g, this.runnerImage, 114, 0, 38, 65, this.runnerX, this.runnerY);
         if(this.elapsedTicks > this.bonusTime) {
            SpriteUtil.drawSpriteRect(g, this.bonusImage, 0, 0, 15, 29, this.runnerX - 13, this.runnerY);
         }
         break;
      case 3:
         SpriteUtil.drawSpriteRect(g, this.runnerImage, 76, 0, 38, 65, this.runnerX, this.runnerY);
         if(this.elapsedTicks > this.bonusTime) {
            SpriteUtil.drawSpriteRect(g, this.bonusImage, 15, 0, 15, 29, this.runnerX - 8, this.runnerY);
         }
         break;
      case 4:
         this.runnerFrame = 0;
         SpriteUtil.drawSpriteRect(g, this.runnerImage, 38, 0, 38, 65, this.runnerX, this.runnerY);
         if(this.elapsedTicks > this.bonusTime) {
            SpriteUtil.drawSpriteRect(g, this.bonusImage, 0, 0, 15, 29, this.runnerX - 13, this.runnerY);
         }
      }

      // Frames advance by wall-clock time: after more than 150 ms below 1200 ticks, 100 ms below
      // 2400, then 30 ms; lastTick marks the last change.
      this.now = System.currentTimeMillis();
      if(this.elapsedTicks < 1200) {
         if(this.now - this.lastTick > 150) {
            ++this.runnerFrame;
            this.lastTick = this.now;
         }
      } else if(this.elapsedTicks >= 1200 && this.elapsedTicks < 2400) {
         if(this.now - this.lastTick > 100) {
            ++this.runnerFrame;
            this.lastTick = this.now;
         }
      } else if(this.now - this.lastTick > 30) {
         ++this.runnerFrame;
         this.lastTick = this.now;
      }

   }
}
