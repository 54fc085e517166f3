/*
 * Runs a whole game on one full-screen canvas: a background thread loops about every 50 ms,
 * folding key events into per-frame bit masks, advancing a state machine and forcing a blocking
 * repaint. The state field selects the work: updateState reacts to input, tickLogic advances
 * timers and loads or frees image sets, and renderScreen draws. Gameplay states hand these jobs to
 * their stage objects. One four-slot menu layout, sharing menuIndex and highlight, serves the main
 * menu, stage choice, suspect choice and save menu. The unlocked array records finished stages and
 * is handed to SaveStore.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主画面类，负责状态机、输入、绘制与主循环
public class MainCanvas extends FullCanvas implements Runnable {

    // 画笔对象，用于当前帧的绘制
    Graphics graphics;
    // 游戏主循环运行标志
    static boolean gameRunning;
    // 标记是否首次显示
    private boolean firstShow;

    // 主线程对象
    Thread gameThread;
    // 默认字体，用于绘制文字
    Font font;

    // 各个状态常量定义
    protected static final int STATE_INIT = 0;
    /**
     * Order matters: renderScreen fills the white background only for states numerically above
     * STATE_SPLASH. That leaves STATE_INIT and STATE_SPLASH as the only states drawn without
     * clearing, while STATE_LOGO, numbered 14, still clears.
     */
    protected static final int STATE_SPLASH = 1;
    protected static final int STATE_INTRO = 2;
    protected static final int STATE_MENU = 3;
    protected static final int STATE_SELECT = 4;
    protected static final int STATE_MAZE = 5;
    protected static final int STATE_DEDUCTION = 6;
    protected static final int STATE_RUNNER = 7;
    protected static final int STATE_PUZZLE = 8;
    protected static final int STATE_UNUSED_9 = 9;
    protected static final int STATE_HELP = 10;
    protected static final int STATE_RESULT = 11;
    protected static final int STATE_SAVE = 12;
    protected static final int STATE_QUIT = 13;
    protected static final int STATE_LOGO = 14;
    // 当前状态
    protected int state = STATE_INIT;          
    // 当前状态的计时器
    int stateTick = 0;  
    // 当前逻辑帧间隔时间（毫秒）                       
    protected int frameTime;              
    static final int FRAME_MS = 50;          
    // 退出确认后返回的状态、帮助模式与文本滚动位置
    int returnState;
    /**
     * Chooses the help text: MODE_MAZE_FLAG, STATE_RUNNER or STATE_PUZZLE pick that stage's text,
     * and any other value picks introText. tickLogic rewrites it each frame except in help, save
     * and quit, so those screens see the mode of the state shown before them.
     */
    int helpMode;
    /**
     * Top y of the scrolling maze help or ending text; 30 is the bottom edge of the top panel
     * strip, and tickLogic clamps it after each input step.
     */
    int scrollY;
    // 状态暂停标志
    private boolean paused;              
    // 菜单开场动画计时器
    int animTick;
    // 菜单选中索引
    int menuIndex; 
    // 字体高度和单字宽度
    int fontHeight;
    int charWidth;
    String[] selfChar = {"我"};

    // logo动画各帧的绘制坐标
    int[][] logoPositions = {
        {29, 1}, {0, 9}, {42, 130}, {32, 9},
        {22, 44}, {13, 80}, {4, 122}
    };

    // Logo动画相关资源
    Image[] logoFrames;
    Image logoStart;
    BarResource logoBar;
    // 菜单四个选项的坐标
    byte[][] slotCoords = {
        {15, 25}, {100, 25}, {15, 122}, {100, 122}
    };

    // 主菜单精灵
    Image pieceSprite;
    Image menuCharacter;
    Image menuEffectSheet;
    // 主菜单选项图片
    Image menuCursor;
    // logo画面中使用的图片
    Image companyLogo;
    // 菜单选项高亮标志
    byte[] highlight = {0, 0, 0, 0};
    int scrollOffset;
    int cursorPos;
    static final int LINE_HEIGHT = 24;
    static final int LINE_GAP = 24;
    byte lastDirection = 1;
    // 四个调查关卡的完成状态
    boolean[] unlocked = {false, false, false, false};
    // 存档/读档管理器
    SaveStore saveManager;
    BarResource menuBar;
    BarResource shareBar;
    // 屏幕宽高缓存
    static int screenWidth;
    static int screenHeight;
    
    /* 拼图游戏对象*/
    PuzzleScreen puzzleStage;
    /* 迷宫游戏对象*/
    RoadPuzzle mazeStage;
    /* 跑步游戏对象*/
    RunnerScreen runnerStage;
    // 搜索线索游戏对象
    IntroScene deductionStage;

    // 已完成的调查关卡数量
    int checkedCount;
    /**
     * These images are static, so they can be reached through the class without a canvas
     * reference; loadShareImages fills them when the splash ends.
     */
    static Image imgSlotFrames;
    static Image imgSlotSelected;
    static Image detectiveSprite;
    Image background2;
    Image saveSlotSprite;
    static Image textBoxImage;
    // 选择嫌疑犯后的结果说明字符串
    String answerLine1;
    String answerLine2;
    // 结果画面的计时与阶段
    int phaseTick;
    int answerPhase;
    boolean answerCorrect;
    static Image panelSprite;
    static Image fingerSprite;
    // 拼图游戏的说明文本
    String[] puzzleHelpText = {
        "在拼图游戏中1～9号数",
        "字键分别对应拼图的9",
        "个矩形框，要移动相应",
        "框内的图块，只需按对",
        "应框所对应的数字键，",
        "当相邻框有黑框时该框",
        "的图块才可以移动。",
    };
    // 跑步机游戏的说明文本
    String[] runnerHelpText = {
        "跑步机游戏中，需玩家",
        "在3分钟之内达到每秒",
        "30万公里的速度，回",
        "到过去，通过按与跑步",
        "机上面出现的上下左右",
        "箭头方向相同的按键来",
        "增加速度。",
    };
    // 搜索线索玩法的说明文本
    String[] introText = {
        "游戏中，通过上下左右",
        "方向键移动手指，可以",
        "搜索线索。在不对话状",
        "态，按左软键可以打开",
        "副菜单。",
    };
    // 迷宫游戏的说明文本
    String[] mazeHelpText = {
        "在迷宫游戏中用左右键",
        "移动选择框，按确定键",
        "选择所要移动的图块，",
        "然后再按左右键移动选",
        "择所要交换的图块，按",
        "确定键和相邻图块进行",
        "交换。当路通时，而且",
        "信拿到，你才能顺利通",
        "过哦。",
    };
    // 游戏开始时序言文本字符串
    String[] storyText = {
        "某月某日，某市发生一件离",
        "奇命案，圆环套圆环娱乐城",
        "王经理在光天化日之下被人",
        "杀害，当时，因为娱乐城拖",
        "欠工钱，王经理和其妻子张",
        "倾城站在娱乐城屋顶以跳楼",
        "为威胁索要工钱，楼下有很",
        "多两人的fans围观，但后",
        "来两人因感情问题发生争执，",
        "fans的起哄煽动下，王经理",
        "在举刀欲杀张倾城，危机时",
        "刻，一蒙面骑士冲过围观人",
        "群，飞刀杀死王经理后离去。",
        "公安人员调查发现杀人者穿",
        "的衣服就是该市城管队真田",
        "小队长的，但对真田审讯后",
        "却发现案发当天真田在家养",
        "病并未出门，代替他出去城",
        "管执法的是他的助手张昆仑。",
        "当警方将嫌疑转向张昆仑时，",
        "一位案发现场目击证人谢无",
        "欢却到法院起诉真田，一口",
        "咬定就是真田杀死王经理。",
        "然而就在法院审理时，张昆",
        "仑却主动来投案，承认自己",
        "杀死王经理。于是法院判张",
        "昆仑杀人罪名成立。在行邢",
        "现场案情却发生重大转折，",
        "谢无欢拿出一个馒头道出20",
        "年前他跟张倾城的恩怨，而",
        "他现在要报复张倾城，真田",
        "看不过去，跟谢无欢展开搏",
        "斗，谢无欢和真田当场被杀",
        "死。但是：谢无欢手里20年",
        "前的馒头是怎么来的？公安",
        "部这才认识到真相还远远没",
        "有浮出水面，于是派出著名",
        "的侦探胡探长彻底调查此案。",
        "玩家扮演胡探长开始了侦察",
        "之路。",
    };
    // 选对嫌疑犯后显示的真相文本
    String[] endingText = {
        "真正的幕后策划者应该是真",
        "田，原来真田是日本人，在",
        "一次来某市旅游时认识了张",
        "倾城，从此就爱上了她。当",
        "时她已经是王经理的妻子，",
        "为了爱，真田来到中国做了",
        "城管队小队长，暗暗寻找机",
        "会。在发现了跑步神速的张",
        "昆仑后，真田就派张昆仑用",
        "超光速的跑动让时间倒流，",
        "去看看张倾城的过去。很快",
        "他就知道了张倾城跟谢无欢",
        "小时候的那一个小小过节。",
        "于是真田想出了一个借刀杀",
        "人的计划。他先是让张昆仑",
        "再次回到过去，在那次大战",
        "的军队里找到了一个跟张倾",
        "城小时候手里的馒头一摸一",
        "样的馒头。然后让管家将馒",
        "头送到了谢无欢手里并告诉",
        "他当年骗他的那个小女孩就",
        "是现在的张倾城。真田知道",
        "谢无欢肯定会报复张倾城，",
        "但他不会亲手去杀张倾城。",
        "果然在事发当日，谢无欢正",
        "是刺激王经理来杀张倾城。",
        "同时真田也知道张昆仑也喜",
        "欢张倾城，于是，真田故意",
        "称病不去城管执法，而是让",
        "张昆仑代自己去执法，因为",
        "他知道，当张昆仑看到王经",
        "理要杀张倾城时必定会杀王",
        "而救张。果然事发当天的情",
        "况确实如真田设想的那样发",
        "展。同时，真田也算到了：",
        "谢无欢必定会告自己杀害王",
        "经理，因为以前谢无欢还是",
        "商贩时真田跟他有过冲突。",
        "何况王经理确实是自己杀死",
        "的，所以昆仑肯定会去自首",
        "的。本来真田的计划已经是",
        "天衣无缝。但他万万没想到",
        "的就是谢无欢竟然在行刑那",
        "天将二十年前的往事提出来",
        "还要再报复张倾城，于是在",
        "千钧一发之际他挣脱绳索来",
        "救张倾城。老天有眼，真田",
        "真田和谢无欢两个阴谋家互",
        "相争斗而死。",
    };

    int[] scores;

    // 所属的 MIDlet
    final SMIDlet midlet;
    // 存档成功提示及其显示计时
    boolean saveDone;
    /**
     * Counts paints while the save message shows; renderScreen clears saveDone once it passes 14,
     * so the message lasts 15 paints.
     */
    int saveBlinkTick;
    // 从存档菜单进入帮助时为 true，返回时回到存档菜单
    boolean helpFromSave;
    // 存档菜单“继续”时恢复的状态与菜单索引
    int savedState;
    /**
     * Read by the save menu's first slot, which puts state and menuIndex back to these values.
     */
    int savedMenuIndex;
    String[] messageLines;
    String[] noteLines;

    // 构造函数，初始化资源、主线程、状态
    public MainCanvas(SMIDlet midlet) {
        // Every field the loop reads is set before gameThread.start() below, because run may begin
        // updating and repainting as soon as the thread starts.
        this.midlet = midlet;
        firstShow = true;
        // 获取屏幕宽高
        screenWidth = getWidth();
        screenHeight = getHeight();
        // 创建默认字体，用于文字绘制
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        // 计算字体的高度与单字宽度
        fontHeight = font.getHeight();
        // Measured on a single CJK character, so this is the advance of one Chinese glyph in the
        // small system font.
        charWidth = font.stringWidth("我");
        // 序言文本起始纵坐标
        textY = 178;
        // The intro text starts at y=178, the top of the bottom panel strip, so the story scrolls
        // up from just below the visible window; scrollY starts at 30, just under the top strip.
        scrollY = 30;
        // SaveStore is built around the same unlocked array the menus read; loadFlags and
        // saveFlags are the only calls this class makes on it.
        saveManager = new SaveStore(unlocked);
        // 初始化主线程
        gameThread = new Thread(this);
        // gameRunning is static and must be true before the thread starts, or run's loop would
        // exit at once and quit the app.
        gameRunning = true;
        // 启动主线程
        gameThread.start();
    }

    // 统计已完成的关卡数量，全部完成时跳过菜单开场动画
    public boolean isAllChecked() {
        // Adds the number of set entries onto checkedCount and keeps the total only if it is
        // exactly 4, otherwise zeroing it. With all four set and a count of 0, it returns true and
        // sets animTick to 26. At that value the menu and select screens skip the opening
        // animation and accept input at once.
        boolean allChecked = false;
        for (int j = 0; j < unlocked.length; j++) {
            if (unlocked[j]) {
                checkedCount = checkedCount + 1;
            }
        }
        if (checkedCount != 4) {
            checkedCount = 0;
        } else {
            checkedCount = 4;
            allChecked = true;
            animTick = 26;
        }
        return allChecked;
    }

    int idleTicks;

    // 帮助模式：迷宫游戏
    static final int MODE_MAZE_FLAG = 5;

    // 按键位标志
    public static final int KEY_FIRE = 0x00100000; // 确定键
    /**
     * Each key owns one bit, so a frame can carry several at once: digits 0-9 take bits 0-9, star
     * and hash take bits 10-11, the direction keys bits 16-19, and fire and the soft keys bits
     * 20-22.
     */
    public static final int KEY_SOFT_LEFT = KEY_FIRE << 1; // 0x00200000
    public static final int KEY_SOFT_RIGHT = KEY_FIRE << 2; // 0x00400000
    public static final int KEY_STAR = 0x00000400; // 键码1024
    public static final int KEY_HASH = 0x00000800; // 键码2048
    public static final int KEY_0 = 0x00000001; // 数字键0
    public static final int KEY_1 = 0x00000002; // 数字键1
    public static final int KEY_2 = 0x00000004; // 数字键2
    public static final int KEY_3 = 0x00000008; // 数字键3
    public static final int KEY_4 = 0x00000010; // 数字键4
    public static final int KEY_5 = 0x00000020; // 数字键5
    public static final int KEY_6 = 0x00000040; // 数字键6
    public static final int KEY_7 = 0x00000080; // 数字键7
    public static final int KEY_8 = 0x00000100; // 数字键8
    public static final int KEY_9 = 0x00000200; // 数字键9

    // 方向键
    public static final int UP = KEY_5 << 12;

    /**
     * The shifts put the direction keys on distinct bits: UP is 0x20 << 12 = 0x20000, DOWN 0x100
     * << 11 = 0x80000, LEFT 0x10000 and RIGHT 0x40000, all clear of the digit and fire bits.
     */
    public static final int DOWN = KEY_8 << 11;

    public static final int LEFT = KEY_4 << 12;

    public static final int RIGHT = KEY_6 << 12;

    // 方向键与对应数字键的组合
    public static final int ACTION_COMBO = KEY_FIRE | KEY_5;

    /**
     * Each combo accepts either of two keys, because the query helpers test for any overlapping
     * bit. UP_COMBO fires on the up key or digit 2, DOWN_COMBO on down or 8, and ACTION_COMBO on
     * fire or 5.
     */
    public static final int DOWN_COMBO = DOWN | KEY_8;

    public static final int UP_COMBO = UP | KEY_2;

    public static final int LEFT_COMBO = LEFT | KEY_4;

    public static final int RIGHT_COMBO = RIGHT | KEY_6;

    // 本帧按下的键
    private static int pressedBits;

    // 本帧松开的键
    private static int releasedBits;

    // 按住重复触发的键
    private static int heldBits;

    // 本帧新按下的键
    private static int downBits;

    // 当前按住的键
    private static int inputState;

    // 上一帧按住的键
    private static int prevInput;

    // 持续按住的帧数
    private static int holdCount;

    // 开始重复触发前需按住的帧数
    private static int HOLD_THRESHOLD = 4;

    // 每次重复触发后回退的帧数
    private static int HOLD_STEP = 2;

    // 每帧目标时长（毫秒）
    private static int frameDelay;

    // 序言文本的纵坐标
    int textY;

    // 序言滚动计时
    int textTick;

    // 逻辑循环休眠时间（毫秒）
    static {
        // frameDelay is the loop's target frame length. run sleeps up to it each pass and also
        // falls back to it when a measured time is out of range.
        frameDelay = 50;
    }

    /**
    * 处理本地按键事件，将按键码转换为内部位标志
    * @param localKeyEvent 本地按键事件代码，表示按键的物理编码
    */
   public synchronized void keyPressed(int localKeyEvent) {
     // Only records the event into pressedBits; the game thread turns it into downBits or heldBits
     // at its next updateInput. Key codes not listed here are ignored.
     switch (localKeyEvent) {
         case KEY_NUM0:
             pressedBits |= KEY_0; // 数字键0位标志
             break;
         case KEY_NUM1:
             pressedBits |= KEY_1; // 数字键1位标志
             break;
         case KEY_NUM2:
             pressedBits |= KEY_2; // 数字键2位标志
             break;
         case KEY_NUM3:
             pressedBits |= KEY_3; // 数字键3位标志
             break;
         case KEY_NUM4:
             pressedBits |= KEY_4; // 数字键4位标志
             break;
         case KEY_NUM5:
             pressedBits |= KEY_5; // 数字键5位标志
             break;
         case KEY_NUM6:
             pressedBits |= KEY_6; // 数字键6位标志
             break;
         case KEY_NUM7:
             pressedBits |= KEY_7; // 数字键7位标志
             break;
         case KEY_NUM8:
             pressedBits |= KEY_8; // 数字键8位标志
             break;
         case KEY_NUM9:
             pressedBits |= KEY_9; // 数字键9位标志
             break;
         // The raw codes 1024 and 2048 map to the star and hash bits, which carry those same
         // numeric values.
         case 1024:
             pressedBits |= KEY_STAR;
             break;
         case 2048:
             pressedBits |= KEY_HASH;
             break;
         // Negative codes are the device keys as this mapping assigns them: -1 up, -2 down, -3
         // left, -4 right, -5 fire, -6 left soft and -7 right soft.
         case -2:
             pressedBits |= DOWN; // 下方向键位标志
             break;
         case -4:
             pressedBits |= RIGHT; // 右方向键位标志
             break;
         case -3:
             pressedBits |= LEFT; // 左方向键位标志
             break;
         case -1:
             pressedBits |= UP; // 上方向键位标志
             break;
         case -5:
             pressedBits |= KEY_FIRE; // 确定键位标志
             break;
         case -6:
             pressedBits |= KEY_SOFT_LEFT; // 左软键位标志
             break;
         case -7:
             pressedBits |= KEY_SOFT_RIGHT; // 右软键位标志
             break;
         default:
             break;
     }

   }

    /**
     * True only on the frame a key goes from up to down, so menu moves and selections happen once
     * per press however long the key is held.
     */
    public static final boolean isPressedThisFrame(int keyCode) {
        return (downBits & keyCode) != 0;
    }

  /**
   * Mirrors keyPressed into releasedBits; updateInput uses these bits to drop keys from
   * inputState.
   */
  public synchronized void keyReleased(int localKeyCode) {
    switch (localKeyCode) {
    case KEY_NUM0:
      releasedBits |= KEY_0; // 数字键0位标志
      break;
    case KEY_NUM1:
      releasedBits |= KEY_1; // 数字键1位标志
      break;
    case KEY_NUM2:
      releasedBits |= KEY_2; // 数字键2位标志
      break;
    case KEY_NUM3:
      releasedBits |= KEY_3; // 数字键3位标志
      break;
    case KEY_NUM4:
      releasedBits |= KEY_4; // 数字键4位标志
      break;
    case KEY_NUM5:
      releasedBits |= KEY_5; // 数字键5位标志
      break;
    case KEY_NUM6:
      releasedBits |= KEY_6; // 数字键6位标志
      break;
    case KEY_NUM7:
      releasedBits |= KEY_7; // 数字键7位标志
      break;
    case KEY_NUM8:
      releasedBits |= KEY_8; // 数字键8位标志
      break;
    case KEY_NUM9:
      releasedBits |= KEY_9; // 数字键9位标志
      break;
    case 1024:
      releasedBits |= KEY_STAR;
      break;
    case 2048:
      releasedBits |= KEY_HASH;
      break;
    case -2:
      releasedBits |= DOWN; // 下方向键位标志
      break;
    case -4:
      releasedBits |= RIGHT; // 右方向键位标志
      break;
    case -3:
      releasedBits |= LEFT; // 左方向键位标志
      break;
    case -1:
      releasedBits |= UP; // 上方向键位标志
      break;
    case -5:
      releasedBits |= KEY_FIRE; // 确定键位标志
      break;
    case -6:
      releasedBits |= KEY_SOFT_LEFT; // 左软键位标志
      break;
    case -7:
      releasedBits |= KEY_SOFT_RIGHT; // 右软键位标志
      break;
    default:
      break;
    }
  }

  /**
   * True on the frame whose updateInput took in the key's release event.
   */
  public static final boolean isReleasedThisFrame(int keyCode) {
        return (releasedBits & keyCode) != 0;
    }

    /**
     * Set on a key's first frame and then as an auto-repeat every third frame after a few frames
     * of holding; updateInput builds it.
     */
    public static final boolean isHeld(int keyCode) {
        return (heldBits & keyCode) != 0;
    }

    /**
     * Runs once per frame at the start of updateState. It folds the key events gathered since the
     * last frame into inputState, downBits and heldBits, then clears the event bits. It holds the
     * same lock as the key events, so none arrives between the read and the clear.
     */
    public final synchronized void updateInput() {
        // A key pressed and released within the same frame is in both masks. pressedBits ^
        // releasedBits excludes it from this clear, so it still counts as down this frame, and the
        // clear after prevInput is saved removes it for the next frame.
        inputState |= pressedBits;
        inputState &= ~(releasedBits & (pressedBits ^ releasedBits));
        // inputState & (inputState ^ prevInput) equals inputState & ~prevInput: the keys down now
        // that were up last frame.
        downBits = inputState & (inputState ^ prevInput);

        // Auto-repeat: while any key stays down, holdCount climbs by one per frame with no repeat.
        // On reaching HOLD_THRESHOLD the whole held set fires and holdCount drops by HOLD_STEP.
        // Traced with 4 and 2, a key fires on its first frame, stays quiet on frames 2 to 5, fires
        // on frame 6, then on every third frame (9, 12, ...).
        if ((inputState & prevInput) != 0) {
            if (HOLD_THRESHOLD <= holdCount) {
                holdCount -= HOLD_STEP;
                heldBits = inputState;
            } else {
                heldBits = 0;
                holdCount++;
            }
        } else {
            // No key carried over from last frame, so the repeat count restarts and only the keys
            // that just went down count as held.
            holdCount = 0;
            heldBits = ~prevInput & inputState;
        }

        // prevInput is saved before the release clear, so a same-frame tap is remembered as down
        // and the next frame sees no new press from it.
        prevInput = inputState;
        inputState &= ~releasedBits;

        // Clearing the event masks inside the same lock closes this frame's batch; events arriving
        // later belong to the next frame.
        pressedBits = 0;
        releasedBits = 0;
    }

    public static final int getInputState() {
        return inputState;
    }

    /**
     * Drops every held key and the repeat history, so a key held when the canvas was hidden does
     * not stay down afterwards. pressedBits and releasedBits are not touched.
     */
    public static final void clearInputState() {
        inputState = 0;
        prevInput = 0;
        heldBits = 0;
    }

    // 白色清屏
    public void drawBackground(Graphics g) {
        // Fills the whole cached screen area; renderScreen calls it before most states so pixels
        // left by the previous state don't show.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // 菜单开场动画：先在四角闪烁小图，再展开大图
    private void drawIntroAnim() {
        // animTick advances in paint, so the animation's pace follows repaints. The menu and
        // select states wait for it to reach 26 before accepting input.
        animTick++;
        // Ticks 1-12: the small 17x17 corner piece flashes on ticks divisible by 3, mirrored and
        // rotated into each corner. x 157 = 176 - 17 - 2 and y 189 = 208 - 17 - 2 keep a 2-pixel
        // margin.
        if (animTick < 13) {
            if (animTick % 3 == 0) {
                SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, 0, 0, 17, 17, SpriteUtil.TRANS_NONE, 2, 2);
                SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, 0, 0, 17, 17, SpriteUtil.TRANS_MIRROR, 157, 2);
                SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, 0, 0, 17, 17, SpriteUtil.TRANS_ROT180, 157, 189);
                SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, 0, 0, 17, 17, SpriteUtil.TRANS_MIRROR_ROT180, 2, 189);
            }
        } else if (animTick < 26) {
            // Ticks 13-25: a 41x45 piece is drawn every paint, from sheet x 17 on multiples of 3
            // and from 58 otherwise. 133 = 176 - 41 - 2 and 161 = 208 - 45 - 2 keep the same
            // margin, and from tick 26 nothing is drawn.
            int frameX;
            if (animTick % 3 == 0) {
                frameX = 17;
            } else {
                frameX = 58;
            }
            SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, frameX, 0, 41, 45, SpriteUtil.TRANS_NONE, 2, 2);
            SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, frameX, 0, 41, 45, SpriteUtil.TRANS_MIRROR, 133, 2);
            SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, frameX, 0, 41, 45, SpriteUtil.TRANS_ROT180, 133, 161);
            SpriteUtil.drawSpriteRegion(graphics, menuEffectSheet, frameX, 0, 41, 45, SpriteUtil.TRANS_MIRROR_ROT180, 2, 161);
        }
    }

    // 绘制菜单背景、中间人物（按选中项变换方向）和四个选项框
    private void drawMenuFrame() {
        // Shared backdrop for the main, select and save menus: the background, the centre figure
        // and the four slot frames.
        graphics.drawImage(background2, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The centre figure turns with menuIndex: slot 0 unrotated, 1 by 270, 2 by 180, 3 by 90.
        // Its 39x37 box has its top-left at ((176-39)/2, (208-37)/2) = (68, 85).
        switch (menuIndex) {
            case 0:
                graphics.drawImage(menuCharacter, (screenWidth - 39) / 2, (screenHeight - 37) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                SpriteUtil.drawSpriteRegion(graphics, menuCharacter, 0, 0, 39, 37, SpriteUtil.TRANS_ROT270, (screenWidth - 39) / 2, (screenHeight - 37) / 2);
                break;
            case 2:
                SpriteUtil.drawSpriteRegion(graphics, menuCharacter, 0, 0, 39, 37, SpriteUtil.TRANS_ROT180, (screenWidth - 39) / 2, (screenHeight - 37) / 2);
                break;
            default:
                SpriteUtil.drawSpriteRegion(graphics, menuCharacter, 0, 0, 39, 37, SpriteUtil.TRANS_ROT90, (screenWidth - 39) / 2, (screenHeight - 37) / 2);
                break;
        }
        // slotCoords gives each slot's top-left, and every slot drawing in this class offsets from
        // these same four points.
        for (int i = 0; i < 4; i++) {
            SpriteUtil.drawSpriteRect(graphics, pieceSprite, 0, 0, 63, 60, slotCoords[i][0], slotCoords[i][1]);
        }
    }

    // 立即重绘画面
    protected final void flushFrame() {
        // serviceRepaints blocks until paint has run, so each loop pass finishes drawing before
        // the frame timer is read and the next update starts.
        repaint();
        serviceRepaints();
    }

    // 释放 logo 资源
    private void releaseLogoImages() {
        // Called once, when the splash ends; after it the splash cannot be drawn again, because
        // logoFrames and logoPositions are gone.
        logoStart = null;
        // Requires logoFrames to still hold its array of seven.
        for (int i = 0; i < 7; i++) {
            logoFrames[i] = null;
        }
        logoFrames = null;
        logoPositions = null;
        logoBar = null;
        companyLogo = null;
        // System.gc only requests a collection; dropping the references above is what lets the
        // images be collected.
        System.gc();
    }

    // 释放所有资源
    final void releaseAll() {
        // Runs on the game thread after the loop ends, just before the MIDlet quits.
        font = null;
        graphics = null;
        logoFrames = null;
        gameThread = null;
        mazeStage = null;
        runnerStage = null;
        deductionStage = null;
        puzzleStage = null;
        menuBar = null;
        shareBar = null;
        logoBar = null;
        System.gc();
    }

    protected final void hideNotify() {
        // Pausing stops updates and drawing. Clearing input makes any key held at hide time count
        // as up, because the canvas may not receive its release.
        pauseGame();
        clearInputState();
    }

    protected final void showNotify() {
        // The first showing is skipped because the canvas starts unpaused; each later showing
        // undoes the pause that hideNotify set.
        if (firstShow) {
            firstShow = false;
        } else {
            resumeGame();
        }
    }

    // 载入 logo 资源
    private void loadLogoImages() {
        // Slot 0 of the logo archive is the first splash picture and slots 1-7 are the seven
        // animation frames, matching the seven logoPositions entries.
        logoFrames = new Image[7];
        logoBar = new BarResource("/image/logo/logo.bar");
        // A load failure is swallowed, leaving that image and all later ones null.
        try {
            logoStart = logoBar.getImage(0);
            logoFrames[0] = logoBar.getImage(1);
            logoFrames[1] = logoBar.getImage(2);
            logoFrames[2] = logoBar.getImage(3);
            logoFrames[3] = logoBar.getImage(4);
            logoFrames[4] = logoBar.getImage(5);
            logoFrames[5] = logoBar.getImage(6);
            logoFrames[6] = logoBar.getImage(7);
            companyLogo = Image.createImage("/image/logo/comLogo.png");
        } catch (Exception e) {
        }
    }

    // 载入公共资源
    void loadShareImages() {
        // Share images are taken in the archive's slot order 0-7; a failure leaves the remaining
        // ones null and is not reported.
        try {
            shareBar = new BarResource("/image/share/share.bar");
            detectiveSprite = shareBar.getImage(0);
            background2 = shareBar.getImage(1);
            saveSlotSprite = shareBar.getImage(2);
            textBoxImage = shareBar.getImage(3);
            imgSlotFrames = shareBar.getImage(4);
            imgSlotSelected = shareBar.getImage(5);
            fingerSprite = shareBar.getImage(6);
            panelSprite = shareBar.getImage(7);
        } catch (Exception e) {
        }
    }

    // 重置菜单并释放已完成关卡的对象
    public void resetMenuState() {
        // Resetting animTick replays the opening animation on the next menu or select screen, and
        // input is ignored while it plays.
        animTick = 0;
        menuIndex = 0;
        // Drops the stage object of every finished stage; unfinished stages keep theirs.
        if (unlocked[0]) {
            mazeStage = null;
            System.gc();
        }
        if (unlocked[1]) {
            runnerStage = null;
            System.gc();
        }
        if (unlocked[2]) {
            deductionStage = null;
            System.gc();
        }
        if (unlocked[3]) {
            puzzleStage = null;
            System.gc();
        }
    }

    // 每帧刷新的主循环，先更新输入再刷新画面
    public final void run() {
        // Each pass measures the gap since the last pass and, unless paused, runs input, state,
        // logic and a blocking repaint. It then sleeps out the rest of frameDelay.
        long timeNow = 0;
        long timeStart;
        timeStart = System.currentTimeMillis();

        // 主循环，直到gameRunning变为false
        while (gameRunning) {
            // 当前时间
            timeNow = System.currentTimeMillis();
            // 计算帧间隔
            frameTime = (int)(timeNow - timeStart);
            // A backwards clock or a gap over one second, such as after a pause, is replaced by
            // frameDelay so frameTime stays within a normal frame.
            if((frameTime < 0) || (frameTime > 1000)) {
                frameTime = frameDelay;
            }
            timeStart = timeNow;

            // While paused, the loop keeps running and sleeping but does no work and draws
            // nothing.
            if (!paused) {
                // 更新输入和逻辑状态
                updateState();
                tickLogic();

                // 刷新画面
                flushFrame();
            }

            // 控制帧率：如果比 frameDelay 更快，就休眠剩余时间
            timeNow = System.currentTimeMillis();
            // Work time of this pass. For example, 20 ms of work leaves a 30 ms sleep for a 50 ms
            // frame, about 20 frames per second. An impossible reading falls back to half a frame.
            timeNow = timeNow - timeStart;
            if ((timeNow < 0) | (timeNow > 1000)) {
                timeNow = frameDelay / 2;
            }
            // No sleep when the work took frameDelay or longer.
            if (timeNow < frameDelay) {
                try {
                    Thread.sleep(frameDelay - timeNow);
                } catch (InterruptedException e) {
                }
            }
        }

        // 游戏结束，清资源退出程序
        System.out.println("quit");

        // Reached once gameRunning goes false, which the quit screen's confirm key does.
        releaseAll(); // 释放所有资源
        SMIDlet.quitApp(); // 退出 MIDlet
    }

    // 停止线程暂停
    protected void pauseGame() {
        // 标记为暂停
        paused = true;
    }

    // 线程继续运行
    protected void resumeGame() {
        // 标记为恢复
        paused = false;
    }
  


    void updateState() {
        // Must run first each frame, since every isPressedThisFrame check below reads the masks it
        // builds.
        updateInput(); // 读取硬件输入
        switch (state) {
        case STATE_INTRO :
            // 右软键跳过序言
            if (isPressedThisFrame(KEY_SOFT_RIGHT)) {
                // Skipping does the same as the scroll ending in tickLogic: drop the story text
                // and load the menu images.
                state = STATE_MENU;
                storyText = null;
                System.gc();
                loadMenuImages();
            }
        break;
        // Main menu: slot 0 goes to stage selection, slot 1 loads saved flags first, slot 2 opens
        // help and slot 3 asks to quit.
        case STATE_MENU:
            {
                // 记录退出确认后返回的状态
                returnState = STATE_MENU;
            // animTick reaches 26 inside drawIntroAnim, so input unlocks only after the animation
            // has been painted.
            if (animTick < 26) {
                // 主菜单开场动画期间忽略玩家输入
                break;
            } else {
                // 确定键
                if (isPressedThisFrame(KEY_FIRE | KEY_SOFT_LEFT)) {
                    // Four slots act differently, so branch by menu item
                    switch (menuIndex) {
                    case 0:
                        state = STATE_SELECT;
                        // Replays the opening animation on the select screen and frees the stage
                        // objects of finished stages.
                        resetMenuState();
                        break;
                    case 1:
                            if (isPressedThisFrame(KEY_FIRE | KEY_SOFT_LEFT)) {
                                try {
                                    // A failed load is ignored, and selection opens with whatever
                                    // flags unlocked already holds.
                                    saveManager.loadFlags();
                                } catch (Exception e) {
                                }
                                state = STATE_SELECT;
                            }
                            break;
                    case 2:
                        // helpMode is not changed here, so help from the main menu uses the value
                        // tickLogic set for the menu, 20, which shows introText.
                        state=STATE_HELP;
                        break;
                    case 3:
                        // returnState was set to STATE_MENU above, so cancelling the quit box
                        // comes back here.
                        state = STATE_QUIT;
                        break;
                    }
                    break;
                } else {
                    moveMenuCursor();
                }
                break;
            }
            }
        // Selection screen: before all four stages are finished, the slots enter a stage; once
        // checkedCount is 4, the same slots pick a suspect.
        case STATE_SELECT:
            {
                // 主菜单展开动画播放时禁止操作
            if (animTick < 26) {
                break;
            }
                // 四个关卡全部完成后才能选择真凶
                if (checkedCount==4) {
                    // Fire or 5 confirms the suspect. Only slot 2 sets answerCorrect, and
                    // STATE_RESULT shows answerLine1 and answerLine2 as the reply.
                    if (isPressedThisFrame(ACTION_COMBO)) {
                    switch (menuIndex) {
                    case 0:
                        state = STATE_RESULT;
                        answerLine1 = "象我个弱女子，";
                        answerLine2 = "怎么可能如此歹毒杀人呢？";
                            break;
                    case 1:
                        state = STATE_RESULT;
                        answerLine1 = "老大，我那么老实，";
                        answerLine2 = "怎么可能是我呢？";
                        break;
                    case 2:
                        state = STATE_RESULT;
                        answerLine1 = "选对了！";
                        answerLine2 = "";
                        answerCorrect = true;
                        break;
                    case 3:
                        state = STATE_RESULT;
                        answerLine1 = "呜呜呜，冤枉我了……";
                        answerLine2 = "";
                        break;
                    }
                        break;
                    } else {
                        moveMenuCursor();
                    }
                } else {
                    // 确定键进入未完成的关卡
                    if (isPressedThisFrame(KEY_FIRE | KEY_SOFT_LEFT | KEY_5)) {
                    // A finished stage's slot can't be entered again; the press is consumed and
                    // the cursor does not move this frame.
                    if (unlocked[menuIndex])
                        break;
                    // A new stage object is built on each entry, so each attempt starts fresh;
                    // resetMenuState later drops it once its unlocked flag is set.
                    switch (menuIndex) {
                    case 0:
                        state = STATE_MAZE;
                        mazeStage = new RoadPuzzle(this);
                        break;
                    case 1:
                        state = STATE_RUNNER;
                        runnerStage = new RunnerScreen(this);
                        break;
                    case 2:
                        state = STATE_DEDUCTION;
                        deductionStage = new IntroScene(this
                                );
                        break;
                    case 3:
                        state = STATE_PUZZLE;
                        puzzleStage = new PuzzleScreen(this);
                        break;
                    }
                    break;
                    } else {
                moveMenuCursor();
            }
                }
            break;
            }
        // The maze splits its work: input here and update in tickLogic. The deduction stage
        // likewise advances its dialog in tickLogic.
        case STATE_MAZE:
            // 迷宫玩法在自己的 update 中处理
            mazeStage.handleInput();
            break;
        case STATE_DEDUCTION:
            deductionStage.update();
            break;
        case STATE_RUNNER:
            runnerStage.update();
            break;
        case STATE_PUZZLE:
            // The puzzle runs both its update and its key handling in the input step.
            puzzleStage.update();
            puzzleStage.handleKeys();
            break;
        // Only the maze help scrolls: up adds 36, moving the text down, and down subtracts 36.
        // tickLogic clamps the result before the paint.
        case STATE_HELP:
            // 迷宫说明可上下滚动，右软键返回
            if(isPressedThisFrame(UP_COMBO)&&helpMode==MODE_MAZE_FLAG){
                scrollY+=36;
            }
            if(isPressedThisFrame(DOWN_COMBO)&&helpMode==MODE_MAZE_FLAG){
                scrollY-=36;
            }
            // The right soft key returns to the save menu when help was opened from there.
            // Otherwise it goes to the main menu with the scroll reset to 30.
            if(isPressedThisFrame(KEY_SOFT_RIGHT)){
                if(!helpFromSave){
                    state = STATE_MENU;
                    scrollY=30;
                    break;
                }
                state=STATE_SAVE;
                helpFromSave=false;
            }
            break;
        // Only the ending text (phase 2) scrolls and can be left by key; phases 0 and 1 advance on
        // their own in tickLogic.
        case STATE_RESULT:
            // 真相页面可上下滚动
            if (answerPhase ==2) {
                if(isPressedThisFrame(UP_COMBO)){
                    scrollY+=36;
                }
                if(isPressedThisFrame(DOWN_COMBO)){
                    scrollY-=36;
                }
                // 结尾阶段右软键直接回到菜单并重置状态
                if (isPressedThisFrame(KEY_SOFT_RIGHT)) {
                state = STATE_MENU;
                // resetMenuState runs before unlocked is cleared, because it decides which stage
                // objects to free from those flags. The fields below return the game to a fresh
                // start, including the intro scroll position.
                resetMenuState();
                    answerPhase = 0;
                    checkedCount = 0;
                    scrollY=30;
                    textY=178;
                answerCorrect = false;
                    for (int i = 0; i < unlocked.length; i++) {
                unlocked[i] = false;
                    }
                } 
            }
            break;
        case STATE_SAVE:
            {
                // 存档流程复用主菜单的左右移动与确定逻辑
                returnState = STATE_SAVE;
            // Save menu: slot 0 resumes, 1 saves, 2 opens help and 3 asks to quit; returnState
            // makes a cancelled quit come back here.
            if (isPressedThisFrame(KEY_FIRE | KEY_SOFT_LEFT)) {
                    switch (menuIndex) {
                    case 0:
                        // Returns to the screen saved in savedState with its cursor, rather than
                        // to the main menu.
                        state = savedState;
                        menuIndex = savedMenuIndex;
                    break;
                    case 1:
                        try {
                            // saveDone blocks another save while the success message shows. It is
                            // set only when saveFlags returns true, and exceptions are ignored.
                            if (!saveDone) {
                                if (saveManager.saveFlags())
                                    saveDone = true;
                            }
                    } catch (Exception e) {
                    }
                        break;
                    case 2:
                        state = STATE_HELP;
                        // helpFromSave makes the help page's right soft key return to the save
                        // menu instead of the main menu.
                        helpFromSave = true;
                        break;
                    case 3:
                        state = STATE_QUIT;
                        break;
                    }
                    break;
                } else {
                    moveMenuCursor();
                }
                break;
            }
        case STATE_QUIT:
            // 退出确认，右软键取消
            if (isPressedThisFrame(KEY_FIRE | KEY_SOFT_LEFT)) {
            // The loop exits at its next check, after which run frees resources and quits the
            // MIDlet.
            gameRunning = false;
            }
            if (isPressedThisFrame(KEY_SOFT_RIGHT)) {
                // returnState is STATE_MENU or STATE_SAVE, whichever of those screens ran most
                // recently.
                state=returnState;
            }
            break;
        default:
            break;
    }
    }

    // 逻辑状态
    protected void tickLogic() {
        // Records which help text fits the current screen, except while help, save or quit is
        // open, so those keep the mode of the state before them. The maze uses MODE_MAZE_FLAG, the
        // runner and puzzle use their own state numbers, and every other state uses 20, which
        // shows introText.
        if ( state != STATE_HELP
            && state != STATE_SAVE
            && state != STATE_QUIT) {
            if (state == STATE_MAZE) {
                helpMode = MODE_MAZE_FLAG;
            } else if (state == STATE_RUNNER) {
                helpMode = STATE_RUNNER;
            } else if (state == STATE_PUZZLE) {
                helpMode = STATE_PUZZLE;
            } else {
                helpMode = 20;
            }
        }
        switch (state) {
        // The first pass loads the logo images and moves to the company logo before the first
        // paint, so STATE_INIT is never drawn.
        case STATE_INIT:
            // 初始化图片等资源
            loadLogoImages();
            state = STATE_LOGO;
            break;
        case STATE_LOGO:
            // 企业 logo 画面
            stateTick++;
            // The logo shows for 39 ticks (stateTick 1 to 39), about two seconds at 50 ms.
            if (stateTick > 38) {
                state = STATE_SPLASH;
                stateTick = 0;
            }
            break;
        case STATE_SPLASH:
            // The splash lasts 50 ticks. Its seven frames are drawn during ticks 5 to 39, and
            // ticks 40 to 49 draw nothing new.
            stateTick++;
            // logo 动画结束后进入剧情界面
            if (stateTick == 50) {
                state = STATE_INTRO;
                stateTick = 0;
                // The logo images are freed before the share images load, so both sets are never
                // held at once.
                releaseLogoImages();
                // 预准备公共图片
                loadShareImages();
            }
            break;
        case STATE_INTRO:
            // 剧情界面向上滚动
            textTick++;
            // The story moves up one pixel every third tick. From 178 to -690 is 868 pixels, about
            // 2604 ticks or 130 s at 50 ms.
            if (textTick > 2) {
                textY--;  
                textTick = 0;
            }
            // An exact match is enough because textY drops by exactly 1. At -690 the last of the
            // 40 lines sits at y = -690 + 39*18 = 12, behind the top panel.
            if (textY == -690) {
                state = STATE_MENU;
                storyText = null;
                System.gc();
                loadMenuImages();
            }
            break;
        case STATE_MAZE:
            mazeStage.update();
            break;
        case STATE_DEDUCTION:
            deductionStage.advanceDialog();
            break;
        case STATE_HELP:
            // The lower bound is -9*18 + 210 - 70 = -22 for the nine maze lines, so scrollY stays
            // within -22..30. One down press from 30 gives -6; a second gives -42, which is
            // clamped to -22.
            if(helpMode == MODE_MAZE_FLAG){
                if(scrollY>30){
                    scrollY=30;
                }
                if(scrollY<-mazeHelpText.length*18+210-70){
                    scrollY=-mazeHelpText.length*18+210-70;
                }
            }
            break;
        case STATE_RESULT:
            // walk through answer/ending sequence text progression
            if (answerPhase == 0) {
                // Phase 0 shows the all-investigated prompt for just over 30 paints, then opens
                // selection with answerPhase 1 so the next pick shows a reply.
                if (phaseTick > 30) {
                    answerPhase = 1;
                    state = STATE_SELECT;
                    phaseTick = 0;
                }
            } else if (answerPhase == 1) {
                if (phaseTick > 30) {
                    phaseTick = 0;
                    // After a reply, a correct pick moves on to the ending text; a wrong one
                    // returns to selection with the phase still 1, so another pick can follow.
                    if (answerCorrect) {
                        answerPhase = 2;
                    } else {
                        state = STATE_SELECT;
                    }
                }
            } else if (answerPhase == 2) {
                // 限制真相文本的滚动范围
                if(scrollY>30){
                    scrollY=30;
                }
                // The -834 bound is a fixed number, unlike the maze help's bound, which is derived
                // from its line count.
                if(scrollY<-834){
                    scrollY=-834;
                }
            }
            break;
        default:
            break;
        }
    }

	/**
	 * Loads the four menu images from the menu archive and resets the cursor and opening
	 * animation; a failure is printed and leaves the later images null.
	 */
	private void loadMenuImages() {
        try {
            menuBar = new BarResource("/image/menu/menu.bar");
            pieceSprite = menuBar.getImage(0);
            menuEffectSheet = menuBar.getImage(1);
            menuCharacter=menuBar.getImage(2);
            menuCursor=menuBar.getImage(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        animTick = 0;
        menuIndex = 0;
    }

    // 响应外部输入，移动菜单光标
    private void moveMenuCursor() {
        // Left and right wrap around the four slots: left from 0 goes to 3 and right from 3 goes
        // to 0. The 4 and 6 digit keys act the same.
        if (isPressedThisFrame(LEFT_COMBO)) {
            // 向左移动光标
            if (menuIndex == 0) {
            menuIndex = 3;
            } else {
            menuIndex--;
            }
        }
        if (isPressedThisFrame(RIGHT_COMBO)) {
            // 向右移动光标
            if (menuIndex == 3) {
                menuIndex = 0;
            } else {
                menuIndex++;
            }
        }
        // 重新设置高亮选项
        for (int k = 0; k < 4; k++) {
            // highlight ends up with a single 1, at menuIndex; this method is the only place here
            // that rebuilds it.
            highlight[k] = 0;
        }
        highlight[menuIndex] = 1;
    }

    // 系统调用绘制时设置当前画笔
    public final void paint(Graphics g) {
        // The Graphics passed in is cached in the graphics field because the drawing helpers and
        // stage paint calls read it from there during this paint.
        graphics = g;
        // 设置画笔字体
        graphics.setFont(font);
        renderScreen();
    }

    // 具体绘图
    protected void renderScreen() {
        // logo 动画之后的每个状态都先刷背景，避免残留画面
        if (state > STATE_SPLASH) {
            // STATE_INIT and STATE_SPLASH skip the white fill; the splash draws each frame over
            // what is already on screen.
            drawBackground(graphics);
        }
        switch (state) {
        case STATE_LOGO:
            {
                // 展示企业 logo
            graphics.drawImage(companyLogo, screenWidth / 2, screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
            graphics.setColor(0x00000000);
            graphics.drawString("www.gamestudio.example",36,screenHeight/2+50,Graphics.TOP|Graphics.LEFT);
                break;
            }
        case STATE_SPLASH:
        {
            // The first splash picture is drawn only on tick 1; each later frame is placed at its
            // own position on top of it.
            if(stateTick==1){
                graphics.drawImage(logoStart, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // stateTick/5 runs from 1 to 7 over ticks 5 to 39. It picks logoFrames[0..6] and
            // logoPositions[0..6], each for five ticks, so both arrays must keep seven entries.
            if((stateTick/5>0)&&(stateTick/5)<8){
                graphics.drawImage(logoFrames[(stateTick/5)-1],logoPositions[(stateTick/5)-1][0],logoPositions[(stateTick/5)-1][1],Graphics.TOP|Graphics.LEFT);
            }
            break;
        }
        case STATE_INTRO:
            // 剧情逐行滚动至屏幕顶端
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,30,176,148,0,30);
            // Text is drawn after the middle panel and before the top and bottom strips, so lines
            // outside the 30..178 window are covered by the strips.
            for (int i = 0; i < storyText.length; i++) {
            graphics.drawString(storyText[i],15, textY +i* 18,
                        Graphics.TOP|Graphics.LEFT);
            }
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,0,176,30,0,0);
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,178,176,30,0,178);
            graphics.drawString("序言",75,15,Graphics.TOP|Graphics.LEFT);
            graphics.drawString("跳过",145,187,Graphics.TOP|Graphics.LEFT);
            graphics.drawRect(143,186,28,14);
            break;
        case STATE_MENU:
            // 主菜单绘制逻辑
            drawMenuFrame();
            // Until the opening animation ends, the slot labels are not drawn.
            if (animTick < 26) {
                drawIntroAnim();
            } else {
                // 未选中的选项
                for (int i = 0; i < 4; i++) {
                // Unselected labels come from sheet column 0, one 14-pixel row per slot. The
                // selected label comes from column 49 and sits one pixel further right, and the
                // selection frame is the second 63x60 cell of the piece sheet.
                if (highlight[i] == 0)
                        SpriteUtil.drawSpriteRect(graphics,menuCursor,0,i*14,49,14,slotCoords[i][0]+7,slotCoords[i][1]+23);
                }
                // 选中的选项
                SpriteUtil.drawSpriteRect(graphics,menuCursor,49,menuIndex*14,49,14,slotCoords[menuIndex][0]+8,slotCoords[menuIndex][1]+23);
                // 选中框
                SpriteUtil.drawSpriteRect(graphics,pieceSprite,63, 0, 63, 60,slotCoords[menuIndex][0]+1,slotCoords[menuIndex][1]);

            }
            break;
        case STATE_SELECT:
            // 选项界面绘制
            drawMenuFrame();
            if (animTick < 26) {
            drawIntroAnim();
            } else {
                for (int i = 0; i < 4; i++) {
                // Each slot shows an unfinished image from imgSlotFrames cells 3-6 or a finished
                // one from imgSlotSelected cells 0-3, each 50 wide. highlight nudges the current
                // slot one pixel right.
                if (!unlocked[i])
                        // 未完成的关卡
                                SpriteUtil.drawSpriteRect(graphics,imgSlotFrames,(3+i)*50, 0, 50, 50,(slotCoords[i][0]+7)+highlight[i],slotCoords[i][1]+5);
                else
                        // 已完成的关卡
                        SpriteUtil.drawSpriteRect(graphics,imgSlotSelected,i*50, 0, 50, 50,(slotCoords[i][0]+7)+highlight[i],slotCoords[i][1]+5);
                }
                SpriteUtil.drawSpriteRect(graphics,pieceSprite,63, 0, 63, 60,slotCoords[menuIndex][0]+1,slotCoords[menuIndex][1]);
            }
            break;
        case STATE_MAZE:
        mazeStage.paint(graphics);
            break;
        case STATE_DEDUCTION:
            deductionStage.paint(graphics);
            break;
        case STATE_RUNNER:
        runnerStage.paint(graphics);
            break;
        case STATE_PUZZLE:
        puzzleStage.paint(graphics);
            break;
        case STATE_HELP:
            // 帮助页面显示当前模式（标题+说明）
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,30,176,148,0,30);
            // Only the maze text uses scrollY; the other help texts are fixed at y=30.
            if (helpMode == MODE_MAZE_FLAG) {
                for (int i = 0; i < mazeHelpText.length; i++) {
                graphics.drawString(mazeHelpText[i], 28,scrollY+ i * 18,
                            Graphics.TOP|Graphics.LEFT);
                }
            } else if (helpMode == STATE_RUNNER) {
                for (int i = 0; i < runnerHelpText.length; i++) {
                    graphics.drawString(runnerHelpText[i], 28, 30 + i * 18,
                            Graphics.TOP|Graphics.LEFT);
                }
            } else if (helpMode == STATE_PUZZLE) {
                for (int i = 0; i < puzzleHelpText.length; i++) {
                    graphics.drawString(puzzleHelpText[i], 28, 30 + i * 18,
                            Graphics.TOP|Graphics.LEFT);
                }
            } else {
                // 其余情况显示搜索线索玩法的说明
                for (int i = 0; i < introText.length; i++) {
                    graphics.drawString(introText[i], 28, 30 + i * 18,
                            Graphics.TOP|Graphics.LEFT);
                }
            }
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,0,176,30,0,0);
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,178,176,30,0,178);
            graphics.drawString("帮助",75,15,Graphics.TOP|Graphics.LEFT);
            graphics.drawString("返回",145,187,Graphics.TOP|Graphics.LEFT);
            graphics.drawRect(143,186,28,14);
            break;
        case STATE_RESULT:
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,30,176,148,0,30);
            // Phases 0 and 1 draw their message over the middle panel, then the top and bottom
            // strips without any title or key label.
            if (answerPhase == 0) {
            graphics.drawString("全部调查完了！", 46, 86,
                        Graphics.TOP|Graphics.LEFT);
            graphics.drawString("请选择嫌疑犯！", 46, 86 + 18,
                        Graphics.TOP|Graphics.LEFT);
                SpriteUtil.drawSpriteRect(graphics,panelSprite,0,0,176,30,0,0);
                SpriteUtil.drawSpriteRect(graphics,panelSprite,0,178,176,30,0,178);
            } else if (answerPhase == 1) {
                // 显示所选人物的回应
                switch (menuIndex) {
                // Each suspect's reply has its own x positions to place lines of different
                // lengths; slots 2 and 3 have one line, drawn 9 pixels lower.
                case 0:
                    graphics.drawString(answerLine1, 46, 89,
                            Graphics.TOP|Graphics.LEFT);
                    graphics.drawString(answerLine2, 16, 89 + 18,
                            Graphics.TOP|Graphics.LEFT);
                    break;
                case 1:
                    graphics.drawString(answerLine1, 34, 89,
                            Graphics.TOP|Graphics.LEFT);
                    graphics.drawString(answerLine2, 40, 89 + 18,
                            Graphics.TOP|Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawString(answerLine1, 64, 89 + 9,
                            Graphics.TOP|Graphics.LEFT);
                    break;
                case 3:
                    graphics.drawString(answerLine1, 28, 89 + 9,
                            Graphics.TOP|Graphics.LEFT);
                    break;
                }
                SpriteUtil.drawSpriteRect(graphics,panelSprite,0,0,176,30,0,0);
                SpriteUtil.drawSpriteRect(graphics,panelSprite,0,178,176,30,0,178);
            } else if (answerPhase == 2) {
            // 展示完整真相
            for (int i = 0; i < endingText.length; i++) {
                graphics.drawString(endingText[i], 15,scrollY+ i * 18,
                            Graphics.TOP|Graphics.LEFT);
            }
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,0,176,30,0,0);
            SpriteUtil.drawSpriteRect(graphics,panelSprite,0,178,176,30,0,178);
            graphics.drawString("答案",75,15,Graphics.TOP|Graphics.LEFT);
            graphics.drawString("跳过",145,187,Graphics.TOP|Graphics.LEFT);
            graphics.drawRect(143,186,28,14);
            }
            // Incremented on every paint in this state, whatever the phase; tickLogic's 30-paint
            // phase limits count these.
            phaseTick++;
            break;
        case STATE_SAVE:
            // 存档页使用主菜单的背景
            drawMenuFrame();
                // 未选中的选项
                for (int i = 0; i < 4; i++) {
                // The save menu has no opening animation. Labels come from saveSlotSprite in
                // 13-pixel rows, column 45 for unselected slots and column 0 for the selected one.
                if (highlight[i] == 0)
                    SpriteUtil.drawSpriteRect(graphics,
                            saveSlotSprite, 45, i * 13, 45, 13, slotCoords[i][0]+9,
                            slotCoords[i][1]+23);
                }
                // 选中的选项
                SpriteUtil.drawSpriteRect(graphics, saveSlotSprite, 0,
                        menuIndex * 13, 45, 13, slotCoords[menuIndex][0]+9+1, slotCoords[menuIndex][1]+23);
                // 选中框
                SpriteUtil.drawSpriteRect(graphics,
                        pieceSprite, 63, 0, 63, 60,slotCoords[menuIndex][0]+1,slotCoords[menuIndex][1]);
                // 临时显示“保存成功！”提示
                if(saveDone){
                    graphics.setColor(0x0000ff00);//green
                    graphics.drawString("保存成功！", 61, 185,
                            Graphics.TOP|Graphics.LEFT);
                    // The message count advances per paint; after the 15th paint it clears
                    // saveDone, which allows another save.
                    saveBlinkTick++;
                    if (saveBlinkTick > 14) {
                        saveDone = false;
                        saveBlinkTick=0;
                    }
                }
                break;
        case STATE_QUIT:
            // 退出确认框
            graphics.setColor(0x00000000);
            // The quit box covers the fixed 176x208 area in black with white text. Confirm is on
            // the left label and back on the right, matching the keys updateState checks.
            graphics.fillRect(0, 0, 176, 208);
            graphics.setColor(0xffffffff);
            graphics.drawString("是否退出游戏？", 48, 100, Graphics.TOP|Graphics.LEFT);
            graphics.drawString("确定", 5, 187, Graphics.TOP|Graphics.LEFT);
            graphics.drawRect(3, 186, 28, 14);
            graphics.drawString("返回", 145, 187, Graphics.TOP|Graphics.LEFT);
            graphics.drawRect(143, 186, 28, 14);
            break;
        default:
            break;
        }
    }
}
