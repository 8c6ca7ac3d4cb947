/*
 * Holds static handlers that the game's rules call with an entity id. Each handler reads and
 * writes that entity's values, kept as boxed Integers in Globals' IntMaps (counters, flags, times,
 * states, layers, slot, phase, counter), along with the board-wide Globals arrays. Many work in
 * pairs: one handler arms a value at 2880 or queues an EventScheduler timer through after, and a
 * later timer kind or touch calls another handler that acts, clears the mark, and so does not
 * repeat until it is armed again. Loops over World.lists[type] raise World.depths for that type
 * while walking, skip -1 slots and excluded ids, and lower it again, floored at 0.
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
import app.core.MathUtil;

/**
 * The game's own reactions, called by the scene builders, the touch, tick and timer rules.
 * Board-wide values (Globals.clockOffsets): 0 coins taken, 2 ball in play, 4 days finished (both
 * counted in 2880s and shown by the summary panels), 8/9/10 the shoot, stop and net buttons
 * enabled (2880), 11 a rock hit this shot. Globals.totals: 0 furthest scene reached, 1 best points,
 * 2 rock hits (all kept by Save).
 */
public final class CalendarEvents {
    /**
     * Read on every call rather than kept, so handlers act on whichever world WorldContext holds
     * at that moment.
     */
    private static World world() {
        return WorldContext.current.world;
    }

    // Starts EventScheduler timer kind for id after ms milliseconds.
    private static void after(int kind, int id, int ms, boolean flagged) {
        // The entity's generation at the time of queueing goes with the timer, together with its
        // kind, delay and flag.
        Board.queueEvent(kind, id, world().getEntity(id).generation, ms, flagged);
    }

    private static int get(IntMap map, int id) {
        // Values are stored boxed, so every read casts and unboxes.
        return ((Integer) map.get(id)).intValue();
    }

    private static void set(IntMap map, int id, int value) {
        // A new boxed Integer is stored on every write.
        map.put(id, new Integer(value));
    }

    // Moves e to a random x inside the level.
    private static void toRandomX(Entity e) {
        // The range is the level width less the entity's width, so the right edge stays inside the
        // level; offset is read right after select has set the range.
        Clock.select(WorldContext.current.limitX - e.bounds.width);
        Board.setX(e, (int) Clock.offset());
    }

    // Creates an object of type at a random place in the level and runs its placement effects.
    private static void placeRandom(int type) {
        // The object is created at the view origin and then moved, so its bounds exist to size the
        // random ranges.
        int id = SceneLoader.createObject(type, Clock.viewX(), Clock.viewY(), 0, false, 0, true);
        Entity e = world().getEntity(id);
        toRandomX(e);
        // y is placed the same way against limitY, so the whole box lies inside the level.
        Clock.select(WorldContext.current.limitY - e.bounds.height);
        Board.setY(e, (int) Clock.offset());
        // Placement effects run only once the final position is set.
        SceneLoader.applyObjectEffects(id);
    }

    // Fills band (1-4) of the level's height with blocks (type 11) in four slots, each taken at
    // random, and keeps in the type-7 map the count it made (2880 a block).
    private static void addBlocks(int id, IntMap map, int band) {
        // made grows by 2880 for each block created, so three blocks give 8640.
        int made = 0;
        for (int slot = 0; slot < 4; slot++) {
            // Each slot makes its own draw from select(2); a block is placed on any nonzero offset
            // and the slot is skipped only on 0.
            Clock.select(2);
            if (Clock.offset() != 0) {
                // Slot k goes at x = limitX/4*k and band b at y = limitY/5*b. With limitX 691200
                // and limitY 1152000, slot 2 of band 3 lands at 345600, 691200.
                SceneLoader.applyObjectEffects(SceneLoader.createObjectWithFlags(11, WorldContext.current.limitX / 4 * slot, WorldContext.current.limitY / 5 * band, 0, false, true));
                made += 2880;
            }
        }
        set(map, id, made);
    }

    // Code 7: the second band of blocks (count in flags).
    public static void addAfternoonBlocks(int id) {
        addBlocks(id, Globals.flags, 2);
    }

    // Code 7: the third band of blocks (count in states).
    public static void addEveningBlocks(int id) {
        addBlocks(id, Globals.states, 3);
    }

