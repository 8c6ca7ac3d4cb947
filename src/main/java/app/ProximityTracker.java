/*
 * Tracks, tick by tick, whether pairs of entities taken from numbered region lists in World.lists
 * have just started or just stopped overlapping, and reacts to those changes by adjusting
 * position, velocity, counters and events. update runs once per tick: it first applies queued key
 * removals, then runs up to seven pair sweeps, each only when both of its lists are non-empty, and
 * finally swaps the two state maps. Each sweep asks updatePairState for a pair's transition; that
 * method reads last tick's state from stateFront and records this tick's in stateBack, so every
 * sweep in a tick sees one consistent result per unordered pair. All this state, including the
 * loop indices, lives in static fields shared by the sweeps, and the constructor, which allows a
 * single instance, creates the maps the rest of the code needs.
 */
package app;

import app.core.Board;
import app.core.Clock;
import app.core.Container;
import app.core.Entity;
import app.core.Globals;
import app.core.IntList;
import app.core.IntMap;
import app.core.Jitter;
import app.core.KeyEnumeration;
import app.core.TickListener;

import java.util.Enumeration;

/**
 * Except for world and game, every field is static, so the static sweeps and the per-tick update
 * share them through the single instance the constructor allows.
 */
public final class ProximityTracker implements TickListener {

    /**
     * Set by the constructor; the static sweeps read the world through GameScreen.instance
     * instead, since a static method cannot reach this field.
     */
    private World world;
    private GameScreen game;

    /**
     * Transitions computed so far in the current tick, keyed by pairKey. It doubles as a cache, so
     * a pair's first call in a tick does the overlap test and later calls reuse the stored value;
     * after the swap in update it becomes the cleared spare map.
     */
    private static IntMap stateBack;
    /**
     * Per-pair counters keyed like the state maps. An entry is dropped when its pair goes from
     * stateRecede or stateHold to stateSeparate, when its key leaves the removal queue, or on
     * flushCaches, and update adds 100 for each dirty key.
     */
    private static IntMap pendingCounts;
    /**
     * States committed at the end of the previous tick. It holds only pairs written to stateBack
     * during that tick, so a pair no sweep visited is absent, which updatePairState treats as
     * stateNone.
     */
    private static IntMap stateFront;

    /**
     * List walked by the innermost loops, which apply an effect to every id of a third region.
     */
    private static IntList idList;

    /**
     * Second-region list of the pair sweeps; each sweep reads it again from World.lists for every
     * outer id.
     */
    private static IntList innerList;

    /**
     * Shared loop indices for the outer, inner and third-region loops. Because they are static,
     * one sweep has to finish before another starts, or the running sweep's position is
     * overwritten.
     */
    private static int loopIndex;
    private static int innerIndex;
    private static int listIndex;

    /**
     * Holds the Container being changed between fetching it, cloning it when locked, and adding or
     * removing an id.
     */
    private static Container workingSlot;

    /**
     * Sum of every delta passed to update; flushCaches does not reset it.
     */
    private static int elapsedTotal = 0;

    // Keys queued by removeKeysForIndex; they are removed from stateFront and pendingCounts at the start of the next tick
    private static IntList removalQueue;

    // At the end of the tick, pendingCounts[K] += 100 for every key K in dirtyKeys
    private static IntMap dirtyKeys;

    private static Object lock = new Object();

    private static ProximityTracker instance = null;

    /**
     * States are compared with ==, and each one is built with new Integer, so they are distinct
     * objects. Any state stored in the maps must be one of these five objects, because an equal
     * but different Integer would make nextState throw.
     */
    private static Integer stateNone = new Integer(1);
    private static Integer stateApproach = new Integer(2);
    private static Integer stateSeparate = new Integer(3);
    private static Integer stateRecede = new Integer(4);
    private static Integer stateHold = new Integer(5);

    /**
     * Outer list of the sweep now running.
     */
    private static IntList activeList;

