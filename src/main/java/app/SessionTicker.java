/*
 * Runs once per update over World id lists and, for each live id, tracks with one IntMap per block
 * whether a condition on that id holds, firing one-shot and periodic actions on its entity.
 * Conditions read positions and sizes through Clock and entries in Globals; actions go through
 * Board and CalendarEvents. The blocks run in a fixed order over lists 13, 13, 65, 65, 66, 66 and
 * 114, and each overwrites the shared Globals.slots, currentSlot and currentId. Timing uses
 * elapsedTicks, the sum of the deltas passed to update, so the 100-tick spacing is counted in
 * delta units.
 */
package app;

import app.core.Board;
import app.core.Clock;
import app.core.Container;
import app.core.Globals;
import app.core.IntMap;
import app.core.TickListener;

public final class SessionTicker implements TickListener {
    // Per-block timestamps: each map holds, per id, the tick at which the
    // id was last handled, so repeated work runs at most every 100 ticks.
    public static IntMap cooldownsA = new IntMap();
    /**
     * Used by the second block over list 13, whose condition is a non-empty flags container;
     * values are Long ticks keyed by id.
     */
    public static IntMap cooldownsB = new IntMap();
    /**
     * Used by the first block over list 65, condition top below 1065600.
     */
    public static IntMap cooldownsC = new IntMap();
    /**
     * Used by the second block over list 65, condition top below 1008000.
     */
    public static IntMap cooldownsD = new IntMap();
    /**
     * Used by the first block over list 66, condition top below 1065600.
     */
    public static IntMap cooldownsE = new IntMap();
    /**
     * Used by the second block over list 66, condition top below 1008000.
     */
    public static IntMap cooldownsF = new IntMap();
    /**
     * Used by the block over list 114, condition counters 2880 and flags 0.
     */
    public static IntMap cooldownsG = new IntMap();

    private World world;
    private WorldContext context;
    /**
     * Grows by each delta and is never reset here; it is only compared by difference with stored
     * values.
     */
    private long elapsedTicks = 0;

    public SessionTicker(WorldContext context, World world) {
        this.world = world;
        this.context = context;
    }

    // Stage 0 runs the first time an id is seen outside its range and
    // resets the container's position, offset and size.
    private void runStage(int idx) {
        // Only idx 0 does work; 1 and 2 reach the same break as any other value.
        switch (idx) {
            case 0: {
                Globals.container = world.getEntity(Globals.currentId);
                // The container is moved to 132480, 832320 and both its velocity and acceleration
                // are zeroed before CalendarEvents.updateRegion runs for the id.
                Board.placeAt(Globals.container, 132480, 832320);
                Board.setVelocity(Globals.container, 0, 0);
                Board.setAcceleration(Globals.container, 0, 0);
                CalendarEvents.updateRegion(Globals.currentId);
            } break;
            case 1:
            case 2:
            default:
                break;
        }
    }

    // Stage 1 steps the container's value toward zero by 34560, or sets it
    // to zero once it is closer than that.
    private void runTimedStage(int idx) {
        switch (idx) {
            case 1: {
                long e = Clock.velocityX(world, Globals.currentId);
                // A velocity of exactly 0 skips both the write and updateRegion, which also keeps
                // the later division by the velocity from dividing by zero.
                if (Math.abs(e) > 0L) {
                    if (Math.abs(Clock.velocityX(world, Globals.currentId)) > 34560) {
                        Globals.container = world.getEntity(Globals.currentId);
                        // 99532800 / 2880 is 34560, and |v| / v gives the sign, so the added
                        // amount is -34560 for positive v and +34560 for negative v. Example: v
                        // 50000 becomes 15440, and the next call, more than 100 ticks later, sets
                        // it to 0 because 15440 is not above 34560.
                        Board.setVelocityX(Globals.container, Clock.velocityX(world, Globals.currentId) + (int) (0 - 99532800L * Math.abs(Clock.velocityX(world, Globals.currentId)) / Clock.velocityX(world, Globals.currentId) / 2880));
                    } else {
                        Globals.container = world.getEntity(Globals.currentId);
                        Board.setVelocityX(Globals.container, 0);
                    }
                    CalendarEvents.updateRegion(Globals.currentId);
                }
            } break;
            case 0:
            case 2:
            default:
                break;
        }
    }

