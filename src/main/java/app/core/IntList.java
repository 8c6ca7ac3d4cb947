/*
 * Keeps ids in insertion order in an array that doubles when full. Removal leaves -1 holes instead
 * of shifting entries, so positions of other entries stay put during a walk. The holes are dropped
 * only when the last live entry goes. A value of -1 can't be told apart from a hole.
 */
package app.core;

/**
 * A growable list of ids. Removed entries become -1 holes, so walks run to size and skip -1;
 * count is the number of live entries.
 */
public final class IntList {
    public int[] values = new int[8];
    public int size;
    public int count;

    public final void add(int value) {
        if (size == values.length) {
            // Doubles the capacity: 8 becomes 16, then 32.
            int[] grown = new int[size * 2];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
        count++;
    }

    /** Turns the first entry equal to value into a hole. */
    public final void remove(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                values[i] = -1;
                // Once no live entry is left, the holes go too.
                if (--count == 0) {
                    // With no live entries left, the next add starts again at index 0.
                    size = 0;
                }
                return;
            }
        }
    }

    public final void clear() {
        size = 0;
        count = 0;
    }
}
