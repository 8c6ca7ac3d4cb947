/*
 * Checks that each of the 20 scenes reached through the frame loop holds at least one live object
 * per record type. It also checks that the record kinds 0, 2 and 3 decode as documented, by
 * writing rows into Globals.scenes[3] and calling SceneLoader.buildTowerScene directly.
 * recordTypes walks a row by the length of each record kind.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.core.Entity;
import app.core.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.Fresh;

/** The frame loop moves through the scenes, and each scene is built from its records. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    private GameScreen game;
    private World world;

    @Before
    public void launch() throws Exception {
        Fresh.launch();
        game = GameScreen.getInstance();
        world = game.context.world;
    }

    // The object type of each record of a scene row (kind 0 takes 3 shorts, 2 takes 7, 3 takes 8).
    private static List<Integer> recordTypes(short[] row) {
        List<Integer> types = new ArrayList<Integer>();
        // Example: {3, 0, 8, 0, 2, 11, 10, 20, 5, 0, 1, 3, 12, 30, 40, 6, 0, 7, 0} steps n through
        // 1, 4 and 11 and yields types 8, 11 and 12; row[0] is never read here.
        for (int n = 1; n < row.length; n += row[n] == 0 ? 3 : row[n] == 2 ? 7 : 8) {
            types.add((int) row[n + 1]);
        }
        Collections.sort(types);
        return types;
    }

    private Entity live(int index) {
        return (Entity) world.entities.elementAt(index);
    }

    @Test
    public void everySceneHoldsTheObjectsOfItsRecords() {
        assertEquals(20, Globals.scenes.length);
        for (int k = 0; k < 20; k++) {
            game.setPending(k, false);
            // One 33 ms frame is enough for the pending state to become current.
            Fresh.run(33);
            assertEquals(k, game.currentState);
            // Placement effects may add objects of their own (code 6, 7, 1).
            List<Integer> live = Fresh.liveTypes();
            for (int type : recordTypes(Globals.scenes[k])) {
                // The Integer cast selects remove(Object), so each record uses up one matching
                // live object, and a type listed twice needs two of them.
                assertTrue("scene " + k + " type " + type, live.remove((Integer) type));
            }
        }
    }

    @Test
    public void recordKindsMakeTemplateBoxedAndTimedObjects() {
        // The Tower builder decodes row 3; only record 0 gets placement effects.
        Globals.scenes[3] = new short[] { 3, 0, 8, 0, 2, 11, 10, 20, 5, 0, 1, 3, 12, 30, 40, 6, 0, 7, 0 };
        SceneLoader.buildTowerScene();
        assertEquals(3, world.entities.size());
        // Kind 0: from the template alone, no box.
        assertEquals(8, live(0).codes[0]);
        assertNull(live(0).bounds);
        // Kind 2: pixels scaled to units, spawned (1) with its handler attached.
        assertEquals(11, live(1).codes[0]);
        assertEquals(10 * 2880, live(1).bounds.left);
        assertEquals(20 * 2880, live(1).bounds.top);
        assertEquals(5 * 2880, live(1).z);
        assertNotNull(live(1).sprite);
        // Kind 3: the duration is passed unscaled as the starting animation.
        assertEquals(12, live(2).codes[0]);
        assertEquals(30 * 2880, live(2).bounds.left);
        assertEquals(40 * 2880, live(2).bounds.top);
        assertEquals(7, live(2).animation);
        assertNull(live(2).sprite);
    }

    @Test
    public void aShortRowBuildsNothingAndAnUnknownKindStops() {
        // row[0] claims one record, but only its kind follows, so nothing is built.
        Globals.scenes[3] = new short[] { 1, 0 };
        SceneLoader.buildTowerScene();
        assertEquals(0, world.entities.size());
        // Kind 1 is not a record kind the builder knows, so it throws with the message checked
        // below.
        Globals.scenes[3] = new short[] { 1, 1, 12, 0 };
        RuntimeException e = assertThrows(RuntimeException.class, SceneLoader::buildTowerScene);
        assertEquals("Error: Invalid sprite collection definition", e.getMessage());
    }
}
