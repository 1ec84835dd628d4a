// Stand-in for the ad runtime's core telemetry bridge (outside code): forwards the core's event
// batch to the telemetry host as one event.
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.internal.observability.AdnTelemetryHost;

import java.util.Collections;

public final class CoreAdnTelemetryBridge {
    private CoreAdnTelemetryBridge() {}

    public static void reportEvents(String payload) {
        AdnTelemetryHost.report("core_adn_events", Collections.singletonMap("events", (Object) payload));
    }
}
