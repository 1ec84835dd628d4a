/*
 * Builds UserProfileViewModel instances for the profile UI, handing each one the repository this
 * factory creates once from provideApiService().
 */
package com.taptap.sdk.profile.androidx.internal.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.network.api.provideApiService
import com.taptap.sdk.profile.internal.repo.UserProfileRepository

internal class UserProfileFactory : ViewModelProvider.Factory {

    /**
     * Created once per factory, so every view model this factory returns shares this repository.
     */
    private val repository: UserProfileRepository = UserProfileRepository(provideApiService())

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when UserProfileViewModel itself or a supertype is requested; any other class
        // reaches the exception.
        if (modelClass.isAssignableFrom(UserProfileViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UserProfileViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
