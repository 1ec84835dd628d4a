/*
 * Collects an image that a web page sends through the JS bridge as numbered base64 chunks, then
 * saves it once every chunk has arrived. Chunks are buffered per imageId in two concurrent maps,
 * one for the data and one for the time the first chunk arrived, and images idle past the timeout
 * are dropped when later chunks come in. A complete image is decoded into an app-private file and
 * can also be copied to the shared Pictures/TapSDK album. On Android 10 and above that copy goes
 * through MediaStore; on older versions it needs the storage permission, which comes from a
 * requester callback or from a launcher built by createPermissionLauncher. The outcome reaches the
 * page as a notifyImageSaveStatusChanged event, not through the bridge response.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.ImageChunk
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.SaveImageRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.ImageSaveStatusData
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.kit.internal.json.TapJson

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Chunk state lives in instance fields, so every chunk of one image must reach the same handler
 * instance.
 */
class SaveImageHandler(
    override val action: String,
    override val context: Context
) : JSHandler {

    companion object {
        private const val TAG = "SaveImageHandler"
        /**
         * Expiry is checked only when processImageChunk runs, so stale entries stay until another
         * chunk arrives or cleanup is called.
         */
        private const val CHUNK_TIMEOUT_MS = 300_000L // 5分钟超时
    }

    /**
     * Keyed by imageId; an entry lives from the first accepted chunk until the image is saved,
     * fails, expires or cleanup runs.
     */
    private val imageChunks = ConcurrentHashMap<String, ImageChunk>()
    /**
     * Only the first chunk sets the time, so the timeout counts from the first chunk, not the
     * latest one.
     */
    private val imageStartTimes = ConcurrentHashMap<String, Long>() // 记录图片开始接收的时间
    /**
     * When set, this is used instead of permissionLauncher and is invoked on the main thread.
     */
    private var permissionRequester: (suspend (String) -> Boolean)? = null

    /**
     * Should come from createPermissionLauncher, because that callback is what completes the
     * permissionResult that requestStoragePermission awaits.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    // Starts completed, so the first request launches a new one.
    private var permissionResult = CompletableDeferred(false)

    /**
     * 设置权限请求启动器
     */
    fun setPermissionLauncher(launcher: ActivityResultLauncher<String>) {
        this.permissionLauncher = launcher
    }
    /**
     * The returned launcher is meant for setPermissionLauncher; AndroidX requires this
     * registration to happen before the fragment is started.
     */
    fun createPermissionLauncher(fragment: Fragment): ActivityResultLauncher<String> {
        return fragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            permissionResult.complete(isGranted)
        }
    }
    fun setPermissionRequester(requester: suspend (String) -> Boolean) {
        permissionRequester = requester
    }
    /**
     * Same as the fragment overload, but registered against the activity's lifecycle.
     */
    fun createPermissionLauncher(activity: FragmentActivity): ActivityResultLauncher<String> {
        return activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            permissionResult.complete(isGranted)
        }
    }

    /**
     * Ids are gathered under the lock first and removed afterwards, so the map is not changed
     * while it is iterated. For example, an image first seen at t=0 is dropped by any chunk
     * processed at t=300_001 ms.
     */
    private fun cleanupTimeoutChunks() {
        val currentTime = System.currentTimeMillis()
        val expiredImages = mutableListOf<String>()

        synchronized(imageStartTimes) {
            imageStartTimes.forEach { (imageId, startTime) ->
                if (currentTime - startTime > CHUNK_TIMEOUT_MS) {
                    expiredImages.add(imageId)
                }
            }
        }

        expiredImages.forEach { imageId ->
            synchronized(imageChunks) {
                imageChunks.remove(imageId)
            }
            synchronized(imageStartTimes) {
                imageStartTimes.remove(imageId)
            }
            Log.w(TAG, "清理超时图片分片: $imageId (超时${CHUNK_TIMEOUT_MS}ms)")
        }
    }
    private fun createImageFile(context: Context, imageId: String, extension: String): File {
        val fileName = "$imageId.$extension"
        val imageDir = context.getDir("web_images", Context.MODE_PRIVATE)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }
        val imageFile = File(imageDir, fileName)
        // The trailing separator matters: an imageId such as "../app_web_images_x/a" resolves to a
        // sibling folder whose path still starts with the directory's path, and only the separator
        // check rejects it.
        if (!imageFile.canonicalPath.startsWith(imageDir.canonicalPath + File.separator)) {
            throw IllegalArgumentException("无效的图片文件名: $imageId")
        }
        return imageFile
    }

    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks the media scanner to index the copied file so gallery apps list it; only the legacy
     * album path calls this.
     */
    private fun mediaScan(path: String) = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
        data = Uri.fromFile(File(path))
    }.let { context.sendBroadcast(it) }

    private suspend fun notifyImageSaveResult(jsContext: JSContext, statusData: ImageSaveStatusData) {
        withContext(Dispatchers.Main) {
            // 转义后放入 JS 单引号字符串
            val escapedJson = Json.encodeToString(statusData)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
            val jsCode = String.format(
                "javascript:webviewEmit('notifyImageSaveStatusChanged','%s');",
                escapedJson
            )
            jsContext.evaluateJavascript(jsCode)
            Log.i(TAG, "通知保存结果: ${Json.encodeToString(statusData)}")
        }
    }

    private suspend fun processImageChunk(jsContext: JSContext, request: SaveImageRequest) {
        withContext(Dispatchers.IO) {
            val imageId = request.imageId
            val chunkIndex = request.chunkIndex
            // Invalid indexes are reported to the page as a failure right away, and nothing is
            // cached for them.
            if (chunkIndex < 0) {
                Log.e(TAG, "无效的分片索引: $chunkIndex, imageId: $imageId")
                notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
                return@withContext
            }
            // With totalChunks 4 the valid indexes are 0 to 3, so index 4 is rejected; a
            // totalChunks of 0 or less skips this upper bound.
            if (request.totalChunks > 0 && chunkIndex >= request.totalChunks) {
                Log.e(TAG, "分片索引超出范围: $chunkIndex >= ${request.totalChunks}, imageId: $imageId")
                notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
                return@withContext
            }

            try {
                synchronized(imageStartTimes) {
                    if (!imageStartTimes.containsKey(imageId)) {
                        imageStartTimes[imageId] = System.currentTimeMillis()
                    }
                }
                // Cleanup runs on every chunk, for every image, not only the one being received.
                cleanupTimeoutChunks()

                // 将对分片集合的修改进行同步
                val chunk = synchronized(imageChunks) {
                    var currentChunk = imageChunks[imageId] ?: ImageChunk(
                        totalChunks = request.totalChunks,
                        mimeType = request.mimeType,
                        saveAlbum = request.saveAlbum
                    )
                    // A repeated index keeps the data that arrived first, and the completeness
                    // check below still runs.
                    if (currentChunk.receivedChunks.containsKey(chunkIndex)) {
                        Log.w(TAG, "重复接收分片: index=$chunkIndex, imageId=$imageId")
                    } else {
                        currentChunk = currentChunk.reduce {
                            copy(receivedChunks = receivedChunks + (chunkIndex to request.base64Data))
                        }
                        imageChunks[imageId] = currentChunk
                    }
                    // synchronized 块返回当前的 ImageChunk 对象
                    currentChunk
                }

                Log.d(TAG, "接收分片: imageId=$imageId, index=$chunkIndex, 已接收=${chunk.receivedCount}/${request.totalChunks}")

                // While any chunk is missing, the buffered data stays in the maps for later calls.
                if (!chunk.isComplete) {
                    val missingChunks = chunk.missingChunkIndices
                    // The missing indexes are logged only when one to five remain, so large gaps
                    // don't flood the log.
                    if (missingChunks.isNotEmpty() && missingChunks.size <= 5) {
                        Log.d(TAG, "等待分片: imageId=$imageId, 缺失索引=${missingChunks.take(5)}")
                    }
                    return@withContext // 未收齐，直接返回，保留缓存等待后续分片
                }

                try {
                    Log.i(TAG, "所有分片接收完成，开始保存图片: $imageId")
                    val statusData = saveImage(chunk, imageId)
                    notifyImageSaveResult(jsContext, statusData)
                } catch (e: Exception) {
                    Log.e(TAG, "图片保存失败: $imageId", e)
                    notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
                } finally {
                    synchronized(imageChunks) {
                        imageChunks.remove(imageId)
                    }
                    synchronized(imageStartTimes) {
                        imageStartTimes.remove(imageId)
                    }
                    Log.d(TAG, "清理图片块缓存: $imageId")
                }

            } catch (e: Exception) {
                Log.e(TAG, "处理分片时发生异常: imageId=$imageId, chunkIndex=$chunkIndex", e)
                notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
            }
        }
    }
    /**
     * Decode and album errors are caught here and returned as a failure. createImageFile runs
     * before the try, so a rejected imageId is thrown up to processImageChunk, which reports the
     * failure.
     */
    private suspend fun saveImage(chunk: ImageChunk, imageId: String): ImageSaveStatusData {
        // The local copy is named after the request's mimeType, e.g. "<imageId>.png" for image/png,
        // and "<imageId>.jpg" when the type is unknown.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(chunk.mimeType) ?: "jpg"
        val imageFile = createImageFile(context, imageId, extension)
        try {
            chunk.decodeToFile(imageFile)
            Log.d(TAG, "本地保存成功: ${imageFile.absolutePath}")
            // An album failure or a denied permission leaves the local save counted as successful,
            // with only the album flag false.
            val isSaveToAlbum = if (chunk.saveAlbum) {
                saveToAlbumWithPermission(imageFile)
            } else {
                false
            }
            return ImageSaveStatusData(imageId, true, isSaveToAlbum)
        } catch (e: Exception) {
            Log.e(TAG, "图片保存失败: $imageId", e)
            return ImageSaveStatusData(imageId, false, false)
        }
    }

    private fun saveToAlbum(file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToAlbumAndroidQAbove(file)
        } else {
            saveToAlbumLegacy(file)
        }
    }

    /**
     * The entry is inserted with IS_PENDING 1 so other apps don't see a half-written image, then
     * cleared to 0 once the copy finishes.
     */
    private fun saveToAlbumAndroidQAbove(file: File) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "TapSDK_${System.currentTimeMillis()}.${file.extension}")
            put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "image/jpeg")
            put(MediaStore.Images.Media.IS_PENDING, 1)
            put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + "/TapSDK"
            )
        }
        val contentResolver = context.contentResolver
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw RuntimeException("无法创建 MediaStore 条目")
        try {
            contentResolver.openOutputStream(uri)?.use { outputStream ->
                file.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: throw RuntimeException("无法打开输出流")
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
            Log.d(TAG, "Android Q+ 保存成功: $uri")
        } catch (e: Exception) {
            // Removes the pending entry so a failed copy leaves no empty item in the album, then
            // rethrows to saveToAlbumWithPermission.
            contentResolver.delete(uri, null, null)
            throw e
        }
    }

    /**
     * Used below Android 10 and writes straight into shared storage, so it relies on the caller
     * having checked or obtained the storage permission.
     */
    private fun saveToAlbumLegacy(file: File) {
        val picturesDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "TapSDK"
        )
        if (!picturesDir.exists()) {
            picturesDir.mkdirs()
        }
        val targetFile = File(picturesDir, "TapSDK_${System.currentTimeMillis()}.${file.extension}")
        file.copyTo(targetFile, overwrite = true)
        mediaScan(targetFile.absolutePath)
        Log.d(TAG, "Legacy 保存成功: ${targetFile.absolutePath}")
    }

    /**
     * Android 10 and above skips the permission check. Below that, a permission already granted
     * avoids prompting, and otherwise the user is asked. Any exception becomes false rather than
     * failing the whole save.
     */
    private suspend fun saveToAlbumWithPermission(file: File): Boolean {
        return try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    saveToAlbum(file)
                    Log.d(TAG, "相册保存成功")
                    true
                }
                hasStoragePermission() -> {
                    saveToAlbum(file)
                    Log.d(TAG, "相册保存成功")
                    true
                }
                requestStoragePermission() -> {
                    saveToAlbum(file)
                    Log.d(TAG, "权限获取后，相册保存成功")
                    true
                }
                else -> {
                    Log.w(TAG, "存储权限被拒绝，无法保存到相册")
                    false
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "相册保存失败", e)
            false
        }
    }

    /**
     * Runs while processImageChunk is on the IO dispatcher. Returns false without asking when
     * neither a requester nor a launcher is set.
     */
    private suspend fun requestStoragePermission(): Boolean {
        // 优先使用 SDK 提供的权限请求器
        permissionRequester?.let { requester ->
            return withContext(Dispatchers.Main) {
                requester(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        // 回退到 ActivityResultLauncher 方式
        permissionLauncher?.let {
            // A CompletableDeferred completes only once, so each request needs a fresh one. The
            // launcher callback completes whichever instance is current when the result arrives; a
            // request made while one is pending waits for that same result.
            return withContext(Dispatchers.Main) {
                if (permissionResult.isCompleted) {
                    permissionResult = CompletableDeferred()
                    Log.d(TAG, "请求存储权限")
                    it.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                // Suspends until the launcher callback completes the current deferred, which may
                // be one started by an earlier, still-pending request.
                permissionResult.await()
            }
        }

        Log.e(TAG, "权限启动器未设置，无法请求权限")
        return false
    }

    /**
     * 清理所有缓存的图片块
     */
    fun cleanup() {
        // The count covers only buffered images; start times are cleared as well, so no expiry
        // bookkeeping is left.
        val cleanedCount: Int
        synchronized(imageChunks) {
            cleanedCount = imageChunks.size
            imageChunks.clear()
        }
        synchronized(imageStartTimes) {
            imageStartTimes.clear()
        }

        if (cleanedCount > 0) {
            Log.i(TAG, "清理了 $cleanedCount 个未完成的图片分片")
        }
    }

    /**
     * Waits for the chunk to be processed, including the save once it is complete, and then always
     * answers true; the real outcome is sent to the page as the notifyImageSaveStatusChanged
     * event. A request whose data fails to decode throws out of this method.
     */
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val data = TapJson.json.decodeFromString<SaveImageRequest>(request.data)
        val jsContext = request.jsContext
        processImageChunk(jsContext, data)
        return JS2NativeResponse(true)
    }
}
