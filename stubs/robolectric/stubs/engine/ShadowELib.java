/*
 * Stand-in for the native engine (libSocialSDK, libelib), which is not rebuilt: a Robolectric
 * shadow of ELib that skips loading the libraries and records every native call, with its
 * arguments, in order. It answers 0, false or null, except eglmode (a fixed mode: 32-bit colour
 * with a depth buffer) and gameloop (true: a frame was drawn); a test's own call may set what a
 * call answers through answers (e.g. "check" -> 1, "key" -> false).
 */
package stubs.engine;

import com.gardato.engine.EActivity;
import com.gardato.engine.ELib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed call becomes one line: its name, then its arguments in parentheses joined by
 * commas, with byte arrays shown as UTF-8 text and the activity as the word activity. The line is
 * appended under the list's own lock, which then wakes every waiter, and await rechecks the count
 * of matching lines after each wake until its deadline passes. Answers are looked up by method
 * name, except that iapRespond's key is its name followed by the code, so a test sets e.g.
 * iapRespond0. The call list and the answers are static, so they carry over from one test to the
 * next until reset is called.
 */
@Implements(ELib.class)
public class ShadowELib {
    public static final List<String> calls = new ArrayList<String>();
    public static final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();
    /** Print each call as it comes (the launcher). */
    public static volatile boolean echo;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Forgets the calls and the answers a test set. */
    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        answers.clear();
    }

    /** A copy of the calls so far. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** The calls so far that start with prefix, e.g. "setSize(". */
    public static List<String> calls(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String call : calls())
            if (call.startsWith(prefix))
                found.add(call);
        return found;
    }

    /** Waits up to ms for the count-th call that starts with prefix; false when it never came. */
    public static boolean await(String prefix, int count, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (calls) {
            while (calls(prefix).size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return false;
                calls.wait(left);
            }
        }
        return true;
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof byte[])
                arg = new String((byte[]) arg, StandardCharsets.UTF_8);
            else if (arg instanceof EActivity)
                arg = "activity";
            sb.append(i > 0 ? ", " : "").append(arg);
        }
        String call = sb.append(')').toString();
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        if (echo)
            System.out.println(call);
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(String name, T otherwise) {
        Object set = answers.get(name);
        return set != null ? (T) set : otherwise;
    }

    @Implementation
    protected static int eglmode() {
        record("eglmode");
        return answer("eglmode", 3);
    }

    @Implementation
    protected static boolean gameloop() {
        record("gameloop");
        return answer("gameloop", true);
    }

    @Implementation
    protected static boolean key(int keyCode, boolean down) {
        record("key", keyCode, down);
        return answer("key", false);
    }

    @Implementation
    protected static void init(String apkPath, boolean isLarge, int dpi, boolean hasCamera, EActivity activity) {
        record("init", apkPath, isLarge, dpi, hasCamera, activity);
    }

    @Implementation
    protected static void AFDeepLink(String data) {
        record("AFDeepLink", data);
    }

    @Implementation
    protected static void adsInfo(int type) {
        record("adsInfo", type);
    }

    @Implementation
    protected static void httpResponse(int statusCode, byte[] data, long callbackId) {
        record("httpResponse", statusCode, data, callbackId);
    }

    @Implementation
    protected static int iapRespond(int code, int quantity, int productId) {
        record("iapRespond", code, quantity, productId);
        return answer("iapRespond" + code, 0);
    }

    @Implementation
    protected static void consume(int code, int quantity, int productId, String purchaseData, String detailsData, String signature) {
        record("consume", code, quantity, productId, purchaseData, detailsData, signature);
    }

    @Implementation
    protected static void startConsume() {
        record("startConsume");
    }

    @Implementation
    protected static void endConsume() {
        record("endConsume");
    }

    @Implementation
    protected static void keyboard(int code) {
        record("keyboard", code);
    }

    @Implementation
    protected static void paused(boolean isPaused) {
        record("paused", isPaused);
    }

    @Implementation
    protected static void setPaths(String rpath, String spath, String wpath) {
        record("setPaths", rpath, spath, wpath);
    }

    @Implementation
    protected static void setPrice(boolean success, int priceId, String priceType, long priceValue, String priceCurrency) {
        record("setPrice", success, priceId, priceType, priceValue, priceCurrency);
    }

    @Implementation
    protected static void setSize(int width, int height) {
        record("setSize", width, height);
    }

    @Implementation
    protected static int check(int quantity, int productId, int code, int handle, String purchaseData, String detailsData, String signature, String originalJson) {
        record("check", quantity, productId, code, handle, purchaseData, detailsData, signature, originalJson);
        return answer("check", 0);
    }

    @Implementation
    protected static int respond(int code, int quantity, int productId) {
        record("respond", code, quantity, productId);
        return answer("respond", 0);
    }

    @Implementation
    protected static void didRotate(int orientation) {
        record("didRotate", orientation);
    }

    @Implementation
    protected static void touchesBegan(int id, float x, float y) {
        record("touchesBegan", id, x, y);
    }

    @Implementation
    protected static void touchesEnded(int id, float x, float y) {
        record("touchesEnded", id, x, y);
    }

    @Implementation
    protected static void touchesMoved(int id, float x, float y) {
        record("touchesMoved", id, x, y);
    }

    @Implementation
    protected static void emailCallback(boolean success) {
        record("emailCallback", success);
    }

    @Implementation
    protected static void callback(long action, long callback) {
        record("callback", action, callback);
    }

    @Implementation
    protected static void interstitialResult(int code) {
        record("interstitialResult", code);
    }

    @Implementation
    protected static void offerWallReward(int reward) {
        record("offerWallReward", reward);
    }

    @Implementation
    protected static void rewardedResult(int code) {
        record("rewardedResult", code);
    }
}
