/*
 * Hosts the game in one full-screen activity and offers static entry points that reach it through
 * mainapp, which onCreate sets. These entry points cover one background track on a MediaPlayer,
 * looping sound effects in fixed SoundPool slots, HTTP posts on worker threads, alerts, store
 * links, device queries and orientation tracking. Results go back through ELib's callback,
 * respond, httpResponse and didRotate. The lifecycle methods pause and resume the RenderThread and
 * the sound slots. finish stops the render thread and ends the process.
 */
package com.gardato.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import app.render.GameSurfaceView;
import app.render.RenderThread;

import com.gardato.modules.AdMob;
import com.gardato.modules.AppsFlyer;
import com.gardato.modules.DeviceInfo;
import com.gardato.modules.EIAP;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.CRC32;

public class EActivity extends AppCompatActivity
{
    /**
     * The index matches EIAP.getStore(), and rateApp appends the package name; webStorePrefixes at
     * the same index is the fallback when no app handles the store scheme.
     */
    public static final String[] storePrefixes = {
        "market://details?id=",
        "amzn://apps/android?p=",
        "samsungapps://ProductDetail/"
    };
    public static final String[] webStorePrefixes = {
        "http://play.google.com/store/apps/details?id=",
        "http://www.amazon.com/gp/mas/dl/android?p=",
        "http://www.samsungapps.com/appquery/appDetail.as?appId="
    };

    /**
     * Set at the start of onCreate and never cleared; every static helper that uses it throws
     * NullPointerException if called before onCreate.
     */
    public static EActivity mainapp = null;
    /**
     * True when the display's rotation-0 orientation is landscape; onCreate computes it, and it
     * shifts the rotation-to-orientation mapping in applyRotation.
     */
    public static boolean naturalLandscape = false;
    /**
     * Set by helper cases 2 and 3 when a == 1; the next onResume clears it and calls
     * EIAP.tryInitIaps.
     */
    public static boolean rateReturnPending = false;
    /**
     * The last mask given to setOrientation, or -1 if none, so onResume can apply it again.
     */
    public static int requestedOrientation = -1;
    /**
     * The last Surface rotation that applyRotation saw; it starts at -1, so the first call in a
     * process always reports.
     */
    public static int lastRotation = -1;
    public static OrientationEventListener orientationListener = null;
    /**
     * getAccel returns this array itself, so callers see any later writes to it.
     */
    public static double accelerometer[] = new double[3];
    /**
     * Lets hideUIDelay queue only one delayed hide at a time; hideSystemUi resets it.
     */
    public static boolean uiHidePending = false;

    // Changed on the caller's thread and in the load callback on the main thread, so it is volatile
    // and each change is made under EActivity.class.
    public static volatile int pendingSoundLoads = 0;
    /**
     * The slot count set by the first successful mscinit; the three slot arrays have this length,
     * and callers must pass slot indexes from 0 to soundSlots - 1.
     */
    public static int soundSlots = 0;
    /**
     * For each slot, the SoundPool stream id of its looping playback, or 0 when nothing plays; 0
     * is also what play returns on failure.
     */
    public static int[] streamIds;
    /**
     * For each slot, the sample id that SoundPool.load returned, or 0 when the slot is unloaded.
     */
    public static int[] soundIds;
    /**
     * For each slot, whether the game wants the sound audible: mscplay sets it, and mscstop,
     * mscunload and mscloadsound clear it.
     */
    public static boolean[] soundWanted;
    /**
     * Created once by mscinit; mscclear and mscpaused return early while it is null, but the
     * per-slot methods expect mscinit to have run.
     */
    public static SoundPool soundPool;
    /**
     * The single background track, non-null from a successful bgload until bgunload; while it is
     * null, every other bg method does nothing and returns 0 or false.
     */
    public static MediaPlayer bgMusicPlayer = null;

    /**
     * The content view made in onCreate; showKeyboard targets it, and onPause and onResume touch
     * the render thread only when it exists.
     */
    public GameSurfaceView gameView = null;

    public static void share(int a, String b, String c, String d, String e, boolean f) {}

