/*
 * Shows UserProfileFragment inside a container, built from arguments passed as a JSON string in
 * the launching Intent. createIntent encodes UserProfileDialogArguments into EXTRA_ARGUMENTS, and
 * onCreate decodes it to create the fragment; if the extra is missing, no fragment is added. A
 * gesture that starts outside the container finishes the activity, and the rest of that gesture is
 * swallowed. Separate landscape and portrait close buttons both finish the activity, and the one
 * matching the orientation is shown after one second.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.invisible
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.profile.androidx.databinding.ActivityUserProfileBinding

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class UserProfileActivity : AppCompatActivity() {

    private val binding: ActivityUserProfileBinding by lazy {
        ActivityUserProfileBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Set when a gesture begins outside the container; while it is set, later events of that
     * gesture are consumed.
     */
    private var shouldConsumeTouch: Boolean = false

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Each new gesture clears the flag, so only its own down point decides.
                    shouldConsumeTouch = false

                    // 获取 profileFragmentContainer 的位置和大小
                    val containerLocation = IntArray(2)
                    binding.profileFragmentContainer.getLocationOnScreen(containerLocation)
                    val containerX1 = containerLocation[0]
                    val containerY1 = containerLocation[1]
                    val containerX2 = containerX1 + binding.profileFragmentContainer.width
                    val containerY2 = containerY1 + binding.profileFragmentContainer.height

                    // 获取根布局的位置
                    val rootLocation = IntArray(2)
                    binding.root.getLocationOnScreen(rootLocation)

                    // 计算触摸事件在屏幕上的绝对坐标
                    val touchX = rootLocation[0] + it.x.toInt()
                    val touchY = rootLocation[1] + it.y.toInt()

                    // 如果触摸点不在 profileFragmentContainer 内部，直接 finish
                    if (touchX !in containerX1..containerX2 || touchY !in containerY1..containerY2) {
                        shouldConsumeTouch = true
                        finish()
                        return true
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    shouldConsumeTouch = false
                }

                else -> {}
            }
            // UP and CANCEL have already cleared the flag above, so they still reach super even
            // when the gesture began outside.
            if (shouldConsumeTouch) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        intent.getStringExtra(EXTRA_ARGUMENTS)?.let {
            // Decoding uses TapJson.json while createIntent encodes with Json, so both must read
            // and write this class's fields the same way.
            val arguments = TapJson.json.decodeFromString<UserProfileDialogArguments>(it)
            val userProfileFragment = UserProfileFragment.newInstance(arguments)
            // This runs on every onCreate, including after recreation, so a new fragment replaces
            // any restored one.
            supportFragmentManager.beginTransaction().replace(binding.profileFragmentContainer.id, userProfileFragment).commit()
        }

        lifecycleScope.launch {
            // lifecycleScope cancels this wait if the activity is destroyed within the second.
            delay(1000)
            if (isLandscape()) {
                visible(binding.profileLandscapeClose)
                invisible(binding.profilePortraitClose)
            } else {
                invisible(binding.profileLandscapeClose)
                visible(binding.profilePortraitClose)
            }
        }

        binding.profileLandscapeClose.setDebounceClickListener {
            finish()
        }
        binding.profilePortraitClose.setDebounceClickListener {
            finish()
        }
    }

    companion object {
        const val EXTRA_ARGUMENTS =
            "extra_com_taptap_sdk_leaderboard_androidx_user_profile"

        fun createIntent(
            arguments: UserProfileDialogArguments,
        ): Intent {
            // NEW_TASK lets the intent be started from a context that is not an activity.
            return Intent(TapTapKit.context, UserProfileActivity::class.java).apply {
                putExtra(EXTRA_ARGUMENTS, Json.encodeToString(arguments))
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}
