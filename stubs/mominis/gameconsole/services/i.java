// Stand-in for the console service library, which cannot be had: the service's failure exception.
package mominis.gameconsole.services;

/**
 * Thrown by the service's calls when the service fails or is no longer connected.
 */
public class i extends Exception {
    public i(String message) {
        super(message);
    }
}