    public static void logEvent(String a, String[] b) {}
    public static int GPS(int a, int b, int c) { return 0; }
    public static void MCrashlytics(int a, String b, String c, String d, int e) {}
    public static void MGoogleAnalytics(int a, String b, String c, String d, int e) {}

    /**
     * pos -1 is a query that returns the current position in milliseconds; any other value seeks
     * to it and returns 0, as does a call with no player.
     */
    public static int bgSeek(int pos)
    {
        if (bgMusicPlayer == null)
            return 0;
        if (pos == -1)
            return bgMusicPlayer.getCurrentPosition();
        bgMusicPlayer.seekTo(pos);
        return 0;
    }

    public static boolean bgisplaying()
    {
        if (bgMusicPlayer == null)
            return false;
        return bgMusicPlayer.isPlaying();
    }

    /**
     * Loads only when no track is held, so bgunload must come first when switching tracks; returns
     * false in that case or on any failure, and after a failure bgMusicPlayer is null again.
     * prepare is synchronous, so this blocks until the asset is ready.
     */
    public static boolean bgload(String path)
    {
        if (bgMusicPlayer != null)
            return false;
        bgMusicPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try
        {
            // openFd needs the asset stored uncompressed in the apk; a compressed asset throws and
            // ends in the catch below.
            afd = mainapp.getAssets().openFd(path);
            bgMusicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            bgMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer m) {
                // Reports the end of the track to ELib through respond; a track set to loop does
                // not finish, so it never reports here.
                ELib.respond(11, 0, 0);
              }
            } );
            bgMusicPlayer.prepare();
            // Closed only after prepare succeeds; on failure the catch closes it instead.
            afd.close();
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (bgMusicPlayer != null)
            {
                bgMusicPlayer.release();
                bgMusicPlayer = null;
            }
            try
            {
                if (afd != null)
                    afd.close();
            }
            catch (Exception exc) {}
        }
        return false;
    }

    /**
     * pos <= 0 keeps the current position, so bgplay(loop, 0) after bgstop resumes the track
     * instead of rewinding it.
     */
    public static void bgplay(boolean loop, int pos)
    {
        if (bgMusicPlayer == null)
            return;
        bgMusicPlayer.setLooping(loop);
        if (pos > 0)
            bgMusicPlayer.seekTo(pos);
        bgMusicPlayer.start();
    }

    /**
     * Pauses instead of stopping, so the player stays prepared and bgplay can resume it from the
     * same point.
     */
    public static void bgstop()
    {
        if (bgMusicPlayer == null)
            return;
        if (bgMusicPlayer.isPlaying())
            bgMusicPlayer.pause();
    }

    /**
     * stop, then release; once the field is null, bgload can load another track.
     */
    public static void bgunload()
    {
        if (bgMusicPlayer == null)
            return;
        if (bgMusicPlayer.isPlaying())
            bgMusicPlayer.stop();
        bgMusicPlayer.release();
        bgMusicPlayer = null;
    }

    public static void bgvol(float vol)
    {
        if (bgMusicPlayer == null)
            return;
        bgMusicPlayer.setVolume(vol, vol);
    }

    /****************************************************************
    *                          Clipboard                            *
    *****************************************************************/

    public static void copyToClipboard(String text)
    {
        android.content.ClipboardManager clipboard = 
            (android.content.ClipboardManager) mainapp.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Upper-cases only the first character and returns "" for null or empty input; for example
     * "acme" gives "Acme", and "iPhone" gives "IPhone".
     */
    public static String capitalize(String s)
    {
        if (s == null || s.length() == 0)
            return "";
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
            return s;
        return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Dispatches the incoming rotation to the callback.
     * Orientation codes: 8 portrait, 4 landscape, 2 upside down, 1 reverse landscape.
     */
    public static void applyRotation()
    {
        int r = ((WindowManager)mainapp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // The sensor listener calls this often, but ELib hears only about actual changes of
        // display rotation.
        if (r == lastRotation)
            return;
        lastRotation = r;
        int o = 0;
        // Example: a naturally landscape tablet at ROTATION_90 gives o = 2, while a
        // natural-portrait phone at the same rotation gives 4.
        switch (r)
        {
        case Surface.ROTATION_0: o = naturalLandscape ? 4 : 8; break;
        case Surface.ROTATION_90: o = naturalLandscape ? 2 : 4; break;
        case Surface.ROTATION_180: o = naturalLandscape ? 1 : 2; break;
        case Surface.ROTATION_270: o = naturalLandscape ? 8 : 1; break;
        default:
            // An unknown rotation is still stored in lastRotation but is never reported.
            return;
        }
        ELib.didRotate(o);
    }

    public static double[] getAccel() { return accelerometer; }

    public static URL parseUrl(String path)
    {
        try
        {
            String decoded = URLDecoder.decode(path, "UTF-8");
            URL url = new URL(decoded);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), 
                          url.getPath(), url.getQuery(), url.getRef());
            return uri.toURL();
        }
        catch (Exception ex) {}
        try
        {
            return new URL(path);
        }
        catch (Exception qex) { return null; }
    }

    /**
     * Sends the body (or a plain request if it is null) to the url on a
     * background thread and hands the status and response to ELib.
     * Flags: 1 form-urlencoded, 0x10 plain text, 2 low priority, 4 high priority.
     */
    public static void httpPost(final String url, final long callbackId, final byte[] body, final int flags)
    {
        // Each request gets its own new thread, and nothing limits how many run at once.
        Thread th = new Thread(new Runnable()
        {
        public void run()
        {
            byte[] responseBody = null;
            int status = 0;
            try
            {
                // If parseUrl returns null, the NullPointerException lands in the outer catch, and
                // the callback gets status 0.
                HttpURLConnection connection = (HttpURLConnection)parseUrl(url).openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                if (body != null)
                {
                    if ((flags & 1) != 0)
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    else if ((flags & 0x10) != 0)
                        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                    else
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                    connection.setDoOutput(true);
                    OutputStream os = null;
                    try
                    {
                        os = connection.getOutputStream();
                        os.write(body);
                    }
                    catch (Exception ex)
                    {
                        // A failed write is only logged; getResponseCode still runs, so the
                        // server's answer or an exception decides the status.
                        ex.printStackTrace();
                    }
                    finally
                    {
                        if (os != null)
                        {
                            try { os.close(); }
                            catch (Exception ex) {}
                        }
                    }
                }
                else
                    connection.setDoOutput(false);
                // Any status other than 200, including other 2xx codes, skips reading and reports
                // a null body.
                status = connection.getResponseCode();
                if (status == 200)
                {
                    InputStream is = null;
                    DataInputStream dis = null;
                    try 
                    {
                        is = connection.getInputStream();
                        dis = new DataInputStream(is);
                        // getContentLength is -1 when the header is missing (a chunked or
                        // compressed answer); the body is then read to the end of the stream. A
                        // zero length reaches the callback as 200 with a null body.
                        int nread = connection.getContentLength();
                        if (nread < 0)
                        {
                            ByteArrayOutputStream all = new ByteArrayOutputStream();
                            byte[] part = new byte[4096];
                            for (int n; (n = dis.read(part)) != -1; )
                                all.write(part, 0, n);
                            responseBody = all.toByteArray();
                        }
                        // When nread < 0 the branch above has already filled responseBody; when
                        // nread is 0, neither branch runs.
                        if (nread > 0)
                        {
                            byte[] buf = new byte[nread];
                            // The buffer is published only once full, so if the stream ends early
                            // the callback gets a null body.
                            dis.readFully(buf, 0, nread);
                            responseBody = buf;
                        }
                    }
                    catch (Exception ex) 
                    {
                        // A read failure after a 200 reports status 200 with a null body, since
                        // both branches set responseBody only after a full read.
                        ex.printStackTrace();
                    }
                    finally
                    {
                        if (dis != null)
                        {
                            try { dis.close(); }
                            catch (Exception ex) {}
                        }
                        if (is != null)
                        {
                            try { is.close(); }
                            catch (Exception ex) {}
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Runs once per request on the worker thread, not the UI thread; status 0 means no
            // response code was obtained.
            ELib.httpResponse(status, responseBody, callbackId);
        }
        } );
        // Bit 2 takes priority over bit 4 when both are set, e.g. flags 6 gives MIN_PRIORITY.
        if ((flags & 2) != 0)
            th.setPriority(Thread.MIN_PRIORITY);
        else if ((flags & 4) != 0)
            th.setPriority(Thread.MAX_PRIORITY);
        else
            th.setPriority(Thread.NORM_PRIORITY);
        th.start();
    }

    /**
     * Posts finish to the UI thread, so any thread can call this; the override of finish then ends
     * the process.
     */
    public static void finishApp()
    {
        mainapp.runOnUiThread(new Runnable()
        {
            public void run() { mainapp.finish(); }
        } );
    }

    public static String getAppVersion()
    {
        try
        {
            PackageManager manager = mainapp.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mainapp.getPackageName(), 0);
            // null when the package lookup fails.
            return info.versionName;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public static int getCPU()
    {
        // Converts kHz to MHz, so 1800000 gives 1800.
        return Math.round(DeviceInfo.getCPUMaxFreqKHz() / 1000);
    }

    public static String getCountry()
    {
        return java.util.Locale.getDefault().getCountry();
    }

    public static String getDeviceName()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Does not repeat the maker when the model already starts with it; the test is
        // case-sensitive. Maker "acme" with model "X1" gives "Acme X1", and model "acme X1" gives
        // "Acme X1".
        if (model.startsWith(manufacturer))
            return capitalize(model);
        else
            return capitalize(manufacturer) + " " + model;
    }

    public static String getLocale()
    {
        String rv = java.util.Locale.getDefault().toString();
        // Locale.toString joins language and country with "_", so en_US becomes "en_us".
        return rv.toLowerCase();
    }

    public static String getOS()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getOSint()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static int getRam()
    {
        // Divides by 1048576 (2^20), so 4294967296 gives 4096.
        return Math.round(DeviceInfo.getTotalMemory(mainapp) / 1048576);
    }

    public static int getSec()
    {
        int rv = -1;
        try
        {
            PackageManager manager = mainapp.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                mainapp.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            CRC32 crc = new CRC32();
            crc.update(cert);
            // The cast keeps the low 32 bits, so checksums above 2^31 - 1 come back negative; -1
            // is also the result when the lookup fails.
            rv = (int)crc.getValue();
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return rv;
    }

    public static String getUDID()
    {
	    return android.provider.Settings.Secure.getString(mainapp.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);
    }

    public static int getVersion()
    {
        int rv = 0;
        try
        {
            PackageManager manager = mainapp.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mainapp.getPackageName(), 0);
            // Stays 0 when the lookup fails.
            rv = info.versionCode;
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }

        return rv;
    }

    /**
     * An integer command switch: query cases return 1/0 or a value, while action cases and unknown
     * codes return 0.
     */
    public static int helper(int which, int a, int b)
    {
        switch (which)
        {
        case 11:
            System.gc();
            break;

        case 2:
        case 3:
            // a == 1 asks the next onResume to retry IAP setup once the user comes back from the
            // store page.
            if (a == 1)
                rateReturnPending = true;
            rateApp();
            break;

        case 14:
            return naturalLandscape ? 1 : 0;

        case 15:
            AudioManager am = (AudioManager)mainapp.getSystemService(Context.AUDIO_SERVICE);
            // && binds tighter than ?:, so the result is 1 only when the service exists and focus
            // is not granted; a missing service or granted focus gives 0.
            return am != null && 
                   am.requestAudioFocus(
                        null,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? 1 : 0;

        case 4:
            EIAP.init(true);
            break;

        case 5:
            EIAP.buy(a);
            break;

        case 7:
            return EIAP.isBillingAvailable() ? 1 : 0;

        case 8:
            return EIAP.isSMSBilling() ? 1 : 0;

        case 9:
            return EIAP.getStore();

        case 12:
            EIAP.freePurchase(a, b);
            return 0;

        case 16:
            EIAP.autoRestore();
            return 0;

        default:
            break;
        }
        return 0;
    }

    /**
     * Any thread may call it; it posts to the UI thread a Handler made there, which runs
     * hideSystemUi after one second. Calls made while a hide is queued do nothing.
     */
    public static void hideUIDelay()
    {
        if (uiHidePending)
            return;
        uiHidePending = true;
        mainapp.runOnUiThread(new Runnable()
        {
            public void run()
            {
                new Handler().postDelayed(new Runnable()
                {
                    public void run() { mainapp.hideSystemUi(); }
                }, 1000L);
            }
        } );
    }

    public static boolean isActivityExists(String className)
    {
        boolean rv;
        // The ComponentName uses this app's own package, so only activities in this app are found.
        ComponentName component = new ComponentName(
            mainapp.getApplicationContext(), className);
        try
        { 
            ActivityInfo activityInfo = mainapp.getPackageManager().getActivityInfo(component, 
                PackageManager.GET_ACTIVITIES);
            rv = activityInfo != null;
        }
        catch (PackageManager.NameNotFoundException ex) { rv = false; }
        return rv;
    }

    public static boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)mainapp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        // Checks only the active network; null means there is none.
        return nwInfo != null && nwInfo.isConnected();
    }

    public static boolean isPackageExists(String targetPackage)
    {
        boolean rv = false;
        try
        {
            ApplicationInfo info = mainapp.getPackageManager().getApplicationInfo(targetPackage, 0);
            rv = info != null;
        }
        catch (Exception ex) { rv = false; }
        return rv;
    }

    public static void openURL(String url)
    {
        try
        {
            // Errors, for example no app able to open the url, are ignored.
            mainapp.startActivity(viewIntent(url));
        }
        catch (Exception ex) {}
    }

    /**
     * Mutes every slot through mscstop; the streams keep running at volume 0.
     */
    public static void mscclear()
    {
        if (soundPool == null)
            return;
        for (int slot = 0; slot < soundSlots; slot++)
            mscstop(slot);
    }

    public static void mscinit(int slots)
    {
        // Runs once: later calls and slots <= 0 are ignored, so the slot count cannot change. Max
        // streams equals slots, one looping stream per slot.
        if (soundPool != null || slots <= 0)
            return;
        soundSlots = slots;
        streamIds = new int[slots];
        soundIds = new int[slots];
        soundWanted = new boolean[slots];
        AudioAttributes attr = (new AudioAttributes.Builder())
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        soundPool = (new SoundPool.Builder())
            .setAudioAttributes(attr)
            .setMaxStreams(slots)
            .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            public void onLoadComplete(SoundPool s, int id, int status)
            {
                // Counts down once per load whatever the status, so a failed load still frees the
                // wait in mscloadsound.
                synchronized (EActivity.class) { pendingSoundLoads--; }
            }
        } );
    }

    /**
     * Blocks its caller, polling every 50 ms, until every pending load is done, this one included.
     * Because the load callback runs on the main thread, the caller must be on another thread.
     */
    public static void mscloadsound(int slot, String path)
    {
        synchronized (EActivity.class) { pendingSoundLoads++; }
        // A newly loaded slot stays silent until mscplay marks it wanted.
        soundWanted[slot] = false;
        AssetFileDescriptor afd = null;
        try
        {
            afd = mainapp.getAssets().openFd(path);
            // An id returned here cannot play until its load callback has run, hence the wait
            // below.
            soundIds[slot] = soundPool.load(afd, 1);
        }
        catch (Exception ex)
        {
            // A failed open or load takes back the increment, since no completion callback will
            // arrive for it.
            synchronized (EActivity.class) { pendingSoundLoads--; }
        }
        finally
        {
            try
            {
                if (afd != null)
                    afd.close();
            }
            catch (Exception ex) {}
        }
        // Wait for pending to be cleared
        for (;;)
        {
            // The counter is shared, so this also waits for loads started by other callers.
            if (pendingSoundLoads <= 0)
                return;
            try { Thread.sleep(50); }
            catch (Exception ex) {}
        }
    }

    public static void mscpaused(boolean state)
    {
        // Skipped entirely while any load is pending.
        if (soundPool == null || pendingSoundLoads != 0)
            return;
        // true stops every playing stream and clears its id; false restarts, muted, each slot that
        // is loaded, wanted and not already playing.
        if (state)
        {
            for (int slot = 0; slot < soundSlots; slot++)
            {
                if (streamIds[slot] == 0)
                    continue;
                soundPool.stop(streamIds[slot]);
                streamIds[slot] = 0;
            }
        }
        else
        {
            for (int slot = 0; slot < soundSlots; slot++)
            {
                if (streamIds[slot] != 0)
                    continue;
                if (soundIds[slot] != 0 && soundWanted[slot])
                {
                    // Starts at volume 0 and loops forever (-1), so mscvolume must make it
                    // audible; the rate is 0.99, the same value mscpitch uses in place of 1.0.
                    streamIds[slot] = soundPool.play(soundIds[slot], 0.0f, 0.0f, 
                        0, -1, 0.99f);
                }
            }
        }
    }

    public static void mscpitch(int slot, float pitch)
    {
        if (streamIds[slot] == 0 || pendingSoundLoads != 0)
            return;
        // 1.0 becomes 0.99, matching the rate that play starts at; other values go through
        // unchanged.
        if (pitch == 1.0f)
            pitch = 0.99f;
        soundPool.setRate(streamIds[slot], pitch);
    }

    /**
     * Marks the slot wanted even when it cannot start yet, so mscpaused(false) can start it later.
     * A stream muted by mscstop stays muted until mscvolume runs.
     */
    public static void mscplay(int slot)
    {
        soundWanted[slot] = true;
        if (streamIds[slot] != 0)
            return;
        if (soundIds[slot] != 0 && pendingSoundLoads == 0)
            streamIds[slot] = soundPool.play(soundIds[slot], 0.0f, 0.0f, 0, -1, 0.99f);
    }

    /**
     * Mutes instead of stopping, so the loop keeps running and mscplay with mscvolume brings it
     * back without a restart.
     */
    public static void mscstop(int slot)
    {
        soundWanted[slot] = false;
        if (streamIds[slot] != 0 && pendingSoundLoads == 0)
            soundPool.setVolume(streamIds[slot], 0.0f, 0.0f);
    }

    public static void mscunload(int slot)
    {
        // For a slot with no sample, clearing the wanted flag is the only effect.
        soundWanted[slot] = false;
        if (soundIds[slot] == 0)
            return;
        if (streamIds[slot] != 0)
        {
            soundPool.stop(streamIds[slot]);
            streamIds[slot] = 0;
        }
        soundPool.unload(soundIds[slot]);
        soundIds[slot] = 0;
    }

    public static void mscvolume(int slot, float vol)
    {
        if (streamIds[slot] == 0 || pendingSoundLoads != 0)
            return;
        // An unwanted slot is forced to 0, and other values are capped at 0.99, e.g. 1.0 becomes
        // 0.99 and 0.5 stays 0.5.
        if (soundWanted[slot] == false)
            vol = 0.0f;
        vol = Math.min(0.99f, vol);
        soundPool.setVolume(streamIds[slot], vol, vol);
    }

    /**
     * Returns the asset's offset in the apk in the low 32 bits and its
     * length in the high 32 bits, or 0 if it cannot be opened.
     */
    public static long readApk(String filename)
    {
        long rv = 0;
        try
        {
            AssetFileDescriptor afd = mainapp.getAssets().openFd(filename);
            if (afd != null)
            {
                // Example: offset 0x1000 and length 0x200 give 0x0000020000001000; the offset must
                // be below 2^32 to read back cleanly.
                rv = afd.getStartOffset() | (afd.getLength() << 32);
                try { afd.close(); } catch (Exception ex) {}
            }
        }
        catch (Exception ex) {}
        return rv;
    }

    public static void rateApp()
    {
        int store = EIAP.getStore();
        // An out-of-range store index falls back to 0.
        if (store < 0 || store >= storePrefixes.length)
            store = 0;
        String target = mainapp.getPackageName();
        try
        {
            Intent link = viewIntent(storePrefixes[store] + target);
            mainapp.startActivity(link);
        }
        catch (Exception ex)
        {
            // The store scheme failed, usually because no app handles it, so the web address at
            // the same index is tried; a second failure is ignored.
            try
            {
                Intent link = viewIntent(webStorePrefixes[store] + target);
                mainapp.startActivity(link);
            }
            catch (Exception ex1) {}
        }
    }

    public static void setOrientation(int mask)
    {
        // Stored so onResume can apply it again; any mask not listed, e.g. 15, unlocks
        // orientation, while 5 = 4 | 1 allows both landscapes.
        requestedOrientation = mask;
        // 8 portrait, 4 landscape, 2 upside down, 1 reverse landscape; 5 and 10 combine them
        switch (mask)
        {
        case 1: mainapp.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
        case 2: mainapp.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
        case 4: mainapp.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
        case 5: mainapp.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); break;
        case 8: mainapp.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
        case 10: mainapp.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); break;
        default: mainapp.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
        }
    }

    public static void sensor(boolean state) {}

    public static void showAlert(String title, String message, String negativeText, final String positiveText, 
        long negativeCallback, long positiveCallback, long cancelCallback)
    {
        // This method's parameters come in another order than the constructor's, which puts
        // cancelCallback before negativeCallback; each value here is passed by name, so the order
        // matters when either one changes. Returns at once, and the dialog appears on the UI
        // thread.
        AlertRunnable r = new AlertRunnable(title, message, negativeText, cancelCallback, 
            negativeCallback, positiveText, positiveCallback);
        mainapp.runOnUiThread(r);
    }

    public static void showKeyboard(boolean show)
    {
        InputMethodManager mgr = (InputMethodManager)mainapp.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr == null)
            return;
        if (show)
            mgr.showSoftInput(mainapp.gameView, InputMethodManager.SHOW_FORCED);
        else
        {
            // Hiding the keyboard also queues hideUIDelay so the immersive flags are applied
            // again.
            mgr.hideSoftInputFromWindow(mainapp.gameView.getWindowToken(), 0);
            hideUIDelay();
        }
    }

    public static void vibrate(int ms)
    {
        Vibrator v = (Vibrator)mainapp.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(ms);
    }

    public static Intent viewIntent(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_DOCUMENT with MULTIPLE_TASK opens the target in its own task, and NO_HISTORY keeps
        // it off the back stack once the user leaves.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY | 
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    @Override
    public void finish()
    {
        AdMob.onDestroy(this);
        EIAP.onDestroy();
        // stop the render thread
        RenderThread renderThread = RenderThread.instance;
        if (renderThread != null)
        {
            // Clears running under the thread's lock and notifies it in case it is waiting while
            // paused.
            synchronized (renderThread)
            {
                renderThread.running = false;
                renderThread.notify();
            }
        }
        super.finish();
        // Ends the process right after finishing, so onDestroy and later lifecycle calls do not
        // run.
        System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        EIAP.onActivityResult(requestCode, resultCode, data);

        // These two request codes always report false to ELib.emailCallback, whatever resultCode
        // is.
        if (requestCode == 5000 || requestCode == 5002)
        {
            ELib.emailCallback(false);
        }
    }

    /**
     * Initiates the activity.
     */
    @Override
    public void onCreate(Bundle state)
    {
        // Set first, so static helpers called during setup can already use it.
        mainapp = this;
        // Requested before setContentView, which the framework requires for window features.
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full screen, screen kept on
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hideSystemUi();

        super.onCreate(state);

        EIAP.init(false);
        AppsFlyer.onCreate();

        String rms, captureDir = null, downloadDir = null;
        // Each path is null if it cannot be found; captureDir is passed as null because nothing
        // here assigns it.
        try { rms = getDir("rms", Context.MODE_PRIVATE).getPath(); } catch (Exception ex) { rms = null; }
        try { downloadDir = getExternalFilesDir(null).getAbsolutePath(); } catch (Exception ex) {}

        ELib.setPaths(rms, captureDir, downloadDir);

        gameView = new GameSurfaceView(this);
        setContentView(gameView);

        Display display = ((WindowManager)mainapp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // 1 portrait, 2 landscape, 3 square
        int screenOrient = display.getWidth() < display.getHeight() ? 
            1 : display.getWidth() > display.getHeight() ? 
            2 : 3;
        int physOrient = display.getRotation();
        // Natural landscape when shape and rotation disagree: landscape at 0 or 180 degrees, or
        // portrait at 90 or 270. A tablet held landscape at ROTATION_0 gives true, a phone held
        // landscape at ROTATION_90 gives false, and a square screen always gives false.
        naturalLandscape = screenOrient == 2 && (physOrient == Surface.ROTATION_0 || 
            physOrient == Surface.ROTATION_180) || screenOrient == 1 && 
            (physOrient == Surface.ROTATION_90 || physOrient == Surface.ROTATION_270);

        // Static, so it is reused while its activity lives; onDestroy drops it, and the next
        // activity instance makes its own. onResume enables it.
        if (orientationListener == null)
        {
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
            {
                public void onOrientationChanged(int rotation) { applyRotation(); }
            };
        }
        // Reports only if the rotation differs from the last one seen; after a relaunch in the
        // same process, lastRotation keeps its old value.
        applyRotation();
    }

    @Override
    public void onDestroy() 
    {
        // Read first so EIAP is torn down only when the activity is really ending, not when it is
        // recreated.
        boolean reallyFinishing = isFinishing();
        AdMob.onDestroy(this);
        if (reallyFinishing)
            EIAP.onDestroy();
        // The listener holds the activity that made it; it is dropped unless a newer one has started.
        if (mainapp == this)
            orientationListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When ELib.key returns false, this returns false without calling super, so the activity's
        // default key handling, such as back finishing it, does not run.
        if (!ELib.key(keyCode, true))
            return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (!ELib.key(keyCode, false))
            return false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Only stores the intent, so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    public void onPause()
    {
        AdMob.onPause(this);
        if (orientationListener != null)
            orientationListener.disable();
        if (gameView != null)
        {
            // pause the render thread
            RenderThread renderThread = RenderThread.instance;
            if (renderThread != null)
                renderThread.pauseRequested = true;
        }
        // Stops every looping stream, but the wanted flags remain, so mscpaused(false) in onResume
        // restarts them.
        mscpaused(true);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        AdMob.onResume(this);
        super.onResume();
        // Makes the hardware volume keys adjust the music stream that the sounds and the track
        // use.
        mainapp.setVolumeControlStream(AudioManager.STREAM_MUSIC); 

        mscpaused(false);
        if (requestedOrientation != -1)
            setOrientation(requestedOrientation);
        if (gameView != null)
        {
            // resume or start the render thread
            if (RenderThread.instance == null)
                RenderThread.instance = new RenderThread();
            RenderThread renderThread = RenderThread.instance;
            if (renderThread != null)
            {
                synchronized (renderThread)
                {
                    renderThread.pauseRequested = false;
                    if (renderThread.isAlive())
                        renderThread.notify();
                    else
                        renderThread.start();
                }
            }
        }
        if (orientationListener != null)
            orientationListener.enable();
        hideUIDelay();

        // Handles the return from the store page that helper cases 2 and 3 opened.
        if (rateReturnPending)
        {
            rateReturnPending = false;
            EIAP.tryInitIaps();
        }
    }

    /**
     * Empty and without super, so no view state is saved for recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {}

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideUIDelay();
    }

    /**
     * Needs the UI thread; hideUIDelay gets it there. uiHidePending is cleared even when the calls
     * below fail, so the next hideUIDelay can queue again.
     */
    public final void hideSystemUi()
    {
        try
        {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } catch (Exception ex) {
        }
        try { // Extra-safe code
            getSupportActionBar().hide();
        } catch (Exception ex) {
        }
        uiHidePending = false;
    }
}
