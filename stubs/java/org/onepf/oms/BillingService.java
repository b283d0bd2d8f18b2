/*
 * Stand-in for a store's billing service, with EIAP's shrunk names. A purchase flow ends at once:
 * unpaid (user cancelled, no purchase) unless a test gave Appstore.nextPurchase, which is then
 * bought for the product and owned.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Intent;

import iab.IabHelper;
import iab.IabResult;
import iab.Purchase;

public class BillingService {
    /** Purchase flow. */
    public void c(Activity activity, String sku, String itemType,
            IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload) {
        Purchase purchase = Appstore.nextPurchase;
        Appstore.nextPurchase = null;
        if (purchase == null) {
            listener.a(new IabResult(1, "User cancelled"), null);
            return;
        }
        purchase.b = itemType;
        purchase.e = sku;
        purchase.h = developerPayload;
        Appstore.owned.put(sku, purchase);
        listener.a(new IabResult(0, "Success"), purchase);
    }

    /** Activity result of a purchase flow; no flow here waits for one. */
    public boolean f(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Dispose: nothing is bound, so nothing is released. */
    public void a() {
    }

    /** Consumes an owned purchase: OK, or 8 (not owned). */
    public IabResult consume(Purchase purchase) {
        if (purchase.e != null && Appstore.owned.remove(purchase.e) != null)
            return new IabResult(0, "Consumed");
        return new IabResult(8, "Item not owned");
    }
}
