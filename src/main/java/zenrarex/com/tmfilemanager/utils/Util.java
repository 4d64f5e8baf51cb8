/*
 * Static helpers for three small UI chores: showing a toast, checking an e-mail address against
 * the platform's pattern, and hiding the soft keyboard.
 */
package zenrarex.com.tmfilemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Util {

    private Util() {
    }

    /** Shows a toast; isLong keeps it on screen longer. */
    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Null gives false, and surrounding spaces are trimmed before the match, so an address typed
     * with a trailing space still passes.
     */
    public static boolean emailvalidate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static void hideKeyBoard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // does nothing.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
