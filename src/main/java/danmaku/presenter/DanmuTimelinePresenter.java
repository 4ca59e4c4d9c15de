/*
 * request() decides which of the two lists are missing from otherDanmuCache, makes a latch for
 * that many requests and starts them. When all have answered, loadDanmu rebuilds danmuByTime on a
 * pool thread and posts onDanmuLoaded to the main thread. update() then walks the buckets between
 * the previous and the new time, copies each item through the pool and hands the copy to the
 * player. The EventBus handlers set the path, seek and speed state that request(), update() and
 * the render callback read. update, pause, resume and setSwitch return early once destroy() has
 * nulled the player.
 */
package danmaku.presenter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.galvivo.danmu.model.DanmuNetConfig;
import com.galvivo.danmu.model.OtherDanmuResp;
import com.galvivo.plugin.provider.IDanmuManagerProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import danmu.DanmakuItem;
import danmu.DanmuAttrs;
import danmu.DanmuItem;

import danmaku.parser.XmlDanmakuParser;

import danmaku.render.DanmuController;

import api.ApiClient;

import config.MovieConfig;

import config.CacheManager;

import net.BaseResponse;
import net.RxTransformers;
import net.UrlUtil;

import provider.ProviderManager;

import app.drawable.AppContext;
import app.drawable.BaseSubscriber;

import util.DisplayUtil;

import thread.MainThread;
import app.thread.ThreadPool;

import model.DanmakuList;

import loader.DanmakuLoader;

import view.DanmakuDisplay;
import view.RenderHandler;

import loaderfactory.DanmakuLoaderFactory;

import entity.DanmakuEntry;
import entity.DrawTimer;

import parsing.DanmakuParser;

import json.JsonHelper;

import event.SeekToEvent;
import event.SpeedUpPressedEvent;

import okhttp3.CacheControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

/**
 * Loads danmaku from two sources and buckets them by millisecond time in danmuByTime. The sources
 * are the third-party list for the current video path and the server list under currentDanmuKey().
 * Buckets are dispatched to the player as update() advances playback time. The constructor
 * registers with EventBus, and only destroy() unregisters.
 */
public class DanmuTimelinePresenter implements DanmuController {
    /**
     * Built once in initDanmakuContext and tuned later by applySettings; it stays null when no
     * player was given, and then applySettings returns at once.
     */
    private DanmakuContext danmakuContext;
    /**
     * Replaced by each awaitLoaded call; the request callbacks read this field when they finish,
     * not when they start.
     */
    private CountDownLatch pendingLatch;
    /**
     * The empty parser handed to the player in prepare; every danmaku reaches the player through
     * addDanmaku instead.
     */
    private DanmakuParser parser;
    private int density = 1;
    /**
     * Comma-joined video paths, built only in server-fetch mode by onDanmuConfigUpdateEvent and
     * sent with the server request when not empty.
     */
    private String exDanmuUrl;
    /**
     * Remote danmaku settings read from the cached app.config.danmu entry. When that entry was
     * never stored it is null, and then no third-party request is sent and white stays white
     * instead of becoming a random color.
     */
    private DanmuNetConfig netConfig;

    /**
     * Written by loadDanmu on a pool thread and read by update on the main thread, hence the
     * concurrent map. The key is the item's exact time in ms.
     */
    public Map<Long, List<DanmakuItem>> danmuByTime = new ConcurrentHashMap<>();
    /**
     * The last playback time in ms given to request() or update(); update() measures its
     * incremental range from it.
     */
    private long currentTime = 0;
    private DanmakuDisplay player;
    /**
     * When false, request() fetches nothing and update() pauses and clears the player.
     */
    private boolean switchEnabled = true;
    /**
     * Assigned once in the constructor; request(), the fetch methods and addDanmu read its movie
     * fields each time they need them.
     */
    private final MovieConfig movieInfo;
    /**
     * Index into movieInfo.videoPathList of the path being tried; each online retry moves it
     * forward, and onDanmuConfigUpdateEvent resets it to 0.
     */
    private int videoPathIndex;
    /**
     * Sent text longer than this is cut, and updateDuration gets it as the reference length.
     */
    private int maxTextLength = 10;
    /**
     * Field initializers, including danmuRate 1 and the item pool, run before this body.
     * initDanmakuContext reads neither movieInfo nor netConfig, so it may run before they are
     * assigned.
     */
    public DanmuTimelinePresenter(DanmakuDisplay player) {
        EventBus.getDefault().register(this);
        this.player = player;
        initDanmakuContext();
        density = DisplayUtil.dpToPx(AppContext.getContext(),1);
        movieInfo = ((IDanmuManagerProvider) ProviderManager.getInstance().getProvider(IDanmuManagerProvider.class)).getConfig();
        netConfig = CacheManager.getInstance().get("app.config.danmu", DanmuNetConfig.class, null);
    }
    /**
     * Both kinds of list live here: third-party lists keyed by video path and server lists keyed
     * by currentDanmuKey(). In server-fetch mode the two keys coincide, so one entry serves as
     * both.
     */
    private Map<String, ArrayList<DanmuItem>> otherDanmuCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * The end of the server fetch window: the start plus movieInfo.fetchRange, 10 minutes by
     * default. Set on each request().
     */
    private long danmuEnd;
    /**
     * Concurrent because loadDanmu takes items on a pool thread while the main thread returns
     * them.
     */
    private ConcurrentLinkedQueue<DanmakuItem> itemPool = new ConcurrentLinkedQueue<>();
    private boolean destroyed = false;



