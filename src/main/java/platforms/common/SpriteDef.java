/*
 * Built by MapData.start from spriteDef rows {id, width, height}; getAnimation sizes each layer
 * and source rect from it.
 */
package platforms.common;

/**
 * A sprite set: its id (the value of a Globals.spriteIds entry) and the size in pixels every
 * animation of the set is drawn at.
 */
public final class SpriteDef
{
	public final int id;
	public final int width;
	public final int height;

	public SpriteDef( int id, int width, int height )
	{
		this.id = id;
		this.width = width;
		this.height = height;
	}
}
