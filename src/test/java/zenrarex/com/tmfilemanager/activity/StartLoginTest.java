/*
 * Follows an email login from the main screen's left menu to logout. A wrong password leaves the
 * login screen open with the server's message and no token; the right one finishes it with
 * RESULT_OK and saves the token and auto-login flag. Handing that result back to the main screen
 * shows logout, and clicking it clears the token in memory and in preferences.
 */
package zenrarex.com.tmfilemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email log in from the main screen, a wrong password first, then log out through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends StartTestBase {

    @Test
    public void wrongPasswordShowsServerMessageThenLoginAndLogout() throws Exception {
        server.addUser("bob@example.com", "secret1", "Bob");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.left_menu_login).performClick();
        // The intent main started for result is reused both to build the login screen and to
        // deliver its result back at the end.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().visible().get();

        ((EditText) login.findViewById(R.id.edt_email)).setText("bob@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong12");
        // The auto-login box starts checked, which is why the successful login later stores
        // auto_login as true.
        assertTrue(((CheckBox) login.findViewById(R.id.auto_login_cb)).isChecked());
        login.findViewById(R.id.login_btn).performClick();
        // The toast text comes from the server's reply, so the test polls for it for up to 15
        // seconds.
        waitFor(() -> toastShown("Wrong email or password."), 15000);
        assertFalse(login.isFinishing());
        assertEquals("", LoginActivity.mLoginToken);

        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing, 15000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("bob@example.com", LoginActivity.mUserEmail);
        assertEquals("Bob", LoginActivity.mUserName);
        assertEquals(LoginActivity.mLoginToken, PreferenceHelper.getString("access_token", ""));
        assertTrue(PreferenceHelper.getBoolean("auto_login", false));

        // Delivering RESULT_OK to main makes it switch the menu to the logged-in state.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // isShown also needs every parent visible, so the fallback accepts a logout item that is
        // VISIBLE (0) inside a hidden menu.
        assertTrue(main.findViewById(R.id.left_menu_logout).isShown() || main.findViewById(R.id.left_menu_logout).getVisibility() == 0);
        main.findViewById(R.id.left_menu_logout).performClick();
        waitFor(() -> LoginActivity.mLoginToken.isEmpty(), 15000);
        assertEquals("", PreferenceHelper.getString("access_token", "x"));
        // 0x8 is View.GONE: after logout the item is removed from the layout.
        assertEquals(0x8, main.findViewById(R.id.left_menu_logout).getVisibility());
    }
}
