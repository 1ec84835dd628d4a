// Stand-in for the ad runtime's loaded WASM module (outside code): the handle of one ad
// instance's module, as the host passes it through to the ad surface host.
package com.tapsdk.tapad.internal.runtime;

public class WasmModule {
    public final int instanceId;

    public WasmModule(int instanceId) {
        this.instanceId = instanceId;
    }
}
