/*
 * Holds the state every part of the game reaches through static fields. init reads the tables from
 * the data file into arrays, marks placement regions in World, and empties every per-object map
 * and board-wide array. It must run before a scene is loaded, since the per-object maps are keyed
 * by object id and would otherwise keep values from a previous run. The scratch fields carry no
 * guarantee between calls: whoever runs next overwrites them.
 */
package app.core;

import app.World;
import platforms.common.MapData;

/**
 * Game-wide state shared by every part: the tables read from the data file, the per-object value
 * maps that SceneLoader.initObjectState fills for each component type, and scratch fields that
 * the tick listeners point at the object they are working on.
 */
public final class Globals {
    // Tables read by init from the data file.
    public static short[][] templates = new short[0][];
    public static short[][] extras = new short[0][];
    /**
     * Taken from the first row of the "handlers" table.
     */
    public static int[] spriteIds = new int[0];
    public static short[][] scenes = new short[0][];
    public static int[] presets = new int[0];

    // Per-object value maps, as SceneLoader.initObjectState fills them.
    public static final IntMap times = new IntMap();
    public static final IntMap counters = new IntMap();
    public static final IntMap flags = new IntMap();
    public static final IntMap states = new IntMap();
    public static final IntMap layers = new IntMap();
    public static final IntMap ticks = new IntMap();
    public static final IntMap tracks = new IntMap();
    public static final IntMap spawnTimes = new IntMap();
    public static final IntMap durations = new IntMap();
    public static final IntMap spans = new IntMap();
    public static final IntMap baselines = new IntMap();
    public static final IntMap buffers = new IntMap();
    public static final IntMap cooldowns = new IntMap();
    // EventScheduler's own per-object values, set by the scripts that start its timers.
    public static final IntMap phase = new IntMap();
    public static final IntMap slot = new IntMap();
    public static final IntMap counter = new IntMap();

    // Board-wide values.
    public static final int[] clockOffsets = new int[16];
    public static final int[] totals = new int[16];

    // Scratch: the ids and objects the code in progress works on.
    public static int currentId;
    public static int currentItem;
    public static int currentSlot;
    public static int currentObject;
    public static int lastId = -1;
    public static int targetId;
    public static int previousId;
    public static int selected;
    public static int listId;
    public static int otherId;
    public static Entity entity;
    public static Entity currentEntity;
    public static Entity container;
    public static IntList slots;
    public static IntList currentList;
    public static IntList spawnList;

    /** Reads the tables from the data file and empties the per-object state. */
    public static void init() {
        // Each table is replaced by a new array, so references kept from before init still see the
        // old rows.
        templates = shorts(MapData.table("template"));
        extras = shorts(MapData.table("extra"));
        scenes = shorts(MapData.table("scene"));
        spriteIds = row(MapData.table("handlers"));
        presets = row(MapData.table("presets"));
        // Every region listed in the "placement" table gets bit value 4 set in World.regionFlags.
        // Other bits are left untouched, and a region listed twice is simply set again.
        int[] placement = row(MapData.table("placement"));
        for (int i = 0; i < placement.length; i++) {
            World.regionFlags[placement[i]] |= 4;
        }
        // The same list of maps is declared above; a new map must be added here too or it keeps
        // its values across init.
        IntMap[] maps = { times, counters, flags, states, layers, ticks, tracks, spawnTimes,
                durations, spans, baselines, buffers, cooldowns, phase, slot, counter };
        for (int i = 0; i < maps.length; i++) {
            maps[i].clear();
        }
        // Both arrays are 16 long, so one loop zeroes both.
        for (int i = 0; i < clockOffsets.length; i++) {
            clockOffsets[i] = 0;
            totals[i] = 0;
        }
    }

    /**
     * Narrows each int to a short: values outside -32768..32767 wrap, so 40000 becomes -25536.
     */
    private static short[][] shorts(int[][] rows) {
        short[][] result = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = new short[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) {
                result[i][j] = (short) rows[i][j];
            }
        }
        return result;
    }

    private static int[] row(int[][] rows) {
        // Only the first row is used; an empty table gives an empty array, not null.
        return rows.length == 0 ? new int[0] : rows[0];
    }
}
