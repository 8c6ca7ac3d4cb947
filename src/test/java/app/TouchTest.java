/*
 * Feeds touches into a freshly launched game and checks which objects end up pressed. Touches
 * arrive either as MotionEvents through GameView.onTouchEvent, at twice the game's pixel size, or
 * as direct GameScreen touchDown, touchMove and touchUp calls in game pixels. Time is advanced
 * either with Fresh.run, which runs whole frames, or with tick(), which gives the
 * GestureDispatcher one 33 ms step. Results are read from Globals.times (2880 while held, 0 once
 * released), the last rendered frame, the game state, the input sample and the pointer list.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.core.Globals;
import app.layout.Container;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.Fresh;
import platforms.Android.GameView;
import platforms.Android.Renderer;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    private GameView view;
    private GameScreen game;
    // A code-30 object of 91 x 52 pixels at (100, 200) in game pixels.
    private int button;

    @Before
    public void launch() throws Exception {
        view = Fresh.launch();
        game = GameScreen.getInstance();
        // Positions are passed as pixels times 2880, so the button covers pixels 100 to 191 across
        // and 200 to 252 down.
        button = SceneLoader.createObject(30, 100 * 2880, 200 * 2880, 10, false, 0, true);
    }

    private static int held(int id) {
        return (Integer) Globals.times.get(id);
    }

    // Pointer ids[i] at device pixels (xs[i], ys[i]); the surface is twice the game's size.
    private void touch(int action, int[] ids, int[] xs, int[] ys) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = ys[i];
        }
        // The event carries one pointer entry per id, in array order. It is recycled only after
        // onTouchEvent has returned.
        MotionEvent event = MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private void tick() {
        // The dispatcher's tick is called directly, so each call is exactly one dispatch step and
        // a test can count how many steps it takes for a release and then a press to arrive.
        game.dispatcher.onTick(33);
    }

    @Test
    public void aTapOnACode30ObjectPressesAndReleasesIt() {
        Fresh.run(70);
        // Device pixel (240, 440) is game pixel (120, 220), which lies inside the button.
        touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, new int[] { 240 }, new int[] { 440 });
        Fresh.run(70);
        assertEquals(2880, held(button));
        // Animation 29 shows the press (set 10's pressed look is image 210).
        assertTrue(Renderer.lastFrame().contains("sprite image=210 x=100 y=200 w=91 h=52 src=0,0,512,512 rot=0.0 flip=0"));
        touch(MotionEvent.ACTION_UP, new int[] { 0 }, new int[] { 240 }, new int[] { 440 });
        Fresh.run(70);
        // The mark is cleared and the follow-up (CalendarEvents.onCode30Release) leaves for the HUD.
        assertEquals(1, game.currentState);
    }

    @Test
    public void twoFingersKeepTheirPointerIds() {
        // The pointer index goes in the bits above ACTION_POINTER_INDEX_SHIFT, so this action is a
        // second finger going down at index 1.
        int pointerDown1 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(MotionEvent.ACTION_DOWN, new int[] { 0 }, new int[] { 20 }, new int[] { 20 });
        touch(pointerDown1, new int[] { 0, 1 }, new int[] { 20, 400 }, new int[] { 20, 700 });
        // Pointer ids 0 and 1 set bits 0 and 1 of the sample, giving 3. Once id 0 is lifted only
        // bit 1 remains, giving 2.
        assertEquals(3, game.context.readSample());
        assertArrayEquals(new int[] { 0, 1 }, game.pointers);
        // The first finger lifts first: id 1 stays down.
        touch(MotionEvent.ACTION_POINTER_UP, new int[] { 0, 1 }, new int[] { 20, 400 }, new int[] { 20, 700 });
        assertEquals(2, game.context.readSample());
        assertArrayEquals(new int[] { 1 }, game.pointers);
        touch(MotionEvent.ACTION_UP, new int[] { 1 }, new int[] { 400 }, new int[] { 700 });
        assertEquals(0, game.context.readSample());
    }

    @Test
    public void movesAndReleasesBeforeAnyPressAreIgnored() {
        // The move and the release come before any press, so they leave nothing pending. The press
        // that follows is then delivered on the very next tick.
        game.touchMove(10, 10, 0);
        game.touchUp(10, 10, 0);
        game.touchDown(120, 220, 0);
        tick();
        assertEquals(2880, held(button));
        game.touchUp(120, 220, 0);
    }

    // The dispatcher's clock of the last input, so that a press comes "within 8 ms" of it or
    // later whatever the machine's speed.
    private void lastInputAt(long millis) throws Exception {
        // The value is written into the private field by reflection. A time a minute ahead always
        // counts as within 8 ms of the next press, and a time a minute back never does.
        java.lang.reflect.Field f = GestureDispatcher.class.getDeclaredField("lastEventTime");
        f.setAccessible(true);
        f.setLong(game.dispatcher, millis);
    }

    @Test
    public void aQuickPressNearTheReleaseRevivesTheGesture() throws Exception {
        game.touchDown(120, 220, 0);
        tick();
        // Within 8 ms and 5 units of the press: the release becomes a move, nothing is released.
        game.touchUp(120, 220, 0);
        lastInputAt(System.currentTimeMillis() + 60000);
        game.touchDown(121, 220, 0);
        tick();
        assertEquals(2880, held(button));
        // Farther than 5 units: released, then pressed again.
        game.touchUp(121, 220, 0);
        lastInputAt(System.currentTimeMillis() + 60000);
        // Pixel 130 is 10 units from the last press at 121, more than 5. The first tick delivers
        // the release (held 0) and the second delivers the new press (held 2880).
        game.touchDown(130, 220, 0);
        tick();
        assertEquals(0, held(button));
        tick();
        assertEquals(2880, held(button));
        // Later than 8 ms: the same.
        game.touchUp(130, 220, 0);
        lastInputAt(System.currentTimeMillis() - 60000);
        game.touchDown(130, 220, 0);
        tick();
        assertEquals(0, held(button));
        tick();
        assertEquals(2880, held(button));
        game.touchUp(130, 220, 0);
    }

    @Test
    public void aJumpOfMoreThan80UnitsSplitsTheGesture() {
        // This second code-30 button covers pixels 10 to 101 across and 20 to 72 down, so the
        // point (40, 40) falls on it.
        int other = SceneLoader.createObject(30, 10 * 2880, 20 * 2880, 10, false, 0, true);
        game.touchDown(120, 220, 0);
        tick();
        game.touchMove(125, 220, 0);
        tick();
        assertEquals(2880, held(button));
        // From (125, 220) to (40, 40) is 85 across and 180 down, more than 80, so one tick
        // releases the first button and the next tick presses the other.
        game.touchMove(40, 40, 0);
        tick();
        assertEquals(0, held(button));
        tick();
        assertEquals(2880, held(other));
        game.touchUp(40, 40, 0);
    }

    @Test
    public void aBlockingScreenReleasesThePressWhenItGoes() {
        // The container covers the whole screen and does nothing on a tick. While it is on the
        // screen stack, touches do not reach the button.
        Container menu = new Container(0, 0, 240, 400, 0, null, null) {
            @Override
            public void onTick(long millis) {
            }
        };
        game.touchDown(120, 220, 0);
        tick();
        game.screens.stack.addElement(menu);
        tick();
        game.touchUp(120, 220, 0);
        tick();
        // The button is still held after the release because the blocking screen stops that
        // release from being delivered.
        assertEquals(2880, held(button));
        game.screens.stack.removeElement(menu);
        // The release injected when the screen came is delivered now; input then flows again.
        tick();
        assertEquals(0, held(button));
        tick();
        game.touchDown(120, 220, 0);
        tick();
        assertEquals(2880, held(button));
        game.touchUp(120, 220, 0);
    }

    @Test
    public void aReleaseAnywhereSweepsTheHeldQueueButtons() {
        int[] codes = { 82, 83, 84, 97, 98 };
        int[] ids = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
            ids[i] = Fresh.add(codes[i], 10 + 40 * i, 350, 20, 20);
            // Each object starts with times 2880, so being swept shows as a drop to 0.
            Globals.times.put(ids[i], 2880);
        }
        // The tap at (200, 20) is far from all five objects, so any change to them comes from the
        // release sweep and not from a hit.
        game.touchDown(200, 20, 0);
        tick();
        game.touchUp(200, 20, 0);
        tick();
        // Codes 82, 84, 97 and 98 are swept; code 83 has no sweep.
        assertEquals(0, held(ids[0]));
        assertEquals(2880, held(ids[1]));
        assertEquals(0, held(ids[2]));
        assertEquals(0, held(ids[3]));
        assertEquals(0, held(ids[4]));
    }
}
