package app;

import android.content.Intent;

/**
 * Dispatches requests to the social service.
 */
public final class ServiceLocator {

    private static SocialService service;


    /**
     * Starts the services; call before any request is dispatched.
     */
    public static final void initializeServices() {
        // Initializing a second time throws.
        if (initialized)
            throw new RuntimeException("Cannot reinitialize services! Call destroyServices() first!");

        service = new DefaultSocialService();
        service.start();

        initialized = true;
    }

    // ///////////////////////////////////////////////
    // ////////////// SERVICES ACCESS //////////////
    // ///////////////////////////////////////////////

    public static void dispatch(int type, Object[] params, RequestCallback callback, boolean block) {
        // The checks run in order: initialized, social service bound, params present.
        if (!initialized)
            throw new RuntimeException("Please call initializeServices() prior to requesting services.");

        if (socialService == null)
            throw new RuntimeException("Invoke setSocialService() before attempting requests.");

        if (params == null)
            throw new RuntimeException("Params cannot be null!");

        // Created once and reused for blocking requests; a queued request gets its own task, so
        // the next dispatch cannot reconfigure it before it runs.
        if (requestBuilder == null)
            requestBuilder = new SocialServiceTask();

        SocialServiceTask task = (block ? requestBuilder : new SocialServiceTask()).configure(type, params, callback);
        service.execute(task, block);
    }

    /**
     * Stores the bound social service and hands it the intent.
     */
    public static void bindSocialService(mominis.gameconsole.services.h service, Intent intent) {
        // Get our service
        socialService = service;

        try {
            // Only exception type i is swallowed, and socialService stays assigned even when the
            // call fails.
            socialService.d(socialService.a(intent));
        } catch (mominis.gameconsole.services.i exception) {
            // ignored
        }
    }


    /**
     * Set by bindSocialService; dispatch refuses requests while it is null.
     */
    static mominis.gameconsole.services.h socialService = null;

    // ///////////////////////////////////////////////
    // ///////// PRIVATE IMPLEMENTATION - STATE/////////
    // ///////////////////////////////////////////////

    private static boolean initialized = false;
    private static SocialServiceTask requestBuilder = null;
}
