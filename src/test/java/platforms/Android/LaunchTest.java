/*
 * Launches the game under Robolectric through Fresh, runs it with Fresh.run(200) and expects
 * GameScreen in state 0 with two world entities and a Renderer frame count above the one read
 * before the run.
 */
package platforms.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchBuildsTheVillageSceneAndRunsFrames() throws Exception {
        Fresh.launch();
        int framesBefore = Renderer.frameCount();
        Fresh.run(200);
        GameScreen game = GameScreen.getInstance();
        assertEquals(0, game.currentState);
        assertEquals(2, game.context.world.entities.size());
        assertTrue(Renderer.frameCount() > framesBefore);
    }
}
