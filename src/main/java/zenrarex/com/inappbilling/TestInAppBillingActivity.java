/*
 * Runs a purchase screen that uses only the IabHelper. The Buy button opens a three-SKU picker,
 * each choice launches a helper purchase flow, and the result returns through onActivityResult to
 * the helper. A successful purchase of ITEM_SKU starts an inventory query, whose listener consumes
 * that purchase, and the consume listener enables clickButton. The two buttons alternate:
 * clickButton starts disabled, buyButton is disabled once ITEM_SKU is bought, and buttonClicked
 * swaps them back.
 */
package zenrarex.com.inappbilling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zenrarex.com.inappbilling.util.IabHelper;
import zenrarex.com.inappbilling.util.IabResult;
import zenrarex.com.inappbilling.util.Inventory;
import zenrarex.com.inappbilling.util.Purchase;
import zenrarex.com.tmfilemanager.R;

public class TestInAppBillingActivity extends Activity {
	private static final String TAG = "zenrarex.com.inappbilling";

	private Button buyButton;
	private Button clickButton;

	// [개발자 별로 설정필요] 구글플레이 스토어에서 생성한 상품의 ID
	static final String ITEM_SKU = "android.test.purchased"; // for Testing

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp_billing);

		((LinearLayout) findViewById(R.id.title_left_btn)).setOnClickListener
				(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		buyButton = (Button) findViewById(R.id.buyButton);
		clickButton = (Button) findViewById(R.id.clickButton);
		// clickButton becomes usable only after a successful consume in mConsumeFinishedListener.
		clickButton.setEnabled(false);


		// [개발자 별로 설정필요] 구글플레이에서 개발자계정 등록시 발급 받은 라이센스키 (base64EncodedPublicKey)
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// Initiate in-app with the used key
		mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and updated on-screen after setup.
        // When setup is complete, the listener is notified. Then we can use in-app billing.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				// The outcome is only logged, either as success or as failure with the result.
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.d(TAG,"@INAPP In-app Billing setup failed: " + result);
					} else {
						Log.d(TAG, "@INAPP In-app Billing is set up OK");
					}
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Disposes the helper and drops the reference; this screen has no second billing client to
	 * release.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	/**
	 * Call the below method in the click action of the Buy Button
	 */
	public void buyClick(View view) {
		// Purchases started from the picker go through mHelper.
		dialogSelectSKU();
	}

	/**
	 * Holds the current picker so each row's click can dismiss it before the purchase flow starts.
	 */
	Dialog mDialog;
	/**
	 * Reuses the sort-dialog layout's three rows as SKU choices. Each row's label shows a SKU, and
	 * its click launches the helper flow for that SKU with request code 10001 and
	 * mPurchaseFinishedListener.
	 */
	public void dialogSelectSKU() {
		mDialog = new Dialog(TestInAppBillingActivity.this, R.style.Theme_TransparentBackground);
		LayoutInflater lif = LayoutInflater.from(TestInAppBillingActivity.this);
		View view = lif.inflate(R.layout.dialog_select_sort, null, false);
		LinearLayout menuDialogSortByName = (LinearLayout) view.findViewById(R.id.sort_by_name);
		TextView menuDialogSortByNameTxt = (TextView) view.findViewById(R.id.sort_by_name_txt);
		menuDialogSortByNameTxt.setText(ITEM_SKU);
		menuDialogSortByName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialog != null)
					mDialog.dismiss();
				mHelper.launchPurchaseFlow(TestInAppBillingActivity.this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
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
				mHelper.launchPurchaseFlow(TestInAppBillingActivity.this, "android.test.canceled", 10001, mPurchaseFinishedListener, "mypurchasetoken");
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
				mHelper.launchPurchaseFlow(TestInAppBillingActivity.this, "zenrarex.com.tmfilemanager_billing_base", 10001, mPurchaseFinishedListener, "mypurchasetoken");
			}
		});
		mDialog.setContentView(view);
		mDialog.show();
	}

	// 실수로 결제했거나 결제 성공 후 앱에서 처리할 로직이 존재하는 상황등에서 결제 한 상품을 소모시키고 다시 해당 상품을 재 구매 가능한 상태로 만듭니다.
	public void consumeItem() {
		Log.d(TAG, "consumeItem");
        // Consumption takes two asynchronous steps: this query reports to
        // mReceivedInventoryListener, which then asks the helper to consume the ITEM_SKU purchase.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}

	/**
	 * Reverses the state left after a consume: clickButton is turned off and buyButton is turned
	 * back on for the next purchase.
	 */
	public void buttonClicked (View view) {
		clickButton.setEnabled(false);
		buyButton.setEnabled(true);
	}

	/**
	 * The helper sees the result first; only results it does not handle go to the default Activity
	 * handling. Every call toasts and logs both codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toast.makeText(this, "@INAPP onActivityResult   requestCode=> " + requestCode + ", resultCode=> " + resultCode, Toast.LENGTH_SHORT).show();
		Log.d(TAG, "@INAPP onActivityResult   requestCode=> " + requestCode + ", resultCode=> " + resultCode);
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
			= new IabHelper.QueryInventoryFinishedListener() {
		// On success, only the ITEM_SKU purchase from the inventory is consumed; other owned items
		// are left as they are.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				// Handle failure
				String tempStr = "@INAPP mReceivedInventoryListener   Handle failure result.getMessage()=> " + result.getMessage() + ", result.getResponse()=> " + result.getResponse();
				Toast.makeText(TestInAppBillingActivity.this, tempStr, Toast.LENGTH_SHORT).show();
				Log.d(TAG, tempStr);
			} else {
				Toast.makeText(TestInAppBillingActivity.this, "@INAPP mReceivedInventoryListener   Handle OK", Toast.LENGTH_SHORT).show();				
				Log.d(TAG, "@INAPP mReceivedInventoryListener   Handle OK");
				mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), mConsumeFinishedListener);
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure is reported and stops here. On success, only ITEM_SKU starts consumption; a
		// successful purchase of another picker SKU matches neither branch.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				String tempStr = "@INAPP mPurchaseFinishedListener   Handle error result.getMessage()=> " + result.getMessage() + ", result.getResponse()=> " + result.getResponse();				
				Log.d(TAG, tempStr);
				Toast.makeText(TestInAppBillingActivity.this, tempStr, Toast.LENGTH_SHORT).show();
				return;
			}
			else if (purchase.getSku().equals(ITEM_SKU)) {
				// consume the item and update the UI
				Toast.makeText(TestInAppBillingActivity.this, "@INAPP mPurchaseFinishedListener   Handle OK", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "@INAPP mPurchaseFinishedListener   Handle OK");
				consumeItem();
				// Disabled before the asynchronous consume finishes; only buttonClicked turns it
				// back on.
				buyButton.setEnabled(false);				
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// clickButton is enabled only when the consume succeeds; a failure leaves both buttons
		// disabled.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Toast.makeText(TestInAppBillingActivity.this, "@INAPP mConsumeFinishedListener   Handle OK", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "@INAPP mConsumeFinishedListener   Handle OK");
				clickButton.setEnabled(true);
			} else {
				String tempStr = "@INAPP mConsumeFinishedListener   Handle error result.getMessage()=> " + result.getMessage() + ", result.getResponse()=> " + result.getResponse();
				Toast.makeText(TestInAppBillingActivity.this, tempStr, Toast.LENGTH_SHORT).show();
				Log.d(TAG, tempStr);
			}
		}
	};

	/**
	 * Created in onCreate, then disposed and set to null in onDestroy; every purchase, query and
	 * consume call on this screen goes through it.
	 */
	IabHelper mHelper;
}
