/*
 * Saves an image sent from the web page as a base64 string and reports the result through two
 * callbacks. `handle` moves to the IO dispatcher, parses the request JSON, and claims a key made
 * from the hash of the base64 text. It then decodes the image to a Bitmap, writes it under a
 * directory in the app's internal files dir, and calls `onShareSuccess` with the file path or
 * `onShareFailed` with the error. The shared `processingRequests` map drops an identical request
 * that arrives while the first is still running. Its keys are released in a `finally` block, swept
 * after the timeout at the start of each call, or all dropped by `cleanup`.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.ShareImageRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both callbacks run on an IO dispatcher thread, not the main thread, so a callback that touches
 * views must switch threads itself. `onShareSuccess` receives the absolute path of the written
 * file.
 */
internal class ShareImageHandler(
    override val action: String,
    override val context: Context,
    private val onShareSuccess: (String) -> Unit,
    private val onShareFailed: (Throwable) -> Unit,
) : JSHandler {

    companion object {
        private const val TAG = "ShareImageHandler"
        private const val IMAGE_DIR = "shared_images"
        private const val IMAGE_PREFIX = "IMG_"
        private const val IMAGE_QUALITY = 100

        // 请求超时时间（毫秒）- 30秒
        private const val REQUEST_TIMEOUT_MS = 30_000L
    }

    // 防重复处理的数据结构
    private val processingRequests = ConcurrentHashMap<String, Long>() // hash -> timestamp
    /**
     * Used only to build the log id, so that log lines from calls overlapping in the same
     * millisecond can still be told apart.
     */
    private val requestIdCounter = AtomicLong(0)

    /**
     * 清理超时的请求
     */
    private fun cleanupTimeoutRequests() {
        // An entry is dropped only when it is strictly older than the timeout: a key claimed at
        // t=1000 survives a sweep at t=31000 and is removed at t=31001.
        val currentTime = System.currentTimeMillis()
        val timeoutKeys = processingRequests.entries
            .filter { currentTime - it.value > REQUEST_TIMEOUT_MS }
            .map { it.key }

        // Keys are collected first and removed afterwards, so the map is not changed while its
        // entry view is being filtered.
        timeoutKeys.forEach { key ->
            processingRequests.remove(key)
            Log.w(TAG, "清理超时的分享请求: hash=$key (超时${REQUEST_TIMEOUT_MS}ms)")
        }
    }

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Gives ids like share_3_<millis>, where 3 is this handler's third call.
        val requestId = "share_${requestIdCounter.incrementAndGet()}_${System.currentTimeMillis()}"

        return withContext(Dispatchers.IO) {
            try {
                // 清理超时请求
                cleanupTimeoutRequests()

                val shareRequest = TapJson.json.decodeFromString<ShareImageRequest>(request.data)

                // 生成请求的唯一标识（基于 base64 图片内容的 hashCode）
                val base64Image = shareRequest.base64Image
                // The hash is taken before the data URL prefix is stripped, so the same picture
                // sent with and without a prefix gets two different keys.
                val requestHash = base64Image.hashCode().toString()
                val currentTime = System.currentTimeMillis()

                // 防重复处理检查
                val existingTimestamp = processingRequests.putIfAbsent(requestHash, currentTime)
                if (existingTimestamp != null) {
                    Log.w(TAG, "检测到重复的图片分享请求: hash=$requestHash, 忽略重复请求")
                    // A duplicate still answers success to the page and fires neither callback,
                    // because the first request's callback reports the outcome.
                    return@withContext JS2NativeResponse(success = true)
                }

                Log.d(TAG, "开始处理图片分享请求: requestId=$requestId, hash=$requestHash")

                // The inner try makes sure the claimed key is released whether decoding or saving
                // succeeds or throws.
                try {
                    val bitmap = convertBase64ToBitmap(base64Image)
                    val file = saveImageToInternalStorage(
                        bitmap,
                        shareRequest.fileExtension
                    )

                    Log.i(TAG, "图片分享成功: requestId=$requestId, path=${file.absolutePath}")
                    // 分享完成
                    onShareSuccess(file.absolutePath)
                } catch (e: Throwable) {
                    Log.e(TAG, "图片分享失败: requestId=$requestId", e)
                    onShareFailed(e)
                } finally {
                    // 处理完成，移除请求标识
                    processingRequests.remove(requestHash)
                    Log.d(TAG, "完成图片分享请求处理: requestId=$requestId")
                }

            } catch (e: Throwable) {
                // Parse errors end up here before any key is claimed, so
                // nothing needs releasing.
                Log.e(TAG, "处理分享请求时发生异常: requestId=$requestId", e)
                onShareFailed(e)
            }

            // The page gets success in every path, including failures, so it learns the real
            // outcome only through what the callbacks do.
            JS2NativeResponse(success = true)
        }
    }

    /**
     * 将base64字符串转换为Bitmap
     */
    private fun convertBase64ToBitmap(base64String: String): Bitmap {
        // 移除可能的data URL前缀 (convert only data:image/*;base64,)
        val cleanBase64 = base64String.replace(Regex("data:image/\\w+;base64,"), "")

        // Malformed base64 makes `Base64.decode` throw `IllegalArgumentException`, which reaches
        // the inner catch and `onShareFailed`.
        val decodedBytes = Base64.decode(cleanBase64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    /**
     * 将bitmap保存到内部存储
     */
    private fun saveImageToInternalStorage(bitmap: Bitmap, fileExtension: String): File {
        // 创建分享图片目录
        val imageDir = File(context.filesDir, IMAGE_DIR)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }

        // 生成文件名（添加时间戳确保唯一性）
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(Date())
        val filename = "$IMAGE_PREFIX$timestamp.$fileExtension"
        val file = File(imageDir, filename)
        val canonicalDir = imageDir.canonicalFile
        // An extension that holds path segments escapes the directory. For example, "png/../../x"
        // resolves to filesDir/x, whose parent is not the image dir, so this throws and the error
        // goes to `onShareFailed`.
        if (file.canonicalFile.parentFile != canonicalDir) {
            throw IllegalArgumentException("invalid file extension: $fileExtension")
        }

        // 保存bitmap到文件
        // A png extension gets PNG data, so transparency is kept; any other gets JPEG.
        val format = if (fileExtension.equals("png", ignoreCase = true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(file).use { fos ->
            bitmap.compress(format, IMAGE_QUALITY, fos)
            fos.flush()
        }

        return file
    }

    /**
     * 清理资源和防重复数据
     */
    fun cleanup() {
        val clearedCount = processingRequests.size
        processingRequests.clear()
        if (clearedCount > 0) {
            Log.i(TAG, "清理了 $clearedCount 个未完成的分享请求")
        }
    }
}
