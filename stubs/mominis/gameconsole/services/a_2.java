// Stand-in for the console service library, which cannot be had: the connection callback.
package mominis.gameconsole.services;

/**
 * Told by j when the service connects or is lost.
 */
public interface a_2 {
    /** The connection was lost. */
    void a();

    /** The service is connected and ready. */
    void a(h service);
}
