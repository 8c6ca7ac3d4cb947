/*
 * Walks an int array handed over by IntMap.keys, one key at a time. nextKey gives the plain int;
 * nextElement gives the same key boxed, for callers using the Enumeration interface.
 */
package app.core;

import java.util.Enumeration;

/**
 * The keys of an IntMap as they were when keys() was called, so the map may change during a walk.
 */
public final class KeyEnumeration implements Enumeration {
    private final int[] keys;
    private int next;

    KeyEnumeration(int[] keys) {
        this.keys = keys;
    }

    public final boolean hasMoreElements() {
        return next < keys.length;
    }

    public final Object nextElement() {
        return Integer.valueOf(nextKey());
    }

    public final int nextKey() {
        // Calling past the end throws ArrayIndexOutOfBoundsException; check hasMoreElements first.
        return keys[next++];
    }
}
