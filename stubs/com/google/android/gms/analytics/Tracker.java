// Stand-in for Google Analytics' Tracker: a hit is logged instead of sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        // Logs only; the real Tracker sends the hit to Analytics.
        Log.i("Tracker", hit.toString());
    }
}
