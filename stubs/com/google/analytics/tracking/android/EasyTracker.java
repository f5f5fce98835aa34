/*
 * Stand-in for Google Analytics v3's EasyTracker, an analytics service that is not rebuilt here:
 * it logs each hit under the tag "EasyTracker" and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> hit) {
        Log.i("EasyTracker", String.valueOf(hit));
    }
}
