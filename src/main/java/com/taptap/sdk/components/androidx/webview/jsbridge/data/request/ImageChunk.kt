package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import android.util.Base64
import java.io.File

/**
 * With totalChunks of 0 or 1, one chunk at index 0 is expected; e.g. 3 chunks with {0, 2} received
 * leaves missing [1].
 */
data class ImageChunk(
    val totalChunks: Int = 0,
    val receivedChunks: Map<Int, String> = emptyMap(),
    val mimeType: String = "image/png",
    val saveAlbum: Boolean = false
) {
    fun reduce(reducer: ImageChunk.() -> ImageChunk): ImageChunk {
        return reducer.invoke(copy())
    }
    /**
     * Decodes all received Base64 chunks, ordered by index, and writes the result to the specified output file.
     *
     * @param outputFile The target file to write decoded bytes into. If chunks are missing, the output may be corrupted.
     *
     * Note:
     * - This function does not validate the completeness of chunks.
     * - Make sure to call this function only after confirming it's `isComplete == true`.
     */
    fun decodeToFile(outputFile: File) {
        // Sorting by integer key restores index order whatever the arrival order, so chunk 10
        // follows 9; each chunk must be valid Base64 by itself.
        val orderedChunks = receivedChunks.toSortedMap().values
        val decodedBytes = orderedChunks.fold(byteArrayOf()) { acc, base64Chunk ->
            acc + Base64.decode(base64Chunk, Base64.DEFAULT)
        }
        outputFile.writeBytes(decodedBytes)
    }

    /**
     * The indices of chunks that have not been received yet.
     */
    val missingChunkIndices: List<Int> get() =
        if (totalChunks <= 1) listOf(0) - receivedChunks.keys else ((0 until totalChunks).toSet() - receivedChunks.keys).sorted()

    val receivedCount: Int get() = receivedChunks.size

    /**
     * Returns true if all expected chunks have been received.
     *
     *
     * When totalChunks <= 1 , it means only one chunk is expected.
     */
    val isComplete: Boolean get() =
        if (totalChunks <= 1) receivedChunks.containsKey(0)
        else receivedChunks.keys.containsAll((0 until totalChunks).toSet())
}
