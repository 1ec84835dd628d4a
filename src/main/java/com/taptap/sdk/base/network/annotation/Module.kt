package com.taptap.sdk.base.network.annotation

/**
 * Names the SDK module (and its version) whose requests a Retrofit API interface sends; the network
 * layer puts both on each request.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Module(val name: String, val version: String)
