/*
 * Tracks, for each frame entity, which edges of a fixed area and of the current level limits its
 * bounds have crossed, and reacts only to edges newly crossed. computeFlags packs the crossings
 * into 16 bits and compares them with the last committed value. It keeps the result in the static
 * sharedCache for the rest of the tick. update walks three entity lists, reversing the X velocity
 * of frames at the side edges, resetting regions or removing frames that have left the area, and
 * then commits sharedCache into cache. Frames passed to markDirty report nothing until
 * flushPending computes them, which records a baseline without reporting changes.
 */
package app;

import app.core.Board;
import app.core.Clock;
import app.core.Entity;
import app.core.Globals;
import app.core.IntList;
import app.core.IntMap;
import app.core.KeyEnumeration;
import app.core.Rect;
import app.core.TickListener;

/**
 * getInstance returns the instance built last, and sharedCache is static, so every instance shares
 * the per-tick results.
 */
public final class FrameFlagCache implements TickListener {

    private static FrameFlagCache instance;
    /**
     * Per-tick results keyed by frame id, with the flags in the low 16 bits and the newly set ones
     * in the high 16 bits; it is emptied at the end of each update.
     */
    private static IntMap sharedCache = new IntMap();
    private static Object lock = new Object();

    // flags system
    private final int bit15 = 32768;
    /**
     * Each bitN equals 1 << N; bits 8 to 15 describe the frame position against the fixed limits
     * and bits 0 to 7 describe the owner position against the level limits.
     */
    private final int bit14 = 16384;
    private final int bit13 = 8192;
    private final int bit12 = 4096;
    private final int bit11 = 2048;
    private final int bit10 = 1024;
    private final int bit9 = 512;
    private final int bit8 = 256;
    private final int bit7 = 128;
    private final int bit6 = 64;
    private final int bit5 = 32;
    private final int bit4 = 16;
    private final int bit3 = 8;
    private final int bit2 = 4;
    private final int bit1 = 2;
    private final int bit0 = 1;

    private World world;
    private WorldContext context;
    /**
     * Committed results from earlier ticks, packed like sharedCache; computeFlags compares only
     * their low half.
     */
    private IntMap cache;
    /**
     * Frame ids waiting for flushPending; the stored values are only markers.
     */
    private IntMap pending;

    public FrameFlagCache(WorldContext context, World world) {
        this.world = world;
        this.context = context;
        this.cache = new IntMap();
        this.pending = new IntMap();

        FrameFlagCache.instance = this;
    }

    // flag computation ----------------------------

    private int computeFlags(int frameId, boolean flushing) {
        // frames waiting for a flush report no flags until they are flushed
        if (pending.contains(frameId) && !flushing) {
            return 0;
        }

        // A result already computed this tick is reused, so several lists holding the same frame
        // see the same changes, each measured against the previous tick's committed value.
        Integer cachedFlags = (Integer) sharedCache.get(frameId);
        if (cachedFlags != null) {
            // Returns only the high half, the newly set bits; a stored 67126272 yields 1024.
            return cachedFlags.intValue() >>> 16;
        }
        int flags = 0;
        // Throws if the entity or its bounds are missing, and update turns that into a
        // RuntimeException naming the frame.
        Rect r = world.getEntity(frameId).bounds;
        int ownerX = r.left();
        int ownerY = r.top();
        int frameX = r.x();
        int frameY = r.y();
        int frameW = r.width();
        int frameH = r.height();
        // Level limits come from WorldContext.current, not from the context field.
        int levelW = WorldContext.current.limitX;
        int levelH = WorldContext.current.limitY;

        // bit14 is set once the frame starts left of 0, and bit10 once its right edge is also
        // below 0, so the whole frame is outside; the other three sides follow the same
        // partly/fully pattern.
        if (frameX < 0) {
            flags |= bit14;
            if (frameX + frameW < 0) {
                flags |= bit10;
            }
        }
        if (frameY < 0) {
            flags |= bit12;
            if (frameY + frameH < 0) {
                flags |= bit8;
            }
        }
        // Right and bottom use the fixed limits 691200 and 1152000 and treat touching them (>=) as
        // crossing; x 691000 with width 300 gives a right edge of 691300, which sets bit13 only.
        if (frameX + frameW >= 691200) {
            flags |= bit13;
            if (frameX >= 691200) {
                flags |= bit9;
            }
        }
        if (frameY + frameH >= 1152000) {
            flags |= bit15;
            if (frameY >= 1152000) {
                flags |= bit11;
            }
        }

        // Bits 0 to 7 repeat these checks for the owner position, using the frame size and the
        // level limits.
        if (ownerX < 0) {
            flags |= bit6;
            if (ownerX + frameW < 0) {
                flags |= bit2;
            }
        }
        if (ownerY < 0) {
            flags |= bit4;
            if (ownerY + frameH < 0) {
                flags |= bit0;
            }
        }
        if (ownerX + frameW >= levelW) {
            flags |= bit5;
            if (ownerX >= levelW) {
                flags |= bit1;
            }
        }
        if (ownerY + frameH >= levelH) {
            flags |= bit7;
            if (ownerY >= levelH) {
                flags |= bit3;
            }
        }

        // report only the flags that were not set in the previously cached value
        int changed;
        // Only bits that are set now but were clear in the committed value count as changes, and
        // bits that clear are never reported; an old 16384 (bit14) with a new 17408 (bit14|bit10)
        // gives 1024.
        cachedFlags = (Integer) cache.get(frameId);
        if (cachedFlags != null) {
            int old = cachedFlags.intValue();
            changed = (flags & ~old);
        } else if (flushing) {
            // A frame with no committed value that is computed during a flush records its flags as
            // a baseline and reports nothing.
            changed = 0;
        } else {
            // Outside a flush, a frame with no committed value reports every flag it has.
            changed = flags;
        }

        // current flags in the low half, changed flags in the high half
        sharedCache.put(frameId, new Integer(flags | changed << 16));

        // The stored value is flags | changed << 16, so flags 17408 with changes 1024 are stored
        // as 67126272.
        return changed;
    }

