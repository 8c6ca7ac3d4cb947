/*
 * Reads data.txt once into named integer tables and builds on demand the sprite sizes, animations,
 * tile sets and map info the renderer asks for, caching each in static maps. Textures are shared
 * by image id with a load count. stop releases all of them at once and clears every cache built on
 * them, so init, called per activity, starts over but keeps the parsed tables. rowsOf finds
 * records by their first value and strips it, so every index in the builders below is one less
 * than the column in data.txt.
 */
package platforms.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.PixelMask;
import platforms.Android.SolonGame;
import platforms.Android.tools.Texture;

/**
 * The game's data and images. The data is the asset data.txt: every non-empty line not starting
 * with '#' is a table name followed by integers, and the lines with one name are that table's
 * rows, in file order. Images are loaded from assets and counted: loadImage and releaseImage
 * calls must balance, and the texture goes when the count reaches 0.
 */
public final class MapData
{
	/**
	 * Null until the first table call, and every other lookup goes through it.
	 */
	private static HashMap<String, int[][]> tables;
	private static HashMap<Integer, SpriteDef> spriteDefs;
	/**
	 * The key holds the sprite set in the high 16 bits and the animation in the low ones;
	 * SpritesAndMenusTest puts an entry here under that key to replace what getAnimation would
	 * build.
	 */
	private static HashMap<Integer, Animation> animations = new HashMap<Integer, Animation>();
	private static HashMap<Integer, TileSet> tileSets = new HashMap<Integer, TileSet>();
	private static HashMap<Integer, Texture> images = new HashMap<Integer, Texture>();
	/**
	 * The number of loadImage calls not yet undone, per id in images; the two maps always hold the
	 * same keys.
	 */
	private static HashMap<Integer, Integer> imageRefs = new HashMap<Integer, Integer>();
	/**
	 * Per layer, masks are keyed by image * 8 + orientation, and a key stays unique only while
	 * orientation is below 8.
	 */
	private static HashMap<AnimationLayer, HashMap<Integer, PixelMask>> masks = new HashMap<AnimationLayer, HashMap<Integer, PixelMask>>();

	// ------------------------------------------------------------------------
	// Data file
	// ------------------------------------------------------------------------
	/**
	 * Returns the rows of a table of data.txt, or an empty array when the file has none. The file
	 * is read on the first call, so this works before init. Callers must not change the rows.
	 */
	public static int[][] table( String name )
	{
		if ( tables == null )
		{
			load();
		}
		int[][] rows = tables.get( name );
		// The empty array is new on each call, while found rows are the shared parsed arrays.
		return rows == null ? new int[ 0 ][] : rows;
	}

	private static void load()
	{
		String text;
		try
		{
			text = new String( SolonGame.readAssetBytes( "data.txt" ), StandardCharsets.UTF_8 );
		}
		catch ( IOException e )
		{
			// The exception is wrapped so callers need not declare IOException; tables stays null,
			// so the next call reads the file again.
			throw new RuntimeException( "data.txt cannot be read", e );
		}
		HashMap<String, ArrayList<int[]>> rows = new HashMap<String, ArrayList<int[]>>();
		for ( String line : text.split( "\n" ) )
		{
			// trim also drops a trailing carriage return, so a file with CRLF endings parses the
			// same.
			line = line.trim();
			if ( line.length() == 0 || line.startsWith( "#" ) )
			{
				continue;
			}
			// Example: "anim 3 4 100 7" adds the row {3, 4, 100, 7} to table anim; a token that is
			// not an integer makes parseInt throw NumberFormatException out of table.
			String[] parts = line.split( "\\s+" );
			int[] row = new int[ parts.length - 1 ];
			for ( int i = 0; i < row.length; ++i )
			{
				row[ i ] = Integer.parseInt( parts[ i + 1 ] );
			}
			if ( !rows.containsKey( parts[ 0 ] ) )
			{
				rows.put( parts[ 0 ], new ArrayList<int[]>() );
			}
			rows.get( parts[ 0 ] ).add( row );
		}
		HashMap<String, int[][]> loaded = new HashMap<String, int[][]>();
		for ( String name : rows.keySet() )
		{
			loaded.put( name, rows.get( name ).toArray( new int[ 0 ][] ) );
		}
		// The field is assigned only after the whole file has parsed, so no caller sees a
		// half-filled map.
		tables = loaded;
	}

	/**
	 * The rows of a table whose first value is id, without that value.
	 */
	private static int[][] rowsOf( String name, int id )
	{
		ArrayList<int[]> found = new ArrayList<int[]>();
		for ( int[] row : table( name ) )
		{
			// Every row of the table needs at least one value; all matching rows are returned, in
			// file order.
			if ( row[ 0 ] == id )
			{
				int[] rest = new int[ row.length - 1 ];
				System.arraycopy( row, 1, rest, 0, rest.length );
				found.add( rest );
			}
		}
		if ( found.isEmpty() )
		{
			// An id missing from the data is an error here, unlike in table, which returns no
			// rows.
			throw new IllegalArgumentException( "no " + name + " " + id + " in data.txt" );
		}
		return found.toArray( new int[ 0 ][] );
	}

