/*
 * Checks the main tab's dashboard and the snapshot chain behind it. The title must read "AURORA
 * CONTROL" and the RecyclerView must hold three tiles, and clicking the second tile must open an
 * AlertDialog that names its route path. GetSnapshotUseCase, built over LocalSnapshotRepository
 * and AuroraHomeSource, must give equal snapshots on repeated calls, with tiles for command
 * center, trend radar and safe zone in that order.
 */
package com.galvivo.aurora;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvivo.MainTabActivity;
import com.galvivo.aurora.core.navigation.AuroraRouteTag;
import com.lxf.djyqljyxyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.snapshot.CommandCenterSnapshot;
import app.snapshot.data.LocalSnapshotRepository;
import app.snapshot.domain.GetSnapshotUseCase;
import aurora.home.AuroraHomeSource;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Test
    public void mainTabShowsDashboardAndOpensRouteDialog() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals("AURORA CONTROL", ((TextView) activity.findViewById(R.id.textDashboardTitle)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerDashboard);
        // A RecyclerView creates its children only after measure and layout; a spec of 0 is
        // UNSPECIFIED, and the 1000 by 2000 bounds are where the three rows are expected to fit.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getChildCount());
        assertEquals("Trend Radar", ((TextView) list.getChildAt(1).findViewById(R.id.textTileTitle)).getText().toString());

        list.getChildAt(1).performClick();
        // The click's dialog is shown only after the main looper runs.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Route: " + AuroraRouteTag.TREND_RADAR.getPath(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void snapshotChainGivesFreshEqualModel() {
        GetSnapshotUseCase useCase = new GetSnapshotUseCase(new LocalSnapshotRepository(new AuroraHomeSource()));
        CommandCenterSnapshot first = useCase.getSnapshot();
        // Only equality of two calls is checked, not whether they are the same object.
        assertEquals(first, useCase.getSnapshot());
        assertEquals(Arrays.asList(AuroraRouteTag.COMMAND_CENTER, AuroraRouteTag.TREND_RADAR, AuroraRouteTag.SAFE_ZONE),
                Arrays.asList(first.getFeatureTiles().get(0).getRouteTag(), first.getFeatureTiles().get(1).getRouteTag(),
                        first.getFeatureTiles().get(2).getRouteTag()));
    }
}
