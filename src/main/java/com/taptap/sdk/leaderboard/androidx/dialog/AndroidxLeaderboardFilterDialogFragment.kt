/*
 * A centered dialog fragment that shows two lists, categories on the left and items on the right,
 * and asks the shared view model for a user's scores on a leaderboard. newInstance JSON-encodes
 * the filter arguments into the bundle, and onCreate decodes them. onViewCreated wires both
 * adapters, starts collecting rankState through RankStateCollector, and then calls loadData. The
 * first time fixViewHeightAfterDataLoaded runs with a laid-out right list, it records that list's
 * height in a companion-level cache. Dialogs opened after that pin both lists to the cached height
 * before any data arrives.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.base.utils.ui.TapDensityUtils
import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.adapter.core.ListAdapter
import com.taptap.sdk.components.androidx.adapter.core.into
import com.taptap.sdk.components.androidx.kdrawable.shapeDrawable
import com.taptap.sdk.kit.internal.callback.LeaderboardCallback
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.databinding.DialogFragmentFilterBinding
import com.taptap.sdk.leaderboard.androidx.utils.ViewUtils
import com.taptap.sdk.leaderboard.androidx.utils.activityViewModels
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel
import com.taptap.sdk.leaderboard.data.model.LeaderboardFilterArguments
import com.taptap.sdk.profile.internal.extension.getUiStyle
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class AndroidxLeaderboardFilterDialogFragment : AbstractDialogFragment() {

    private lateinit var binding: DialogFragmentFilterBinding

    /**
     * Set in onCreate only when the bundle carries encoded arguments; loadData reads it, so the
     * fragment has to be built through newInstance.
     */
    lateinit var filterArguments: LeaderboardFilterArguments

    /**
     * Shared through the activity's store, built by the leaderboard's own factory.
     */
    internal val viewModel: LeaderboardViewModel by activityViewModels(ViewModelFactoryProvider)

    /**
     * Created in onViewCreated, so touching either adapter before the view exists throws.
     */
    lateinit var leftCategoryAdapter: ListAdapter

    lateinit var rightItemsAdapter: ListAdapter

    var leaderboardCallback: LeaderboardCallback? = null

    /**
     * Copied from the SDK options in onCreate; 0 gives the 344-dip window width and any other
     * value gives 420.
     */
    private var orientation: Int = 0

    override val action = "view"

    /**
     * Turns true once the cached height has been applied to both lists.
     */
    var isHeightFixed = false

    companion object {
        private const val EXTRA_ARGUMENTS = "extra_com_taptap_sdk_leaderboard_androidx_filter"
        private const val TAG = "com_taptap_sdk_leaderboard_androidx_leaderboard_filter_dialog_fragment"

        /**
         * Lives in the companion, so one measured height is shared by every instance for the life
         * of the process; 0 means nothing has been measured yet.
         */
        internal var cachedRecyclerViewHeight: Int = 0

        fun newInstance(
            arguments: LeaderboardFilterArguments,
            callback: LeaderboardCallback? = null
        ): AndroidxLeaderboardFilterDialogFragment {
            val dialog = AndroidxLeaderboardFilterDialogFragment()
            // The callback is kept only in this field and not in the bundle, so a fragment
            // recreated by the system has none.
            dialog.leaderboardCallback = callback
            val args = Bundle()

            // The arguments are stored as a JSON string so they survive in a plain Bundle.
            args.putString(
                EXTRA_ARGUMENTS,
                Json.encodeToString(arguments)
            )

            dialog.arguments = args
            return dialog
        }
    }

    override fun hide() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从arguments中获取参数
        arguments?.let { args ->
            args.getString(EXTRA_ARGUMENTS)?.let {
                filterArguments = TapJson.json.decodeFromString(it)
            }
        }

        orientation = LeaderboardInitializeTask.sdkOptions.screenOrientation
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFragmentFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Reapplied on every start, because the window and its attributes are only available once
        // the dialog exists.
        dialog?.window?.let { applyWindowStyle(it) }
    }

    /**
     * 应用Dialog窗口样式
     */
    private fun applyWindowStyle(window: Window) {
        window.setGravity(android.view.Gravity.CENTER)
        window.setBackgroundDrawable(shapeDrawable {
            cornerRadius = TapDensityUtils.getDp(16)
            solidColor = ContextCompat.getColor(requireContext(), R.color.tap_sdk_extension_surface_gray)
        })

        // 设置宽度和高度
        val attrs = window.attributes
        // With orientation 0 the window is 344 dip wide, otherwise 420; the height follows the
        // content.
        attrs.width = if (orientation == 0) TapDensityUtils.getDip(344) else TapDensityUtils.getDip(420)
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attrs
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置左侧分类列表
        leftCategoryAdapter = ListAdapter()
        leftCategoryAdapter.into(binding.rvLeftCategories)

        // 设置右侧项目列表
        binding.rvRightItems.setItemAnimator(null)
        rightItemsAdapter = ListAdapter()
        rightItemsAdapter.into(binding.rvRightItems)

        // Setup StateFlow observers
        setupObservers()

        // 如果有缓存的高度，直接应用
        if (cachedRecyclerViewHeight > 0) {
            // Applied before loading so the lists open at the earlier height instead of growing as
            // items arrive.
            applyCachedHeight()
        }

        loadData()
    }

    /**
     * 应用缓存的高度
     */
    private fun applyCachedHeight() {
        if (cachedRecyclerViewHeight > 0) {
            // with(ViewUtils) brings the updateLayoutParams extension into scope.
            with(ViewUtils) {
                binding.rvRightItems.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = cachedRecyclerViewHeight
                }
                binding.rvLeftCategories.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = cachedRecyclerViewHeight
                }
            }
            isHeightFixed = true
        }
    }

    /**
     * 数据加载完成后固定高度
     */
    fun fixViewHeightAfterDataLoaded() {
        // Only the first successful measurement is kept; once a height is cached, later calls do
        // nothing.
        if (cachedRecyclerViewHeight > 0) return

        // 等待下一次布局完成后再读取高度
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs after the next layout pass, when the new items have been measured; removing the
            // listener first makes it fire only once.
            override fun onGlobalLayout() {
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val recyclerViewHeight = binding.rvRightItems.height
                // A height of 0, for example when the list is not yet laid out, is not cached, so
                // a later call can try again.
                if (recyclerViewHeight > 0) {
                    cachedRecyclerViewHeight = recyclerViewHeight
                    applyCachedHeight()
                }
            }
        })
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // 使用当前选中的排行榜 ID 重新获取用户分数数据
        val currentLeaderboardId = viewModel.rankState.value.curSelectedLeaderboard?.id
            ?: filterArguments.leaderboardId
        // Prefers the leaderboard currently selected in the view model and falls back to the id
        // from the arguments.
        viewModel.getUserScores(filterArguments.sdkUserId, currentLeaderboardId)

        // Tags tracking events with the viewed user's id and the current UI style.
        dialogTracker.page("user_card")
            .objectType("leader_board_switch")
            .putCtx("card_sdk_user_id", filterArguments.sdkUserId)
            .putCtx("ui_style_type", getUiStyle())
    }

    /**
     * Setup StateFlow observers
     */
    private fun setupObservers() {
        // Observe RankState changes
        lifecycleScope.launch {
            // The collection runs in the fragment's lifecycleScope, so it is cancelled when the
            // fragment is destroyed.
            viewModel.rankState.collect(RankStateCollector(this@AndroidxLeaderboardFilterDialogFragment))
        }
    }

    override fun show(activity: Activity) {
        // Activities that are not FragmentActivity are ignored, because showing the dialog needs
        // supportFragmentManager.
        if (activity !is FragmentActivity) return
        show(
            activity.supportFragmentManager,
            TAG
        )
    }
}