    // Code 7: the first band of blocks, near the top (count in counters).
    public static void addMorningBlocks(int id) {
        addBlocks(id, Globals.counters, 1);
    }

    // Code 7: the last band of blocks, near the bottom (count in layers).
    public static void addNightBlocks(int id) {
        addBlocks(id, Globals.layers, 4);
    }

    // Timer kind 11 on a launcher (79): its power (counters) swings by step in direction dir
    // (slot), turning back at 0 and at its maximum (flags).
    public static void adjustCounter(int id, int dir, long step) {
        // The direction times step is added in long and truncated to int. With max 5760, power
        // 5000, dir 1 and step 1000, power reaches 6000, the stored direction becomes -1, and
        // power is clamped to 5760.
        int power = (int) (get(Globals.counters, id) + dir * step);
        int max = get(Globals.flags, id);
        // Reaching either end reverses the stored direction and clamps the power, so the meter
        // bounces between 0 and max.
        if (power <= 0 || power >= max) {
            set(Globals.slot, id, -dir);
            power = Math.max(0, Math.min(max, power));
        }
        set(Globals.counters, id, power);
    }

    // Code 5: centres the view on a level larger than the 240 x 400 screen.
    public static void adjustTransit(int id) {
        // Each offset is half of the amount by which the level exceeds 691200 x 1152000, and 0
        // when it fits: limitX 1000000 gives offsetX 154400.
        World.offsetX = Math.max(0, (WorldContext.current.limitX - 691200) / 2);
        World.offsetY = Math.max(0, (WorldContext.current.limitY - 1152000) / 2);
    }

    // Button 98 released: the day counts as done and the next scene comes.
    public static void advanceClock(int id) {
        // The day is counted first, then the next scene number, currentState + 1, is requested.
        advanceDay(id);
        GameScreen.instance.setPending(GameScreen.instance.currentState + 1, false);
    }

    // Timer kind 0 (day over): one more day finished.
    public static void advanceDay(int id) {
        // A finished day adds 2880, the same step as one coin in clockOffsets[0].
        Globals.clockOffsets[4] += 2880;
    }

    // Button 31 released: plays this scene again.
    public static void replayScene(int id) {
        GameScreen.instance.setPending(GameScreen.instance.currentState, false);
    }

    // Button 82 released: the next scene comes by timer kind 12, once the release look has shown.
    public static void advanceFrameWithTick(int id) {
        // A 200 ms delay with the flag set; this handler itself changes no scene.
        after(12, id, 200, true);
    }

    // Timer kind 15 at the panel's end: the round keeper (114) takes the round's level and opens
    // (flags 0), so SessionTicker pays its group once; timer kind 14 clears the popups later.
    public static void applyCounter(int id, int level) {
        set(Globals.counters, id, level);
        set(Globals.flags, id, 0);
        // counters now holds the level handed in, and flags 0 marks the keeper open; popups are
        // cleared 2000 ms later.
        after(14, id, 2000, true);
    }

    // SessionTicker: a member of an open round's group pays one coin and sparkles.
    public static void applyDailyBonus(int id) {
        // getEntity can give null here, and then no coin is paid and nothing sparkles.
        Entity e = world().getEntity(id);
        if (e != null) {
            Globals.clockOffsets[0] += 2880;
            Board.triggerEvent(world(), e, 10, false);
        }
    }

    // Day line crossed: an armed transit marker (19) plays once and rests until timer kind 4.
    public static void applyTransit(int id) {
        // counters at 2880 means armed; clearing it first means a second crossing before timer
        // kind 4 does nothing.
        if (get(Globals.counters, id) == 2880) {
            set(Globals.counters, id, 0);
            Board.triggerEvent(world(), world().getEntity(id), 10, false);
            // Timer kind 4 follows in 1000 ms, flagged; this handler does not re-arm the marker
            // itself.
            after(4, id, 1000, true);
        }
    }

    // Code 1: the intro panel is up; shooting waits until timer kind 1 (triggerEvent) takes it away.
    public static void attachPanel(int id) {
        set(Globals.times, id, 2880);
        // clockOffsets[8] is the shoot-enabled value; 0 keeps shooting off until triggerEvent sets
        // it back to 2880.
        Globals.clockOffsets[8] = 0;
        after(1, id, 2000, true);
    }

