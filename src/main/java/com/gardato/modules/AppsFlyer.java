/*
 * Connects the AppsFlyer SDK to the engine: onAppCreate, called from the application's onCreate,
 * registers a conversion listener, initializes and starts the SDK, and registers an in-app
 * purchase validation listener. Deep links found in first-launch conversion data or in app-open
 * attribution are forwarded to native code through ELib.AFDeepLink. The event and validation
 * helpers forward to the SDK using EActivity.mainapp as the context.
 */
package com.gardato.modules;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer {

    public static void event(String name, HashMap<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(EActivity.mainapp, name, values);
    }

    /**
     * The SDK call takes publicToken before signature, so the two are swapped relative to this
     * method's parameters; price is passed as its String.valueOf text, for example 0.99 becomes
     * "0.99", and no extra parameters are sent.
     */
    public static void iapValidate(String purchaseData, String signature, String publicToken, double price, String currency) {
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(EActivity.mainapp.getApplicationContext(), purchaseData, publicToken, signature, String.valueOf(price), currency, null);
    }

    public static void onAppCreate(MultiDexApplication app) {
        //Appsflyer Deep Linking staff
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // The whole body is guarded so that any exception raised while reading the map is
                // swallowed and simply sends no deep link.
                try {
                    Object obj = conversionData.get("is_first_launch");
                    if (obj == null) {
                        return;
                    }
                    // Handles is_first_launch as a Boolean or a string. Only "true" (any case)
                    // counts. Any other value, including a missing key, sends no deep link, and
                    // neither does a first launch without af_dp.
                    boolean isFirst = Boolean.valueOf(obj.toString());
                    if (isFirst && conversionData.get("af_dp") != null) { //The install event, so need to handle :)
                        ELib.AFDeepLink(String.valueOf(conversionData.get("af_dp")));
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Tries af_dp, then link, then host, and sends the first non-null one; for
                // example, a map holding only host "x" sends "x". Unlike the conversion path, this
                // runs with no first-launch check.
                if (attributionData != null) {
                    String link = attributionData.get("af_dp");
                    if (link == null) { //Try other desperate ways
                        link = attributionData.get("link");
                        if (link == null) {
                            link = attributionData.get("host");
                        }
                    }
                    if (link != null) {
                        ELib.AFDeepLink(link);
                    }
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };

        // The listener is handed to init so that conversion callbacks, which arrive after start,
        // reach it.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", listener, app.getApplicationContext());
        AppsFlyerLib.getInstance().start(app);
        //In-app purchase validation results
        AppsFlyerLib.getInstance().registerValidatorListener(EActivity.mainapp, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {

            }

            @Override
            public void onValidateInAppFailure(String error) {

            }
        });
    }

    /**
     * Passes the current activity to the SDK's push-notification handling; this is separate from
     * onAppCreate and is called per activity.
     */
    public static void onCreate() {
        AppsFlyerLib.getInstance().sendPushNotificationData(EActivity.mainapp);
    }

    //Enables AppsFlyer debug logging
    public static void setDebug() {
        AppsFlyerLib.getInstance().setDebugLog(true);
    }
}
