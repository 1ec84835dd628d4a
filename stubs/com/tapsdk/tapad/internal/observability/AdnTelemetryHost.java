// Stand-in for the ad runtime's telemetry host (outside code; the ad backend is out of reach):
// logs each event and fact and keeps it, one line each, in RECORDED.
package com.tapsdk.tapad.internal.observability;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdnTelemetryHost {
    public static final List<String> RECORDED = new CopyOnWriteArrayList<>();

    private AdnTelemetryHost() {}

    public static void report(String eventName, Map<String, Object> params) {
        keep("event " + eventName + " " + new TreeMap<>(params));
    }

    public static void reportFact(int factId, Map<String, Object> params) {
        keep("fact " + factId + " " + new TreeMap<>(params));
    }

    private static void keep(String line) {
        Log.i("AdnTelemetry", line);
        RECORDED.add(line);
    }
}
