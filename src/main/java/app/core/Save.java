/*
 * Saves and restores Globals.clockOffsets followed by Globals.totals as one flat run of 4-byte
 * big-endian ints in one file through FileStorage. load rejects a file of the wrong length before
 * touching anything. save ignores write failures.
 */
package app.core;

import platforms.Android.FileStorage;

import java.io.IOException;

/**
 * The game's lasting state: the board-wide values of Globals (clockOffsets and totals), kept in
 * one file as big-endian ints.
 */
public final class Save {
    static final String FILE = "save.dat";

    /** Restores the saved values; throws when the file is missing or damaged, changing nothing. */
    public static void load() throws IOException {
        byte[] data = FileStorage.readFile(FILE);
        // 16 + 16 ints, so a valid file is exactly 128 bytes.
        int n = Globals.clockOffsets.length + Globals.totals.length;
        if (data == null || data.length != n * 4) {
            throw new IOException("No saved state");
        }
        for (int i = 0; i < n; i++) {
            // Each byte is masked with 0xFF so sign extension doesn't spread into the higher
            // bytes.
            int v = ((data[i * 4] & 0xFF) << 24) | ((data[i * 4 + 1] & 0xFF) << 16) | ((data[i * 4 + 2] & 0xFF) << 8) | (data[i * 4 + 3] & 0xFF);
            if (i < Globals.clockOffsets.length) {
                Globals.clockOffsets[i] = v;
            } else {
                // Entries after the clock offsets belong to totals, in the same order save writes
                // them.
                Globals.totals[i - Globals.clockOffsets.length] = v;
            }
        }
    }

    /** Writes the values; a failure leaves the previous file. */
    public static void save() {
        int n = Globals.clockOffsets.length + Globals.totals.length;
        byte[] data = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            int v = i < Globals.clockOffsets.length ? Globals.clockOffsets[i] : Globals.totals[i - Globals.clockOffsets.length];
            // Highest byte first, matching the order load reads.
            data[i * 4] = (byte) (v >> 24);
            data[i * 4 + 1] = (byte) (v >> 16);
            data[i * 4 + 2] = (byte) (v >> 8);
            data[i * 4 + 3] = (byte) v;
        }
        try {
            FileStorage.writeFile(FILE, data);
        } catch (IOException e) {
        }
    }
}
