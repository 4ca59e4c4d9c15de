/*
 * Plays a local video in landscape with two danmaku layers. onCreate describes the movie from the
 * title and path, and registers this screen as the IDanmuManagerProvider. It then builds a
 * timeline presenter and a live presenter, posts a config update event and asks the timeline for
 * position 0. While resumed, tick hands the playback position in milliseconds to the timeline
 * every 100 ms. Pause, resume and destroy are passed on to the video and both presenters.
 */
package com.galvivo.module.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.galvivo.plugin.provider.IDanmuManagerProvider;
import com.lxf.djyqljyxyx.R;

import org.greenrobot.eventbus.EventBus;

import config.MovieConfig;
import danmaku.presenter.DanmuConfigUpdateEvent;
import danmaku.presenter.DanmuPresenter;
import danmaku.presenter.DanmuTimelinePresenter;
import provider.ProviderManager;
import view.DanmakuView;

/**
 * 横屏播放页：播放文件，时间轴弹幕随播放进度显示，实时弹幕叠加在上层。
 * The position tick runs only while the screen is resumed.
 */
public class HorizontalPlayerActivity extends Activity implements IDanmuManagerProvider {
    private static final long TICK_MS = 100;
    private final MovieConfig movie = new MovieConfig();
    /**
     * Bound to the main looper, so tick reads VideoView on the UI thread.
     */
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private DanmuTimelinePresenter timeline;
    private DanmuPresenter live;

    public static void start(Context context, String title, String filePath) {
        context.startActivity(new Intent(context, HorizontalPlayerActivity.class)
                .putExtra("title", title).putExtra("path", filePath));
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeline.update(videoView.getCurrentPosition());
            // Reposts itself, so the loop runs until onPause or onDestroy removes it.
            ticker.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_player);
        String title = getIntent().getStringExtra("title");
        String path = getIntent().getStringExtra("path");
        movie.movieKey = title;
        movie.movieName = title;
        // The id comes from the title's hash, so the same title always gives the same id. A null
        // title hashes the text "null".
        movie.movieId = Math.abs(String.valueOf(title).hashCode());
        movie.videoPathList.add(path);
        // Registered before the presenters are built and the config event is posted.
        ProviderManager.getInstance().register(IDanmuManagerProvider.class, this);
        videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(path);
        timeline = new DanmuTimelinePresenter((DanmakuView) findViewById(R.id.danmaku_timeline));
        live = new DanmuPresenter((DanmakuView) findViewById(R.id.danmaku_live));
        EventBus.getDefault().post(new DanmuConfigUpdateEvent());
        timeline.request(0);
    }

    @Override
    public MovieConfig getConfig() {
        return movie;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tick stops first, so the timeline gets no positions while playback is paused.
        ticker.removeCallbacks(tick);
        videoView.pause();
        timeline.pause();
        live.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
        timeline.resume();
        live.resume();
        ticker.post(tick);
    }

    @Override
    protected void onDestroy() {
        // Removed again here too, so no tick can reach presenters that are already destroyed.
        ticker.removeCallbacks(tick);
        timeline.destroy();
        live.destroy();
        super.onDestroy();
    }
}
