package app.core;

import app.World;

import java.util.Random;

/**
 * Reads an object's geometry and motion by id (in units; 0 for an object with no box), the spawn
 * point of new objects, and the game's random draws.
 */
public final class Clock {
    private static final Random random = new Random();
    private static long drawn;

    private static Rect box(World world, int id) {
        Entity e = world.getEntity(id);
        return e == null ? null : e.bounds;
    }

    public static int start(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.left;
    }

    public static int stop(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.top;
    }

    public static int spanX(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.width;
    }

    public static int spanY(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.height;
    }

    public static int velocityX(World world, int id) {
        return world.getEntity(id).vx;
    }

    public static int velocityY(World world, int id) {
        return world.getEntity(id).vy;
    }

    // Other files' names for the same readings.
    public static int left(World world, int id) { return start(world, id); }
    public static int originX(World world, int id) { return start(world, id); }
    public static int end(World world, int id) { return stop(world, id); }
    public static int top(World world, int id) { return stop(world, id); }
    public static int originY(World world, int id) { return stop(world, id); }
    public static int getStart(World world, int id) { return stop(world, id); }
    public static int width(World world, int id) { return spanX(world, id); }
    public static int duration(World world, int id) { return spanX(world, id); }
    public static int getRemaining(World world, int id) { return spanX(world, id); }
    public static int height(World world, int id) { return spanY(world, id); }
    public static int horizontalOffset(World world, int id) { return velocityX(world, id); }
    public static int elapsed(World world, int id) { return velocityX(world, id); }
    public static int verticalOffset(World world, int id) { return velocityY(world, id); }

    /** Where new objects appear before they are placed: the top left of the view. */
    public static int viewX() {
        return World.offsetX;
    }

    public static int viewY() {
        return World.offsetY;
    }

    public static int anchorX() { return viewX(); }
    public static int anchorY() { return viewY(); }

    /** Draws a random value from 0 up to, not including, range; offset returns it. */
    public static void select(long range) {
        drawn = range <= 0 ? 0 : (long) (random.nextDouble() * range);
    }

    public static void advance(long range) { select(range); }

    public static long offset() {
        return drawn;
    }

    public static long now() { return offset(); }
}
