/*
 * Turns chat messages posted on the EventBus into live danmaku on a DanmakuViewControl. The
 * constructor registers for events, builds the DanmakuContext and prepares the view with an empty
 * parser, and onPrepared then starts the view. Each ChatMessageEvent, in landscape with the switch
 * on, runs through sendDanmaku and postDanmaku, which shorten the text, build a DanmakuModel and
 * refresh the context from MovieConfig. addDanmaku then timestamps the danmaku and hands it to the
 * view. destroy releases the view and unregisters from the bus; after that, every method that
 * checks view does nothing.
 */
package danmaku.presenter;

import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

import danmu.DanmakuModel;

import danmaku.parser.XmlDanmakuParser;

import danmaku.render.DanmuController;

import app.drawable.AppContext;

import settings.DanmuSettings;

import engine.DanmakuCacheStuffer;
import engine.DanmakuList;

import loader.DanmakuLoader;

import playback.DanmakuDrawHandler;
import playback.DanmakuViewControl;

import loaderfactory.DanmakuLoaderFactory;

import model.Danmaku;
import model.DanmakuClock;

import parse.DanmakuParserBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import danmu.DanmuItem;

import config.MovieConfig;

//自定义的弹幕逻辑
public class DanmuPresenter implements DanmuController {
    //弹幕文字大小的倍数（乘以16为文字大小）
    private int displayMode = 1;
    //弹幕是否显示
    private boolean switchOn = true;
    //弹幕的解释器
    private DanmakuParserBase parser;
    //弹幕文字的最大长度
    private int maxLength = 20;
    /**
     * Time given to the last added danmaku, which addDanmaku uses to keep times strictly rising.
     */
    private long lastTimeMillis = 0;
    //弹幕的控制声明周期的接口
    private DanmakuViewControl view;
    //弹幕的一些设置
    private DanmakuContext danmakuContext;
    //缓存弹幕数据的cache
    private HashMap<String, ArrayList<DanmuItem>> danmakuCache = new HashMap<>();
    //上一次应用的弹幕配置
    private float lastSpeedFactor,lastDensity = -1;
    /**
     * Only lastDensity and lastDanmakuLevel take the -1; lastSpeedFactor and lastTextLevel start
     * at 0 and lastLandscape at false. updateConfig pushes a setting only when it differs from
     * these.
     */
    private int lastTextLevel,lastDanmakuLevel = -1;
    private boolean lastLandscape;

    public DanmuPresenter(DanmakuViewControl danmakuView) {
        EventBus.getDefault().register(this);
        // view is set before initDanmakuContext, which returns early without a view; displayMode
        // comes from settings, defaulting to 1.
        this.view = danmakuView;
        initDanmakuContext();
        displayMode = DanmuSettings.getDisplayMode(AppContext.getContext(), 1);
    }

