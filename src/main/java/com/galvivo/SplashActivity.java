/*
 * Runs the app's startup screen. After a server check and a network check, it loads remote config,
 * initialises the ad SDK, shows an optional startup image and splash ad, and requests a public
 * key, then opens the main tab screen. A two-count latch is awaited on a pool thread: a successful
 * key request releases one count, and the config and ad path releases the other. A main-looper
 * handler drives config polling, the delayed ad step and the ad timeout. The flags navigated,
 * adCheckDone and configInitialized keep each stage to one run per start, and onDestroy nulls the
 * handler and latch so late callbacks skip their work.
 */
package com.galvivo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.model.proto.ApiResultProto;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.galvivo.adv.views.AdvSplashView;
import com.galvivo.adv.views.StartUpImageConfig;
import com.galvivo.base.BaseSplashActivity;
import com.galvivo.engineer.EngineerConfig;
import com.galvivo.engineer.EngineerLog;
import com.galvivo.module.personal.ServerErrorActivity;
import com.galvivo.request.utils.AdRequestHelper;
import com.galvivo.request.utils.CommonParamsHolder;
import com.galvivo.request.utils.EventReporter;
import com.galvivo.request.utils.NetworkInitializer;
import com.galvivo.views.widgets.ToastHelper;
import com.galvivo.views.widgets.effect_text.EffectTextView;
import com.huijin.ads.enity.AdsResourceEnum;
import com.lxf.djyqljyxyx.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

import ads.AdConfig;
import ads.MaxAdsManager;

import app.ads.callback.AdStateListener;
import app.ads.callback.EmptyMediationAdListener;

import app.drawable.AppContext;
import common.DeviceInfo;
import common.DownloadHelper;

import config.AppConfig;
import config.CacheManager;
import config.ConfigCallback;

import connectivity.NetworkUtils;

import debug.DebugSwitch;

import event.DownloadEvent;

import app.thread.ThreadPool;

import network.interceptor.HttpLogger;
import network.SessionTracker;

import observer.ApiObserver;

import publickey.PublicKeyManager;

import server.ServerChecker;

import statusbar.StatusBarHelper;

import store.AdSettingStore;

