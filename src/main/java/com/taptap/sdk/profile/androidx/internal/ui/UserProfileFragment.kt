/*
 * Shows a user's profile card. newInstance packs the dialog arguments as JSON into the fragment
 * arguments, and onCreate decodes them. onViewCreated then binds a list adapter, starts collecting
 * the view model's flows and requests the profile by openId and unionId. Each Success state
 * records tracking fields and diffs the card's items into the rcv list, while an Error finishes
 * the host activity. The view model is scoped to the activity's ViewModelStore and built by
 * UserProfileFactory, and show() places the fragment over android.R.id.content only when the
 * target's manager is a FragmentManager.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.taptap.sdk.components.androidx.adapter.core.ListAdapter
import com.taptap.sdk.components.androidx.adapter.core.into
import com.taptap.sdk.components.androidx.adapter.diff.calculateDiff
import com.taptap.sdk.components.androidx.extension.createViewModelLazy
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.profile.androidx.databinding.DialogFragmentUserProfileBinding
import com.taptap.sdk.profile.androidx.internal.base.BaseProfileFragment
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.ui.ActivityTarget
import com.taptap.sdk.profile.internal.ui.IUserProfileDialogFragment
import com.taptap.sdk.profile.internal.ui.UiState

import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class UserProfileFragment : BaseProfileFragment(), IUserProfileDialogFragment {

    override fun getTrackPage(): String = "user_card"

    /**
     * Assigned in onCreate from the JSON argument and read by loadData.
     */
    private lateinit var dialogArgs: UserProfileDialogArguments

    private lateinit var binding: DialogFragmentUserProfileBinding

    private lateinit var adapter: ListAdapter

    companion object {

        /**
         * Fragment tag passed to replace() in show().
         */
        private const val TAG = "com_taptap_sdk_leaderboard_androidx_user_profile_dialog_fragment"

        fun newInstance(arguments: UserProfileDialogArguments): UserProfileFragment {
            val fragment = UserProfileFragment()
            val bundle = Bundle()
            // Encoded with Json here and decoded in onCreate with TapJson.json under the same key,
            // so both key strings must match.
            bundle.putString(
                "extra_com_taptap_sdk_leaderboard_androidx_user_profile",
                Json.encodeToString(arguments)
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The owner is the activity's store, not the fragment's, so the instance outlives this
     * fragment and is shared with any other requester of UserProfileViewModel in the same
     * activity.
     */
    private val viewModel: UserProfileViewModel by createViewModelLazy(
        UserProfileViewModel::class,
        ownerProducer = { requireActivity().viewModelStore },
        factoryProducer = {
            UserProfileFactory()
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val argsStr = arguments?.getString("extra_com_taptap_sdk_leaderboard_androidx_user_profile")
        // Assigned only when the argument string is present.
        argsStr?.let {
            dialogArgs = TapJson.json.decodeFromString<UserProfileDialogArguments>(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding =
            DialogFragmentUserProfileBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, using the orientation at that moment; binding was already set in
        // onCreateView.
        applyWindowSize(view = binding.root)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before setupObservers, because a Success state diffs items into
        // it.
        adapter = ListAdapter().also {
            it.into(binding.rcv)
        }

        setupObservers()

        // Issued after both collectors are launched, so they are already running when states
        // arrive.
        loadData()

    }

    /**
     * 最大 300
     */
    private fun applyWindowSize(view: View) {

        val layoutParams = view.layoutParams

        // Example: landscape gives 256.0f and portrait gives 300.0f, each passed through toPx; the
        // height always wraps its content.
        val widthPx = (if (isLandscape()) { // 横屏
            256.0f
        } else {
            300.0f
        }).toPx()

        layoutParams.width = widthPx
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Reassigning layoutParams makes the view re-layout with the new size.
        view.layoutParams = layoutParams
    }

    /**
     * Tracking value: "1" when not following, "0" when following.
     */
    private fun hasFollowBtn(following: Boolean): String {
        return if (following.not()) "1" else "0"
    }

    private fun setupObservers() {
        // Two separate coroutines, because each collect suspends for as long as the fragment's
        // lifecycleScope lives.
        lifecycleScope.launch {
            viewModel.userProfileState.collect { state ->
                updateUI(state, TapTapKit.getSdkOptions().screenOrientation)
            }
        }
        lifecycleScope.launch {
            // ShowLeaderboardUserList reads sdkUserId from the current Success state and passes a
            // LeaderboardChangeForwarder that wraps the view model.
            viewModel.events.collect { event ->
                when (event) {
                    // Not ranked on this board: open the board itself.
                    is UserProfileEvent.ShowLeaderboard ->
                        TapTapLeaderboard.openLeaderboard(requireActivity(), event.leaderboardId, "public")
                    is UserProfileEvent.ShowLeaderboardUserList -> viewModel.openLeaderboardFilter(
                        event.fragment, event.leaderboardId,
                        (viewModel.userProfileState.value as UiState.Success).data.sdkUserId,
                        LeaderboardChangeForwarder(viewModel)
                    )
                }
            }
        }
    }

    private fun loadData() {
        viewModel.getUserProfile(dialogArgs.openId, dialogArgs.unionId)
    }

    fun updateUI(
        state: UiState<UserProfileState>,
        orientation: Int
    ) {


        when (state) {


            is UiState.Success -> {

                // Each Success overwrites the card_sdk_user_id and has_follow_btn entries in
                // trackCtxMap.
                trackCtxMap.putAll(
                    mapOf(
                        "card_sdk_user_id" to state.data.sdkUserId,
                        "has_follow_btn" to hasFollowBtn(state.data.isFollowing),
                    )
                )

                // calculateItems builds the rows from the state, this fragment, the view model and
                // the orientation, and calculateDiff applies them to the adapter.
                calculateDiff(
                    adapter = adapter, state.data.calculateItems(
                        fragment = this,
                        viewModel = viewModel, orientation
                    )
                )
            }

            is UiState.Error -> {
                // An error closes the whole host activity through hide().
                hide()
            }

            is UiState.Loading -> {}
        }

    }

    /**
     * @param target 其 manager 为 [FragmentManager] 时才显示
     */
    override fun show(target: ActivityTarget) {

        // Any other manager type turns show() into a no-op.
        when (val manager = target.manager) {
            is FragmentManager -> {
                // replace swaps out the fragments in the content container, leaving this one
                // tagged with TAG.
                manager.beginTransaction()
                    .replace(android.R.id.content, this, TAG)
                    .commit()
            }

            else -> {}
        }
    }

    override fun hide() {
        // Finishes the activity instead of removing only the fragment.
        requireActivity().finish()
    }
}
