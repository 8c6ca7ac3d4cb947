/*
 * Base class of GameScreen that holds the state GestureDispatcher reads: the world, the pointers
 * that are down, the touch box, the stack of overlay screens, and a static table of which codes
 * take which touch events.
 */
package app;

import app.core.Entity;
import app.core.Rect;
import app.layout.Container;

import java.util.Vector;

/**
 * What GestureDispatcher sees of the game: the world, the pointers that are down, the touch box
 * (half extents in units, and the probe rect placed on the touch), the screens shown over the
 * game, and per code the events it takes.
 */
abstract class TouchView {
    /**
     * Indexed by code - 30. Low 16 bits: the event types the code handles (1 press, 4 release);
     * high 16 bits: which of them use the probe test.
     */
    static final int[] eventMasks = new int[69];

    static {
        // Listed codes take press and release, code 33 takes press only, and every other entry is
        // 0. No probe bits are set here.
        int[] codes = { 30, 31, 48, 49, 57, 63, 64, 70, 77, 78, 82, 83, 84, 97, 98 };
        for (int i = 0; i < codes.length; i++) {
            eventMasks[codes[i] - 30] = 1 | 4;
        }
        eventMasks[33 - 30] = 1;
    }

    World world;
    /**
     * Half extents of 5 pixels each, matching the 10-pixel probe.
     */
    int halfWidth = 5 * 2880;
    int halfHeight = 5 * 2880;
    int[] pointers = new int[0];
    final Rect probe = new Rect(0, 0, 10 * 2880, 10 * 2880);
    final Screens screens = new Screens();

    abstract boolean isBlocked(Entity entity);

    /** The screens over the game, the last one on top. */
    static final class Screens {
        final Vector stack = new Vector();

        final Container topScreen() {
            return stack.isEmpty() ? null : (Container) stack.lastElement();
        }
    }
}
