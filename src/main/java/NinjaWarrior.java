import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts: it shows the game screen and lends it the display's
// vibrator and the way out.
public final class NinjaWarrior extends MIDlet {

    /**
     * Null until the first startApp, and it marks that the game is built.
     */
    private GameScreen screen;

    protected void startApp() {
        // startApp runs again after every pause; the game is built only the first time.
        if (screen == null) {
            screen = new GameScreen(this);
            // The screen is made current before its assets are loaded.
            Display.getDisplay(this).setCurrent(screen);
            screen.loadAssets();
        }
    }

    protected void pauseApp() {
    }

    // GameScreen stops its sounds and its game loop before it calls this.
    protected void destroyApp(boolean unconditional) {
    }

    final void vibrate(int duration) {
        // The duration is in milliseconds.
        Display.getDisplay(this).vibrate(duration);
    }
}
