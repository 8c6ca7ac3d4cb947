/*
 * Wraps one asset image as a GL texture name. The constructor decodes the image once for its size,
 * recycles the bitmap, creates the name and allocates width x height RGBA storage. bind and
 * release keep the static bound in step with GL, and QuadBatch reads bound when it records its
 * quads.
 */
package platforms.Android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import platforms.Android.Renderer;
import platforms.Android.SolonGame;

/**
 * An image from assets as a GL texture. The size is read when the texture is made; the pixels are
 * decoded again only when loadBitmap is asked for them.
 */
public final class Texture
{
	/** The texture bound last, whose image the next batch draw uses. */
	static Texture bound;

	public final int imageId;
	private final String path;
	private final int name;
	private final int width;
	private final int height;

	public Texture( int imageId, String path ) throws IOException
	{
		this.imageId = imageId;
		this.path = path;
		Bitmap b = loadBitmap();
		width = b.getWidth();
		height = b.getHeight();
		b.recycle();
		int[] names = new int[ 1 ];
		Renderer.gl.glGenTextures( 1, names, 0 );
		name = names[ 0 ];
		// Making a texture binds it and so replaces Texture.bound; a texture made between a bind
		// and QuadBatch.draw changes the image the quads are recorded with.
		bind();
		Renderer.gl.glTexImage2D( GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null );
	}

	/**
	 * Decodes the image. The caller owns the bitmap and recycles it.
	 */
	public Bitmap loadBitmap() throws IOException
	{
		InputStream s = SolonGame.openAsset( path );
		try
		{
			Bitmap b = BitmapFactory.decodeStream( s );
			if ( b == null )
			{
				throw new IOException( path + " is not an image" );
			}
			return b;
		}
		finally
		{
			// This runs even when decoding fails or throws, so the stream is closed on every path.
			s.close();
		}
	}

	public void bind()
	{
		Renderer.gl.glBindTexture( GL10.GL_TEXTURE_2D, name );
		bound = this;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void release()
	{
		Renderer.gl.glDeleteTextures( 1, new int[] { name }, 0 );
		// Only the current binding is cleared, so bound never keeps a texture deleted here.
		if ( bound == this )
		{
			bound = null;
		}
	}
}
