/*
 * Loads interstitial and rewarded ads for ad unit ids whose settings are held in one shared
 * registry. Each load looks up the unit's config, builds a matching loader with the request, ad
 * context and listener, then starts that loader on the main thread.
 */
package app.ads2;

import android.content.Context;

import registry.AdUnitConfig;
import registry.AdUnitRegistry;
import registry.RegistryConfigSource;

import fullscreen.InterstitialLoader;
import fullscreen.RewardedLoader;
import mediation.AdContext;
import mediation.AdListener;
import mediation.FullScreenAdListener;
import mediation.AdAdapterBase;
import loading.AdRequest;
import loading.AdLoadCallback;
import threading.UiExecutor;

public class PreloadAdapter extends AdAdapterBase {

    /**
     * The constructor wraps this same instance as the base class's loader source, so configs
     * stored here are seen by both.
     */
    public AdUnitRegistry loaders = new AdUnitRegistry();
    public PreloadAdapter(AdContext ctx) {
        super(ctx);
        this.loader = new RegistryConfigSource(loaders);
    }

    @Override
    public void loadInterstitial(Context context, AdRequest request, AdListener listener) {
        // The lookup and loader construction run on the calling thread; only the load call is
        // posted.
        AdUnitConfig config = loaders.configs.get(request.adUnitId);
        InterstitialLoader interstitialLoader = new InterstitialLoader(context, config, request, adContext, listener);
        // The load is posted to the main thread.
        UiExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                interstitialLoader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Nothing further to do; the listener is notified by the loader.
                    }
                });
            }
        });
    }

    @Override
    public void loadRewarded(Context context, AdRequest request, FullScreenAdListener listener) {
        // This follows the same steps as loadInterstitial, but with a rewarded loader and a
        // full-screen listener.
        AdUnitConfig config = loaders.configs.get(request.adUnitId);
        RewardedLoader rewardedLoader = new RewardedLoader(context, config, request, adContext, listener);
        UiExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rewardedLoader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Nothing further to do; the listener is notified by the loader.
                    }
                });
            }
        });
    }


}
