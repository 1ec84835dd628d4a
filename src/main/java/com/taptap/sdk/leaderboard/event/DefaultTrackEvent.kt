/*
 * Builds an analytics event for the leaderboard module and reports it through an open-log channel.
 * Builder setters replace an immutable TrackParams one step at a time, and build() wraps the final
 * value in a DefaultTrackEvent. submit() launches a coroutine that flattens the params into a
 * string map, JSON-encoding the three maps. It then logs that map and passes it to
 * reportBusinessLog when an open-log instance was obtained.
 */
package com.taptap.sdk.leaderboard.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.HashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.serialization.serializer

class DefaultTrackEvent private constructor(
    override val trackParams: TrackEvent.TrackParams
) : TrackEvent {

    private constructor(builder: Builder) : this(builder.params)

    /**
     * Each instance creates its own single-thread executor with a thread named "TapLeaderboard".
     * submit() launches with Dispatchers.IO, which replaces this dispatcher for that coroutine.
     */
    override val coroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor {
            Thread("TapLeaderboard")
        }.asCoroutineDispatcher()
    )

    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * This runs at construction, so reading openLogService here triggers the lazy service lookup
     * right away rather than on the first submit.
     */
    private val openLog: ITapOpenlog? = openLogService.obtainOpenlog(
        "TapLeaderboard",
        "4.10.7"
    )

    // Encodes the map as JSON; returns null when serialization fails
    private fun formatArgs(map: Map<String, String?>): String? {
        return try {
            val json = TapJson.json
            json.encodeToString(json.serializersModule.serializer<Map<String, String?>>(), map)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    private fun submitInternal() {
        trackParams.also {
            // Empty strings and empty maps are left out entirely. For example, page "rank" with
            // nothing else yields {page=rank}, and args {k=null} adds args -> {"k":null}.
            val args = HashMap<String, String>()
            if (it.page.isNotEmpty()) {
                args += "page" to it.page
            }
            if (it.objectType.isNotEmpty()) {
                args += "object_type" to it.objectType
            }
            if (it.ctx.isNotEmpty()) {
                // If encoding fails, the key is still sent, carrying the placeholder text instead
                // of JSON.
                args += "ctx" to (formatArgs(it.ctx) ?: "json convert error")
            }
            if (it.extras.isNotEmpty()) {
                args += "extra" to (formatArgs(it.extras) ?: "json convert error")
            }
            if (it.args.isNotEmpty()) {
                args += "args" to (formatArgs(it.args) ?: "json convert error")
            }
            TapLogger.logi(
                "TapLeaderboard",
                "reportBizLog: action=${it.action}, params=$args"
            )
            // Nothing is reported when obtainOpenlog returned null, but the log line above is
            // still written.
            openLog?.reportBusinessLog(action = it.action, properties = args)
        }
    }

    override fun submit() {
        coroutineScope.launch(Dispatchers.IO) {
            submitInternal()
        }
    }

    class Builder(action: String) {

        /**
         * Each setter replaces this value instead of mutating it. A repeated key in putArgs,
         * putCtx or putExtras overwrites the earlier value, because Map plus keeps the right-hand
         * entry.
         */
        var params: TrackEvent.TrackParams = TrackEvent.TrackParams(action = action)
            private set

        fun page(page: String) = apply {
            params = params.reduce {
                copy(page = page)
            }
        }

        fun objectType(objectType: String) = apply {
            params = params.reduce {
                copy(objectType = objectType)
            }
        }

        fun putArgs(key: String, value: String?) = apply {
            params = params.reduce {
                copy(args = args + (key to value))
            }
        }

        fun putCtx(key: String, value: String) = apply {
            params = params.reduce {
                copy(ctx = ctx + (key to value))
            }
        }

        fun putExtras(key: String, value: String) = apply {
            params = params.reduce {
                copy(extras = extras + (key to value))
            }
        }

        fun build() = DefaultTrackEvent(this)
    }
}
