/*
 * Home screen data: greeting text plus the feature tiles to show.
 */
package app.snapshot

import app.feature.AuroraFeatureTile

data class CommandCenterSnapshot(
    val greetingTitle: String,
    val greetingSubtitle: String,
    val featureTiles: List<AuroraFeatureTile>
)