    // Stage 0 sets flag 32 on the container.
    private void runCooldownStage(int idx) {
        switch (idx) {
            case 0: {
                Globals.container = world.getEntity(Globals.currentId);
                // Flag 32 is set with true once each time the id enters the condition, because
                // only stage 0 acts.
                Board.triggerEvent(world, Globals.container, 32, true);
            } break;
            case 1:
            case 2:
            default:
                break;
        }
    }

    // Stage 0 clears the id's flags.
    private void finishStage(int idx) {
        switch (idx) {
            case 0: {
                // Calls Board.removeEntity with the world and id; Globals.container is neither
                // read nor set here.
                Board.removeEntity(world, Globals.currentId);
            } break;
            case 1:
            case 2:
            default:
                break;
        }
    }

    // Stage 0 sets flag 32 on the container.
    private void runRepairStage(int idx) {
        switch (idx) {
            case 0: {
                Globals.container = world.getEntity(Globals.currentId);
                // Mirrors runCooldownStage; it is driven by list 66 instead of list 65.
                Board.triggerEvent(world, Globals.container, 32, true);
            } break;
            case 1:
            case 2:
            default:
                break;
        }
    }

    // Stage 0 clears the id's flags.
    private void finishRepairStage(int idx) {
        switch (idx) {
            case 0: {
                // Mirrors finishStage for ids driven by list 66.
                Board.removeEntity(world, Globals.currentId);
            } break;
            case 1:
            case 2:
            default:
                break;
        }
    }

    // Stage 0 saves Globals.currentSlot, applies the daily bonus to every
    // active member of the id's group and restores the slot afterwards.
    private static void runSpecialStage(int idx) {
        switch (idx) {
            case 0: {
                // The loop below overwrites Globals.currentSlot with each member id; the saved
                // value is put back at the end so the slot after this call matches the one before
                // it. Globals.currentId is not changed.
                int currentSlot = Globals.currentSlot;
                Container group = (Container) Globals.layers.get(Globals.currentId);
                // lock and unlock bracket the whole walk over the group.
                group.lock();
                for (int j = 0; j < group.size(); j++) {
                    // j runs over every position up to size(), and only used positions reach
                    // applyDailyBonus.
                    if (group.isUsed(j)) {
                        Globals.currentSlot = group.idAt(j);
                        CalendarEvents.applyDailyBonus(Globals.currentSlot);
                    }
                }
                group.unlock();
                Globals.currentSlot = currentSlot;
            } break;
            case 1:
            case 2:
            default:
                break;
        }
    }

