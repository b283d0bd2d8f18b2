/*
 * Stand-in for the billing library's listener interfaces, with EIAP's shrunk names.
 */
package iab;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void a(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void a(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void a(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void a(IabResult result, Purchase purchase);
    }
}
