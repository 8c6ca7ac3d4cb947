/*
 * Wraps a HashMap with boxed Integer keys so callers work with plain ints. keys copies the current
 * key set into an array, so a walk over a KeyEnumeration is unaffected by puts and removes made
 * during it. Key order follows HashMap and is not fixed.
 */
package app.core;

import java.util.HashMap;

/**
 * A map from int keys to objects.
 */
public final class IntMap {
    private final HashMap<Integer, Object> map;

    public IntMap() {
        map = new HashMap<Integer, Object>();
    }

    public IntMap(int capacity, int growth) {
        map = new HashMap<Integer, Object>(capacity);
    }

    public final Object get(int key) {
        // Gives null both for a missing key and for a key stored with null; contains tells the two
        // apart.
        return map.get(key);
    }

    public final void put(int key, Object value) {
        map.put(key, value);
    }

    public final void remove(int key) {
        map.remove(key);
    }

    public final boolean contains(int key) {
        return map.containsKey(key);
    }

    public final void clear() {
        map.clear();
    }

    public final KeyEnumeration keys() {
        // Sized from the map at this moment; the loop fills exactly that many slots.
        int[] keys = new int[map.size()];
        int i = 0;
        for (Integer key : map.keySet()) {
            keys[i++] = key;
        }
        return new KeyEnumeration(keys);
    }
}
