/*
 * Base fragment that reports page exposure and element exposure for profile screens. A PageTracker
 * is built lazily from the subclass's page name and the context map. It observes the lifecycle
 * from onCreate onward and is told when the fragment is hidden or shown. Subclasses register
 * ElementTrackers in initElementTrackers once the view exists. These trackers are checked after
 * layout on resume and when the fragment is shown, reset on pause and hide, and dropped when the
 * view or the fragment is destroyed.
 */
package com.taptap.sdk.profile.androidx.internal.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.taptap.sdk.profile.androidx.internal.track.tracker.ElementTracker
import com.taptap.sdk.profile.androidx.internal.track.tracker.PageTracker
import com.taptap.sdk.profile.internal.extension.getUiStyle

internal abstract class BaseProfileFragment : Fragment() {

    protected abstract fun getTrackPage(): String
    /**
     * Built while the base class is being constructed, so getUiStyle runs before any lifecycle
     * callback. Subclasses may override the map with their own entries.
     */
    open val trackCtxMap: MutableMap<String, String> = mutableMapOf("ui_style_type" to getUiStyle())
    private val elementTrackers: MutableList<ElementTracker> = mutableListOf()
    /**
     * Lazy so that the abstract getTrackPage is not called from the base constructor, before the
     * subclass has set its own fields.
     */
    private val pageTracker by lazy {
        PageTracker(getTrackPage(), trackCtxMap)
    }
    private var isFirstShown = true

    /**
     * 在 onViewCreated 时注册所有需要追踪的元素
     * 子类应该重写此方法并调用 registerElementTracker 方法注册元素
     */
    open fun initElementTrackers() {
        // 子类实现此方法来注册所有需要追踪的元素
    }

    /**
     * 注册一个需要追踪曝光的元素
     * @param view 需要追踪曝光的视图
     * @param page 页面名称
     * @param objType 对象类型
     * @param ctxMap 上下文映射（可选）
     * @param extraMap 额外映射（可选）
     */
    protected fun registerElementTracker(
        view: View,
        page: String,
        objType: String = "",
        ctxMap: Map<String, String> = mutableMapOf(),
        extraMap: Map<String, String> = mutableMapOf()
    ) {
        val tracker = ElementTracker(view, page, objType, ctxMap, extraMap)
        elementTrackers.add(tracker)
    }

    /**
     * 重置所有元素的曝光状态
     * 用于数据刷新或界面重置时
     */
    private fun resetAllElementExposures() {
        elementTrackers.forEach { it.reset() }
    }

    /**
     * 延迟检查所有元素，确保布局完成
     */
    private fun checkAllElementsVisibility() {
        // The 200 ms delay lets the layout settle before visibility is measured. If there is no
        // view yet, nothing is checked.
        view?.postDelayed({
            elementTrackers.forEach { it.checkVisibilityAndReport() }
        }, 200L)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerObservers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(pageTracker)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 在视图创建完成后注册所有元素追踪
        initElementTrackers()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // 设置页面追踪的可见性
        pageTracker.setFragmentVisible(!hidden)

        if (!hidden) {
            // Fragment 显示时，延迟检查所有元素
            view?.post { checkAllElementsVisibility() }
        } else {
            // Fragment 隐藏时，重置曝光状态
            resetAllElementExposures()
        }
    }

    override fun onResume() {
        super.onResume()

        // 延迟检查所有元素，确保布局完成
        view?.post { checkAllElementsVisibility() }
    }

    override fun onPause() {
        super.onPause()
        // 暂停时重置曝光状态
        isFirstShown = false
        // Resetting here lets the same elements report again on the next resume.
        resetAllElementExposures()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view's trackers go with it; onViewCreated registers them again for a new view.
        elementTrackers.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁时清理所有 tracker
        pageTracker.reset()
        elementTrackers.clear()
    }

    open fun registerObservers() {}
}
