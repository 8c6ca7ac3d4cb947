/*
 * Builds and holds game objects. The three factories differ only in which of box, starting
 * animation, draw order, extra data and persist flag they fill. All of them pass through one
 * private constructor, which also gives each new object a fresh generation. attach must come after
 * construction, because it hands the stored animation to the sprite. The value, property and text
 * slots are fixed arrays of eight, indexed by the caller.
 */
package app.core;

import platforms.Android.AnimatedSprite;

/**
 * One game object: its component codes, its box in units (null for objects made from a template
 * alone), its motion, the sprite set it shows and the values, properties and texts that the game
 * scripts give it. The static methods are the factories that SceneLoader and EventScheduler call.
 */
public final class Entity {
    /**
     * Counts every object ever built in this process; only the constructor advances it.
     */
    private static int generations;

    /**
     * The template the object was made from; it is shared, not copied.
     */
    public short[] codes;
    /**
     * -1 means no id has been given yet.
     */
    public int id = -1;
    // Set when the object is removed from its world.
    public boolean dead;
    // Set while the object is inactive (Board.setActive): it is not moved, drawn or hit.
    public boolean disabled;
    /**
     * Stays null for objects from createFromTemplate, so code reading it must expect null.
     */
    public Rect bounds;
    // Changes with every object made, so timers of a removed object never reach a new one.
    public int generation;
    public int z;
    public int layer;
    public boolean persist;
    public short[] extra;
    // The animation that attach starts.
    public int animation;
    /**
     * Motion on each axis, in the same units as bounds.
     */
    public int vx, vy, ax, ay;
    public AnimatedSprite sprite;
    public final int[] values = new int[8];
    public final Object[] properties = new Object[8];
    public final String[] texts = new String[8];

    private Entity(short[] template, int animation, Rect box, int z, short[] extra, boolean persist) {
        codes = template;
        bounds = box;
        // Pre-increment, so the first object gets generation 1 and 0 is not handed out until the
        // counter wraps.
        generation = ++generations;
        this.animation = animation;
        this.z = z;
        this.extra = extra;
        this.persist = persist;
    }

    /**
     * An object of size wPx x hPx pixels at (x, y) in units, drawn in order z, starting with
     * animation anim once a sprite set is attached. type is the object's own code, the first of
     * its template.
     */
    public static Entity createRegular(short[] template, int type, int anim, int wPx, int hPx, int x, int y, int z, short[] extra, boolean persist) {
        // Pixels become units at 2880 each: a 16 x 8 pixel object gets a box 46080 x 23040 units.
        return new Entity(template, anim, new Rect(x, y, wPx * 2880, hPx * 2880), z, extra, persist);
    }

    public static Entity createBox(short[] template, int wPx, int hPx, int x, int y, int z, short[] extra, boolean persist) {
        return new Entity(template, 0, new Rect(x, y, wPx * 2880, hPx * 2880), z, extra, persist);
    }

    public static Entity createFromTemplate(short[] template) {
        return new Entity(template, 0, null, 0, null, false);
    }

    /** Shows sprite set spriteId, starting this object's animation. */
    public final void attach(int spriteId) {
        // The sprite is made once and reused, so a second attach only restarts the animation on
        // the same sprite.
        if (sprite == null) {
            sprite = new AnimatedSprite();
        }
        // Passes the object itself, so the sprite can reach its state.
        sprite.startAnimation(spriteId, animation, this);
    }

    public final void setValue(int index, int value, boolean flag) {
        values[index] = value;
    }

    public final void setProperty(int index, Object value, Object fallback) {
        // A null value stores fallback instead, so a slot holds null only when both are null.
        properties[index] = value != null ? value : fallback;
    }

    public final void setText(int index, String text) {
        texts[index] = text;
    }
}