import token.TokenManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseSplashActivity {

    /**
     * Weak reference to this activity, created by whichever of onCreate, onSplashStart or
     * setupStatusBar runs first. getValidActivity falls back to this when it is null.
     */
    WeakReference<Activity> activityRef;
    private AdViews adViews;
    private StatusBarHelper statusBarHelper;
    /**
     * Created in startInit and nulled in onDestroy. Every count-down site checks it for null, so
     * callbacks arriving after destruction leave it alone.
     */
    private CountDownLatch startupLatch;
    private long adRequestStartTime;
    /**
     * Set when an ad error arrives early while a startup image is configured. It lets the image's
     * skip button release the latch instead of waiting for ad callbacks.
     */
    private boolean adLoadRetried;
    /**
     * Holds the current timeout task. cancelAdTimeout can only remove it while the handler is
     * still non-null.
     */
    private Runnable adTimeoutRunnable;
    private final int MSG_CONFIG_CHECK = 1000;
    private final int MSG_AD_LOAD = 1001;
    private final int AD_TIMEOUT_MS = 5000;
    /**
     * Polling counter that starts at 1 and rises by one on each MSG_CONFIG_CHECK tick. Example:
     * while the cache keeps loading, ticks raise it to 2, 3, up to 12, and at 12
     * scheduleConfigCheck stops polling and runs initAfterConfig.
     */
    private int configCheckCount = 1;
    private int maxConfigCheckCount = 12;
    /**
     * Runs on the main looper, so the ad UI setup and latch count-downs done here happen on the UI
     * thread. MSG_CONFIG_CHECK polls for config, and MSG_AD_LOAD sets up the startup image and
     * splash ad.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CONFIG_CHECK) {
                configCheckCount++;
                // Giving up still counts the latch down, so the waiting thread is released even
                // without config.
                if (configCheckCount > maxConfigCheckCount) {
                    EventReporter.INSTANCE.report("未拉到配置");
                    ToastHelper.getInstance().show("初始化有点问题，请重启再试吧！");
                    if (startupLatch != null) {
                        Log.e("SplashActivity", "count down -- 1");
                        startupLatch.countDown();
                    }
                } else {
                    scheduleConfigCheck();
                }
            } else if (msg.what == MSG_AD_LOAD && !adCheckDone) {
                boolean startupSetup = setupSplashAdView();
                boolean adLoading = loadAndShowSplashAd();
                // With neither a startup image nor an ad request, no view or ad callback will
                // count down, so the config and ad share of the latch is released here.
                if (!startupSetup && !adLoading && startupLatch != null) {
                    Log.e("SplashActivity", "count down -- 无启动图片，无闪屏广告");
                    startupLatch.countDown();
                }
                adCheckDone = true;
            }

        }
    };

    /**
     * Per-start flags, all reset in onSplashStart except navigated.
     */
    private boolean adCheckDone = false;
    private boolean navigated = false;
    private boolean splashAdShown = false;
    private boolean configInitialized = false;

    /**
     * Idempotent. The first call stores the cached ad setting, initialises the ad request helper
     * and the ad manager, and arms the ad step; later calls return at once.
     */
    private void initAfterConfig() {
        if (configInitialized) {
            return;
        }
        // Copies the cached ad setting string, or null if none is cached, into AdSettingStore
        // before the ad manager is initialised.
        String adConfig = CacheManager.getInstance().getString("config.ad.setting", null);
        EngineerLog.d("SplashActivity", "initWhenConfigExist indexReward=" + MaxAdsManager.getInstance().getAdConfig().getRewardAds().indexRewardId);
        AdSettingStore.getInstance().put("config.ad.setting", adConfig);
        AdRequestHelper.INSTANCE.init();
        // The three string arguments are passed as they are. The listener decides whether the ad
        // step runs at once or startup continues without ads.
        MaxAdsManager.getInstance().init(AppContext.getContext(),
                "tdkAprrI88cxmEnU2FRdGqW+Gt1Q5rveN6zwUCgGd8s0R5TWBJLRnUEZ/S/KKw5yjtxdb9UJoumyuYMzPk2ucrIqob+Noxpp2gIjApjAfiDMKGeTGQ33gZfReuo/Hs4Bqip3MZvuezm4K+AS01VbJmDGBOXfaYmt2jpLGj2WnwKV5bJkIQw5fT+gu+O9iOo6RJ/RmFqCPorEWGn8A6oOunTS8NRcVTJ9IpPrFd56GSw=",
                "SvAHm4ZLyJsD9ReIzh4N9nMmD333kWUxEI99GV32lv2QAxb1BCK6+k6fG5OxFSGKEHjQJ9MQzs0wnzC07l/wQkbKBLv6zfFzFyIilh1NjPQhx6MnQPsgJAojB087kIXNuvPuWMkeAlz7QeWoAnpFQaLk7qhUUJFpkKeIcE1DdKlpstt/Tcw7Thg05telN+ncwF+bSM1Dbv934tNA/0FCxH7RsRNkNup8ai4feHTj9/U=",
                "GlzfAmdDPDobnmfp5CnPG8lplQhtDE/1egTqWxmokEJD5imtZ6n1IZ/kwF5hPWIBWiP7UguQyWK6h7DRwPzndDH2FxlxR9WWdHi+iFZNEd++qtAZ2c15wULcY538bYgjGwmVDlblvKLkJEXUu74kZZ7ydJznBg6OkDC5sS9pg3JJn/vjEI5Qqb7CE1lH+ZBtaInmNnqvxjJxds11CvlZM9Yj+dS6/fljpLWNjPUVVPeivoKi/pRdf1EDUtmCRjwz/tcTEp51To/cn5OVedN1rrp8D9VQdu1Jc/QitGIm307PsmvgjkZFOP7mj+BcMecdtaCBCW7qKlvvIcO5dV+NkmU8hBQ67ijgcUJUe28bSydtoZ0bazXt7vJpvFxM8DTuZiT8jawX6QfmFJc8G1gSyq6PL9CAKB5ZH90CygSPd/mixJVbADkoCmTbwan43SETm7nhbv2k528Z27IzIvxIC7undLqPnEWNXEVt0v0LTXlC9yufw5W0db9K7E9wc29O7h39w8EkND48VClmIEhy5AYXK/DXKvuUQd7iF4TJdtaIOpT4o+PQUpVwqsYyLG1oey3xWkF3DJOhlTMyBokZnUc/RgMf5SNeYrbmmW5oaqSxuYgAqviyeCkSJUxjv+voHWgV+42yjwE50PRhdPYx3pOBzJitLuGO0hrSgiyVeOALskATtscEhiDpHLJ1fFlfgGXXe/Fgmm42v3fkyecUQ76GEMPvd4519vrhu0n/nkHKvqdul376MBDfdbAGu4Lqih/kOgQ9p1s4CL5ySyjLi2YBkDvR50z268H+loDqROgnoGjcV20zwfjxYAhtn0EO28x3DA1sMMKYguoB1WZDvB89nneva2+6WGXjiYQnoPb8YFMufEMe7jKMvGmfn4lGNGUT+afutinbvPtFfscVJsxb53fNI98NuJgannzXZNl0ZnHaqxTM+mpn8z/JUlaWBJtmxJNXWaBOO+GPglKJwsEGJ4Uq5rFDkOZ7RLOtQFeAULsC2lBJ1KT1WBu5r39l82oeIWkHvMpFau9QrrHgvGKSk/nzygvGpWXhRekL+PJ5QpqKTLi0F0pDWp2qhGza9aoAYRv/gi63E+haOE//kJ0ClB05U1uKOWkUMDIBZ8ECz8trus8GdDpBt80GqAk2",
                new AdStateListener() {

                    @Override
                    public void onInitSuccess(boolean success) {
                        EngineerLog.d("SplashActivity", "广告初始化成功");
                        if (handler != null) {
                            // Removing first drops the pending 6 second fallback, so the ad step
                            // is queued only once and runs right away.
                            handler.removeMessages(MSG_AD_LOAD);
                            handler.sendEmptyMessage(MSG_AD_LOAD);
                        }
                    }

                    @Override
                    public void onInitFailed() {
                        EngineerLog.d("SplashActivity", "广告初始化失败");
                        // Init failure releases the config and ad count. The fallback MSG_AD_LOAD
                        // can still run later if navigation has not cancelled it.
                        if (startupLatch != null) {
                            Log.e("SplashActivity", "count down -- 3");
                            startupLatch.countDown();
                        }
                    }
                });
        configInitialized = true;
        if (handler != null) {
            // Fallback that runs the ad step 6 seconds later if no init callback has queued it
            // sooner.
            handler.sendEmptyMessageDelayed(MSG_AD_LOAD, 6000);
        }
    }

    /**
     * 检查Activity有效性
     */
    private boolean isActivityValid() {
        // True only while the activity is neither finishing nor destroyed and onDestroy has not
        // dropped its views.
        return getValidActivity() != null && adViews != null;
    }

    /**
     * Runs once per start. Pending config and ad messages and the timeout are removed before the
     * handler is dropped, because cancelAdTimeout needs a non-null handler. Dropping the handler
     * also stops later callbacks from scheduling more work.
     */
    private void navigateToMain() {
        if (navigated) {
            return;
        }
        navigated = true;
        if (handler != null) {
            handler.removeMessages(MSG_CONFIG_CHECK);
            handler.removeMessages(MSG_AD_LOAD);
            cancelAdTimeout();
        }
        if (handler != null) {
            handler = null;
        }
        // Without a token the screen stays and only a toast shows. The navigated flag already
        // blocks another attempt in this start.
        if (TextUtils.isEmpty(TokenManager.getInstance().getToken())) {
            Toast.makeText(getApplicationContext(), "初始化失败，请退出重试！", Toast.LENGTH_SHORT).show();
        } else {
            MainTabActivity.start(this);
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

    private void navigateToMainOnUi() {
        navigateToMain();
    }

    private void onAdTimeout() {
        Log.e("SplashActivity", "广告加载超时 ... ");
        if (startupLatch != null) {
            startupLatch.countDown();
        }
    }

    /**
     * Runs on a pool thread and blocks until both counts are released, then switches to the UI
     * thread to navigate. An interrupt ends the wait without navigating.
     */
    private void awaitAllTasks() {
        try {
            Log.e("SplashActivity", "等待所有任务完成");
            startupLatch.await();
            Log.e("SplashActivity", "所有任务完成");
            runOnUiThread(() -> navigateToMainOnUi());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前开屏广告展示前提，按需请求广告
     */
    private boolean loadAndShowSplashAd() {
        // Returns true only when a request was actually issued; false tells the MSG_AD_LOAD step
        // that no ad callback will come. Example: an empty splash id gives false, and a second
        // call in the same start also gives false.
        if (!hasSplashAd()) {
            Log.e("SplashActivity", "hasSplashAd: " + hasSplashAd());
            return false;
        }
        if (splashAdShown) {
            Log.e("SplashActivity", "loadAndShowAdIfNeed no need to load with isSplashAdLoaded = true");
            return false;
        }
        if (handler != null) {
            // Armed before the request. If no callback cancels it within 5000 ms, onAdTimeout
            // counts the latch down.
            adTimeoutRunnable = () -> onAdTimeout();
            handler.postDelayed(adTimeoutRunnable, AD_TIMEOUT_MS);
        }
        Activity activity = getValidActivity();
        // No container to show into, so no ad callback will arrive. Returning false lets the
        // caller count down, so startup is not left waiting.
        if (activity == null || adViews == null || adViews.adContainer == null) {
            Log.e("SplashActivity", "loadAndShowAdIfNeed skip: splash activity or ad container is invalid");
            cancelAdTimeout();
            return false;
        }
        // The start time lets onAdError tell a quick failure from a slow one.
        adRequestStartTime = System.currentTimeMillis();
        EngineerLog.d("SplashActivity", "开始加载广告");
        MaxAdsManager.getInstance().loadOrShowSplashAd(activity, adViews.adContainer,
                new EmptyMediationAdListener() {
                    // Tells the startup image view that the ad failed, so its own flow can go on
                    // without the ad.
                    private void releaseSplashAdsOnUi() {
                        if (adViews == null || adViews.splashView == null) return;
                        adViews.splashView.setAdLoadFailed(true);
                    }

                    @Override
                    public void onAdRequest(String slotId, AdsResourceEnum type) {
                        super.onAdRequest(slotId, type);
                        // This callback cancels the timeout. From then on, the close, error or
                        // failure callbacks, or a skip, release the latch.
                        if (!isActivityValid()) {
                            Log.e("SplashActivity", "onAdLoadSuccess ignored: splash activity is not valid");
                            cancelAdTimeout();
                            return;
                        }
                        EngineerLog.d("SplashActivity", "广告加载成功");
                        cancelAdTimeout();
                    }

                    @Override
                    public void onAdError(CSJAdError adError, String slotId, AdsResourceEnum type) {
                        if (!isActivityValid()) {
                            Log.e("SplashActivity", "onAdLoadError ignored: splash activity is not valid");
                            cancelAdTimeout();
                            return;
                        }

                        cancelAdTimeout();
                        long costTime = System.currentTimeMillis() - adRequestStartTime;
                        // An early error with a startup image does not count down here;
                        // adLoadRetried lets the image's skip release the latch instead. Example:
                        // an error after 1200 ms with the image enabled takes this branch, while
                        // one after 6000 ms, or with no image, counts down at once.
                        if (checkStartupImage() && costTime < 5000) {
                            adLoadRetried = true;
                            runOnUiThread(() -> releaseSplashAdsOnUi());
                        } else {
                            if (startupLatch != null) {
                                Log.e("SplashActivity", "count down -- onAdLoadError");
                                startupLatch.countDown();
                            }
                        }
                    }

                    @Override
                    public void onAdShown(MediationBaseManager adNetworkMediationAdManager, AdsResourceEnum type, boolean isFullScreen) {
                        super.onAdShown(adNetworkMediationAdManager, type, isFullScreen);
                        if (!isActivityValid()) {
                            Log.e("SplashActivity", "onAdShowSuccess ignored: splash activity is not valid");
                            return;
                        }
                        EngineerLog.d("SplashActivity", "展示广告");
                    }


                    @Override
                    public void onAdClosed(MediationBaseManager adNetworkMediationAdManager, AdsResourceEnum type, boolean isFullScreen) {
                        if (!isActivityValid()) {
                            Log.e("SplashActivity", "onAdClosed ignored: splash activity is not valid");
                            cancelAdTimeout();
                            return;
                        }
                        cancelAdTimeout();
                        if (startupLatch != null) {
                            Log.e("SplashActivity", "count down -- onAdClosed");
                            startupLatch.countDown();
                            // When closing the ad releases the last count, navigation starts here
                            // without waiting for the pool thread. The navigated flag keeps the
                            // later call from awaitAllTasks from repeating it.
                            if (startupLatch.getCount() <= 0) {
                                navigateToMain();
                            }
                        }
                    }

                    @Override
                    public void onAdFailed(CSJAdError adError, String slotId, AdsResourceEnum type, boolean isFullScreen) {
                        if (!isActivityValid()) {
                            Log.e("SplashActivity", "onAdPlayError ignored: splash activity is not valid");
                            cancelAdTimeout();
                            return;
                        }
                        cancelAdTimeout();
                        if (startupLatch != null) {
                            Log.e("SplashActivity", "count down -- onAdPlayError");
                            startupLatch.countDown();
                        }
                    }
                });
        // Marks the request as made before any callback arrives, so a repeated call returns false.
        splashAdShown = true;
        return true;
    }


    /**
     * 设置闪屏广告View
     */
    private boolean setupSplashAdView() {
        // Returns false when no enabled startup image with image info is cached, leaving
        // MSG_AD_LOAD to decide whether anything is shown.
        if (!checkStartupImage()) {
            return false;
        }
        adViews.splashView.setOnSplashEventListener(new AdvSplashView.OnSplashEventListener() {
            @Override
            public void onSkip() {
                // While an ad is expected and has not failed early, a skip does not count down;
                // the ad callbacks do that instead.
                if (!hasSplashAd() || adLoadRetried) {
                    EventReporter.INSTANCE.report("跳过进入");
                    if (startupLatch != null) {
                        Log.e("SplashActivity", "count down -- 跳过");
                        startupLatch.countDown();
                    }
                }
            }
        });
        // The view is told whether a splash ad is configured.
        adViews.splashView.start(hasSplashAd());
        return true;
    }

    /**
     * 调度配置检查
     */
    private void scheduleConfigCheck() {
        // Stops polling once the config cache has finished loading or the counter has reached its
        // maximum, and otherwise checks again in 1 second. initAfterConfig does nothing if config
        // was already applied.
        if (!CacheManager.getInstance().isLoading() || configCheckCount >= maxConfigCheckCount) {
            EngineerLog.d("SplashActivity", "tryCheckConfigExist initWhenConfigExist=");
            initAfterConfig();
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_CONFIG_CHECK, 1000);
            }
        }
    }

    private void awaitLatchAsync() {
        if (startupLatch != null) {
            // 在单独线程中等待，避免阻塞主线程
            ThreadPool.getInstance().execute(() -> awaitAllTasks());
        }
    }

    /**
     * 请求二级公钥
     */
    private void requestPublicKey() {
        // Only success counts the latch down. On error the same observer is resubmitted up to
        // PUBLIC_KEY_REQUEST_MAX_RETRY times, which is once. After that a toast is shown on the UI
        // thread and the latch keeps waiting.
        PublicKeyManager.getInstance().requestPublicKey(new ApiObserver<ApiResultProto.ApiResult>() {
            @Override
            public boolean onError(Throwable t) {
                if (publicKeyRetryCount < PUBLIC_KEY_REQUEST_MAX_RETRY) {
                    publicKeyRetryCount++;
                    Log.e("SplashActivity", "二级公钥请求失败，进行第" + publicKeyRetryCount + "次重试");
                    PublicKeyManager.getInstance().requestPublicKey(this);
                    return true;
                }
                Log.e("SplashActivity", "二级公钥请求重试失败，给与提示");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "初始化失败，请退出重试！", Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            }

            @Override
            public void onSuccess(ApiResultProto.ApiResult apiResult) {
                Log.e("SplashActivity", "二级公钥请求成功");
                if (startupLatch != null) startupLatch.countDown();
            }
        });
    }


    /**
     * Retry budget and counter for requestPublicKey.
     */
    private final int PUBLIC_KEY_REQUEST_MAX_RETRY = 1;
    private int publicKeyRetryCount = 0;

    /**
     * 获取配置信息
     */
    private void acquireAdConfig() {
        // Sets the engineer log from its config, turns on debug and HTTP logging, then requests
        // config. Success applies the config. A failure applies the cached config if none has been
        // applied yet, and otherwise starts polling.
        EngineerLog.setEnabled(EngineerConfig.getInstance().logEnabled);
        DebugSwitch.setEnabled(true);
        HttpLogger.setEnabled(true);
        CacheManager.getInstance().acquireConfig(new ConfigCallback() {
            @Override
            public void onAcquireConfigSuccess(@NonNull AppConfig appConfig) {
                EngineerLog.d("SplashActivity", "onAcquireConfigSuccess");
                initAfterConfig();
            }

            @Override
            public void onAcquireConfigFail() {
                EngineerLog.d("SplashActivity", "onAcquireConfigFail isConfigInited=" + configInitialized);
                if (!configInitialized) {
                    initAfterConfig();
                } else {
                    scheduleConfigCheck();
                }
            }
        });
    }

    /**
     * Holds the three views looked up from the layout once per start. onDestroy drops them, which
     * makes isActivityValid false for late callbacks.
     */
    static class AdViews {
        // 启动图片视图
        AdvSplashView splashView;
        // 文字效果控制
        EffectTextView effectText;
        //开屏广告容器
        FrameLayout adContainer;

        AdViews(Activity activity) {
            this.splashView = activity.findViewById(R.id.iv_startup_image);
            this.effectText = activity.findViewById(R.id.effect_text);
            this.adContainer = activity.findViewById(R.id.fl_ad_container);
        }
    }

    /**
     * Reads the cached startup image config. It returns true only if the config is present and
     * enabled and carries image info.
     */
    private boolean checkStartupImage() {
        StartUpImageConfig startUpImageConfig = CacheManager.getInstance().getObject("app.config.starupPic", StartUpImageConfig.class, null);
        return startUpImageConfig != null && startUpImageConfig.isEnabled() && startUpImageConfig.getImageInfo() != null;
    }

    /**
     * Returns null once the activity is finishing or, on API 17 and up, destroyed, so ad requests
     * and callbacks skip a dead screen.
     */
    private Activity getValidActivity() {
        Activity activity = activityRef != null ? activityRef.get() : this;
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    private void cancelAdTimeout() {
        if (adTimeoutRunnable != null && handler != null) {
            handler.removeCallbacks(adTimeoutRunnable);
        }
    }

    /**
     * 初始化必备参数
     */
    private void startInit() {
        // Marks two server names as ignored by ServerChecker, then starts config loading, SDK
        // setup on a pool thread and the public key request, and waits on the latch from another
        // pool thread.
        ServerChecker.addIgnored("watchTogether");
        ServerChecker.addIgnored("pointService");
        // Count of 2. A successful public key request gives one count. The config and splash ad
        // path gives the other through whichever of its outcomes fires first: close, error,
        // timeout, skip, init failure or "nothing to show". It is made before the tasks that
        // count it down start.
        startupLatch = new CountDownLatch(2);
        // 1. 获取配置
        acquireAdConfig();

        // 2. 初始化SDK
        ThreadPool.getInstance().execute(() -> {
            initSdks();
        });
        PublicKeyManager.getInstance().prepare();
        Log.e("SplashActivity", "开始请求二级公钥");
        ThreadPool.getInstance().execute(() -> requestPublicKey());
        awaitLatchAsync();
    }

    /**
     * Sets up the network library before registering DeviceInfo::getParams as the common request
     * parameter source. Any exception is caught and dropped.
     */
    private static void initSdks() {
        try {
            //先初始化网络库
            NetworkInitializer.INSTANCE.init();
            CommonParamsHolder.INSTANCE.setProvider(DeviceInfo::getParams);
        } catch (Exception e) {
        }
    }

    /**
     * True when the ad manager has a config with a non-empty splash id.
     */
    private boolean hasSplashAd() {
        AdConfig adSetting = MaxAdsManager.getInstance().getAdConfig();
        return adSetting != null && !TextUtils.isEmpty(adSetting.getSplashId());
    }

    /**
     * Resets per-start flags, looks up the views, sets the status bar and registers for EventBus.
     * startInit runs only after the server check succeeds and, when the checker is already ready,
     * only if the network is available; otherwise the error screen replaces this one.
     */
    @Override
    protected void onSplashStart() {
        // 1. 初始化状态
        splashAdShown = false;
        configInitialized = false;
        adCheckDone = false;
        // 2. 初始化Activity引用和视图
        if (activityRef == null) {
            activityRef = new WeakReference<>(this);
        }
        adViews = new AdViews(activityRef.get());
        setupStatusBar(activityRef.get());
        EventBus.getDefault().register(this);

        PublicKeyManager.getInstance().init();
        if (ServerChecker.getInstance().isReady()) {
            if (!NetworkUtils.isNetworkAvailable(AppContext.getApplication())) {
                Log.e("SplashActivity", "-------------1");
                ServerErrorActivity.Companion.start(this);
                finish();
            } else {
                startInit();
            }
        } else {
            ServerChecker.getInstance().check(new ServerChecker.Callback() {
                @Override
                public void onFail() {
                    Log.e("SplashActivity", "---------2222----1");
                    ServerErrorActivity.Companion.start(SplashActivity.this);
                    finish();
                }

                @Override
                public void onSuccess() {
                    startInit();
                }
            });
        }
    }

    /**
     * Applies a white, transparent status bar with dark icons, lets content extend into a display
     * cutout on Android P and up, and switches to fullscreen.
     */
    @Override
    public void setupStatusBar(Context context) {
        if (activityRef == null) {
            activityRef = new WeakReference<>(this);
        }
        statusBarHelper = StatusBarHelper.with(activityRef.get());
        statusBarHelper.setStatusBarColor(com.kwad.sdk.R.color.white);
        statusBarHelper.setDarkFont(true);
        statusBarHelper.setTransparent();
        statusBarHelper.apply();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionTracker.getInstance().start("xpg");
        // 初始化Activity引用
        if (activityRef == null) {
            activityRef = new WeakReference<>(this);
        }
    }

    /**
     * Unregisters and releases ads and helpers, then clears the handler's callbacks and messages
     * before nulling it, so no pending config, ad or timeout work runs afterwards. Nulling the
     * views and latch makes late ad or key callbacks skip their work.
     */
    @Override
    protected void onDestroy() {
        adLoadRetried = false;
        EventBus.getDefault().unregister(this);
        ServerChecker.getInstance().release();
        MaxAdsManager.getInstance().releaseSplashAds();
        MaxAdsManager.getInstance().releaseAllAds();
        if (statusBarHelper != null) {
            statusBarHelper.release();
            statusBarHelper = null;
        }
        // 清理弱引用
        if (activityRef != null) {
            activityRef.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (adViews != null && adViews.adContainer != null)
            adViews.adContainer = null;
        if (adViews != null)
            adViews = null;
        if (startupLatch != null)
            startupLatch = null;
        super.onDestroy();
    }

    /**
     * Delivered on the main thread by EventBus, between registration in onSplashStart and
     * unregistration in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent download) {
        DownloadHelper.handle(this, download.info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the splash screen directly instead of using the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_activity2;
    }
}
