/*
 * Drives the game through one shared instance. create builds it around a GameView, start builds
 * the first scene and starts rendering, and the view then calls runFrame once per frame. A frame
 * does these steps in order: apply any scene change asked for through setPending, feed gestures,
 * run the tick listeners, advance the context timer and the overlay screens, move and animate
 * objects, update the scroll and draw. The touch methods pass presses and releases to the top
 * overlay and to the dispatcher, and keep the pointer mask in WorldContext. A scene change clears
 * timers, caches and flags before SceneLoader builds the new state.
 */
package app;

import app.core.Board;
import app.core.Entity;
import app.core.MathUtil;
import app.core.Save;
import app.core.TickListener;
import app.effects.EventScheduler;
import platforms.Android.GameView;
import platforms.Android.Renderer;
import platforms.Android.SolonGame;

import java.util.Vector;

/**
 * Runs the game: builds the scene of the current state, takes touches, and each frame runs the
 * tick listeners, moves the objects, advances their animations and draws them. State 0 is the
 * opening scene, state 1 the HUD the game returns to, and the other states are gameplay.
 */
public final class GameScreen extends TouchView {
    public static GameScreen instance;
    // Scroll in pixels, as GameView.syncScroll and the sprites read it.
    public static int scrollX;
    public static int scrollY;

    public int currentState;
    // Timers to cancel, read by EventScheduler every tick.
    public final Vector pendingEffects = new Vector();
    public final WorldContext context;
    final GestureDispatcher dispatcher;
    private final GameView view;
    private final TickListener[] listeners;
    /**
     * -1 means no scene change is waiting.
     */
    private int pendingState = -1;
    private boolean paused;

    private GameScreen(GameView view) {
        this.view = view;
        // The world and its context live as long as the process, like the listeners that keep them.
        context = WorldContext.current != null ? WorldContext.current : new WorldContext(new World());
        world = context.world;
        new SceneLoader(context, world);
        EventScheduler.init(world, this);
        // Listeners run in this array order every frame. ActivityMonitor and ProximityTracker
        // reuse an instance that already exists, so building the screen again keeps their state.
        listeners = new TickListener[] {
                new SessionTicker(context, world),
                ActivityMonitor.getInstance() != null ? ActivityMonitor.getInstance() : new ActivityMonitor(context, world),
                new FrameFlagCache(context, world),
                ProximityTracker.getInstance() != null ? ProximityTracker.getInstance() : new ProximityTracker(this, world),
                EventScheduler.getInstance() };
        dispatcher = new GestureDispatcher(this, 0);
    }

    public static void create(GameView view) {
        // Replaces any earlier instance, and getInstance returns whichever was made last.
        instance = new GameScreen(view);
    }

    public static GameScreen getInstance() {
        return instance;
    }

    /** Builds the first scene and starts the frames. */
    public final void start() {
        // currentState is 0 unless it was set beforehand, so the opening scene is built first.
        enterState(currentState);
        view.startRendering();
    }

    // ---- frames -----------------------------------------------------------------------------

