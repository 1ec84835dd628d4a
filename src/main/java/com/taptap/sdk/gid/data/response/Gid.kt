/*
 * Serializable holder of an id; updatedAt is never encoded and takes its creation time.
 */
package com.taptap.sdk.gid.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
internal data class Gid(
  val id: String,
  @Transient val updatedAt: Long = System.currentTimeMillis()
)
