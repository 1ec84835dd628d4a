package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.servicemanager.ServiceManager
import kotlin.properties.ReadOnlyProperty

/**
 * Loads every module's service factory (com.taptap.sdk.services.Sdk_<module>_ServiceFactory, whose
 * provide() maps each service interface to its implementations) into ServiceManager once, when
 * this object is first touched. A factory whose module is not in the app is skipped.
 */
object ServiceManagerComponent {

    private val factories = listOf(
        "com.taptap.sdk.services.Sdk_tap_kit_ServiceFactory",
        "com.taptap.sdk.services.Sdk_tap_login_ServiceFactory",
        "com.taptap.sdk.services.Sdk_tap_leaderboard_androidx_ServiceFactory",
    )

    init {
        factories.forEach { name ->
            val factory = try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                return@forEach
            }
            try {
                @Suppress("UNCHECKED_CAST")
                val services = factory.getMethod("provide").invoke(factory.getDeclaredConstructor().newInstance())
                    as Map<Class<out ServiceManager.Service>, Set<Class<out ServiceManager.Service>>>
                ServiceManager.register(services)
            } catch (e: ReflectiveOperationException) {
                TapLogger.loge("ServiceManager", "load $name failed", e)
            }
        }
    }

    /** Touching the object runs the loading above. */
    internal fun load() = Unit

    inline fun <reified T> injectOrNull(): ReadOnlyProperty<Any?, T?> =
        ReadOnlyProperty { _, _ -> ServiceManager.getService(T::class.java) }
}
