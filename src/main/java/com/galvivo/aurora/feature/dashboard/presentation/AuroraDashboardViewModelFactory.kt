/*
 * Supplies the dashboard view model with its use case, which it needs because the view model's
 * constructor takes that use case.
 */
package com.galvivo.aurora.feature.dashboard.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.snapshot.domain.GetSnapshotUseCase

class AuroraDashboardViewModelFactory(
    private val useCase: GetSnapshotUseCase
) : ViewModelProvider.Factory {

    /**
     * 用传入的用例创建 AuroraDashboardViewModel。
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted, and each call builds a new AuroraDashboardViewModel.
        return AuroraDashboardViewModel(useCase) as T
    }
}
