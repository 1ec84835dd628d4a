package com.taptap.sdk.startup.annotation

/** Marks a module's start task; [dependsOn] names (class names) the tasks that must run before it. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Initialize(vararg val dependsOn: String)
