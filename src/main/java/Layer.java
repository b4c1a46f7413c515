import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A background picture placed in the level, measured in 16-pixel tiles.
final class Layer {

    private Image image;
    private int x;
    private int y;

    Layer(Image anImage, int aX, int aY) {
        image = anImage;
        x = aX;
        y = aY;
    }

    final int getX() {
        return x;
    }

    final int getY() {
        return y;
    }

    final int getTileCols() {
        // Whole 16-pixel tiles only: the shift drops any partial tile, so a 100-pixel-wide picture
        // gives 6 columns.
        return image.getWidth() >> 4;
    }

    final int getTileRows() {
        return image.getHeight() >> 4;
    }

    // draws the part of the picture that the screen at viewX, viewY shows
    final void draw(Graphics g, int viewX, int viewY) {
        // Clip the picture to the view rectangle in level coordinates; left - x and top - y then
        // give the offset inside the image.
        int left = Math.max(x, viewX);
        int top = Math.max(y, viewY);
        int right = Math.min(x + image.getWidth(), viewX + GameScreen.screenWidth);
        int bottom = Math.min(y + image.getHeight(), viewY + GameScreen.screenHeight);
        // A picture wholly outside the view is not drawn at all.
        if (right > left && bottom > top) {
            g.drawRegion(image, left - x, top - y, right - left, bottom - top, Sprite.TRANS_NONE,
                    left, top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
