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
		adapterMap=new AdapterMap(1);
		adapterFactory=new AdapterFactory(adapterMap);
	}
	@Override public void loadBannerAd(Context context, AdRequest arg, AdListener callback) {
		// The config is found by request id; an unknown id gives a null config.
		AdapterConfig config=(AdapterConfig)((Map)adapterMap.map).get(arg.id);
		final BannerAdLoader loader=new BannerAdLoader(context, config, arg, adContext, callback);
		// Loading runs inside a runnable posted through UiExecutor, and the callback given here
		// does nothing when the ad loads.
		UiExecutor.post(new Runnable(){public void run(){loader.load(new AdLoadCallback(){public void onAdLoaded(){}});}});
	}
	@Override public void loadRewardedAd(Context ctx, AdRequest arg, FullScreenAdListener cb) {
		AdapterConfig config=(AdapterConfig)((Map)adapterMap.map).get(arg.id);
		final RewardedAdLoader l=new RewardedAdLoader(ctx, config, arg, adContext, cb);
		UiExecutor.post(new Runnable(){public void run(){l.load(new AdLoadCallback(){public void onAdLoaded(){}});}});
	}
}
