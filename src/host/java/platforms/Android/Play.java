package platforms.Android;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.GameScreen;
import app.World;
import app.core.Board;
import app.core.EntityFactory;
import app.effects.EventScheduler;

import java.time.Duration;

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
 * | back | menu | pause | resume | restart. Coordinates are device pixels of the 480 x 800 surface.
 */
@RunWith(RobolectricTestRunner.class)
public final class Play {
    static final int WIDTH = 480, HEIGHT = 800;
    private ActivityController<SolonGame> controller;
    private GameView view;
    private long downTime;

    /** Launches SolonGame with its surface created and sized; returns its view. */
    public static GameView launch(ActivityController<SolonGame> controller) {
        controller.setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GameView view = (GameView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
        }
        return view;
    }

    @Test
    public void play() {
        controller = Robolectric.buildActivity(SolonGame.class);
        view = launch(controller);
        System.out.println("started: state " + GameScreen.getInstance().currentState);
        String script = System.getProperty("play", "run 500");
        for (String command : script.split(";")) {
            String[] w = command.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + command.trim());
            give(w);
        }
        account();
    }

    private int arg(String[] w, int i, int otherwise) {
        return i < w.length ? Integer.parseInt(w[i]) : otherwise;
    }

    private void give(String[] w) {
        switch (w[0]) {
            case "run": idle(arg(w, 1, 500)); break;
            case "tap": touch(MotionEvent.ACTION_DOWN, w, 0); idle(100); touch(MotionEvent.ACTION_UP, w, 0); idle(100); break;
            case "down": touch(MotionEvent.ACTION_DOWN, w, 0); break;
            case "move": touch(MotionEvent.ACTION_MOVE, w, 0); break;
            case "up": touch(MotionEvent.ACTION_UP, w, 0); break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, new String[] { "", w[1], w[2], w.length > 5 ? w[5] : "0" }, 0);
                idle(100);
                for (int s = 1; s <= 4; s++) {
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
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "restart": restart(); break;
            default: System.out.println("  unknown command");
        }
    }

    /**
     * The process ends and the game starts again: the activity is destroyed, the services' start
     * guard goes back to a new process's value, and SolonGame is launched anew. Files stay.
     */
    private void restart() {
        controller.pause().stop().destroy();
        try {
            java.lang.reflect.Field initialized = app.ServiceLocator.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        controller = Robolectric.buildActivity(SolonGame.class);
        view = launch(controller);
    }

    private void idle(int ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void key(int code) {
        System.out.println("  consumed: " + view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        idle(100);
    }

    /** A touch of pointer ID at (X, Y); a second finger is sent as a pointer action. */
    private void touch(int action, String[] w, int unused) {
        int id = arg(w, 3, 0);
        long now = android.os.SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].id = id;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].x = arg(w, 1, 0);
        coords[0].y = arg(w, 2, 0);
        MotionEvent event = MotionEvent.obtain(downTime, now, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private void account() {
        GameScreen game = GameScreen.getInstance();
        World world = game.context.world;
        System.out.println("== account");
        System.out.println("frames drawn: " + Renderer.frameCount());
        System.out.println("scene state: " + game.currentState + (game.isOnHud() ? " (HUD)" : game.isOnGameplay() ? " (gameplay)" : ""));
        System.out.println("exit requested: " + org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        System.out.println("lasting state: clockOffsets " + java.util.Arrays.toString(app.core.Globals.clockOffsets)
                + " totals " + java.util.Arrays.toString(app.core.Globals.totals));
        System.out.println("live entities: " + world.entities.size());
        for (int i = 0; i < world.entities.size(); i++) {
            EntityFactory e = (EntityFactory) world.entities.elementAt(i);
            StringBuilder codes = new StringBuilder();
            for (short c : e.codes) {
                codes.append(codes.length() == 0 ? "" : ",").append(c);
            }
            System.out.println("  #" + e.id + " codes [" + codes + "]"
                    + (e.bounds == null ? " no box" : " at " + e.bounds.left / 2880 + "," + e.bounds.top / 2880
                    + " size " + e.bounds.width / 2880 + "x" + e.bounds.height / 2880)
                    + " z " + e.z + (e.disabled ? " inactive" : "") + (e.sprite != null ? " sprite" : ""));
        }
        long next = EventScheduler.getInstance().nextTime();
        System.out.println("next timer due in: " + (next == Long.MAX_VALUE ? "none" : next + " ms"));
        StringBuilder signals = new StringBuilder();
        for (int i = 0; i < Board.signals.length; i++) {
            signals.append(' ').append(Board.signals[i]);
        }
        System.out.println("signals:" + signals);
        System.out.println("last script event: anim " + GameScreen.lastScriptEvent + " of #" + GameScreen.lastScriptEntity);
        mominis.gameconsole.services.j.Service service = mominis.gameconsole.services.j.service;
        System.out.println("social service: " + (service == null ? "in memory" : "connected " + service.connected
                + ", reports " + service.reports + ", scores " + service.scores));
        System.out.println("last frame draws:");
        for (String draw : Renderer.lastFrame()) {
            System.out.println("  " + draw);
        }
    }
}