	/**
	 * A source rect {x, y, w, h} in 1/512 of the size of the image imageId.
	 */
	private static short[] sourceRect( int imageId, int x, int y, int w, int h )
	{
		int[] size = rowsOf( "image", imageId )[ 0 ];
		// Multiplying before dividing keeps precision, and the division truncates: on a
		// 48-pixel-wide image, x 16 gives 170 and x 32 gives 341. An image size of 0 throws
		// ArithmeticException.
		return new short[] { (short) ( x * 512 / size[ 0 ] ), (short) ( y * 512 / size[ 1 ] ), (short) ( w * 512 / size[ 0 ] ), (short) ( h * 512 / size[ 1 ] ) };
	}

	// ------------------------------------------------------------------------
	// Life cycle
	// ------------------------------------------------------------------------
	/**
	 * Called from the activity's onCreate. Images and masks of an earlier activity are dropped, and
	 * the data file is read if it was not yet.
	 */
	public static void init( SolonGame game )
	{
		// Parsing here moves the file read to onCreate rather than to the first lookup.
		stop();
		table( "spriteDef" );
	}

	/**
	 * Builds the sprite sets from the data.
	 */
	public static void start()
	{
		HashMap<Integer, SpriteDef> defs = new HashMap<Integer, SpriteDef>();
		for ( int[] row : table( "spriteDef" ) )
		{
			// Each row is {id, width, height}, and a repeated id keeps its last row. The map is
			// published only once it is complete.
			defs.put( row[ 0 ], new SpriteDef( row[ 0 ], row[ 1 ], row[ 2 ] ) );
		}
		spriteDefs = defs;
	}

	/**
	 * Releases every texture and forgets the animations and masks built on them.
	 */
	public static void stop()
	{
		for ( Texture t : images.values() )
		{
			t.release();
		}
		images.clear();
		imageRefs.clear();
		masks.clear();
		animations.clear();
		tileSets.clear();
	}

	// ------------------------------------------------------------------------
	// Sprites
	// ------------------------------------------------------------------------
	public static SpriteDef getSpriteDef( int id )
	{
		if ( spriteDefs == null )
		{
			start();
		}
		SpriteDef def = spriteDefs.get( id );
		if ( def == null )
		{
			throw new IllegalArgumentException( "no spriteDef " + id + " in data.txt" );
		}
		return def;
	}

	/**
	 * The rows of the anim table are shared by every sprite set: {animId, frameCount, frameDelay,
	 * imageId}. A look row {spriteSetId, animId, imageId} gives one set its own image for the
	 * animation. The animation has one layer covering the set's size, cut from the image's top left.
	 */
	public static Animation getAnimation( int spriteSetId, int animId )
	{
		// Example: set 6 with animation 0 gives 393216, the key the animation test seeds.
		Integer key = ( spriteSetId << 16 ) | animId;
		Animation anim = animations.get( key );
		if ( anim == null )
		{
			// After the id is stripped, row is {frameCount, frameDelay, imageId}, and only the
			// first anim row for animId is used.
			int[] row = rowsOf( "anim", animId )[ 0 ];
			int imageId = row[ 2 ];
			for ( int[] look : table( "look" ) )
			{
				// There is no break, so when several look rows match, the last one wins.
				if ( look[ 0 ] == spriteSetId && look[ 1 ] == animId )
				{
					imageId = look[ 2 ];
				}
			}
			SpriteDef def = getSpriteDef( spriteSetId );
			// The rect is in 1/512 units of the image chosen above, so the same set size cuts a
			// different fraction from images of different sizes.
			short[][] rects = { sourceRect( imageId, 0, 0, def.width, def.height ) };
			AnimationLayer layer = new AnimationLayer( imageId, 0, 0, def.width, def.height, new int[] { 0 }, rects );
			anim = new Animation( animId, row[ 0 ], (short) row[ 1 ], new AnimationLayer[] { layer } );
			animations.put( key, anim );
		}
		return anim;
	}

	/**
	 * The placeholder image drawn over the box of an object with no sprite set: that of its type's
	 * box row {type, imageId}, or image 0.
	 */
	public static int getBoxImage( int type )
	{
		// The first matching row wins; image 0 also comes back when the box table is empty.
		for ( int[] row : table( "box" ) )
		{
			if ( row[ 0 ] == type )
			{
				return row[ 1 ];
			}
		}
		return 0;
	}

