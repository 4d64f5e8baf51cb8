/*
 * Base for the Robolectric tests in this package. Before each test it starts a JmfServer in a
 * fresh temporary directory, points JMF_RestfulAdapter at it and clears static sign-in, team and
 * navigation state, because statics would otherwise carry over between tests in one JVM. It also
 * grants permissions so that no runtime prompts appear. The static helpers wait on the main
 * looper, check toasts, dump visible text and open the next started activity.
 */
package zenrarex.com.tmfilemanager.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jmfserver.JmfServer;
import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.fagment.MultiFragment;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server for each test and resets the sign-in state the app keeps in statics. */
public abstract class StartTestBase {
    /**
     * A new server is started before each test and stopped after it.
     */
    protected JmfServer server;

    @Before
    public void startServer() throws Exception {
        server = JmfServer.start(Files.createTempDirectory("jmf-start").toFile());
        // JMF_SERVER is static, so every request the app code makes goes to this test's server.
        JMF_RestfulAdapter.JMF_SERVER = server.url();
        LoginActivity.mLoginToken = "";
        LoginActivity.mUserEmail = "";
        LoginActivity.mUserName = "";
        LoginActivity.mUserItem = null;
        // A null team list makes team screens load from the server again.
        MultiFragment.teamItams = null;
        MainActivity.path = null;
        MyApplication.MAIN_TAB_CURRENT_MODE = -1;
        Application app = RuntimeEnvironment.getApplication();
        // Granting storage, account, location and notification-policy permissions up front keeps
        // activities from stopping at permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until cond holds, while network threads answer. */
    public static void waitFor(BooleanSupplier cond, long timeoutMs) {
        // The deadline uses the wall clock, not the looper clock, because network answers arrive
        // on real threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            // A condition that is already true returns without this check, so a timeout fails only
            // after at least one wait.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper clock ahead by 50 ms and runs the tasks that are due, so
            // delayed posts also fire. The 10 ms sleep lets network threads progress. With 5000
            // ms, at most about 500 rounds run, which moves the looper clock up to about 25 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is wrapped as unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the step that satisfied the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean toastShown(String text) {
        // ShadowToast matches any toast shown since its last reset, not only the latest one.
        return ShadowToast.showedToast(text);
    }

    /** The visible text of a screen, one line per view, toolbar title first. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof Toolbar && ((Toolbar) v).getTitle() != null)
            sb.append("[title] ").append(((Toolbar) v).getTitle()).append('\n');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        // Children are visited depth-first in child order, so lines follow the layout order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The activity that the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is consumed, so a second call sees the next one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // Passing the intent gives the new activity the extras that its starter set.
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().visible().get();
    }

}
