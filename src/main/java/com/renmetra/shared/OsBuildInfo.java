/*
 * Reports device build details and an emulator guess. getMap fills one static map with
 * android.os.Build fields on its first call, logs each entry, and returns that same map on every
 * later call. isAnEmulator, used by the start-up checks, reads the telephony device ID and the
 * model name. Both read GlobalVariables.application, which has to be set first.
 */
package com.renmetra.shared;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public final class OsBuildInfo {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Member
    //
    ///////////////////////////////////////////////////////////////////////////
    private static boolean s_init = false;
    /**
     * Callers receive this instance itself, so a change made by one caller is seen by every later
     * getMap call.
     */
    private static HashMap<String, Object> buildInfoMap = new HashMap<String, Object>();

    ///////////////////////////////////////////////////////////////////////////
    //
    // Getter
    //
    ///////////////////////////////////////////////////////////////////////////
    public static HashMap<String, Object> getMap() {
        // The flag is set only after the whole fill and log pass, so an exception part-way leaves
        // it false and the next call refills the map; put simply overwrites the earlier keys.
        if (!s_init) {
            final Application context = GlobalVariables.application;

            buildInfoMap.put("BOARD", Build.BOARD);
            buildInfoMap.put("BOOTLOADER", Build.BOOTLOADER);
            buildInfoMap.put("BRAND", Build.BRAND);
            buildInfoMap.put("CPU_ABI", Build.CPU_ABI);
            buildInfoMap.put("CPU_ABI2", Build.CPU_ABI2);
            buildInfoMap.put("DEVICE", Build.DEVICE);
            buildInfoMap.put("DISPLAY", Build.DISPLAY);
            buildInfoMap.put("FINGERPRINT", Build.FINGERPRINT);
            buildInfoMap.put("HARDWARE", Build.HARDWARE);
            buildInfoMap.put("HOST", Build.HOST);
            buildInfoMap.put("ID", Build.ID);
            buildInfoMap.put("MANUFACTURER", Build.MANUFACTURER);
            buildInfoMap.put("MODEL", Build.MODEL);
            buildInfoMap.put("PRODUCT", Build.PRODUCT);
            buildInfoMap.put("RADIO", Build.RADIO);
            buildInfoMap.put("SERIAL", Build.SERIAL);
            buildInfoMap.put("TAGS", Build.TAGS);
            buildInfoMap.put("TIME", Build.TIME);
            buildInfoMap.put("TYPE", Build.TYPE);
            buildInfoMap.put("USER", Build.USER);

            // The values mix Strings with boxed numbers, such as a long for TIME and ints for the
            // SDK entries, hence the Object value type.
            buildInfoMap.put("VERSION_CODES.BASE", Build.VERSION_CODES.BASE);
            buildInfoMap.put("VERSION.RELEASE", Build.VERSION.RELEASE);
            buildInfoMap.put("VERSION.SDK", Build.VERSION.SDK);
            buildInfoMap.put("VERSION.SDK_INT", Build.VERSION.SDK_INT);

            Set<String> keys = buildInfoMap.keySet();
            for (String key : keys) {
                Log.w(context.toString(), key + ": " + buildInfoMap.get(key).toString());
            }

            s_init = true;
        }
        return buildInfoMap;
    }

    /**
     * Any exception, such as a missing phone-state permission or no telephony service, is logged
     * and leaves the model check alone to decide.
     */
    public static boolean isAnEmulator() {
        boolean isEmulator = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) GlobalVariables.application.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (imei != null && imei.equals("000000000000000")) {
                isEmulator = true;
            } else {
                // The model check runs only when the device ID does not match, so either test
                // alone is enough to report an emulator.
                if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
                    isEmulator = true;
                }
            }
        } catch (Exception ex) {
            Log.e(GlobalVariables.application.toString(), ex.getMessage());
            isEmulator = Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
        }

        return isEmulator;
    }
}
