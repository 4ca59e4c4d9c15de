/*
 * Shows the startup image from the cached config and counts down on a skip label. The tick
 * Runnable redraws the label each second. Whether the user taps skip or the count reaches zero,
 * finishCount stops the tick, hides the label and calls onSkip. A failed ad restarts the count at
 * three seconds.
 */
package com.galvivo.adv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import config.CacheManager;
import net.UrlUtil;

/**
 * Shows the configured startup image with a skip control that counts down its seconds. Skip, or
 * the end of the count, tells the listener.
 */
public class AdvSplashView extends FrameLayout {
    public interface OnSplashEventListener {
        void onSkip();
    }

    private final ImageView image;
    private final TextView skip;
    private OnSplashEventListener listener;
    /**
     * Decremented by tick after each redraw, and read on the UI thread only.
     */
    private int secondsLeft;

    public AdvSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skip = new TextView(context);
        skip.setBackgroundColor(0x99000000);
        skip.setTextColor(0xFFFFFFFF);
        skip.setPadding(24, 12, 24, 12);
        skip.setVisibility(GONE);
        skip.setOnClickListener(v -> finishCount());
        addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setOnSplashEventListener(OnSplashEventListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the image and starts the count. With a splash ad due, the ad covers the image.
     */
    public void start(boolean hasSplashAd) {
        StartUpImageConfig config = CacheManager.getInstance().getObject("app.config.starupPic", StartUpImageConfig.class, null);
        StartUpImageConfig.ImageInfo info = config.getImageInfo();
        Glide.with(this).load(UrlUtil.resolve(info.url)).into(image);
        setVisibility(VISIBLE);
        // A duration of 0 or below still shows the image for one second.
        count(Math.max(1, info.duration));
    }

    /** After the ad failed the image stays, and its count starts again. */
    public void setAdLoadFailed(boolean failed) {
        // A false value changes nothing.
        if (failed) {
            count(3);
        }
    }

    private void count(int seconds) {
        // Cancelling the pending tick first keeps a restart from running two ticks, which would
        // count down twice as fast.
        removeCallbacks(tick);
        secondsLeft = seconds;
        skip.setVisibility(VISIBLE);
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With 3 seconds the label reads 3, then 2, then 1, one second apart. The next tick
            // finds 0 and finishes, three seconds after start.
            if (secondsLeft <= 0) {
                finishCount();
                return;
            }
            skip.setText("跳过 " + secondsLeft--);
            postDelayed(this, 1000);
        }
    };

    private void finishCount() {
        // Reached both from a skip tap and from the end of the count. Removing the tick keeps a
        // tap from letting a later tick call onSkip again.
        removeCallbacks(tick);
        skip.setVisibility(GONE);
        if (listener != null) {
            listener.onSkip();
        }
    }
}
