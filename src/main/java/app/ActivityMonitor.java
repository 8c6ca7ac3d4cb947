package app;

import app.core.MathUtil;
import app.core.TickListener;

/**
 * Tracks per-bit hold times of a sampled bit mask. Only one instance may exist, and it is
 * reachable through getInstance.
 */
public final class ActivityMonitor implements TickListener {
    private static ActivityMonitor instance;

    private World world;

    private WorldContext sampler;

    // True while the sampler's active task is running.
    private boolean active = false;

    private boolean paused = false;

    // Sum of all deltas passed to update().
    private long elapsedTime = 0;

    // Latest sample read from the sampler.
    private int currentSample;

    // Sample from the previous tick.
    private int previousSample;

    // Snapshot taken when the active task starts; restored as the previous sample when it stops.
    private int pendingMask;

    // Bit i is set while bit i of the sample has been held for less than 100 ticks,
    // and cleared each time a further 100 ticks have passed.
    private int failureMask;

    // False while no task is active and MathUtil.suppressed is set.
    private boolean enabled = true;

    // Per bit, the tick at which it was first seen set; -1 while clear.
    private long[] lastSeen;

    public ActivityMonitor(WorldContext context, World world) {
        this.world = world;
        sampler = context;
        lastSeen = new long[32];
        int i = 0;
        while (i < 32) {
            lastSeen[i] = -1;
            i++;
        }
        // Checked after the fields are set, so a second construction throws and instance keeps the
        // first object.
        if (instance != null) {
            throw new RuntimeException("Only one instance is allowed");
        }
        instance = this;
    }

    // Clears the bits that are set in MathUtil.currentMask.
    private static int maskBits(int sample) {
        return sample & ~MathUtil.currentMask;
    }

    public static ActivityMonitor getInstance() {
        return instance;
    }

    private void updateTimers(int sample) {
        int i;
        for (i = 0; i < 32; i = i + 1) {
            if (((sample >> i) & 1) == 1) {
                if (lastSeen[i] != -1) {
                    if ((elapsedTime - lastSeen[i]) >= 100) {
                        failureMask &= ~(1 << i);
                        // Advancing by 100, not resetting to elapsedTime, keeps a steady cadence.
                        // For a bit first seen at 0 and checked at 150, the timer moves to 100, so
                        // the bit clears again at 200.
                        lastSeen[i] += 100;
                    } else {
                        failureMask |= 1 << i;
                    }
                } else {
                    lastSeen[i] = elapsedTime;
                }
            } else {
                // A clear bit only resets its timer. Its failureMask bit keeps its last value.
                lastSeen[i] = -1;
            }
        }
    }

    private void rotateSample() {
        previousSample = currentSample;
        currentSample = sampler.readSample();
    }

    private void reset() {
        previousSample = 0;
        currentSample = 0;
        // All 32 failure bits are set after a reset.
        failureMask = -1;
    }

    private void commitSample() {
        pendingMask = currentSample | previousSample;
    }

    private void restoreSample() {
        previousSample = pendingMask;
    }

    @Override
    public final void update(long delta) {
        elapsedTime += delta;
        // The mask is refreshed before maskBits runs, so this tick's sample is masked with this
        // tick's nextMask.
        MathUtil.currentMask = MathUtil.nextMask;
        rotateSample();
        updateTimers(maskBits(currentSample));

        if ((sampler.getActiveTask() != null) && sampler.getActiveTask().isRunning()) {
            enabled = true;
            if (!active) {
                active = true;
                // The snapshot is taken only when the task goes from not running to running.
                commitSample();
            }
        } else {
            if (active) {
                active = false;
                restoreSample();
            }
            if (!MathUtil.suppressed) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
    }

    public final void stop() {
        // Flushes the scheduler before the samples and failure mask are reset.
        WorldContext.current.flush();
        reset();
    }
}
