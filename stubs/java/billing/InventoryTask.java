/*
 * Stand-in for the billing library's inventory query, run on the thread EIAP starts: the details
 * the store has for the asked SKUs and every owned purchase go to the listener.
 */
package billing;

import iab.IabHelper;
import iab.IabResult;
import iab.Inventory;
import iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.onepf.oms.Appstore;
import org.onepf.oms.OpenIabHelper;

public class InventoryTask implements Runnable {
    public final List<String> skus = new ArrayList<String>();
    public final IabHelper.QueryInventoryFinishedListener listener;

    public InventoryTask(OpenIabHelper helper, List<String> inappSkus, List<String> subSkus,
            IabHelper.QueryInventoryFinishedListener listener) {
        skus.addAll(inappSkus);
        skus.addAll(subSkus);
        this.listener = listener;
    }

    @Override
    public void run() {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            SkuDetails details = Appstore.catalogue.get(sku);
            if (details != null)
                inventory.a.put(sku, details);
        }
        inventory.b.putAll(Appstore.owned);
        listener.a(new IabResult(0, "Inventory refreshed"), inventory);
    }
}
