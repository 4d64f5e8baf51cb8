/*
 * Runs a purchase screen that sells in-app products through two billing clients built from the
 * same public key: an IabHelper and a BillingProcessor. Through the helper, the Buy button opens a
 * three-SKU picker whose choices launch a purchase flow. The result comes back through
 * onActivityResult, and a successful purchase of ITEM_SKU triggers an inventory query and then a
 * consume, with each step reported by a listener that toasts and logs. Once the BillingProcessor
 * reports it is ready, a second copy of the picker sends choices through purchaseProduct instead.
 * buyButton and clickButton trade enabled states as a purchase is consumed and then acknowledged.
 */
package zenrarex.com.inappbilling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;

import zenrarex.com.inappbilling.util.IabHelper;
import zenrarex.com.inappbilling.util.IabResult;
import zenrarex.com.inappbilling.util.Inventory;
import zenrarex.com.inappbilling.util.Purchase;
import zenrarex.com.tmfilemanager.R;

/**
 * Implements IBillingHandler so the BillingProcessor created in onCreate can call
 * onBillingInitialized, onProductPurchased, onPurchaseHistoryRestored and onBillingError back on
 * this activity.
 */
public class InAppBillingActivity extends Activity implements BillingProcessor.IBillingHandler {
    /**
     * Same tag string as TestInAppBillingActivity, so logs from both screens can be filtered
     * together.
     */
    private static final String TAG = "zenrarex.com.inappbilling";

    private BillingProcessor bp;

    public static ArrayList<SkuDetails> products;

    // [개발자 별로 설정필요] 구글플레이 스토어에서 생성한 상품의 ID
    // [Developers should be set] The ID of the product created in Google Play Store
    static final String ITEM_SKU = "android.test.purchased"; // for Testing

    /**
     * Builds both billing clients. The BillingProcessor later calls onBillingInitialized, which
     * opens the picker by itself, while the helper's setup result is only logged.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_billing);
        findViewById(R.id.title_left_btn).setOnClickListener(v -> finish());

        // Initiate in-app with the used key
        bp = new BillingProcessor(this, base64EncodedPublicKey, this);
        buyButton = (Button) findViewById(R.id.buyButton);
        clickButton = (Button) findViewById(R.id.clickButton);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(result -> Log.d(TAG, "@INAPP In-app Billing setup: " + result));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases both clients created in onCreate. mHelper is set to null after dispose so the null
     * check in onActivityResult skips it from then on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        bp.release();
    }

    /**
     * Call the below method in the click action of the Buy Button
     */
    public void buyClick(View view) {
        // Purchases started from this picker go through mHelper rather than the BillingProcessor.
        dialogSelectSKU();
    }