    // Timer kind 0: reports the Keep Going badge.
    public static void awardKeepGoingBadge(int id) {
        // Dispatch kind 0 carries the badge name, with no callback and not blocking.
        ServiceLocator.dispatch(0, new Object[] { "Keep Going" }, null, false);
    }

    // Third rock hit: reports the Ouch badge.
    public static void awardOuchBadge(int id) {
        ServiceLocator.dispatch(0, new Object[] { "Ouch" }, null, false);
    }

    // Code 25: the saved progress stays within the levels (scene 2) and the last scene (19).
    public static void clampProgress(int id) {
        // Clamped to 2..19: 0 becomes 2 and 25 becomes 19.
        Globals.totals[0] = Math.max(2, Math.min(19, Globals.totals[0]));
    }

    // Code 29 (summary): keeps the best points (days x 1000, coins x 100) and reports them as the score.
    public static void clampTick(int id) {
        // startOffset plus days times 1000 and coins times 100 is summed in long, then passed to
        // MathUtil.toInt. With startOffset 0, days 5760 and coins 8640, the sum is 5760000 +
        // 864000 = 6624000.
        int points = MathUtil.toInt(Defaults.startOffset + Globals.clockOffsets[4] * 1000L + Globals.clockOffsets[0] * 100L);
        // Best points never go down: a lower run leaves totals[1] as it was.
        Globals.totals[1] = Math.max(Globals.totals[1], points);
        // The kept best is what gets reported, as a Float under dispatch kind 9, not this run's
        // points.
        ServiceLocator.dispatch(9, new Object[] { "Points", new Float(Globals.totals[1]) }, null, false);
    }

    // Timer kind 8: the stop button's rest is over.
    public static void completeEvent(int id) {
        // Stop is enabled again after onCode49Press set it to 0.
        Globals.clockOffsets[9] = 2880;
    }

    // Code 21: the moon stands one of its widths further along the sky for each day finished.
    public static void computeOffsets(int id) {
        int w = Clock.width(world(), id);
        // The product is taken in long and reduced modulo max(w, limitX - w), so the moon wraps
        // back to the left instead of passing the right edge; the max keeps the divisor at least
        // w.
        Board.setX(world().getEntity(id), (int) ((long) MathUtil.toInt(Globals.clockOffsets[4]) * w % Math.max(w, WorldContext.current.limitX - w)));
    }

    // Code 8: the manager's text 0 shows the shots taken.
    public static void drawFooter(int id) {
        // The shot count is read from times, the value onCode48ReleaseGroup8 raises and
        // resetDefaults clears.
        world().getEntity(id).setText(0, Integer.toString(MathUtil.toInt(get(Globals.times, id))));
    }

    // Code 8: the manager's text 3 shows the blocks left.
    public static void drawGrid(int id) {
        // The number shown is the count of type-11 entities still listed, the type addBlocks
        // creates.
        world().getEntity(id).setText(3, Integer.toString(World.lists[11].count));
    }

    // Code 8: the manager's text 2 shows the number of the day being played.
    public static void drawLabels(int id) {
        // One is added because clockOffsets[4] counts days finished, while the label shows the day
        // being played.
        world().getEntity(id).setText(2, Integer.toString(MathUtil.toInt(Globals.clockOffsets[4]) + 1));
    }

    // A ball hit rock face (x, y): it bounces back off the face and a row of three sparks flies off.
    public static void drawRows(int id, int x, int y) {
        Entity ball = world().getEntity(id);
        // The ball is placed flush against the left of the face, and its x velocity is made
        // negative whatever its sign was.
        Board.setX(ball, x - Clock.width(world(), id));
        Board.setVelocityX(ball, -Math.abs(Clock.velocityX(world(), id)));
        for (int k = 0; k < 3; k++) {
            // Three sparks are stacked one ball-height apart, starting at y.
            int spark = SceneLoader.createObject(95, x, y + k * Clock.height(world(), id), Integer.MAX_VALUE, false, 0, true);
            // Each spark takes the negated Jitter values as its velocity.
            Board.setVelocity(world().getEntity(spark), -Jitter.nextX(), -Jitter.nextY());
        }
    }

    // Code 8: the manager's text 1 shows the points so far, as the summary panel counts them.
    public static void drawSummary(int id) {
        // The sum is the same as in clampTick, but here it is only shown, never kept or reported.
        world().getEntity(id).setText(1, Integer.toString(MathUtil.toInt(Defaults.startOffset + Globals.clockOffsets[4] * 1000L + Globals.clockOffsets[0] * 100L)));
    }