    /** One frame: a pending scene change, input, the tick rules, motion, animation and drawing. */
    public final void runFrame(long elapsed) {
        // While paused, nothing advances and nothing is drawn, and a pending scene change also
        // waits.
        if (paused) {
            return;
        }
        // A change asked for during the last frame is applied before input and ticks, so this
        // frame already runs in the new scene.
        if (pendingState >= 0) {
            enterState(pendingState);
        }
        dispatcher.onTick(elapsed);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].update(elapsed);
        }
        context.update(elapsed);
        // Overlay screens tick from the bottom of the stack to the top.
        for (int i = 0; i < screens.stack.size(); i++) {
            ((app.layout.Container) screens.stack.elementAt(i)).onTick(elapsed);
        }
        // A snapshot is walked, so objects added to or removed from entities during the loop do
        // not shift the indices.
        Object[] all = world.entities.toArray();
        for (int i = 0; i < all.length; i++) {
            Entity e = (Entity) all[i];
            // Dead, disabled or boxless objects neither move nor animate.
            if (e.dead || e.disabled || e.bounds == null) {
                continue;
            }
            // This is a simple step in units: velocity first gains acceleration times the seconds
            // elapsed, then position gains the new velocity. For example, ax 2880 over a 500 ms
            // frame adds 1440 to vx. Integer division drops the remainder, so ax 50 over a 16 ms
            // frame adds nothing.
            e.vx += (int) (e.ax * elapsed / 1000);
            e.vy += (int) (e.ay * elapsed / 1000);
            e.bounds.left += (int) (e.vx * elapsed / 1000);
            e.bounds.top += (int) (e.vy * elapsed / 1000);
            if (e.sprite != null) {
                e.sprite.advance(elapsed);
            }
        }
        // Scroll is the camera offset negated and turned into pixels: an offset of 5760 units
        // gives a scroll of -2.
        scrollX = -World.offsetX / 2880;
        scrollY = -World.offsetY / 2880;
        view.syncScroll();
        draw();
    }

    /**
     * The scene's background, then every active object with a box: by its sprite, or with no
     * sprite set by its type's placeholder image stretched over the box, held only for the frame.
     */
    private void draw() {
        Renderer renderer = Renderer.getInstance();
        // A fixed 240 by 400 pixel area is cleared to the scene background before anything else is
        // drawn.
        renderer.fillRect(0, 0, 240, 400, Board.background);
        Vector boxImages = new Vector();
        // Entities are in z order, so higher objects are drawn later, over lower ones.
        for (int i = 0; i < world.entities.size(); i++) {
            Entity e = (Entity) world.entities.elementAt(i);
            if (!e.disabled && e.sprite != null && e.bounds != null) {
                // The box's top left is divided by 2880 to give the sprite's position in pixels.
                e.sprite.setOffset(e.bounds.left / 2880, e.bounds.top / 2880);
                e.sprite.draw();
            } else if (!e.disabled && e.bounds != null) {
                // The placeholder image comes from the object's first code. Each id is recorded so
                // it can be released after the flush.
                int imageId = platforms.common.MapData.getBoxImage(e.codes[0]);
                boxImages.addElement(imageId);
                // The whole 512 by 512 source image is scaled to the box size in pixels, then
                // moved by the scroll.
                Renderer.batchPainter.drawSprite(platforms.common.MapData.loadImage(imageId, "images"), e.bounds.left / 2880 + scrollX, e.bounds.top / 2880 + scrollY,
                        e.bounds.width / 2880, e.bounds.height / 2880, (short) 0, (short) 0, (short) 512, (short) 512, 0.0f, 0);
            }
        }
        // The batched draws go out before the placeholders' images are released.
        Renderer.batchPainter.flush();
        for (int i = 0; i < boxImages.size(); i++) {
            platforms.common.MapData.releaseImage((Integer) boxImages.elementAt(i));
        }
        // Overlays are drawn over the world, bottom first, so the top screen ends up in front.
        for (int i = 0; i < screens.stack.size(); i++) {
            ((app.layout.Container) screens.stack.elementAt(i)).draw(renderer);
        }
    }

    /** Switches to scene state at the next frame. */
    public final void setPending(int state, boolean flag) {
        // flag is ignored. A later call before the next frame replaces an earlier one.
        pendingState = state;
    }

    /** Clears the old scene's timers, pairs and flags, then builds the scene of state. */
    private void enterState(int state) {
        // pendingState is cleared first, so a setPending made while the scene is being built still
        // takes effect at the next frame.
        pendingState = -1;
        currentState = state;
        // The old scene's timers, pairs, flags and gestures are cleared before building, so none
        // of them reach the new scene.
        EventScheduler.getInstance().clear();
        pendingEffects.removeAllElements();
        ProximityTracker.flushCaches();
        FrameFlagCache.getInstance().reset();
        dispatcher.reset();
        // States 0 to 18 each pick a builder. Any other value, negative ones included, builds the
        // house scene.
        switch (state) {
            case 0: SceneLoader.buildVillageScene(); break;
            case 1: SceneLoader.buildPlainsScene(); break;
            case 2: SceneLoader.buildGateScene(); break;
            case 3: SceneLoader.buildTowerScene(); break;
            case 4: SceneLoader.buildShrineScene(); break;
            case 5: SceneLoader.buildBridgeScene(); break;
            case 6: SceneLoader.buildMineScene(); break;
            case 7: SceneLoader.buildDesertScene(); break;
            case 8: SceneLoader.buildTempleScene(); break;
            case 9: SceneLoader.buildHarborScene(); break;
            case 10: SceneLoader.buildMarketScene(); break;
            case 11: SceneLoader.buildCastleScene(); break;
            case 12: SceneLoader.buildHillScene(); break;
            case 13: SceneLoader.buildCaveScene(); break;
            case 14: SceneLoader.buildRuinsScene(); break;
            case 15: SceneLoader.buildLakeScene(); break;
            case 16: SceneLoader.buildForestScene(); break;
            case 17: SceneLoader.buildTownScene(); break;
            case 18: SceneLoader.buildFarmScene(); break;
            default: SceneLoader.buildHouseScene(); break;
        }
    }

    // The last one-shot animation that ended, and the id of its object.
    public static int lastScriptEvent = -1;
    public static int lastScriptEntity = -1;

    /** A one-shot animation of entity ended. */
    public static void onScriptEvent(int animId, Entity entity) {
        // Only the latest end is kept, so an earlier one that is not read in time is lost. A null
        // entity is stored as -1.
        lastScriptEvent = animId;
        lastScriptEntity = entity == null ? -1 : entity.id;
    }

    // ---- input ------------------------------------------------------------------------------

    public final void touchDown(int x, int y, int pointerId) {
        // The pointer is marked down before the overlay and the dispatcher see the press, and it
        // is cleared only after they see the release.
        setPointer(pointerId, true);
        if (screens.topScreen() != null) {
            screens.topScreen().handlePointer(x, y, true);
        }
        dispatcher.onInput(x, y, 1);
    }

    public final void touchMove(int x, int y, int pointerId) {
        // Moves go only to the dispatcher, with state 2, and never to overlays.
        dispatcher.onInput(x, y, 2);
    }

    public final void touchUp(int x, int y, int pointerId) {
        if (screens.topScreen() != null) {
            screens.topScreen().handlePointer(x, y, false);
        }
        dispatcher.onInput(x, y, 4);
        setPointer(pointerId, false);
    }

    private void setPointer(int pointerId, boolean down) {
        // Ids are folded into 0 to 31, so ids 1 and 33 share a bit.
        int bit = 1 << (pointerId & 31);
        context.inputMask = down ? context.inputMask | bit : context.inputMask & ~bit;
        // pointers is rebuilt as the set bit indices in ascending order. With pointers 0 and 3
        // down, the mask is 9 and pointers becomes {0, 3}.
        pointers = new int[Integer.bitCount(context.inputMask)];
        for (int i = 0, n = 0; i < 32; i++) {
            if ((context.inputMask & (1 << i)) != 0) {
                pointers[n++] = i;
            }
        }
    }

    @Override
    final boolean isBlocked(Entity entity) {
        // Every entity counts as blocked while the top overlay blocks, and entity itself is not
        // looked at.
        return screens.topScreen() != null && screens.topScreen().isBlocking();
    }

    public final void onSizeChanged(int width, int height) {
        MathUtil.viewWidth = width;
        MathUtil.viewHeight = height;
        view.setSize(width, height);
    }

    // ---- states, keys and lifecycle ---------------------------------------------------------

    public final boolean isOnGameplay() {
        // Only states above 1 are gameplay. State 0 is the opening scene and state 1 is the HUD.
        return currentState > 1;
    }

    public final boolean isOnHud() {
        return currentState == 1;
    }

    /** Leaves gameplay for the HUD at the next frame. */
    public final void scheduleQuit() {
        // The HUD is built at the next frame that is not paused.
        setPending(1, false);
    }

    /** The HUD's way out: the lasting state is saved and the game exits. */
    public final void requestExit() {
        // The save is written before exit is called.
        Save.save();
        SolonGame.instance.exit();
    }

    /** Lets updates run again. */
    public final void enableUpdateTimer() {
        // Has the same effect as resumeGame.
        paused = false;
    }

    public final void pauseGame() {
        paused = true;
    }

    public final void resumeGame() {
        paused = false;
    }
}
