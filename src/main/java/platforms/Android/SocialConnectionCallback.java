/*
 * Callback that SolonGame.connectSocial hands to j.a. a(h) binds the connected service, marks
 * services ready, passes the package name to its d, sets the service interval and only then builds
 * the game view; a() treats a disconnection as fatal.
 */
package platforms.Android;

import app.ServiceLocator;
import app.core.MathUtil;

final class SocialConnectionCallback implements mominis.gameconsole.services.a_2
{

    private SolonGame game;

    SocialConnectionCallback(SolonGame game) 
    {
        this.game = game;
    }

    @Override
    public final void a()
    {
        throw new RuntimeException( "Social service got disconnected unexpectedly!" );
    }

    @Override
    public final void a(mominis.gameconsole.services.h service) 
    {
        ServiceLocator.initializeServices(); 
        ServiceLocator.bindSocialService( service, game.getIntent() );
        game.socialService = service;
        game.servicesReady = true;

        try 
        {
            service.d( game.getPackageName() );
        } 
        catch ( mominis.gameconsole.services.i e ) 
        {
        }
        MathUtil.serviceInterval = 2880;
	    game.initView();
    }
}
