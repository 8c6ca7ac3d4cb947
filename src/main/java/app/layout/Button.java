/*
 * Draws a fixed-height box that may be selected and pressed. The parent group calls select,
 * deselect and press, and passes its flags to handleFlags. render asks measure for the height, so
 * a subclass that measures differently is drawn at its own height.
 */
package app.layout;

import platforms.Android.DrawContext;

/**
 * A child of an ItemGroup: a box of fixed height that may be selected and pressed. A selected
 * button draws filled, any other one as an outline.
 */
public class Button
{
	private final int height;
	private final boolean selectable;
	protected boolean selected;
	protected boolean pressed;
	/** The ItemGroup flags it was last told about. */
	protected int flags;

	public Button( int height, boolean selectable )
	{
		this.height = height;
		this.selectable = selectable;
	}

	/**
	 * Height when laid out width pixels wide.
	 */
	public int measure( int width )
	{
		return height;
	}

	public boolean isSelectable()
	{
		return selectable;
	}

	public void select()
	{
		selected = true;
	}

	/**
	 * A press ends with the selection.
	 */
	public void deselect()
	{
		selected = false;
		pressed = false;
	}

	public void press()
	{
		pressed = true;
	}

	public void handleFlags( int flags )
	{
		this.flags = flags;
	}

	public void render( DrawContext drawContext, int x, int y, int width )
	{
		// Goes through measure rather than the field, so an overriding measure controls the drawn
		// height.
		int h = measure( width );
		if ( selected )
		{
			drawContext.fillRect( x, y, width, h );
		}
		else
		{
			// The ends are inclusive, hence width - 1 and h - 1: a 10 x 5 box at (0, 0) has its
			// right edge at x 9.
			drawContext.drawLine( x, y, x + width - 1, y );
			drawContext.drawLine( x, y + h - 1, x + width - 1, y + h - 1 );
			drawContext.drawLine( x, y, x, y + h - 1 );
			drawContext.drawLine( x + width - 1, y, x + width - 1, y + h - 1 );
		}
	}
}
