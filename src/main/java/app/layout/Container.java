/*
 * Serves as the base of layout boxes that GameScreen shows. It keeps position, size, flags,
 * defaults and theme. Outside code sends pointer events through handlePointer, which hands them to
 * the overridable onPointerEvent. Subclasses must supply onTick and may override flag handling,
 * blocking and drawing. Size can change after construction; position and flags can't.
 */
package app.layout;

import app.Defaults;
import platforms.Android.DrawContext;
import platforms.common.Theme;

/**
 * Base of the layout boxes: a rectangle in screen pixels with the flags, defaults and theme it
 * was made with. Subclasses react to flag changes and pointer events, tick and draw.
 */
public abstract class Container
{
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * Fixed at construction; flag changes reach a box only through onFlagsChanged.
	 */
	protected final int flags;
	protected final Defaults defaults;
	protected final Theme theme;

	protected Container( int x, int y, int width, int height, int flags, Defaults defaults, Theme theme )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.flags = flags;
		this.defaults = defaults;
		this.theme = theme;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final void setWidth( int width )
	{
		this.width = width;
	}

	public final void setHeight( int height )
	{
		this.height = height;
	}

	/**
	 * Whether (px, py) lies in the rect: the left and top edges are inside, the right and bottom
	 * edges outside.
	 */
	protected static boolean contains( int px, int py, int x, int y, int w, int h )
	{
		// Half-open: in a rect at x 10 of width 20, x 10 is inside and x 30 is not.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/**
	 * changed holds the flags that changed.
	 */
	protected void onFlagsChanged( int changed )
	{
	}

	/**
	 * A pointer at (x, y): pressed when down is true, released otherwise.
	 */
	protected void onPointerEvent( int x, int y, boolean down )
	{
	}

	/**
	 * Hands the box a pointer event from outside the layout: GameScreen gives its top screen the
	 * presses and releases here.
	 */
	public final void handlePointer( int x, int y, boolean down )
	{
		// Final, so every pointer event from outside goes through onPointerEvent.
		onPointerEvent( x, y, down );
	}

	/**
	 * Whether the box, shown as a screen over the game, holds back the game's input while it is on
	 * top. A screen does unless a subclass says otherwise.
	 */
	public boolean isBlocking()
	{
		return true;
	}

	public abstract void onTick( long millis );

	/**
	 * The base has nothing of its own to draw.
	 */
	public void draw( DrawContext drawContext )
	{
	}
}
