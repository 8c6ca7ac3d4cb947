/*
 * Gives each test a game as a new process would start it. launch resets ServiceLocator's
 * initialized flag by reflection, builds a new activity controller and hands it to Play.launch,
 * which returns the GameView. run advances Robolectric's main looper by a given number of
 * milliseconds, so frames and posted work run on that clock. add, entity and liveTypes reach the
 * running world through the GameScreen singleton, storing pixel positions as pixels times 2880.
 * The controller is kept so tests can pause and resume the activity.
 */
package platforms.Android;

import android.os.Looper;

import app.GameScreen;
import app.ServiceLocator;
import app.core.Entity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: each launch starts as a new process would, with the services not yet started.
 */
public final class Fresh {
    // The activity of the last launch.
    static ActivityController<SolonGame> controller;

    public static GameView launch() throws Exception {
        set(ServiceLocator.class, "initialized", false);
        controller = Robolectric.buildActivity(SolonGame.class);
        return Play.launch(controller);
    }

    /** Sets a static field, private or not. */
    static void set(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on owner itself. Because the target is null,
        // only static fields can be set: an instance field makes set throw NullPointerException.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void run(int ms) {
        // idleFor moves the looper's clock on by ms and runs every message that falls due within
        // that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Adds an object carrying only code, w x h pixels at (x, y) pixels, to the running world. */
    public static int add(int code, int x, int y, int w, int h) {
        // The code becomes the only entry of codes, and the pixel position is stored multiplied by
        // 2880. A code above 32767 wraps in the short cast.
        return GameScreen.getInstance().context.world.addEntity(Entity.createRegular(
                new short[] { (short) code }, code, 0, w, h, x * 2880, y * 2880, 0, null, false));
    }

    public static Entity entity(int id) {
        return GameScreen.getInstance().context.world.getEntity(id);
    }

    /** The codes[0] of every live object, sorted. */
    public static java.util.List<Integer> liveTypes() {
        java.util.List<Integer> types = new java.util.ArrayList<Integer>();
        for (Object e : GameScreen.getInstance().context.world.entities) {
            types.add((int) ((Entity) e).codes[0]);
        }
        // The list is sorted so a comparison does not depend on the order of the world's entities.
        java.util.Collections.sort(types);
        return types;
    }
}
