/*
 * Handles press, release and sweep actions for codes 98, 97, 84, 83 and 82, plus a release for 31,
 * each acting only when its stage argument is 2880. A press stores 2880 in Globals.times for
 * Globals.currentId and sends effect 29. A release that still finds 2880 zeroes it, sends effect 8
 * and hands the id to a CalendarEvents method. A sweep walks one World list and zeroes each id at
 * 2880 with effect 8 only. State passes through Globals.currentId and Globals.container, so
 * callers set currentId first, and a release acts only after a press.
 */
package app;

import app.core.Board;
import app.core.Clock;
import app.core.Globals;
import app.core.IntList;

public final class QueueActions {

    // Resets the count of every live id in list 98 that is at 2880 and plays
    // effect 8 on it; the list's depth counter is raised during the walk.
    public static final void sweepCode98(int stage) {
        World world = WorldContext.current.world;
        int i;
        IntList activeList = World.lists[98];
        // World.depths[98] stays one higher for exactly the duration of the loop, and the matching
        // decrement follows it.
        World.depths[98] = World.depths[98] + 1;
        // The loop runs to size rather than count, so it also meets vacated slots; those hold -1
        // and are skipped, as are ids in World.excluded.
        for (i = 0; i < activeList.size; i++) {
            if (activeList.values[i] != -1 && !World.excluded.contains(activeList.values[i])) {
                // Globals.currentId is overwritten for every live id and keeps the last one after
                // the walk, so a caller that needs its own id must set it again.
                Globals.currentId = activeList.values[i];
                // The stage test comes first, so the count is only unboxed when stage is 2880;
                // each visited id then needs an Integer entry in Globals.times. Example: after
                // onCode98Press the count is 2880, the sweep zeroes it, and a later
                // onCode98Release for that id finds 0 and does nothing.
                if (stage == 2880 && (Integer) Globals.times.get(Globals.currentId) == 2880) {
                    Globals.times.put(Globals.currentId, new Integer(0));
                    Globals.container = world.getEntity(Globals.currentId);
                    Board.sendEvent(world, Globals.container, 8);
                }
            }
        }
        World.depths[98] = World.depths[98] - 1;
        // Raising and then lowering returns the counter to its starting value, so this clamp only
        // changes a counter that was already negative before the walk.
        if (World.depths[98] < 0) {
            World.depths[98] = 0;
        }
    }

