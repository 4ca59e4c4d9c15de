/*
 * Starts activities from DownloadSdkHolder's context with FLAG_ACTIVITY_NEW_TASK added; openApp
 * launches the installed package, tryOpenMarket opens its market page, and both return whether an
 * activity was started.
 */
package app.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.download.DownloadSdkHolder;
import app.model.DownloadModel;

/**
 * Opens an installed app, or its page in the app market.
 */
public class MarketHelper {
    public static boolean openApp(DownloadModel modelBox) {
        Context context = DownloadSdkHolder.getContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(modelBox.model.getPackageName());
        // A null launch intent means the package is not installed or has no launcher activity, so
        // nothing is started.
        if (launch == null) {
            return false;
        }
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    public static boolean tryOpenMarket(DownloadModel modelBox, int jumpCode) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + modelBox.model.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to handle the market link, the failure is returned as false instead of
        // thrown.
        try {
            DownloadSdkHolder.getContext().startActivity(market);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
