/*
 * Plays layered sprite animations for one entity. startAnimation loads a sprite definition and an
 * animation from MapData and holds one texture per layer, and advance steps a single frame index
 * shared by all layers as time passes. A one-shot animation can be queued over a looping one; when
 * it ends, advance restores the saved animation and fires a script event for the callback entity.
 * setOrientation recomputes per-layer offsets, which draw and collidesWith both read. An animation
 * must be loaded before orientation, drawing, advancing or collision calls, because they all read
 * frames.
 */
package platforms.Android;

import android.graphics.Bitmap;

import java.io.IOException;

import app.GameScreen;
import app.core.Entity;
import app.core.Orientation;
import app.core.PixelMask;
import platforms.Android.tools.BatchPainter;
import platforms.Android.tools.Texture;
import platforms.common.Animation;
import platforms.common.AnimationLayer;
import platforms.common.MapData;
import platforms.common.Resettable;
import platforms.common.SpriteDef;

final public class AnimatedSprite implements Resettable
{	
    private SpriteDef spriteSet;
    /**
     * Orientation code; draw handles 0 to 7 and draws any other value like 0.
     */
    private int orientation;
    /**
     * True while a queued one-shot plays; at its end advance returns to pendingAnimation instead
     * of wrapping.
     */
    public boolean animating;

    private int offsetX;
    private int offsetY;
    
	/**
	 * Index into each layer's frameSequence, shared by all layers; layers with a single-entry
	 * sequence ignore it.
	 */
	private int frameIndex;
	/**
	 * Milliseconds gathered since the last frame step; reset to zero on every step.
	 */
	private long elapsedTime;
	private AnimationLayer[] frames;
	private Animation animation;
    /**
     * Animation to resume once the one-shot finishes; advance throws if it is null when a one-shot
     * ends.
     */
    private Animation pendingAnimation;
	/**
	 * Sprite size after orientation; width and height swap for orientations that swap axes.
	 */
	private int drawWidth;
	private int drawHeight;
	private Texture[] images;
	/**
	 * False while a non-looping animation runs; setAnimation and queueAnimation do nothing until
	 * advance sets it back.
	 */
	private boolean looping = true;

	/**
	 * Per-layer draw offsets in oriented coordinates, parallel to frames and images.
	 */
	private int[] offsetsY;
	private int[] offsetsX;

	private Entity callback;
	
	// ------------------------------------------------------------------------
	// Game Logic
	// ------------------------------------------------------------------------
	private void loadAnimation( int animId )
    {
        Animation newAnim  = MapData.getAnimation(spriteSet.id, animId);
        // On first load frames is null and nothing is released; otherwise each old layer's image
        // is released before the new images are loaded.
        if ( frames != null )
        {
			for ( int i=0; i<frames.length; ++i ) 
			{
				MapData.releaseImage( frames[i].imageId );
			}
        }
        animation = newAnim;
        frames = animation.layers;
        images = new Texture[ frames.length ];
        offsetsX = new int[ frames.length ];
        offsetsY = new int[ frames.length ];

        for ( int i = 0; i < frames.length; ++i ) 
        {
            images[ i ] = MapData.loadImage( frames[ i ].imageId, "images" );
            offsetsX[ i ] = frames[ i ].offsetX;
            offsetsY[ i ] = frames[ i ].offsetY;
        }

        drawWidth = spriteSet.width;
        drawHeight = spriteSet.height;

        // Reapplies the current orientation so offsets and draw size match the new layers, then
        // restarts at frame 0.
        setOrientation( orientation );
        setFrameIndex( 0 );
    }

    private void updateFrameBounds( int index )
    {
        AnimationLayer frame = frames[ index ];
        // Layers with no offset and the sprite's full size keep their raw offsets; only the others
        // are transformed.
        if ( frames[ index ].offsetX != 0 || frames[ index ].offsetY != 0 || frame.width != spriteSet.width || frame.height != spriteSet.height ) 
        {
            // Values go in doubled and come back halved, so an odd transformed value is cut by
            // integer division (7 becomes 3); only the x and y offsets are read back.
            int[] r = { 0, frames[ index ].offsetX * 2, frames[ index ].offsetY * 2, frame.width * 2, frame.height * 2 };
            Orientation.transformRect( r, this.orientation, spriteSet.width, spriteSet.height, null );
            offsetsX[ index ] = r[ 1 ] / 2;
            offsetsY[ index ] = r[ 2 ] / 2;
        }
    }
    
    private void setFrameIndex( int index)
    {
    	this.frameIndex = index;
    }