    // Button 30 released: back to the HUD.
    public static void onCode30Release(int id) {
        GameScreen.instance.scheduleQuit();
    }

    // Shoot pressed: every launcher's power meter starts (timer kind 11 swings it while phase is 2880).
    public static void onCode48Press(int id) {
        IntList list = World.lists[79];
        // depths[79] is raised for the length of the walk and lowered after, floored at 0.
        World.depths[79]++;
        for (int i = 0; i < list.size; i++) {
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i])) {
                int launcher = list.values[i];
                set(Globals.phase, launcher, 2880);
                set(Globals.slot, launcher, 1);
                set(Globals.counters, launcher, 0);
                // Each launcher starts at power 0 with direction +1 and its phase on; timer kind
                // 11 first fires 100 ms later, unflagged.
                after(11, launcher, 100, false);
            }
        }
        World.depths[79]--;
        if (World.depths[79] < 0) World.depths[79] = 0;
    }

    // Shoot released: the launcher's meter stops and the balls fly off with its power, rising by
    // its lift (times) over its maximum (flags).
    public static void onCode48ReleaseGroup79(int id) {
        set(Globals.phase, id, 0);
        // The power is read once before the loop, so every ball gets the same launch.
        int power = get(Globals.counters, id);
        IntList list = World.lists[13];
        World.depths[13]++;
        for (int i = 0; i < list.size; i++) {
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i])) {
                Entity ball = world().getEntity(list.values[i]);
                // Balls are made active before their velocity is set.
                Board.setActive(ball, true);
                // vy = -power * lift / max, computed in long. With power 5760, lift 2880 and max
                // 5760, vy is -2880, so a full meter always rises by exactly the lift.
                Board.setVelocity(ball, power, (int) (-(long) power * get(Globals.times, id) / get(Globals.flags, id)));
            }
        }
        World.depths[13]--;
        if (World.depths[13] < 0) World.depths[13] = 0;
    }

    // Shoot released: the manager counts the shot; no shooting until the ball rests.
    public static void onCode48ReleaseGroup8(int id) {
        set(Globals.times, id, get(Globals.times, id) + 2880);
        // Shoot goes off and ball-in-play goes on until updateRegion sees the ball rest; the
        // rock-hit mark clears for the new shot.
        Globals.clockOffsets[8] = 0;
        Globals.clockOffsets[2] = 2880;
        Globals.clockOffsets[11] = 0;
        // The footer is redrawn at once with the new shot count.
        drawFooter(id);
    }

    // Stop pressed: the balls stop where they are and the turn comes back; the button rests until
    // timer kind 8 (completeEvent).
    public static void onCode49Press(int id) {
        IntList list = World.lists[13];
        World.depths[13]++;
        for (int i = 0; i < list.size; i++) {
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i])) {
                Entity ball = world().getEntity(list.values[i]);
                // After velocity and acceleration are cleared, updateRegion finds both speeds
                // under its limit and hands the turn back.
                Board.setVelocity(ball, 0, 0);
                Board.setAcceleration(ball, 0, 0);
                updateRegion(list.values[i]);
            }
        }
        World.depths[13]--;
        if (World.depths[13] < 0) World.depths[13] = 0;
        // Stop stays off until timer kind 8 calls completeEvent 1000 ms later.
        Globals.clockOffsets[9] = 0;
        after(8, id, 1000, true);
    }

    // Day-end dialog, left button: back to the HUD.
    public static void onCode57Release(int id) {
        GameScreen.instance.setPending(1, false);
    }

    // A member of a pressed group (63) shows its pressed look.
    public static void onCode63MemberPress(int id) {
        Entity e = world().getEntity(id);
        if (e != null) {
            // Event 29 is the pressed look; onCode63MemberRelease sends 30.
            Board.sendEvent(world(), e, 29);
        }
    }

    // A member of a released group (63) shows its group-release look.
    public static void onCode63MemberRelease(int id) {
        Entity e = world().getEntity(id);
        if (e != null) {
            Board.sendEvent(world(), e, 30);
        }
    }

    // Continue: goes to the furthest scene reached, at least the first level.
    public static void onCode64Release(int id) {
        // Continue never goes below scene 2, even when totals[0] is still 0.
        GameScreen.instance.setPending(Math.max(2, Globals.totals[0]), false);
    }

    // Day-end dialog, middle button: plays this scene again.
    public static void onCode70Release(int id) {
        GameScreen.instance.setPending(GameScreen.instance.currentState, false);
    }

    // Net released: an armed net (52) comes up (active) until the ball reaches a target.
    public static void onCode77ReleaseGroup52(int id) {
        // Only an armed net (counters at 2880) rises; times at 2880 then marks it raised for
        // resetLinked.
        if (get(Globals.counters, id) == 2880) {
            set(Globals.counters, id, 0);
            set(Globals.times, id, 2880);
            Board.setActive(world().getEntity(id), true);
        }
    }

    // Net released: the manager counts the net used; the net button is off until a target is reached.
    public static void onCode77ReleaseGroup8(int id) {
        set(Globals.counters, id, get(Globals.counters, id) + 2880);
        // The net button stays off until resetLinked sets it back to 2880.
        Globals.clockOffsets[10] = 0;
    }

    // Day-end dialog, right button: the next scene.
    public static void onCode78Release(int id) {
        GameScreen.instance.setPending(GameScreen.instance.currentState + 1, false);
    }

    // Code 6: a bush (type 17) at a random place.
    public static void placeBushes(int id) {
        placeRandom(17);
    }

    // Code 6: a coin (type 24) at a random place.
    public static void placeCoins(int id) {
        placeRandom(24);
    }

    // Code 6: a fence post (type 10) at a random place.
    public static void placeFences(int id) {
        placeRandom(10);
    }

    // Code 6: a ledge (type 46) at a random place.
    public static void placePlatforms(int id) {
        placeRandom(46);
    }

    // Code 6: a rock (type 9) at a random place.
    public static void placeRocks(int id) {
        placeRandom(9);
    }

    // Code 9: the rock stands at a random place along its row.
    public static void placeTrack(int id) {
        // Only x changes; the rock keeps the y of its row.
        toRandomX(world().getEntity(id));
    }

    // Code 114: the round keeper's group (layers) takes every coin (24) in play.
    public static void processActiveItems(int id) {
        Container group = (Container) Globals.layers.get(id);
        // A locked group is first replaced in layers by its clone, so the coins are added to the
        // copy and not to the locked container.
        if (group.lockCount > 0) {
            Globals.layers.put(id, group.clone());
            group = (Container) Globals.layers.get(id);
        }
        IntList list = World.lists[24];
        World.depths[24]++;
        for (int i = 0; i < list.size; i++) {
            // Disabled coins are left out, as well as -1 slots and excluded ids.
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i]) && !world().getEntity(list.values[i]).disabled) {
                group.add(list.values[i]);
            }
        }
        World.depths[24]--;
        if (World.depths[24] < 0) World.depths[24] = 0;
    }

    // Timer kind 14: a popup (119) goes.
    public static void refreshEntity(int id) {
        // The popup is removed from the world, not just made inactive as in resetEntity.
        Board.removeEntity(world(), id);
    }

    // Day line crossed: the buttons are off while the day ends.
    public static void refreshFlags(int id) {
        // All three buttons go off: shoot (8), stop (9) and net (10).
        Globals.clockOffsets[8] = 0;
        Globals.clockOffsets[9] = 0;
        Globals.clockOffsets[10] = 0;
    }

    // Ball at a target: the rocks (9) come into play at new places.
    public static void resetApproacher(int id) {
        Entity e = world().getEntity(id);
        // The rock is activated before it is moved, so an inactive rock reappears at its new x.
        Board.setActive(e, true);
        toRandomX(e);
    }

    // Code 8: a new round for the manager: no shots or nets used, no rock hit, all buttons on.
    public static void resetDefaults(int id) {
        set(Globals.times, id, 0);
        set(Globals.counters, id, 0);
        Globals.clockOffsets[8] = 2880;
        Globals.clockOffsets[9] = 2880;
        Globals.clockOffsets[10] = 2880;
        // The rock-hit mark is cleared together with the counts for the new round.
        Globals.clockOffsets[11] = 0;
    }

    // Timer kind 14: a popup (116) is put away (inactive).
    public static void resetEntity(int id) {
        Board.setActive(world().getEntity(id), false);
    }

    // Ball at a target: a raised net (52) goes down and is armed again; the net button is on.
    public static void resetLinked(int id) {
        // Only a raised net (times at 2880) is lowered, but every net is re-armed and the net
        // button turned on.
        if (get(Globals.times, id) == 2880) {
            set(Globals.times, id, 0);
            Board.setActive(world().getEntity(id), false);
        }
        set(Globals.counters, id, 2880);
        Globals.clockOffsets[10] = 2880;
    }

    // A banner (60) left the screen at the bottom: the manager starts a new round.
    public static void resetRegion(int id) {
        // Runs resetDefaults on the same id, so the banner's own id is the one whose times and
        // counters are cleared.
        resetDefaults(id);
    }

    // Ball at a target (14): a coin's worth, the target moves to a new place and shooting is on.
    public static void resetTarget(int id) {
        // A coin is counted and the target plays event 10 before it moves.
        Globals.clockOffsets[0] += 2880;
        Board.triggerEvent(world(), world().getEntity(id), 10, false);
        toRandomX(world().getEntity(id));
        Globals.clockOffsets[8] = 2880;
    }

    // Code 34: the marker starts at the top and slides down by the timer kind 13 chain.
    public static void resetTracking(int id) {
        set(Globals.times, id, 0);
        // y 0 is the top; timer kind 13, 300 ms later and unflagged, moves it on.
        Board.setY(world().getEntity(id), 0);
        after(13, id, 300, false);
    }

    // Button 84 released: the day ends at once (buttons off, timer kind 0 brings the dialog).
    public static void runDayTick(int id) {
        refreshFlags(id);
        // The day-end timer is queued with no delay, flagged, after the buttons are already off.
        after(0, id, 0, true);
    }

    // Button 97 released: every target (14) moves to a new place.
    public static void runHoleTick(int id) {
        IntList list = World.lists[14];
        World.depths[14]++;
        for (int i = 0; i < list.size; i++) {
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i])) {
                // Each target keeps its y and gets a new x.
                toRandomX(world().getEntity(list.values[i]));
            }
        }
        World.depths[14]--;
        if (World.depths[14] < 0) World.depths[14] = 0;
    }

    // Code 114: every round panel (117) grows in by the timer kind 15 chain, carrying this round's
    // level (counter) to hand to the round keepers at its end.
    public static void scheduleRound(int id) {
        IntList list = World.lists[117];
        World.depths[117]++;
        for (int i = 0; i < list.size; i++) {
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i])) {
                set(Globals.times, list.values[i], 0);
                set(Globals.counter, list.values[i], get(Globals.counters, id));
                after(15, list.values[i], MathUtil.toInt(124800L), false);
            }
        }
        World.depths[117]--;
        if (World.depths[117] < 0) World.depths[117] = 0;
    }

    // Code 5: the summaries (29) show the day count again after setEpoch.
    public static void setDisplayTimes(int id) {
        IntList list = World.lists[29];
        World.depths[29]++;
        for (int i = 0; i < list.size; i++) {
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i])) {
                // Text 3 of each summary is rewritten from clockOffsets[4] through MathUtil.toInt.
                world().getEntity(list.values[i]).setText(3, Integer.toString(MathUtil.toInt(Globals.clockOffsets[4])));
            }
        }
        World.depths[29]--;
        if (World.depths[29] < 0) World.depths[29] = 0;
    }

    // Code 5: a new run: no days, coins or rock hits yet.
    public static void setEpoch(int id) {
        // Coins, days finished and the rock-hit total go to 0; best points and the furthest scene
        // stay.
        Globals.clockOffsets[0] = 0;
        Globals.clockOffsets[4] = 0;
        Globals.totals[2] = 0;
    }

    // Code 18: the day line starts unarmed and arms by timer kind 2, so a ball resting on it at
    // the start ends no day.
    public static void shiftPhase(int id) {
        set(Globals.times, id, 0);
        // times 0 means unarmed; timer kind 2, 500 ms later, is what arms it.
        after(2, id, 500, true);
    }

    // Timer kind 15: the round panel's progress (value 0) follows its timeline.
    public static void stepTimeline(int id, int time) {
        // setValue gets the time for value 0 on each step, with false as its last argument.
        world().getEntity(id).setValue(0, time, false);
    }

    // Day line crossed: counts the crossing; the first brings the day's end (timer kind 0).
    public static void triggerDayEvents(int id) {
        set(Globals.counters, id, get(Globals.counters, id) + 2880);
        // Only when the count equals exactly 2880, the first crossing, is the day-end timer
        // queued; later crossings only add to the count.
        if (get(Globals.counters, id) == 2880) {
            after(0, id, 1000, true);
        }
    }

    // Timer kind 1: the intro panels (111) go and shooting is on.
    public static void triggerEvent(int id) {
        IntList list = World.lists[111];
        World.depths[111]++;
        for (int i = 0; i < list.size; i++) {
            if (list.values[i] != -1 && !World.excluded.contains(list.values[i])) {
                Board.removeEntity(world(), list.values[i]);
            }
        }
        World.depths[111]--;
        if (World.depths[111] < 0) World.depths[111] = 0;
        set(Globals.times, id, 0);
        // Shooting turns on once the panels are gone; times 0 clears the mark attachPanel set.
        Globals.clockOffsets[8] = 2880;
    }

    // Button 83 released: switches the board between its two palettes (0 and 2).
    public static void updateLayers(int id) {
        // Any palette other than 2 switches to 2, and 2 switches to 0.
        Board.setPalette(Board.palette == 2 ? 0 : 2);
    }

    // Day line crossed: an armed moon (21) rises or sets and rests until timer kind 3.
    public static void updateMoon(int id) {
        if (get(Globals.times, id) == 2880) {
            set(Globals.times, id, 0);
            Entity e = world().getEntity(id);
            // setActive(e, e.disabled) flips the state: an inactive moon becomes active and an
            // active one inactive.
            Board.setActive(e, e.disabled);
            after(3, id, 1000, true);
        }
    }

    // Day line crossed: an armed node (22) plays once and rests until timer kind 6.
    public static void updateNodes(int id) {
        if (get(Globals.times, id) == 2880) {
            set(Globals.times, id, 0);
            // Event 10 plays, and the node stays unarmed until timer kind 6 comes 1000 ms later.
            Board.triggerEvent(world(), world().getEntity(id), 10, false);
            after(6, id, 1000, true);
        }
    }

    // A ball slower than 34560 on both axes comes to rest and hands the turn back (shooting on).
    public static void updateRegion(int id) {
        // 34560 is twelve steps of 2880, and both axes must be under it; otherwise nothing changes
        // and the ball keeps moving.
        if (Math.abs(Clock.velocityX(world(), id)) < 34560 && Math.abs(Clock.velocityY(world(), id)) < 34560) {
            Entity ball = world().getEntity(id);
            Board.setVelocity(ball, 0, 0);
            Board.setAcceleration(ball, 0, 0);
            // Shoot goes back on and ball-in-play off, the reverse of what onCode48ReleaseGroup8
            // sets.
            Globals.clockOffsets[8] = 2880;
            Globals.clockOffsets[2] = 0;
        }
    }

    // Code 8: records the furthest scene reached (totals[0], kept by Save, read by continue).
    public static void updateStage(int id) {
        // Keeps the larger value, so replaying an earlier scene never lowers the record.
        Globals.totals[0] = Math.max(Globals.totals[0], GameScreen.instance.currentState);
    }

    // Day line crossed: an armed sun (20) rises or sets and rests until timer kind 5.
    public static void updateSun(int id) {
        if (get(Globals.counters, id) == 2880) {
            set(Globals.counters, id, 0);
            Entity e = world().getEntity(id);
            // The sun flips between active and inactive, the same way as the moon.
            Board.setActive(e, e.disabled);
            after(5, id, 1000, true);
        }
    }

    // Timer kind 13: the marker (34) slides down to the timeline's height.
    public static void updateTimeline(int id, int y) {
        Board.setY(world().getEntity(id), y);
    }

    // Ball at a coin trigger (23) at (x, y): a coin (24) within two of its sizes is taken.
    public static void updateWithinRange(int id, int y, int x) {
        // y comes before x in the parameters. The coin's left and top must each lie within twice
        // its width and height of the point; only then is it counted and removed.
        if (Math.abs(Clock.left(world(), id) - x) <= 2 * Clock.width(world(), id) && Math.abs(Clock.top(world(), id) - y) <= 2 * Clock.height(world(), id)) {
            Globals.clockOffsets[0] += 2880;
            Board.removeEntity(world(), id);
        }
    }
}
