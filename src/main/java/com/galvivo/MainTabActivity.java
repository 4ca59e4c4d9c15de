package com.galvivo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galvivo.aurora.feature.dashboard.presentation.AuroraDashboardFragment;
import com.lxf.djyqljyxyx.R;

import app.download.DownloadSdkHolder;

/**
 * 主页：承载首页仪表盘。
 */
public class MainTabActivity extends FragmentActivity {
    private boolean adShowing;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainTabActivity.class));
    }

    public void setAdShowing(boolean adShowing) {
        this.adShowing = adShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new AuroraDashboardFragment()).commitNow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DownloadSdkHolder.getHttpClientInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
