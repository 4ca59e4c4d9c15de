/*
 * Data for one feature tile: its text and the route tag it opens.
 */
package app.feature

import com.galvivo.aurora.core.navigation.AuroraRouteTag

data class AuroraFeatureTile(
    val featureId: String,
    val title: String,
    val subtitle: String,
    val highlight: String,
    val routeTag: AuroraRouteTag
)
