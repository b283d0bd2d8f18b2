/*
 * Stand-in for the OpenIAB billing helper, written from EIAP's calls (their shrunk names kept).
 * Set-up succeeds at once with the store named first among the preferred store names, unless a
 * test set Appstore.setupResponse to a failing response. No store app is bound.
 */
package org.onepf.oms;

import android.content.Context;

import iab.IabHelper;
import iab.IabResult;

import java.util.Map;
import java.util.Set;

public class OpenIabHelper {
    /** Set-up state: -1 not set up, 0 set up, 2 disposed (EIAP.onDestroy). */
    public int a = -1;
    /** The store whose certification is under way; never one here. */
    public Appstore b;
    public Context e;
    /** The store chosen at set-up. */
    public Appstore g;
    /** The chosen store's billing service. */
    public BillingService h;
    public final Options i;

    public OpenIabHelper(Context context, Options options) {
        e = context;
        i = options;
    }

    /** Fails when set-up is not done, naming the operation. */
    public void c(String operation) {
        if (a != 0)
            throw new IllegalStateException("Billing is not set up, can't " + operation);
    }

    /** Starts set-up and reports it to the listener. */
    public void p(IabHelper.OnIabSetupFinishedListener listener) {
        int response = Appstore.setupResponse;
        if (response == 0) {
            g = new Appstore(i.preferredStoreNames.iterator().next());
            h = g.j();
            a = 0;
        }
        listener.a(new IabResult(response, response == 0 ? "Setup successful" : "Billing unavailable"));
    }

    public static class Options {
        public final Set<String> availableStoreNames, deferredStoreNames, preferredStoreNames;
        public final Map<String, String> storeKeys;
        public final int verifyMode, storeSearchStrategy;
        /** Request code of the activity results that belong to the store under certification. */
        public final int g;

        public Options(Set<String> availableStoreNames, Set<String> deferredStoreNames,
                Map<String, String> storeKeys, int verifyMode, Set<String> preferredStoreNames,
                int requestCode, int storeSearchStrategy) {
            this.availableStoreNames = availableStoreNames;
            this.deferredStoreNames = deferredStoreNames;
            this.storeKeys = storeKeys;
            this.verifyMode = verifyMode;
            this.preferredStoreNames = preferredStoreNames;
            this.g = requestCode;
            this.storeSearchStrategy = storeSearchStrategy;
        }
    }
}
