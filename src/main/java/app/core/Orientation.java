/*
 * Maps a rect inside a sprite to where it lands once the sprite is flipped or turned. It works in
 * half pixels so odd sizes map exactly. Flips use the far edge, 2w - x - width, and the four
 * turning orientations swap x with y and width with height.
 */
package app.core;

/**
 * The eight ways a sprite can be turned, numbered as AnimatedSprite draws them: 0 as is, 1 mirrored
 * then turned 180 degrees (upside down), 2 mirrored left to right, 3 turned 180, 4 mirrored then
 * turned 270 clockwise, 5 turned 90 clockwise, 6 turned 270 clockwise, 7 mirrored then turned 90
 * clockwise. 4 to 7 swap width and height.
 */
public final class Orientation
{
	public static boolean swapsAxes( int orientation )
	{
		return orientation >= 4 && orientation <= 7;
	}

	/**
	 * Moves the rect {unused, x, y, w, h}, given in half pixels inside a sprite of w x h whole
	 * pixels, to where it lies once the sprite is turned. The result goes to dest, or back into r
	 * when dest is null. For a 10 x 4 sprite turned 90 degrees, the half-pixel rect (0, 0, 4, 2)
	 * goes to (6, 0, 2, 4).
	 */
	public static void transformRect( int[] r, int orientation, int w, int h, int[] dest )
	{
		int x = r[ 1 ], y = r[ 2 ], rw = r[ 3 ], rh = r[ 4 ];
		// Flipped positions, in half pixels
		int fx = w * 2 - x - rw;
		int fy = h * 2 - y - rh;
		if ( dest == null )
		{
			dest = r;
		}
		// Slot 0 is copied as is; only slots 1 to 4 change.
		dest[ 0 ] = r[ 0 ];
		switch ( orientation )
		{
			case 1:  set( dest, x, fy, rw, rh ); break;
			case 2:  set( dest, fx, y, rw, rh ); break;
			case 3:  set( dest, fx, fy, rw, rh ); break;
			// Cases 4 to 7 swap the axes, so the result lies in an h x w sprite.
			case 4:  set( dest, y, x, rh, rw ); break;
			case 5:  set( dest, fy, x, rh, rw ); break;
			case 6:  set( dest, y, fx, rh, rw ); break;
			case 7:  set( dest, fy, fx, rh, rw ); break;
			// Also catches any value outside 1 to 7, leaving the rect unchanged.
			default: set( dest, x, y, rw, rh ); break;
		}
	}

	private static void set( int[] r, int x, int y, int w, int h )
	{
		r[ 1 ] = x;
		r[ 2 ] = y;
		r[ 3 ] = w;
		r[ 4 ] = h;
	}
}
