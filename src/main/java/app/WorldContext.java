/*
 * Holds the current scene's world, its limits in units and the pointer mask, and counts down one
 * timed task on each update. Making a context makes it the static current one. The starting limits
 * are 240 by 400 pixels at 2880 units per pixel.
 */
package app;

/**
 * The running scene: its world, the level limits in units, the input sample that ActivityMonitor
 * reads, and the active timed task (schedule(seconds, repeating)). There is one instance.
 */
public final class WorldContext {
    public static WorldContext current;

    public World world;
    public int limitX = 691200;
    public int limitY = 1152000;
    // Bit n is set while pointer n is down; GameScreen keeps it.
    int inputMask;
    private Task active;

    public WorldContext(World world) {
        this.world = world;
        current = this;
    }

    /** A task that runs for a number of seconds, again and again when repeating. */
    public static final class Task {
        final int seconds;
        final boolean repeating;
        long remaining;

        Task(int seconds, boolean repeating) {
            this.seconds = seconds;
            this.repeating = repeating;
            this.remaining = seconds * 1000L;
        }

        public final boolean isRunning() {
            return remaining > 0;
        }
    }

    /** Called when a scene has been built: the objects' first edge flags are taken as they are. */
    public final void start() {
        FrameFlagCache.getInstance().flushPending();
    }

    public final void schedule(int seconds, boolean repeating) {
        active = new Task(seconds, repeating);
    }

    public final Task getActiveTask() {
        return active;
    }

    /** Stops the active task. */
    public final void flush() {
        active = null;
    }

    public final int readSample() {
        return inputMask;
    }

    final void update(long delta) {
        // A one-shot task stops at zero or below and stays there. A repeating task adds a whole
        // period, so any overshoot carries over: 2 seconds with 10 ms left and a 30 ms frame gives
        // -20, then 1980.
        if (active != null && active.remaining > 0) {
            active.remaining -= delta;
            if (active.remaining <= 0 && active.repeating && active.seconds > 0) {
                active.remaining += active.seconds * 1000L;
            }
        }
    }
}
