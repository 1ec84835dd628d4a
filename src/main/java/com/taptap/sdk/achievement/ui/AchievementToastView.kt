/*
 * A banner that slides down from the top to show one achievement name at a time. showNext fades
 * the view in, and startItemAnim then slides it from its hidden offset to zero. countDown holds it
 * for two seconds, then resets the offset, clears isShowing and calls the ToastCallback so the
 * manager can show the next item. dismiss fades the view out. Tapping the content calls
 * TapAchievementInternal.showAchievements.
 */
package com.taptap.sdk.achievement.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.achievement.R
import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil

internal class AchievementToastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs) {

    /**
     * Set true when showNext starts and false only when the countdown finishes; the manager queues
     * new items while it is true.
     */
    var isShowing = false

    /**
     * Hidden position: 84 converted by toPx to pixels and negated, so the banner rests above its
     * final top position.
     */
    private var originTranslationY = (-84f).toPx()

    private var achievementName: TextView
    private var achievementTips: TextView
    private var achievementIcon: ImageView

    private var toastCallback: ToastCallback? = null

    init {
        inflate(context, R.layout.layout_achievement_toast, this)
        setBackgroundColor(Color.TRANSPARENT)
        achievementName = findViewById(R.id.achv_toast_achievement_name)
        achievementTips = findViewById(R.id.achv_toast_achievement_tips)
        achievementIcon = findViewById(R.id.achv_toast_icon)
        // The tips text is localized once at construction; only the name changes per item.
        achievementTips.text = TapLocalizeUtil.getLocalizedString(R.string.achievement_tips_text)
        translationY = originTranslationY.toFloat()
        findViewById<View>(R.id.achv_toast_content)?.setOnClickListener {
            TapAchievementInternal.showAchievements()
        }
    }

    fun setToastCallback(toastCallback: ToastCallback?) {
        this.toastCallback = toastCallback
    }

    private fun countDown() {
        // The interval equals the total duration, so onTick fires at most once and onFinish at
        // 2000 ms drives the next step.
        object : CountDownTimer(DURATION_INTERVAL_IN_QUEUE, DURATION_INTERVAL_IN_QUEUE) {
            override fun onTick(current: Long) {
                logInfo("countDown onTick: current=$current")
            }

            override fun onFinish() {
                logInfo("countDown onFinish")
                isShowing = false
                // Translation is reset before the callback so the next showNext slides in again
                // from the hidden offset.
                translationY = originTranslationY.toFloat()
                toastCallback?.onAnimEnd()
            }
        }.start()
    }


    private fun startItemAnim(achievementInfo: AchievementInfo) {
        achievementName.text = achievementInfo.name
        // Animates whole pixels from originTranslationY up to 0 over 200 ms, and the hold
        // countdown starts only when the slide ends.
        ValueAnimator.ofInt(originTranslationY, 0).setDuration(DURATION_CIRCLE_IN).apply {
            addUpdateListener {
                translationY = (it.animatedValue as Int).toFloat()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    countDown()
                }
            })
            start()
        }
    }


    fun dismiss() {
        // The animated value runs from 100 to 0 and is divided by 100, giving alpha 1.0 to 0.0
        // over 300 ms; translation is reset only after the fade ends.
        ValueAnimator.ofInt(100, 0).setDuration(DURATION_DISMISS).apply {
            addUpdateListener {
                alpha = (it.animatedValue as Int) / 100f
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    translationY = originTranslationY.toFloat()
                }
            })
            start()
        }
    }

    fun showNext(achievementInfo: AchievementInfo) {
        isShowing = true
        // The slide starts only after this fade ends. Each item therefore takes a 300 ms fade, a
        // 200 ms slide and a 2000 ms hold, 2.5 s in all, before the callback fires.
        ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_CIRCLE_OUT).apply {
            addUpdateListener {
                alpha = (it.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    startItemAnim(achievementInfo)
                }
            })
            start()
        }
    }

    companion object {
        private const val DURATION_INTERVAL_IN_QUEUE: Long = 2000L
        private const val DURATION_CIRCLE_OUT = 300L
        private const val DURATION_CIRCLE_IN = 200L
        private const val DURATION_DISMISS = 300L
    }


}
