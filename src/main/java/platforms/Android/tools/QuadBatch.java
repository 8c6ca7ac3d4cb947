/*
 * Keeps up to capacity quads as x, y, w, h and a 1/512 source rect in two parallel arrays, four
 * values per quad, and draws them from one GL buffer. A change through addQuad or setTexCoords
 * marks the buffer stale. The next draw then re-specifies the buffer with glBufferData before
 * drawing six vertices per quad, and an unchanged batch skips that step. Each drawn quad is also
 * recorded with the image of Texture.bound at draw time.
 */
package platforms.Android.tools;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import platforms.Android.Renderer;

/**
 * A fixed number of textured quads kept in one vertex buffer. The quads are drawn with the texture
 * bound last, between beginDraw and endDraw; flush empties the batch for a rebuild.
 */
public final class QuadBatch
{
	/**
	 * Quad i occupies indices i * 4 to i * 4 + 3, so addQuad past capacity throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] quads;
	private final short[] texCoords;
	private final int usage;
	private int count;
	private int buffer;
	/**
	 * False after any change, and set by draw once the buffer is re-specified; the tile-map test
	 * counts these re-specifications as glBufferData calls.
	 */
	private boolean uploaded;

	/**
	 * usage 0 is for quads that rarely change (uploaded as static data), any other value for quads
	 * rebuilt often.
	 */
	public QuadBatch( int capacity, byte usage )
	{
		quads = new int[ capacity * 4 ];
		texCoords = new short[ capacity * 4 ];
		this.usage = usage == 0 ? GL11.GL_STATIC_DRAW : GL11.GL_DYNAMIC_DRAW;
		int[] names = new int[ 1 ];
		Renderer.gl11.glGenBuffers( 1, names, 0 );
		buffer = names[ 0 ];
	}

	/**
	 * Sprites still pending in the BatchPainter are drawn first, so they stay under the quads.
	 */
	public static void beginDraw()
	{
		// This flush binds the painter's own texture, so the quads' texture has to be bound after
		// beginDraw and before draw.
		Renderer.batchPainter.flush();
		Renderer.gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		Renderer.gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
	}

	public static void endDraw()
	{
		Renderer.gl.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		Renderer.gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
	}

	/**
	 * Adds a quad at (x, y), w x h pixels, and returns its index.
	 */
	public int addQuad( int x, int y, int w, int h )
	{
		int i = count++;
		quads[ i * 4 ] = x;
		quads[ i * 4 + 1 ] = y;
		quads[ i * 4 + 2 ] = w;
		quads[ i * 4 + 3 ] = h;
		uploaded = false;
		return i;
	}

	/**
	 * The source rect of quad i in 1/512 of the texture's size.
	 */
	public void setTexCoords( int i, short sx, short sy, short sw, short sh )
	{
		texCoords[ i * 4 ] = sx;
		texCoords[ i * 4 + 1 ] = sy;
		texCoords[ i * 4 + 2 ] = sw;
		texCoords[ i * 4 + 3 ] = sh;
		uploaded = false;
	}

	public void draw()
	{
		GL11 gl = Renderer.gl11;
		gl.glBindBuffer( GL11.GL_ARRAY_BUFFER, buffer );
		if ( !uploaded )
		{
			// The size is 32 bytes per quad, 8 for each of its 4 corners: 10 quads take 320 bytes.
			gl.glBufferData( GL11.GL_ARRAY_BUFFER, count * 4 * 8, null, usage );
			uploaded = true;
		}
		gl.glDrawArrays( GL10.GL_TRIANGLES, 0, count * 6 );
		gl.glBindBuffer( GL11.GL_ARRAY_BUFFER, 0 );
		// The image comes from the last bind, not from the batch itself, and is -1 when nothing is
		// bound.
		int image = Texture.bound == null ? -1 : Texture.bound.imageId;
		for ( int i = 0; i < count; ++i )
		{
			Renderer.record( "quad image=" + image + " x=" + ( quads[ i * 4 ] + Renderer.originX() ) + " y=" + ( quads[ i * 4 + 1 ] + Renderer.originY() )
					+ " w=" + quads[ i * 4 + 2 ] + " h=" + quads[ i * 4 + 3 ]
					+ " src=" + texCoords[ i * 4 ] + "," + texCoords[ i * 4 + 1 ] + "," + texCoords[ i * 4 + 2 ] + "," + texCoords[ i * 4 + 3 ] );
		}
	}

	public void flush()
	{
		// The GL buffer name is kept, so the batch can be refilled from index 0 and drawn again;
		// only release deletes it.
		count = 0;
		uploaded = false;
	}

	public void release()
	{
		Renderer.gl11.glDeleteBuffers( 1, new int[] { buffer }, 0 );
		count = 0;
	}
}
