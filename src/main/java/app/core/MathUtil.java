/*
 * Converts between device pixels, game pixels of a 240 x 400 screen, and units of 2880 per game
 * pixel. It also holds input values that the platform side writes and the game reads. viewWidth
 * and viewHeight must be set before mapTouch or scaleDistance give right results.
 */
package app.core;

/**
 * Unit conversions (2880 units to a pixel of the 240 x 400 game screen) and the input values
 * shared with the platform side.
 */
public final class MathUtil {
    // Written by mapTouch: the touch position in game pixels.
    public static final int[] touchPoint = new int[2];
    // Size of the view in device pixels, set when the surface is sized.
    public static int viewWidth = 240;
    public static int viewHeight = 400;
    // Input bits masked out of ActivityMonitor's samples, taken over from nextMask every tick.
    public static int currentMask;
    public static int nextMask;
    public static boolean suppressed;
    public static int serviceInterval;

    /** Device pixels to game pixels. */
    public static void mapTouch(int x, int y) {
        // Multiplies before dividing to keep precision: on a 480 x 800 view, a touch at (120, 200)
        // gives (60, 100).
        touchPoint[0] = x * 240 / viewWidth;
        touchPoint[1] = y * 400 / viewHeight;
    }

    /** Game pixels to units. */
    public static int toWorldX(int x) {
        return x * 2880;
    }

    public static int toWorldY(int y) {
        return y * 2880;
    }

    /** A distance in game pixels, in the pixels of a 160 dpi screen that gesture thresholds use. */
    public static int scaleDistance(int d) {
        // Integer division at each step, left to right. With viewWidth 480 and dpi 320, a distance
        // of 30 becomes 30 * 480 / 240 = 60, then 60 * 160 / 320 = 30. A dpi of 0 or less counts
        // as 160.
        return d * viewWidth / 240 * 160 / (app.Defaults.dpi > 0 ? app.Defaults.dpi : 160);
    }

    /** Units to whole pixels (or units of 1/2880 to whole numbers), truncating. */
    public static int toInt(long units) {
        // Division truncates toward zero, so -2879 units give 0, not -1.
        return (int) (units / 2880);
    }
}
