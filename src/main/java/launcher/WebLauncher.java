/*
 * Resolves a possibly relative URL through UrlUtil and opens it with a view intent. The new-task
 * flag lets a non-Activity context start it.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.UrlUtil;

/**
 * Opens a web page in the browser.
 */
public class WebLauncher {
    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtil.resolve(url)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
