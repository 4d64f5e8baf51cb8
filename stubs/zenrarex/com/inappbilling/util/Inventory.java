// Stand-in for Inventory of Google's in-app billing sample (not served): the products the user owns.
package zenrarex.com.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
