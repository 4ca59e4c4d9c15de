/*
 * Builds a fixed CommandCenterSnapshot for the home screen from three hard-coded feature tiles,
 * each tied to an AuroraRouteTag, without loading anything from outside.
 */
package aurora.home;

import com.galvivo.aurora.core.navigation.AuroraRouteTag;

import java.util.Arrays;
import java.util.List;

import app.feature.AuroraFeatureTile;

import app.snapshot.CommandCenterSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * 首页数据源（本地示例数据）。
 */
public final class AuroraHomeSource {
    @NotNull
    public CommandCenterSnapshot buildModel() {
        // Arrays.asList returns a fixed-size list, so add or remove tiles in this call rather than
        // through the list.
        List<AuroraFeatureTile> tiles = Arrays.asList(
                new AuroraFeatureTile("tile_001", "Command Center", "Startup, status and route orchestration", "Stable", AuroraRouteTag.COMMAND_CENTER),
                new AuroraFeatureTile("tile_002", "Trend Radar", "Feature metrics and feed pulse", "Live", AuroraRouteTag.TREND_RADAR),
                new AuroraFeatureTile("tile_003", "Safe Zone", "Packaging and release security checklist", "Ready", AuroraRouteTag.SAFE_ZONE)
        );
        return new CommandCenterSnapshot("AURORA CONTROL", "Focused runtime cockpit with differentiated naming system", tiles);
    }
}
