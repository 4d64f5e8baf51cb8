/*
 * Checks the two purchase screens offline, where IabHelper.storeAnswersPaid decides whether the
 * store reports a purchase as paid. Each test builds a screen and buys the first product through
 * the shared helper, then checks the toast and which buttons are enabled. The flag is static, so
 * one test setting it true would leak into later tests without the reset after each test.
 */
package zenrarex.com.inappbilling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zenrarex.com.inappbilling.util.IabHelper;
import zenrarex.com.tmfilemanager.R;

/** Both purchase screens answer unpaid here (no Play Store). */
@RunWith(RobolectricTestRunner.class)
public class LocalInAppBillingTest {

    @After
    public void unpaid() {
        // Runs after every test so the paid answer set by
        // paidPurchaseIsConsumedAndCanBeBoughtAgain never carries into the next test.
        IabHelper.storeAnswersPaid = false;
    }

    /**
     * Clicks buy, picks the entry with id sort_by_name in the newest dialog, then idles the main
     * looper so posted billing callbacks and toasts run before the caller asserts.
     */
    private void buyFirstProduct(android.app.Activity activity) {
        activity.findViewById(R.id.buyButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.sort_by_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anjlabScreenAnswersUnpaid() {
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        buyFirstProduct(activity);
        // An unpaid answer shows a toast with "Handle error" and leaves the buy button enabled for
        // another try.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Handle error"));
        assertTrue(((Button) activity.findViewById(R.id.buyButton)).isEnabled());
        // The anjlab processor has no Play Store to ask: nothing is purchased and buying is refused.
        activity.purchaseProduct(InAppBillingActivity.ITEM_SKU);
        assertFalse(ShadowToast.getTextOfLatestToast().contains("onProductPurchased"));
        // The title bar's left button closes the screen.
        activity.findViewById(R.id.title_left_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testScreenAnswersUnpaid() {
        TestInAppBillingActivity activity = Robolectric.buildActivity(TestInAppBillingActivity.class).setup().get();
        buyFirstProduct(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Handle error"));
        assertTrue(((Button) activity.findViewById(R.id.buyButton)).isEnabled());
        // Without a paid answer the clickButton stays disabled, so nothing can be consumed.
        assertFalse(((Button) activity.findViewById(R.id.clickButton)).isEnabled());
    }

    @Test
    public void paidPurchaseIsConsumedAndCanBeBoughtAgain() {
        // Must be set before the activity is built so its purchase flow sees the store answer
        // paid.
        IabHelper.storeAnswersPaid = true;
        TestInAppBillingActivity activity = Robolectric.buildActivity(TestInAppBillingActivity.class).setup().get();
        buyFirstProduct(activity);
        // After a paid purchase buying is locked and clickButton unlocked; clicking it consumes
        // the item and re-enables buying.
        assertFalse(((Button) activity.findViewById(R.id.buyButton)).isEnabled());
        assertTrue(((Button) activity.findViewById(R.id.clickButton)).isEnabled());
        activity.findViewById(R.id.clickButton).performClick();
        assertTrue(((Button) activity.findViewById(R.id.buyButton)).isEnabled());
    }
}