    /**
     * Pairs every region-24 id with every region-13 id and fires event 10 on the region-24 entity
     * for each pair that has just begun to overlap.
     */
    private static void applyBandEffect() {
        World world = GameScreen.instance.world;

        activeList = World.lists[24];

        // World.depths[n] is raised before list n is walked and lowered afterwards, clamped at
        // zero, so it counts the walks over that list now in progress, nested walks included.
        World.depths[24]++;

        for (loopIndex = 0; loopIndex < activeList.size; loopIndex++) {
            // -1 marks an empty slot. Excluded ids are skipped on both sides of a pair.
            if ((activeList.values[loopIndex] != -1) && (!World.excluded.contains(activeList.values[loopIndex]))) {
                Globals.currentId = activeList.values[loopIndex];

                innerList = World.lists[13];

                World.depths[13]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                    if ((innerList.values[innerIndex] != -1) && (!World.excluded.contains(innerList.values[innerIndex]))) {
                        Globals.otherId = innerList.values[innerIndex];
                        // An id found in both lists is never paired with itself.
                        if (Globals.otherId != Globals.currentId) {
                            // In strict mode a pair is skipped when both entities are disabled.
                            // When only one is disabled, the pair still goes through
                            // updatePairState, which then treats it as not overlapping.
                            if (!((world.strict) && (world.getEntity(Globals.otherId).disabled) && (world.getEntity(Globals.currentId).disabled))) {
                                // Only the start of contact matters here; a pair that stays
                                // overlapping yields stateRecede and fires nothing.
                                if (updatePairState(world, Globals.currentId, Globals.otherId) == stateApproach) {
                                    Globals.entity = world.getEntity(Globals.currentId);

                                    Board.triggerEvent(world, Globals.entity, 10, false);
                                }
                            }
                        }
                    }
                }

                World.depths[13]--;

                if (World.depths[13] < 0) {
                    World.depths[13] = 0;
                }
            }
        }

        World.depths[24]--;

