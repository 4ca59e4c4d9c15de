/*
 * Routes a click on an ad item: any registered listener hears of it first, then the ad type picks
 * how its URL opens. Type 0 opens the URL in the web launcher. Type 1 posts an OpenUrlEvent on the
 * default EventBus when the context is an Activity, and otherwise opens the configured download
 * page with the URL attached. Any other type only reaches the listener.
 */
package ad.display;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.galvivo.adv.AdvConfig;
import com.galvivo.adv.model.AdvItemModel;

import events.OpenUrlEvent;

import net.UrlUtil;

import launcher.WebLauncher;

import org.greenrobot.eventbus.EventBus;

public class AdClickHandler {
    /**
     * One static listener is shared by every caller, so setting a new one replaces the old, and
     * setting null turns the notification off.
     */
    private static Listener listener;

    public static void setListener(Listener listener) {
        AdClickHandler.listener = listener;
    }

    public static void handleClick(Context context, AdvItemModel nativeAdDetail) {
        if (null != listener) listener
                .onAdClicked(nativeAdDetail);

        if (nativeAdDetail.getAdType() == 0) {
            WebLauncher.open(context, nativeAdDetail.getAdUrl());
        }

        if (nativeAdDetail.getAdType() == 1) {
            if (context instanceof Activity) {
                // From an Activity the resolved URL is not opened here; it goes to whichever
                // EventBus subscriber handles OpenUrlEvent.
                EventBus.getDefault().post(new OpenUrlEvent(UrlUtil.resolve(nativeAdDetail.getAdUrl())));
            } else {
                // The ad URL is appended encoded, as the downloadUrl query value.
                WebLauncher.open(context,
                        AdvConfig
                                .getInstance()
                                .getDownloadPageUrl() + "?downloadUrl=" + Uri.encode(nativeAdDetail.getAdUrl()));
            }
        }
    }

    public interface Listener {
        void onAdClicked(AdvItemModel model);
    }
}
