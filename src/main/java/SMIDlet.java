import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 游戏入口，创建并显示主画面
public class SMIDlet extends MIDlet {

    // 当前运行的 MIDlet，quitApp 用它退出
    static SMIDlet instance;
    MainCanvas canvas;

    public SMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause, and the canvas is made only once.
        if (canvas == null) {
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // 退出 MIDlet
    public static void quitApp() {
        instance.notifyDestroyed();
    }
}
