// Stand-in for the console service library, which cannot be had: the service interface.
package mominis.gameconsole.services;

import android.content.Intent;

/**
 * The console's social service as the game sees it. Every call throws i when the service fails.
 */
public interface h {
    /** Ends the session. */
    void a() throws i;

    /** The id the console passed in the intent that started the game, or null. */
    String a(Intent intent) throws i;

    /** Reports (unlocks) the named achievement. */
    void a(String name) throws i;

    /** Whether the named achievement is unlocked. */
    boolean b(String name) throws i;

    /** Whether the named user is a friend. */
    boolean c(String name) throws i;

    /** Sets the package or user the calls are made for. */
    void d(String id) throws i;

    /** The score stored under key; k when none is. */
    float e(String key) throws i, k;

    /** Stores a score under key. */
    void a(String key, float value) throws i;
}
