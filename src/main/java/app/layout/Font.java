/*
 * Gives the one line height, in screen pixels, that the layout uses for text.
 */
package app.layout;

/**
 * The one font of the layout.
 */
public final class Font
{
	/** Line height in screen pixels. */
	private static final int HEIGHT = 12;

	public static int getHeight()
	{
		return HEIGHT;
	}
}
