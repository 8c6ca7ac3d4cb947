/*
 * Checks rendering through the text lines that BatchPainter and QuadBatch record and
 * Renderer.lastFrame returns: which image and source rect appear at a position, how often a quad
 * buffer is re-specified, and the clip lines of a menu. It also covers animation timing and
 * events, pixel collision of turned sprites, image load counts across scene changes, and touch
 * selection in ItemGroup menus. Objects and screens are pushed straight into the running game, and
 * Fresh.run then lets frames draw them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.Board;
import app.core.Entity;
import app.layout.Button;
import app.layout.Container;
import app.layout.ItemGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platforms.Android.AnimatedSprite;
import platforms.Android.DrawContext;
import platforms.Android.Fresh;
import platforms.Android.Renderer;
import platforms.Android.TileMap;
import platforms.common.Animation;
import platforms.common.AnimationLayer;
import platforms.common.MapData;

/** Sprites, placeholders, tile maps and menus, seen through what the frames draw. */
@RunWith(RobolectricTestRunner.class)
public class SpritesAndMenusTest {
    private GameScreen game;

    @Before
    public void launch() throws Exception {
        Fresh.launch();
        game = GameScreen.getInstance();
    }

    // The last frame's textured draws at (x, y), without their position and size.
    private static List<String> drawnAt(int x, int y) {
        List<String> found = new ArrayList<String>();
        for (String line : Renderer.lastFrame()) {
            // The trailing space keeps x=5 y=6 from matching x=5 y=60.
            int at = line.indexOf(" x=" + x + " y=" + y + " ");
            // Lines without src, such as fillRect and clipRect, are skipped.
            if (at > 0 && line.contains(" src=")) {
                // Example: "sprite image=0 x=50 y=60 w=19 h=19 src=38,0,38,38 rot=0.0 flip=0"
                // becomes "sprite image=0 src=38,0,38,38 rot=0.0 flip=0".
                found.add(line.substring(0, at) + line.substring(line.indexOf(" src=")));
            }
        }
        return found;
    }

    private static long uploads() {
        // QuadBatch.draw issues one glBufferData for each batch whose quads or rects changed since
        // its last draw, so this counts rebuilds in the last frame.
        return Renderer.lastFrameGl().stream().filter(call -> call.startsWith("glBufferData")).count();
    }

    private static AnimatedSprite sprite(int set, int x, int y) {
        AnimatedSprite s = new AnimatedSprite();
        s.startAnimation(set, 0, null);
        s.setOffset(x, y);
        return s;
    }

