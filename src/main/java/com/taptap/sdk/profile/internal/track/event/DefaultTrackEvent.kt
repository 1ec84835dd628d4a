/*
 * Builds profile tracking events and reports them as business logs through the OpenLog service. A
 * caller chains Builder setters, and each setter replaces the immutable TrackParams with a changed
 * copy. build() then adds the UI style to ctx and creates the event. submit() later turns the
 * params into a string map on a background coroutine and reports it under the event's action.
 */
package com.taptap.sdk.profile.internal.track.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.profile.internal.extension.uiStyle
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import java.util.concurrent.Executors

internal class DefaultTrackEvent private constructor(
    override val trackParams: TrackEvent.TrackParams
) : TrackEvent {

    private constructor(builder: Builder) : this(builder.params)

    /**
     * Each event has its own single-thread executor, whose threads are named TapProfile.
     */
    override val coroutineScope: CoroutineScope =
        CoroutineScope(Executors.newSingleThreadExecutor { Thread("TapProfile") }.asCoroutineDispatcher())

    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * This initializer reads openLogService while the event is being constructed, so the lazy
     * service lookup runs at once. If obtainOpenlog returns null, submit only writes the local log
     * line.
     */
    private val openLog: ITapOpenlog? = openLogService.obtainOpenlog(
        "TapProfile", "4.10.7"
    )

    private fun submitInternal() {
        // Only non-empty fields become keys. Each map-valued field is JSON-encoded into a single
        // string value.
        val params = HashMap<String, String>()
        if (trackParams.page.isNotEmpty()) {
            params["page"] = trackParams.page
        }
        if (trackParams.objectType.isNotEmpty()) {
            params["object_type"] = trackParams.objectType
        }
        if (trackParams.ctx.isNotEmpty()) {
            // If encoding throws, the error is logged and the literal "json convert error" is sent
            // instead, so one bad field does not stop the report.
            val ctx = try {
                TapJson.json.encodeToString(trackParams.ctx)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            params["ctx"] = ctx
        }
        if (trackParams.extras.isNotEmpty()) {
            val extras = try {
                TapJson.json.encodeToString(trackParams.extras)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            // The key is extra, in the singular, although the field is named extras.
            params["extra"] = extras
        }
        if (trackParams.args.isNotEmpty()) {
            val args = try {
                TapJson.json.encodeToString(trackParams.args)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            params["args"] = args
        }

        TapLogger.logi(
            "TapProfileLog",
            "reportBizLog: action=${trackParams.action}, params=$params"
        )
        openLog?.reportBusinessLog(
            action = trackParams.action, properties = params
        )
    }

    override fun submit() {
        // Returns without waiting. The report runs in a coroutine on Dispatchers.IO that is
        // launched in this event's scope.
        coroutineScope.launch(Dispatchers.IO) {
            submitInternal()
        }
    }

    /**
     * The builder holds a single TrackParams that starts with only the action set. Each setter
     * assigns a modified copy and returns the builder for chaining.
     */
    internal class Builder(action: String) {
        var params: TrackEvent.TrackParams = TrackEvent.TrackParams(action = action)
            private set

        fun objectType(objectType: String): Builder {
            this.params = params.reduce { oldValue ->
                return@reduce oldValue.copy(objectType = objectType)
            }
            return this
        }

        fun page(page: String): Builder {
            this.params = params.reduce { oldValue ->
                return@reduce oldValue.copy(page = page)
            }
            return this
        }

        /**
         * A repeated key replaces the earlier value, so putArgs("a","1").putArgs("a","2") leaves
         * a=2.
         */
        fun putArgs(key: String, value: String): Builder {
            this.params = params.reduce { oldValue ->
                val newArgs = oldValue.args + (key to value)
                return@reduce oldValue.copy(args = newArgs)
            }
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.params = params.reduce { oldValue ->
                val newExtras = oldValue.extras + (key to value)
                return@reduce oldValue.copy(extras = newExtras)
            }
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            this.params = params.reduce { oldValue ->
                val newCtx = oldValue.ctx + (key to value)
                return@reduce oldValue.copy(ctx = newCtx)
            }
            return this
        }

        /**
         * ui_style_type is added last, so it overrides any putCtx value under that key. Because
         * both constructors are private, every event comes from here, so its ctx is never empty
         * and the ctx param is always sent.
         */
        fun build(): DefaultTrackEvent {
            params = params.reduce { oldValue ->
                val newCtx = oldValue.ctx + ("ui_style_type" to uiStyle)
                return@reduce oldValue.copy(ctx = newCtx)
            }
            return DefaultTrackEvent(this)
        }
    }

}
