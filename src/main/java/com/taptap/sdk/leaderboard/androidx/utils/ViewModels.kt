package com.taptap.sdk.leaderboard.androidx.utils

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.LeaderboardFactory
import kotlin.reflect.KClass

/**
 * Lazily obtains a [ViewModel] from the hosting activity's store.
 * Without [factoryProducer] the activity's default factory is used.
 */
@MainThread
internal inline fun <reified VM : ViewModel> Fragment.activityViewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
): Lazy<VM> {
    // Uses the activity's store, so every fragment of that activity shares one instance. The
    // activity is resolved on first access and throws if the fragment is detached.
    return createViewModelLazy(
        VM::class,
        { requireActivity().viewModelStore },
        factoryProducer ?: { requireActivity().defaultViewModelProviderFactory },
    )
}

/**
 * Creates a [ViewModelLazy]; without [factoryProducer] the fragment's default factory is used.
 */
public fun <VM : ViewModel> Fragment.createViewModelLazy(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    factoryProducer: (() -> ViewModelProvider.Factory)? = null,
): Lazy<VM> {
    // The default factory is read lazily, when the ViewModel is first requested, not when the
    // delegate is created.
    val factoryPromise = factoryProducer ?: {
        defaultViewModelProviderFactory
    }
    return ViewModelLazy(viewModelClass, storeProducer, factoryPromise)
}

/**
 * Lazily obtains a [ViewModel] from the store of the owner returned by [ownerProducer].
 */
@MainThread
internal inline fun <reified VM : ViewModel> Fragment.viewModels(
    noinline ownerProducer: () -> ViewModelStoreOwner = { this },
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
): Lazy<VM> {
    // The default owner is this fragment, so the ViewModel is cleared with the fragment rather
    // than the activity.
    return createViewModelLazy(
        VM::class,
        { ownerProducer().viewModelStore },
        factoryProducer,
    )
}

/**
 * Lazily obtains a [ViewModel] from the given store, created by a [LeaderboardFactory].
 */
@MainThread
public inline fun <reified VM : ViewModel> viewModels(
    noinline storeProducer: () -> ViewModelStore,
): Lazy<VM> = ViewModelLazy(VM::class, storeProducer, { LeaderboardFactory(LeaderboardInitializeTask.sdkOptions) })
