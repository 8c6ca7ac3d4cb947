/*
 * Queues textured sprites until the texture changes or flush is called, then binds that texture
 * once, issues one triangle draw of six vertices per queued sprite and hands each sprite's text
 * line to Renderer.record. QuadBatch.beginDraw flushes it, so queued sprites go out before any
 * quads.
 */
package platforms.Android.tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import platforms.Android.Renderer;

/**
 * Collects sprites that share a texture and draws them in one call: a sprite with another texture,
 * or flush, sends the pending ones. Positions are taken with the GL translation in force when the
 * sprite is added.
 */
public final class BatchPainter
{
	private Texture texture;
	private final ArrayList<String> pending = new ArrayList<String>();

	/**
	 * Draws a w x h sprite at (x, y) from the source rect (sx, sy, sw, sh), given in 1/512 of the
	 * texture's size, turned clockwise by rot degrees; flip 2 mirrors it left to right first.
	 */
	public void drawSprite( Texture t, int x, int y, int w, int h, short sx, short sy, short sw, short sh, float rot, int flip )
	{
		// The check is by reference, so a different Texture object for the same image still starts
		// a new batch. The old sprites are flushed before the field changes, since flush binds
		// whatever texture the field holds.
		if ( t != texture )
		{
			flush();
			texture = t;
		}
		// SpritesAndMenusTest.drawnAt and imageOver parse this exact text, so its field order and
		// spacing matter.
		pending.add( "sprite image=" + t.imageId + " x=" + ( x + Renderer.originX() ) + " y=" + ( y + Renderer.originY() ) + " w=" + w + " h=" + h
				+ " src=" + sx + "," + sy + "," + sw + "," + sh + " rot=" + rot + " flip=" + flip );
	}

	public void flush()
	{
		// pending is filled only by drawSprite, which sets texture first, so texture is non-null
		// whenever this check passes.
		if ( pending.isEmpty() )
		{
			return;
		}
		texture.bind();
		Renderer.gl.glDrawArrays( GL10.GL_TRIANGLES, 0, pending.size() * 6 );
		for ( String s : pending )
		{
			Renderer.record( s );
		}
		pending.clear();
	}
}
