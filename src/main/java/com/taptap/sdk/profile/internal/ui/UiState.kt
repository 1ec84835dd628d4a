/*
 * Models a screen state as loading, an error message, or successful data.
 */
package com.taptap.sdk.profile.internal.ui

sealed class UiState<out T> {
  object Loading : UiState<Nothing>()
  data class Error(val message: String) : UiState<Nothing>()
  data class Success<out T>(val data: T) : UiState<T>()
}