    /**
     * Holds the most recently created picker and is shared by dialogSelectSKU and
     * onBillingInitialized; each row's click dismisses whatever dialog this field holds at the
     * moment of the click.
     */
    Dialog mDialog;
    /**
     * Inflates the sort-dialog layout and reuses its three rows (name, extension, date) as SKU
     * choices. Each row's label shows a SKU, and its click dismisses the dialog and launches the
     * helper purchase flow for that SKU with request code 10001 and mPurchaseFinishedListener.
     */
    public void dialogSelectSKU() {
        mDialog = new Dialog(InAppBillingActivity.this, R.style.Theme_TransparentBackground);
        LayoutInflater lif = LayoutInflater.from(InAppBillingActivity.this);
        View view = lif.inflate(R.layout.dialog_select_sort, null, false);
        LinearLayout menuDialogSortByName = (LinearLayout) view.findViewById(R.id.sort_by_name);
        TextView menuDialogSortByNameTxt = (TextView) view.findViewById(R.id.sort_by_name_txt);
        menuDialogSortByNameTxt.setText(ITEM_SKU);
        menuDialogSortByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null)
                    mDialog.dismiss();
                mHelper.launchPurchaseFlow(InAppBillingActivity.this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
            }
        });
        LinearLayout menuDialogSortByExt = (LinearLayout) view.findViewById(R.id.sort_by_extension);
        TextView menuDialogSortByExtTxt = (TextView) view.findViewById(R.id.sort_by_extension_txt);
        menuDialogSortByExtTxt.setText("android.test.canceled");
        menuDialogSortByExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null)
                    mDialog.dismiss();
                mHelper.launchPurchaseFlow(InAppBillingActivity.this, "android.test.canceled", 10001, mPurchaseFinishedListener, "mypurchasetoken");
            }
        });
        LinearLayout menuDialogSortByDate = (LinearLayout) view.findViewById(R.id.sort_by_date);
        TextView menuDialogSortByDateTxt = (TextView) view.findViewById(R.id.sort_by_date_txt);
        menuDialogSortByDateTxt.setText("zenrarex.com.tmfilemanager_billing_base");
        menuDialogSortByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null)
                    mDialog.dismiss();
                mHelper.launchPurchaseFlow(InAppBillingActivity.this, "zenrarex.com.tmfilemanager_billing_base", 10001, mPurchaseFinishedListener, "mypurchasetoken");
            }
        });
        mDialog.setContentView(view);
        mDialog.show();
    }

    // 실수로 결제했거나 결제 성공 후 앱에서 처리할 로직이 존재하는 상황등에서 결제 한 상품을 소모시키고 다시 해당 상품을 재 구매 가능한 상태로 만듭니다.
    public void consumeItem() {
        Log.d(TAG, "consumeItem");
        // Consumption takes two asynchronous steps: this inventory query reports to
        // mReceivedInventoryListener, which then asks the helper to consume the ITEM_SKU purchase.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * Resets the pair after a consumed purchase is acknowledged. clickButton, enabled by
     * mConsumeFinishedListener, is turned off, and buyButton, disabled by
     * mPurchaseFinishedListener, is turned back on.
     */
    public void buttonClicked (View view) {
        clickButton.setEnabled(false);
        buyButton.setEnabled(true);
    }

    private Button buyButton;
    private Button clickButton;

    /**
     * Helper purchase flows return here. The helper gets the result first, and only results it
     * does not claim reach the default handling; every call toasts and logs both codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast.makeText(this, "@INAPP onActivityResult   requestCode=> " + requestCode + ", resultCode=> " + resultCode, Toast.LENGTH_SHORT).show();
        Log.d(TAG, "@INAPP onActivityResult   requestCode=> " + requestCode + ", resultCode=> " + resultCode);
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // On success, only the ITEM_SKU purchase in the inventory is consumed; other owned items
        // are left as they are.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                // Handle failure
                String tempStr = "@INAPP mReceivedInventoryListener   Handle failure result.getMessage()=> " + result.getMessage() + ", result.getResponse()=> " + result.getResponse();
                Toast.makeText(InAppBillingActivity.this, tempStr, Toast.LENGTH_SHORT).show();
                Log.d(TAG, tempStr);
            } else {
                Toast.makeText(InAppBillingActivity.this, "@INAPP mReceivedInventoryListener   Handle OK", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "@INAPP mReceivedInventoryListener   Handle OK");
                mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), mConsumeFinishedListener);
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failure is reported and stops here. On success, only ITEM_SKU starts consumption and
        // disables buyButton; a successful purchase of either other picker SKU matches neither
        // branch and changes nothing.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                String tempStr = "@INAPP mPurchaseFinishedListener   Handle error result.getMessage()=> " + result.getMessage() + ", result.getResponse()=> " + result.getResponse();
                Log.d(TAG, tempStr);
                Toast.makeText(InAppBillingActivity.this, tempStr, Toast.LENGTH_SHORT).show();
                return;
            } else if (purchase.getSku().equals(ITEM_SKU)) {
                // consume the item and update the UI
                Toast.makeText(InAppBillingActivity.this, "@INAPP mPurchaseFinishedListener   Handle OK", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "@INAPP mPurchaseFinishedListener   Handle OK");
                consumeItem();
                // buyButton is disabled at once, before the asynchronous consume finishes, and it
                // is re-enabled only through buttonClicked.
                buyButton.setEnabled(false);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // clickButton is enabled only when the consume succeeds; on failure, buyButton stays
        // disabled from the purchase callback.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Toast.makeText(InAppBillingActivity.this, "@INAPP mConsumeFinishedListener   Handle OK", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "@INAPP mConsumeFinishedListener   Handle OK");
                clickButton.setEnabled(true);
            } else {
                String tempStr = "@INAPP mConsumeFinishedListener   Handle error result.getMessage()=> " + result.getMessage() + ", result.getResponse()=> " + result.getResponse();
                Toast.makeText(InAppBillingActivity.this, tempStr, Toast.LENGTH_SHORT).show();
                Log.d(TAG, tempStr);
            }
        }
    };

    /**
     * Created in onCreate, then disposed and set to null in onDestroy.
     */
    IabHelper mHelper;
    // [개발자 별로 설정필요] 구글플레이에서 개발자계정 등록시 발급 받은 라이센스키 (base64EncodedPublicKey)
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * 외부의 명령에 의해 결제 요청을 할경우 이 함수를 사용한다
     */
    public void purchaseProduct(String productId) {
        // If the BillingProcessor already records the product as purchased, it is consumed first
        // so it can be bought again. The purchase is then started whether or not it was owned.
        boolean isPurchased = bp.isPurchased(productId);
        if (isPurchased) {
            bp.consumePurchase(productId);
        }
        bp.purchase(this, productId);
    }

    /**
     * Called once the BillingProcessor is ready; shows the SKU picker.
     */
    @Override
    public void onBillingInitialized() {
        // Builds the same three-row picker as dialogSelectSKU, but its rows call purchaseProduct,
        // so these purchases report back through onProductPurchased or onBillingError. No button
        // press is needed to show it.
        mDialog = new Dialog(InAppBillingActivity.this, R.style.Theme_TransparentBackground);
        LayoutInflater lif = LayoutInflater.from(InAppBillingActivity.this);
        View view = lif.inflate(R.layout.dialog_select_sort, null, false);
        LinearLayout menuDialogSortByName = (LinearLayout) view.findViewById(R.id.sort_by_name);
        TextView menuDialogSortByNameTxt = (TextView) view.findViewById(R.id.sort_by_name_txt);
        menuDialogSortByNameTxt.setText(ITEM_SKU);
        menuDialogSortByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null)
                    mDialog.dismiss();
                purchaseProduct(ITEM_SKU);
            }
        });
        LinearLayout menuDialogSortByExt = (LinearLayout) view.findViewById(R.id.sort_by_extension);
        TextView menuDialogSortByExtTxt = (TextView) view.findViewById(R.id.sort_by_extension_txt);
        menuDialogSortByExtTxt.setText("android.test.canceled");
        menuDialogSortByExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null)
                    mDialog.dismiss();
                purchaseProduct("android.test.canceled");
            }
        });
        LinearLayout menuDialogSortByDate = (LinearLayout) view.findViewById(R.id.sort_by_date);
        TextView menuDialogSortByDateTxt = (TextView) view.findViewById(R.id.sort_by_date_txt);
        menuDialogSortByDateTxt.setText("zenrarex.com.tmfilemanager_billing_base");
        menuDialogSortByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null)
                    mDialog.dismiss();
                purchaseProduct("zenrarex.com.tmfilemanager_billing_base");
            }
        });
        mDialog.setContentView(view);
        mDialog.show();
    }
    /**
     * Looks up the listing details for the bought product and toasts its title together with the
     * product ID.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        SkuDetails sku = bp.getPurchaseListingDetails(productId);
        Toast.makeText(this, sku.title + "onProductPurchased, productId=> " + productId, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onPurchaseHistoryRestored() {
        // TODO: 구매된 상품에 대한 정보를 받아 복구할 수 있는 처리로직 삽입.
    }
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Error code 1 gets no toast; any other code is shown along with the nullable throwable.
        if (errorCode != 1) {
            Toast.makeText(this, "onBillingError (" + errorCode + "), error.toString() => " + error, Toast.LENGTH_SHORT).show();
        }
    }
}
