/*
 * Sets up the process once, when the application is created. First the app context and the
 * download SDK are set up: a clean-space decider, settings read from the cached remote config, and
 * a listener for waiting on Wi-Fi. Then the cached models load, the CSJ ad source joins the ad
 * adapter, and the chat and torrent plugins are registered with ProviderManager by interface.
 * Last, every activity is pushed on ActivityStack when created and popped when destroyed.
 */
package com.galvivo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvivo.adv.ThirdAdvAdapter;
import com.galvivo.plugin.chat.ChatProvider;
import com.galvivo.plugin.provider.IChatProvider;
import com.galvivo.plugin.provider.IThunderProvider;
import com.ss.android.socialbase.appdownloader.AppDownloader;

import admanager.CsjAdSourceAdapter;

import app.clean.CleanSpaceDecider;
import app.common.ActivityStack;
import app.download.DownloadSdkHolder;
import app.download.ReserveWifiListener;
import app.drawable.AppContext;
import app.model.ModelCache;
import config.CacheManager;
import provider.ProviderManager;
import thunder.ThunderPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用入口：初始化全局上下文、下载组件与各插件，并登记每个打开的页面。
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        DownloadSdkHolder.init(this);
        DownloadSdkHolder.setDownloadDecider(new CleanSpaceDecider());
        // The download settings come with the remote config.
        DownloadSdkHolder.setSettingsProvider(() -> {
            try {
                return new JSONObject(CacheManager.getInstance().getString("app.config.download", "{}"));
            } catch (JSONException e) {
                return null;
            }
        });
        AppDownloader.getInstance().setReserveWifiStatusListener(this, new ReserveWifiListener());
        ModelCache.getInstance().loadModels();
        ThirdAdvAdapter.Companion.getInstance().addAdapter(new CsjAdSourceAdapter());
        ProviderManager.getInstance().register(IChatProvider.class, new ChatProvider());
        ProviderManager.getInstance().register(IThunderProvider.class, new ThunderPlugin());
        // Only create and destroy are tracked; the other lifecycle steps are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.push(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.pop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
