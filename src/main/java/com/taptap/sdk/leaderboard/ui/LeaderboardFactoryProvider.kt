package com.taptap.sdk.leaderboard.ui

import android.util.Log
import org.joor.Reflect

/**
 * Provider for accessing LeaderboardFactory implementation
 * Uses lazy initialization and reflection to load implementation dynamically
 */
internal class LeaderboardFactoryProvider private constructor() {

    /**
     * Lazily loaded factory implementation
     */
    val factory: ILeaderboardFactory by lazy {
        // Kotlin's default lazy is synchronized, so the reflection runs once on first access; if
        // it throws, nothing is cached and the next access tries again.
        loadFactoryByReflect()
    }

    /**
     * Creates factory instance by reflection
     *
     * @param className The fully qualified class name of the implementation
     * @return ILeaderboardFactory instance; throws if the class cannot be created
     */
    private fun createFactoryByReflect(className: String): ILeaderboardFactory {
        return Reflect.onClass(className).create().get()
    }

    /**
     * Loads factory implementation using reflection
     * Tries different implementations in order of preference
     *
     * @return The loaded factory implementation
     */
    private fun loadFactoryByReflect(): ILeaderboardFactory {
        return try {
            // The AndroidX implementation is tried first; any Exception (class absent, constructor
            // failure, failed cast) falls through to the support-library implementation.
            checkNotNull(createFactoryByReflect(ANDROIDX_LEADERBOARD_FACTORY))
        } catch (e: Exception) {
            Log.d(TAG, "AndroidX implementation not available: ${e.message}")
            try {
                checkNotNull(createFactoryByReflect(SUPPORT_LEADERBOARD_FACTORY))
            } catch (e: Exception) {
                Log.d(TAG, "Support implementation not available: ${e.message}")
                // When both fail, reading factory throws IllegalStateException instead of
                // returning a value.
                throw IllegalStateException("No suitable implementation found for LeaderboardFactory")
            }
        }
    }

    companion object {
        private const val TAG = "LeaderboardProvider"

        private const val ANDROIDX_LEADERBOARD_FACTORY =
            "com.taptap.sdk.leaderboard.androidx.AndroidxLeaderboardFactory"
        private const val SUPPORT_LEADERBOARD_FACTORY =
            "com.taptap.sdk.leaderboard.support.SupportLeaderboardFactory"


        @Volatile
        private var cachedInstance: LeaderboardFactoryProvider? = null

        /**
         * Gets the singleton instance of LeaderboardFactoryProvider
         * Uses double-checked locking for thread safety
         *
         * @return LeaderboardFactoryProvider instance
         */
        val instance: LeaderboardFactoryProvider
            get() {
                // Double-checked locking: @Volatile lets the unlocked first read see a fully built
                // instance, and the second check under the lock stops two threads creating
                // separate providers.
                return cachedInstance ?: synchronized(this) {
                    cachedInstance ?: LeaderboardFactoryProvider().also {
                        cachedInstance = it
                    }
                }
            }
    }
}
