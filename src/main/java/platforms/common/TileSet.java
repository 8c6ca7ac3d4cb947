/*
 * Filled by MapData.getTileSet, with arrays kept by reference. Example: with partsPerTile 1, tile
 * 3 is part 3, sheetIndices[3] names its sheet, and that sheet's sourceRects[3 - firstIndex] gives
 * the rect.
 */
package platforms.common;

/**
 * The tiles of a tile map. Tile t is made of the parts t * partsPerTile to t * partsPerTile +
 * partsPerTile - 1, each partWidth x partHeight pixels; sheetIndices gives the sheet of each part.
 */
public final class TileSet
{
	public final int partsPerTile;
	public final int partWidth;
	public final int partHeight;
	public final int[] sheetIndices;
	public final TileSheet[] sheets;

	public TileSet( int partsPerTile, int partWidth, int partHeight, int[] sheetIndices, TileSheet[] sheets )
	{
		this.partsPerTile = partsPerTile;
		this.partWidth = partWidth;
		this.partHeight = partHeight;
		this.sheetIndices = sheetIndices;
		this.sheets = sheets;
	}
}
