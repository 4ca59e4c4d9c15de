/*
 * Supplies the home snapshot by delegating to a local source, which builds it anew on each call.
 */
package app.snapshot.data

import app.snapshot.CommandCenterSnapshot
import aurora.home.AuroraHomeSource
import aurora.provider.HomeDataProvider

class LocalSnapshotRepository(
    private val localSource: AuroraHomeSource
) : HomeDataProvider {

    override fun getModel(): CommandCenterSnapshot {
        return localSource.buildModel()
    }
}
