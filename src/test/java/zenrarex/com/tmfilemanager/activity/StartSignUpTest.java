/*
 * Drives SignUpActivity through its email, verification and password panels against the test
 * server, reading the mailed code back through server.lastCode. Each Next click sends a request,
 * and waitFor pumps the looper until the next panel or a dialog appears. The final checks read the
 * static sign-in fields on LoginActivity.
 */
package zenrarex.com.tmfilemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zenrarex.com.tmfilemanager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up in three steps with the code the server mailed (after one resend), ending signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartSignUpTest extends StartTestBase {

    @Test
    public void signUpWithMailedCodeEndsSignedIn() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().visible().get();
        EditText email = signUp.findViewById(R.id.edit_email);
        email.setText("new@example.com");
        signUp.findViewById(R.id.button_next).performClick();
        // Next with an email asks the server to mail a code, and the verification panel shows once
        // the answer arrives.
        waitFor(() -> signUp.findViewById(R.id.layout_verify).isShown(), 15000);
        assertNotNull(server.lastCode("new@example.com"));
        assertTrue(toastShown("A code was sent to new@example.com."));

        signUp.findViewById(R.id.button_resend).performClick();
        // Resend raises a dialog with an OK button after the server answers, and clicking OK
        // dismisses it.
        waitFor(() -> okDialog() != null, 15000);
        Dialog resent = ShadowDialog.getLatestDialog();
        resent.findViewById(R.id.ok).performClick();

        ((EditText) signUp.findViewById(R.id.edit_verify)).setText(server.lastCode("new@example.com"));
        // The code is read after the resend, so it is the most recently mailed one.
        signUp.findViewById(R.id.button_next).performClick();
        waitFor(() -> signUp.findViewById(R.id.layout_password).isShown(), 15000);
        // The email field is locked once the code is verified.
        assertFalse(email.isEnabled());

        ((EditText) signUp.findViewById(R.id.edit_password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.edit_password_confirm)).setText("SECRET1");
        ((EditText) signUp.findViewById(R.id.edit_name)).setText("Newt");
        // Passwords that differ only in case are refused on the device with a toast, before any
        // request is sent.
        signUp.findViewById(R.id.button_next).performClick();
        assertTrue(toastShown(signUp.getString(R.string.dialog_sign_up_password_not_match)));
        ((EditText) signUp.findViewById(R.id.edit_password_confirm)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.edit_name)).setText("Newt");
        signUp.findViewById(R.id.button_next).performClick();
        // The resend dialog can still be the latest one, so the wait also requires a different
        // dialog.
        waitFor(() -> okDialog() != null && okDialog() != resent, 15000);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        waitFor(signUp::isFinishing, 15000);
        // A finished sign-up returns RESULT_OK and leaves the email, the name and a non-empty
        // token in LoginActivity's statics.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals("new@example.com", LoginActivity.mUserEmail);
        assertEquals("Newt", LoginActivity.mUserName);
        assertFalse(LoginActivity.mLoginToken.isEmpty());
    }

    /** The showing dialog with an OK button (the progress dialog shown before it has none). */
    private static Dialog okDialog() {
        // The latest dialog can be a progress dialog without an OK button, so null is returned
        // until a showing dialog with that button exists.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.ok) != null ? d : null;
    }
}
