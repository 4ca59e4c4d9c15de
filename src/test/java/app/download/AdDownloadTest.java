/*
 * Drives DownloadTaskManager end to end under Robolectric. Each test submits a DownloadModelExt
 * through submitTask and reads the outcome from a recording listener, the file under the default
 * save path, started intents, toasts and EventReporter log lines. Most tests point the ad's URL at
 * an ApkServer on loopback, then poll with await so download threads and main-looper callbacks
 * both make progress. The manager is a process-wide singleton shared by every test, so ad() gives
 * each ad a fresh id, package, file name and URL. Tests that install a settings provider on
 * DownloadSdkHolder reset it in finally, because that provider outlives the test.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvivo.MainTabActivity;
import com.ss.android.socialbase.downloader.e.an;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.contract.DownloadListenerAdapter;
import app.info.ModelInfo;
import app.model.DownloadModelExt;
import app.model.ModelCache;
import app.model.ModelStore;
import app.thread.DownloadTaskManager;
import download.EmptyDownloadExtra;
import entities.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    /**
     * Static, so ids keep rising across the separate test instances JUnit creates; each ad() call
     * takes the next one.
     */
    private static long nextId = 100;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so tasks from earlier tests are still registered with it; findTask and the
     * pooled-task test both depend on that shared state.
     */
    private final DownloadTaskManager manager = DownloadTaskManager.getInstance();

    /** Records what a listener hears, one word per call. */
    static class Events extends DownloadListenerAdapter {
        /**
         * Copy-on-write because callbacks may arrive off the test thread while await reads the
         * list; entries keep call order, which the tests check by index.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onIdle() {
            seen.add("idle");
        }

        @Override
        public void onDownloadActive(DownloadTask task, int percent) {
            seen.add("active");
        }

        @Override
        public void onDownloadPaused(DownloadTask task, int percent) {
            seen.add("paused");
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            seen.add("failed");
        }

        @Override
        public void onDownloadFinished(DownloadTask task) {
            seen.add("finished");
        }
    }

    /**
     * Package and file name come from the id, e.g. id 100 gives "com.example.game100" and
     * "game100.apk", so saved files from different tests never share a name.
     */
    private DownloadModelExt ad(String url) {
        DownloadModelExt ad = new DownloadModelExt();
        ad.setId(nextId++);
        ad.setDownloadUrl(url);
        ad.setPackageName("com.example.game" + ad.getId());
        ad.setName("game" + ad.getId() + ".apk");
        return ad;
    }

    /**
     * This is the permission the refusal test answers as denied; without the grant, submitTask
     * takes that permission-request path instead of downloading.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
    }

    /**
     * Polls up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds of
     * real time. The final idle runs callbacks posted after the last check, and the assertion
     * fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private File saved(DownloadModelExt ad) {
        return new File(DownloadSdkHolder.getDefaultSavePath(), ad.getName());
    }

    @Test
    public void submitTaskDownloadsTheApkThenOffersToInstallIt() throws Exception {
        grantStorage();
        try (ApkServer server = new ApkServer()) {
            DownloadModelExt ad = ad(server.url("game.apk"));
            // The clickid in the log extra is expected to reach the server as a request header on
            // the first request.
            ad.setLogExtra("{\"clickid\":\"c-42\"}");
            Events events = new Events();
            manager.submitTask(app, 1, events, ad);
            await(() -> events.seen.contains("finished"));

            // Equality with the 64 KiB body means the whole file arrived with nothing missing or
            // appended.
            assertArrayEquals(server.body, Files.readAllBytes(saved(ad).toPath()));
            assertEquals("idle", events.seen.get(0));
            assertEquals("active", events.seen.get(1));
            assertEquals("c-42", server.clickIds.get(0));
            assertNotNull(manager.findTask(ad.getDownloadUrl()));
            // After finishing, the manager starts an install activity typed with the APK MIME
            // type.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void pauseResumeAndReleaseGoThroughTheManager() throws Exception {
        grantStorage();
        try (ApkServer server = new ApkServer()) {
            // The gate makes the server send half the body and then block, holding the task in the
            // active state long enough to pause it.
            server.gate = new CountDownLatch(1);
            DownloadModelExt ad = ad(server.url("slow.apk"));
            Events events = new Events();
            manager.submitTask(app, 2, events, ad);
            await(() -> events.seen.contains("active"));
            // The test relies on status -2 producing a paused event here, and on 1 below leading
            // to finished.
            manager.updateTask(ad.getDownloadUrl(), ad.getId(), -2, null, null);
            // A counted-down latch no longer blocks, so the held response can end and the resumed
            // request, which may get a 206 from its Range offset, runs straight through.
            server.gate.countDown();
            await(() -> events.seen.contains("paused"));
            manager.updateTask(ad.getDownloadUrl(), ad.getId(), 1, null, null);
            await(() -> events.seen.contains("finished"));
            // The file must still match the body byte for byte even though it was written across a
            // pause.
            assertArrayEquals(server.body, Files.readAllBytes(saved(ad).toPath()));
        }
    }

    @Test
    public void aPooledTaskServesOnlyItsNewAd() throws Exception {
        grantStorage();
        try (ApkServer server = new ApkServer()) {
            DownloadModelExt ad = ad(server.url("first.apk"));
            Events events = new Events();
            manager.submitTask(app, 2, events, ad);
            await(() -> events.seen.contains("finished"));
            DownloadTaskImpl task = manager.findTask(ad.getDownloadUrl());
            // After release with -3, the same task object is handed to the next submit, as
            // assertSame below checks.
            manager.releaseTask(ad.getDownloadUrl(), -3);
            // Size of the first listener's log at release; any later growth would mean the pooled
            // task still reports to the old listener.
            int heard = events.seen.size();

            DownloadModelExt next = ad(server.url("next.apk"));
            Events nextEvents = new Events();
            manager.submitTask(app, 3, nextEvents, next);
            assertSame(task, manager.findTask(next.getDownloadUrl()));
            await(() -> nextEvents.seen.contains("finished"));
            // A reused task still opens its new listener's sequence with idle.
            assertEquals("idle", nextEvents.seen.get(0));
            assertEquals(heard, events.seen.size());
            assertArrayEquals(server.body, Files.readAllBytes(saved(next).toPath()));
        }
    }

    @Test
    public void wifiOnlyDownloadWaitsUntilTheFlagIsCleared() throws Exception {
        grantStorage();
        // Cleared so a pause_reserve_wifi line logged by an earlier test cannot satisfy the wait
        // below.
        ShadowLog.clear();
        // Reports a connected mobile network, so a wifi-only download has no wifi to run on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        try (ApkServer server = new ApkServer()) {
            DownloadModelExt ad = ad(server.url("wifi.apk"));
            ad.setOnlyWifi(true);
            Events events = new Events();
            manager.submitTask(app, 4, events, ad);
            // The wait ends once the reporter logs the wifi-reservation pause under the
            // EventReporter tag.
            await(() -> ShadowLog.getLogsForTag("EventReporter").stream()
                    .anyMatch(log -> log.msg.startsWith("pause_reserve_wifi")));
            assertTrue(!events.seen.contains("finished"));

            // Clearing the flag for this URL lets the held task go ahead over the mobile network.
            manager.setTaskFlag(ad.getDownloadUrl(), false);
            await(() -> events.seen.contains("finished"));
        }
    }

    @Test
    public void failedDownloadIsRecordedDeletedAndRetried() throws Exception {
        grantStorage();
        // The provider is static on DownloadSdkHolder and stays after this test, hence the reset
        // in finally.
        JSONObject settings = new JSONObject().put("forbid_invalidte_download_file_install", 1);
        DownloadSdkHolder.setSettingsProvider(() -> settings);
        try (ApkServer server = new ApkServer()) {
            // Only the first request gets a 404; every later one is served normally.
            server.failuresLeft = 1;
            DownloadModelExt ad = ad(server.url("broken.apk"));
            // retry_count 0 goes in the ad's own download settings; failed is still followed by
            // finished, so a later attempt reaches the now-healthy server.
            ad.setDownloadSettings(new JSONObject().put("retry_count", 0));
            Events events = new Events();
            manager.submitTask(app, 5, events, ad);
            await(() -> events.seen.contains("finished"));

            assertTrue(events.seen.contains("failed"));
            assertEquals("下载失败，请重试！", ShadowToast.getTextOfLatestToast());
            // The failed download leaves a ModelCache record keyed by its URL, and ModelStore's
            // persisted copy for the same ad id carries the same download id.
            ModelInfo record = ModelCache.getInstance().getModel(ad.getId());
            assertEquals(ad.getDownloadUrl(), record.getKey());
            assertEquals(record.getDownloadId(), ModelStore.getInstance().loadAll().get(ad.getId()).getDownloadId());
        } finally {
            DownloadSdkHolder.setSettingsProvider(() -> null);
        }
    }

    @Test
    public void retryStartsAFailedDownloadAgain() throws Exception {
        grantStorage();
        try (ApkServer server = new ApkServer()) {
            server.failuresLeft = 1;
            DownloadModelExt ad = ad(server.url("retried.apk"));
            ad.setDownloadSettings(new JSONObject().put("retry_count", 0));
            Events events = new Events();
            manager.submitTask(app, 11, events, ad);
            await(() -> events.seen.contains("failed"));
            // Cleared so the index check below sees only what follows the retry.
            events.seen.clear();
            // After retry() the first word heard is active rather than idle.
            manager.findTask(ad.getDownloadUrl()).retry();
            await(() -> events.seen.contains("finished"));
            assertEquals("active", events.seen.get(0));
            assertArrayEquals(server.body, Files.readAllBytes(saved(ad).toPath()));
        }
    }

    @Test
    public void aBodyCutShortIsAFailedDownload() throws Exception {
        grantStorage();
        try (ApkServer server = new ApkServer()) {
            // The server announces twice the length it sends; the short body must end as failed,
            // never finished.
            server.cutShort = true;
            DownloadModelExt ad = ad(server.url("short.apk"));
            ad.setDownloadSettings(new JSONObject().put("retry_count", 0));
            Events events = new Events();
            manager.submitTask(app, 12, events, ad);
            await(() -> events.seen.contains("failed"));
            assertFalse(events.seen.contains("finished"));
            // An incomplete file must not lead to an install intent.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void refusedStoragePermissionToastsAndStartsNothing() throws Exception {
        // A real activity is needed because the permission result is delivered through its
        // onRequestPermissionsResult.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // No server runs in this test; the refused permission means nothing is fetched.
        DownloadModelExt ad = ad("http://127.0.0.1:9/denied.apk");
        Events events = new Events();
        manager.submitTask(activity, 6, events, ad);
        // Request code 1 with a denial stands for the user refusing; the listener must hear
        // nothing past idle.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.READ_MEDIA_IMAGES"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您已禁止使用存储权限，请授权后再下载", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("idle"), events.seen);
    }

    @Test
    public void marketModeOpensTheMarketAndAnInstalledAppOpensItself() {
        DownloadModelExt ad = ad("http://127.0.0.1:9/market.apk");
        // Download mode 2, stored in ModelCache under the ad id before submit, makes submitTask
        // open the market page for the package instead of downloading.
        EmptyDownloadExtra controller = new EmptyDownloadExtra();
        controller.setDownloadMode(2);
        ModelCache.getInstance().putExtra(ad.getId(), controller);
        manager.submitTask(app, 7, new Events(), ad);
        assertEquals("market://details?id=" + ad.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        DownloadModelExt installed = ad("http://127.0.0.1:9/installed.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = installed.getPackageName();
        // Installing the package and registering a launcher activity for it makes the second
        // submit start that activity rather than download.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName);
        // Anonymous subclass whose instance initializer fills in activityInfo inline.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = info.packageName;
            activityInfo.name = "Main";
        }});
        manager.submitTask(app, 8, new Events(), installed);
        assertEquals(info.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void filteredUrlKeysNameTasksByApkAndPackage() throws Exception {
        JSONObject settings = new JSONObject().put("filter_download_url_key", 1);
        DownloadSdkHolder.setSettingsProvider(() -> settings);
        try {
            DownloadModelExt ad = ad("https://127.0.0.1:9/files/keyed.apk");
            manager.submitTask(app, 9, new Events(), ad);
            // The expected name is the file name "keyed.apk" followed by the package name, passed
            // through the same an.u call.
            assertEquals(an.u("keyed.apk" + ad.getPackageName()), ApkNameCache.getInstance().resolveCachedName(ad.getDownloadUrl()));
            assertNotNull(manager.findTask(ad.getDownloadUrl()));
            // A URL that was never submitted finds no task.
            assertEquals(null, manager.findTask("http://127.0.0.1:9/unknown.apk"));
        } finally {
            DownloadSdkHolder.setSettingsProvider(() -> null);
        }
    }

    @Test
    public void pretendPercentIsOnlyForDownloadsWhoseSettingsAskForIt() throws Exception {
        grantStorage();
        try (ApkServer server = new ApkServer()) {
            // The gate holds the body half way so the task stays active while its id is captured.
            server.gate = new CountDownLatch(1);
            DownloadModelExt ad = ad(server.url("pretend.apk"));
            ad.setDownloadSettings(new JSONObject().put("pause_optimise_pretend_download_percent_switch", 1)
                    .put("pause_optimise_switch", 1));
            // Collects task ids from active callbacks; this anonymous listener replaces word
            // recording for onDownloadActive.
            List<Long> ids = new CopyOnWriteArrayList<>();
            manager.submitTask(app, 10, new Events() {
                @Override
                public void onDownloadActive(DownloadTask task, int percent) {
                    ids.add(task.taskId);
                }
            }, ad);
            await(() -> !ids.isEmpty());
            // Released once the id is known so the server thread is not left waiting up to ten
            // seconds.
            server.gate.countDown();
            // For the task whose settings turn on both switches, a reported 25 comes back as 50;
            // for id+1, a different task id, 25 comes back unchanged.
            assertEquals(50, DownloadPercentOptimizer.optimizePercent(ids.get(0).intValue(), 25));
            assertEquals(25, DownloadPercentOptimizer.optimizePercent(ids.get(0).intValue() + 1, 25));
        }
    }
}
