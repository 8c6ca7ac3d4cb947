/*
 * Activity that starts the game. onCreate sets up a fullscreen window, the screen dpi, file
 * storage, the static instance and the asset manager, then connects the social service before
 * loading globals, the save data and MapData. initView builds the game view either at once, when
 * j.a returns false and an InMemoryStore is bound instead, or later from SocialConnectionCallback.
 * Pause and resume are forwarded to the view's renderer and to the GameScreen when each exists,
 * and exit runs ExitTask on the UI thread.
 */
package platforms.Android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import app.Defaults;
import app.GameScreen;
import app.ServiceLocator;
import app.core.Globals;
import app.core.Save;
import platforms.common.MapData;

public class SolonGame extends Activity
{
	// ========================================================================
	// Static methods
	// ------------------------------------------------------------------------
	final static public byte[] readAssetBytes( String path ) throws IOException
	{
		InputStream s = openAsset( path );
		// The buffer size comes from available(); the loop keeps reading until the buffer is full
		// or the stream ends.
		byte[] data = new byte[ s.available() ];
		
		int offset = 0, numRead = 0;
		do
		{
			numRead = s.read( data, offset, data.length - offset );
			offset += numRead;
		}
		while ( numRead != -1 && offset < data.length );
		
		s.close();
		return data;
	}

	final static public InputStream openAsset( String path ) throws IOException
	{
		// A leading slash is dropped because asset paths are relative, so "/images/a.png" opens
		// "images/a.png".
		return assets.open( path.startsWith( "/" ) ? path.substring( 1 ) : path );
	}

	// ========================================================================
	// Static data
	// ------------------------------------------------------------------------
	public static SolonGame instance = null;
	/**
	 * Set in onCreate; openAsset throws a NullPointerException before that.
	 */
	private static AssetManager assets;
	
	// ========================================================================
	// View
	// ------------------------------------------------------------------------
	private GameView gameView;

	private boolean viewAttached = false;
	
	
	// ========================================================================
	// Attributes and private methods
	// ------------------------------------------------------------------------
    boolean servicesReady = false;
    mominis.gameconsole.services.h socialService = null;
    
    private void connectSocial() 
    {
    	// If j.a returns false, the in-memory store is bound and the view built at once; otherwise
    	// SocialConnectionCallback does both after it connects.
    	boolean waiting = mominis.gameconsole.services.j.a( this, new SocialConnectionCallback( this ) );
    	if ( !waiting ) 
    	{
    		ServiceLocator.initializeServices(); 
    		ServiceLocator.bindSocialService( new InMemoryStore( this ), getIntent() );
            servicesReady = true;
            initView();
    	}
    }

    final void initView()
    {
		gameView = new GameView( this );
		setContentView( gameView );
		viewAttached = true;
    	gameView.resumeRendering();
    }
    
    final void disconnectService() 
    {
        if ( socialService != null ) 
        {
            try 
            {
            	socialService.a();
            } 
            catch ( mominis.gameconsole.services.i e ) 
            {
            }
        }
        mominis.gameconsole.services.j.a( this );
    }
    
	final public void exit()
	{
		instance.runOnUiThread( new ExitTask(this) );
	}

	final public void openUrl( String url )
	{
		try
		{
			// Exits only after the intent starts; any failure, such as no app to handle the URL,
			// is ignored and the game keeps running.
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse(url)) );
			exit();
		}
		catch ( Exception e )
		{
		}
	}
	// ========================================================================
	// Activity life cycle
	// ------------------------------------------------------------------------
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density times 160 gives dpi, so a density of 1.5 becomes 240.
		Defaults.dpi = (int)(metrics.density*160);
		
		FileStorage.setContext( this );
		instance = this;
		assets = getAssets();
		
		connectSocial();
		
		Globals.init();
        try 
        {
            // Any load failure is swallowed so startup goes on.
            Save.load();
        } 
        catch ( Exception e ) 
        {
        }
        MapData.init(this);
        MapData.start();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        MapData.stop();
        disconnectService();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// gameView stays null until initView runs.
		if (gameView != null) 
		{
			gameView.pauseRendering();
		}
		if ( GameScreen.getInstance() != null ) 
		{
			GameScreen.getInstance().pauseGame();
		}
	}
	
	@Override
	protected void onResume()
	{
		// The hardware volume keys change the music stream while this activity is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		if ( gameView != null )
		{
			gameView.resumeRendering();	
		}
		if ( GameScreen.getInstance() != null ) 
		{
			GameScreen.getInstance().resumeGame();
		}
		super.onResume();
	}
}
