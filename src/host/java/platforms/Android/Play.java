/*
 * Drives SolonGame under Robolectric from a script and prints what the game did. play builds the
 * activity and calls launch, which runs the lifecycle, drains the main Looper, and fires the fake
 * surface holder's created and changed callbacks at 480 x 800. Each ';'-separated command is split
 * into words and handed to give, which turns it into one of these actions: Looper idling, touch or
 * key events, lifecycle calls, a simulated process restart, a pushed ItemGroup screen, or a
 * dispatched request. The down map carries pointers from one touch call to the next, so each
 * MotionEvent lists every pointer still down. The buttons map remembers which Buttons belong to
 * each pushed screen. account reads game, world, scheduler, board and service state at the end,
 * partly through reflection on fields it cannot reach directly.
 */
package platforms.Android;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.Defaults;
import app.GameScreen;
import app.RequestCallback;
import app.ServiceLocator;
import app.World;
import app.core.Board;
import app.core.Entity;
import app.effects.EventScheduler;
import app.layout.Button;
import app.layout.ItemGroup;
import platforms.common.Theme;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game the way its host does, under Robolectric: SolonGame is created, started and
 * resumed, its surface is created and sized, and frames run on the main Looper. The commands in
 * the system property "play" (separated by ';') are then given, and an account of what the game
 * did is printed. Not a test: run it with the README's start command.
 *
 * Commands: run MS | tap X Y [ID] | down X Y ID | move X Y ID | up X Y ID | drag X1 Y1 X2 Y2 [ID]
 * | back | menu | pause | resume | restart | screen N | request TYPE NAME [VALUE]. Coordinates are
 * device pixels of the 480 x 800 surface.
 */
@RunWith(RobolectricTestRunner.class)
public final class Play {
    /**
     * Device-pixel size passed to surfaceChanged in launch; touch coordinates from commands are
     * used in this space as they are, with no scaling.
     */
    static final int WIDTH = 480, HEIGHT = 800;
    /**
     * Replaced by restart, so pause and resume always act on the activity launched last.
     */
    private ActivityController<SolonGame> controller;
    /**
     * The GameView that launch finds; touch and key call its handlers directly rather than going
     * through the activity.
     */
    private GameView view;
    /**
     * Time the first pointer of the current gesture went down; touch sets it only when no pointer
     * was down, and every later event of the gesture reuses it.
     */
    private long downTime;
    // The pointers that are down, by id, at device pixels: an event lists them in increasing id
    // order, as Android's does.
    private final TreeMap<Integer, float[]> down = new TreeMap<Integer, float[]>();
    // The buttons of each screen that `screen N` pushed, in the order they were added.
    private final Map<ItemGroup, Button[]> buttons = new HashMap<ItemGroup, Button[]>();

    /** Launches SolonGame with its surface created and sized; returns its view. */
    public static GameView launch(ActivityController<SolonGame> controller) {
        // setup runs create, start, postCreate, resume and visible; idling then runs whatever
        // those steps posted to the main Looper, before the view is looked up.
        controller.setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The game view is taken as the first child of the content frame, so this depends on
        // SolonGame setting it as its content view.
        GameView view = (GameView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // No real surface exists here, so the shadow's fake holder is used to call the callbacks
        // the game registered on it.
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        // Each registered callback gets created and then changed, in the order a real surface
        // reports them; with no callbacks registered the game never sees a surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
        }
        return view;
    }

