/*
 * Checks EventScheduler timers, queued through Board.queueEvent for one code-1 object and its
 * generation. Most tests call update(ms) with chosen elapsed times, then read the object's
 * Globals.times entry and nextTime(), where Long.MAX_VALUE means no timer is left. Each test
 * launches afresh and clears the scheduler first, so only the timers queued here exist.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import app.GameScreen;
import app.core.Board;
import app.core.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.Fresh;

@RunWith(RobolectricTestRunner.class)
public class EventSchedulerTest {
    private EventScheduler scheduler;
    // A code-1 object: its Globals.times entry starts at 0. Kinds 2 and 3 set it to 2880, kind 13
    // adds 14400.
    private int id;
    private int generation;

    @Before
    public void launch() throws Exception {
        Fresh.launch();
        scheduler = EventScheduler.getInstance();
        // The opening scene's own timer is not part of these tests.
        scheduler.clear();
        id = Fresh.add(1, 10, 10, 4, 4);
        // Events are queued with this generation. The test at the drop case shows that any other
        // generation is dropped.
        generation = Fresh.entity(id).generation;
    }

    private void queue(int kind, int ms) {
        Board.queueEvent(kind, id, generation, ms, false);
    }

    private int times() {
        return (Integer) Globals.times.get(id);
    }

    @Test
    public void kind12FromBoardMovesToTheNextSceneInTheFrames() {
        queue(12, 100);
        // This test goes through real frames rather than direct updates. Kind 12 due at 100 ms has
        // moved the game to state 1 within 300 ms.
        Fresh.run(300);
        assertEquals(1, GameScreen.getInstance().currentState);
    }

    @Test
    public void aTimerFiresOnceWhenDueAndNotBefore() {
        queue(2, 100);
        // 60 + 39 = 99 is short of 100, so nothing fires. The extra 1 reaches exactly 100, and the
        // timer fires then.
        scheduler.update(60);
        scheduler.update(39);
        assertEquals(0, times());
        scheduler.update(1);
        assertEquals(2880, times());
        Globals.times.put(id, 0);
        // With the entry reset, a long further update shows the timer fired only once and is gone.
        scheduler.update(1000);
        assertEquals(0, times());
        assertEquals(Long.MAX_VALUE, scheduler.nextTime());
    }

    @Test
    public void equalTimesFireInTheOrderTheyCame() {
        // Both events are due at 50, so only the order they were queued in decides which fires
        // first.
        queue(13, 50);
        queue(2, 50);
        scheduler.update(50);
        // 14400 then set to 2880; the other order would give 17280.
        assertEquals(2880, times());
    }

    @Test
    public void reschedulingTheSameTimerReplacesIt() {
        queue(3, 300);
        // The second queueing replaces the first. Only the 100 ms run fires, and nothing is left
        // for 300 ms.
        queue(3, 100);
        scheduler.update(100);
        assertEquals(2880, times());
        Globals.times.put(id, 0);
        scheduler.update(1000);
        assertEquals(0, times());
    }

    @Test
    public void staleGenerationsAndRemovedObjectsAreDropped() {
        Board.queueEvent(2, id, generation + 1, 10, false);
        scheduler.update(10);
        assertEquals(0, times());
        assertEquals(Long.MAX_VALUE, scheduler.nextTime());
        queue(2, 10);
        // Removing the object also removes its times entry, and its timer is dropped without
        // firing.
        GameScreen.getInstance().context.world.removeEntity(id);
        scheduler.update(10);
        assertFalse(Globals.times.contains(id));
        assertEquals(Long.MAX_VALUE, scheduler.nextTime());
    }

    @Test
    public void aPendingEffectCancelsItsTimer() {
        queue(2, 10);
        // A pending effect with the same kind, object and generation stops the timer from firing
        // and removes it. The list is emptied afterwards so the effect is not left in the game.
        GameScreen.getInstance().pendingEffects.addElement(new Effect(2, id, generation, 0, false));
        scheduler.update(10);
        assertEquals(0, times());
        assertEquals(Long.MAX_VALUE, scheduler.nextTime());
        GameScreen.getInstance().pendingEffects.removeAllElements();
    }

    @Test
    public void theKind13ChainStopsAfter21Runs() {
        queue(13, 0);
        // 100 updates of 100 ms is 10 s. The chain of kind 13 fires exactly 21 times (21 × 14400)
        // and then leaves no timer.
        for (int i = 0; i < 100; i++) {
            scheduler.update(100);
        }
        assertEquals(21 * 14400, times());
        assertEquals(Long.MAX_VALUE, scheduler.nextTime());
    }

    @Test
    public void anUnknownKindThrows() {
        // The kind-16 effect is accepted when scheduled. The RuntimeException only comes when
        // update reaches it and it is due.
        scheduler.schedule(new Effect(16, id, generation, 0, false));
        assertThrows(RuntimeException.class, () -> scheduler.update(0));
    }
}
