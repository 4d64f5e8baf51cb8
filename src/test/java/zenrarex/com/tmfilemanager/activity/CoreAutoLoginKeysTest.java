package zenrarex.com.tmfilemanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.common.Common;
import zenrarex.com.tmfilemanager.utils.PreferenceHelper;

/** What an email login stores is what the intro's auto-login reads on the next start. */
@RunWith(RobolectricTestRunner.class)
public class CoreAutoLoginKeysTest extends StartTestBase {

    @Test
    public void loginTokenIsReadBackByTheIntro() throws Exception {
        server.addUser("alice@example.com", "secret1", "Alice");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing, 30000);

        String token = LoginActivity.mLoginToken;
        assertTrue(token.startsWith("Bearer "));
        assertTrue(PreferenceHelper.getBoolean(Common.PREF_AUTO_LOGIN, false));
        // the first login with the box checked keeps the password too
        assertFalse(PreferenceHelper.getString(Common.PREF_ACCESS_PASSWORD, "").isEmpty());

        // next start of the app: nothing in memory, only the preferences
        LoginActivity.mLoginToken = "";
        LoginActivity.mUserItem = null;
        LoginActivity.mUserName = null;
        Robolectric.buildActivity(IntroActivity.class).setup();
        waitFor(() -> LoginActivity.mUserItem != null, 30000);

        assertEquals(token, LoginActivity.mLoginToken);
        assertEquals("alice@example.com", LoginActivity.mUserItem.getEmail());
        assertEquals("Alice", LoginActivity.mUserName);
        // the server's date is shown in the app's pattern
        assertTrue(LoginActivity.mUserItem.getRegdate().matches("\\d{4}\\. \\d{2}\\. \\d{2}\\. \\d{2}:\\d{2}"));
    }
}
