/*
 * Stand-in renderer. There is no EGL context or GPU here: GL calls go to a GL11 made with
 * java.lang.reflect.Proxy that records each call, and every draw made through this DrawContext,
 * the BatchPainter and the QuadBatches is recorded as one line of text, so a run can print what
 * each frame drew (lastFrame, lastFrameGl). The frame loop is real: frames are posted on the main
 * Looper while started, resumed and with a valid surface, and each runs the GameScreen.
 */
package platforms.Android;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import app.GameScreen;
import platforms.Android.tools.BatchPainter;

/**
 * The one renderer, shared by every GameView. width and height are the view size the game draws
 * in; the clip (getLeft/getTop/getRight/getBottom) is reset to it at the start of each frame.
 */
public final class Renderer extends DrawContext implements Runnable
{
	/** Time between frames in ms. */
	public static final int FRAME_MS = 33;

	/**
	 * Both point to the same recording proxy; gl is the GL10 view of it.
	 */
	public static GL10 gl;
	public static GL11 gl11;
	public static BatchPainter batchPainter;

	/**
	 * Made on first getInstance and kept for the life of the process.
	 */
	private static Renderer instance;

	/**
	 * Filled during a frame; run swaps in new lists at the start of each frame and publishes these
	 * at the end.
	 */
	private static List<String> records = new ArrayList<String>(), glCalls = new ArrayList<String>();
	/**
	 * Empty until the first frame ends; replaced wholesale each frame, so a list held by a caller
	 * never changes.
	 */
	private static List<String> lastRecords = Collections.emptyList(), lastGlCalls = Collections.emptyList();
	private static int frames;

	// Translation of the recording GL's matrix (glLoadIdentity, glTranslatef, glPushMatrix and
	// glPopMatrix), added to the positions recorded for batched draws.
	private static float originX, originY;
	private static final ArrayList<float[]> matrixStack = new ArrayList<float[]>();
	private static int nextName = 1;

	static
	{
		// Every GL11 method call goes to glCall, which records it and returns a default value.
		gl11 = (GL11) Proxy.newProxyInstance( GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, new InvocationHandler()
		{
			@Override
			public Object invoke( Object proxy, Method m, Object[] args )
			{
				return glCall( m, args );
			}
		} );
		gl = gl11;
		batchPainter = new BatchPainter();
	}

	/**
	 * A frame runs only while all three conditions hold: started, not paused, surface valid.
	 * paused starts true, so resume is needed before the first frame.
	 */
	private boolean started, paused = true, surfaceValid;
	private long lastTime;
	private Handler handler;
	private SurfaceHolder surface;
	private int surfaceWidth, surfaceHeight;
	private int clipLeft, clipTop, clipRight, clipBottom;

	public static Renderer getInstance()
	{
		if ( instance == null )
		{
			instance = new Renderer();
		}
		return instance;
	}

	// ------------------------------------------------------------------------
	// Records
	// ------------------------------------------------------------------------
	/**
	 * The draws of the last finished frame, one line each, such as
	 * "sprite image=3 x=10 y=20 w=91 h=52 src=0,0,182,104 rot=0.0 flip=0". Draws made between frames
	 * are dropped when the next frame starts.
	 */
	public static List<String> lastFrame()
	{
		return lastRecords;
	}

	/**
	 * The GL calls of the last finished frame, such as "glTranslatef 12.0 30.0 0.0".
	 */
	public static List<String> lastFrameGl()
	{
		return lastGlCalls;
	}

	/** Frames finished since the process started. */
	public static int frameCount()
	{
		return frames;
	}

	public static void record( String draw )
	{
		// Appends to the current frame's list; it shows in lastFrame only after the frame ends.
		records.add( draw );
	}

	public static int originX()
	{
		// Truncates the float translation toward zero.
		return (int) originX;
	}

	public static int originY()
	{
		return (int) originY;
	}

