/*
 * Serializable pair of IDs; either one left out of the input decodes as an empty string.
 */
package com.taptap.sdk.leaderboard.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileDialogArguments(
    val openId: String = "",
    val unionId: String = ""
)