    /**
     * Runs on the main thread and ignores messages in portrait. With the switch off it pauses and
     * clears the view instead; otherwise it resumes a paused view and sends the text in colour -1,
     * which is opaque white.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatDanmuMsgEvent(final ChatMessageEvent msg) {
        if (!isLandscape()) {
            return;
        }

        if (view == null || !switchOn) {
            if (view != null && !switchOn) {
                view.pause();
                view.clearDanmakus();
            }
            return;
        }

        if (view.isPaused()) {
            resume();
        }
        sendDanmaku(msg.getText(), -1);
    }

    private void updateConfig() {
        if (danmakuContext == null) {
            return;
        }
        if (lastSpeedFactor != MovieConfig.danmakuSpeed) {
            lastSpeedFactor = MovieConfig.danmakuSpeed;
            danmakuContext.setScrollSpeedFactor(MovieConfig.danmakuSpeed);
        }
        if (lastDensity != MovieConfig.danmakuDensity) {
            lastDensity = MovieConfig.danmakuDensity;
            danmakuContext.setDanmakuTransparency(MovieConfig.danmakuDensity);
        }

        boolean landscape = isLandscape();
        if (lastTextLevel != MovieConfig.danmakuTextLevel || lastLandscape != landscape) {
            lastTextLevel = MovieConfig.danmakuTextLevel;
            lastLandscape = landscape;
            // Text scale is 1 + 0.1 per level, so level 5 gives 1.5 in landscape and 1.3 in
            // portrait, where the level drops by 2 but not below 0. A rotation alone also
            // recomputes it.
            float textSize = lastTextLevel;
            //竖屏时文字级别降低2级
            if (!landscape) {
                textSize = Math.max(lastTextLevel - 2, 0);
            }
            danmakuContext.setScaleTextSize(1.0f + textSize * 0.10f);
        }

        if (lastDanmakuLevel != MovieConfig.danmakuLevel) {
            lastDanmakuLevel = MovieConfig.danmakuLevel;
            // Both limits grow with the level: level 5 allows 12 type 1 lines and 25 danmaku on
            // screen, and level 10 allows 23 and 40.
            HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
            maxLinesPair.put(1, (int) (1 + 22 * (lastDanmakuLevel / 10f)));
            danmakuContext.setMaximumLines(maxLinesPair);
            danmakuContext.setMaximumVisibleSizeInScreen((int) (10 + 30 * (lastDanmakuLevel / 10f)));
        }
    }

    /**
     * 创建弹幕的解释器
     *
     * @param stream 文件流
     * @return stream 为空时返回不含弹幕的解释器
     */
    private DanmakuParserBase createParser(InputStream stream) {
        // Without a stream the parser yields an empty list, so the view can be prepared before any
        // file exists.
        if (stream == null) {
            return new DanmakuParserBase() {
                @Override
                protected DanmakuList parse() {
                    return new DanmakuList();
                }
            };
        }
        DanmakuLoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.DEFAULT_TAG);
        try {
            // A load failure is only printed, and the parser is still built from the loader's data
            // source.
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        DanmakuParserBase parser = new XmlDanmakuParser();
        parser.load(loader.getDataSource());
        return parser;
    }

