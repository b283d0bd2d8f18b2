/*
 * Calls EActivity's static entry points and checks their effects through Robolectric shadows and
 * the ShadowELib call list. The tests cover alert buttons, store links with billing retry,
 * orientation requests and rotation reports, natural-landscape detection, clipboard, vibration,
 * audio focus, activity results and delayed hiding of the system UI. The landscape test stops the
 * render thread and starts the app again after changing the display size.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Surface;
import android.view.View;

import com.gardato.engine.EActivity;
import com.gardato.modules.EIAP;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.onepf.oms.Appstore;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import stubs.engine.ShadowELib;

public class SystemTest extends GameTestBase {
    /**
     * The codes 1, 2 and 3 come back as the first argument of callback, depending on which button
     * or cancel ended the dialog.
     */
    private static AlertDialog alert(String negative) {
        EActivity.showAlert("Title", "Message", negative, "Yes", 1, 2, 3);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertReportsTheChosenButton() {
        AlertDialog dialog = alert("No");
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        alert("No").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        alert("No").cancel();
        alert(null).cancel();
        // The callbacks are read only after the main looper has run everything posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button gives 2 and the negative button 1. The four actions yield only three
        // callbacks, so one of the two cancels is not reported.
        assertEquals(Arrays.asList("callback(2, 0)", "callback(1, 0)", "callback(3, 0)"), ShadowELib.calls("callback"));
    }

    @Test
    public void storeLinksOpenTheStoreOrTheWebAndRetryBilling() throws InterruptedException {
        EIAP.setProd(1, 0, "gems", true, true, false, false);
        // Response 3 makes the store set-up fail when helper(4) starts billing, which records one
        // iapRespond(12, ...). The value is set back to 0 so later set-ups succeed.
        Appstore.setupResponse = 3;
        EActivity.helper(4, 0, 0);
        Appstore.setupResponse = 0;
        assertEquals(1, ShadowELib.calls("iapRespond(12").size());

        EActivity.helper(2, 1, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.gardato.engine"), store.getData());
        // Returning from the store through pause and resume brings iapRespond(11, ...).
        controller.pause().resume();
        await("iapRespond(11", 1);
        // A second pause and resume must not add another iapRespond(9, ...); exactly one stays.
        controller.pause().resume();
        assertEquals(Arrays.asList("iapRespond(9, 1, 0)"), ShadowELib.calls("iapRespond(9"));

        Intent web = EActivity.viewIntent("http://play.google.com/store/apps/details?id=com.gardato.engine");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, an intent is started only if something resolves it, so the
        // browser registered above is what lets helper(3) open the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        EActivity.helper(3, 0, 0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // No resolver is registered for this URL, so nothing is started while checking is on.
        EActivity.openURL("http://example.com/");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNull(opened);
        shadowOf(activity.getApplication()).checkActivities(false);
        EActivity.openURL("http://example.com/");
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The flags must match exactly, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
            opened.getFlags());
    }

    @Test
    public void orientationIsRequestedAndRotationsReported() {
        // Each pair maps a mask to the requested orientation: 5 is 1 and 4 (sensor landscape), 10
        // is 2 and 8 (sensor portrait), and 3, both landscape bits, is unspecified. The final 4
        // leaves landscape as the last request.
        int[][] masks = {{1, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE}, {2, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
            {4, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}, {5, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
            {8, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}, {10, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT},
            {3, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED}, {4, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}};
        for (int[] mask : masks) {
            EActivity.setOrientation(mask[0]);
            assertEquals(mask[1], activity.getRequestedOrientation());
        }
        // After the request is cleared, pause and resume put back the last mask's landscape.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Cleared so only the rotation reports below are compared.
        ShadowELib.reset();
        // Traced against the expected list: ROTATION_90 gives 4, the repeated ROTATION_90 gives
        // nothing, 180 gives 2, 270 gives 1 and 0 gives 8.
        for (int rotation : new int[] {Surface.ROTATION_90, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270, Surface.ROTATION_0}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            EActivity.applyRotation();
        }
        // With natural landscape, ROTATION_90 is reported as 2 rather than 4.
        EActivity.naturalLandscape = true;
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        EActivity.applyRotation();
        assertEquals(Arrays.asList("didRotate(4)", "didRotate(2)", "didRotate(1)", "didRotate(8)", "didRotate(2)"), ShadowELib.calls());
        // helper(14) gives 1 here with naturalLandscape true, as in the landscape test.
        assertEquals(1, EActivity.helper(14, 0, 0));
    }

    @Test
    public void landscapeDeviceIsNaturallyLandscape() throws InterruptedException {
        // The render thread is stopped before a second start with a display wider than tall.
        stopRenderThread();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(1280);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(800);
        startApp();
        assertTrue(EActivity.naturalLandscape);
        assertEquals(1, EActivity.helper(14, 0, 0));
        // The start then reports 4 instead of the 8 seen on the default display.
        assertEquals(Arrays.asList("didRotate(4)"), ShadowELib.calls("didRotate"));
    }

    @Test
    public void systemServicesWork() {
        EActivity.copyToClipboard("hello");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        EActivity.vibrate(50);
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // helper(15) returns 1 when the audio focus request fails and 0 when it is granted.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertEquals(1, EActivity.helper(15, 0, 0));
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertEquals(0, EActivity.helper(15, 0, 0));
        assertEquals(0, EActivity.helper(11, 0, 0));

        // Result code 0 is RESULT_CANCELED. The three request codes give only two
        // emailCallback(false) calls, so one of them is not answered.
        activity.onActivityResult(5000, 0, null);
        activity.onActivityResult(5001, 0, null);
        activity.onActivityResult(5002, 0, null);
        assertEquals(Arrays.asList("emailCallback(false)", "emailCallback(false)"), ShadowELib.calls("emailCallback"));

        // Lets main-looper work already queued at start run out, so the 1000 ms timing below
        // starts from this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // Two calls at the same moment still lead to a single hide.
        EActivity.hideUIDelay();
        EActivity.hideUIDelay();
        assertTrue(EActivity.uiHidePending);
        // At 999 ms the fullscreen bit is still clear; one more millisecond sets it and clears the
        // pending flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(EActivity.uiHidePending);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }
}
