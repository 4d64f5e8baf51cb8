// Stand-in for IabHelper of Google's in-app billing sample (not served). There is no Play Store here:
// every call answers "billing unavailable", so nothing is ever paid. Only a test may set
// storeAnswersPaid (code in the tests), and then purchases succeed and are kept in memory.
package zenrarex.com.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Set only by tests: the store answers as if it were there and the purchase paid. */
    public static boolean storeAnswersPaid = false;
    static final Inventory sOwned = new Inventory();

    Context mContext;
    String mSignatureBase64;
    int mRequestCode = -1;
    boolean mDisposed = false;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    private IabResult answer(String okMessage) {
        if (storeAnswersPaid) return new IabResult(BILLING_RESPONSE_RESULT_OK, okMessage);
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) listener.onIabSetupFinished(answer("Setup successful."));
    }

    /**
     * The listener is called at once and no purchase screen opens, whereas the sample helper
     * starts the Play purchase activity and reports the result later through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        IabResult result = answer("Success");
        Purchase purchase = null;
        if (result.isSuccess()) {
            purchase = new Purchase(sku, extraData);
            sOwned.addPurchase(purchase);
        }
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    /**
     * Only the request code is compared; resultCode and data are ignored, unlike the sample
     * helper, which parses and verifies the returned purchase here and then calls the purchase
     * listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == mRequestCode;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        IabResult result = answer("Inventory refresh successful.");
        if (listener != null) listener.onQueryInventoryFinished(result, result.isSuccess() ? sOwned : null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result = answer("Successful consume of sku " + (purchase == null ? null : purchase.getSku()));
        if (result.isSuccess() && (purchase == null || sOwned.mPurchaseMap.remove(purchase.getSku()) == null)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
        }
        if (listener != null) listener.onConsumeFinished(purchase, result);
    }

    public void dispose() {
        mDisposed = true;
        mContext = null;
    }
}
