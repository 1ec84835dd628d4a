/*
 * Holds an archive's name, summary, extra text and playtime as a serializable value, with empty
 * strings and -1 (not set) as defaults. The nested Builder starts from the same defaults in
 * mutable fields. Each setter overwrites one field and returns the same builder so calls can
 * chain, and build copies the current values into a new immutable instance.
 */
package com.taptap.sdk.cloudsave

import kotlinx.serialization.Serializable

/**
 * 存档数据元数据
 */
@Serializable
data class ArchiveMetadata(
    // 存档名称
    val name: String = "",

    // 存档摘要
    val summary: String = "",

    val extra: String = "",

    // 游戏时长，-1 表示未设置
    val playtime: Int = -1,
) {

    class Builder {

        private var archiveName = ""

        private var archiveSummary = ""

        private var archiveExtra = ""

        private var archivePlaytime = -1

        /**
         * build can be called more than once, and later setter calls leave instances that were
         * already built unchanged.
         */
        fun build(): ArchiveMetadata {
            return ArchiveMetadata(
                name = archiveName,
                summary = archiveSummary,
                extra = archiveExtra,
                playtime = archivePlaytime
            )
        }

        fun setExtra(extra: String): Builder {
            this.archiveExtra = extra
            return this
        }

        fun setName(name: String): Builder {
            this.archiveName = name
            return this
        }

        fun setPlaytime(archivePlaytime: Int): Builder {
            this.archivePlaytime = archivePlaytime
            return this
        }

        fun setSummary(summary: String): Builder {
            this.archiveSummary = summary
            return this
        }
    }
}