    private final PixelMask getFrameImage( int index )
    {
        AnimationLayer frame = frames[ index ];
        int num = 0;
        if ( frame.frameSequence.length > 1 )
        {
            num = frame.frameSequence[ frameIndex ];
        }
        else
        {
            num = frame.frameSequence[ 0 ];
        }
        
        // Masks are cached per layer, frame number and orientation, so the bitmap is read only on
        // a cache miss.
        PixelMask mask = MapData.getCachedMask( frame, num, orientation );
        if ( mask == null ) 
        {
            Texture sprite = MapData.loadImage( frame.imageId, "images" );
			short[] loc = frame.sourceRects[ num ];
			int   len = frame.width * frame.height;
			int []pixels = new int[ len ];
			// Source rects are given in 1/512 units of the sheet size
			int x = sprite.getWidth() * loc[ 0 ] / 512;
			int y = sprite.getHeight() * loc[ 1 ] / 512;
			int w = frame.width;
			int h = frame.height;
			try
			{
				Bitmap bitmap = sprite.loadBitmap();
				// Copies a w by h block from (x, y) into pixels with stride w, then frees the
				// bitmap with recycle.
				bitmap.getPixels( pixels, 0, w, x, y, w, h );
				bitmap.recycle();
			}
			catch ( IOException e )
			{
				// A read failure becomes an unchecked exception, so callers such as collidesWith
				// need no throws clause.
				throw new RuntimeException();
			}
            // Balances the loadImage call above before the mask is built.
            MapData.releaseImage( frame.imageId );
            mask = new PixelMask( pixels, frame.width, frame.height, orientation );
            MapData.cacheMask(frame, num, orientation, mask);
        }
        return mask;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------
    public final void setOrientation( int orientation )
    {
        this.orientation = orientation;
        for ( int i = 0; i < frames.length; ++i ) 
        {
            updateFrameBounds( i );
        }
        if ( Orientation.swapsAxes( orientation ) ) 
        {
            drawWidth = spriteSet.height;
            drawHeight = spriteSet.width;
        }
        else
        {
            drawWidth = spriteSet.width;
            drawHeight = spriteSet.height;
        }
    }

    public final void setOffset( int x, int y ) 
    {
        offsetX = x;
        offsetY = y;
    }
    
	public final void startAnimation( int spriteId, int animId, Entity callback ) 
    {
        spriteSet = MapData.getSpriteDef( spriteId );
        this.callback = callback;
        orientation = 0;
        setOffset( 0, 0 );
        loadAnimation( animId );
    }
    
	public final void queueAnimation( int animId, boolean looping ) 
    {
        // Ignored while a non-looping animation runs, so a one-shot cannot be cut off by another.
        if ( this.looping ) 
        {
            Animation current = this.animation;
            // The animation to return to is saved only when no one-shot is already playing, so
            // chained calls keep the first looping animation.
            if ( !animating ) 
            {
                pendingAnimation = current;
            }
            // setAnimation clears animating, so the flag is set after it; looping is set last
            // because setAnimation acts only while it is true.
            setAnimation( animId );
            animating = true;
            this.looping = looping;
        }
    }

	public final boolean isLooping(  ) 
    {
        return looping;
    }
    
	public final boolean advance(long millis)
	{
        elapsedTime += millis;
        // A frameDelay of zero would divide by zero below.
        short frameDelay = animation.frameDelay;
        boolean running = true;
        if ( frameDelay <= elapsedTime ) 
        {
    		// elapsedTime is cast to int before dividing; with frameDelay 100 and 250 ms gathered,
    		// frameIndex moves on by 2 and the other 50 ms are dropped.
    		frameIndex += ((int)elapsedTime / frameDelay );
    		elapsedTime = 0;
            if ( frameIndex >= animation.frameCount ) 
            {
                if ( animating ) 
                {
                    if ( pendingAnimation == null ) 
                    {
                        throw new RuntimeException( "Finished running once with no animation to resume to!" );
                    }
                    // The finished animation's id is taken before setAnimation replaces animation.
                    int onFinish = animation.id;
                    // looping is restored first because setAnimation does nothing while it is
                    // false.
                    looping =true;
                    setAnimation( pendingAnimation.id );
                    pendingAnimation = null;
                    animating = false;
                    // Returns false when the resumed animation has only one frame.
                    running = (getFrameCount() > 1);
                    // Fired after state is restored, so the event runs with the resumed animation
                    // in place.
                    GameScreen.onScriptEvent( onFinish, callback );
                }
                else
                {
                    // Looping animations wrap: with frameCount 5, index 6 becomes 1.
                    frameIndex %= animation.frameCount;
                }
            }
            setFrameIndex( frameIndex );
        }
        return running;
	}

	public final boolean collidesWith( AnimatedSprite sprite )
    {
        // Every layer of this sprite is tested against every layer of the other, stopping at the
        // first overlap.
        for ( int i = 0; i < frames.length; ++i ) 
        {
            PixelMask frameImage = getFrameImage( i );
            int x = offsetX + offsetsX[ i ];
            int y = offsetY + offsetsY[ i ];
            for ( int j = 0; j < sprite.frames.length; ++j ) 
            {
                int x2 = sprite.offsetX + sprite.offsetsX[ j ];
                int y2 = sprite.offsetY + sprite.offsetsY[ j ];
				PixelMask hisFrameImage = sprite.getFrameImage( j );
                // The mask further left receives the call, so the x distance passed is never
                // negative; x = 10 and x2 = 4 calls the other mask with dx 6 and dy y - y2.
                if ( x > x2 )
                {
                    if ( hisFrameImage.overlaps( frameImage, x - x2, y - y2) ) 
                    {
                        return true;
                    }
                }
                else if ( frameImage.overlaps( hisFrameImage, x2 - x, y2 - y ) ) 
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void reset()
    {
    	// Layer images still held are released through dispose, which leaves none held.
    	if ( frames != null )
    	{
    		// dispose loops over frames, so it runs only when an animation is loaded.
    		dispose();
    	}
    	// offsetX and offsetY are left as they are; startAnimation zeroes them.
    	this.animating = false;
    	this.callback = null;
    	this.orientation = 0;
    	this.spriteSet = null;
    	this.images = null;
    	this.frames = null;
    	this.animation = null;
    	this.elapsedTime = 0;
    	this.frameIndex = 0;
    	this.looping = true;
    	this.pendingAnimation = null;
    	this.drawWidth = 0;
    	this.drawHeight = 0;
    	this.offsetsY = null;
    	this.offsetsX = null;
    }
    // ------------------------------------------------------------------------
    // Public access methods
    // ------------------------------------------------------------------------
    public final int getFrameCount()
    {
        return animation.frameCount;
    }

    public final void setAnimation( int animId )
    {
        // The new animation starts at frame 0 with no elapsed time.
        if ( this.looping ) 
        {
            loadAnimation( animId );
            elapsedTime = 0;
            animating = false;
        }
    }

	public final void dispose(  ) 
    {
		// Flushed before the layer images are released, so draws already queued are sent while
		// those images are still held.
		Renderer.batchPainter.flush();
        for ( int i = 0; i < frames.length; ++i ) 
        {
			MapData.releaseImage( frames[ i ].imageId );
        }

        // Until startAnimation runs again, methods that read frames or animation fail.
        animation = null;
        offsetsX = null;
        offsetsY = null;
        frames = null;
		images = null;
		callback = null;
    }
    
	public final void draw(  )
    {
		Renderer.gl.glLoadIdentity();
    	BatchPainter bp = Renderer.batchPainter;
        for ( int i = 0; i < frames.length; ++i ) 
        {
            AnimationLayer frame = frames[ i ];
            Texture sprite = images[ i ];
            int frameNum;
            if ( frame.frameSequence.length > 1 ) 
            {
                frameNum = frame.frameSequence[ frameIndex ];
            }
            else
            {
                frameNum = frame.frameSequence[ 0 ];
            }
            // GameScreen's scrollX and scrollY are the values GameView.syncScroll copies into the
            // renderer's scrollX and scrollY.
            final int x = offsetX + GameScreen.scrollX + offsetsX[ i ];
            final int y = offsetY + GameScreen.scrollY + offsetsY[ i ];
            // Source rects are passed in their 1/512 sheet units, while getFrameImage converts
            // them to pixels.
            short[] source = frame.sourceRects[ frameNum ];
            final int w = frame.width;
            final int h = frame.height;
            // Each orientation maps to an angle and a flag of 0 or 2; orientation 5 draws at 90
            // degrees with flag 0.
            switch ( orientation )
            {
                case 7:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 90.0f, 2 );
                    break;
                
                case 6:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 270.0f, 0 );
                    break;
                
                case 5:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 90.0f, 0 );
                    break;
                
                case 4:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 270.0f, 2 );
                    break;
                
                case 3:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 180.0f, 0 );
                    break;
                
                case 2:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 0.0f, 2 );
                    break;
                
                case 1:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 180.0f, 2 );
                    break;
                
                case 0:
                default:
					bp.drawSprite( sprite, x, y, w, h, source[0], source[1], source[2], source[3], 0.0f, 0 );
                    break;
            }
        }
    }
}
