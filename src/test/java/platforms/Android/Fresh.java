package platforms.Android;

import android.os.Looper;

import app.ServiceLocator;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Test support: each launch starts as a new process would, with the services not yet started.
 */
final class Fresh {
    static GameView launch() throws Exception {
        Field initialized = ServiceLocator.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        return Play.launch(Robolectric.buildActivity(SolonGame.class));
    }

    static void run(int ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