    // A tap at game pixels (x, y), which GameScreen hands to its top screen.
    private void tap(int x, int y) {
        game.touchDown(x, y, 0);
        // No frame runs between the press and the release, so both land on the same layout.
        game.touchUp(x, y, 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAnimationAdvancesAFramePerDelayAndLoops() throws Exception {
        // data.txt's layers show one picture on every frame; this one shows three in turn, 33 ms
        // (one game frame) each.
        short[][] rects = { { 0, 0, 38, 38 }, { 38, 0, 38, 38 }, { 76, 0, 38, 38 } };
        // Reflection reaches the private cache. The key (6 << 16) | 0 is the one getAnimation
        // computes for set 6 and animation 0, so this animation is returned instead of one built
        // from data.txt.
        Field cache = MapData.class.getDeclaredField("animations");
        cache.setAccessible(true);
        ((Map<Integer, Animation>) cache.get(null)).put((6 << 16) | 0, new Animation(0, 3, (short) 33,
                new AnimationLayer[] { new AnimationLayer(0, 0, 0, 19, 19, new int[] { 0, 1, 2 }, rects) }));
        // Type 127 at (50, 60) takes set 6, and drawnAt then finds its sprite at that pixel
        // position.
        Fresh.entity(Fresh.add(127, 50, 60, 19, 19)).attach(6);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            Fresh.run(33);
            shown.addAll(drawnAt(50, 60));
        }
        // The first run already shows frame 1, so four frames give rect 1, rect 2, rect 0 after
        // the loop, and rect 1 again.
        assertEquals(Arrays.asList("sprite image=0 src=38,0,38,38 rot=0.0 flip=0", "sprite image=0 src=76,0,38,38 rot=0.0 flip=0",
                "sprite image=0 src=0,0,38,38 rot=0.0 flip=0", "sprite image=0 src=38,0,38,38 rot=0.0 flip=0"), shown);
    }

    @Test
    public void aOneShotPlaysOnceThenTheLoopComesBack() {
        int id = Fresh.add(127, 20, 30, 91, 52);
        Entity e = Fresh.entity(id);
        e.attach(10);
        // Reset so that the checks below see only the event reported at the one-shot's end.
        GameScreen.lastScriptEvent = -1;
        // Animation 10: three frames of 100 ms on image 4; animation 7 (image 3) comes while it
        // plays and is dropped.
        Board.triggerEvent(game.context.world, e, 10, false);
        Board.triggerEvent(game.context.world, e, 7, false);
        Fresh.run(300);
        assertEquals(Arrays.asList("sprite image=4 src=0,0,182,104 rot=0.0 flip=0"), drawnAt(20, 30));
        // 300 ms is exactly the three frames, and the end is not yet reported.
        assertEquals(-1, GameScreen.lastScriptEvent);
        Fresh.run(200);
        // Back to set 10's own idle look, image 110.
        assertEquals(Arrays.asList("sprite image=110 src=0,0,512,512 rot=0.0 flip=0"), drawnAt(20, 30));
        assertEquals(10, GameScreen.lastScriptEvent);
        assertEquals(id, GameScreen.lastScriptEntity);
        GameScreen.lastScriptEvent = -1;
        Fresh.run(500);
        // No further event comes in 500 ms: the end is reported once, not once per loop.
        assertEquals(-1, GameScreen.lastScriptEvent);
    }

    @Test
    public void spritesCollideOnlyWhereTheirPixelsMeet() {
        AnimatedSprite a = sprite(6, 0, 0);
        // 19 x 19: the corners meet at (18, 18).
        assertTrue(a.collidesWith(sprite(6, 18, 18)));
        assertTrue(a.collidesWith(sprite(6, -18, -18)));
        assertFalse(a.collidesWith(sprite(6, 19, 0)));
        assertFalse(a.collidesWith(sprite(6, -5, 19)));
    }

    @Test
    public void aQuarterTurnSwapsTheSpritesWidthAndHeight() {
        AnimatedSprite wide = sprite(10, 0, 0);
        AnimatedSprite right = sprite(12, 60, 0);
        AnimatedSprite below = sprite(12, 0, 70);
        // 91 x 52 as it is, 52 x 91 turned 90 degrees.
        assertTrue(wide.collidesWith(right));
        assertFalse(wide.collidesWith(below));
        // Orientation 5 is a quarter turn, which makes the box 52 wide and 91 high: x 60 is past
        // its right edge, and y 70 is within its height, so both results swap.
        wide.setOrientation(5);
        assertFalse(wide.collidesWith(right));
        assertTrue(wide.collidesWith(below));
    }

    @Test
    public void aTileMapRebuildsOnlyAfterARealChange() {
        final TileMap map = new TileMap(0, 2, 1);
        map.setTile(0, 0, 1);
        // A non-blocking screen with no tick of its own, pushed on the screen stack so that every
        // frame calls map.draw.
        game.screens.stack.addElement(new Container(0, 0, 0, 0, 0, null, null) {
            @Override
            public void onTick(long millis) {
            }

            @Override
            public boolean isBlocking() {
                return false;
            }

            @Override
            public void draw(DrawContext drawContext) {
                map.draw();
            }
        });
        Fresh.run(33);
        // The first frame specifies the buffer once.
        assertEquals(1, uploads());
        assertEquals(Arrays.asList("quad image=5 src=0,0,170,170"), drawnAt(0, 0));
        Fresh.run(33);
        assertEquals(0, uploads());
        // Setting a tile to the value it already has leaves the buffer as uploaded.
        map.setTile(0, 0, 1);
        Fresh.run(33);
        assertEquals(0, uploads());
        // A new tile causes a rebuild: with 16-pixel tiles, cell (1, 0) draws at x 16, and tile 2
        // takes the next 170-unit column of the sheet.
        map.setTile(1, 0, 2);
        Fresh.run(33);
        assertEquals(1, uploads());
        assertEquals(Arrays.asList("quad image=5 src=170,0,170,170"), drawnAt(16, 0));
    }

    // The image drawn in the last frame over the box of e.
    private static int imageOver(Entity e) {
        // Units are turned into pixels and the scroll is added; example: left 28800 with scroll 0
        // gives x=10.
        String box = " x=" + (e.bounds.left / 2880 + GameScreen.scrollX) + " y=" + (e.bounds.top / 2880 + GameScreen.scrollY)
                + " w=" + e.bounds.width / 2880 + " h=" + e.bounds.height / 2880 + " ";
        for (String line : Renderer.lastFrame()) {
            if (line.contains(box)) {
                // The number lies between "image=" and the box text, since the box follows the
                // image in both line formats.
                return Integer.parseInt(line.substring(line.indexOf("image=") + 6, line.indexOf(box)));
            }
        }
        throw new AssertionError("#" + e.id + " of type " + e.codes[0] + " is not drawn");
    }

    @Test
    public void everyBoxedObjectIsDrawnWithAnImageOfItsKindAndLook() {
        // The Temple: sprite-less kinds (launcher 79, shoot 48, ...) and sets (11, 14, the Done button 98).
        game.setPending(8, false);
        Fresh.run(33);
        // The frame opens by filling the 240 x 400 game area with opaque white.
        assertEquals("fillRect x=0 y=0 w=240 h=400 color=ffffffff", Renderer.lastFrame().get(0));
        Map<Integer, Integer> imageOfType = new java.util.HashMap<Integer, Integer>();
        Entity button = null;
        for (Object o : game.context.world.entities) {
            Entity e = (Entity) o;
            // Hidden and box-less objects are not drawn, so they are left out.
            if (e.bounds != null && !e.disabled) {
                // For a type with several objects, the image of the last one is kept.
                imageOfType.put((int) e.codes[0], imageOver(e));
                button = e.codes[0] == 98 ? e : button;
            }
        }
        // Distinct types never share an image: the number of different images equals the number of
        // types.
        assertEquals(imageOfType.size(), new java.util.HashSet<Integer>(imageOfType.values()).size());
        assertTrue(imageOfType.keySet().containsAll(Arrays.asList(79, 48, 11, 14, 98)));
        // Only a press, 5 pixels inside the button; one frame later the pressed button shows
        // another image.
        game.touchDown(button.bounds.left / 2880 + 5, button.bounds.top / 2880 + 5, 0);
        Fresh.run(33);
        assertNotEquals(imageOfType.get(98), (Integer) imageOver(button));
    }

    @Test
    public void imageReferencesComeBackToTheLiveSpritesAfterASceneChange() throws Exception {
        // Village, HUD, Bridge and the HUD again.
        for (int state : new int[] { 1, 5, 1 }) {
            game.setPending(state, false);
            // Each switch gets one frame, enough for the new scene to be built and the previous
            // one's images released.
            Fresh.run(33);
        }
        int sprites = 0;
        for (Object e : game.context.world.entities) {
            sprites += ((Entity) e).sprite != null ? 1 : 0;
        }
        // Each sprite holds the image of its one layer.
        assertEquals(sprites, heldImages());
        // A sprite reset for reuse gives its image back.
        sprite(6, 0, 0).reset();
        assertEquals(sprites, heldImages());
    }

    @SuppressWarnings("unchecked")
    private static int heldImages() throws Exception {
        Field refs = MapData.class.getDeclaredField("imageRefs");
        refs.setAccessible(true);
        int held = 0;
        // Sums the counts kept by MapData.loadImage, one per load not yet released.
        for (int n : ((Map<Integer, Integer>) refs.get(null)).values()) {
            held += n;
        }
        return held;
    }

    @Test
    public void aMenuSelectsTheReleasedChildAndClearsOnAMiss() {
        // Stacked from y 50 with padding 4: first at 50-73, the label 74-97, second 98-121.
        ItemGroup menu = new ItemGroup(100, 50, 100, 100, 1, 1, 0, null, null);
        Button first = new Button(20, true);
        Button second = new Button(20, true);
        menu.addChild(first);
        menu.addChild(new Button(20, false));
        menu.addChild(second);
        game.screens.stack.addElement(menu);
        // y 100 lies in the second button's band, 98 to 121.
        tap(110, 100);
        assertSame(second, menu.getSelectedChild());
        // x 300 is outside the group's span of 100 to 200, so the selection stays.
        tap(300, 55);
        assertSame(second, menu.getSelectedChild());
        tap(110, 55);
        assertSame(first, menu.getSelectedChild());
        // The label cannot be selected: a release on it is a miss.
        tap(110, 80);
        assertNull(menu.getSelectedChild());
        // Aligned to the bottom (y 150), the same children start at y 82, 106 and 130.
        ItemGroup low = new ItemGroup(100, 50, 100, 100, 3, 1, 0, null, null);
        low.addChild(first);
        low.addChild(new Button(20, false));
        low.addChild(second);
        // Pushed on top, so this group gets the taps below.
        game.screens.stack.addElement(low);
        tap(110, 130);
        assertSame(second, low.getSelectedChild());
    }

    @Test
    public void aMenuDrawsItsTileFrameAndPutsTheClipBack() {
        ItemGroup menu = new ItemGroup(100, 50, 100, 40, 1, 1, 0, null, null);
        menu.addChild(new Button(20, true));
        menu.initLayout();
        game.screens.stack.addElement(menu);
        Fresh.run(33);
        List<String> frame = Renderer.lastFrame();
        // 7 x 3 cells of 16 pixels: the top-left corner is tile 1, the bottom-right tile 9.
        assertTrue(frame.contains("quad image=5 x=100 y=50 w=16 h=16 src=0,0,170,170"));
        // The 100 x 40 box rounds up to 7 x 3 cells of 16 pixels. The bottom-right cell is 6 cells
        // right and 2 down, at 100 + 96 = 196 and 50 + 32 = 82. Tile 9 is two parts in on both
        // axes, which sourceRect truncates to 341.
        assertTrue(frame.contains("quad image=5 x=196 y=82 w=16 h=16 src=341,341,170,170"));
        // The child is clipped to the box less its top padding, and then the view's clip comes back.
        List<String> tail = frame.subList(frame.size() - 6, frame.size());
        // x 100 and y 50 plus the 4-pixel padding, 112 wide and 48 - 4 high: the cell-rounded box
        // less its top padding.
        assertEquals("clipRect x=100 y=54 w=112 h=44", tail.get(0));
        assertEquals("clipRect x=0 y=0 w=480 h=800", tail.get(5));
    }
}
