package com.gardato.modules;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device facts the engine asks for through EActivity.getCPU and getRam.
 */
public class DeviceInfo {

    /**
     * The highest cpuinfo_max_freq (kHz) among the CPUs, or -1 when none can be read.
     */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        File[] cpus = new File("/sys/devices/system/cpu").listFiles();
        if (cpus == null)
            return max;
        for (File cpu : cpus) {
            if (!cpu.getName().matches("cpu\\d+"))
                continue;
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(cpu, "cpufreq/cpuinfo_max_freq")))) {
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (Exception ignored) {
            }
        }
        return max;
    }

    /**
     * The device's total memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
