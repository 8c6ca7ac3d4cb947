/*
 * Static helpers that gameplay code calls to change objects and the board. They write Entity
 * fields, forward to the sprite or EventScheduler, and keep the last signal code on each channel.
 * Motion setters only store values, and GameScreen.runFrame applies them each frame. prepare
 * resets the board between scenes. The size and binding helpers write into WorldContext.current,
 * which must already exist.
 */
package app.core;

import app.World;
import app.WorldContext;
import app.effects.Effect;
import app.effects.EventScheduler;

/**
 * The game's actions on objects and on the board: animations, timers, signals, placement and
 * motion (units, units per second and units per second squared), removal and scene setup.
 */
public final class Board {
    public static int background = 0xFF000000;
    public static int palette;
    // The last signal code posted on each channel, 0 when the channel is idle.
    public static final int[] signals = new int[8];

    // ---- animations -------------------------------------------------------------------------

    /** Switches the object's animation. */
    public static void sendEvent(World world, Entity e, int anim) {
        // Objects with no sprite ignore animation changes.
        if (e.sprite != null) {
            e.sprite.setAnimation(anim);
        }
    }

    /** Plays anim next, looping or once (a one-shot returns to the animation it interrupted). */
    public static void triggerEvent(World world, Entity e, int anim, boolean looping) {
        if (e.sprite != null) {
            e.sprite.queueAnimation(anim, looping);
        }
    }

    /** Sets the object's drawing order (in units); higher draws on top and is hit first. */
    public static void applyOffset(World world, Entity e, int z, boolean flag) {
        e.z = z;
        // Re-sorting right away keeps entities in z order for the next draw.
        world.sort();
    }

    // ---- timers and signals -----------------------------------------------------------------

    public static void queueEvent(int kind, int id, int generation, int time, boolean flagged) {
        EventScheduler.getInstance().schedule(new Effect(kind, id, generation, time, flagged));
    }

    /** Posts signal code on a channel; Integer.MAX_VALUE clears the channel. */
    public static void postEvent(int channel, int code, int arg, boolean flag) {
        // Posting 0 also leaves the channel idle, because isQueued tests for a non-zero code. arg
        // and flag are not used.
        signals[channel] = code == Integer.MAX_VALUE ? 0 : code;
    }

    public static boolean isQueued(int channel) {
        return signals[channel] != 0;
    }

    // ---- placement and motion ---------------------------------------------------------------

    public static void placeAt(Entity e, int x, int y) {
        // The object must have a box.
        e.bounds.setPosition(x, y);
    }

    public static void setX(Entity e, int x) {
        e.bounds.left = x;
    }

    public static void setY(Entity e, int y) {
        e.bounds.top = y;
    }

    public static void setVelocity(Entity e, int vx, int vy) {
        e.vx = vx;
        e.vy = vy;
    }

    public static void setVelocityX(Entity e, int vx) {
        e.vx = vx;
    }

    public static void setVelocityY(Entity e, int vy) {
        e.vy = vy;
    }

    public static void setAcceleration(Entity e, int ax, int ay) {
        e.ax = ax;
        e.ay = ay;
    }

    public static void setAccelerationY(Entity e, int ay) {
        e.ay = ay;
    }

    /** Gives the object a variant, a velocity and a layer. */
    public static void addCycle(Entity e, short[] variant, int vx, int vy, int layer) {
        e.extra = variant;
        setVelocity(e, vx, vy);
        e.layer = layer;
    }

    public static void setActive(Entity e, boolean active) {
        e.disabled = !active;
    }

    public static void setLayer(Entity e, int layer) {
        e.layer = layer;
    }

    // ---- removal ----------------------------------------------------------------------------

    public static void removeEntity(World world, int id) {
        world.removeEntity(id);
    }

    // ---- scene setup --------------------------------------------------------------------------

    /** The level size in pixels. */
    public static void setSize(int wPx, int hPx) {
        // Pixels become units at 2880 per pixel, so 240 by 400 pixels gives 691200 by 1152000.
        WorldContext.current.limitX = wPx * 2880;
        WorldContext.current.limitY = hPx * 2880;
    }

    public static void setBackground(int argb) {
        background = argb;
    }

    public static void setPalette(int p) {
        palette = p;
    }

    /** Clears the board for a new scene: objects that do not persist go, the camera returns. */
    public static void prepare(World world) {
        // Persistent objects stay, the camera goes back to 0,0 and every signal channel goes idle.
        world.clear();
        World.offsetX = 0;
        World.offsetY = 0;
        for (int i = 0; i < signals.length; i++) {
            signals[i] = 0;
        }
    }

    public static void bindWorld(World world) {
        // Only the shared context is pointed at world. The world field of GameScreen is left as it
        // was.
        WorldContext.current.world = world;
    }
}
