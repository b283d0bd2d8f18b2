/*
 * Stand-in for a billing store. The store has no catalogue and no purchases: only a test's own
 * call may fill these fields (a product's details, an owned purchase, the purchase that the next
 * flow returns, a failing set-up response).
 */
package org.onepf.oms;

import iab.Purchase;
import iab.SkuDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Appstore {
    public static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<String, SkuDetails>();
    public static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
    public static volatile Purchase nextPurchase;
    public static volatile int setupResponse = 0;

    public final String name;
    public final BillingService service = new BillingService();

    public Appstore(String name) {
        this.name = name;
    }

    /** The store's name. */
    public String h() {
        return name;
    }

    /** The store's billing service. */
    public BillingService j() {
        return service;
    }
}
