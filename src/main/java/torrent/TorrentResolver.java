/*
 * Checks a torrent hash and routes it to a Callback, looking up known tasks through the
 * IThunderProvider registered in ProviderManager. hasMediaFile uses the same lookup to test the
 * known file's extension.
 */
package torrent;

import android.text.TextUtils;

import com.galvivo.plugin.provider.IThunderProvider;

import java.util.Locale;

import provider.ProviderManager;
import task.TaskInfo;
import thread.MainThread;

/**
 * Resolves a torrent hash on the main thread: a torrent the plugin knows goes to onResolved (and
 * to onSuccess when that does not take it), a new valid info hash to onSuccess, anything else to
 * onFailure.
 */
public class TorrentResolver {
    private static final TorrentResolver INSTANCE = new TorrentResolver();

    public abstract static class Callback {
        /** True when the known torrent is handled. */
        public abstract boolean onResolved(String hash);

        public void onSuccess(String hash) {
        }

        public void onFailure(String hash, String message) {
        }
    }

    public static TorrentResolver getInstance() {
        return INSTANCE;
    }

    private static TaskInfo known(String hash) {
        return ProviderManager.getInstance().getProvider(IThunderProvider.class).getTorrentInfo(hash);
    }

    public void resolve(boolean forDownload, String hash, Callback callback) {
        // Everything, the provider lookup included, runs later on the main thread, so callbacks
        // never fire during resolve itself.
        MainThread.getHandler().post(() -> {
            // A valid hash is exactly 40 hex digits of either case; a 39-digit string or one
            // containing "g" goes to onFailure.
            if (TextUtils.isEmpty(hash) || !hash.matches("[0-9a-fA-F]{40}")) {
                callback.onFailure(hash, "invalid torrent hash");
            } else if (known(hash) == null || !callback.onResolved(hash)) {
                callback.onSuccess(hash);
            }
        });
    }

    /** Whether the torrent's file is a video or audio file. */
    public static boolean hasMediaFile(String hash) {
        TaskInfo task = known(hash);
        // A missing task or file name becomes "", which matches no extension. Example: "Movie.MKV"
        // lowercases to "movie.mkv" and matches, while "clip.mp4.part" does not, since the
        // extension must end the name.
        String name = task == null || task.fileName == null ? "" : task.fileName.toLowerCase(Locale.ROOT);
        return name.matches(".*\\.(mp4|mkv|avi|mov|flv|rmvb|ts|mp3|flac)$");
    }
}
