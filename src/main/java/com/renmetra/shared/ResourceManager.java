/*
 * Looks up resources by name at run time through Resources.getIdentifier within
 * GlobalVariables.packageName, so callers need no generated R class. getIdentifier returns 0 when
 * a name has no match.
 */
package com.renmetra.shared;

import android.util.Log;

public final class ResourceManager {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Const value
    //
    ///////////////////////////////////////////////////////////////////////////
    private static final String TAG = "ResourceManager";

    ///////////////////////////////////////////////////////////////////////////
    //
    // Getter
    //
    ///////////////////////////////////////////////////////////////////////////
    public static String getString(String name) {
        try {
            // A missing string name gives ID 0, getString then throws, and the catch returns the
            // name itself, so a dialog shows the raw key text, for example comfirm.
            return GlobalVariables.application.getString(GlobalVariables.resources.getIdentifier(name, "string", GlobalVariables.packageName));
        } catch (Exception ex) {
            Log.e(TAG, "getString:" + ex.getMessage());
            return name;
        }
    }

    public static int getDrawableId(String name) {
        try {
            // Returns 0 both when no drawable matches and when the lookup throws, so callers must
            // treat 0 as not found; the layout and view ID getters behave the same way.
            return GlobalVariables.resources.getIdentifier(name, "drawable", GlobalVariables.packageName);
        } catch (Exception ex) {
            Log.e(TAG, "getDrawableId:" + ex.getMessage());
            return 0;
        }
    }

    public static int getLayoutId(String name) {
        try {
            return GlobalVariables.resources.getIdentifier(name, "layout", GlobalVariables.packageName);
        } catch (Exception ex) {
            Log.e(TAG, "getLayoutId:" + ex.getMessage());
            return 0;
        }
    }

    public static int getId(String name) {
        try {
            return GlobalVariables.resources.getIdentifier(name, "id", GlobalVariables.packageName);
        } catch (Exception ex) {
            Log.e(TAG, "getId:" + ex.getMessage());
            return 0;
        }
    }
}
