/*
 * Stand-in for the danmaku engine's view (a renamed copy of a danmaku library, not served): a
 * plain renderer. It keeps what is added, tells its state, runs its clock while started (one tick
 * a frame), reports prepared, and draws each danmaku whose time has come as text that crosses the
 * view from right to left in four seconds.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import entity.DanmakuEntry;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import model.Danmaku;
import model.DanmakuClock;
import model.DanmakuList;
import model.Displayer;
import parse.DanmakuParserBase;
import parsing.DanmakuParser;
import playback.DanmakuDrawHandler;
import playback.DanmakuViewControl;

public class DanmakuView extends View implements DanmakuViewControl, Displayer {
    private static final long FRAME_MS = 16;
    private static final long SHOW_MS = 4000;
    private final List<DanmakuEntry> danmakus = new ArrayList<>();
    private final DanmakuClock clock = new DanmakuClock();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DanmakuDrawHandler.Callback liveCallback;
    private RenderHandler.Callback timelineCallback;
    private boolean prepared;
    private boolean started;
    private boolean paused;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!started || paused) return;
            clock.update(FRAME_MS);
            if (liveCallback != null) liveCallback.onClockUpdated(clock);
            if (timelineCallback != null) timelineCallback.updateTimer(clock);
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    public void setCallback(DanmakuDrawHandler.Callback callback) {
        liveCallback = callback;
    }

    @Override
    public void setCallback(RenderHandler.Callback callback) {
        timelineCallback = callback;
    }

    @Override
    public void prepare(DanmakuParserBase parser, DanmakuContext context) {
        prepare((DanmakuParser) parser, context);
    }

    @Override
    public void prepare(DanmakuParser parser, DanmakuContext context) {
        parser.setConfig(context, clock);
        parser.setDisplayer(this);
        DanmakuList parsed = parser.getDanmakus();
        if (parsed != null) danmakus.addAll(parsed.items());
        handler.post(() -> {
            prepared = true;
            if (liveCallback != null) liveCallback.onPrepared();
            if (timelineCallback != null) timelineCallback.prepared();
        });
    }

    @Override
    public void setFpsShown(boolean shown) {
    }

    /**
     * The body is empty in this stub, so turning this on draws nothing, whereas the danmaku
     * library's view draws its frame rate over the danmaku when shown.
     */
    @Override
    public void showFps(boolean shown) {
    }

    @Override
    public void enableCaching(boolean enabled) {
    }

    @Override
    public void enableDrawingCache(boolean enabled) {
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    @Override
    public void pause() {
        paused = true;
        clock.paused = true;
    }

    @Override
    public void resume() {
        if (!paused) return;
        paused = false;
        clock.paused = false;
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void clearDanmakus() {
        danmakus.clear();
        invalidate();
    }

    @Override
    public void release() {
        started = false;
        prepared = false;
        // A released view reports nothing more, not even a prepare still pending.
        handler.removeCallbacksAndMessages(null);
        danmakus.clear();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public long getCurrentTime() {
        return clock.currMillisecond;
    }

    @Override
    public void addDanmaku(Danmaku danmaku) {
        addDanmaku((DanmakuEntry) danmaku);
    }

    @Override
    public void addDanmaku(DanmakuEntry danmaku) {
        danmakus.add(danmaku);
        if (liveCallback != null && danmaku instanceof Danmaku) liveCallback.onDanmakuShown((Danmaku) danmaku);
        if (timelineCallback != null) timelineCallback.danmakuShown(danmaku);
    }

    /** The danmaku this view holds. */
    public List<DanmakuEntry> getDanmakus() {
        return danmakus;
    }

    @Override
    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    public int getDisplayWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getDisplayHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = clock.currMillisecond;
        int line = 0;
        for (DanmakuEntry danmaku : danmakus) {
            long age = now - danmaku.getTime();
            if (age < 0 || age > SHOW_MS || danmaku.text == null) continue;
            paint.setTextSize(danmaku.textSize > 0 ? danmaku.textSize : 16 * getDensity());
            paint.setColor(danmaku.textColor);
            float textWidth = paint.measureText(danmaku.text.toString());
            float x = getWidth() - age * (getWidth() + textWidth) / SHOW_MS;
            float y = paint.getTextSize() * (1.2f * (line++ % 12) + 1);
            canvas.drawText(danmaku.text.toString(), x, y, paint);
        }
    }
}
