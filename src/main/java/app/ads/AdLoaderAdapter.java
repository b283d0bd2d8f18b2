/*
 * Loads banner and rewarded ads. Each request's id selects an AdapterConfig from the shared
 * adapterMap. A loader is built from that config, the request, adContext and the caller's
 * listener, and its load call is handed to UiExecutor.post with a callback that does nothing.
 */
package app.ads;

import android.content.Context;

import java.util.Map;

import store.AdapterMap;

import adapter.AdContext;
import adapter.AdListener;
import adapter.AdAdapterBase;
import adapter.FullScreenAdListener;

import request.AdLoadCallback;
import request.AdRequest;

import loader.BannerAdLoader;
import loader.RewardedAdLoader;

import config.AdapterConfig;
import config.AdapterFactory;

import util.UiExecutor;

public class AdLoaderAdapter extends AdAdapterBase {
	public AdapterMap adapterMap;
	public AdLoaderAdapter(AdContext ctx) {
		super(ctx);
		// adapterMap is created before adapterFactory because the factory is given it. Both load
		// methods later read configs from the same map.
		adapterMap=new AdapterMap(1);
		adapterFactory=new AdapterFactory(adapterMap);
	}
	@Override public void loadBannerAd(Context context, AdRequest request, AdListener callback) {
		// The raw Map cast lets any key type be used. An id with no entry yields null, which is
		// passed to the loader as is.
		AdapterConfig config=(AdapterConfig)((Map)adapterMap.map).get(request.id);
		final BannerAdLoader loader=new BannerAdLoader(context, config, request, adContext, callback);
		UiExecutor.post(new Runnable(){public void run(){loader.load(new AdLoadCallback(){public void onAdLoaded(){}});}});
	}
	@Override public void loadRewardedAd(Context context, AdRequest request, FullScreenAdListener callback) {
		AdapterConfig config=(AdapterConfig)((Map)adapterMap.map).get(request.id);
		final RewardedAdLoader loader=new RewardedAdLoader(context, config, request, adContext, callback);
		UiExecutor.post(new Runnable(){public void run(){loader.load(new AdLoadCallback(){public void onAdLoaded(){}});}});
	}
}
