/*
 * Checks four per-tick rules (SessionTicker, ActivityMonitor, FrameFlagCache and ProximityTracker)
 * on a freshly launched game. Some tests advance the main looper through Fresh.run, so the rules
 * run inside real frames. Others call a rule's update(ms) directly with chosen elapsed times.
 * Objects are added through Fresh.add and observed through Entity fields, Globals.times and
 * Globals.flags, and ActivityMonitor's private masks are read by reflection. Positions and speeds
 * are compared in units of pixels times 2880.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.Board;
import app.core.Container;
import app.core.Entity;
import app.core.Globals;
import app.core.MathUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.Fresh;

@RunWith(RobolectricTestRunner.class)
public class TickRulesTest {
    private GameScreen game;
    private World world;

    @Before
    public void launch() throws Exception {
        // The launch comes first, so game and world are read from the game it starts and not from
        // one left by an earlier test.
        Fresh.launch();
        game = GameScreen.getInstance();
        world = game.context.world;
    }

    private static int times(int id) {
        // The unboxing cast means an object with no times entry fails here with a
        // NullPointerException instead of reading as 0.
        return (Integer) Globals.times.get(id);
    }

    // ActivityMonitor keeps its masks to itself.
    private static int read(String name) throws Exception {
        // If the field is renamed, getDeclaredField throws NoSuchFieldException, so the test fails
        // instead of reading some other value.
        Field field = ActivityMonitor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(ActivityMonitor.getInstance());
    }

    // ---- SessionTicker ----------------------------------------------------------------------

    @Test
    public void sessionTickerBringsBackAnObjectThatLeftItsWindow() {
        // The ball starts 7201 units left of 0 (just over 2.5 pixels) and moves further left.
        // After 100 ms the ticker has put it at pixel (46, 289), which is 132480 and 832320 units,
        // and stopped it.
        Entity ball = Fresh.entity(Fresh.add(13, 0, 0, 1, 1));
        ball.bounds.left = -7201;
        ball.vx = -5000;
        Fresh.run(100);
        assertEquals(132480, ball.bounds.left);
        assertEquals(832320, ball.bounds.top);
        assertEquals(0, ball.vx);
    }

    @Test
    public void sessionTickerStepsAQueuedObjectOncePer100Ticks() {
        // This ticker is built separately from the game's own one, so only the updates below
        // advance its clock.
        SessionTicker ticker = new SessionTicker(game.context, world);
        int id = Fresh.add(13, 10, 10, 1, 1);
        Entity ball = Fresh.entity(id);
        // Adding 99 to the object's Globals.flags container is what puts it in the queue the
        // ticker steps.
        Container queue = (Container) Globals.flags.get(id);
        queue.add(99);
        ball.vx = 150000;
        // The first update only starts the timer. A step needs more than 100 ticks after that
        // start or after the last step: 51 + 50 = 101 steps, 100 does not, and 100 + 1 does. Each
        // step takes 34560 off vx, so 150000 becomes 115440 and then 80880.
        ticker.update(50);
        ticker.update(51);
        assertEquals(150000, ball.vx);
        ticker.update(50);
        // 101 ticks since the first: one step of 34560 toward zero.
        assertEquals(115440, ball.vx);
        ticker.update(100);
        assertEquals(115440, ball.vx);
        ticker.update(1);
        assertEquals(80880, ball.vx);
        // An emptied queue ends the cooldown: the next start waits again.
        queue.remove(99);
        ticker.update(1);
        queue.add(99);
        // This update of 200 is the first one after the new start, so it only starts the timer
        // again and vx stays 80880.
        ticker.update(200);
        assertEquals(80880, ball.vx);
    }

    // ---- ActivityMonitor --------------------------------------------------------------------

    @Test
    public void activityMonitorMarksAPointerHeldForLessThan100Ticks() throws Exception {
        game.touchDown(200, 380, 5);
        // Pointer 31 makes the sample negative: every bit is still read as it is.
        game.touchDown(100, 380, 31);
        Fresh.run(80);
        // The mask is cut to bits 5 and 31 because other bits are not part of this check. The
        // expected value is negative because bit 31 is the sign bit.
        assertEquals((1 << 5) | (1 << 31), read("failureMask") & ((1 << 5) | (1 << 31)));
        game.touchUp(200, 380, 5);
        game.touchUp(100, 380, 31);
    }

    @Test
    public void activityMonitorClearsAHeldBitEvery100Ticks() throws Exception {
        ActivityMonitor monitor = ActivityMonitor.getInstance();
        int bit = 1 << 6;
        // Both masks are zeroed and one update is taken, so bit 6 starts out as not held.
        MathUtil.nextMask = 0;
        game.context.inputMask = 0;
        monitor.update(1);
        game.context.inputMask = bit;
        monitor.update(10);
        // Counting from the update that first saw bit 6, 150 ticks is past 100, so the bit is
        // cleared. The timer then moves on by 100, which leaves it 50 behind.
        monitor.update(150);
        assertEquals(0, read("failureMask") & bit);
        // The timer moved on by 100, not to now: 80 later the bit is marked, 100 later clear again.
        monitor.update(30);
        assertEquals(bit, read("failureMask") & bit);
        // That leaves 80 after 30 more ticks (bit marked) and exactly 100 after 20 more (cleared),
        // so reaching 100 is enough to clear.
        monitor.update(20);
        assertEquals(0, read("failureMask") & bit);
        // The input is released and one update taken, so the monitor sees bit 6 go away.
        game.context.inputMask = 0;
        monitor.update(1);
    }

    @Test
    public void activityMonitorRestoresTheSampleTakenWhenTheTaskStarted() throws Exception {
        ActivityMonitor monitor = ActivityMonitor.getInstance();
        game.context.inputMask = 1;
        monitor.update(10);
        game.context.inputMask = 2;
        game.context.schedule(1, false);
        monitor.update(10);
        // Taken once, when the task starts running.
        game.context.inputMask = 4;
        monitor.update(10);
        game.context.flush();
        game.context.inputMask = 0;
        monitor.update(10);
        // After flush and an update with the input at 0, previousSample holds 1 | 2: the bits seen
        // up to the update where the task started. The 4 seen afterwards is not included.
        assertEquals(1 | 2, read("previousSample"));
        game.context.schedule(1, false);
        // The task scheduled just before this has had no update to start it. Stopping then leaves
        // no active task and resets previousSample to 0.
        monitor.stop();
        assertNull(game.context.getActiveTask());
        assertEquals(0, read("previousSample"));
    }

    // ---- FrameFlagCache ---------------------------------------------------------------------

    @Test
    public void frameFlagCacheRemovesAnObjectThatFellOffTheScreen() {
        int id = Fresh.add(95, 100, 100, 3, 3);
        // 1152000 units is 400 pixels down, past the bottom of the screen.
        Fresh.entity(id).bounds.top = 1152000;
        Fresh.run(50);
        assertNull(world.getEntity(id));
    }

    @Test
    public void frameFlagCacheReportsOnlyNewlySetFlags() {
        FrameFlagCache cache = FrameFlagCache.getInstance();
        Entity ball = Fresh.entity(Fresh.add(13, 0, 100, 10, 10));
        // The ball's left edge is one pixel (2880 units) left of 0, moving left at 10000. The
        // bounce reverses it at 0.4 of that speed, giving 4000.
        ball.bounds.left = -2880;
        ball.vx = -10000;
        cache.update(33);
        // Bounced off the left edge at 0.4 of its speed.
        assertEquals(4000, ball.vx);
        // The ball is still past the left edge, but the edge flag was already set on the last
        // update, so it is not new and vx is left at -10000.
        ball.vx = -10000;
        cache.update(33);
        assertEquals(-10000, ball.vx);
        // The right edge, newly crossed, bounces it back the other way.
        ball.bounds.left = 691200 - 5 * 2880;
        ball.vx = 10000;
        cache.update(33);
        assertEquals(-4000, ball.vx);
    }

    @Test
    public void frameFlagCacheTakesPendingObjectsAsTheyAreWhenFlushed() {
        FrameFlagCache cache = FrameFlagCache.getInstance();
        int id = Fresh.add(95, 100, 100, 3, 3);
        Fresh.entity(id).bounds.top = 1152000;
        // The object is marked dirty while it lies past the bottom. It survives the update that
        // removes such an object in the test above, and it still survives two more updates after
        // flushPending.
        cache.markDirty(id);
        cache.update(33);
        assertNotNull(world.getEntity(id));
        cache.flushPending();
        cache.update(33);
        cache.update(33);
        assertNotNull(world.getEntity(id));
    }

    // ---- ProximityTracker -------------------------------------------------------------------

    // A fence post (type 10, 4 x 53, codes 10 and 32) made by the game's own create case.
    private static int fence(int x, int y) {
        // Pixel positions become units by multiplying by 2880, as Fresh.add does.
        return SceneLoader.createObject(10, x * 2880, y * 2880, 0, false, 0, false);
    }

    @Test
    public void proximityTrackerCountsAContactInTheFrames() {
        // The ball spans pixels 100 to 110 across, so a fence post at x 105 overlaps it. The
        // contact leaves the ball's times entry at 2880.
        int ball = Fresh.add(13, 100, 100, 10, 10);
        fence(105, 100);
        Fresh.run(100);
        assertEquals(2880, times(ball));
    }

    @Test
    public void aPairIsForgottenFromEitherMember() {
        ProximityTracker tracker = ProximityTracker.getInstance();
        int ball = Fresh.add(13, 100, 100, 10, 10);
        int wall = fence(105, 100);
        // The first update finds the new pair and adds 2880. The second update sees the same pair
        // and adds nothing.
        tracker.update(33);
        tracker.update(33);
        // Removing the wall's keys forgets the pair, so the next update counts it as new again,
        // giving 2 × 2880.
        ProximityTracker.removeKeysForIndex(wall);
        tracker.update(33);
        assertEquals(2 * 2880, times(ball));
        // Forgetting the pair from the ball's side works the same way and brings the total to 3 ×
        // 2880.
        ProximityTracker.removeKeysForIndex(ball);
        tracker.update(33);
        assertEquals(3 * 2880, times(ball));
    }

    @Test
    public void aDisabledMemberDoesNotOverlap() {
        ProximityTracker tracker = ProximityTracker.getInstance();
        int ball = Fresh.add(13, 100, 100, 10, 10);
        Entity wall = Fresh.entity(fence(105, 100));
        // While the wall is inactive there is no overlap and times stays 0. Making it inactive
        // again after a contact takes times back to 0, so the value is reset and not just left as
        // it was.
        Board.setActive(wall, false);
        tracker.update(33);
        assertEquals(0, times(ball));
        Board.setActive(wall, true);
        tracker.update(33);
        assertEquals(2880, times(ball));
        Board.setActive(wall, false);
        tracker.update(33);
        assertEquals(0, times(ball));
    }
}
