/*
 * Checks the downloader's outcomes against a local ApkServer and the local file system. It covers
 * a served body copied to disk with progress reported, a local file copied with its handle
 * released, a copy the listener turns down, and a missing source that fails with the downloader's
 * message. Listener records every progress position so the last one can be compared with the body
 * length. heldOpen scans this process's open descriptors to show the copy's stream was closed.
 */
package app.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.download.ApkServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records progress; skips when asked to. */
    private static class Listener implements FileDownloader.DownloadListener {
        final List<Long> progress = new ArrayList<>();
        final boolean skip;

        Listener(boolean skip) {
            this.skip = skip;
        }

        @Override
        public boolean shouldDownload(String localFilePath, boolean isExist) {
            return skip;
        }

        @Override
        public void onProgress(String localFilePath, long currentPos, long totalSize) {
            progress.add(currentPos);
        }
    }

    /** Whether this process still has the file open, read from /proc/self/fd. */
    private static boolean heldOpen(File file) throws IOException {
        // Each entry under /proc/self/fd is a link to an open file, so its canonical path is the
        // file it names; this only works on a host with a Linux procfs.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) return true;
        }
        return false;
    }

    @Test
    public void copiesFromTheServerOrAFileSkipsOnRequestAndFailsPlainly() throws Exception {
        File target = new File(app.getFilesDir(), "dl/served.bin");
        try (ApkServer server = new ApkServer()) {
            Listener listener = new Listener(false);
            assertEquals(1, FileDownloader.getInstance(app).downloadFile(server.url("served.bin"), target.getPath(), listener));
            assertArrayEquals(server.body, Files.readAllBytes(target.toPath()));
            // The last recorded position must equal the body length, and more than one call shows
            // progress came in steps rather than once at the end.
            assertEquals(server.body.length, (long) listener.progress.get(listener.progress.size() - 1));
            assertTrue(listener.progress.size() > 1);
        }
        File copy = new File(app.getFilesDir(), "dl/copy.bin");
        // The source here is a plain file path rather than a URL, so the downloader also takes
        // local sources.
        assertEquals(1, FileDownloader.create(app).downloadFile(target.getPath(), copy.getPath(), new Listener(false)));
        assertEquals(target.length(), copy.length());
        assertFalse(heldOpen(copy));

        assertEquals(0, FileDownloader.create(app).downloadFile(target.getPath(), copy.getPath(), new Listener(true)));
        try {
            FileDownloader.create(app).downloadFile("/no/such/file", copy.getPath(), new Listener(false));
            // AssertionError is an Error, not an Exception, so the catch below cannot swallow it
            // when no failure is raised.
            throw new AssertionError("no failure");
        } catch (Exception e) {
            assertEquals("下载出错！", e.getMessage());
        }
    }
}
