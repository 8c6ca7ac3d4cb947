/*
 * Checks BACK and MENU in each game state, exiting, and pausing and resuming, each on a freshly
 * launched game. launchAt moves the game to a chosen state and lets 100 ms pass. Keys go through
 * GameView.onKeyDown, whose result says whether the key was consumed. An exit shows up in
 * Robolectric's ShadowProcess record of a killed process. Pause and resume are driven through
 * Fresh.controller and checked with Renderer's frame count and EventScheduler.nextTime.
 */
package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import app.GameScreen;
import app.effects.EventScheduler;

import java.util.ArrayList;

import mominis.gameconsole.services.j;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import platforms.Android.tools.Texture;
import platforms.common.MapData;

/** BACK and MENU by screen, exit, and pause/resume. */
@RunWith(RobolectricTestRunner.class)
public class KeysAndLifecycleTest {
    private GameView view;

    @After
    public void absent() {
        // System properties last for the whole JVM, so a value set in one test would otherwise
        // still be there in the next.
        System.clearProperty("console.service");
    }

    private boolean key(int code) {
        return view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Launches and moves to state at the next frame. */
    private GameScreen launchAt(int state) throws Exception {
        view = Fresh.launch();
        GameScreen game = GameScreen.getInstance();
        // The new state takes effect at a later frame, so the assert after the 100 ms run checks
        // that it has arrived.
        game.setPending(state, false);
        Fresh.run(100);
        assertEquals(state, game.currentState);
        return game;
    }

    private static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void backInGameplaySchedulesTheHud() throws Exception {
        GameScreen game = launchAt(2);
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        // The key is consumed, but the state changes only on a later frame: still 2 right away,
        // and 1 after 100 ms.
        assertEquals(2, game.currentState);
        Fresh.run(100);
        assertEquals(1, game.currentState);
        assertFalse(killed());
    }

    @Test
    public void backOnTheHudExits() throws Exception {
        // The property is set before the launch, so the game starts with it present.
        System.setProperty("console.service", "connected");
        launchAt(1);
        // The image is loaded before the key so that getting a different Texture afterwards shows
        // it was not kept across the exit.
        Texture loaded = MapData.loadImage(0, "images");
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertTrue(killed());
        assertFalse(j.service.connected);
        assertNotSame("MapData stopped", loaded, MapData.loadImage(0, "images"));
    }

    @Test
    public void menuOnTheHudExits() throws Exception {
        launchAt(1);
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        assertTrue(killed());
    }

    @Test
    public void backAndMenuElsewhereAreConsumedAndOnlyResumeUpdates() throws Exception {
        GameScreen game = launchAt(0);
        ArrayList<Object> entities = new ArrayList<Object>(game.context.world.entities);
        game.pauseGame();
        long next = EventScheduler.getInstance().nextTime();
        Fresh.run(100);
        // While the game is paused, 100 ms of looper time leaves the scheduler's next time
        // unchanged.
        assertEquals(next, EventScheduler.getInstance().nextTime());
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        Fresh.run(100);
        // BACK only resumes here: the next time moves below its paused value, while the state and
        // the same entities stay.
        assertTrue(EventScheduler.getInstance().nextTime() < next);
        assertEquals(0, game.currentState);
        assertEquals(entities, new ArrayList<Object>(game.context.world.entities));

        game.setPending(2, false);
        Fresh.run(100);
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        Fresh.run(100);
        assertEquals(2, game.currentState);
        assertFalse(killed());
        // Any other key is not consumed.
        assertFalse(key(KeyEvent.KEYCODE_A));
    }

    @Test
    public void pauseThenResumeKeepsTheGameWhereItWas() throws Exception {
        GameScreen game = launchAt(0);
        ArrayList<Object> entities = new ArrayList<Object>(game.context.world.entities);
        long next = EventScheduler.getInstance().nextTime();

        Fresh.controller.pause();
        int frames = Renderer.frameCount();
        Fresh.run(10000);
        // While the activity is paused, 10 s of looper time draws no frames.
        assertEquals(frames, Renderer.frameCount());

        Fresh.controller.resume();
        Fresh.run(100);
        assertTrue(Renderer.frameCount() > frames);
        assertEquals(0, game.currentState);
        assertEquals(entities, new ArrayList<Object>(game.context.world.entities));
        // Only the frames run after resuming count: the scene's timer is not overtaken by the pause.
        assertEquals(next - 3 * Renderer.FRAME_MS, EventScheduler.getInstance().nextTime());
    }
}
