package com.taptap.sdk.rep.enginebridge

import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.servicemanager.ServiceManager

/** Rep links for a game engine: the result comes back as a JSON string. */
interface BridgeRepService : ServiceManager.Service {
    fun open(openUrl: String, callback: EngineBridgeCallback)
}
