/*
 * Routes a torrent task by its finished flag. A finished task opens the horizontal player with its
 * hash and path; otherwise the download list opens and only the context is used.
 */
package app.download.dialog;

import android.content.Context;

import com.galvivo.module.download.FragmentThunder;
import com.galvivo.module.player.HorizontalPlayerActivity;

/**
 * A finished torrent task plays; a running one shows the download list.
 */
public class DownloadTaskHelper {
    public static void handleTask(Context context, boolean finished, String hash, String path) {
        if (finished) {
            HorizontalPlayerActivity.start(context, hash, path);
        } else {
            FragmentThunder.open(context);
        }
    }
}
