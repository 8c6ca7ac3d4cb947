/*
 * Draws random accelerations from one shared Random, each from 0 up to but not including 288000
 * units, which is 100 pixels at 2880 units a pixel. The values are never negative.
 */
package app.core;

import java.util.Random;

/**
 * Random nudges in units per second squared, up to 100 pixels per second squared on each axis.
 */
public final class Jitter {
    private static final Random random = new Random();

    public static int nextX() {
        return random.nextInt(288000);
    }

    public static int nextY() {
        return random.nextInt(288000);
    }
}