    /**
     * 当前是否为横屏
     */
    private boolean isLandscape(){
        // Reads the app's current configuration on each call, so a rotation is seen by the next
        // message.
        int orientation = AppContext.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            return true;
        }
        return false;
    }

    /**
     * 弹幕解释器的一些设置
     */
    private void initDanmakuContext() {
        // Without a view no context is built, and danmakuContext stays null.
        if (view == null) {
            return;
        }

        // Starting limits: at most 12 lines for type 1, and no overlapping for types 1 and 5. The
        // margin reuses maxLength, which is 20.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 12);

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, false);
        overlappingEnablePair.put(5, false);

        danmakuContext = DanmakuContext.create();
        danmakuContext
                .setDanmakuStyle(2, 3.0F)
                .setCacheStuffer(new DanmakuCacheStuffer(), new BaseCacheStuffer.Proxy() {
                    @Override
                    public void prepareDrawing(Danmaku danmaku, boolean fromWorkerThread) {

                    }
                    @Override
                    public void releaseResource(Danmaku danmaku) {

                    }
                })
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(MovieConfig.danmakuSpeed)
                .setScaleTextSize(1.0F)
                .setDanmakuBold(false)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setDanmakuMargin(maxLength);
        if (view != null) {
            parser = createParser(null);
            // The callback is registered before prepare, so that onPrepared, which starts
            // playback, is received.
            view.setCallback(new DanmakuDrawHandler.Callback() {
                @Override
                public void onDanmakuShown(Danmaku danmaku) {

                }

                @Override
                public void onDrawingFinished() {

                }

                @Override
                public void onClockUpdated(DanmakuClock clock) {

                }

                @Override
                public void onPrepared() {
                    view.start();
                }
            });
            view.prepare(parser, danmakuContext);
            view.setFpsShown(false);
            view.enableCaching(true);
        }
    }

    /**
     * 添加一条弹幕
     * @param danmakuData 弹幕数据
     */
    private void addDanmaku(DanmakuModel danmakuData) {
        // Always creates a type 1 danmaku; a null from the factory or a missing view adds nothing.
        Danmaku danmaku = danmakuContext.mDanmakuFactory.createDanmakuOfType(1);
        if (danmaku == null || view == null) {
            return;
        }
        danmaku.text = danmakuData.content;
        danmaku.padding = 5;
        // Highlighted messages get priority 1 and a border in their text colour.
        danmaku.priority = (byte) (danmakuData.highlighted ? 1 : 0);
        danmaku.isLive = true;
        long currentTime = view.getCurrentTime();
        // If the view clock has not passed the last time, 50 ms is added to that time, so two
        // messages at 1000 ms get 1000 and 1050.
        if (currentTime <= lastTimeMillis) {
            currentTime = lastTimeMillis + 50;
        }
        lastTimeMillis = currentTime;
        danmaku.setTime(currentTime);
        danmaku.textSize = danmakuData.textSize;
        danmaku.textColor = danmakuData.color;
        danmaku.shadowColor = Color.DKGRAY;
        if (danmakuData.highlighted) {
            danmaku.borderColor = danmakuData.color;
        }
        view.addDanmaku(danmaku);
    }

    /**
     * 制作弹幕的内容
     * @param content 弹幕内容
     * @param type 弹幕类型
     * @param colorValue 弹幕颜色
     */
    private void postDanmaku(CharSequence content, int type, int colorValue) {
        // Only String content is cut: a 25-character string becomes its first 20 characters plus
        // an ellipsis, while other CharSequence types pass through unchanged.
        CharSequence dcontent = content.length() > maxLength && (content instanceof String) ? ((String) content).substring(0, maxLength) + "…" : content;
        DanmakuModel danmakuData = new DanmakuModel();
        danmakuData.type = type;
        danmakuData.content = dcontent; //弹幕内容
        danmakuData.offset = 0.0f;
        danmakuData.computeDuration(dcontent.length(), maxLength, 3000);
        danmakuData.color = colorValue; //弹幕颜色
        // Each display mode step adds 16 to the text size, so mode 2 gives 32. updateConfig runs
        // before the add so that the newest settings apply.
        danmakuData.textSize = displayMode * 16;
        updateConfig();
        addDanmaku(danmakuData);
    }

    /**
     * 以 1 到 10 之间的随机类型发送弹幕
     * @param content 弹幕内容
     * @param colorValue 弹幕颜色
     */
    @Override
    public void sendDanmaku(CharSequence content, int colorValue) {
        // A new Random on each call picks a mode from 1 to 10, which is stored as the model's
        // type.
        int mode = new Random().nextInt(10) + 1;
        postDanmaku(content, mode, colorValue);
    }

    @Override
    public void request(long offset) {

    }
    @Override
    public void update(long timeMillis) {

    }
    @Override
    public void sendTaggedDanmaku(CharSequence content, int color,String videoId) {

    }
    @Override
    public void destroy() {
        if (view == null) {
            // Built without a view, the bus registration is all there is to release.
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
            return;
        }
        // Setting view to null makes later calls that check it return early; the cache is then
        // cleared and the bus registration ended.
        view.release();
        view = null;
        if(danmakuCache!=null)
        danmakuCache.clear();

        Log.d("DanmuPresenter","destroy .... ");
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean getSwitch() {
        return switchOn;
    }

    @Override
    public void pause() {
        // Does nothing before the view is prepared or when it is already paused.
        if (view == null || !view.isPrepared() || view.isPaused()) {
            return;
        }
        Log.d("DanmuPresenter","pause ...............");
        view.pause();
    }

    @Override
    public void resume() {
        Log.d("DanmuPresenter","resume ...............");

        if (view != null && view.isPrepared() && view.isPaused()) {
            // Resuming also shows the view again, after setSwitch(false) or stop has hidden it.
            view.resume();
            view.show();
        }
    }
    @Override
    public void setSwitch(boolean switchOn) {
        // The flag is kept even without a view; on resumes and shows the view, off pauses and
        // hides it.
        this.switchOn = switchOn;
        if (view == null) {
            return;
        }
        //是否显示出来
        if (!switchOn) {
            view.pause();
            view.hide();
        } else {
            view.resume();
            view.show();
        }
    }
    @Override
    public void stop() {
        Log.d("DanmuPresenter","stop ...............");
        if (view == null) {
            return;
        }
        // Leaves the switch unchanged, so the next landscape message resumes and shows the view.
        view.clearDanmakus();
        view.pause();
        view.hide();
    }
}
