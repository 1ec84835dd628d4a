// Stand-in for the ad runtime plugin's ad callback interface (outside code); the host only
// passes it through to the ad surface host.
package com.tapsdk.tapad.internal.runtime.plugin;

public interface AdCallbackListener {
}
