/*
 * Tests LoginActivity's Facebook and Google buttons with accounts preset in LoginManager and
 * GoogleSignIn. Each test waits until the activity finishes with RESULT_OK, then checks the static
 * user fields. The Facebook path completes without any activity result. The Google path starts a
 * sign-in activity, whose result the test delivers by hand.
 */
package zenrarex.com.tmfilemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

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

/** Facebook and Google sign-in (stand-in accounts) end signed in through POST oauth. */
@RunWith(RobolectricTestRunner.class)
public class StartSocialLoginTest extends StartTestBase {

    @Test
    public void facebookSignIn() {
        LoginManager.setStandInAccount("fb-1", "Fay", "fay@example.com", "fb-token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText("earlier@example.com");
        login.findViewById(R.id.layout_login_fb).performClick();
        waitFor(login::isFinishing, 15000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("fay@example.com", LoginActivity.mUserItem.getEmail());
        assertEquals("fay@example.com", LoginActivity.mUserEmail);
        assertEquals("Fay", LoginActivity.mUserName);
        // The provider used is saved in preferences under access_provider_type.
        assertEquals("facebook", PreferenceHelper.getString("access_provider_type", ""));
    }

    @Test
    public void googleSignIn() {
        GoogleSignIn.setStandInAccount(new GoogleSignInAccount("g-1", "gus@example.com", "Gus", "g-id-token"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        login.findViewById(R.id.layout_login_google).performClick();
        // The Google button starts an activity for result. The test answers it with OK and an
        // empty intent, so the account comes from the preset one.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitFor(login::isFinishing, 15000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("gus@example.com", LoginActivity.mUserItem.getEmail());
        assertFalse(LoginActivity.mLoginToken.isEmpty());
        // After sign-in, GoogleSignIn reports a last signed-in account.
        assertTrue(GoogleSignIn.getLastSignedInAccount(login) != null);
    }
}
