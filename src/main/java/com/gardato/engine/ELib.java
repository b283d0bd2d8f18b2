/*
 * Declares the Java side of the native engine bridge: each method is a native entry point
 * implemented in the loaded libraries, and the Java modules call them to push input, lifecycle,
 * purchase, network and ad results into the engine. The static initializer runs on first use of
 * the class, so both libraries are loaded before any of these calls can resolve.
 */
package com.gardato.engine;

public class ELib {

    static {
        // SocialSDK is loaded before elib; if either load throws, class initialization fails and
        // every native method here becomes unreachable for the rest of the process.
        System.loadLibrary("SocialSDK");
        System.loadLibrary("elib");
    }

    public static native int eglmode();

    public static native boolean gameloop();

    public static native boolean key(int keyCode, boolean down);

    public static native void init(String apkPath, boolean isLarge, int dpi, boolean hasCamera, EActivity activity);

    /**
     * Receives the af_dp value as a string, or, for app-open attribution, the link or host
     * fallback when af_dp is absent.
     */
    public static native void AFDeepLink(String data);

    /**
     * AdMob passes 0 when the interstitial state changes and 1 when the rewarded video state
     * changes.
     */
    public static native void adsInfo(int type);

    /**
     * callbackId is an opaque value handed back to native code to match the response to its
     * request.
     */
    public static native void httpResponse(int statusCode, byte[] data, long callbackId);

    public static native int iapRespond(int code, int quantity, int productId);

    public static native void consume(int code, int quantity, int productId, String purchaseData, String detailsData, String signature);

    public static native void startConsume();

    public static native void endConsume();

    public static native void keyboard(int code);

    public static native void paused(boolean isPaused);

    public static native void setPaths(String rpath, String spath, String wpath);

    public static native void setPrice(boolean success, int priceId, String priceType, long priceValue, String priceCurrency);

    public static native void setSize(int width, int height);

    public static native int check(int quantity, int productId, int code, int handle, String purchaseData, String detailsData, String signature, String originalJson);

    public static native int respond(int code, int quantity, int productId);

    public static native void didRotate(int orientation);

    public static native void touchesBegan(int id, float x, float y);

    public static native void touchesEnded(int id, float x, float y);

    public static native void touchesMoved(int id, float x, float y);

    public static native void emailCallback(boolean success);

    public static native void callback(long action, long callback);

    /**
     * AdMob sends 3 when an interstitial opens, 1 when it closes and 2 when a show is requested
     * but none is ready.
     */
    public static native void interstitialResult(int code);

    /**
     * Receives only the credits granted in a single offerwall callback, not the running total.
     */
    public static native void offerWallReward(int reward);

    /**
     * AdMob sends 7 on open, 5 on close, 8 when the reward is earned and 6 when no video is
     * available at show time.
     */
    public static native void rewardedResult(int code);
}
