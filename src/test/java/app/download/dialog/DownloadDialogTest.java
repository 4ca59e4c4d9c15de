/*
 * Checks DownloadDialog against the provider registered for IThunderProvider. startDownload hands
 * a task to that provider and opens the task host, while playOrDownload opens the player for a
 * finished file or the task host for one still running. Each check builds a freshly shown dialog
 * through shown(), idles the main looper so posted work runs, then reads the next started activity
 * or the latest toast. Tasks started through the plugin stay registered under their key, so later
 * calls in a test see earlier ones.
 */
package app.download.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galvivo.module.download.FragmentThunder;
import com.galvivo.module.player.HorizontalPlayerActivity;
import com.galvivo.plugin.provider.IThunderProvider;
import com.lxf.djyqljyxyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import provider.ProviderManager;
import util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    /**
     * Two 40-character hex keys that the tests use as valid task keys, unlike "not-a-hash".
     */
    private static final String MOVIE = "0123456789abcdef0123456789abcdef01234567";
    private static final String SONG = "fedcba9876543210fedcba9876543210fedcba98";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final IThunderProvider plugin = ProviderManager.getInstance().getProvider(IThunderProvider.class);

    /**
     * Every dialog opens with the same title and a loading message before any call is made.
     */
    private DownloadDialog shown() {
        DownloadDialog dialog = new DownloadDialog(activity).showDialog();
        assertEquals("下载提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("正在获取下载信息…", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return dialog;
    }

    /**
     * Null when nothing was started.
     */
    private String started() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startDownloadStartsTheTaskOrToasts() {
        String saveDir = activity.getFilesDir().getPath();
        shown().startDownload(MOVIE, "movie.mp4", "http://example.org/movie.torrent", saveDir, "");
        ShadowLooper.idleMainLooper();
        assertEquals(FragmentThunder.HostActivity.class.getName(), started());
        assertEquals("movie.mp4", plugin.queryTask(MOVIE).fileName);

        DownloadDialog again = shown();
        // The same key again with a magnet URL keeps the task's original torrent URL, and the
        // dialog still closes.
        again.startDownload(MOVIE, "notes.txt", "magnet:?xt=urn:btih:" + MOVIE, saveDir, "");
        ShadowLooper.idleMainLooper();
        assertEquals("http://example.org/movie.torrent", plugin.queryTask(MOVIE).url);
        assertFalse(again.isShowing());

        // An empty URL with a non-media file name ends in a toast instead of a task.
        shown().startDownload(MOVIE, "notes.txt", "", saveDir, "");
        ShadowLooper.idleMainLooper();
        assertEquals("未检测到媒体文件！", ShadowToast.getTextOfLatestToast());

        // A key that is not 40 hex characters is refused with a different toast.
        shown().startDownload("not-a-hash", "x.mp4", "", saveDir, "");
        ShadowLooper.idleMainLooper();
        assertEquals("下载种子出错！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOrDownloadPlaysFinishedFilesAndListsRunningOnes() throws Exception {
        String saveDir = activity.getFilesDir().getPath();
        // The task is registered with the plugin before its file exists.
        plugin.startTask(SONG, "song.mp3", "", saveDir, "");
        DownloadDialog dialog = shown();
        // No file on disk yet, so the host activity opens and the dialog closes.
        dialog.playOrDownload(SONG);
        ShadowLooper.idleMainLooper();
        assertEquals(FragmentThunder.HostActivity.class.getName(), started());
        assertFalse(dialog.isShowing());

        // Once the file exists, the same key opens the player with the file's path.
        new File(saveDir, "song.mp3").createNewFile();
        shown().playOrDownload(SONG);
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HorizontalPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(saveDir, "song.mp3").getPath(), play.getStringExtra("path"));

        String unknown = "00000000000000000000000000000000000000aa";
        // An unknown key gets a started activity whose path is the one FileUtil derives from that
        // key.
        shown().playOrDownload(unknown);
        ShadowLooper.idleMainLooper();
        assertEquals(FileUtil.getFilePath(unknown), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }
}
