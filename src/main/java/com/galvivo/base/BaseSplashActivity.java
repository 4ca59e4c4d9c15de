/*
 * Base for splash screens. onCreate sets the subclass's layout and then calls onSplashStart, so
 * the views already exist when the start runs. Permission answers go on to the download SDK.
 */
package com.galvivo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.download.DownloadSdkHolder;

/**
 * 启动页基类：设置布局后开始启动流程。
 */
public abstract class BaseSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        onSplashStart();
    }

    /**
     * Does nothing here.
     */
    public void setupStatusBar(Context context) {
    }

    /** Downloads asked for on the splash wait for this answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DownloadSdkHolder.getPermissionRequester().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    protected abstract int getLayoutId();

    protected abstract void onSplashStart();
}
