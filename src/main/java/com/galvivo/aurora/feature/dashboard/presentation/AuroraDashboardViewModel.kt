/*
 * Holds the dashboard snapshot as observable state, filled synchronously from the use case
 * whenever refresh is called.
 */
package com.galvivo.aurora.feature.dashboard.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.snapshot.CommandCenterSnapshot
import app.snapshot.domain.GetSnapshotUseCase

class AuroraDashboardViewModel(
    private val getSnapshotUseCase: GetSnapshotUseCase
) : ViewModel() {

    private val mutableState = MutableLiveData<CommandCenterSnapshot>()

    /**
     * 对外只暴露只读的 `LiveData`。
     */
    val state: LiveData<CommandCenterSnapshot> = mutableState

    /**
     * 通过用例取得最新快照并写入状态。
     */
    fun refresh() {
        // setValue must run on the main thread. Until the first refresh, state holds no value and
        // observers receive nothing.
        mutableState.value = getSnapshotUseCase.getSnapshot()
    }
}