	/**
	 * Returns the texture of images/imageId.png (folder is the asset folder), the same object while
	 * it is loaded, and counts the load.
	 */
	public static Texture loadImage( int imageId, String folder )
	{
		Texture t = images.get( imageId );
		if ( t == null )
		{
			try
			{
				// An unreadable or undecodable file becomes a RuntimeException and nothing is
				// cached, so a later call tries again.
				t = new Texture( imageId, folder + "/" + imageId + ".png" );
			}
			catch ( IOException e )
			{
				throw new RuntimeException( "image " + imageId + " cannot be loaded", e );
			}
			images.put( imageId, t );
			// The count starts at 0 so that the increment below counts this first load as 1.
			imageRefs.put( imageId, 0 );
		}
		imageRefs.put( imageId, imageRefs.get( imageId ) + 1 );
		return t;
	}

	/**
	 * Undoes one loadImage. An image not loaded (for example after stop) is ignored.
	 */
	public static void releaseImage( int imageId )
	{
		Integer refs = imageRefs.get( imageId );
		if ( refs == null )
		{
			return;
		}
		// Example: after two loads, the first release leaves 1 and the second deletes the texture
		// and both entries.
		if ( refs > 1 )
		{
			imageRefs.put( imageId, refs - 1 );
		}
		else
		{
			// The texture leaves the map before its GL name is deleted, so no later loadImage can
			// return it.
			images.remove( imageId ).release();
			imageRefs.remove( imageId );
		}
	}

	public static PixelMask getCachedMask( AnimationLayer layer, int image, int orientation )
	{
		HashMap<Integer, PixelMask> forLayer = masks.get( layer );
		// Returns null both when the layer has no masks and when this image and orientation were
		// never cached.
		return forLayer == null ? null : forLayer.get( image * 8 + orientation );
	}

	public static void cacheMask( AnimationLayer layer, int image, int orientation, PixelMask mask )
	{
		if ( !masks.containsKey( layer ) )
		{
			masks.put( layer, new HashMap<Integer, PixelMask>() );
		}
		masks.get( layer ).put( image * 8 + orientation, mask );
	}

	// ------------------------------------------------------------------------
	// Tile maps
	// ------------------------------------------------------------------------
	/**
	 * Built from the tileSet row {id, partsPerTile, partWidth, partHeight} and the set's tileSheet
	 * rows {id, imageId, count}. The parts of a sheet are cut from its image left to right, then
	 * top to bottom, and numbered on from the parts of the sheets before it.
	 */
	public static TileSet getTileSet( int id )
	{
		TileSet set = tileSets.get( id );
		if ( set == null )
		{
			int[] info = rowsOf( "tileSet", id )[ 0 ];
			// Both tables need rows for this id, or rowsOf throws.
			int[][] sheetRows = rowsOf( "tileSheet", id );
			int pw = info[ 1 ], ph = info[ 2 ];
			TileSheet[] sheets = new TileSheet[ sheetRows.length ];
			ArrayList<Integer> sheetOfPart = new ArrayList<Integer>();
			for ( int s = 0; s < sheets.length; ++s )
			{
				int imageId = sheetRows[ s ][ 0 ], count = sheetRows[ s ][ 1 ];
				// The column count is the image width over the part width, rounded down: a
				// 48-pixel-wide image with 16-pixel parts has 3 columns, so part 4 is cut at (16,
				// 16).
				int cols = rowsOf( "image", imageId )[ 0 ][ 0 ] / pw;
				short[][] rects = new short[ count ][];
				for ( int p = 0; p < count; ++p )
				{
					rects[ p ] = sourceRect( imageId, p % cols * pw, p / cols * ph, pw, ph );
				}
				// firstIndex is the number of parts that earlier sheets already numbered, so after
				// a first sheet of 9 parts the next starts at 9.
				sheets[ s ] = new TileSheet( imageId, sheetOfPart.size(), count, rects );
				for ( int p = 0; p < count; ++p )
				{
					sheetOfPart.add( s );
				}
			}
			// The list is unboxed so TileSet can map a part to its sheet with one array read.
			int[] sheetIndices = new int[ sheetOfPart.size() ];
			for ( int p = 0; p < sheetIndices.length; ++p )
			{
				sheetIndices[ p ] = sheetOfPart.get( p );
			}
			// info[0] is partsPerTile, since rowsOf has stripped the id.
			set = new TileSet( info[ 0 ], pw, ph, sheetIndices, sheets );
			tileSets.put( id, set );
		}
		return set;
	}

	/**
	 * {height, width, tileWidth, tileHeight} of a map, in tiles and pixels.
	 */
	public static int[] getMapInfo( int id )
	{
		// rowsOf copies rows, so each call returns a fresh array; only the first mapInfo row
		// counts.
		return rowsOf( "mapInfo", id )[ 0 ];
	}

	/**
	 * A layout's cells are the tiles of the map with the same id: [2] and [3] are the cell width and
	 * height.
	 */
	public static int[] getCellSizes( int id )
	{
		// Same contents as getMapInfo, in a separate copy.
		return getMapInfo( id );
	}

	/**
	 * The nine tiles of a framed panel, [k][0]: bottom-left, bottom-right, top-left, top-right,
	 * left, right, top and bottom edge, centre.
	 */
	public static int[][] getTileGrid( int id )
	{
		return rowsOf( "tileGrid", id );
	}
}
