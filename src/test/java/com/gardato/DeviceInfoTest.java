/*
 * Checks the device and app facts that EActivity reports: memory, CPU speed, device name, locale,
 * versions, a signature checksum, network state, package and activity lookups, and an asset read.
 * Robolectric shadows supply the memory, build, package and network values, so each assertion sets
 * the value it then reads back.
 */
package com.gardato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.gardato.engine.EActivity;
import com.gardato.modules.DeviceInfo;

import java.util.Locale;
import java.util.zip.CRC32;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceInfoTest extends GameTestBase {
    @Test
    public void deviceAndAppFactsAreReported() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 << 30 bytes is 4 GiB, and getRam reports it as 4096, which is whole megabytes.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(4096, EActivity.getRam());
        // The frequency comes from the host's sysfs, so either -1 or a positive kHz value is
        // accepted. getCPU must equal that value divided by 1000 in integer arithmetic, so -1
        // gives 0.
        int khz = DeviceInfo.getCPUMaxFreqKHz();
        assertTrue(khz == -1 || khz > 0);
        assertEquals(khz / 1000, EActivity.getCPU());

        // The manufacturer is capitalised and not repeated when the model already starts with it:
        // "acme" with "acme X1", and "acme" with "X1", both give "Acme X1".
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", EActivity.getDeviceName());
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", EActivity.getDeviceName());
        // capitalize returns an empty string for both null and empty input.
        assertEquals("", EActivity.capitalize(null) + EActivity.capitalize(""));
        Locale.setDefault(Locale.US);
        // With the US default locale, getLocale gives the language and country in lower case,
        // joined by an underscore.
        assertEquals("en_us", EActivity.getLocale());
        assertEquals("US", EActivity.getCountry());
        assertEquals(Build.VERSION.SDK_INT, EActivity.getOSint());
        assertEquals(1, EActivity.getVersion());
        assertEquals("1.0", EActivity.getAppVersion());

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // With no signatures getSec returns -1. With two, it equals the CRC32 of the first
        // signature's bytes alone, 0x01 0x02, cast to int.
        assertEquals(-1, EActivity.getSec());
        info.signatures = new Signature[] {new Signature("0102"), new Signature("03")};
        CRC32 crc = new CRC32();
        crc.update(new byte[] {1, 2});
        assertEquals((int) crc.getValue(), EActivity.getSec());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // isOnline follows the active network: a connected Wi-Fi network gives true, and no
        // network gives false.
        assertTrue(EActivity.isOnline());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(EActivity.isOnline());

        assertTrue(EActivity.isPackageExists("com.gardato.engine"));
        assertFalse(EActivity.isPackageExists("com.example.none"));
        assertTrue(EActivity.isActivityExists("com.gardato.engine.EActivity"));
        assertFalse(EActivity.isActivityExists("com.gardato.engine.None"));

        // readApk packs two numbers into one long. For music.ogg the high 32 bits are 45 and the
        // low 32 bits are positive; a missing asset gives 0.
        long apk = EActivity.readApk("music.ogg");
        assertEquals(45, apk >>> 32);
        assertTrue((apk & 0xffffffffL) > 0);
        assertEquals(0, EActivity.readApk("missing.ogg"));
    }
}
