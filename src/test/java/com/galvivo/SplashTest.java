/*
 * Runs the splash activity against a local BackendServer fed from stubs/backend/config.json, whose
 * address is written as "api_base_url" into the default preferences before each test. The tests
 * cover the online path with a splash ad leading to the main tab, the missing-network screen, the
 * startup-image skip when no splash ad is set, repeated public-key failures, a failed config fetch
 * with a cached config, the back key, and ad downloads posted on EventBus together with the
 * permission answers the splash passes on. started peeks at the next started activity without
 * removing it, so repeated checks see the same intent until getNextStartedActivity takes it.
 */
package com.galvivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvivo.module.personal.ServerErrorActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxf.djyqljyxyx.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ads.MaxAdsManager;
import app.contract.PermissionCallback;
import app.download.ApkServer;
import app.download.DownloadSdkHolder;
import app.model.DownloadModelExt;
import backend.BackendServer;
import event.DownloadEvent;
import token.TokenManager;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    private void startBackend(File config) throws Exception {
        backend = new BackendServer(config);
        // commit() is synchronous, so the activity built right after already reads the new base
        // URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", backend.start()).commit();
    }

    @Before
    public void setUp() throws Exception {
        startBackend(new File("stubs/backend/config.json"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Each round gives 100 ms of main-looper time and a 20 ms sleep, so 200 rounds cover up to 20
     * seconds of looper time in about four seconds of wall clock.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The counter is static and never reset, so each ad in the class gets a new id and package
     * name; the first is 900, with package "com.example.event900".
     */
    private static int nextId = 900;

    private static DownloadModelExt ad(String url) {
        DownloadModelExt ad = new DownloadModelExt();
        ad.setId(nextId++);
        ad.setDownloadUrl(url);
        ad.setPackageName("com.example.event" + ad.getId());
        // The name is the last URL segment, for example "event.apk", and it is the file name the
        // tests then expect in the default save path.
        ad.setName(url.substring(url.lastIndexOf('/') + 1));
        return ad;
    }

    private static String started(SplashActivity splash) {
        Intent next = shadowOf(splash).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void onlineStartShowsTheSplashAdThenOpensTheMainTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup adContainer = splash.findViewById(R.id.fl_ad_container);
        // While the splash ad is on screen, the container holds one child and nothing has been
        // started yet.
        await(() -> adContainer.getChildCount() == 1);
        assertNull(started(splash));

        await(() -> started(splash) != null);
        assertEquals(MainTabActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
        // Leaving the splash finishes it and sets the fade-in enter animation.
        assertEquals(R.anim.anim_fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertNotNull(TokenManager.getInstance().getToken());
        // The token the app holds must be one the backend issued, which shows the login ran
        // against it.
        assertTrue(backend.tokens.containsKey(TokenManager.getInstance().getToken()));
        assertEquals("887001", MaxAdsManager.getInstance().getAdConfig().getSplashId());
        // The waiting worker's own navigation, posted after the ad close navigated, opens nothing more.
        await(() -> ShadowLog.getLogsForTag("SplashActivity").stream().anyMatch(log -> log.msg.equals("所有任务完成")));
        // The sleep and idle let the worker's posted navigation run; taking the main-tab intent
        // first means any further start would still be visible to started.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        shadowOf(splash).getNextStartedActivity();
        assertNull(started(splash));
    }

    @Test
    public void withoutNetworkTheServerErrorScreenOpens() throws Exception {
        // With no active network info, the splash is expected to open the server error screen
        // instead of loading.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> started(splash) != null);
        assertEquals(ServerErrorActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startupImageSkipEntersWhenNoSplashAdIsDue() throws Exception {
        File source = new File("stubs/backend/config.json");
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(source.toPath()))).getAsJsonObject();
        // The ad setting is a JSON string nested inside the config object, so it is parsed, has
        // splashId removed and is written back as a string.
        JsonObject ads = JsonParser.parseString(config.getAsJsonObject("config").get("config.ad.setting").getAsString()).getAsJsonObject();
        ads.remove("splashId");
        config.getAsJsonObject("config").addProperty("config.ad.setting", ads.toString());
        File noSplashAd = new File("target/no-splash-ad/config.json");
        noSplashAd.getParentFile().mkdirs();
        Files.write(noSplashAd.toPath(), config.toString().getBytes());
        // REPLACE_EXISTING lets reruns overwrite the image copied by an earlier run.
        Files.copy(new File(source.getParentFile(), "startup.png").toPath(), new File(noSplashAd.getParentFile(), "startup.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The backend from setUp is stopped before one is started on the new file, and
        // startBackend rewrites "api_base_url".
        backend.stop();
        startBackend(noSplashAd);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup startupImage = splash.findViewById(R.id.iv_startup_image);
        // Waiting for the token as well keeps the skip click from coming before the login
        // finished.
        await(() -> startupImage.getVisibility() == View.VISIBLE && TokenManager.getInstance().getToken() != null);
        assertNull(started(splash));
        // Child 1 of the startup image group is the control whose click enters the main tab.
        startupImage.getChildAt(1).performClick();
        await(() -> started(splash) != null);
        assertEquals(MainTabActivity.class.getName(), started(splash));
    }

    @Test
    public void publicKeyFailingTwiceToastsAndStays() throws Exception {
        // The first two /publicKey requests fail; after the toast, eight more seconds of looper
        // time must bring no navigation and no finish.
        backend.fail("/publicKey", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> "初始化失败，请退出重试！".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(started(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void failedConfigFetchGoesOnWithTheCachedConfig() throws Exception {
        // "config.ad.setting" is seeded into "app_config" from the stub, and the one /config
        // request fails; the splash ad still shows, so the cached value is used.
        JsonObject cached = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/config.json").toPath())))
                .getAsJsonObject().getAsJsonObject("config");
        app.getSharedPreferences("app_config", 0).edit()
                .putString("config.ad.setting", cached.get("config.ad.setting").getAsString()).commit();
        backend.fail("/config", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup adContainer = splash.findViewById(R.id.fl_ad_container);
        await(() -> adContainer.getChildCount() == 1);
        await(() -> started(splash) != null);
        assertEquals(MainTabActivity.class.getName(), started(splash));
    }

    @Test
    public void backClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onKeyDown reports the back key as handled and finishes the splash.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void downloadEventOnTheSplashDownloadsTheApk() throws Exception {
        // The storage permission is granted up front, so the posted DownloadEvent downloads at
        // once; the wait ends when the file length equals the served body.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Robolectric.buildActivity(SplashActivity.class).setup();
        try (ApkServer apks = new ApkServer()) {
            EventBus.getDefault().post(new DownloadEvent(ad(apks.url("event.apk"))));
            File file = new File(DownloadSdkHolder.getDefaultSavePath(), "event.apk");
            await(() -> file.length() == apks.body.length);
            assertArrayEquals(apks.body, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void theSplashPassesOnThePermissionAnswer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] storage = {"android.permission.READ_MEDIA_IMAGES"};
        try (ApkServer apks = new ApkServer()) {
            EventBus.getDefault().post(new DownloadEvent(ad(apks.url("refused.apk"))));
            // Request code 1 with a denial produces the refusal toast and no download; the grant
            // after the second event downloads "allowed.apk".
            splash.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("您已禁止使用存储权限，请授权后再下载", ShadowToast.getTextOfLatestToast());

            EventBus.getDefault().post(new DownloadEvent(ad(apks.url("allowed.apk"))));
            shadowOf(app).grantPermissions(storage);
            splash.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
            File file = new File(DownloadSdkHolder.getDefaultSavePath(), "allowed.apk");
            await(() -> file.length() == apks.body.length);
        }
        String[] both = {"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
        AtomicReference<String> answer = new AtomicReference<>();
        // Two permissions with only the second denied; onDenied is expected to receive the denied
        // one, CAMERA.
        DownloadSdkHolder.getPermissionRequester().requestPermissions(splash, both, new PermissionCallback() {
            public void onGranted() { answer.set("granted"); }
            public void onDenied(String permission) { answer.set(permission); }
        });
        splash.onRequestPermissionsResult(1, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("android.permission.CAMERA", answer.get());
    }
}
