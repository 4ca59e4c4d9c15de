/*
 * Hosts the home dashboard fragment in main_container. While the screen is started it listens on
 * the default EventBus for OpenUrlEvent and opens the URL in WebLauncher on the main thread.
 * Permission results go on to the download SDK's requester. setAdShowing hides the container while
 * an ad covers it.
 */
package com.galvivo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galvivo.aurora.feature.dashboard.presentation.AuroraDashboardFragment;
import com.lxf.djyqljyxyx.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.download.DownloadSdkHolder;
import events.OpenUrlEvent;
import launcher.WebLauncher;

/**
 * 主页：承载首页仪表盘。
 */
public class MainTabActivity extends FragmentActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainTabActivity.class));
    }

    /** The main tab is hidden while an ad shows over it. */
    public void setAdShowing(boolean adShowing) {
        // INVISIBLE keeps the container's layout space, so the dashboard does not reflow when the
        // ad goes away.
        findViewById(R.id.main_container).setVisibility(adShowing ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // After a recreation the fragment manager restores the dashboard itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // commitNow adds the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new AuroraDashboardFragment()).commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to the started span, so OpenUrlEvents posted while the screen is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Ad clicks ask for their pages through this event. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenUrl(OpenUrlEvent event) {
        WebLauncher.open(this, event.url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets a download that asked for permission from this screen go on after the
        // user answers.
        DownloadSdkHolder.getPermissionRequester().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
