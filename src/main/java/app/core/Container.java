package app.core;

import app.World;

/**
 * A set of entity ids kept in a Globals per-object map, with an optional owner id. Members are
 * stored densely, so the slot bound and the member count agree. While count is above zero the
 * container is being walked (lock/open), and callers change a clone instead.
 */
public final class Container implements Cloneable {
    private final World world;
    private int[] ids = new int[4];
    private int size;
    private int owner = -1;
    public int count;

    public Container(World world) {
        this.world = world;
    }

    public final void lock() {
        count++;
    }

    public final void unlock() {
        if (count > 0) {
            count--;
        }
    }

    // SessionTicker's names for lock and unlock.
    public final void open() {
        lock();
    }

    public final void close() {
        unlock();
    }

    public final int capacity() {
        return size;
    }

    public final int size() {
        return size;
    }

    public final int count() {
        return size;
    }

    public final boolean isUsed(int index) {
        return index >= 0 && index < size;
    }

    public final boolean isActive(int index) {
        return isUsed(index);
    }

    public final int idAt(int index) {
        return ids[index];
    }

    public final int itemAt(int index) {
        return idAt(index);
    }

    /** Adds id once. */
    public final void add(int id) {
        for (int i = 0; i < size; i++) {
            if (ids[i] == id) {
                return;
            }
        }
        if (size == ids.length) {
            int[] grown = new int[size * 2];
            System.arraycopy(ids, 0, grown, 0, size);
            ids = grown;
        }
        ids[size++] = id;
    }

    public final void remove(int id) {
        for (int i = 0; i < size; i++) {
            if (ids[i] == id) {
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
        size = 0;
        owner = -1;
    }

    /** An unlocked copy with the same members and owner. */
    @Override
    public final Container clone() {
        Container copy = new Container(world);
        copy.ids = ids.clone();
        copy.size = size;
        copy.owner = owner;
        return copy;
    }
}