    // Each block walks one id list and tracks, per id, whether a condition
    // holds: its stage method runs with 0 when the condition starts to hold,
    // with 1 at most every 100 ticks while it keeps holding, and with 2 once
    // it stops holding.
    @Override
    public final void update(long delta) {
        // All cooldown checks below compare against this running total, so ticks here are delta
        // units.
        elapsedTicks += delta;
        Globals.slots = World.lists[13];
        // An empty list skips the block; otherwise the loop runs to size, skipping -1 entries and
        // excluded ids.
        if (Globals.slots.count != 0) {
            for (int i = 0; i < Globals.slots.size; i++) {
                if (Globals.slots.values[i] != -1 && !World.excluded.contains(Globals.slots.values[i])) {
                    Globals.currentSlot = Globals.slots.values[i];
                    // currentSlot and currentId hold the same id here; the cooldown maps key on
                    // currentSlot, while Clock and Board calls use currentId.
                    Globals.currentId = Globals.currentSlot;
                    // Margin is width * 7200 / 2880 in integer arithmetic, which is 2.5 times
                    // the width. With width 2880 the window is -7200 to 698400. The stage
                    // starts only when left lies outside this window, and the else branch handles
                    // that case.
                    if (Clock.left(world, Globals.currentId) >= 0L - Clock.width(world, Globals.currentId) * 7200L / 2880 && Clock.left(world, Globals.currentId) <= 691200 + Clock.width(world, Globals.currentId) * 7200L / 2880) {
                        // Inside the window the entry is dropped, so the next time the id leaves
                        // the window stage 0 runs at once rather than waiting out a cooldown.
                        if (cooldownsA.contains(Globals.currentSlot)) {
                            cooldownsA.remove(Globals.currentSlot);
                        }
                        runStage(2);
                    } else {
                        if (!cooldownsA.contains(Globals.currentSlot)) {
                            // The first update outside the window records the tick and places the
                            // entity.
                            cooldownsA.put(Globals.currentSlot, new Long(elapsedTicks));
                            runStage(0);
                        } else if (elapsedTicks - ((Long) cooldownsA.get(Globals.currentSlot)) > 100L) {
                            cooldownsA.put(Globals.currentSlot, new Long(elapsedTicks));
                            runStage(1);
                        }
                    }
                }
            }
        }
        Globals.slots = World.lists[13];
        if (Globals.slots.count != 0) {
            for (int i = 0; i < Globals.slots.size; i++) {
                if (Globals.slots.values[i] != -1 && !World.excluded.contains(Globals.slots.values[i])) {
                    Globals.currentSlot = Globals.slots.values[i];
                    Globals.currentId = Globals.currentSlot;
                    // Holds whenever the container's size is positive and the product fits in an
                    // int.
                    if (((Container) Globals.flags.get(Globals.currentId)).size() * 2880 > 0L) {
                        if (!cooldownsB.contains(Globals.currentSlot)) {
                            cooldownsB.put(Globals.currentSlot, new Long(elapsedTicks));
                            // runTimedStage has no case for 0, so the first update only records
                            // the tick and the first slowdown comes more than 100 ticks later.
                            runTimedStage(0);
                        } else if (elapsedTicks - ((Long) cooldownsB.get(Globals.currentSlot)) > 100L) {
                            cooldownsB.put(Globals.currentSlot, new Long(elapsedTicks));
                            runTimedStage(1);
                        }
                    } else {
                        // An emptied container drops the entry, so the next non-empty spell waits
                        // again before slowing.
                        if (cooldownsB.contains(Globals.currentSlot)) {
                            cooldownsB.remove(Globals.currentSlot);
                        }
                        runTimedStage(2);
                    }
                }
            }
        }
        Globals.slots = World.lists[65];
        if (Globals.slots.count != 0) {
            for (int i = 0; i < Globals.slots.size; i++) {
                if (Globals.slots.values[i] != -1 && !World.excluded.contains(Globals.slots.values[i])) {
                    Globals.currentSlot = Globals.slots.values[i];
                    Globals.currentId = Globals.currentSlot;
                    // Top below 1065600 sets flag 32 once on entry; reaching 1065600 or more drops
                    // the entry so a later drop below sets it again.
                    if (Clock.top(world, Globals.currentId) < 1065600L) {
                        if (!cooldownsC.contains(Globals.currentSlot)) {
                            cooldownsC.put(Globals.currentSlot, new Long(elapsedTicks));
                            runCooldownStage(0);
                        } else if (elapsedTicks - ((Long) cooldownsC.get(Globals.currentSlot)) > 100L) {
                            cooldownsC.put(Globals.currentSlot, new Long(elapsedTicks));
                            runCooldownStage(1);
                        }
                    } else {
                        if (cooldownsC.contains(Globals.currentSlot)) {
                            cooldownsC.remove(Globals.currentSlot);
                        }
                        runCooldownStage(2);
                    }
                }
            }
        }
        // 1008000 is 57600 below the threshold of the previous block, so an id that meets this
        // test also met that one. When top drops below both in one update, the flag is set there
        // before the flags are cleared here.
        Globals.slots = World.lists[65];
        if (Globals.slots.count != 0) {
            for (int i = 0; i < Globals.slots.size; i++) {
                if (Globals.slots.values[i] != -1 && !World.excluded.contains(Globals.slots.values[i])) {
                    Globals.currentSlot = Globals.slots.values[i];
                    Globals.currentId = Globals.currentSlot;
                    if (Clock.top(world, Globals.currentId) < 1008000L) {
                        if (!cooldownsD.contains(Globals.currentSlot)) {
                            cooldownsD.put(Globals.currentSlot, new Long(elapsedTicks));
                            finishStage(0);
                        } else if (elapsedTicks - ((Long) cooldownsD.get(Globals.currentSlot)) > 100L) {
                            cooldownsD.put(Globals.currentSlot, new Long(elapsedTicks));
                            finishStage(1);
                        }
                    } else {
                        if (cooldownsD.contains(Globals.currentSlot)) {
                            cooldownsD.remove(Globals.currentSlot);
                        }
                        finishStage(2);
                    }
                }
            }
        }
        Globals.slots = World.lists[66];
        if (Globals.slots.count != 0) {
            for (int i = 0; i < Globals.slots.size; i++) {
                if (Globals.slots.values[i] != -1 && !World.excluded.contains(Globals.slots.values[i])) {
                    Globals.currentSlot = Globals.slots.values[i];
                    Globals.currentId = Globals.currentSlot;
                    // The list 66 pair uses the same two thresholds as the list 65 pair, with
                    // runRepairStage and finishRepairStage.
                    if (Clock.top(world, Globals.currentId) < 1065600L) {
                        if (!cooldownsE.contains(Globals.currentSlot)) {
                            cooldownsE.put(Globals.currentSlot, new Long(elapsedTicks));
                            runRepairStage(0);
                        } else if (elapsedTicks - ((Long) cooldownsE.get(Globals.currentSlot)) > 100L) {
                            cooldownsE.put(Globals.currentSlot, new Long(elapsedTicks));
                            runRepairStage(1);
                        }
                    } else {
                        if (cooldownsE.contains(Globals.currentSlot)) {
                            cooldownsE.remove(Globals.currentSlot);
                        }
                        runRepairStage(2);
                    }
                }
            }
        }
        Globals.slots = World.lists[66];
        if (Globals.slots.count != 0) {
            for (int i = 0; i < Globals.slots.size; i++) {
                if (Globals.slots.values[i] != -1 && !World.excluded.contains(Globals.slots.values[i])) {
                    Globals.currentSlot = Globals.slots.values[i];
                    Globals.currentId = Globals.currentSlot;
                    // As with list 65, an id below 1008000 was also below 1065600, so
                    // runRepairStage(0) has already run for it earlier in the same update.
                    if (Clock.top(world, Globals.currentId) < 1008000L) {
                        if (!cooldownsF.contains(Globals.currentSlot)) {
                            cooldownsF.put(Globals.currentSlot, new Long(elapsedTicks));
                            finishRepairStage(0);
                        } else if (elapsedTicks - ((Long) cooldownsF.get(Globals.currentSlot)) > 100L) {
                            cooldownsF.put(Globals.currentSlot, new Long(elapsedTicks));
                            finishRepairStage(1);
                        }
                    } else {
                        if (cooldownsF.contains(Globals.currentSlot)) {
                            cooldownsF.remove(Globals.currentSlot);
                        }
                        finishRepairStage(2);
                    }
                }
            }
        }
        Globals.slots = World.lists[114];
        if (Globals.slots.count != 0) {
            for (int i = 0; i < Globals.slots.size; i++) {
                if (Globals.slots.values[i] != -1 && !World.excluded.contains(Globals.slots.values[i])) {
                    Globals.currentSlot = Globals.slots.values[i];
                    Globals.currentId = Globals.currentSlot;
                    // The stage starts only when the id's counters entry is 2880 and its flag entry is 0.
                    if ((Integer) Globals.counters.get(Globals.currentId) == 2880 && (Integer) Globals.flags.get(Globals.currentId) == 0) {
                        if (!cooldownsG.contains(Globals.currentSlot)) {
                            cooldownsG.put(Globals.currentSlot, new Long(elapsedTicks));
                            // Only stage 0 acts, so the daily bonus is applied once per entry into
                            // the condition and repeats only after the condition breaks and holds
                            // again.
                            runSpecialStage(0);
                        } else if (elapsedTicks - ((Long) cooldownsG.get(Globals.currentSlot)) > 100L) {
                            cooldownsG.put(Globals.currentSlot, new Long(elapsedTicks));
                            runSpecialStage(1);
                        }
                    } else {
                        if (cooldownsG.contains(Globals.currentSlot)) {
                            // Dropping the entry is what lets the bonus run again on the next
                            // entry.
                            cooldownsG.remove(Globals.currentSlot);
                        }
                        runSpecialStage(2);
                    }
                }
            }
        }
    }
}
