package com.taptap.sdk.servicemanager

import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.concurrent.ConcurrentHashMap

/**
 * Service interfaces and their implementations, as the service factories provide them
 * (ServiceManagerComponent loads the factories). One instance per implementation, made on first lookup.
 */
object ServiceManager {

    /** Marks an interface a module offers to the others. */
    interface Service

    private val implementations = ConcurrentHashMap<Class<*>, Set<Class<out Service>>>()
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    /** Adds each factory entry's implementations to those already held for the interface. */
    @JvmStatic
    fun register(services: Map<Class<out Service>, Set<Class<out Service>>>) {
        services.forEach { (api, impls) ->
            implementations.merge(api, impls) { old, new -> old + new }
        }
    }

    /** The first implementation of [clazz], or null when none is registered. */
    @JvmStatic
    fun <T> getService(clazz: Class<T>): T? {
        ServiceManagerComponent.load()
        val impl = implementations[clazz]?.firstOrNull() ?: return null
        @Suppress("UNCHECKED_CAST")
        return instances.getOrPut(impl) { impl.getDeclaredConstructor().newInstance() } as T
    }
}
