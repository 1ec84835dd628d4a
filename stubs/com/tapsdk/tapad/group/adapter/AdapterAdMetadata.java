// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import java.util.HashMap;
import java.util.Map;

public final class AdapterAdMetadata {
    private AdapterAdMetadata() {
    }

    /** A copy of the network's extra info about the ad; none gives an empty map. */
    public static Map<String, Object> fromProvider(Map<String, Object> extra) {
        return extra == null ? new HashMap<>() : new HashMap<>(extra);
    }
}
