/*
 * Stand-in for the ad network's ad managers (ad service, not rebuilt). A show puts a plain
 * placeholder (solid colour, the word AD) into the container, or over the activity, and reports
 * on the main thread as a real ad does: requested and loaded, shown, then closed when tapped or
 * after a few seconds. A reward ad watched to its end reports completed and reward verified before
 * closed; tapped away early it gives no reward. With no fill, a show reports a load error instead.
 */
package admanager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.huijin.ads.enity.AdsResourceEnum;

import app.ads.callback.MediationAdListener;

public class BaseAdManager implements MediationBaseManager {
    static final long SHOW_MS = 3000;
    private static boolean noFill;
    final Handler main = new Handler(Looper.getMainLooper());
    private final boolean reward;
    private MediationAdListener listener;
    private TextView placeholder;
    private String preloadedId;

    BaseAdManager(boolean reward) {
        this.reward = reward;
    }

    /** For tests: every later show reports no fill. */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    public void setListener(MediationAdListener listener) {
        this.listener = listener;
    }

    public void preload(Activity activity, String adId) {
        preloadedId = adId;
    }

    public String getPreloadedId() {
        return preloadedId;
    }

    @Override
    public boolean isReady() {
        return placeholder != null;
    }

    public void show(Activity activity, String adId) {
        show(activity, activity.findViewById(android.R.id.content), adId, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    void show(Activity activity, ViewGroup container, String adId, int width, int height, boolean closes) {
        main.post(() -> {
            MediationAdListener l = listener;
            if (noFill || container == null) {
                if (l != null) l.onAdError(new CSJAdError(20001, "no fill"), adId, AdsResourceEnum.CSJ);
                return;
            }
            removePlaceholder();
            placeholder = new TextView(activity);
            placeholder.setText("AD");
            placeholder.setTextSize(32);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setBackgroundColor(0xFF3949AB);
            placeholder.setGravity(Gravity.CENTER);
            container.addView(placeholder, new ViewGroup.LayoutParams(width, height));
            if (l != null) {
                l.onAdRequest(adId, AdsResourceEnum.CSJ);
                l.onAdLoaded(this, AdsResourceEnum.CSJ);
                l.onAdShown(this, AdsResourceEnum.CSJ, true);
            }
            if (closes) {
                TextView shown = placeholder;
                placeholder.setOnClickListener(v -> close(shown, false));
                main.postDelayed(() -> close(shown, true), SHOW_MS);
            }
        });
    }

    private void close(TextView shown, boolean watched) {
        if (placeholder != shown) return;
        MediationAdListener l = listener;
        removePlaceholder();
        if (l == null) return;
        if (reward && watched) {
            l.onAdCompleted(this, AdsResourceEnum.CSJ, true);
            l.onRewardVerified(this, AdsResourceEnum.CSJ, true);
        }
        l.onAdClosed(this, AdsResourceEnum.CSJ, true);
    }

    public void release() {
        preloadedId = null;
        removePlaceholder();
    }

    private void removePlaceholder() {
        if (placeholder != null && placeholder.getParent() != null) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
        placeholder = null;
    }
}
