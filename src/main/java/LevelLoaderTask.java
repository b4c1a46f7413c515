import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

// Loads the layers of the level being started, then counts ticks so the game knows they are ready.
final class LevelLoaderTask extends TimerTask {

    /**
     * Written on the timer thread and read elsewhere, hence volatile.
     */
    volatile int ticks;
    private Layer[] layers;

    LevelLoaderTask(Layer[] levelLayers) {
        layers = levelLayers;
    }

    public final void run() {
        // Only the first run loads anything; later runs only count.
        if (ticks == 0 && GameScreen.level == 4) {
            // Levels 1 and 3 draw their own background pictures; only the boss arena is a layer.
            try {
                layers[0] = new Layer(Image.createImage("/level4.png"), 0, 0);
            } catch (IOException ex) {
                // A missing picture is only logged; ticks still advance.
                ex.printStackTrace();
            }
        }
        ticks++;
    }
}
