/*
 * Registers entities. addEntity gives each one an id, indexes it by id, keeps entities sorted by
 * z, adds the id to the static list of each of its codes and lets SceneLoader set up that code's
 * state. removeEntity undoes those steps and also drops proximity pairs and the sprite. The code
 * lists, depths, excluded map and camera offset are static, so every World shares them.
 */
package app;

import app.core.Entity;
import app.core.IntList;
import app.core.IntMap;

import java.util.HashMap;
import java.util.Vector;

/**
 * The live objects. Each object gets an id; for every component code it carries, its id is in
 * lists[code] (removed ids leave -1 holes, so walks run to size), and code's per-object state is
 * set up by SceneLoader.initObjectState. entities is kept in drawing order, lowest z first.
 */
public class World {
    public static final int CODES = 128;

    public static final IntList[] lists = new IntList[CODES];
    // Raised while a list is walked.
    public static final int[] depths = new int[CODES];
    // Ids being removed, skipped by walks.
    public static final IntMap excluded = new IntMap();
    // Per code: bit value 4 runs the code's placement effects (SceneLoader.applyObjectEffects).
    public static final int[] regionFlags = new int[CODES];
    // Camera offset in units.
    public static int offsetX;
    public static int offsetY;

    static {
        for (int i = 0; i < CODES; i++) {
            lists[i] = new IntList();
        }
    }

    public boolean strict;
    public final Vector entities = new Vector();
    private final HashMap<Integer, Entity> byId = new HashMap<Integer, Entity>();
    private int nextId;

    public final int addEntity(Entity e) {
        // Ids start at 0 and are never reused within one World, since nextId only rises.
        int id = nextId++;
        e.id = id;
        byId.put(id, e);
        entities.addElement(e);
        // The sort runs before the code states are set up, so SceneLoader sees the object already
        // in drawing order.
        sort();
        for (int i = 0; i < e.codes.length; i++) {
            lists[e.codes[i]].add(id);
            SceneLoader.initObjectState(e.codes[i], id);
        }
        return id;
    }

    /**
     * Removes the object: out of its lists, its per-code state cleared, its pairs dropped, its
     * sprite's images released.
     */
    public final void removeEntity(int id) {
        Entity e = byId.get(id);
        if (e == null) {
            return;
        }
        // The id stays in excluded while its lists and states are torn down, so walks already in
        // progress skip it. It is taken out again at the end.
        excluded.put(id, e);
        e.dead = true;
        for (int i = 0; i < e.codes.length; i++) {
            lists[e.codes[i]].remove(id);
            SceneLoader.clearObjectState(e.codes[i], id);
        }
        ProximityTracker.removeKeysForIndex(id);
        if (e.sprite != null) {
            e.sprite.dispose();
        }
        entities.removeElement(e);
        byId.remove(id);
        excluded.remove(id);
    }

    /** Removes every object that does not persist across scenes. */
    public final void clear() {
        // A snapshot is walked because removeEntity changes entities.
        Object[] all = entities.toArray();
        for (int i = 0; i < all.length; i++) {
            Entity e = (Entity) all[i];
            if (!e.persist) {
                removeEntity(e.id);
            }
        }
    }

    /** Puts entities back in drawing order; equal z keeps the order they came in. */
    public final void sort() {
        java.util.Collections.sort(entities, (a, b) -> Integer.compare(((Entity) a).z, ((Entity) b).z));
    }

    public final int idOf(Entity e) {
        // Returns -1 for null, or for an object that is not the one registered under its id, such
        // as one already removed.
        return e != null && byId.get(e.id) == e ? e.id : -1;
    }

    public final Entity getEntity(int id) {
        return byId.get(id);
    }
}
