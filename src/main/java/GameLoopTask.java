import java.util.TimerTask;

// One tick of the game timer: one frame is updated, then shown.
final class GameLoopTask extends TimerTask {

    private GameScreen screen;

    GameLoopTask(GameScreen aScreen) {
        screen = aScreen;
    }

    /**
     * Update runs before flush, so each frame shown is the one just computed on this tick.
     */
    public final void run() {
        screen.updateFrame();
        screen.flushGraphics();
    }
}
