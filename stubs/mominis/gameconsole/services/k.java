// Stand-in for the console service library, which cannot be had: the missing-key exception.
package mominis.gameconsole.services;

/**
 * Thrown when a score is read under a key that was never set.
 */
public class k extends Exception {
    public k(String message) {
        super(message);
    }
}
