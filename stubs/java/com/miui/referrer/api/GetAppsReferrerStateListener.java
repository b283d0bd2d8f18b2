/*
 * Stand-in for the Xiaomi GetApps referrer interface, which no registry serves. AppsFlyer's
 * classes refer to it and do not load without it; nothing here calls it.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
