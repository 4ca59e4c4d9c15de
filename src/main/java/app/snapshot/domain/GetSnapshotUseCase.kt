/*
 * Use case that hands back whatever snapshot the injected provider builds, without changes.
 */
package app.snapshot.domain

import app.snapshot.CommandCenterSnapshot
import aurora.provider.HomeDataProvider

class GetSnapshotUseCase(
    private val repository: HomeDataProvider
) {
    fun getSnapshot(): CommandCenterSnapshot {
        return repository.getModel()
    }
}
