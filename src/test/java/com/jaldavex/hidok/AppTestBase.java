package com.jaldavex.hidok;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavex.hidok.entity.User;
import com.jaldavex.hidok.helper.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;

import stub.ShadowGoogleApiAvailability;
import stub.ShadowWorkerThreadFilter;
import stub.StubServer;

/**
 * Runs each test against a fresh stub server, with Play services present on the device and
 * filters on their own thread. The JDK's own TLS talks to the stub, so Robolectric does not
 * install Conscrypt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowWorkerThreadFilter.class},
        instrumentedPackages = "com.google.android.gms.common")
public abstract class AppTestBase {

    public static final String EMAIL = "budi@example.com";

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        // ButterKnife lets one click through per main-looper turn and re-enables clicks with a
        // message; Robolectric drops that message when a test ends, so a new test starts enabled.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Runs the main looper (where Volley delivers) until the condition holds or 10 s pass. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** The session a sign-in leaves behind. */
    public static void signedIn() {
        User user = new User();
        user.setEmail(EMAIL);
        user.setFirstName("Budi");
        user.setLastName("Santoso");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setUser(user);
        session.setLogin(true);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All text shown under the view, for assertions on what a user reads. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
