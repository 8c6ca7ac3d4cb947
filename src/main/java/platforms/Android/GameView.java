/*
 * Hosts the game on a SurfaceView. It wires surface callbacks to the shared Renderer, creates and
 * starts GameScreen the first time a surface exists, and forwards touches and the back and menu
 * keys to that game. The renderer marks the surface invalid at construction and in
 * surfaceDestroyed, and valid in surfaceCreated. The remaining methods pass rendering control,
 * view size and the game's scroll position on to the renderer, which callers also get as a
 * DrawContext.
 */
package platforms.Android;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.GameScreen;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * surfaceReady lets surfaceCreated create the GameScreen only once, even when the surface is
	 * recreated after being destroyed.
	 */
	private boolean started = false, surfaceReady = false;

	private Renderer engine;
    // ------------------------------------------------------------------
    // Data
    // ------------------------------------------------------------------
    private SurfaceHolder holder;
    private TouchHandler inputHandler;
    private Context context;
    /**
     * Null until the first surfaceCreated; touch events and size changes are not forwarded to the
     * game before then.
     */
    GameScreen game;
    
    
    
    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------
    public GameView(Context context)
    {
        super(context);

        this.context = context;

        initInputHandler();

        initSurface();

        // Focusable in touch mode so back and menu presses reach onKeyDown.
        setFocusableInTouchMode(true);
        requestFocus();
    }
    
    // ------------------------------------------------------------------
    // Initializers
    // ------------------------------------------------------------------
    private void initInputHandler() 
    {
    	// Multi-touch events need API level 7 or later
    	if( Integer.parseInt(Build.VERSION.SDK) < 7 )
		{
    		inputHandler = new SingleTouchHandler(this);
		}
    	else 
    	{
    		inputHandler = new MultiTouchHandler(this);
    	}
    }

    private void initSurface()
    {
        holder = getHolder();
        holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

        engine = Renderer.getInstance();
        // Stays invalid until surfaceCreated validates it.
        engine.invalidateSurface();
    }
    
    // ------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------
    public final void syncScroll() 
    {
    	engine.scrollX = GameScreen.scrollX;
    	engine.scrollY = GameScreen.scrollY;
    }
    
    public final void setSize( int width, int height ) 
    {
    	engine.setViewSize( width, height );
    }
    
    public final void startRendering(  )
    {
		engine.start(  );
    }
    
    public final DrawContext getRenderer(  ) 
    {
        return engine;
    }
    
    public final void attachSurface(  ) {
		engine.setSurface( getHolder() );
    }
    
    public final boolean isRunning(  ) 
    {
    	return engine.isRunning(  );
    }
    
    public final void pauseRendering(  )
    {
		engine.pause(  );
    }

    public final void resumeRendering(  )
    {
		engine.resume(  );
    }
    
    // ------------------------------------------------------------------
    // Key and touch events
    // ------------------------------------------------------------------
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // Back and menu are always consumed, even before a GameScreen exists; other keys get the
        // default handling.
        boolean result = false;
        if ( keyCode == KeyEvent.KEYCODE_BACK ) 
        {
			result = true;
            // Back during gameplay schedules a quit; on the HUD it requests exit; on any other
            // screen it turns the update timer back on.
            if ( GameScreen.getInstance() != null ) {
            	if (GameScreen.instance.isOnGameplay()) {
            		GameScreen.instance.scheduleQuit();
            	} else if ( GameScreen.instance.isOnHud() ) 
        		{
        			GameScreen.instance.requestExit();
        		} 
        		else
        		{
        			GameScreen.instance.enableUpdateTimer();
        	     }
            } 
        }
        else if ( keyCode == KeyEvent.KEYCODE_MENU ) 
        {
			result = true;
            if ( GameScreen.getInstance() != null ) 
            {
        		// Menu requests exit only on the HUD; elsewhere it turns the update timer back on.
        		if ( GameScreen.instance.isOnHud() ) 
        		{
        			GameScreen.instance.requestExit();
        		} 
        		else
        		{
        			GameScreen.instance.enableUpdateTimer();
        	     }
            }
        }
        else 
        {
            result = super.onKeyDown(keyCode, msg);
        }
        return result;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) 
    {
        if( game != null )
        {
        	inputHandler.handleTouch(event);
        }
        // Reports every event as handled, so the view keeps getting the later events of a gesture.
        return true;
    }
    
    // ------------------------------------------------------------------
    // SurfaceHolder.Callback implementation
    // ------------------------------------------------------------------
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The renderer gets the new size even before the game exists.
        engine.setSurfaceSize( width, height );

        if ( game != null ) 
        {
        	game.onSizeChanged( width, height );
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        engine.validateSurface(  );

        if ( !surfaceReady ) 
        {
        	// Created with this view and started only for the first surface; later surfaces just
        	// revalidate the renderer.
        	GameScreen.create(this);

            game = GameScreen.getInstance();
            game.start();

            surfaceReady = true;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        engine.invalidateSurface(  );
    }   
}
