/*
 * Runs the game's scripts through the entry points the game itself uses: a scene build for the
 * placement of type 6, touches on the shoot and end-day buttons, and one ProximityTracker update
 * for a ball meeting a target. Objects are placed with Fresh.add in game pixels and checked in
 * units of 2880 per pixel. Each test calls launch itself rather than through @Before, so the
 * console property can be set first.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.Board;
import app.core.Entity;
import app.core.Globals;

import java.util.Arrays;

import mominis.gameconsole.services.j;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.Fresh;

/** The game scripts (CalendarEvents) as their callers run them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {
    private GameScreen game;
    private World world;

    private void launch() throws Exception {
        Fresh.launch();
        game = GameScreen.getInstance();
        world = game.context.world;
    }

    @After
    public void absent() {
        // The property is cleared after every test so the connected console does not carry over
        // into later tests in the same JVM.
        System.clearProperty("console.service");
    }

    private void assertInsideTheLevel(Entity e) {
        // limitX and limitY are compared with bounds directly, so they are in the same units.
        assertTrue(e.bounds.left >= 0 && e.bounds.left + e.bounds.width <= game.context.limitX);
        assertTrue(e.bounds.top >= 0 && e.bounds.top + e.bounds.height <= game.context.limitY);
    }

    @Test
    public void placementOfCode6SpreadsOneOfEachObjectOverTheLevel() throws Exception {
        launch();
        // Scene 3 (Tower) with one kind-0 record of type 6.
        Globals.scenes[3] = new short[] { 1, 0, 6, 0 };
        game.setPending(3, false);
        Fresh.run(33);
        // A coin, a bush, a rock, a fence post and a ledge.
        assertEquals(Arrays.asList(6, 9, 10, 17, 24, 46), Fresh.liveTypes());
        for (Object o : world.entities) {
            Entity e = (Entity) o;
            if (e.bounds != null) {
                assertInsideTheLevel(e);
            }
            // The rock's own placement puts it away until a ball reaches a target.
            assertEquals(e.codes[0] == 9, e.disabled);
        }
    }

    @Test
    public void holdingShootSwingsThePowerAndReleasingLaunchesTheBall() throws Exception {
        launch();
        // Shooting is switched on first; the release sets it back to 0.
        Globals.clockOffsets[8] = 2880;
        int manager = Fresh.add(8, 0, 0, 10, 10);
        int launcher = Fresh.add(79, 10, 300, 46, 47);
        Entity ball = Fresh.entity(Fresh.add(13, 100, 200, 10, 10));
        // The ball starts inactive, and the release enables it.
        Board.setActive(ball, false);
        Fresh.add(48, 150, 300, 34, 34);
        // (160, 310) lies inside the shoot box placed at (150, 300), 34 x 34.
        game.touchDown(160, 310, 0);
        // Timer kind 11 steps the launcher's power by 28800 every 100 ms while shoot is held.
        Fresh.run(350);
        int power = (Integer) Globals.counters.get(launcher);
        // 350 ms of holding gives three 100 ms steps: 3 * 28800 = 86400.
        assertEquals(3 * 28800, power);
        game.touchUp(160, 310, 0);
        // The release is acted on at the next tick, which onTick(0) delivers directly.
        game.dispatcher.onTick(0);
        assertFalse(ball.disabled);
        assertEquals(power, ball.vx);
        // Rising by the launcher's lift (273600) over its maximum (288000).
        assertEquals(-power * 273600L / 288000, ball.vy);
        assertEquals("1", Fresh.entity(manager).texts[0]);
        assertEquals(0, Globals.clockOffsets[8]);
    }

    @Test
    public void aBallReachingATargetScoresAndBringsTheRocksBack() throws Exception {
        launch();
        // Score and shooting both start at 0, so the changes below come from the hit alone.
        Globals.clockOffsets[0] = 0;
        Globals.clockOffsets[8] = 0;
        Entity rock = Fresh.entity(Fresh.add(9, 10, 250, 40, 38));
        Board.setActive(rock, false);
        Entity ball = Fresh.entity(Fresh.add(13, 100, 100, 10, 10));
        Board.setVelocity(ball, 50000, 20000);
        // The target box starts 5 pixels right of the ball's, inside its 10-pixel width, so one
        // update finds them together.
        Entity target = Fresh.entity(Fresh.add(14, 105, 100, 14, 6));
        ProximityTracker.getInstance().update(33);
        // A coin's worth, shooting on again, the ball stopped, the rock back in play.
        assertEquals(2880, Globals.clockOffsets[0]);
        assertEquals(2880, Globals.clockOffsets[8]);
        assertEquals(0, ball.vx);
        assertEquals(0, ball.vy);
        assertFalse(rock.disabled);
        assertInsideTheLevel(rock);
        assertInsideTheLevel(target);
    }

    @Test
    public void theEndDayButtonEndsTheDayAndTheBadgeReachesTheConsole() throws Exception {
        // Set before launch so the game starts with the console connected.
        System.setProperty("console.service", "connected");
        launch();
        int days = Globals.clockOffsets[4];
        Fresh.add(84, 100, 200, 43, 23);
        game.touchDown(110, 210, 0);
        Fresh.run(100);
        game.touchUp(110, 210, 0);
        // The release runs runDayTick, whose timer kind 0 comes at the next frame.
        Fresh.run(100);
        assertEquals(days + 2880, Globals.clockOffsets[4]);
        // The day-end dialog and its three buttons.
        assertTrue(Fresh.liveTypes().containsAll(Arrays.asList(37, 57, 70, 78)));
        long end = System.currentTimeMillis() + 5000;
        // The report is polled for up to five seconds rather than read once, since it may arrive
        // after the touch handling returns.
        while (j.service.reports.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("[Keep Going]", j.service.reports.toString());
    }
}
