/*
 * Wraps the IronSource mediation SDK for three ad units: interstitial, rewarded video and
 * offerwall. Each unit is set up lazily: the first load call registers its listener and calls
 * IronSource.init for that unit, guarded by a static flag so this happens once per process.
 * Listener callbacks and the show methods update static ready flags that the isReady methods
 * return, and every outcome is reported to native code through ELib with numeric result codes.
 * init must run first, because the load methods read the appKey it stores, and all SDK work is
 * posted to the UI thread of EActivity.mainapp.
 */
package com.gardato.modules;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class AdMob {

    /**
     * Stored by init on the caller's thread and read later by the IronSource.init calls inside the
     * load methods.
     */
    public static String appKey;
    /**
     * The three listener flags are set once and never cleared, so each unit's listener and init
     * run at most once.
     */
    public static boolean interstitialListenerSet; //Interstitial specific
    public static boolean interstitialReady;
    public static boolean rewardedListenerSet; //Rewarded specific
    public static boolean rewardedReady;
    public static boolean offerWallListenerSet; //Offer Wall specific
    public static boolean offerWallReady;

    /**
     * appKey is assigned at once, while the user id and the test-mode integration checks run later
     * on the UI thread.
     */
    public static void init(final String appKey, final boolean test) {
        AdMob.appKey = appKey;
        EActivity.mainapp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.setUserId(EActivity.getUDID());
                if (test) {
                    IronSource.setAdaptersDebug(true);
                    IntegrationHelper.validateIntegration(EActivity.mainapp);
                }
            }
        });
    }

    /**
     * The isReady methods return cached flags only; showInterstitial and showRewarded query the
     * SDK again before showing.
     */
    public static boolean isReadyInterstitial() {
        return interstitialReady;
    }

    public static boolean isReadyOfferWall() {
        return offerWallReady;
    }

    public static boolean isReadyRewarded() {
        return rewardedReady;
    }

    public static void loadInterstitial() {
        // Cleared before the UI work is posted, so isReadyInterstitial reports false until
        // onInterstitialAdReady fires for the new load.
        interstitialReady = false;
        EActivity.mainapp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call registers the listener and initializes the interstitial unit;
                // every call, including the first, then requests a load.
                if (!interstitialListenerSet) {
                    interstitialListenerSet = true;
                    IronSource.setInterstitialListener(new InterstitialListener() {
                        @Override
                        public void onInterstitialAdReady() {
                            interstitialReady = true;                            
                        }

                        @Override
                        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                            interstitialReady = false;
                            // adsInfo(0) tells native code the interstitial state changed, so it
                            // can decide whether to load again.
                            ELib.adsInfo(0);
                        }

                        @Override
                        public void onInterstitialAdOpened() {
                            ELib.interstitialResult(3);
                        }

                        @Override
                        public void onInterstitialAdClosed() {
                            // A closed interstitial cannot be shown again, so the flag is cleared
                            // and native code is told, the same as on a failed load.
                            ELib.interstitialResult(1);
                            interstitialReady = false;
                            ELib.adsInfo(0);
                        }

                        @Override
                        public void onInterstitialAdShowSucceeded() {

                        }

                        @Override
                        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                        }

                        @Override
                        public void onInterstitialAdClicked() {

                        }
                    });
                    IronSource.init(EActivity.mainapp, appKey, IronSource.AD_UNIT.INTERSTITIAL);
                }
                IronSource.loadInterstitial();
            }
        });
    }

    public static void loadOfferWall() {
        // The offerwall is set up only once and never reloaded; availability afterwards comes only
        // from onOfferwallAvailable.
        if (offerWallListenerSet) {
            return;
        }
        // Set on the caller's thread before posting, so a second call made before the runnable
        // runs returns at once instead of registering twice.
        offerWallListenerSet = true;
        EActivity.mainapp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.setOfferwallListener(new OfferwallListener() {
                    @Override
                    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                        // Forwards only the newly credited amount, ignoring totalCredits, so
                        // native code must add it to its own balance.
                        ELib.offerWallReward(credits);
                        return true;
                    }

                    @Override
                    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {

                    }

                    @Override
                    public void onOfferwallOpened() {

                    }

                    @Override
                    public void onOfferwallShowFailed(IronSourceError ironSourceError) {

                    }

                    @Override
                    public void onOfferwallClosed() {

                    }

                    @Override
                    public void onOfferwallAvailable(boolean available) {
                        if (available) {
                            offerWallReady = true;
                        } else {
                            offerWallReady = false;
                        }
                    }
                });
                // Enables client-side credit callbacks, the path by which onOfferwallAdCredited
                // receives credits; it is set before init so it applies from the start.
                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
                IronSource.init(EActivity.mainapp, appKey, IronSource.AD_UNIT.OFFERWALL);
            }
        });
    }

    public static void loadRewarded() {
        // No explicit load request is made for rewarded video; rewardedReady changes only through
        // the availability callback or showRewarded.
        if (rewardedListenerSet) {
            return;
        }
        rewardedListenerSet = true;
        EActivity.mainapp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                    @Override
                    public void onRewardedVideoAdOpened() {
                        ELib.rewardedResult(7);
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        ELib.rewardedResult(5);
                        ELib.adsInfo(1);
                    }

                    @Override
                    public void onRewardedVideoAvailabilityChanged(boolean available) {
                        if (available) {
                            rewardedReady = true;
                        } else {
                            rewardedReady = false;
                            // Losing availability and closing both send adsInfo(1), so native code
                            // hears about each point where no rewarded video is ready.
                            ELib.adsInfo(1);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdEnded() {

                    }

                    @Override
                    public void onRewardedVideoAdRewarded(Placement placement) {
                        // The reward code 8 is sent separately from the close code 5, so native
                        // code must grant rewards on 8 rather than on close.
                        ELib.rewardedResult(8);
                    }

                    @Override
                    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

                    }

                    @Override
                    public void onRewardedVideoAdClicked(Placement placement) {

                    }
                });
                IronSource.init(EActivity.mainapp, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            }
        });
    }

    public static boolean notCappedInt(String id) {
        // A null id means no placement to check and counts as not capped; for example,
        // notCappedInt(null) returns true without calling IronSource.
        return id == null || !IronSource.isInterstitialPlacementCapped(id);
    }

    public static boolean notCappedRv(String id) {
        return id == null || !IronSource.isRewardedVideoPlacementCapped(id);
    }

    public static void onPause(EActivity activity) {
        IronSource.onPause(activity);
    }

    public static void onResume(EActivity activity) {
        IronSource.onResume(activity);
    }

    /**
     * Consent is posted to the UI thread like the other SDK calls, so it takes effect after any
     * work already queued there.
     */
    public static void setGDPR(final boolean value) {
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                IronSource.setConsent(value);
            }
        });
    }

    public static void showInterstitial(final String id) {
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                // The assignment refreshes the cached flag from the live SDK state; when nothing
                // is ready, native code gets code 2 and adsInfo(0) at once, because no listener
                // callback will follow.
                if ((interstitialReady = IronSource.isInterstitialReady())) {
                    IronSource.showInterstitial(id);
                } else {
                    ELib.interstitialResult(2);
                    ELib.adsInfo(0);
                }
            }
        });
    }

    public static void showOfferWall() {
        // On the very first call offerWallReady is still false, since the listener and init are
        // only queued on the UI thread, so nothing is shown; a later call after
        // onOfferwallAvailable(true) shows it.
        loadOfferWall();
        if (offerWallReady) {
            EActivity.mainapp.runOnUiThread(new Runnable() {
                public void run() {
                    IronSource.showOfferwall();
                }
            });
        }
    }

    public static void showRewarded(final String id) {
        EActivity.mainapp.runOnUiThread(new Runnable() {
            public void run() {
                // Same pattern as showInterstitial: the flag is refreshed from the SDK, and on
                // failure native code gets code 6 and adsInfo(1).
                if ((rewardedReady = IronSource.isRewardedVideoAvailable())) {
                    IronSource.showRewardedVideo(id);
                } else {
                    ELib.rewardedResult(6);
                    ELib.adsInfo(1);
                }
            }
        });
    }

    /**
     * Does nothing; among the lifecycle events, IronSource receives only pause and resume from
     * this class.
     */
    public static void onDestroy(EActivity activity) {

    }

    /**
     * Returns an empty string for every num.
     */
    public static String getMediation(int num) {
        return "";
    }

    public static void addTestDevice() {

    }

    public static void showAdsSuite() {

    }
}
