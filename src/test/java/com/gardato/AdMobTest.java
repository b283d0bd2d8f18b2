/*
 * Drives the ad module against IronSource mocked statically with its real methods still running,
 * and checks what the module reports to the engine record. The single test first resets the
 * module's static listener and readiness flags and the SDK's static fields, because these outlive
 * earlier tests. It then walks the interstitial, rewarded and offer-wall flows in a fixed order.
 * Each later assertion relies on the state that the earlier steps left behind.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardato.modules.AdMob;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

import org.junit.Test;
import org.mockito.MockedStatic;

import stubs.engine.ShadowELib;

public class AdMobTest extends GameTestBase {
    /**
     * Runs the call on its own thread, as the engine would, and joins it. It then drains the main
     * looper so that any work the call posted there has run before the test checks the results.
     */
    private static void fromEngineThread(Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adsLoadShowAndReportToTheEngine() throws Exception {
        AdMob.interstitialListenerSet = AdMob.rewardedListenerSet = AdMob.offerWallListenerSet = false;
        AdMob.interstitialReady = AdMob.rewardedReady = AdMob.offerWallReady = false;
        IronSource.initialized.clear();
        IronSource.interstitialLoaded = false;
        ShadowELib.reset();
        // CALLS_REAL_METHODS keeps the SDK's own behaviour, so its static fields change as usual,
        // while the mock still counts calls for verify and lets single answers be overridden with
        // when.
        try (MockedStatic<IronSource> sdk = mockStatic(IronSource.class, CALLS_REAL_METHODS)) {
            AdMob.init("key", true);
            assertTrue(IronSource.adaptersDebug);
            AdMob.showInterstitial("p");
            AdMob.loadInterstitial();
            // The second load still reaches the SDK, which is verified below as two loads. The
            // interstitial listener, however, is registered only once.
            AdMob.loadInterstitial();
            assertTrue(AdMob.isReadyInterstitial());
            AdMob.showInterstitial("p");
            assertFalse(AdMob.isReadyInterstitial());
            AdMob.loadRewarded();
            // Holding the first registered listener lets the test show that a second loadRewarded
            // keeps the same listener object rather than replacing it.
            RewardedVideoListener rewarded = IronSource.rewardedVideoListener;
            AdMob.loadRewarded();
            assertSame(rewarded, IronSource.rewardedVideoListener);
            AdMob.showRewarded("p");
            // The record holds every engine call from the steps above, in the order they were
            // made.
            assertEquals(Arrays.asList("interstitialResult(2)", "adsInfo(0)", "interstitialResult(3)", "interstitialResult(1)",
                "adsInfo(0)", "rewardedResult(7)", "rewardedResult(8)", "rewardedResult(5)", "adsInfo(1)"), ShadowELib.calls());
            sdk.verify(() -> IronSource.setInterstitialListener(any()), times(1));
            sdk.verify(() -> IronSource.loadInterstitial(), times(2));

            // The first showOfferWall call does not reach the SDK's showOfferwall and the second
            // does; the offerwall listener is still set only once.
            fromEngineThread(AdMob::showOfferWall);
            sdk.verify(() -> IronSource.showOfferwall(), never());
            fromEngineThread(AdMob::showOfferWall);
            sdk.verify(() -> IronSource.showOfferwall());
            sdk.verify(() -> IronSource.setOfferwallListener(any()), times(1));
            // Of the three credit arguments, only the first, 5, reaches the engine, as
            // offerWallReward(5).
            IronSource.offerwallListener.onOfferwallAdCredited(5, 12, false);
            assertEquals(Arrays.asList("offerWallReward(5)"), ShadowELib.calls("offerWallReward"));

            // Only the rewarded placement "capped" is made to report capped, and a null placement
            // passes both checks. Because anyString matches only non-null strings, the single
            // counted interstitial query is the one for "free".
            sdk.when(() -> IronSource.isRewardedVideoPlacementCapped("capped")).thenReturn(true);
            assertFalse(AdMob.notCappedRv("capped"));
            assertTrue(AdMob.notCappedRv(null) && AdMob.notCappedInt(null) && AdMob.notCappedInt("free"));
            sdk.verify(() -> IronSource.isInterstitialPlacementCapped(anyString()), times(1));
            // The GDPR flag is passed straight through to the SDK's consent field.
            AdMob.setGDPR(true);
            assertTrue(IronSource.consent);
        }
    }
}
