/*
 * Drives a launched game through the scene of state 5, and in one test state 10, with touches at
 * game pixel positions. It checks the ball's speed, the clock values and the state the day end
 * leads to. After every touch, Fresh.run gives the game time to react before anything is read.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.Entity;
import app.core.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.Fresh;

/** A level is played with its own controls and ends into the next scene. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    private GameScreen game;

    @Before
    public void toTheBridge() throws Exception {
        Fresh.launch();
        game = GameScreen.getInstance();
        game.setPending(5, false);
        // 600 ms lets the pending state become current and its scene build before any touch.
        Fresh.run(600);
    }

    // Presses and releases at (x, y) game pixels, holding for ms.
    private void press(int x, int y, int ms) {
        game.touchDown(x, y, 0);
        Fresh.run(ms);
        game.touchUp(x, y, 0);
        Fresh.run(100);
    }

    private Entity ball() {
        // Returns the first live object of type 13, or null, so on a scene without one the caller
        // fails with NullPointerException.
        for (Object e : game.context.world.entities) {
            if (((Entity) e).codes[0] == 13) {
                return (Entity) e;
            }
        }
        return null;
    }

    @Test
    public void aQuickTapOnShootLeavesTheBallAndTheStopButtonGivesTheTurnBack() {
        // 33 ms is about one frame, shorter than the power meter's first step.
        press(167, 357, 33);
        // Released before the power meter's first step: the ball does not move, shooting is off.
        assertEquals(0, ball().vx);
        assertEquals(0, Globals.clockOffsets[8]);
        press(213, 356, 33);
        // Shooting is back on at one step of 2880.
        assertEquals(2880, Globals.clockOffsets[8]);
        press(167, 357, 500);
        assertTrue(ball().vx > 0);
    }

    @Test
    public void aShotOverTheDayLineEndsTheDayAndTheDialogLeadsToTheNextScene() {
        int days = Globals.clockOffsets[4];
        // 900 ms of holding gives enough power to carry the ball over the day line, and 4000 ms
        // more lets it fly.
        press(167, 357, 900);
        Fresh.run(4000);
        assertEquals(days + 2880, Globals.clockOffsets[4]);
        // The day-end dialog's right button.
        press(176, 228, 100);
        assertEquals(6, game.currentState);
    }

    @Test
    public void aShotInTheMarketGoesOffTheLedgeOverTheDayLineAndRestsAgainstTheWall() {
        game.setPending(10, false);
        Fresh.run(600);
        int days = Globals.clockOffsets[4];
        press(167, 357, 900);
        Fresh.run(5000);
        Entity ball = ball();
        // Sent down off the ledge 75 (bottom 230) over the day line (180, 255) to the wall 71 at
        // 222, where its speed is stepped down until it rests and shooting is on again.
        assertEquals(days + 2880, Globals.clockOffsets[4]);
        // Bounds are in units of 2880 per pixel, so 300 * 2880 is pixel 300.
        assertTrue(ball.bounds.top > 300 * 2880 && ball.bounds.left + ball.bounds.width > 222 * 2880);
        assertEquals(2880, ((Integer) Globals.times.get(ball.id)).intValue());
        assertEquals(0, ball.vx);
        assertEquals(2880, Globals.clockOffsets[8]);
    }
}
