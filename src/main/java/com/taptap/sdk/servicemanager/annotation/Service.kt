package com.taptap.sdk.servicemanager.annotation

/** Marks a service implementation (listed in its module's factory under com.taptap.sdk.services). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Service
