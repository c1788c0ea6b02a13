/*
 * Holds device memory facts for the start-up checks. init reads total RAM once from /proc/meminfo
 * into a static field, and the two predicates compare total and currently available memory, both
 * in MB, against TargetConfig thresholds. init has to run first, or isLowMemoryDevice compares the
 * default value.
 */
package com.renmetra.shared;

import android.app.ActivityManager;
import android.util.Log;

import com.renmetra.targeted.TargetConfig;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryHelper {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Const value
    //
    ///////////////////////////////////////////////////////////////////////////
    public static int DEVICE_TOTAL_MEMORY = 512;

    public static void init(){
        // Get device total memory.
        try {
            Long total = 0L;
            // /proc/meminfo读出的内核信息进行解释
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String str = bufferedReader.readLine(); // 读取meminfo第一行，系统总内存大小
            // The first line has the form label, number, unit, so index 1 holds the kB figure;
            // 2048000 kB divided by 1024 gives 2000 MB.
            String[] parts = str.split("\\s+");
            total = Long.valueOf(parts[1]);    // kB
            total = total / 1024;

            DEVICE_TOTAL_MEMORY = total.intValue();

            bufferedReader.close();
            fileReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.w(GlobalVariables.application.toString(), "TargetConfig.MIN_AVAILABLE_MEMORY: " + TargetConfig.MIN_AVAILABLE_MEMORY);
        Log.w(GlobalVariables.application.toString(), "TargetConfig.MIN_TOTAL_MEMORY: " + TargetConfig.MIN_TOTAL_MEMORY);
        Log.w(GlobalVariables.application.toString(), "DEVICE_TOTAL_MEMORY: " + DEVICE_TOTAL_MEMORY);
    }

    static public boolean isLowMemoryDevice() {
        return DEVICE_TOTAL_MEMORY < TargetConfig.MIN_TOTAL_MEMORY;
    }

    static public int getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        GlobalVariables.activityManager.getMemoryInfo(mi);
        // availMem is in bytes, and dividing by 1024*1024 gives whole MB, so 1610612736 bytes
        // becomes 1536.
        int nRet = (int) (mi.availMem / (1024 * 1024));
        Log.w(GlobalVariables.application.toString(), "Available memory: " + nRet);
        return nRet;
    }

    static public boolean isOutOfMemory() {
        return getAvailableMemory() < TargetConfig.MIN_AVAILABLE_MEMORY;
    }

    static public void onLowMemory() {
        Log.e(GlobalVariables.application.toString(), "onLowMemory");
        // System.gc only requests a collection, and the runtime may ignore it.
        System.gc();
    }
}
