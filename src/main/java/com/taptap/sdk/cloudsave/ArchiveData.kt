/*
 * Models one save archive record as a kotlinx.serialization data class that maps snake_case JSON
 * keys to properties.
 */
package com.taptap.sdk.cloudsave

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to empty strings or -1, which keeps a
 * missing number apart from a real zero.
 */
@Serializable
data class ArchiveData(
    @SerialName("uuid")
    val uuid: String = "",

    @SerialName("file_id")
    val fileId: String = "",

    @SerialName("name")
    val name: String = "",

    @SerialName("summary")
    val summary: String = "",

    @SerialName("extra")
    val extra: String = "",

    @SerialName("playtime")
    val playtime: Int = -1,

    @SerialName("save_size")
    val saveSize: Long = -1,

    @SerialName("cover_size")
    val coverSize: Long = -1,

    @SerialName("created_time")
    val createdTime: Long = -1,

    @SerialName("modified_time")
    val modifiedTime: Long = -1
)