    /**
     * The latch count must equal the number of requests request() just started. Every request
     * counts down once, when it succeeds or fails without a retry on the next path, and loadDanmu
     * runs on the pool thread after the last one. A count of zero or less starts nothing.
     */
    private void awaitLoaded(int listCount) {
        if (listCount <= 0) return;
        pendingLatch = new CountDownLatch(listCount);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadDanmu runs only when the wait ends normally; an interrupt skips it and
                    // leaves the buckets as they were.
                    pendingLatch.await();
                    loadDanmu();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * The third-party cache key. request() or onDanmuConfigUpdateEvent sets it to the first path,
     * and each online retry moves it to the path being tried.
     */
    private String currentVideoPath;

    /**
     * In server-fetch mode with a known video path, the server list is cached under that path.
     * Otherwise it is cached under movieKey.
     */
    private String currentDanmuKey(){
        if (netConfig!=null&&!TextUtils.isEmpty(currentVideoPath)&&netConfig.getServerFetch()){
            return currentVideoPath;
        }
        return movieInfo.movieKey;
    }
    /**
     * The pool is capped at 100 items; extra items are left for the garbage collector. Null is
     * ignored.
     */
    private void recycle(DanmakuItem item) {
        if (item != null && itemPool.size() < 100) {
            itemPool.offer(item);
        }
    }

    /**
     * Resets exactly the fields copyDanmu copies, so a pooled item carries nothing from its last
     * use. Keep both lists in step when DanmakuItem gains fields.
     */
    private DanmakuItem obtainItem() {
        DanmakuItem item = itemPool.poll();
        if (item == null) {
            item = new DanmakuItem();
        }else {
            item.id = 0;
            item.text = "";
            item.textSize = 0;
            item.textColor = 0;
            item.shadowColor = 0;
            item.enabled = true;
            item.position = 0;
            item.offset = 0;
            item.time = 0;
            item.level = 0;
            item.tag = null;
            item.active = true;
            item.progress = 0;
            item.isSelf = false;
        }
        return item;
    }

    /**
     * 初始化弹幕上下文配置
     */
    private void initDanmakuContext() {
        // With no player there is nothing to configure, so danmakuContext and parser stay null.
        if (player == null) {
            return;
        }
        // 最大显示
        HashMap<Integer, Integer> maxLines = new HashMap<Integer, Integer>();
        // Key 1 is the type that dispatchDanmu creates with createDanmaku(1), so this limit covers
        // every item this class adds until applySettings replaces the map.
        maxLines.put(1, 12); // 滚动弹幕最大显示12行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Overlap is forbidden for types 1 and 5; only type 1 is ever created here.
        overlappingEnablePair.put(1, false);
        overlappingEnablePair.put(5, false);

        danmakuContext = DanmakuContext.create();
        // applySettings later replaces the speed, the text scale and the line limit when the
        // config differs from the last applied values. Style, merging, bold, overlap and margin
        // stay as set here.
        danmakuContext.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(MovieConfig.danmakuSpeed)
                .setScaleTextSize(1.0f)
                .setDanmakuBold(false)
                .setMaximumLines(maxLines) //弹幕最多显示
                .preventOverlapping(overlappingEnablePair)//重叠弹幕规则
                .setDanmakuMargin(0);
        // Always true here, since the method returned above when player was null.
        if (player != null) {
            // Starts with an empty parser; all danmaku are added live through addDanmaku rather
            // than parsed up front.
            parser = parseLocalDanmu(null);
            player.setCallback(new RenderHandler.Callback() {

                @Override
                public void updateTimer(DrawTimer task) {
                    // The timer is stretched by interval*(rate-1) each frame. With a 16 ms
                    // interval and rate 2, t is 16, so danmaku time moves 32 ms per frame. Rate
                    // 0.5 gives -8. A non-positive interval is treated as 16 ms so the adjustment
                    // is never zero or reversed.
                    if (danmuRate!=1&&!task.paused){
                        long interval2 = task.lastInterval();
                        if (interval2<=0){
                            Log.d("DanmuRate","interval 容错处理");
                            interval2=16;
                        }
                        long t = (long) (interval2 * (danmuRate - 1f));
                        Log.d("DanmuRate","interval="+interval2+" danmakuRate="+danmuRate + " t="+t);
                        Log.d("DanmuRate","interval2="+task.lastInterval());
                        task.add(t);
                    }
                }
                @Override
                public void prepared() {
                    // The player starts as soon as its empty parser is prepared, before any
                    // danmaku exist; items arrive later through addDanmaku.
                    player.start();
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(DanmakuEntry latest) {

                }
            });
            // 传入解析器、弹幕上下文对象
            player.prepare(parser, danmakuContext);
            player.showFps(false);
            player.enableDrawingCache(true);
        }
    }

    /**
     * A null stream gives a parser whose parse() returns an empty list; a stream is read by the
     * default loader and passed to XmlDanmakuParser. This class only ever passes null.
     */
    private DanmakuParser parseLocalDanmu(InputStream inputStream) {
        DanmakuParser loader = null;
        if (inputStream == null) {
            loader = new DanmakuParser() {
                @Override
                protected DanmakuList parse() {
                    return new DanmakuList();
                }
            };
        }
        else {
            DanmakuLoader loader1 = DanmakuLoaderFactory.create(DanmakuLoaderFactory.DEFAULT_TAG);
            // On IllegalDataException the stack trace is printed and a parser is still built from
            // whatever data source the loader holds.
            try {
                loader1.load(inputStream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            loader = new XmlDanmakuParser();
            loader.load(loader1.getDataSource());
        }
        return loader;
    }

    /**
     * True only when movieInfo exists and has at least one path; it guards the get(0) in
     * request().
     */
    private boolean hasVideoPaths(){
        if (movieInfo!=null){
            ArrayList<String> videoPathList = movieInfo.videoPathList;
            if (videoPathList!=null&&!videoPathList.isEmpty()){
                return true;
            }
        }
        return false;
    }
    /**
     * The last values pushed by applySettings; comparing them with MovieConfig keeps unchanged
     * settings from being applied again.
     */
    private int lastTextLevel;
    private boolean lastLandscape;

    private float lastDensity = -1;


    /**
     * Turns both cached lists into pooled DanmakuItems in danmuByTime without touching the
     * network. It runs on a pool thread after the latch opens, or on request()'s thread through
     * loadCachedDanmu.
     */
    private void loadDanmu() {
        Log.d("DanmuPresenter","处理弹幕数据------");
        if (otherDanmuCache == null) return;
        // Rebuilds all buckets from scratch; items in the cleared lists are not returned to the
        // pool.
        danmuByTime.clear();
        ArrayList<DanmuItem> otherDanmuList = otherDanmuCache.get(currentVideoPath);
        if (otherDanmuList!=null){
            Log.d("DanmuPresenter","otherDanmuList size="+otherDanmuList.size());
            // maxTime only feeds the log line below.
            int maxTime = 0;

            for (DanmuItem danmu : otherDanmuList) {
                if (maxTime < danmu.getTime()) {
                    maxTime = danmu.getTime();
                }
                addDanmu(danmu);
            }
            Log.d("DanmuPresenter","otherDanmuList maxTime="+maxTime);
        }

        // In server-fetch mode currentDanmuKey() equals currentVideoPath, so this reads the same
        // list a second time. Its items are dropped by containsDanmu, because the same id lands in
        // the same time bucket.
        ArrayList<DanmuItem> localDanmuList = otherDanmuCache.get(currentDanmuKey());
        if (localDanmuList!=null){
            for (DanmuItem danmu : localDanmuList) {
                addDanmu(danmu);
            }
        }
        // Posted to the main thread because loadDanmu runs on a pool thread and onDanmuLoaded
        // drives the player through update().
        MainThread.getHandler().post(()->onDanmuLoaded());
    }
    private long lastShownTime = 0;
    /**
     * Turns a pooled DanmakuItem into a live player entry, then returns the item to the pool
     * unless it is the user's own.
     */
    private void dispatchDanmu(DanmakuItem data) {
        // A type 1 entry, the same type that the context's line and overlap limits are keyed by.
        DanmakuEntry item = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (item == null || player == null) {
            if (!data.isSelf) {
                recycle(data);
            }
            return;
        }

        item.text = data.text;
        item.padding = 5;
        // Priority 1 marks the user's own items, which also get a border in their text color
        // below.
        item.priority = (byte) (data.isSelf ? 1 : 0);
        item.isLive = true;
        // 强制时间跳跃检测
        long realTime = player.getCurrentTime();
        if (realTime <= lastShownTime) {
            realTime = lastShownTime + 50; // 保证跳跃
        }
        lastShownTime = realTime;

        item.setTime(realTime);
        item.textSize = data.textSize;
        item.textColor = data.textColor;
        item.textShadowColor = 0xFF444444;
        if (data.isSelf) {
            item.borderColor = data.textColor;
        }
        player.addDanmaku(item);
        // Self items are not recycled here; addDanmuItem recycles them after this returns.
        if (!data.isSelf){
            recycle(data);
        }
    }

    private int lastDanmakuLevel = -1;

    /**
     * request() always passes 0 for danmuStart, while danmuEnd comes from the last request(). The
     * whole answer lands in one cache entry, and each response, success or error, counts the latch
     * down once.
     */
    private void requestLocalDanmu(long danmuStart) {
        Log.d("DanmuPresenter","请求本地弹幕--- ");
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("movieId", movieInfo.movieId);
        requestParams.put("movieKey", movieInfo.movieKey);
        requestParams.put("danmuStart", danmuStart);
        requestParams.put("danmuEnd", danmuEnd);
        // exDanmuUrl is only built in server-fetch mode, by onDanmuConfigUpdateEvent.
        if (!TextUtils.isEmpty(exDanmuUrl))
            requestParams.put("exDanmuUrl",exDanmuUrl);
        ApiClient.getDanmuService()
                .getDanmuList(requestParams)
                .compose(RxTransformers.forList())
                .subscribe(new BaseSubscriber<ArrayList<DanmuItem>>() {
                    @Override
                    public boolean handleError(Throwable throwable) {
                        // An error still releases one latch count, so loadDanmu runs with whatever
                        // the other request brought.
                        if (pendingLatch != null) {
                            Log.d("DanmuPresenter","返回本地弹幕失败---");
                            pendingLatch.countDown();
                        }
                        return true;
                    }

                    @Override
                    public void handleSuccess(ArrayList<DanmuItem> danmuList) throws Throwable {
                        // The key is evaluated when the response arrives, not when the request was
                        // sent. A null list is not stored, but the latch is still counted down.
                        if (danmuList!=null)
                        otherDanmuCache.put(currentDanmuKey(),danmuList);
                        if (pendingLatch != null) {
                            Log.d("DanmuPresenter","返回本地弹幕---");
                            pendingLatch.countDown();
                        }
                    }
                });
    }


    /**
     * At least two configured colors are needed; otherwise white is returned. A malformed color
     * string throws from Color.parseColor, which addDanmu's catch turns into light gray.
     */
    private int randomColor(){
        if (netConfig!=null){
            ArrayList<String> colors = netConfig.getColorList();
            if (colors!=null&&colors.size()>1) {
                if (random == null) {
                    random = new Random();
                }
                int index = random.nextInt(colors.size());
                return Color.parseColor(colors.get(index));
            }
        }
        return Color.WHITE;
    }

    /**
     * Created on the first random color and reused after that.
     */
    private Random random;
    /**
     * Deduplicates by id only within the same millisecond bucket. Pure white is swapped for a
     * random configured color. Text size is 18 dp in pixels, since density is pixels per dp.
     */
    private void addDanmu(DanmuItem danmuItem) {
        // The item's time is both its bucket key and its own time.
        long milliseconds = danmuItem.getTime();
        // Position and color come from the parsed attrs string.
        DanmuAttrs danmuAttrs = DanmuAttrs.parse(danmuItem.getAttrs());
        List<DanmakuItem> danmakuList = danmuByTime.get(milliseconds);
        if (danmakuList == null) {
            danmakuList = new ArrayList<>();
        }
        if (containsDanmu(danmakuList, danmuItem)) return;
        DanmakuItem danmaku = obtainItem();
        danmaku.id = danmuItem.getId();
        danmaku.position = danmuAttrs.position;
        danmaku.text = danmuItem.getContent();
        danmaku.offset = 0.0F;
        int length = danmaku.text.length();
        // The display duration depends on the text length relative to maxTextLength and on
        // movieInfo.durationBase.
        danmaku.updateDuration(length,maxTextLength,movieInfo.durationBase);
        danmaku.time = milliseconds;
        try {
            danmaku.textColor = (Color.parseColor(danmuAttrs.color));
            if (danmaku.textColor == Color.WHITE){
                danmaku.textColor = randomColor();
            }
        } catch (Exception e) {
            e.printStackTrace();
            danmaku.textColor = 0xFFEBEBEB;
        }
        danmaku.shadowColor = 0xFF383838;
        danmaku.textSize = 18 * density;
        // Loaded items take movieInfo.itemEnabled; addDanmuItem does not set this field.
        danmaku.enabled = movieInfo.itemEnabled;
        danmakuList.add(danmaku);
        // The new bucket is stored only after an item is added, so a duplicate never leaves an
        // empty list in the map.
        danmuByTime.put(milliseconds, danmakuList);
    }


    private float lastSpeedFactor;
    /**
     * Runs on the main thread after loadDanmu. At time 0 nothing is dispatched here; the buckets
     * wait for update() to move forward.
     */
    private void onDanmuLoaded() {
        Log.d("DanmuPresenter","弹幕数据处理完成，缓存大小: " + danmuByTime.size());
        if (currentTime > 0){
            // The bucket at the current time is dispatched once, as after a seek.
            needsReload = true;
            update(currentTime);
        }
    }

    /**
     * Sets currentVideoPath first so the cache key written on success matches the lookup in
     * loadDanmu and request.
     */
    private void requestOnlineDanmu(String videoPath) {
        if (!videoPath.equals(currentVideoPath)){
            currentVideoPath = videoPath;
        }
        Log.d("DanmuPresenter","请求三方弹幕--- url="+videoPath);
        // Without a URL the request counts as finished at once, so the latch can still reach zero.
        if (netConfig==null||TextUtils.isEmpty(netConfig.getUrl())){
            if (pendingLatch != null) {
                Log.d("DanmuPresenter","没有网络配置，减少计数---");
                pendingLatch.countDown();
            }
            return;
        }
        // The video path is appended directly to the configured URL.
        String url = netConfig.getUrl()+videoPath;
        Log.d("DanmuPresenter","请求三方弹幕--- url+videoPath url="+url);
        HashMap<String, String> cacheHeaders = buildCacheHeaders(netConfig.getCacheTime());
        // Defaults to 10 seconds. A missing or non-numeric timeout value keeps that default.
        int timeout = 10;
        try {
            if (!TextUtils.isEmpty(netConfig.getTimeout())){
                timeout = Integer.parseInt(netConfig.getTimeout());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("DanmuPresenter","请求三方弹幕--- 超时时间秒="+timeout);
        ApiClient.getTimeoutService(timeout)
                .get(url,cacheHeaders,new HashMap<>())
                .compose(RxTransformers.forString())
                .subscribe(new BaseSubscriber<String>() {
                    @Override
                    public boolean handleError(Throwable throwable) {
                        super.handleError(throwable);
                        throwable.printStackTrace();
                        Log.d("DanmuPresenter","返回三方弹幕 fail---"+throwable.getMessage());
                        // On error, the next path in videoPathList is tried unless this was the
                        // last one. Only the attempt that starts no retry counts the latch down.
                        // The destroyed flag stops the chain after destroy().
                        if (!isLastVideo()){
                            videoPathIndex+=1;
                            if (!destroyed) {
                                requestOnlineDanmu(movieInfo.videoPathList.get(videoPathIndex));
                                return true;
                            }
                        }
                        if (pendingLatch != null) {
                            Log.d("DanmuPresenter","返回三方弹幕 fail---");
                            pendingLatch.countDown();
                        }
                        return true;
                    }

                    @Override
                    public void handleSuccess(String s) throws Throwable {
                        Log.d("DanmuPresenter","返回三方弹幕---onSuccess="+s);
                        // Stays true when the body is empty or formatData yields nothing; only a
                        // non-empty list is cached.
                        boolean noData = true;
                        if (!TextUtils.isEmpty(s)) {
                            OtherDanmuResp otherDanmuResp = new JsonHelper().fromJson(s, OtherDanmuResp.class);
                            List<DanmuItem> danmuItems = otherDanmuResp.formatData(netConfig);
                            Log.d("DanmuPresenter","返回三方弹幕---="+JsonHelper.getInstance().toJson(danmuItems));
                            if (danmuItems!=null&&!danmuItems.isEmpty()){
                                noData = false;
                                // The key is the videoPath argument of this call, so a later retry
                                // cannot change where this answer is stored.
                                otherDanmuCache.put(videoPath,(ArrayList<DanmuItem>) danmuItems);
                            }
                        }
                        // An empty body or an empty parsed list is handled like an error: move on
                        // to the next video path.
                        if (noData){
                            // On the last path the latch is released with nothing cached, so
                            // loadDanmu goes ahead without third-party data.
                            if (!isLastVideo()){
                                videoPathIndex+=1;
                                if (!destroyed) {
                                    requestOnlineDanmu(movieInfo.videoPathList.get(videoPathIndex));
                                    return;
                                }
                            }
                        }
                        if (pendingLatch != null) {
                            Log.d("DanmuPresenter","返回三方弹幕---");
                            pendingLatch.countDown();
                        }
                    }

                    @Override
                    public void onSubscribe(Subscription subscription) {
                        super.onSubscribe(subscription);
                        // Only the most recent online request is kept, so destroy() can cancel
                        // only that one.
                        DanmuTimelinePresenter.this.subscription = subscription;
                    }
                });
    }
    /**
     * Also true when the index is past the end. With an empty list, size-1 is -1, so it is true at
     * index 0.
     */
    private boolean isLastVideo() {
        Log.d("DanmuPresenter","mDanmuConfig.videoPathList="+JsonHelper.getInstance().toJson(movieInfo.videoPathList));
        if (videoPathIndex < movieInfo.videoPathList.size()-1) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Example: cacheTime 60 gives "max-age=60". Zero or negative gives OkHttp's FORCE_NETWORK
     * header, "no-cache".
     */
    private HashMap<String, String> buildCacheHeaders(int cacheTime) {
        HashMap<String, String> headers = new HashMap<>();
        if (cacheTime > 0) {
            headers.put("Cache-Control", "max-age=" + cacheTime);
        } else {
            headers.put("Cache-Control", CacheControl.FORCE_NETWORK.toString());
        }
        return headers;
    }

    private boolean isLandscape() {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        return AppContext.getResources().getConfiguration().orientation == 2;
    }
    /**
     * Each setting is pushed to the context only when it differs from the last applied value. The
     * sentinels are lastDensity -1 and lastDanmakuLevel -1, plus 0 and false for the others. They
     * make the first call apply unless the config still equals those defaults.
     */
    private void applySettings() {
        // Null only when the presenter was built without a player.
        if (danmakuContext == null) return;

        if (lastSpeedFactor != MovieConfig.danmakuSpeed){
            lastSpeedFactor = MovieConfig.danmakuSpeed;
            danmakuContext.setScrollSpeedFactor(lastSpeedFactor);
        }
        if (lastDensity != MovieConfig.danmakuDensity){
            lastDensity = MovieConfig.danmakuDensity;
            // MovieConfig.danmakuDensity is passed to the context as its transparency.
            danmakuContext.setDanmakuTransparency(lastDensity);
        }

        boolean landscape = isLandscape();
        if (lastTextLevel != MovieConfig.danmakuTextLevel || lastLandscape != landscape) {
            lastTextLevel = MovieConfig.danmakuTextLevel;
            lastLandscape = landscape;

            // Scale is 1 + 0.1 * size, and portrait subtracts 2 from the size, never below 0.
            // Example: danmakuTextLevel 5 gives 1.5 in landscape and 1.3 in portrait; level 1 in
            // portrait gives 1.0.
            float scale = 1.0f;
            float baseTextSize = MovieConfig.danmakuTextLevel;
            if (!landscape){
                baseTextSize = Math.max(baseTextSize - 2f,0);
            }
            scale+=0.1f*baseTextSize;
            danmakuContext.setScaleTextSize(scale);
        }

        if (lastDanmakuLevel != MovieConfig.danmakuLevel) {
            lastDanmakuLevel = MovieConfig.danmakuLevel;
            HashMap<Integer, Integer> maxLinesPair = new HashMap<>();

            // Float division, so danmakuLevel 5 gives rate 0.5. That means 1+11 = 12 lines and
            // 10+15 = 25 for the second value. Level 10 gives 23 and 40; level 0 gives 1 and 10.
            float rate = (float) lastDanmakuLevel/10;
            maxLinesPair.put(1, (int) (1f + 22f * rate));

            // 更新系统配置
            danmakuContext.setMaximumLines(maxLinesPair);
            danmakuContext.setMaximumVisibleSizeInScreen((int) (10f + 30f * rate));
        }
    }

    /**
     * Set by the seek event and turned into needsReload by the next update().
     */
    private boolean seekRequested;
    /**
     * When true, the next update() dispatches only the bucket at exactly the new time, even if the
     * time has not changed.
     */
    private boolean needsReload;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeekToEvent(SeekToEvent event) {
        // Only sets a flag; the next update() clears the screen and switches to single-timestamp
        // dispatch.
        seekRequested = true;
    }


    /**
     * A linear scan comparing ids; its cost grows with the number of items that share one
     * millisecond.
     */
    private boolean containsDanmu(List<DanmakuItem> danmakuList, DanmuItem newDanmu) {
        for (int i = 0; i < danmakuList.size(); i++) {
            if (danmakuList.get(i).id == newDanmu.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies every field that obtainItem resets. The copy goes to the player and back to the pool,
     * so the item in the bucket is never recycled.
     */
    private void copyDanmu(DanmakuItem from, DanmakuItem to) {
        to.id = from.id;
        to.text = from.text;
        to.textSize = from.textSize;
        to.textColor = from.textColor;
        to.shadowColor = from.shadowColor;
        to.enabled = from.enabled;
        to.position = from.position;
        to.offset = from.offset;
        to.time = from.time;
        to.level = from.level;
        to.tag = from.tag;
        to.active = from.active;
        to.progress = from.progress;
        to.isSelf = from.isSelf;

    }

    @Override
    public boolean getSwitch() {
        return switchEnabled;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDanmuConfigUpdateEvent(DanmuConfigUpdateEvent event) {
        // The paths are read from movieInfo, since the event carries no data.
        ArrayList<String> videoList = movieInfo.videoPathList;
        Log.d("DanmuPresenter","更新三方弹幕配置 ----------"+JsonHelper.getInstance().toJson(videoList));
        // Resets the retry index and points at the first path. In server-fetch mode all paths are
        // joined with commas, e.g. ["a","b"] gives "a,b", and sent as exDanmuUrl. An empty list
        // leaves the path and exDanmuUrl unchanged.
        videoPathIndex=0;
        if (videoList!=null&&!videoList.isEmpty()){
            currentVideoPath = videoList.get(0);
            if (netConfig!=null&&netConfig.getServerFetch()){
                int index=0;
                StringBuilder builder = new StringBuilder();
                for (String url : videoList) {
                    builder.append(url);
                    if (index<videoList.size()-1)
                        builder.append(",");
                    index++;
                }
                exDanmuUrl = builder.toString();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedUpPressedEvent(SpeedUpPressedEvent event) {
        Log.d("DanmuPresenter","onSpeedUpPressedEvent ... speed="+event.speed);
        // event.speed is stored as it comes, up to the cap, and the render callback reads it on
        // every frame.
        danmuRate = event.speed;
        // Capped at 4x; there is no lower bound, and a rate of 1 disables the timer adjustment.
        if (danmuRate>4.0f){
            danmuRate = 4.0f;
        }
    }

    /**
     * Multiplier for the danmaku clock, 1 by default, which leaves the timer untouched.
     */
    private float danmuRate = 1.0f;

    @Override
    public void pause() {
        // Pauses only a prepared, running player, so a second call does nothing.
        if (player ==null) return;
        if (player.isPrepared()&& !player.isPaused()) {
            Log.d("DanmuPresenter", "pause ...............");
            player.pause();
        }
    }


    /**
     * currentTime and danmuEnd are set before the early returns, so even a rejected call moves the
     * time used by the next update().
     */
    @Override
    public void request(long start) {
        Log.d("DanmuPresenter","弹幕请求 -------------- movieId="+(movieInfo.movieId)+" movieKey="+ movieInfo.movieKey);
        if (netConfig!=null) {
            Log.d("DanmuPresenter", "弹幕请求 -------------- server mode=" + netConfig.getServerFetch());
        }
        currentTime = start;
        danmuEnd = start+ movieInfo.fetchRange;
        // An empty movieKey or movieId -1 means there is no movie to fetch for; the switch being
        // off also stops here.
        if (TextUtils.isEmpty(movieInfo.movieKey)){
            return;
        }
        if(movieInfo.movieId==-1) return;
        if (!switchEnabled) return;
        // Before any config event the first video path is the current one.
        if (currentVideoPath == null && hasVideoPaths()) {
            currentVideoPath = movieInfo.videoPathList.get(0);
        }
        boolean fetchOther = false;
        // Third-party danmaku are fetched only when a net config exists, server-fetch is off,
        // video paths exist and nothing is cached for the current path.
        if (netConfig!=null&&!netConfig.getServerFetch()) {
            if (hasVideoPaths()) {
                ArrayList<DanmuItem> otherDanmu = otherDanmuCache.get(currentVideoPath);
                if (otherDanmu!=null&&!otherDanmu.isEmpty()){
                    Log.d("DanmuPresenter","缓存获取三方弹幕-----------");
                }else {
                    Log.d("DanmuPresenter","在线请求三方弹幕-----------");
                    fetchOther = true;
                }
            }
        }
        boolean fetchLocal = false;
        // The server list is fetched when nothing non-empty is cached under currentDanmuKey().
        // requestLocalDanmu caches even an empty answer, and that empty list is fetched again on
        // the next request().
        ArrayList<DanmuItem> localDanmu = otherDanmuCache.get(currentDanmuKey());
        if (localDanmu!=null&&!localDanmu.isEmpty()){
            Log.d("DanmuPresenter","缓存获取本地弹幕-----------");
        }else {
            Log.d("DanmuPresenter","在线请求本地弹幕-----------");
            fetchLocal = true;
        }
        // Example: with both lists missing the count is 2, so loadDanmu runs only after both
        // answers.
        int listCount = (fetchOther ? 1 : 0) + (fetchLocal ? 1 : 0);
        // With nothing to fetch, the cache is processed synchronously on the caller's thread
        // instead of on the pool. The latch is made before the requests that count it down start.
        if (listCount > 0){
            awaitLoaded(listCount);
        }else {
            loadCachedDanmu();
        }
        if (fetchOther) {
            requestOnlineDanmu(currentVideoPath);
        }
        if (fetchLocal) {
            requestLocalDanmu(0);
        }
    }

    @Override
    public void resume() {
        Log.d("DanmuPresenter", "resume ...............");
        // Does nothing until the player is prepared; show() is called with resume so a hidden view
        // comes back.
        if (player == null || !player.isPrepared()) {
            return;
        }
        if (player.isPaused()) {
            player.resume();
            player.show();
        }
    }

    /**
     * Runs loadDanmu on the calling thread; loadDanmu itself posts onDanmuLoaded to the main
     * thread.
     */
    private void loadCachedDanmu() {
        Log.d("DanmuPresenter","处理缓存弹幕数据------");
        loadDanmu();
    }

    @Override
    public void sendDanmaku(CharSequence content, int color) {
        // The random order 1..10 is used as the item's position.
        addDanmuItem(content, new Random().nextInt(10)+1, color);
    }

    /**
     * Builds one item for the user's own text and shows it at once through dispatchDanmu, without
     * waiting for update().
     */
    private void addDanmuItem(CharSequence content, int order, int color) {
        // Only String content is cut: 12 characters become the first 10 plus "…". Other
        // CharSequence types are kept whole.
        if (content.length()>maxTextLength){
            if (content instanceof String){
                content = ((String) content).substring(0,maxTextLength)+"…";
            }
        }
        long time = currentTime;
        // Placed 1 ms after the current time unless playback time is 0.
        long milliseconds = time +(time==0?0:1);
        List<DanmakuItem> danmakuList = danmuByTime.get(milliseconds);
        if (danmakuList == null) {
            danmakuList = new ArrayList<>();
        }
        DanmakuItem danmaku = obtainItem();
        danmaku.position = order;
        danmaku.text = content;
        danmaku.offset = 0.0F;
        int length = danmaku.text.length();
        danmaku.updateDuration(length,maxTextLength,movieInfo.durationBase);
        danmaku.time = milliseconds;
        danmaku.textColor = color;
        danmaku.shadowColor = 0xFF383838;
        danmaku.isSelf = true;
        danmaku.textSize = 18 * density;
        // Settings are applied before dispatch so the new item uses the current scale and line
        // limits.
        applySettings();
        dispatchDanmu(danmaku);
        recycle(danmaku);
    }

    @Override
    public void sendTaggedDanmaku(CharSequence content, int order, String tagName) {
        // tagName must be a color string accepted by Color.parseColor, since on a 200 response it
        // also becomes the local text color. Nothing is sent when movieKey is empty or movieId is
        // -1.
        if (!TextUtils.isEmpty(movieInfo.movieKey)) {
            // The attrs built from the color string give the serialized attrs sent to the server
            // and the position used for the local copy.
            DanmuAttrs danmuAttrs = new DanmuAttrs(tagName);
            Map<String, Object> params = new HashMap<>();
            int movieId = movieInfo.movieId;
            if (movieId==-1) return;
            params.put("movieId", movieId);
            params.put("movieKey", movieInfo.movieKey);
            params.put("danmuContent", content);
            params.put("danmuTime", order);
            params.put("danmuAttrs", danmuAttrs.serialize());
            params.put("movieEpisode", movieInfo.movieEpisode);
            params.put("movieName", movieInfo.movieName);
            Log.d("DanmuPresenter","movieEpisode="+movieInfo.movieEpisode);
            Log.d("DanmuPresenter","movieName="+movieInfo.movieName);
            Log.d("DanmuPresenter","danmuContent="+content);
            ApiClient.getDanmuService()
                    .sendDanmu(UrlUtil.toBody(params))
                    .compose(RxTransformers.forResponse())
                    .subscribe(new BaseSubscriber<BaseResponse<String>>() {
                        @Override
                        public boolean handleError(Throwable throwable) {
                            com.galvivo.views.widgets.ToastHelper.show("发送失败，请稍后重试！");
                            return super.handleError(throwable);
                        }

                        @Override
                        public void handleSuccess(BaseResponse<String> reponse) throws Throwable {
                            if (reponse.getCode() == 200) {
                                com.galvivo.views.widgets.ToastHelper.show("发送成功！");
                                // The local copy appears only after the server answers with code
                                // 200, and it takes its position from the attrs rather than from
                                // order.
                                addDanmuItem(content,danmuAttrs.position,Color.parseColor(tagName));
                            } else {
                                com.galvivo.views.widgets.ToastHelper.show(reponse.getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public void stop() {
        Log.d("DanmuPresenter", "stop ...............");
        // stop() keeps the EventBus registration, the buckets and the caches; only destroy()
        // releases them.
        if (player != null) {
            if (danmuByTime != null){
                Log.d("DanmuPresenter","清空当前选集的弹幕集合");
            }
            player.clearDanmakus();
            player.pause();
            player.hide();
        }
        // Resetting to 0 makes the next update() differ from currentTime, so it is never skipped.
        // The buckets are kept.
        currentTime = 0;
    }

    @Override
    public void setSwitch(boolean isOpen) {
        // Stored before the null check, so request() honours it even without a player.
        switchEnabled = isOpen;
        if (player == null) {
            return;
        }
        if (isOpen) {
            player.resume();
            player.show();
            // Turning danmaku back on with no buckets refetches from the current time.
            if (danmuByTime != null && danmuByTime.isEmpty()) {
                request(currentTime);
            }
        } else {
            player.pause();
            player.hide();
        }
    }

    @Override
    public void update(long time) {
        if (player ==null) return;
        // With the switch off, the screen is paused and cleared. A null player just returns.
        if (danmuByTime == null || player == null || !switchEnabled) {
            if (player == null || switchEnabled)
                return;
            player.pause();
            player.clearDanmakus();
            return;
        }

        // A paused player is resumed on every tick while the switch is on, so pause() lasts only
        // until the next update().
        if (player.isPaused()) {
            resume();
        }

        if (seekRequested) {
            seekRequested = false;
            needsReload = true;
            // 清除屏幕弹幕
            player.clearDanmakus();

        }
        // Example: currentTime 1000 and time 1016 give range 16, so buckets 1001..1016 are
        // dispatched in that order, oldest first. A backward jump gives range ≤ 0 and dispatches
        // nothing.
        long range = time - currentTime;
        if (currentTime == time && !needsReload) {
            // 时间未变，不刷新弹幕
            return;
        }
        // Set before dispatch, so a backward jump moves the incremental base without dispatching
        // anything.
        currentTime = time;

        // 应用弹幕设置
        applySettings();

        if (!needsReload) {
            // 普通增量更新，取 (上次时间, now] 间的弹幕
            for (int i = 0; i < range; i++) {
                List<DanmakuItem> danmakuList = danmuByTime.get(time - range + 1 + i);
                if (danmakuList == null || danmakuList.isEmpty()) continue;

                for (int j = 0, size = danmakuList.size(); j < size; j++) {
                    DanmakuItem src = danmakuList.get(j);
                    DanmakuItem copy = obtainItem(); // 从对象池获取
                    // Buckets are copied, never handed to the player, so they stay intact for
                    // replay after a seek.
                    copyDanmu(src, copy);
                    dispatchDanmu(copy);
                }
            }
        } else {
            // seek 后只取当前时间点的弹幕，之后恢复增量更新
            needsReload = false;
            // After a seek only the exact millisecond is read, so buckets between the old and new
            // times are skipped.
            List<DanmakuItem> danmakuList = danmuByTime.get(time);
            if (danmakuList == null || danmakuList.isEmpty()) return;


            for (int i = 0, size = danmakuList.size(); i < size; i++) {
                DanmakuItem src = danmakuList.get(i);
                DanmakuItem copy = obtainItem(); // 从对象池获取
                copyDanmu(src, copy);
                dispatchDanmu(copy);
            }
        }
    }


    @Override
    public void destroy() {
        // A second call returns here because player is already null, so EventBus is unregistered
        // only once.
        if (player == null) {
            return;
        }
        // Set first so an in-flight online request does not start a retry after release.
        destroyed = true;
        if (subscription != null){
            subscription.cancel();
            subscription = null;
            // The cancelled request never calls back, so its count is released here.
            if (pendingLatch != null) pendingLatch.countDown();
        }
        player.release();
        player = null;
        // Buckets and caches are dropped, so the presenter keeps no danmaku after release.
        if (danmuByTime != null) {
            danmuByTime.clear();
        }
        if (otherDanmuCache != null) {
            otherDanmuCache.clear();
        }
        itemPool.clear();
        Log.d("DanmuPresenter", "destroy .... ");
        EventBus.getDefault().unregister(this);
    }


    /**
     * The subscription of the most recent online request, set in onSubscribe and cancelled by
     * destroy(); the server request is never stored here.
     */
    private Subscription subscription;
}
