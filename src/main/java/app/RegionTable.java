package app;

/**
 * GestureDispatcher's and FrameFlagCache's name for World's static tables.
 */
public final class RegionTable extends World {
    private RegionTable() {
    }
}
