// Stand-in for the console service library, which cannot be had. It keeps its state in memory.
// The system property console.service=connected makes it answer; otherwise (the default) it is
// absent and the caller binds its own store.
package mominis.gameconsole.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Connects to and disconnects from the console service.
 */
public class j {
    /** Intent extra that carries the console's id for the game. */
    public static final String EXTRA_ID = "console.id";

    /** When set, every call on the service throws i. */
    public static boolean fail = false;

    /** The last service handed out, kept after it disconnects so its state can be read. */
    public static Service service = null;

    private static Handler handler;
    private static Runnable pending;

    /**
     * Starts connecting. Returns true when the service is there: callback.a(service) then comes
     * later on the main thread. Returns false when it is absent.
     */
    public static boolean a(Context context, final a_2 callback) {
        if (!"connected".equals(System.getProperty("console.service"))) {
            return false;
        }
        final Service s = new Service();
        service = s;
        handler = new Handler(Looper.getMainLooper());
        pending = new Runnable() {
            public void run() {
                pending = null;
                callback.a(s);
            }
        };
        handler.post(pending);
        return true;
    }

    /** Disconnects; a connection still pending is dropped. */
    public static void a(Context context) {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        if (service != null) {
            service.connected = false;
        }
    }

    /** The connected service: reports, friends and scores live in these fields. */
    public static class Service implements h {
        public boolean connected = true;
        public String id;
        public final Vector reports = new Vector();
        public final Set friends = new HashSet();
        public final Map scores = new HashMap();

        private void check() throws i {
            if (fail || !connected) {
                throw new i(fail ? "Service failed" : "Service not connected");
            }
        }

        public void a() throws i {
            check();
            connected = false;
        }

        public String a(Intent intent) throws i {
            check();
            return intent == null ? null : intent.getStringExtra(EXTRA_ID);
        }

        public void a(String name) throws i {
            check();
            reports.addElement(name);
        }

        public boolean b(String name) throws i {
            check();
            return reports.contains(name);
        }

        public boolean c(String name) throws i {
            check();
            return friends.contains(name);
        }

        public void d(String id) throws i {
            check();
            this.id = id;
        }

        public float e(String key) throws i, k {
            check();
            Float value = (Float) scores.get(key);
            if (value == null) {
                throw new k("The given key was not found: " + key);
            }
            return value.floatValue();
        }

        public void a(String key, float value) throws i {
            check();
            scores.put(key, Float.valueOf(value));
        }
    }
}
