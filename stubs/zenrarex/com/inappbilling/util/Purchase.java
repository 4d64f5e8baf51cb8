// Stand-in for Purchase of Google's in-app billing sample (not served): one bought product.
package zenrarex.com.inappbilling.util;

public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() { return mSku; }
}