    // Resets the current id's count when it is at 2880, plays effect 8 and
    // hands the id on.
    public static final void onCode98Release(int stage) {
        World world = WorldContext.current.world;
        // Any other stage leaves the count, the entity and CalendarEvents untouched.
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // onCode98Press sets the count to 2880 and it is zeroed right here, so each start lets
            // one finish act.
            if ((Integer) Globals.times.get(Globals.currentId) == 2880) {
                Globals.times.put(Globals.currentId, new Integer(0));
                Globals.container = world.getEntity(Globals.currentId);
                Board.sendEvent(world, Globals.container, 8);
                // advanceClock receives the id read from Globals.currentId, after effect 8 has
                // been sent.
                CalendarEvents.advanceClock(Globals.currentId);
            }
        }
    }

    // Sets the current id's count to 2880 and plays effect 29.
    public static final void onCode98Press(int stage) {
        World world = WorldContext.current.world;
        // Like the release, the press ignores every stage but 2880.
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // The count is overwritten rather than added to, so two presses before one release
            // still leave a single armed count and a single acting release.
            Globals.times.put(Globals.currentId, new Integer(2880));
            Globals.container = world.getEntity(Globals.currentId);
            // Effect 29 is sent whether or not the id was already armed.
            Board.sendEvent(world, Globals.container, 29);
        }
    }

    /**
     * Same walk as sweepCode98, over list 97.
     */
    public static final void sweepCode97(int stage) {
        World world = WorldContext.current.world;
        int i;
        IntList activeList = World.lists[97];
        // Same bracketing of the depth counter as for list 98; only the list index differs.
        World.depths[97] = World.depths[97] + 1;
        for (i = 0; i < activeList.size; i++) {
            if (activeList.values[i] != -1 && !World.excluded.contains(activeList.values[i])) {
                Globals.currentId = activeList.values[i];
                // A sweep over list 97 disarms ids here, so a later onCode97Release for them skips
                // runHoleTick.
                if (stage == 2880 && (Integer) Globals.times.get(Globals.currentId) == 2880) {
                    Globals.times.put(Globals.currentId, new Integer(0));
                    Globals.container = world.getEntity(Globals.currentId);
                    Board.sendEvent(world, Globals.container, 8);
                }
            }
        }
        World.depths[97] = World.depths[97] - 1;
        if (World.depths[97] < 0) {
            World.depths[97] = 0;
        }
    }

    /**
     * Same as onCode98Release, but hands the id to runHoleTick.
     */
    public static final void onCode97Release(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // A second release after one press finds 0 and skips effect 8 and runHoleTick.
            if ((Integer) Globals.times.get(Globals.currentId) == 2880) {
                Globals.times.put(Globals.currentId, new Integer(0));
                Globals.container = world.getEntity(Globals.currentId);
                Board.sendEvent(world, Globals.container, 8);
                CalendarEvents.runHoleTick(Globals.currentId);
            }
        }
    }

    /**
     * Same as onCode98Press: sets the count to 2880 and plays effect 29.
     */
    public static final void onCode97Press(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // Arms the count that onCode97Release checks.
            Globals.times.put(Globals.currentId, new Integer(2880));
            Globals.container = world.getEntity(Globals.currentId);
            Board.sendEvent(world, Globals.container, 29);
        }
    }

    /**
     * Same walk as sweepCode98, over list 84.
     */
    public static final void sweepCode84(int stage) {
        World world = WorldContext.current.world;
        int i;
        IntList activeList = World.lists[84];
        World.depths[84] = World.depths[84] + 1;
        for (i = 0; i < activeList.size; i++) {
            if (activeList.values[i] != -1 && !World.excluded.contains(activeList.values[i])) {
                Globals.currentId = activeList.values[i];
                // Ids in list 84 disarmed here make a later onCode84Release skip runDayTick.
                if (stage == 2880 && (Integer) Globals.times.get(Globals.currentId) == 2880) {
                    Globals.times.put(Globals.currentId, new Integer(0));
                    Globals.container = world.getEntity(Globals.currentId);
                    Board.sendEvent(world, Globals.container, 8);
                }
            }
        }
        World.depths[84] = World.depths[84] - 1;
        // Only a counter that was negative before the walk is changed by this clamp.
        if (World.depths[84] < 0) {
            World.depths[84] = 0;
        }
    }

    /**
     * Same as onCode98Release, but hands the id to runDayTick.
     */
    public static final void onCode84Release(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // Each press allows one runDayTick call; a repeated release without a new press finds
            // 0.
            if ((Integer) Globals.times.get(Globals.currentId) == 2880) {
                Globals.times.put(Globals.currentId, new Integer(0));
                Globals.container = world.getEntity(Globals.currentId);
                Board.sendEvent(world, Globals.container, 8);
                CalendarEvents.runDayTick(Globals.currentId);
            }
        }
    }

    /**
     * Same as onCode98Press: sets the count to 2880 and plays effect 29.
     */
    public static final void onCode84Press(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // Arms the count that onCode84Release checks.
            Globals.times.put(Globals.currentId, new Integer(2880));
            Globals.container = world.getEntity(Globals.currentId);
            Board.sendEvent(world, Globals.container, 29);
        }
    }

    /**
     * Same as onCode98Release, but hands the id to updateLayers.
     */
    public static final void onCode83Release(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // Each press allows one updateLayers call; a repeated release without a new press
            // finds 0.
            if ((Integer) Globals.times.get(Globals.currentId) == 2880) {
                Globals.times.put(Globals.currentId, new Integer(0));
                Globals.container = world.getEntity(Globals.currentId);
                Board.sendEvent(world, Globals.container, 8);
                CalendarEvents.updateLayers(Globals.currentId);
            }
        }
    }

    /**
     * Same as onCode98Press, and also fires event 83.
     */
    public static final void onCode83Press(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            Globals.times.put(Globals.currentId, new Integer(2880));
            Globals.container = world.getEntity(Globals.currentId);
            Board.sendEvent(world, Globals.container, 29);
            // Event 83 is posted after effect 29 with the fixed arguments 0, 0 and false, so the
            // posted event does not carry the id.
            Board.postEvent(0, 83, 0, false);
        }
    }

    /**
     * Same walk as sweepCode98, over list 82.
     */
    public static final void sweepCode82(int stage) {
        World world = WorldContext.current.world;
        int i;
        IntList activeList = World.lists[82];
        World.depths[82] = World.depths[82] + 1;
        for (i = 0; i < activeList.size; i++) {
            if (activeList.values[i] != -1 && !World.excluded.contains(activeList.values[i])) {
                Globals.currentId = activeList.values[i];
                // Ids in list 82 disarmed here make a later onCode82Release skip
                // advanceFrameWithTick.
                if (stage == 2880 && (Integer) Globals.times.get(Globals.currentId) == 2880) {
                    Globals.times.put(Globals.currentId, new Integer(0));
                    Globals.container = world.getEntity(Globals.currentId);
                    Board.sendEvent(world, Globals.container, 8);
                }
            }
        }
        World.depths[82] = World.depths[82] - 1;
        if (World.depths[82] < 0) {
            World.depths[82] = 0;
        }
    }

    /**
     * Same as onCode98Release, but hands the id to advanceFrameWithTick.
     */
    public static final void onCode82Release(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            if ((Integer) Globals.times.get(Globals.currentId) == 2880) {
                Globals.times.put(Globals.currentId, new Integer(0));
                Globals.container = world.getEntity(Globals.currentId);
                Board.sendEvent(world, Globals.container, 8);
                // Runs only on the first release after the count was set to 2880, and after effect
                // 8.
                CalendarEvents.advanceFrameWithTick(Globals.currentId);
            }
        }
    }

    /**
     * Same as onCode98Press, and also fires event 82.
     */
    public static final void onCode82Press(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            Globals.times.put(Globals.currentId, new Integer(2880));
            Globals.container = world.getEntity(Globals.currentId);
            Board.sendEvent(world, Globals.container, 29);
            // Event 82 is posted with the same fixed arguments as event 83 in onCode83Press,
            // independent of the id.
            Board.postEvent(0, 82, 0, false);
        }
    }

    /**
     * Same as onCode98Release, but hands the id to replayScene.
     */
    public static final void onCode31Release(int stage) {
        World world = WorldContext.current.world;
        if (stage == 2880) {
            Clock.left(world, Globals.currentId);
            Clock.top(world, Globals.currentId);
            // Like the other releases, only an id whose count is exactly 2880 takes this path, and
            // it is zeroed before replayScene runs.
            if ((Integer) Globals.times.get(Globals.currentId) == 2880) {
                Globals.times.put(Globals.currentId, new Integer(0));
                Globals.container = world.getEntity(Globals.currentId);
                Board.sendEvent(world, Globals.container, 8);
                CalendarEvents.replayScene(Globals.currentId);
            }
        }
    }

}
