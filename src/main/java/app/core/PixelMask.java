/*
 * Builds a boolean grid of the opaque pixels of an image, already turned the way the image is
 * drawn. Each opaque pixel is sent through Orientation.transformRect as a 2 x 2 half-pixel rect to
 * find its turned place. overlaps then checks two grids pixel by pixel over the part where they
 * cover each other.
 */
package app.core;

/**
 * The solid pixels (alpha not 0) of one image, turned by an orientation the way the image is
 * drawn, for pixel-exact collision tests.
 */
public final class PixelMask
{
	private final int width;
	private final int height;
	private final boolean[] solid;

	/**
	 * pixels are w x h ARGB values, row by row, as the image is stored.
	 */
	public PixelMask( int[] pixels, int w, int h, int orientation )
	{
		boolean swap = Orientation.swapsAxes( orientation );
		width = swap ? h : w;
		height = swap ? w : h;
		// width * height equals w * h, so the grid fits the turned image.
		solid = new boolean[ w * h ];
		int[] r = new int[ 5 ];
		for ( int y = 0; y < h; ++y )
		{
			for ( int x = 0; x < w; ++x )
			{
				// Only the top byte, alpha, is tested; any alpha above 0 counts as solid.
				if ( ( pixels[ y * w + x ] >>> 24 ) != 0 )
				{
					// Each pixel becomes a one-pixel rect in half pixels, the units transformRect
					// expects.
					r[ 1 ] = x * 2;
					r[ 2 ] = y * 2;
					r[ 3 ] = r[ 4 ] = 2;
					Orientation.transformRect( r, orientation, w, h, null );
					// Halving gives back whole pixels; the result is always even, so nothing is
					// lost.
					solid[ r[ 2 ] / 2 * width + r[ 1 ] / 2 ] = true;
				}
			}
		}
	}

	/**
	 * Whether a solid pixel of this mask lies under a solid pixel of other, placed dx, dy pixels
	 * from this mask's top left.
	 */
	public boolean overlaps( PixelMask other, int dx, int dy )
	{
		// Narrows the test to where both grids lie. With dx = -3 and other.width 5, columns 0 to 1
		// are tested. When the grids don't meet, the range is empty and the result is false.
		int left = Math.max( 0, dx ), right = Math.min( width, dx + other.width );
		int top = Math.max( 0, dy ), bottom = Math.min( height, dy + other.height );
		for ( int y = top; y < bottom; ++y )
		{
			for ( int x = left; x < right; ++x )
			{
				if ( solid[ y * width + x ] && other.solid[ ( y - dy ) * other.width + x - dx ] )
				{
					return true;
				}
			}
		}
		return false;
	}
}