	private static Object glCall( Method m, Object[] args )
	{
		String name = m.getName();
		StringBuilder line = new StringBuilder( name );
		if ( args != null )
		{
			for ( Object a : args )
			{
				// Arrays and nulls are logged by type name or "null" rather than contents; other
				// values use their string form.
				line.append( ' ' ).append( a == null || a.getClass().isArray() ? String.valueOf( a == null ? null : a.getClass().getSimpleName() ) : a );
			}
		}
		glCalls.add( line.toString() );
		// Tracks only translation: glLoadIdentity zeroes it, glTranslatef adds to it, and push and
		// pop save and restore it. Rotation and scale are logged but not tracked.
		if ( name.equals( "glLoadIdentity" ) )
		{
			originX = originY = 0;
		}
		else if ( name.equals( "glTranslatef" ) )
		{
			originX += (Float) args[ 0 ];
			originY += (Float) args[ 1 ];
		}
		else if ( name.equals( "glPushMatrix" ) )
		{
			matrixStack.add( new float[] { originX, originY } );
		}
		else if ( name.equals( "glPopMatrix" ) && !matrixStack.isEmpty() )
		{
			// A pop on an empty stack is logged but leaves the origin as it is.
			float[] top = matrixStack.remove( matrixStack.size() - 1 );
			originX = top[ 0 ];
			originY = top[ 1 ];
		}
		else if ( name.equals( "glGenTextures" ) || name.equals( "glGenBuffers" ) )
		{
			// Fills the caller's array with names counting up from 1, starting at the given
			// offset, so no two calls get the same name and 0 is never handed out.
			int[] names = (int[]) args[ 1 ];
			for ( int i = 0; i < (Integer) args[ 0 ]; ++i )
			{
				names[ (Integer) args[ 2 ] + i ] = nextName++;
			}
		}
		Class<?> type = m.getReturnType();
		// int calls give 0, boolean calls false, and all others null.
		return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
	}

	// ------------------------------------------------------------------------
	// Frame loop
	// ------------------------------------------------------------------------
	public boolean isRunning()
	{
		return started && !paused && surfaceValid;
	}

	public void start()
	{
		started = true;
		// Each of start, resume and validateSurface tries to schedule, but nothing is posted until
		// the last of the three conditions holds.
		schedule();
	}

	public void pause()
	{
		paused = true;
		// Cancelling the posted frame stops the loop; a frame already running still finishes.
		unschedule();
	}

	public void resume()
	{
		paused = false;
		schedule();
	}

	public void invalidateSurface()
	{
		surfaceValid = false;
		unschedule();
	}

	public void validateSurface()
	{
		surfaceValid = true;
		schedule();
	}

	public void setSurface( SurfaceHolder holder )
	{
		surface = holder;
	}

	public void setSurfaceSize( int width, int height )
	{
		surfaceWidth = width;
		surfaceHeight = height;
	}

	public void setViewSize( int width, int height )
	{
		// Fields inherited from DrawContext; the clip returns to this size at the start of every
		// frame.
		this.width = width;
		this.height = height;
	}

	/**
	 * Posts the next frame. The time paused is not counted: the first frame after it sees
	 * FRAME_MS elapsed.
	 */
	private void schedule()
	{
		if ( !isRunning() )
		{
			return;
		}
		if ( handler == null )
		{
			handler = new Handler( Looper.getMainLooper() );
		}
		// Drops any frame already posted, so calling schedule twice never runs two loops.
		handler.removeCallbacks( this );
		// Starting the clock here means a frame after a pause sees about FRAME_MS elapsed, not the
		// whole pause.
		lastTime = SystemClock.uptimeMillis();
		handler.postDelayed( this, FRAME_MS );
	}

	private void unschedule()
	{
		if ( handler != null )
		{
			handler.removeCallbacks( this );
		}
	}

