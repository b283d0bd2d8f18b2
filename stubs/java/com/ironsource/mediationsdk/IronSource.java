/*
 * Stand-in for the IronSource ad network, which is not rebuilt; only the members AdMob calls.
 * After init of a unit a loaded interstitial is ready, and rewarded video and offerwall are
 * available. A show plays the ad at once (opened, then closed; rewarded: opened, rewarded,
 * closed). Nothing is capped, and no credit is ever granted by the stand-in itself: a test may
 * credit through offerwallListener.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.EnumSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL }

    public static final Set<AD_UNIT> initialized = EnumSet.noneOf(AD_UNIT.class);
    public static InterstitialListener interstitialListener;
    public static RewardedVideoListener rewardedVideoListener;
    public static OfferwallListener offerwallListener;
    public static boolean interstitialLoaded, consent, adaptersDebug;
    public static String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAdaptersDebug(boolean debug) {
        adaptersDebug = debug;
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /**
     * The stub reports availability at once, inside init, and only to listeners set before it; the
     * real SDK reports availability later, once ads have loaded.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        Log.i("IronSource", "init " + appKey);
        for (AD_UNIT unit : units) {
            initialized.add(unit);
            if (unit == AD_UNIT.REWARDED_VIDEO && rewardedVideoListener != null)
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
            if (unit == AD_UNIT.OFFERWALL && offerwallListener != null)
                offerwallListener.onOfferwallAvailable(true);
        }
    }

    public static void loadInterstitial() {
        interstitialLoaded = initialized.contains(AD_UNIT.INTERSTITIAL);
        if (interstitialListener == null)
            return;
        if (interstitialLoaded)
            interstitialListener.onInterstitialAdReady();
        else
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "Interstitial not initialised"));
    }

    public static boolean isInterstitialReady() {
        return interstitialLoaded;
    }

    public static void showInterstitial(String placement) {
        if (!interstitialLoaded) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No interstitial loaded"));
            return;
        }
        interstitialLoaded = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable() {
        return initialized.contains(AD_UNIT.REWARDED_VIDEO);
    }

    public static void showRewardedVideo(String placement) {
        if (!isRewardedVideoAvailable()) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No rewarded video"));
            return;
        }
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placement));
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void showOfferwall() {
        if (!initialized.contains(AD_UNIT.OFFERWALL)) {
            offerwallListener.onOfferwallShowFailed(new IronSourceError(509, "No offerwall"));
            return;
        }
        offerwallListener.onOfferwallOpened();
        offerwallListener.onOfferwallClosed();
    }

    public static boolean isInterstitialPlacementCapped(String placement) {
        return false;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    /**
     * The bodies here are empty; in the real SDK, these calls let it follow the activity's
     * lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
