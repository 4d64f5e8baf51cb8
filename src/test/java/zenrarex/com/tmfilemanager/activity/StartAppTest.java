/*
 * Runs the app from its manifest launch intent and drives the intro screen through its paths: the
 * Start button, auto-login from a saved token, an unusable server address, a dropped token when
 * auto-login is off, the path and NO_ACTION extras, and the one-at-a-time permission chain. State
 * is shared through preferences, static fields on LoginActivity, JMF_RestfulAdapter.JMF_SERVER and
 * the inherited test server. The first test also renders the main screen to a PNG file.
 */
package zenrarex.com.tmfilemanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.network.JMF_RestfulAdapter;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts as Android starts it: the manifest's application, its launcher activity
 * (the intro), then the Start button opens the main screen. Run alone it is the way to start the
 * app here: it prints what the main screen shows and saves it to target/screenshots/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends StartTestBase {

    /**
     * Resolves the launcher activity from the package manager instead of naming IntroActivity, so
     * the test follows whatever the manifest declares; visible() attaches the window so views can
     * be shown and drawn.
     */
    Activity launch(Intent extras) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null argument launches with the plain launcher intent; otherwise its extras are merged
        // in.
        if (extras != null)
            launcher.putExtras(extras);
        // asSubclass throws if the launch component is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().visible().get();
    }

    @Test
    public void startButtonOpensTheMainScreen() throws Exception {
        Activity intro = launch(null);
        assertTrue(intro instanceof IntroActivity);
        Button start = intro.findViewById(R.id.button_start);
        // Start only becomes visible once the intro is done with its work, so the test polls for
        // up to 10 seconds.
        waitFor(() -> start.getVisibility() == View.VISIBLE, 10000);
        start.performClick();
        waitFor(intro::isFinishing, 2000);

        MainActivity main = next(intro, MainActivity.class);
        String text = screenText(main);
        System.out.println("=== main screen ===\n" + text);
        assertTrue(text, text.contains(main.getString(R.string.main_menu)));

        View root = main.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's density of 2.
        int w = 720, h = 1280;
        // Measuring and laying out the decor view at an exact size gives every view a frame, so
        // draw fills the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start-main.png");
        // Creates target/screenshots when absent; opening the stream would fail without the
        // folder.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect; compress returns
            // false if writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    @Test
    public void autoLoginSignsInFromTheIntro() throws Exception {
        // addUser returns the raw token; the app stores it with the "Bearer " prefix under the
        // auto_login and access_token keys.
        String token = server.addUser("auto@example.com", "secret1", "Auto");
        PreferenceHelper.putBoolean("auto_login", true);
        PreferenceHelper.putString("access_token", "Bearer " + token);

        Activity intro = launch(null);
        waitFor(() -> intro.findViewById(R.id.button_start).getVisibility() == View.VISIBLE, 10000);
        // With auto-login on, the intro fills the static user fields from the server before Start
        // appears.
        assertEquals("auto@example.com", LoginActivity.mUserEmail);
        assertEquals("Bearer " + token, LoginActivity.mLoginToken);
        assertEquals("Auto", LoginActivity.mUserItem.getName());
    }

    @Test
    public void anUnusableServerAddressStillShowsStart() throws Exception {
        PreferenceHelper.putBoolean("auto_login", true);
        PreferenceHelper.putString("access_token", "Bearer x");
        // An address that cannot be used must not block the intro: Start still has to appear
        // within the wait.
        JMF_RestfulAdapter.JMF_SERVER = "not a server";
        Activity intro = launch(null);
        waitFor(() -> intro.findViewById(R.id.button_start).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void withoutAutoLoginTheSavedTokenIsDropped() throws Exception {
        String token = server.addUser("manual@example.com", "secret1", "Manual");
        PreferenceHelper.putBoolean("auto_login", false);
        PreferenceHelper.putString("access_token", "Bearer " + token);

        launch(null);
        // The "x" default tells an absent key from one reset to an empty string, so this proves
        // the token was cleared, not just never saved.
        assertEquals("", LoginActivity.mLoginToken);
        assertEquals("", PreferenceHelper.getString("access_token", "x"));
    }

    @Test
    public void pathExtraSkipsTheIntroAndNoActionOnlyCloses() throws Exception {
        // A path extra makes the intro finish at once and pass the path to MainActivity's static
        // field.
        Intent extras = new Intent().putExtra("path", "/sdcard/Download");
        Activity intro = launch(extras);
        waitFor(intro::isFinishing, 2000);
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/Download", MainActivity.path);

        // NO_ACTION makes the launcher finish without starting any activity, so no started intent
        // is recorded.
        Activity closed = launch(new Intent().putExtra("NO_ACTION", true));
        assertTrue(closed.isFinishing());
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void permissionsAreAskedOneAtATimeUpToTheNotificationSettings() throws Exception {
        // The intro must ask for these in this order, one per request; each grant plus its
        // callback triggers the next request.
        String[] chain = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(chain);
        // Denied separately so that, after the three runtime grants, the intro falls through to
        // the notification policy settings screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        Activity intro = launch(null);
        for (String permission : chain) {
            ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            // The shadow grant comes before the callback so the intro's own permission check sees
            // it granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        ShadowActivity.IntentForResult settings = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        // The result code is CANCELED, yet the access is already granted in the shadow, and the
        // intro goes on to show Start.
        shadowOf(intro).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        Button start = intro.findViewById(R.id.button_start);
        waitFor(() -> start.getVisibility() == View.VISIBLE, 10000);
        start.performClick();
        waitFor(intro::isFinishing, 2000);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
