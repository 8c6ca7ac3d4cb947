/*
 * Keeps an ordered list of entity ids with no duplicates in a growable array, plus an owner id
 * that is -1 when unset. lock and unlock keep a count that never drops below zero. Nothing here
 * checks that count, so it is up to callers to change a clone while it is above zero.
 */
package app.core;

import app.World;

/**
 * A set of entity ids kept in a Globals per-object map, with an optional owner id. Members are
 * stored densely, so the slot bound and the member count agree. While lockCount is above zero the
 * container is being walked (lock/unlock), and callers change a clone instead.
 */
public final class Container implements Cloneable {
    private final World world;
    private int[] ids = new int[4];
    private int size;
    private int owner = -1;
    public int lockCount;

    public Container(World world) {
        this.world = world;
    }

    public final void lock() {
        lockCount++;
    }

    public final void unlock() {
        if (lockCount > 0) {
            lockCount--;
        }
    }

    public final int size() {
        return size;
    }

    public final boolean isUsed(int index) {
        return index >= 0 && index < size;
    }

    public final int idAt(int index) {
        return ids[index];
    }

    /** Adds id once. */
    public final void add(int id) {
        for (int i = 0; i < size; i++) {
            if (ids[i] == id) {
                return;
            }
        }
        if (size == ids.length) {
            // Capacity doubles when full, from 4 to 8 to 16.
            int[] grown = new int[size * 2];
            System.arraycopy(ids, 0, grown, 0, size);
            ids = grown;
        }
        ids[size++] = id;
    }

    public final void remove(int id) {
        for (int i = 0; i < size; i++) {
            if (ids[i] == id) {
                // Later ids shift down one slot, so members stay dense and in order. An id that is
                // not present changes nothing.
                System.arraycopy(ids, i + 1, ids, i, size - i - 1);
                size--;
                return;
            }
        }
    }

    public final void setOwner(int id) {
        owner = id;
    }

    public final int parentId() {
        return owner;
    }

    /** Empties the set and drops the owner. */
    public final void release() {
        // Only the count is reset. The old values stay in the array past size.
        size = 0;
        owner = -1;
    }

    /** An unlocked copy with the same members and owner. */
    @Override
    public final Container clone() {
        Container copy = new Container(world);
        // The array is cloned, so changes to the copy leave this set untouched. The copy's
        // lockCount starts at 0.
        copy.ids = ids.clone();
        copy.size = size;
        copy.owner = owner;
        return copy;
    }
}