        if (World.depths[24] < 0) {
            World.depths[24] = 0;
        }
    }

    /**
     * Pairs region-23 ids with region-13 ids. For each pair that has just begun to overlap, it
     * calls updateWithinRange on every region-24 id with the region-23 entity's top and left.
     */
    private static void applyBandSpread() {
        World world = GameScreen.instance.world;

        activeList = World.lists[23];

        World.depths[23]++;

        for (loopIndex = 0; loopIndex < activeList.size; loopIndex++) {
            if ((activeList.values[loopIndex] != -1) && (!World.excluded.contains(activeList.values[loopIndex]))) {
                Globals.currentId = activeList.values[loopIndex];

                innerList = World.lists[13];

                World.depths[13]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                    if ((innerList.values[innerIndex] != -1) && (!World.excluded.contains(innerList.values[innerIndex]))) {
                        Globals.otherId = innerList.values[innerIndex];

                        if (Globals.otherId != Globals.currentId) {
                            if (!((world.strict) && (world.getEntity(Globals.otherId).disabled) && (world.getEntity(Globals.currentId).disabled))) {
                                if (updatePairState(world, Globals.currentId, Globals.otherId) == stateApproach) {
                                    // The third-region loop uses idList so that activeList and
                                    // innerList, which the two enclosing loops still rely on, stay
                                    // unchanged.
                                    idList = World.lists[24];

                                    World.depths[24]++;

                                    for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                        // This inner list skips only -1 entries, not excluded ids.
                                        if (idList.values[listIndex] != -1) {
                                            Globals.listId = idList.values[listIndex];

                                            // updateWithinRange receives the region-23 entity's
                                            // top before its left.
                                            CalendarEvents.updateWithinRange(Globals.listId, Clock.top(world, Globals.currentId), Clock.left(world, Globals.currentId));
                                        }
                                    }

                                    World.depths[24]--;

                                    if (World.depths[24] < 0) {
                                        World.depths[24] = 0;
                                    }
                                }
                            }
                        }
                    }
                }

                World.depths[13]--;

                if (World.depths[13] < 0) {
                    World.depths[13] = 0;
                }
            }
        }

        World.depths[23]--;

        if (World.depths[23] < 0) {
            World.depths[23] = 0;
        }
    }

    /**
     * Returns this tick's transition for the unordered pair. The first call in a tick computes it
     * from last tick's state in stateFront and caches the result in stateBack. Every later call in
     * the same tick gets that cached value without a new overlap test, whether it uses either id
     * order or comes from another sweep. getEntity results are dereferenced without a null check,
     * so both ids must resolve to entities.
     */
    private static Integer updatePairState(World world, int id1, int id2) {
        Integer result = null;
        Entity e1 = null;
        Entity e2 = null;
        Integer current = null;
        // Both id orders give the same key, so (a, b) and (b, a) share one state.
        int key = pairKey(id1, id2);

        e1 = world.getEntity(id1);
        e2 = world.getEntity(id2);

        // A non-null value here means an earlier call in this tick already handled the pair.
        current = (Integer) stateBack.get(key);

        if (current == null) {
            // If stateFront has no entry, the pair was not tracked last tick and starts from
            // stateNone.
            current = (Integer) stateFront.get(key);

            if (current == null) {
                current = stateNone;
            }

            // A disabled entity counts as not overlapping and no bounds test is run. A pair in
            // contact moves to stateSeparate; a pair out of contact stays stateNone.
            if ((e1.disabled) || (e2.disabled)) {
                result = nextState(current, false);
            } else {
                result = nextState(current, e1.bounds.intersects(e2.bounds, false));

                // Pairs that stay apart are still written to stateBack, so later calls in this
                // tick reuse the result instead of testing again.
                if ((current == stateNone) && (result == stateNone)) {
                    stateBack.put(key, result);

                    return result;
                }

                // When a pair that was in contact separates, its pendingCounts entry is dropped.
                // Example: stateFront holds stateRecede, the bounds no longer intersect, nextState
                // returns stateSeparate, and the key leaves pendingCounts.
                if ((current == stateRecede) || (current == stateHold)) {
                    if (result == stateSeparate) {
                        pendingCounts.remove(key);
                    }
                }
            }

            stateBack.put(key, result);
        } else {
            // Cached path: this tick's earlier result is returned unchanged unless one of the
            // entities is disabled now.
            result = current;

            // The transition is worked out again from last tick's state as a miss, and stateBack
            // is rewritten only when that differs from last tick's state. Example: stateFront has
            // stateNone and the first call cached stateApproach; nextState now gives stateNone,
            // nothing is stored, stateApproach stays cached, and this call returns stateNone.
            if ((e1.disabled) || (e2.disabled)) {
                current = (Integer) stateFront.get(key);

                if (current == null) {
                    current = stateNone;
                }

                result = nextState(current, false);

                if (result != current) {
                    stateBack.put(key, result);
                }

            }
        }

        return result;
    }

    /**
     * Maps last tick's state and this tick's overlap test to a transition. stateNone or
     * stateSeparate go to stateApproach on a hit and to stateNone on a miss. stateApproach,
     * stateRecede or stateHold go to stateRecede on a hit and to stateSeparate on a miss.
     * stateHold is accepted as input but never returned.
     */
    private static Integer nextState(Integer current, boolean testResult) {
        Integer result = null;

        if ((current == stateNone) || (current == stateSeparate)) {
            result = testResult ? stateApproach : stateNone;
        } else {
            if ((current == stateApproach) || (current == stateRecede) || (current == stateHold)) {
                result = testResult ? stateRecede : stateSeparate;
            } else {
                throw new RuntimeException("Unknown state");
            }
        }

        return result;
    }

    /**
     * Region-13 ids against region-32 ids, handling side contact. Each new contact is counted in
     * Globals.times and Globals.flags, and on the first one the entity is moved out sideways and
     * its velocity changed. Each separation undoes the counts, and once no contacts remain the
     * entity gets an acceleration from Jitter.
     */
    public static final void advanceApproachingPairs() {
        World world = GameScreen.instance.world;

        activeList = World.lists[13];

        World.depths[13]++;

        for (loopIndex = 0; loopIndex < activeList.size; loopIndex++) {
            if ((activeList.values[loopIndex] != -1) && (!World.excluded.contains(activeList.values[loopIndex]))) {
                Globals.currentId = activeList.values[loopIndex];

                innerList = World.lists[32];

                World.depths[32]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                    if ((innerList.values[innerIndex] != -1) && (!World.excluded.contains(innerList.values[innerIndex]))) {
                        Globals.otherId = innerList.values[innerIndex];
                        if (Globals.otherId != Globals.currentId) {
                            if (!(((world.strict) && (world.getEntity(Globals.otherId).disabled) && (world.getEntity(Globals.currentId).disabled)))) {
                                // The result is kept in a local because both the approach branch
                                // and the separate branch test it.
                                Integer state = updatePairState(world, Globals.currentId, Globals.otherId);

                                if (state == stateApproach) {

                                    // Every region-13 id needs an entry in Globals.times; a
                                    // missing one unboxes null and throws.
                                    Globals.times.put(Globals.currentId, new Integer(((Integer) Globals.times.get(Globals.currentId)).intValue() + 2880));

                                    workingSlot = (Container) Globals.flags.get(Globals.currentId);

                                    // A container with a nonzero lockCount is replaced by its clone
                                    // before it changes, so the object stored before is not
                                    // altered.
                                    if (workingSlot.lockCount > 0) {
                                        Globals.flags.put(Globals.currentId, workingSlot.clone());

                                        workingSlot = (Container) Globals.flags.get(Globals.currentId);
                                    }

                                    // Each new contact adds the other id and each separation below
                                    // removes it, so the container follows the contacts in
                                    // progress.
                                    workingSlot.add(Globals.otherId);

                                    // size() * 2880 == 2880 holds only for size 1, so the push-out
                                    // below runs on the first contact and not while the entity
                                    // already touches another.
                                    if (((Container) (Globals.flags.get(Globals.currentId))).size() * 2880 == 2880L) {
                                        if (Board.isQueued(2)) {
                                            Board.postEvent(2, 13, 0, false);
                                        }

                                        // Compares horizontal centres, where 2880 * width / 5760
                                        // is half the width. Example: left 0 and width 5760 give
                                        // centre 2880; against an other with left 4000 and width
                                        // 5760 (centre 6880) the entity lies to the left, so x
                                        // becomes 4000 - 5760 + 2880 = 1120, its right edge 2880
                                        // inside the other.
                                        if (Clock.left(world, Globals.currentId) + 2880L * Clock.width(world, Globals.currentId) / 5760L < Clock.left(world, Globals.otherId) + 2880L * Clock.width(world, Globals.otherId) / 5760L) {
                                            Globals.entity = world.getEntity(Globals.currentId);

                                            // Acceleration is cleared only in this left-side
                                            // branch.
                                            Board.setAcceleration(Globals.entity, 0, 0);

                                            Board.setX(Globals.entity, (int) ((long) Clock.left(world, Globals.otherId) - Clock.width(world, Globals.currentId) + 2880L));

                                            // 2880 * |vx| / 2880 equals |vx|, so the entity keeps
                                            // its speed but now moves toward smaller x.
                                            Board.setVelocityX(Globals.entity, (int) (0L - 2880L * Math.abs(Clock.velocityX(world, Globals.currentId)) / 2880L));
                                        } else {
                                            Globals.entity = world.getEntity(Globals.currentId);

                                            // On the right side, the entity's left edge is set
                                            // 2880 inside the other's right edge and its x
                                            // velocity is made non-negative.
                                            Board.setX(Globals.entity, (int) (Clock.left(world, Globals.otherId) + Clock.width(world, Globals.otherId) - 2880L));
                                            Board.setVelocityX(Globals.entity, Math.abs(Clock.velocityX(world, Globals.currentId)));
                                        }

                                        // Below a speed of 34560 the x velocity is set to zero.
                                        // Otherwise setVelocity receives 0.4 (1152 / 2880) of
                                        // velocityY, then 0.4 of velocityX plus 34560, in that
                                        // order.
                                        if (Math.abs(Clock.velocityX(world, Globals.currentId)) < 34560) {
                                            Globals.entity = world.getEntity(Globals.currentId);

                                            Board.setVelocityX(Globals.entity, 0);
                                        } else {
                                            Globals.entity = world.getEntity(Globals.currentId);

                                            Board.setVelocity(Globals.entity, (int) (Clock.velocityY(world, Globals.currentId) * 1152L / 2880L), (int) (Clock.velocityX(world, Globals.currentId) * 1152L / 2880L + 34560L));
                                        }
                                    }

                                    // updateRegion runs on every new contact, not only the first.
                                    CalendarEvents.updateRegion(Globals.currentId);
                                }

                                // A separation reverses the contact bookkeeping: times drops by
                                // 2880 and the other id leaves the container.
                                if (state == stateSeparate) {
                                    Globals.times.put(Globals.currentId, new Integer(((Integer) Globals.times.get(Globals.currentId)).intValue() - 2880));

                                    workingSlot = (Container) Globals.flags.get(Globals.currentId);

                                    if (workingSlot.lockCount > 0) {
                                        Globals.flags.put(Globals.currentId, workingSlot.clone());

                                        workingSlot = (Container) Globals.flags.get(Globals.currentId);
                                    }

                                    workingSlot.remove(Globals.otherId);

                                    // size() * 2880 <= 0 is true once the container is empty, that
                                    // is, when the last contact has ended.
                                    if (((Container) (Globals.flags.get(Globals.currentId))).size() * 2880 <= 0L) {
                                        Globals.entity = world.getEntity(Globals.currentId);

                                        // The y value from Jitter is negated before use.
                                        Board.setAcceleration(Globals.entity, Jitter.nextX(), -Jitter.nextY());
                                    }
                                }
                            }
                        }
                    }
                }

                World.depths[32]--;

                if (World.depths[32] < 0) {
                    World.depths[32] = 0;
                }
            }
        }

        World.depths[13]--;

        if (World.depths[13] < 0) {
            World.depths[13] = 0;
        }
    }

    /**
     * Vertical counterpart against region 35, using Globals.layers. Counters are not
     * changed. The entity is placed flush with the other's top or bottom, with no 2880 overlap.
     * After the first contact, both velocity components are always scaled by 0.4.
     */
    public static final void advanceSeparatingPairs() {
        World world = GameScreen.instance.world;

        activeList = World.lists[13];

        World.depths[13]++;

        for (loopIndex = 0; loopIndex < activeList.size; loopIndex++) {
            if ((activeList.values[loopIndex] != -1) && (!World.excluded.contains(activeList.values[loopIndex]))) {
                Globals.currentId = activeList.values[loopIndex];

                innerList = World.lists[35];

                World.depths[35]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                    if ((innerList.values[innerIndex] != -1) && (!World.excluded.contains(innerList.values[innerIndex]))) {
                        Globals.otherId = innerList.values[innerIndex];
                        if (Globals.otherId != Globals.currentId) {
                            if (!(((world.strict) && (world.getEntity(Globals.otherId).disabled) && (world.getEntity(Globals.currentId).disabled)))) {
                                Integer state = updatePairState(world, Globals.currentId, Globals.otherId);

                                if (state == stateApproach) {

                                    workingSlot = (Container) Globals.layers.get(Globals.currentId);

                                    if (workingSlot.lockCount > 0) {
                                        Globals.layers.put(Globals.currentId, workingSlot.clone());

                                        workingSlot = (Container) Globals.layers.get(Globals.currentId);
                                    }

                                    workingSlot.add(Globals.otherId);

                                    // Only the first layer contact (size 1) moves the entity.
                                    if (((Container) (Globals.layers.get(Globals.currentId))).size() * 2880 == 2880L) {
                                        if (Board.isQueued(2)) {
                                            Board.postEvent(2, 13, 0, false);
                                        }

                                        // Compares vertical centres using half heights. Example:
                                        // top 0 and height 5760 (centre 2880) against an other
                                        // with top 4000 and height 5760 (centre 6880): the entity
                                        // goes above, at y = 4000 - 5760 = -1760, with its bottom
                                        // on the other's top.
                                        if (Clock.top(world, Globals.currentId) + 2880L * Clock.height(world, Globals.currentId) / 5760L < Clock.top(world, Globals.otherId) + 2880L * Clock.height(world, Globals.otherId) / 5760L) {
                                            Globals.entity = world.getEntity(Globals.currentId);

                                            Board.setY(Globals.entity, (int) ((long) Clock.top(world, Globals.otherId) - Clock.height(world, Globals.currentId)));
                                            Board.setVelocityY(Globals.entity, (int) (0L - 2880L * Math.abs(Clock.velocityY(world, Globals.currentId)) / 2880L));
                                        } else {
                                            Globals.entity = world.getEntity(Globals.currentId);

                                            Board.setY(Globals.entity, (int) ((long) Clock.top(world, Globals.otherId) + Clock.height(world, Globals.otherId)));
                                            // In this branch the entity's top sits on the other's
                                            // bottom edge and its y velocity is made non-negative.
                                            Board.setVelocityY(Globals.entity, Math.abs(Clock.velocityY(world, Globals.currentId)));
                                        }

                                        Globals.entity = world.getEntity(Globals.currentId);

                                        // setVelocity takes the scaled velocityY first and the
                                        // scaled velocityX second, the same order as in
                                        // advanceApproachingPairs, but with no 34560 added.
                                        Board.setVelocity(Globals.entity, (int) (Clock.velocityY(world, Globals.currentId) * 1152L / 2880L), (int) (Clock.velocityX(world, Globals.currentId) * 1152L / 2880L));
                                    }
                                }

                                // A separation removes the id, but unlike the horizontal sweep it
                                // changes no acceleration when the container empties.
                                if (state == stateSeparate) {
                                    workingSlot = (Container) Globals.layers.get(Globals.currentId);

                                    if (workingSlot.lockCount > 0) {
                                        Globals.layers.put(Globals.currentId, workingSlot.clone());

                                        workingSlot = (Container) Globals.layers.get(Globals.currentId);
                                    }

                                    workingSlot.remove(Globals.otherId);
                                }
                            }
                        }
                    }
                }

                World.depths[35]--;

                if (World.depths[35] < 0) {
                    World.depths[35] = 0;
                }
            }
        }

        World.depths[13]--;

        if (World.depths[13] < 0) {
            World.depths[13] = 0;
        }
    }

    /**
     * Region-13 ids against region-9 ids. A new contact that passes three position checks and has
     * positive x velocity calls drawRows, fires event 11 on the region-9 entity and advances
     * Globals.totals[2]; when that total reaches 8640, each region-8 id gets awardOuchBadge.
     */
    private static void handleCloseApproaches() {
        World world = GameScreen.instance.world;

        activeList = World.lists[13];

        World.depths[13]++;

        for (loopIndex = 0; loopIndex < activeList.size; loopIndex++) {
            if ((activeList.values[loopIndex] != -1) && (!World.excluded.contains(activeList.values[loopIndex]))) {
                Globals.currentId = activeList.values[loopIndex];

                innerList = World.lists[9];

                World.depths[9]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                    if ((innerList.values[innerIndex] != -1) && (!World.excluded.contains(innerList.values[innerIndex]))) {
                        Globals.otherId = innerList.values[innerIndex];

                        if (Globals.otherId != Globals.currentId) {
                            if (!((world.strict) && (world.getEntity(Globals.otherId).disabled) && (world.getEntity(Globals.currentId).disabled))) {
                                if (updatePairState(world, Globals.currentId, Globals.otherId) == stateApproach) {
                                    // The entity's right edge must be less than 28800 past the
                                    // other's left edge.
                                    if ((long) Clock.left(world, Globals.currentId) + Clock.width(world, Globals.currentId) < Clock.left(world, Globals.otherId) + 28800L) {
                                        // The vertical centre must lie more than 14400 inside both
                                        // the top and bottom edges of the other. Example: an other
                                        // with top 0 and height 57600 accepts centres strictly
                                        // between 14400 and 43200.
                                        if (Clock.top(world, Globals.currentId) + 2880L * Clock.height(world, Globals.currentId) / 5760L > Clock.top(world, Globals.otherId) + 14400L) {
                                            if (Clock.top(world, Globals.currentId) + 2880L * Clock.height(world, Globals.currentId) / 5760L < Clock.top(world, Globals.otherId) + Clock.height(world, Globals.otherId) - 14400L) {
                                                // Only an entity moving toward larger x qualifies.
                                                if (Clock.velocityX(world, Globals.currentId) > 0L) {
                                                    CalendarEvents.drawRows(Globals.currentId, Clock.left(world, Globals.otherId), Clock.top(world, Globals.otherId));

                                                    Globals.entity = world.getEntity(Globals.otherId);

                                                    Board.triggerEvent(world, Globals.entity, 11, false);

                                                    // Each qualifying hit adds 2880 to totals[2] and
                                                    // sets clockOffsets[11] to 2880.
                                                    Globals.totals[2] = Globals.totals[2] + 2880;

                                                    Globals.clockOffsets[11] = 2880;

                                                    // The equality check fires only on the hit that
                                                    // makes the total exactly 8640, for example the
                                                    // third hit from zero; later hits go past it.
                                                    if (Globals.totals[2] == 8640L) {
                                                        idList = World.lists[8];

                                                        World.depths[8]++;

                                                        for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                                            if (idList.values[listIndex] != -1) {
                                                                Globals.listId = idList.values[listIndex];

                                                                CalendarEvents.awardOuchBadge(Globals.listId);
                                                            }
                                                        }

                                                        World.depths[8]--;

                                                        if (World.depths[8] < 0) {
                                                            World.depths[8] = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                World.depths[9]--;

                if (World.depths[9] < 0) {
                    World.depths[9] = 0;
                }
            }
        }

        World.depths[13]--;

        if (World.depths[13] < 0) {
            World.depths[13] = 0;
        }
    }

    /**
     * Region 13 against region 14. On stateApproach it resets the target and every id in regions 9
     * and 52, clears clockOffsets[2], and stops the current entity.
     */
    private static void resetApproachPairs() {
        World world = GameScreen.instance.world;

        activeList = World.lists[13];

        World.depths[13]++;

        for (loopIndex = 0; loopIndex < activeList.size; loopIndex++) {
            if ((activeList.values[loopIndex] != -1) && (!World.excluded.contains(activeList.values[loopIndex]))) {
                Globals.currentId = activeList.values[loopIndex];

                innerList = World.lists[14];

                World.depths[14]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                    if ((innerList.values[innerIndex] != -1) && (!World.excluded.contains(innerList.values[innerIndex]))) {
                        Globals.otherId = innerList.values[innerIndex];

                        if (Globals.otherId != Globals.currentId) {
                            if (!(((world.strict) && (world.getEntity(Globals.otherId).disabled) && (world.getEntity(Globals.currentId).disabled)))) {
                                if (updatePairState(world, Globals.currentId, Globals.otherId) == stateApproach) {
                                    // resetTarget receives the region-14 id. The two loops below
                                    // act on every id in regions 9 and 52, wherever those entities
                                    // are.
                                    CalendarEvents.resetTarget(Globals.otherId);
                                    idList = World.lists[9];

                                    World.depths[9]++;

                                    for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                        if (idList.values[listIndex] != -1) {
                                            Globals.listId = idList.values[listIndex];

                                            CalendarEvents.resetApproacher(Globals.listId);
                                        }
                                    }

                                    World.depths[9]--;

                                    if (World.depths[9] < 0) {
                                        World.depths[9] = 0;
                                    }

                                    idList = World.lists[52];

                                    World.depths[52]++;

                                    for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                        if (idList.values[listIndex] != -1) {
                                            Globals.listId = idList.values[listIndex];

                                            CalendarEvents.resetLinked(Globals.listId);
                                        }
                                    }

                                    World.depths[52]--;

                                    if (World.depths[52] < 0) {
                                        World.depths[52] = 0;
                                    }

                                    // clockOffsets[2] is cleared before event 1 is posted with 14.
                                    Globals.clockOffsets[2] = 0;

                                    Board.postEvent(1, 14, 0, false);

                                    Globals.entity = world.getEntity(Globals.currentId);

                                    // Velocity and acceleration are both set to zero, so the
                                    // entity is left at rest.
                                    Board.setVelocity(Globals.entity, 0, 0);

                                    Board.setAcceleration(Globals.entity, 0, 0);
                                }
                            }
                        }
                    }
                }

                World.depths[14]--;

                if (World.depths[14] < 0) {
                    World.depths[14] = 0;
                }
            }
        }

        World.depths[13]--;

        if (World.depths[13] < 0) {
            World.depths[13] = 0;
        }
    }

    /**
     * Region-18 ids against region-13 ids. When a new contact begins and the region-18 entity's
     * Globals.times entry is exactly 2880, it runs the calendar updates over regions 19, 21, 22
     * and 20, resets that entry to 0, queues event 2 for the entity, and ends with refreshFlags
     * and triggerDayEvents.
     */
    private static void finishIntervals() {
        World world = GameScreen.instance.world;

        activeList = World.lists[18];

        World.depths[18]++;

        for (loopIndex = 0; loopIndex < activeList.size; loopIndex++) {
            if ((activeList.values[loopIndex] != -1) && (!World.excluded.contains(activeList.values[loopIndex]))) {
                Globals.currentId = activeList.values[loopIndex];

                innerList = World.lists[13];

                World.depths[13]++;

                for (innerIndex = 0; innerIndex < innerList.size; innerIndex++) {
                    if ((innerList.values[innerIndex] != -1) && (!World.excluded.contains(innerList.values[innerIndex]))) {
                        Globals.otherId = innerList.values[innerIndex];

                        if (Globals.otherId != Globals.currentId) {
                            if (!((world.strict) && (world.getEntity(Globals.otherId).disabled) && (world.getEntity(Globals.currentId).disabled))) {
                                if (updatePairState(world, Globals.currentId, Globals.otherId) == stateApproach) {
                                    // Here currentId is the region-18 id, so that id needs a times
                                    // entry; a missing one throws when unboxed. The entry must
                                    // equal 2880 exactly.
                                    if (((Integer) Globals.times.get(Globals.currentId)).intValue() == 2880L) {
                                        idList = World.lists[19];

                                        World.depths[19]++;

                                        for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                            if (idList.values[listIndex] != -1) {
                                                Globals.listId = idList.values[listIndex];

                                                CalendarEvents.applyTransit(Globals.listId);
                                            }
                                        }

                                        World.depths[19]--;

                                        if (World.depths[19] < 0) {
                                            World.depths[19] = 0;
                                        }

                                        idList = World.lists[21];

                                        World.depths[21]++;

                                        for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                            if (idList.values[listIndex] != -1) {
                                                Globals.listId = idList.values[listIndex];

                                                CalendarEvents.updateMoon(Globals.listId);
                                            }
                                        }

                                        World.depths[21]--;

                                        if (World.depths[21] < 0) {
                                            World.depths[21] = 0;
                                        }

                                        // Setting the entry to 0 makes later contacts fail the
                                        // 2880 check until it is raised again.
                                        Globals.times.put(Globals.currentId, new Integer(0));

                                        Globals.entity = world.getEntity(Globals.currentId);

                                        // The queued event carries the entity's current generation
                                        // along with its id.
                                        Board.queueEvent(2, Globals.currentId, Globals.entity.generation, 500, true);

                                        idList = World.lists[22];

                                        World.depths[22]++;

                                        for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                            if (idList.values[listIndex] != -1) {
                                                Globals.listId = idList.values[listIndex];

                                                CalendarEvents.updateNodes(Globals.listId);
                                            }
                                        }

                                        World.depths[22]--;

                                        if (World.depths[22] < 0) {
                                            World.depths[22] = 0;
                                        }

                                        idList = World.lists[20];

                                        World.depths[20]++;

                                        for (listIndex = 0; listIndex < idList.size; listIndex++) {
                                            if (idList.values[listIndex] != -1) {
                                                Globals.listId = idList.values[listIndex];

                                                CalendarEvents.updateSun(Globals.listId);
                                            }
                                        }

                                        World.depths[20]--;

                                        if (World.depths[20] < 0) {
                                            World.depths[20] = 0;
                                        }

                                        // These two calls come after all four region loops, so
                                        // they run once those updates are done.
                                        CalendarEvents.refreshFlags(Globals.currentId);
                                        CalendarEvents.triggerDayEvents(Globals.currentId);
                                    }
                                }
                            }
                        }
                    }
                }

                World.depths[13]--;

                if (World.depths[13] < 0) {
                    World.depths[13] = 0;
                }
            }
        }

        World.depths[18]--;

        if (World.depths[18] < 0) {
            World.depths[18] = 0;
        }
    }

    // The larger id is stored from bit 1, the smaller id from bit 17
    private static int pairKey(int id1, int id2) {
        // Example: ids 3 and 5 give (5 << 1) + (3 << 17) = 10 + 393216 = 393226. Decoding works
        // while the larger id fits in 16 bits; a larger one runs into the bits holding the smaller
        // id.
        return (Math.max(id1, id2) << 1) + (Math.min(id1, id2) << 17);
    }

    /**
     * Returns bits 17 and up, which hold the smaller id of the pair: 393226 >> 17 = 3.
     */
    private static int extractHighIndex(int key) {
        return key >> 17;
    }

    /**
     * Returns bits 1 to 16, which hold the larger id: 393226 >> 1 = 196613, and 196613 & 0xffff =
     * 5.
     */
    private static int extractLowIndex(int key) {
        return key >> 1 & 0xffff;
    }

    /**
     * Applies the removals queued by removeKeysForIndex to stateFront and pendingCounts, then
     * empties the queue; stateBack is not touched.
     */
    private static void flushPendingRemovals() {
        int i;

        // count != 0 skips the walk when nothing is queued; the loop runs to size and skips -1
        // slots.
        if (removalQueue.count != 0) {
            for (i = 0; i < removalQueue.size; i++) {
                if (removalQueue.values[i] != -1) {
                    stateFront.remove(removalQueue.values[i]);

                    pendingCounts.remove(removalQueue.values[i]);
                }
            }

            removalQueue.clear();
        }
    }

    public ProximityTracker(GameScreen game, World world) {
        // Checked first, so a second construction throws before the live tracker's maps are replaced.
        if (instance != null) {
            throw new RuntimeException("Only one instance is allowed");
        }

        // The static maps are created here, so static methods that read them without a null check
        // need the constructor to have run first; only flushCaches guards against their absence.
        this.world = world;
        this.game = game;
        this.stateFront = new IntMap(100, 100);
        this.pendingCounts = new IntMap(100, 100);
        this.stateBack = new IntMap(100, 100);
        this.removalQueue = new IntList();
        this.dirtyKeys = new IntMap();

        // instance is set last, after every map exists.
        instance = this;
    }

    /**
     * Queues, rather than removes, every stateFront key whose decoded smaller or larger id equals
     * id, which keeps stateFront unchanged while its keys are enumerated. The keys come out at the
     * start of the next update. Only stateFront is scanned, so a pair held only in stateBack is
     * not queued.
     */
    public static void removeKeysForIndex(int id) {
        Enumeration e;
        int key;

        e = stateFront.keys();

        while (e.hasMoreElements()) {
            key = ((Integer) e.nextElement()).intValue();

            if ((extractHighIndex(key) == id) || (extractLowIndex(key) == id)) {
                removalQueue.add(key);
            }
        }
    }

    /**
     * Null until the constructor has run.
     */
    public static ProximityTracker getInstance() {
        return instance;
    }

    /**
     * Empties the three state maps and the removal queue. The null checks let it be called before
     * any instance exists; dirtyKeys is not cleared.
     */
    public static void flushCaches() {
        if (stateFront != null) {
            stateFront.clear();
        }

        if (pendingCounts != null) {
            pendingCounts.clear();
        }

        if (stateBack != null) {
            stateBack.clear();
        }

        if (removalQueue != null) {
            removalQueue.clear();
        }
    }

    @Override
    public final void update(long delta) {
        KeyEnumeration e;
        int key;
        Integer weightInit;
        IntMap switchMap;

        // Queued removals are applied before any sweep reads stateFront.
        flushPendingRemovals();

        elapsedTotal += delta;

        // The sweeps run in this fixed order. Because updatePairState caches per pair, a pair
        // reached by several sweeps in one tick is tested only by the first of them, and all see
        // the same transition.
        if ((World.lists[32].size > 0) && (World.lists[13].size > 0)) {
            advanceApproachingPairs();
        }

        if ((World.lists[35].size > 0) && (World.lists[13].size > 0)) {
            advanceSeparatingPairs();
        }

        if ((World.lists[9].size > 0) && (World.lists[13].size > 0)) {
            handleCloseApproaches();
        }

        if ((World.lists[14].size > 0) && (World.lists[13].size > 0)) {
            resetApproachPairs();
        }

        // A sweep skipped because a list is empty writes no states, so its pairs are missing from
        // stateFront next tick and start again from stateNone.
        if ((World.lists[13].size > 0) && (World.lists[18].size > 0)) {
            finishIntervals();
        }

        if ((World.lists[13].size > 0) && (World.lists[24].size > 0)) {
            applyBandEffect();
        }

        if ((World.lists[13].size > 0) && (World.lists[23].size > 0)) {
            applyBandSpread();
        }

        // Each key in dirtyKeys raises its pendingCounts entry by 100, starting from 0 when the
        // entry is absent; dirtyKeys is emptied afterwards.
        e = dirtyKeys.keys();

        while (e.hasMoreElements()) {
            key = e.nextKey();

            weightInit = (Integer) pendingCounts.get(key);

            if (weightInit == null) {
                weightInit = new Integer(0);
            }

            pendingCounts.put(key, new Integer((weightInit.intValue() + 100)));
        }

        dirtyKeys.clear();

        // Swap: this tick's states become stateFront, and the old front map, once cleared, serves
        // as the next tick's stateBack. No map is allocated per tick, and any pair not written
        // this tick is dropped.
        switchMap = stateFront;

        stateFront = stateBack;

        stateBack = switchMap;

        switchMap.clear();
    }
}
