/*
 * Loads an image URL into an ImageView with Glide and then lays a top-to-bottom color gradient
 * over the loaded image using GradientOverlayUtils. The two short overloads fix startAlpha at 0.4
 * and endAlpha at 1 and pass no request options to the full version. The first of them also uses a
 * corner radius of toPx(20f). Inside the request callback the drawable is set first, and the
 * overlay is added in a runnable posted to the view.
 */
package com.taptap.sdk.components.androidx.extension

import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.taptap.sdk.common.utils.GradientOverlayUtils
import com.taptap.sdk.kit.internal.extensions.toPx

fun ImageView.loadImageWithGradientOverlay(imageUrl: String, color: Int) {
    loadImageWithGradientOverlay(
        imageUrl = imageUrl,
        color = color,
        startAlpha = 0.4f,
        endAlpha = 1f,
        cornerRadius = toPx(20f),
        requestOptions = null
    )
}

fun ImageView.loadImageWithGradientOverlay(imageUrl: String, color: Int, cornerRadius: Int) {
    loadImageWithGradientOverlay(
        imageUrl = imageUrl,
        color = color,
        startAlpha = 0.4f,
        endAlpha = 1f,
        cornerRadius = cornerRadius,
        requestOptions = null
    )
}

/**
 * 使用 Glide 加载图片，并在加载完成后添加渐变蒙层
 */
fun ImageView.loadImageWithGradientOverlay(
    imageUrl: String,
    color: Int,
    startAlpha: Float = 0.4f,
    endAlpha: Float = 1f,
    cornerRadius: Int = toPx(20f),
    requestOptions: RequestOptions? = null
) {
    // A null requestOptions becomes a default RequestOptions, so apply() always receives an
    // options object.
    val options = requestOptions ?: RequestOptions()

    Log.d("GlideExtensions", "开始加载图片: $imageUrl")

    // The target is an anonymous CustomTarget, not the ImageView, so Glide hands the drawable to
    // onResourceReady and that callback puts it on the view itself.
    Glide.with(context)
        .load(imageUrl)
        .apply(options)
        .into(object : CustomTarget<Drawable>() {

        // On failure only an error is logged, so the view keeps its previous drawable and gets no
        // overlay.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            // 加载失败时的处理
            Log.e("GlideExtensions", "图片加载失败")
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            Log.d("GlideExtensions", "图片加载完成，准备添加渐变蒙层")
            // The drawable is set before the overlay is posted, so the overlay step runs when the
            // view already holds the new image.
            this@loadImageWithGradientOverlay.setImageDrawable(resource)
            // 加载完成后添加渐变蒙层
            this@loadImageWithGradientOverlay.post {
                Log.d("GlideExtensions", "开始添加渐变蒙层")
                // Any exception from GradientOverlayUtils is caught and only its message is
                // logged, so a failed overlay leaves the plain image showing.
                try {
                    GradientOverlayUtils.addGradientOverlay(
                        imageView = this@loadImageWithGradientOverlay,
                        color = color,
                        startAlpha = startAlpha,
                        endAlpha = endAlpha,
                        direction = GradientOverlayUtils.GradientDirection.TOP_TO_BOTTOM,
                        cornerRadius = cornerRadius
                    )
                    Log.d("GlideExtensions", "渐变蒙层添加完成")
                } catch (e: Exception) {
                    Log.e("GlideExtensions", "添加渐变蒙层失败: ${e.message}")
                }
            }
        }

        // Only a log line runs here and the ImageView is not touched, so the drawable set in
        // onResourceReady stays on it.
        override fun onLoadCleared(placeholder: Drawable?) {
            // 加载被清除时的处理
            Log.d("GlideExtensions", "图片加载被清除")
        }
        })
}
