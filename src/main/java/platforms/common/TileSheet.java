/*
 * Built by MapData.getTileSet, which numbers parts across sheets: sheets of 9 and 4 parts start at
 * 0 and 9, so global part 11 is sourceRects[2] of the second.
 */
package platforms.common;

/**
 * One image of a tile set. It holds count tile parts whose global ids start at firstIndex;
 * sourceRects[id - firstIndex] is {x, y, w, h} in 1/512 of the image's size.
 */
public final class TileSheet
{
	public final int imageId;
	public final int firstIndex;
	public final int count;
	public final short[][] sourceRects;

	public TileSheet( int imageId, int firstIndex, int count, short[][] sourceRects )
	{
		this.imageId = imageId;
		this.firstIndex = firstIndex;
		this.count = count;
		this.sourceRects = sourceRects;
	}
}
