/*
 * Reads an object's box and velocity in units by id, gives the camera offset as the spawn point,
 * and makes random draws in two steps: select stores a value, and offset returns it until the next
 * select.
 */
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

    /**
     * A missing id and an object without a box both give null, so the box readers return 0.
     */
    private static Rect box(World world, int id) {
        Entity e = world.getEntity(id);
        return e == null ? null : e.bounds;
    }

    public static int left(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.left;
    }

    public static int top(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.top;
    }

    public static int width(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.width;
    }

    public static int height(World world, int id) {
        Rect r = box(world, id);
        return r == null ? 0 : r.height;
    }

    public static int velocityX(World world, int id) {
        // Unlike the box readers, these need the id to exist.
        return world.getEntity(id).vx;
    }

    public static int velocityY(World world, int id) {
        return world.getEntity(id).vy;
    }

    /** Where new objects appear before they are placed: the top left of the view. */
    public static int viewX() {
        return World.offsetX;
    }

    public static int viewY() {
        return World.offsetY;
    }

    /** Draws a random value from 0 up to, not including, range; offset returns it. */
    public static void select(long range) {
        // A range of 0 or less always draws 0. A range of 6 draws 0 to 5.
        drawn = range <= 0 ? 0 : (long) (random.nextDouble() * range);
    }

    public static long offset() {
        return drawn;
    }
}
