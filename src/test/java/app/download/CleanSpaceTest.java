/*
 * Exercises the clean-space flow around downloads. With clean_space_enable set, a download is
 * checked against free storage plus a reserved margin, and a shortage leads to a quiet clean and
 * then a dialog before the download goes on or stops. Settings come from a provider on
 * DownloadSdkHolder, and outcomes are read from files, the request methods ApkServer saw, dialogs
 * and EventReporter log lines. setUp gives each test fresh logs, the storage permission and its
 * own server. tearDown restores a null-returning provider and a new CleanSpaceDecider, because
 * some tests replace them on the static holder.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;

import com.galvivo.MainTabActivity;

import com.ss.android.socialbase.downloader.h.b;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.clean.CleanSpaceDecider;
import app.model.DownloadModelExt;
import app.thread.DownloadTaskManager;
import app.util.DownloadConfigUtils;

@RunWith(RobolectricTestRunner.class)
public class CleanSpaceTest {
    private static long nextId = 500;
    private final Application app = RuntimeEnvironment.getApplication();
    private ApkServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        ShadowLog.clear();
        server = new ApkServer();
    }

    @After
    public void tearDown() {
        server.close();
        DownloadSdkHolder.setSettingsProvider(() -> null);
        DownloadSdkHolder.setDownloadDecider(new CleanSpaceDecider());
    }

    private static void settings(JSONObject json) {
        DownloadSdkHolder.setSettingsProvider(() -> json);
    }

    private DownloadModelExt ad(String name) {
        DownloadModelExt ad = new DownloadModelExt();
        ad.setId(nextId++);
        ad.setDownloadUrl(server.url(name));
        ad.setPackageName("com.example.clean" + ad.getId());
        ad.setName(name);
        return ad;
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("EventReporter").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Matches the event name plus a space, so a name is not mistaken for a longer one sharing its
     * prefix.
     */
    private static boolean sent(String event) {
        return events().stream().anyMatch(msg -> msg.startsWith(event + " "));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Unlike AdDownloadTest's version, each round advances the main looper by 50 ms of
        // scheduled time, so delayed posts such as a deferred space check come due.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private File saved(DownloadModelExt ad) {
        return new File(DownloadSdkHolder.getDefaultSavePath(), ad.getName());
    }

    /**
     * Complete only when the file holds all 65536 bytes the server sends.
     */
    private boolean downloaded(DownloadModelExt ad) {
        return saved(ad).length() == server.body.length;
    }

    /** Reserved space that makes the download need `extra` bytes more than are free now. */
    private static int reservedMbBeyondFree(long extra) {
        // Rounds down to whole MB and adds one, so the result always exceeds free plus extra:
        // 2,000,000,000 free bytes and extra 0 give 1907 + 1 = 1908 MB, about 1 MB above what is
        // free.
        return (int) ((DownloadConfigUtils.getAvailableBytes(0) + extra) / (1024 * 1024)) + 1;
    }

    @Test
    public void enoughSpaceStartsTheDownloadOnceTheSizeIsKnown() throws Exception {
        settings(new JSONObject().put("clean_space_enable", 1));
        DownloadModelExt ad = ad("roomy.apk");
        DownloadTaskManager.getInstance().submitTask(app, 1, null, ad);
        await(() -> downloaded(ad));
        // Gives any delayed check four more seconds of looper time before asserting nothing else
        // was requested or reported.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Exactly one HEAD then one GET: the size came from the header request and the download
        // followed without interruption.
        assertEquals(List.of("HEAD", "GET"), server.methods);
        assertTrue(sent("clean_space_apk_size"));
        assertFalse(sent("clean_space_no_enough_for_download"));
    }

    @Test
    public void tooLittleSpaceRunsTheQuietCleanThenTheDialogPath() throws Exception {
        // Runs with no download decider; tearDown puts one back.
        DownloadSdkHolder.setDownloadDecider(null);
        // The reservation sits about 1 TiB beyond free space, which no clean can recover.
        settings(new JSONObject().put("clean_space_enable", 1).put("clean_space_reserved_mb", reservedMbBeyondFree(1L << 40)));
        DownloadModelExt ad = ad("cramped.apk");
        DownloadTaskManager.getInstance().submitTask(app, 2, null, ad);
        await(() -> sent("cleanspace_window_show"));
        assertTrue(sent("clean_space_no_enough_for_download"));
        assertTrue(sent("clean_quite_finish"));
        // This path reports show_dialog_result 3, and the download never resumes after the quiet
        // clean.
        assertTrue(events().stream().anyMatch(msg -> msg.contains("\"show_dialog_result\":3")));
        assertFalse(sent("cleanspace_download_after_quite_clean"));
    }

    @Test
    public void cleanDialogShowsOverTheMainTabAndCleaningGoesOn() throws Exception {
        // A MainTabActivity as the context gives the dialog a window to show over.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        settings(new JSONObject().put("clean_space_enable", 1).put("clean_space_reserved_mb", reservedMbBeyondFree(1L << 40)));
        DownloadModelExt ad = ad("asked.apk");
        DownloadTaskManager.getInstance().submitTask(activity, 5, null, ad);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the positive button, the download still completes despite the 1 TiB shortfall.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> downloaded(ad));
        assertTrue(sent("clean_space_no_enough_for_download"));
    }

    @Test
    public void quietCleanThatFreesEnoughResumesTheDownload() throws Exception {
        // 32 MiB of junk in the cache dir; the reservation below is only just above current free
        // space, so deleting the junk covers the shortfall.
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            file.write(new byte[32 << 20]);
        }
        settings(new JSONObject().put("clean_space_enable", 1).put("clean_space_reserved_mb", reservedMbBeyondFree(0)));
        DownloadModelExt ad = ad("freed.apk");
        DownloadTaskManager.getInstance().submitTask(app, 3, null, ad);
        await(() -> downloaded(ad));
        assertTrue(sent("clean_space_no_enough_for_download"));
        assertTrue(sent("cleanspace_download_after_quite_clean"));
        // The quiet clean deleted the junk file.
        assertFalse(junk.exists());
    }

    @Test
    public void delayedCheckWinsTheRaceWhenTheSizeComesLate() throws Exception {
        // A zero check delay with the HEAD held on the gate means the GET starts before the size
        // is known.
        settings(new JSONObject().put("clean_space_enable", 1).put("clean_space_check_delay_ms", 0)
                .put("clean_space_reserved_mb", reservedMbBeyondFree(1L << 40)));
        server.gate = new java.util.concurrent.CountDownLatch(1);
        DownloadModelExt ad = ad("raced.apk");
        DownloadTaskManager.getInstance().submitTask(app, 4, null, ad);
        await(() -> server.methods.contains("GET"));
        server.gate.countDown();
        await(() -> downloaded(ad));
        // A real-time pause so any late event would already be logged before the negative checks.
        Thread.sleep(300);
        assertFalse(sent("clean_space_apk_size"));
        assertFalse(sent("clean_space_no_enough_for_download"));
    }

    @Test
    public void schedulerRestartsAfterAFailedCleanAndRunsThePendingInstall() throws Exception {
        // Only the check interval is set here; clean_space_enable is absent.
        settings(new JSONObject().put("quick_app_check_internal", 100));
        DownloadModelExt ad = ad("scheduled.apk");
        DownloadTaskImpl task = new DownloadTaskImpl();
        // The task gets a context and the ad bound before the scheduler receives it.
        task.bindContext(app).setAdInfo(ad);
        // Scheduled directly, without submitTask, yet the download still completes.
        CleanSpaceScheduler.getInstance().scheduleSpaceCheck(task, 4, ad);
        await(() -> downloaded(ad));
        // Clean state 3 and a clean_result_2 event with success false mark a clean that failed
        // before the scheduler went on.
        assertEquals(3, ad.getCleanState());
        assertTrue(events().stream().anyMatch(msg -> msg.startsWith("clean_result_2") && msg.contains("\"success\":false")));

        AtomicBoolean installed = new AtomicBoolean();
        // The install callback runs on the scheduler's own timing, so it is awaited rather than
        // checked at once.
        CleanSpaceScheduler.getInstance().scheduleInstall(task, ad, () -> installed.set(true));
        await(installed::get);
    }

    @Test
    public void deciderTakesTaskCleansAndReportsFreeSpace() throws Exception {
        settings(new JSONObject().put("clean_space_enable", 1));
        b info = new b(77, server.url("x.apk"), app.getFilesDir().getPath(), "x.apk", null);
        // With the default decider in place, the clean is taken and reported as true.
        assertTrue(CleanSpaceHelper.tryCleanForTask(info, 10));
        assertTrue(CleanSpaceHelper.getFreeSpaceMb() > 0);
        assertEquals("{\"clean_space_install_params\":\"k\"}", CleanSpaceHelper.buildInstallParams("k").toString());

        // Without a decider, the same calls give false and 0 MB.
        DownloadSdkHolder.setDownloadDecider(null);
        assertFalse(CleanSpaceHelper.tryCleanForTask(info, 10));
        assertEquals(0, CleanSpaceHelper.getFreeSpaceMb());
    }
}
