/*
 * Sends requests through ServiceLocator.dispatch and compares the {result, status} pair each
 * callback gets. The first path uses the in-memory store, which serves when console.service is
 * unset; the second sets console.service to connected so the console service answers. The
 * expectations read type 0 as reporting an achievement, 1 as asking whether it is unlocked, 2 as a
 * friend check, 8 as reading a score and 9 as storing one. Status 1 goes with success, 0 with a
 * missing score and 2 with a disconnected service.
 */
package platforms.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.ServiceLocator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests through ServiceLocator.dispatch on both connection paths. */
@RunWith(RobolectricTestRunner.class)
public class SocialServiceTest {
    @After
    public void absent() {
        // Cleared after every test so a connected run does not leave later launches finding the
        // console service.
        System.clearProperty("console.service");
    }

    /** Dispatches a blocking request; returns {result, status} as the callback got them. */
    private static float[] ask(int type, Object... params) {
        // Starts at -1 so a callback that never ran fails the comparison instead of matching an
        // expected 0.
        final float[] got = { -1, -1 };
        ServiceLocator.dispatch(type, params, (result, status) -> {
            got[0] = result.floatValue();
            got[1] = status;
        }, true);
        return got;
    }

    @Test
    public void inMemoryPathAnswersEachRequest() throws Exception {
        Fresh.launch();
        assertArrayEquals(new float[] { 0, 1 }, ask(0, "badge"), 0);
        assertArrayEquals(new float[] { 1, 1 }, ask(1, "badge"), 0);
        assertArrayEquals(new float[] { 0, 1 }, ask(2, "bob"), 0);
        // Trace: 'best' reads as result 0, status 0 until type 9 stores 2.5, and the next read
        // returns 2.5 with status 1.
        assertArrayEquals("missing score", new float[] { 0, 0 }, ask(8, "best"), 0);
        assertArrayEquals(new float[] { 1, 1 }, ask(9, "best", 2.5f), 0);
        assertArrayEquals(new float[] { 2.5f, 1 }, ask(8, "best"), 0);

        // Not blocking: requests queue on the service's worker, each with its own parameters,
        // even when the worker is busy while they are dispatched.
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        // Its callback waits on hold for up to five seconds, keeping the worker busy until
        // hold.countDown below, so both stores are dispatched behind it.
        ServiceLocator.dispatch(0, new Object[] { "badge" }, (result, status) -> {
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }, false);
        ServiceLocator.dispatch(9, new Object[] { "best", 3f }, (result, status) -> done.countDown(), false);
        ServiceLocator.dispatch(9, new Object[] { "next", 7f }, (result, status) -> done.countDown(), false);
        hold.countDown();
        // Counts only the two stores' callbacks; the five-second bound keeps a stuck worker from
        // hanging the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new float[] { 3f, 1 }, ask(8, "best"), 0);
        assertArrayEquals(new float[] { 7f, 1 }, ask(8, "next"), 0);
    }

    @Test
    public void connectedPathUsesTheConsoleService() throws Exception {
        System.setProperty("console.service", "connected");
        Fresh.launch();
        // Unlike the in-memory store, the service knows only what was reported to it.
        assertArrayEquals(new float[] { 0, 1 }, ask(1, "badge"), 0);
        assertArrayEquals(new float[] { 0, 1 }, ask(0, "badge"), 0);
        assertArrayEquals(new float[] { 1, 1 }, ask(1, "badge"), 0);
        assertArrayEquals(new float[] { 0, 1 }, ask(2, "bob"), 0);
        assertArrayEquals("missing score", new float[] { 0, 0 }, ask(8, "best"), 0);
        assertArrayEquals(new float[] { 1, 1 }, ask(9, "best", 4f), 0);
        assertArrayEquals(new float[] { 4f, 1 }, ask(8, "best"), 0);

        // The activity's end disconnects the service: every request then reports a failure.
        Fresh.controller.pause().stop().destroy();
        for (int type : new int[] { 0, 1, 2, 8, 9 }) {
            assertArrayEquals("type " + type, new float[] { 0, 2 }, ask(type, "best", 5f), 0);
        }
    }

    @Test
    public void misuseThrowsAsWritten() throws Exception {
        // Clears both fields so dispatch meets the uninitialized state and throws the initialize
        // message.
        Fresh.set(ServiceLocator.class, "initialized", false);
        Fresh.set(ServiceLocator.class, "socialService", null);
        assertEquals("Please call initializeServices() prior to requesting services.",
                assertThrows(RuntimeException.class, () -> ask(0, "badge")).getMessage());

        ServiceLocator.initializeServices();
        // A second initializeServices must throw; the first left the locator initialized but
        // without a social service, hence the next message.
        assertThrows(RuntimeException.class, ServiceLocator::initializeServices);
        assertEquals("Invoke setSocialService() before attempting requests.",
                assertThrows(RuntimeException.class, () -> ask(0, "badge")).getMessage());

        // With an InMemoryStore bound, null params and a null callback must give a
        // RuntimeException, and the unknown type 5 an IllegalArgumentException with a non-empty
        // message.
        ServiceLocator.bindSocialService(new InMemoryStore(null), null);
        assertThrows(RuntimeException.class, () -> ServiceLocator.dispatch(0, null, null, true));
        assertFalse(assertThrows(IllegalArgumentException.class, () -> ask(5, "badge")).getMessage().isEmpty());
    }
}
