/*
 * Draws a grid of tiles with OpenGL by turning each nonzero tile into textured quads, with one
 * QuadBatch and one texture per tile sheet. setTile only marks the map dirty, and the quads are
 * rebuilt on the next draw. Drawing translates by the game scroll plus this map's offset and draws
 * each batch with its sheet's texture bound. release frees the batches and sheet images, and a
 * flag makes later calls do nothing.
 */
package platforms.Android;

import javax.microedition.khronos.opengles.GL11;

import app.GameScreen;
import platforms.Android.tools.QuadBatch;
import platforms.Android.tools.Texture;
import platforms.common.MapData;
import platforms.common.TileSet;
import platforms.common.TileSheet;

final public class TileMap
{
	private TileSet mapData;
	private Texture[] tileImages;
	/**
	 * Indexed [x][y]; 0 is empty and a value n draws tile n - 1.
	 */
	private int[][] tiles;
	private int mapWidth, mapHeight, tileWidth, tileHeight;
	private int offsetX;
	private int offsetY;
	/**
	 * dirty starts true so the first draw builds the quads.
	 */
	private boolean dirty = true, released = false;
	private QuadBatch[]batches;
	private int tileCount;
	
	/**
	 * Each nonzero tile is cut into partsPerTile parts laid out left to right, wrapping once partX
	 * reaches tileWidth. Parts are clipped at the tile edge. For a tile 24 wide with parts 16
	 * wide, the second part is 8 wide at partX 16, and the third starts at partY = partHeight.
	 */
	private void rebuildBatches() 
	{
		flushBatches();
		final int partsPerTile = mapData.partsPerTile;
		final int partWidth = mapData.partWidth, 
		partHeight = mapData.partHeight;
		
		int partX;
		int partY;
		for ( int x = 0; x < tiles.length; ++ x ) 
		{
			int[] row = tiles[ x ];
			for ( int y = 0; y < row.length; ++y ) 
			{
				int num = row[ y ];
				if ( num != 0 ) 
				{
					final int tileIndex = num - 1;
					final int basex = x * tileWidth;
					final int basey = y * tileHeight;
					
					partX = 0;
					partY = 0;
					for ( int i = 0; i < partsPerTile; ++i ) 
					{
						// Parts are numbered one after another: with 4 parts per tile, tile value
						// 3 part 1 gives id 2 * 4 + 1 = 9, and with sheet firstIndex 8 that reads
						// sourceRects[1].
						final int id = tileIndex * partsPerTile + i;
						final int batch = mapData.sheetIndices[ id ];
						final TileSheet sheet = mapData.sheets[ batch ];
						final QuadBatch b = batches[ batch ];
						
						if ( partX >= tileWidth ) 
						{
							partY += partHeight;
							partX = 0;
						}
						
						int w = partWidth, h = partHeight;
						if ( partWidth + partX > tileWidth ) 
						{
							w = tileWidth - partX;
						}
						if ( partHeight + partY > tileHeight ) 
						{
							h = tileHeight - partY;
						}
						
						int quad = b.addQuad( basex + partX, basey + partY, w, h );
						short[] src = sheet.sourceRects[ id - sheet.firstIndex ];
						b.setTexCoords( quad, src[ 0 ], src[ 1 ], src[ 2 ], src[ 3 ] );
						
						// Advances by the full part width even when this part was clipped, so the
						// next check wraps to a new row.
						partX += mapData.partWidth;
					}
				}
			}
		}
		dirty = false;
	}
	
	/**
	 * No bounds check; coordinates outside the grid throw ArrayIndexOutOfBoundsException.
	 */
	public final int getTile(int x,int y)
	{
		return tiles[x][y];
	}
	
	// ------------------------------------------------------------------
	// Flush every existing batch
	// ------------------------------------------------------------------
	private void flushBatches() 
	{
		for ( int i = 0; i < batches.length; ++i ) 
		{
			if ( batches[ i ] == null )
			{
				continue;
			}
			
			batches[ i ].flush();
		}
	}

    private void drawMap(  )
    {
        if ( dirty ) 
        {
            rebuildBatches( );
        }
        GL11 gl = Renderer.gl11;
        QuadBatch.beginDraw();
	    // Pushing and resetting the matrix confines the translation below to this map; the pop
	    // undoes it.
	    gl.glPushMatrix(  );
		gl.glLoadIdentity();
		gl.glTranslatef(GameScreen.scrollX+this.offsetX, GameScreen.scrollY+this.offsetY, 0);
        for ( int p = 0; p < batches.length; ++p ) 
        {
        	// tileImages and batches share the sheet index, so each batch draws with its own sheet
        	// texture.
        	Texture img = tileImages[ p ];
        	img.bind();
            batches[ p ].draw();
        }
        QuadBatch.endDraw();
	    gl.glPopMatrix(  );
    }
	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------
	public TileMap(int mapId, int w, int h)
	{
		int[] info;
		mapData = MapData.getTileSet(mapId);
		tileImages = new Texture[ mapData.sheets.length ];
		
		// Basic data
		info = MapData.getMapInfo(mapId);
		// A width or height of 0 takes the stored map size: info[1] is the width, info[0] the
		// height, and info[2] and info[3] the tile size.
		mapWidth = ((0 == w) ? info[ 1 ] : w);
		mapHeight = ((0 == h) ? info[ 0 ] : h);
		tileWidth = info[ 2 ];
		tileHeight = info[ 3 ];
		batches = new QuadBatch[ mapData.sheets.length ];
		
		// Load images
		for ( int i = 0; i < tileImages.length; ++i ) 
		{
			tileImages[ i ] = MapData.loadImage( mapData.sheets[ i ].imageId, "images" );
			// Each batch can hold a quad for every part of every cell, since every tile might use
			// one sheet: a 20 by 15 map with 4 parts per tile gives 1200.
			batches[ i ] = new QuadBatch( mapWidth * mapHeight * mapData.partsPerTile, (byte) 0 );
		}

		// Map data
		tiles = new int[ mapWidth ][ ];
		for ( int i = 0; i < mapWidth; ++i ) 
		{
			tiles[ i ] = new int[ mapHeight ];
		}
		// Total tile count
		tileCount = 0;
		if ( mapData.sheets != null ) 
		{
			for ( int i = 0; i < mapData.sheets.length; ++i ) 
			{
				tileCount += mapData.sheets[ i ].count;
			}
		}
	}

	public final void draw()
	{
		drawMap();
	}
	
	public final void setTile( int x, int y, int tile ) 
	{
		final int[]row = tiles[ x ];
		// Writing the value already there leaves the map clean and avoids a rebuild.
		if ( row[ y ] != tile ) 
		{
			dirty = true;
			row[ y ] = tile;
		}
	}

	public final void release()
	{
		// Once released, later calls return at once, so sheet images are released only once.
		if ( released)
		{
			return;
		}
		
		if ( batches != null )
		{
			for ( int i = 0; i < batches.length; ++i ) 
			{
				if ( batches[ i ] != null ) 
				{
					batches[ i ].release();
				}
			}
			batches = null;
		}
		
		for ( int i = 0; i < mapData.sheets.length; ++i ) 
		{
			MapData.releaseImage( mapData.sheets[ i ].imageId );
		}
		
		released = true;
	}

    public final void setOffset( int x, int y )
    {
        offsetX = x;
        offsetY = y;
    }
}
