/*
 * Checks the attribution module against a mocked AppsFlyerLib singleton. It covers registration at
 * app start, how conversion and app-open data turn into AFDeepLink calls on the engine record, and
 * how events, purchase validation and debug logging are passed on. The static getInstance mock is
 * live only inside the try block, so every module call has to happen there.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.gardato.modules.AppsFlyer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import stubs.engine.ShadowELib;

public class AppsFlyerTest extends GameTestBase {
    /**
     * Builds a map from alternating keys and values; for example, map("a", "1", "b", "2") gives
     * {a=1, b=2}.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void attributionDeepLinksAndEventsReachTheirTargets() {
        AppsFlyerLib lib = mock(AppsFlyerLib.class);
        try (MockedStatic<AppsFlyerLib> sdk = mockStatic(AppsFlyerLib.class)) {
            sdk.when(AppsFlyerLib::getInstance).thenReturn(lib);
            AppsFlyer.onAppCreate((MultiDexApplication) activity.getApplication());
            // Captures the listener passed to init so the test can feed it attribution data the
            // way the SDK would.
            ArgumentCaptor<AppsFlyerConversionListener> captor = ArgumentCaptor.forClass(AppsFlyerConversionListener.class);
            verify(lib).init(eq("YOUR_APPSFLYER_DEV_KEY"), captor.capture(), any());
            verify(lib).start(activity.getApplication());
            AppsFlyerConversionListener listener = captor.getValue();

            Map<String, Object> conversion = new HashMap<String, Object>();
            conversion.put("af_dp", "game://first");
            conversion.put("is_first_launch", true);
            listener.onConversionDataSuccess(conversion);
            conversion.put("is_first_launch", "TRUE");
            listener.onConversionDataSuccess(conversion);
            conversion.put("is_first_launch", false);
            listener.onConversionDataSuccess(conversion);
            conversion.remove("is_first_launch");
            listener.onConversionDataSuccess(conversion);
            conversion.put("is_first_launch", true);
            conversion.remove("af_dp");
            listener.onConversionDataSuccess(conversion);
            listener.onAppOpenAttribution(map("af_dp", "game://dp", "link", "game://link", "host", "h"));
            listener.onAppOpenAttribution(map("link", "game://link", "host", "h"));
            listener.onAppOpenAttribution(map("host", "h"));
            listener.onAppOpenAttribution(map("other", "x"));
            listener.onAppOpenAttribution(null);
            assertEquals(Arrays.asList("AFDeepLink(game://first)", "AFDeepLink(game://first)", "AFDeepLink(game://dp)",
                "AFDeepLink(game://link)", "AFDeepLink(h)"), ShadowELib.calls("AFDeepLink"));

            // logEvent is expected with the activity as its context and the very same values map.
            HashMap<String, Object> values = new HashMap<String, Object>(Collections.singletonMap("level", 3));
            AppsFlyer.event("level_up", values);
            verify(lib).logEvent(activity, "level_up", values);
            // The price 5 is passed on as the string "5.0", together with the application context.
            // The token comes before the signature, which is the reverse of the module's own
            // argument order.
            AppsFlyer.iapValidate("data", "sig", "token", 5, "USD");
            verify(lib).validateAndLogInAppPurchase(activity.getApplicationContext(), "data", "token", "sig", "5.0", "USD", null);
            AppsFlyer.setDebug();
            verify(lib).setDebugLog(true);
        }
    }
}