    @Test
    public void play() {
        // buildActivity only builds the controller; launch drives the lifecycle.
        controller = Robolectric.buildActivity(SolonGame.class);
        view = launch(controller);
        System.out.println("started: state " + GameScreen.getInstance().currentState);
        // With no play property the script is a single "run 500", so half a second of frames runs
        // before the account.
        String script = System.getProperty("play", "run 500");
        for (String command : script.split(";")) {
            // Words are split on runs of whitespace after trimming; an empty command, from ";;" or
            // a trailing ';', gives one empty word and is skipped.
            String[] w = command.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + command.trim());
            give(w);
        }
        account();
    }

    /**
     * Returns word i as an integer, or otherwise when the command has fewer words. A word that is
     * not an integer throws NumberFormatException, which ends the run.
     */
    private int arg(String[] w, int i, int otherwise) {
        return i < w.length ? Integer.parseInt(w[i]) : otherwise;
    }

    private void give(String[] w) {
        // Commands run in script order; the idles after taps, drags and keys let the game's frames
        // and timers act before the next command.
        switch (w[0]) {
            case "run": idle(arg(w, 1, 500)); break;
            // tap hands its own words to touch, so w[1] and w[2] are X and Y and w[3] is the
            // optional pointer ID; 100 ms of frames run between the down and the up.
            case "tap": touch(MotionEvent.ACTION_DOWN, w, 0); idle(100); touch(MotionEvent.ACTION_UP, w, 0); idle(100); break;
            case "down": touch(MotionEvent.ACTION_DOWN, w, 0); break;
            case "move": touch(MotionEvent.ACTION_MOVE, w, 0); break;
            case "up": touch(MotionEvent.ACTION_UP, w, 0); break;
            case "drag":
                // drag rebuilds its words in the X Y ID shape that touch reads: the start point
                // goes down, four moves follow, and the end point goes up, all with the same ID
                // (default 0).
                touch(MotionEvent.ACTION_DOWN, new String[] { "", w[1], w[2], w.length > 5 ? w[5] : "0" }, 0);
                idle(100);
                for (int s = 1; s <= 4; s++) {
                    // The moves step in quarters of the way, with integer division. From 0,0 to
                    // 100,40, step 1 gives 25,10 and step 4 lands on 100,40, the same point where
                    // UP is then sent.
                    int x = arg(w, 1, 0) + (arg(w, 3, 0) - arg(w, 1, 0)) * s / 4;
                    int y = arg(w, 2, 0) + (arg(w, 4, 0) - arg(w, 2, 0)) * s / 4;
                    touch(MotionEvent.ACTION_MOVE, new String[] { "", "" + x, "" + y, w.length > 5 ? w[5] : "0" }, 0);
                    idle(50);
                }
                touch(MotionEvent.ACTION_UP, new String[] { "", w[3], w[4], w.length > 5 ? w[5] : "0" }, 0);
                idle(100);
                break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "menu": key(KeyEvent.KEYCODE_MENU); break;
            // pause and resume only drive the lifecycle; no frames run until a later command idles
            // the Looper.
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "restart": restart(); break;
            case "screen": screen(arg(w, 1, 0)); break;
            case "request": request(w); break;
            default: System.out.println("  unknown command");
        }
    }

    /**
     * The process ends and the game starts again: the activity is destroyed, the services' start
     * guard and the last script event go back to a new process's values, the new process gets its
     * own pid (not killed), and SolonGame is launched anew. Files stay.
     */
    private void restart() {
        // The lifecycle is taken down before the static state is reset, so the old activity's
        // pause and destroy handling still sees the old values.
        controller.pause().stop().destroy();
        try {
            // Reflection reaches the guard field; passing null as the target to setBoolean works
            // because the field is static.
            java.lang.reflect.Field initialized = app.ServiceLocator.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
            // Giving the new process a new pid makes account's wasKilled(myPid) check refer to the
            // new process, so a kill before the restart does not show afterwards as an exit
            // request.
            org.robolectric.shadows.ShadowProcess.setPid(android.os.Process.myPid() + 1);
            GameScreen.lastScriptEvent = -1;
            GameScreen.lastScriptEntity = -1;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        controller = Robolectric.buildActivity(SolonGame.class);
        view = launch(controller);
    }

    /**
     * A social request as a caller of ServiceLocator.dispatch makes one, blocking: params are NAME,
     * and VALUE as a Float when given. The callback prints what it gets back.
     */
    private void request(String[] w) {
        // NAME is passed as its word and VALUE is parsed with Float.valueOf. For example, "request
        // 9 Points 1200" sends kind 9 with {"Points", 1200.0f}.
        Object[] params = w.length > 3 ? new Object[] { w[2], Float.valueOf(w[3]) } : new Object[] { w[2] };
        RequestCallback callback = (result, status) -> System.out.println("  result " + result + ", status " + status);
        try {
            // The final true is the blocking form; a RuntimeException from dispatch is printed
            // instead of ending the script.
            ServiceLocator.dispatch(arg(w, 1, 0), params, callback, true);
        } catch (RuntimeException e) {
            System.out.println("  thrown, no callback: " + e);
        }
    }

    /** The screens shown over the game (GameScreen's stack, the last one on top). */
    private static Vector screens() {
        try {
            // The screens field is declared on GameScreen's superclass, so the lookup starts
            // there. Its value is an object whose own stack field holds the Vector.
            java.lang.reflect.Field screens = GameScreen.class.getSuperclass().getDeclaredField("screens");
            screens.setAccessible(true);
            Object stack = screens.get(GameScreen.getInstance());
            java.lang.reflect.Field field = stack.getClass().getDeclaredField("stack");
            field.setAccessible(true);
            // The Vector held in the field is returned itself, so screen's adds and removes change
            // GameScreen's live stack.
            return (Vector) field.get(stack);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The example of the layout controls, which no scene shows: an ItemGroup of n stacked buttons
     * 24 pixels high, laid out on its tile frame and pushed over the game. n = 0 takes the top
     * screen off, after printing the shown screens and the last frame's draws. Frames then run for
     * 100 ms, as after a tap.
     */
    private void screen(int n) {
        if (n == 0) {
            // The report runs before the pop, so the screen about to be removed still appears in
            // it.
            shownAndDrawn();
            if (!screens().isEmpty()) {
                // remove(size - 1) pops the top screen, and its buttons entry goes with it; a
                // screen not pushed here has no entry, and removing it from the map does nothing.
                buttons.remove(screens().remove(screens().size() - 1));
            }
            idle(100);
            return;
        }
        // A fresh group and fresh Buttons are made for every screen command.
        ItemGroup group = new ItemGroup(56, 150, 128, 0, 1, 1, 0, new Defaults(), new Theme());
        Button[] added = new Button[n];
        for (int i = 0; i < n; i++) {
            // The array keeps the Buttons in the order they were added, so shownAndDrawn can turn
            // the selected child into its index.
            added[i] = new Button(24, true);
            group.addChild(added[i]);
        }
        // Layout runs once all n children are added, so it places every one of them.
        group.initLayout();
        buttons.put(group, added);
        // The group is pushed onto the end of the Vector, the top, only after layout, so the
        // frames that follow draw it already laid out.
        screens().addElement(group);
        idle(100);
    }

    private void idle(int ms) {
        // idleFor moves the main Looper's clock forward by ms and runs everything due within that
        // time; this is how frames and timers advance in this harness.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void key(int code) {
        // The return value of onKeyDown is printed as "consumed"; only a key-down event is sent.
        System.out.println("  consumed: " + view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        idle(100);
    }

    /**
     * Pointer ID goes down, moves or goes up (action DOWN, MOVE or UP) at (X, Y), sent as Android
     * sends it: the event carries every pointer that is down, and one that goes down or up while
     * another is down is an ACTION_POINTER_DOWN or ACTION_POINTER_UP with its index in the action.
     */
    private void touch(int action, String[] w, int unused) {
        // Pointer ID comes from word 3, default 0; X and Y come from words 1 and 2.
        int id = arg(w, 3, 0);
        long now = android.os.SystemClock.uptimeMillis();
        // A MOVE or UP for a pointer that is not down sends nothing, so down never holds a pointer
        // the view has not seen go down.
        if (action != MotionEvent.ACTION_DOWN && !down.containsKey(id)) {
            System.out.println("  pointer " + id + " is not down: nothing sent");
            return;
        }
        if (down.isEmpty()) {
            downTime = now;
        }
        // The position is stored for every action, so an UP also carries the pointer's release
        // position.
        down.put(id, new float[] { arg(w, 1, 0), arg(w, 2, 0) });
        // The pointer index is the count of down ids below this one, because the event lists
        // pointers in increasing id order. With ids 0 and 2 down, lifting 2 gives
        // ACTION_POINTER_UP with index 1 shifted into the action.
        if (action != MotionEvent.ACTION_MOVE && down.size() > 1) {
            action = (action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
                    | down.headMap(id).size() << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // The arrays are sized after the put and before any removal, so an UP event still includes
        // the pointer going up.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[down.size()];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[down.size()];
        int i = 0;
        for (Map.Entry<Integer, float[]> pointer : down.entrySet()) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = pointer.getKey();
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointer.getValue()[0];
            coords[i].y = pointer.getValue()[1];
            i++;
        }
        System.out.println("  sent " + MotionEvent.actionToString(action) + " with pointers " + down.keySet());
        // The lifted pointer is dropped only after the arrays are filled, so this event includes
        // it and the next one does not.
        if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            down.remove(id);
        }
        // The remaining arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        // The event is recycled as soon as onTouchEvent returns.
        event.recycle();
    }

    private void account() {
        GameScreen game = GameScreen.getInstance();
        World world = game.context.world;
        System.out.println("== account");
        System.out.println("frames drawn: " + Renderer.frameCount());
        System.out.println("scene state: " + game.currentState + (game.isOnHud() ? " (HUD)" : game.isOnGameplay() ? " (gameplay)" : ""));
        // The kill flag is read for the current pid, which restart changes, so only a kill since
        // the latest launch counts.
        System.out.println("exit requested: " + org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        System.out.println("lasting state: clockOffsets " + java.util.Arrays.toString(app.core.Globals.clockOffsets)
                + " totals " + java.util.Arrays.toString(app.core.Globals.totals));
        System.out.println("live entities: " + world.entities.size());
        for (int i = 0; i < world.entities.size(); i++) {
            Entity e = (Entity) world.entities.elementAt(i);
            StringBuilder codes = new StringBuilder();
            for (short c : e.codes) {
                codes.append(codes.length() == 0 ? "" : ",").append(c);
            }
            System.out.println("  #" + e.id + " codes [" + codes + "]"
                    + (e.bounds == null ? " no box" : " at " + e.bounds.left / 2880 + "," + e.bounds.top / 2880
                    + " size " + e.bounds.width / 2880 + "x" + e.bounds.height / 2880)
                    + " z " + e.z + (e.disabled ? " inactive" : "") + (e.sprite != null ? " sprite" : ""));
        }
        // nextTime giving Long.MAX_VALUE is read as no timer queued.
        long next = EventScheduler.getInstance().nextTime();
        System.out.println("next timer due in: " + (next == Long.MAX_VALUE ? "none" : next + " ms"));
        StringBuilder signals = new StringBuilder();
        for (int i = 0; i < Board.signals.length; i++) {
            signals.append(' ').append(Board.signals[i]);
        }
        System.out.println("signals:" + signals);
        System.out.println("last script event: anim " + GameScreen.lastScriptEvent + " of #" + GameScreen.lastScriptEntity);
        Object bound;
        try {
            java.lang.reflect.Field socialService = ServiceLocator.class.getDeclaredField("socialService");
            socialService.setAccessible(true);
            bound = socialService.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // The bound service is compared by identity with this static object; any other bound class
        // is reported by its simple name instead.
        mominis.gameconsole.services.j.Service service = mominis.gameconsole.services.j.service;
        System.out.println("social service bound: " + (bound == null ? "none" : bound == service ? "console service, connected "
                + service.connected + ", reports " + service.reports + ", scores " + service.scores : bound.getClass().getSimpleName()));
        shownAndDrawn();
    }

    /** The screens shown over the game, each with its selected child, and the last frame's draws. */
    private void shownAndDrawn() {
        System.out.println("shown screens: " + screens().size());
        for (Object shown : screens()) {
            ItemGroup group = (ItemGroup) shown;
            System.out.println("  ItemGroup at " + group.getX() + "," + group.getY() + " size " + group.getWidth() + "x" + group.getHeight()
                    + ", selected child " + java.util.Arrays.asList(buttons.get(group)).indexOf(group.getSelectedChild()));
        }
        System.out.println("last frame draws:");
        for (String draw : Renderer.lastFrame()) {
            System.out.println("  " + draw);
        }
    }
}