    /**
     * Returns the most recently constructed instance, or null before any is built.
     */
    public static FrameFlagCache getInstance() {
        return instance;
    }

    // flags of pending frames are computed in flushPending()
    public final void markDirty(int frameId) {
        // Frames without an entity or bounds are not queued.
        Entity frame = world.getEntity(frameId);
        if (frame != null && frame.bounds != null) {
            pending.put(frameId, this);
        }
    }

    @Override
    public final void update(long time) {
        int i = 0;
        // First pass: frames that newly crossed the left or right fixed edge have their velocity
        // scaled by 1152/2880, with X turned away from that edge.
        Globals.currentList = World.lists[13];
        if (Globals.currentList.count != 0) {
            for (i = 0; i < Globals.currentList.size; i++) {
                // -1 marks an empty slot.
                if (Globals.currentList.values[i] == -1) {
                    continue;
                }
                Globals.currentId = Globals.currentList.values[i];
                Entity frame = world.getEntity(Globals.currentId);
                if (frame == null) {
                    continue;
                }
                int flags = 0;
                String groups = "";
                try {
                    // Only newly set bits come back, so a frame is handled once per crossing, not
                    // on every tick it stays outside.
                    flags = computeFlags(Globals.currentId, false);
                } catch (Exception e) {
                    // The message lists the entity's codes, each prefixed with a comma and a
                    // space; codes 3 and 7 give "groups - , 3, 7".
                    for (int ii = 0; ii < world.getEntity(Globals.currentId).codes.length; ii++) {
                        groups += ", " + world.getEntity(Globals.currentId).codes[ii];
                    }
                    throw new RuntimeException("Position issue - " + Globals.currentId + " groups - " + groups);
                }
                if ((flags & bit14) != 0) {
                    Globals.currentEntity = world.getEntity(Globals.currentId);
                    // X becomes the scaled magnitude and Y keeps its sign: vx -500 and vy 300 give
                    // 200 and 120.
                    Board.setVelocity(Globals.currentEntity,
                            (int) Math.abs(Clock.velocityX(world, Globals.currentId) * 1152L / 2880L),
                            (int) (Clock.velocityY(world, Globals.currentId) * 1152L / 2880L));
                    // If the X velocity read back afterwards is still negative, its magnitude is
                    // set, leaving X non-negative.
                    if (Clock.velocityX(world, Globals.currentId) < 0L) {
                        Globals.currentEntity = world.getEntity(Globals.currentId);
                        Board.setVelocityX(Globals.currentEntity,
                                Math.abs(Clock.velocityX(world, Globals.currentId)));
                    }
                    // Reloads the slot's id so the next check works on this frame again.
                    Globals.currentId = Globals.currentList.values[i];
                }
                if ((flags & bit13) != 0) {

                    Globals.currentEntity = world.getEntity(Globals.currentId);
                    // Mirrors the left case, with X becoming the negated scaled magnitude; vx 500
                    // gives -200.
                    Board.setVelocity(Globals.currentEntity,
                            0 - (int) Math.abs(Clock.velocityX(world, Globals.currentId) * 1152L / 2880L),
                            (int) (Clock.velocityY(world, Globals.currentId) * 1152L / 2880L));
                    if (Clock.velocityX(world, Globals.currentId) > 0L) {
                        Globals.currentEntity = world.getEntity(Globals.currentId);
                        Board.setVelocityX(Globals.currentEntity,
                                (int) (0L - Clock.velocityX(world, Globals.currentId)));
                    }
                    Globals.currentId = Globals.currentList.values[i];
                }
            }
        }
        // Second pass: a frame whose top has newly passed 1152000 resets every region in
        // World.lists[8] and is then removed.
        Globals.currentList = World.lists[60];
        if (Globals.currentList.count != 0) {
            for (i = 0; i < Globals.currentList.size; i++) {
                if (Globals.currentList.values[i] == -1) {
                    continue;
                }
                Globals.currentId = Globals.currentList.values[i];
                Entity frame = world.getEntity(Globals.currentId);
                if (frame == null) {
                    continue;
                }
                int flags = 0;
                String groups = "";
                try {
                    flags = computeFlags(Globals.currentId, false);
                } catch (Exception e) {
                    for (int ii = 0; ii < world.getEntity(Globals.currentId).codes.length; ii++) {
                        groups += ", " + world.getEntity(Globals.currentId).codes[ii];
                    }
                    throw new RuntimeException("Position issue - " + Globals.currentId + " groups - " + groups);
                }

                if ((flags & bit11) != 0) {//out of level height
                    IntList list = World.lists[8];
                    // depths[8] is raised around the loop and clamped at 0 when lowered.
                    World.depths[8]++;
                    for (int bi = 0; bi < list.size; ++bi) {
                        if (list.values[bi] == -1) {
                            continue;
                        }
                        // Globals.currentObject is set to each entry before the call.
                        CalendarEvents.resetRegion(Globals.currentObject = list.values[bi]);
                    }
                    World.depths[8]--;
                    if (World.depths[8] < 0) {
                        World.depths[8] = 0;
                    }
                    Board.removeEntity(world, Globals.currentId);
                    Globals.currentId = Globals.currentList.values[i];
                }
            }
        }
        // Third pass: a frame that is newly fully outside any side of the fixed area is removed,
        // and each such bit set in the same tick issues its own removeEntity call.
        Globals.currentList = World.lists[95];
        if (Globals.currentList.count != 0) {
            for (i = 0; i < Globals.currentList.size; i++) {
                if (Globals.currentList.values[i] == -1) {
                    continue;
                }
                Globals.currentId = Globals.currentList.values[i];
                Entity frame = world.getEntity(Globals.currentId);
                if (frame == null) {
                    continue;
                }
                int flags = 0;
                String groups = "";
                try {
                    flags = computeFlags(Globals.currentId, false);
                } catch (Exception e) {
                    for (int ii = 0; ii < world.getEntity(Globals.currentId).codes.length; ii++) {
                        groups += ", " + world.getEntity(Globals.currentId).codes[ii];
                    }
                    throw new RuntimeException("Position issue - " + Globals.currentId + " groups - " + groups);
                }

                if ((flags & bit8) != 0) {

                    Board.removeEntity(world, Globals.currentId);
                    Globals.currentId = Globals.currentList.values[i];
                }
                if ((flags & bit9) != 0) {

                    Board.removeEntity(world, Globals.currentId);
                    Globals.currentId = Globals.currentList.values[i];
                }
                if ((flags & bit10) != 0) {

                    Board.removeEntity(world, Globals.currentId);
                    Globals.currentId = Globals.currentList.values[i];
                }
                if ((flags & bit11) != 0) {

                    Board.removeEntity(world, Globals.currentId);
                    Globals.currentId = Globals.currentList.values[i];
                }
            }
        }

        // move this tick's results into the persistent cache
        KeyEnumeration e = sharedCache.keys();
        while (e.hasMoreElements()) {
            int key = e.nextKey();
            cache.put(key, sharedCache.get(key));
        }
        // Cleared so the next tick recomputes every frame against the values just committed.
        sharedCache.clear();
    }

    // utility methods
    public final void reset() {
        // reinitialize to dump the existing cached/computed values
        this.cache = new IntMap();
        // sharedCache is static, so this drops the per-tick results for every instance.
        sharedCache = new IntMap();
        this.pending = new IntMap();
    }

    /**
     * The frame's next computation then has no committed value, so it reports all current flags as
     * new outside a flush and none during one.
     */
    public final void invalidate(int frameId) {
        cache.remove(frameId);
    }

    public final void flushPending() {
        // calc and save everything pending and reset
        KeyEnumeration e = pending.keys();
        while (e.hasMoreElements()) {
            int frameId = e.nextKey();
            // flushing lets pending frames skip the early zero return, but a result already in
            // sharedCache this tick is reused instead.
            computeFlags(frameId, true);
        }
        // Cleared after the loop, so update handles these frames again; their flush results are
        // committed at the end of the next update.
        pending.clear();
    }

}
