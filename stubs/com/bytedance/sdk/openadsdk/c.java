// Stand-in for the ad network SDK (outside code): only the members the project calls; the ads it serves are plain fakes.
package com.bytedance.sdk.openadsdk;

/** A response code and message. */
public abstract class c {
    public abstract int getCode();

    public abstract String getMsg();
}
