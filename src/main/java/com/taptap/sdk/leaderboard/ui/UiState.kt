/*
 * Sealed result type for a screen: loaded data, an error message, or loading.
 */
package com.taptap.sdk.leaderboard.ui

sealed class UiState<out T> {
    data class Success<out T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
    object Loading : UiState<Nothing>()
}