	/**
	 * One frame: the GameScreen updates by the time since the last frame and draws.
	 */
	@Override
	public void run()
	{
		// Guards against a frame posted just before a pause or surface loss.
		if ( !isRunning() )
		{
			return;
		}
		long now = SystemClock.uptimeMillis();
		// The real gap can exceed FRAME_MS if the main thread is busy, and the game gets that full
		// gap.
		long elapsed = now - lastTime;
		lastTime = now;
		// New lists, not cleared ones, so the lists published last frame stay intact.
		records = new ArrayList<String>();
		glCalls = new ArrayList<String>();
		clipLeft = clipTop = 0;
		clipRight = width;
		clipBottom = height;
		// The viewport uses the surface size, while the clip uses the view size; the two may
		// differ.
		gl.glViewport( 0, 0, surfaceWidth, surfaceHeight );
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT );
		// Also resets the tracked origin to 0, 0 through glCall.
		gl.glLoadIdentity();
		GameScreen game = GameScreen.getInstance();
		if ( game != null )
		{
			game.runFrame( elapsed );
		}
		// Records batched sprites still pending, so they count in this frame and not the next.
		batchPainter.flush();
		lastRecords = Collections.unmodifiableList( records );
		lastGlCalls = Collections.unmodifiableList( glCalls );
		++frames;
		// runFrame may have paused the loop or lost the surface; in that case no further frame is
		// posted.
		if ( isRunning() )
		{
			handler.postDelayed( this, FRAME_MS );
		}
	}

	// ------------------------------------------------------------------------
	// DrawContext
	// ------------------------------------------------------------------------
	/**
	 * Pending batched sprites go first, so the records keep the order of the draws.
	 */
	private void draw( String line )
	{
		// Without this flush, sprites batched before this draw would be recorded after it.
		batchPainter.flush();
		record( line );
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getLeft()
	{
		return clipLeft;
	}

	@Override
	public int getTop()
	{
		return clipTop;
	}

	@Override
	public int getRight()
	{
		return clipRight;
	}

	@Override
	public int getBottom()
	{
		return clipBottom;
	}

	@Override
	public void setLeft( int left )
	{
		// Only the left edge of the clip moves; the other edges keep their values.
		clipLeft = left;
	}

	@Override
	public void clipRect( int x, int y, int w, int h )
	{
		// The clip is kept as edges, so right and bottom are x + w and y + h.
		clipLeft = x;
		clipTop = y;
		clipRight = x + w;
		clipBottom = y + h;
		draw( "clipRect x=" + x + " y=" + y + " w=" + w + " h=" + h );
	}

	@Override
	public void fillRect( int x, int y, int w, int h )
	{
		draw( "fillRect x=" + x + " y=" + y + " w=" + w + " h=" + h );
	}

	/**
	 * A fill in colour argb, recorded as "fillRect x=0 y=0 w=240 h=400 color=ff000000".
	 */
	public void fillRect( int x, int y, int w, int h, int argb )
	{
		// The colour is written in hex without leading zeros: 0x00ff0000 appears as ff0000.
		draw( "fillRect x=" + x + " y=" + y + " w=" + w + " h=" + h + " color=" + Integer.toHexString( argb ) );
	}

	@Override
	public void drawLine( int minX, int minY, int maxX, int maxY )
	{
		draw( "drawLine x1=" + minX + " y1=" + minY + " x2=" + maxX + " y2=" + maxY );
	}

	@Override
	public void drawRegion( int x, int y, int w, int h )
	{
		draw( "drawRegion x=" + x + " y=" + y + " w=" + w + " h=" + h );
	}

	@Override
	public void drawScaled( int x, int y, int w, int h, int p, int q )
	{
		draw( "drawScaled x=" + x + " y=" + y + " w=" + w + " h=" + h + " p=" + p + " q=" + q );
	}

	@Override
	public void drawSprite( int i, int j, int k, int l )
	{
		draw( "drawSprite " + i + " " + j + " " + k + " " + l );
	}

	@Override
	public void drawTransformed( int xfactor, int yfactor, int x, int y, int w, int h )
	{
		draw( "drawTransformed xfactor=" + xfactor + " yfactor=" + yfactor + " x=" + x + " y=" + y + " w=" + w + " h=" + h );
	}

	@Override
	public void drawRotated( int centerX, int centerY, int trans, int rot, int x, int y )
	{
		draw( "drawRotated centerX=" + centerX + " centerY=" + centerY + " trans=" + trans + " rot=" + rot + " x=" + x + " y=" + y );
	}

	@Override
	public void drawTile( int xfactor, int yfactor, int x, int y )
	{
		draw( "drawTile xfactor=" + xfactor + " yfactor=" + yfactor + " x=" + x + " y=" + y );
	}

	@Override
	public void drawFrame( int i, int j, int k )
	{
		draw( "drawFrame " + i + " " + j + " " + k );
	}
}
