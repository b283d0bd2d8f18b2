/*
 * Stand-in for the billing library's consume, run on the thread EIAP starts: each purchase is
 * consumed by the store and reported to the listener, if there is one.
 */
package billing;

import iab.IabHelper;
import iab.Purchase;

import java.util.List;

import org.onepf.oms.BillingService;
import org.onepf.oms.OpenIabHelper;

public class ConsumeTask implements Runnable {
    public final BillingService service;
    public final List<Purchase> purchases;
    public final IabHelper.OnConsumeFinishedListener listener;

    public ConsumeTask(OpenIabHelper helper, List<Purchase> purchases,
            IabHelper.OnConsumeFinishedListener listener) {
        service = helper.h;
        this.purchases = purchases;
        this.listener = listener;
    }

    @Override
    public void run() {
        for (Purchase purchase : purchases) {
            iab.IabResult result = service.consume(purchase);
            if (listener != null)
                listener.a(result, purchase);
        }
    }
}
