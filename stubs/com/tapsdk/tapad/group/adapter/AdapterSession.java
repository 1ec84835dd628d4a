// Stand-in for the ad mediation's adapter contract (outside ad runtime): only what the adapters use.
package com.tapsdk.tapad.group.adapter;

import java.util.Map;

/** What the mediation does with every loaded ad. Prices are in fen (cents). */
public interface AdapterSession {
    void setEventSink(AdapterAdEventSink eventSink);

    long getPrice();

    Map<String, Object> getMetadata();

    void sendWin(long price, long secondPrice, String extra);

    void sendLoss(long winnerPrice, String reason, String extra);

    void destroy();

    /** Banners do not say; they count as valid until destroyed. */
    default boolean isValid() {
        return true;
    }
}
