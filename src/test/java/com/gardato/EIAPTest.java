/*
 * Drives the in-app purchase module through EActivity.helper with numeric request codes, against
 * the Appstore class, whose catalogue, owned purchases, next purchase and setup result are static
 * fields. The engine record's iapRespond, setPrice, check and consume calls show what the module
 * reported. Answers preset in ShadowELib decide what the engine returns to it. Each test defines
 * three products first and runs setup where it needs it.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardato.engine.EActivity;
import com.gardato.modules.EIAP;

import iab.Purchase;
import iab.SkuDetails;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.onepf.oms.Appstore;

import stubs.engine.ShadowELib;

public class EIAPTest extends GameTestBase {
    @Before
    public void products() {
        // Only products whose second flag is true get a setPrice call during setup, namely indices
        // 0 and 2. Index 0 has no catalogue entry, so it gets setPrice(false, 0, null, 0, null).
        EIAP.setProd(3, 0, "gems", true, true, false, false);
        EIAP.setProd(3, 1, "off", true, false, false, false);
        EIAP.setProd(3, 2, "vip", false, true, false, false);
    }

    /**
     * Builds a purchase for the given sku whose order, token and signature strings are numbered by
     * n; for example, n "1" gives order-1, token-1 and sig-1.
     */
    private static Purchase purchase(String sku, String n) {
        Purchase p = new Purchase();
        p.e = sku;
        p.c = "order-" + n;
        p.j = "token-" + n;
        p.k = "sig-" + n;
        return p;
    }

    /**
     * Setup finishes asynchronously. Counting the iapRespond(11 calls beforehand lets a repeated
     * setup wait for its own completion rather than an earlier one.
     */
    private static void setUp() throws InterruptedException {
        int before = ShadowELib.calls("iapRespond(11").size();
        EActivity.helper(4, 0, 0);
        await("iapRespond(11", before + 1);
    }

    @Test
    public void setUpResolvesTheStoreAndPricesEachEnabledProduct() throws Exception {
        SkuDetails vip = new SkuDetails();
        // The catalogue text carries a full-width yen sign, while the expected setPrice carries
        // the plain yen sign before 120.
        vip.c = "\uffe5120";
        vip.f = "{\"price_amount_micros\":120000000,\"price_currency_code\":\"JPY\"}";
        Appstore.catalogue.put("vip", vip);
        setUp();
        // The comparison starts at the first iapRespond(5, 0, 0), which drops the engine calls
        // made earlier by app startup.
        assertEquals(Arrays.asList("iapRespond(5, 0, 0)", "iapRespond(9, 1, 0)", "iapRespond(10, 0, 0)",
            "setPrice(false, 0, null, 0, null)", "setPrice(true, 2, \u00a5120, 120000000, JPY)", "iapRespond(11, 0, 0)"),
            ShadowELib.calls().subList(ShadowELib.calls().indexOf("iapRespond(5, 0, 0)"), ShadowELib.calls().size()));
        // After setup, queries 9, 7 and 8 return 0, 1 and 0.
        assertEquals(0, EActivity.helper(9, 0, 0));
        assertEquals(1, EActivity.helper(7, 0, 0));
        assertEquals(0, EActivity.helper(8, 0, 0));

        // onDestroy makes query 7 return 0. A new setup repeats the iapRespond(9 step but not
        // iapRespond(10, which stays at one call.
        EIAP.onDestroy();
        assertEquals(0, EActivity.helper(7, 0, 0));
        setUp();
        assertEquals(1, ShadowELib.calls("iapRespond(10").size());
        assertEquals(2, ShadowELib.calls("iapRespond(9").size());
    }

    @Test
    public void purchasesAreCheckedPooledAndConsumed() throws Exception {
        setUp();
        ShadowELib.reset();
        // With no next purchase set, request 5 reports iapRespond(7, 0, 1) and a check filled with
        // -1 and null values.
        EActivity.helper(5, 0, 0);
        assertEquals(Arrays.asList("iapRespond(7, 0, 1)", "check(0, -1, 7, -1, null, null, null, null)"), ShadowELib.calls());

        // The engine's answer 42 to iapRespond 7 shows up as AP42 in the next check. A check
        // answer of 1 keeps the purchase for the consume step.
        ShadowELib.answers.put("iapRespond7", 42);
        ShadowELib.answers.put("check", 1);
        Appstore.nextPurchase = purchase(null, "1");
        EActivity.helper(5, 0, 0);
        assertEquals("check(0, 0, 10, 0, AP42, token-1, sig-1, order-1)", ShadowELib.calls("check").get(1));
        ShadowELib.reset();
        // Request 12 consumes asynchronously. The record shows startConsume, one consume carrying
        // order, signature and token, and then endConsume, after which nothing is left owned.
        EActivity.helper(12, 0, 1);
        await("endConsume", 1);
        assertEquals(Arrays.asList("startConsume()", "consume(0, 0, 0, order-1, sig-1, token-1)", "endConsume()"), ShadowELib.calls());
        assertTrue(Appstore.owned.isEmpty());

        // Refused by the engine: the slot the purchase took is free again for the next one.
        ShadowELib.answers.put("check", 0);
        // Both checks show AP0, not AP42, because the record was reset before them.
        Appstore.nextPurchase = purchase(null, "2");
        EActivity.helper(5, 2, 0);
        Appstore.nextPurchase = purchase(null, "3");
        EActivity.helper(5, 0, 0);
        assertEquals(Arrays.asList("check(0, 2, 2, 0, AP0, token-2, sig-2, order-2)", "check(0, 0, 10, 0, AP0, token-3, sig-3, order-3)"),
            ShadowELib.calls("check"));

        Appstore.owned.clear();
        ShadowELib.reset();
        // With a check answer of -1, the purchase must leave the owned list within about 5 s,
        // polled 250 times at 20 ms, and no consume calls may be made.
        ShadowELib.answers.put("check", -1);
        Appstore.nextPurchase = purchase(null, "4");
        EActivity.helper(5, 0, 0);
        for (int i = 0; i < 250 && !Appstore.owned.isEmpty(); i++)
            Thread.sleep(20);
        assertTrue(Appstore.owned.isEmpty());
        assertEquals(0, ShadowELib.calls("startConsume").size() + ShadowELib.calls("consume").size());
    }

    @Test
    public void refusalsFailuresAndRestore() throws Exception {
        // Request 5 before setup reports iapRespond(6, 0, 1). A setup whose store answers 3
        // reports iapRespond(5, 0, 0) and then iapRespond(12, 0, 0), and query 7 stays at 0.
        EActivity.helper(5, 0, 0);
        Appstore.setupResponse = 3;
        EActivity.helper(4, 0, 0);
        assertEquals(0, EActivity.helper(7, 0, 0));
        assertEquals(Arrays.asList("iapRespond(6, 0, 1)", "iapRespond(5, 0, 0)", "iapRespond(12, 0, 0)"), ShadowELib.calls("iapRespond"));

        Appstore.setupResponse = 0;
        Appstore.owned.put("gems", purchase("gems", "5"));
        Appstore.owned.put("off", purchase("off", "6"));
        // Setup runs again while gems and off are owned, waited on through the test's first
        // iapRespond(11.
        EIAP.tryInitIaps();
        await("iapRespond(11", 1);
        ShadowELib.reset();
        // Request 5 for index 1, which is already owned, reports iapRespond(6, 1, 2) and no check.
        EActivity.helper(5, 1, 0);
        // When the engine answers 1 to iapRespond(8, request 16 goes no further. With an answer of
        // 0, the owned gems purchase is checked, while off, whose second flag is false, is not.
        ShadowELib.answers.put("iapRespond8", 1);
        EActivity.helper(16, 0, 0);
        ShadowELib.answers.put("iapRespond8", 0);
        EActivity.helper(16, 0, 0);
        assertEquals(Arrays.asList("iapRespond(6, 1, 2)", "iapRespond(8, 0, 0)", "iapRespond(8, 0, 0)",
            "check(0, 0, 26, 0, , token-5, sig-5, order-5)"), ShadowELib.calls());
    }
}
