/*
 * Tests the danmaku pieces from parsing up to the player screen against a local BackendServer.
 * setUp copies the stub's "app.config.danmu" entry into "app_config". The XML parser is checked on
 * plain and motion items, and the live overlay on chat lines, length cutting, the switch and
 * orientation. The timeline presenter is checked on sending, loading and dispatching by playback
 * position, and on retrying a failed path. The player screen is checked on pausing and showing
 * items as the video position moves. Several tests wait on the presenter's completion log line
 * through loaded, and await alternates 20 ms of looper time with real sleeps.
 */
package danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import com.galvivo.module.player.HorizontalPlayerActivity;
import com.galvivo.plugin.provider.IDanmuManagerProvider;
import com.google.gson.JsonParser;
import com.lxf.djyqljyxyx.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.BackendServer;
import config.MovieConfig;
import danmaku.parser.XmlDanmakuParser;
import danmaku.presenter.ChatMessageEvent;
import danmaku.presenter.DanmuConfigUpdateEvent;
import danmaku.presenter.DanmuPresenter;
import danmaku.presenter.DanmuTimelinePresenter;
import entity.DanmakuEntry;
import event.SeekToEvent;
import loader.DanmakuLoader;
import loaderfactory.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import model.Danmaku;
import model.DanmakuClock;
import model.Displayer;
import model.MotionDanmaku;
import provider.ProviderManager;
import view.DanmakuView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DanmakuTest {
    private static final String PATH = "/sdcard/Movies/demo.mp4";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        File config = new File("stubs/backend/config.json");
        backend = new BackendServer(config);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", backend.start()).commit();
        // The entry is stored as its JSON text, so the presenters read the same danmu settings the
        // backend stub holds.
        String danmu = JsonParser.parseString(new String(Files.readAllBytes(config.toPath())))
                .getAsJsonObject().getAsJsonObject("config").get("app.config.danmu").toString();
        app.getSharedPreferences("app_config", 0).edit().putString("app.config.danmu", danmu).commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean loaded() {
        // ShadowLog keeps the log lines, so this only turns true once the presenter has logged the
        // line starting with this prefix.
        return ShadowLog.getLogsForTag("DanmuPresenter").stream().anyMatch(l -> l.msg.startsWith("弹幕数据处理完成"));
    }

    private static List<String> texts(DanmakuView view) {
        return view.getDanmakus().stream().map(d -> String.valueOf(d.text)).collect(Collectors.toList());
    }

    private static XmlDanmakuParser parser(String xml) throws Exception {
        // The loader reads the XML as UTF-8 bytes, and the parser takes its data source, a fresh
        // context and clock, and a display of 1364 by 876 at density 2.
        DanmakuLoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.DEFAULT_TAG);
        loader.load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        XmlDanmakuParser parser = new XmlDanmakuParser();
        parser.load(loader.getDataSource());
        parser.setConfig(DanmakuContext.create(), new DanmakuClock());
        parser.setDisplayer(new Displayer() {
            public int getDisplayWidth() {
                return 1364;
            }

            public int getDisplayHeight() {
                return 876;
            }

            public float getDensity() {
                return 2f;
            }
        });
        return parser;
    }

    @Test
    public void xmlParserReadsItemsAndMotion() throws Exception {
        // In p="1.5,1,25,16777215" the 1.5 s time gives 1500 ms, type 1 and size 25, scaled to 25
        // × 1.4; color 16777215 (0xFFFFFF) is expected back opaque as 0xFFFFFFFF.
        List<DanmakuEntry> items = parser("<i><d p=\"1.5,1,25,16777215\">hi</d>"
                + "<d p=\"2,7,25,255\">[\"0.5\",\"0.5\",\"1-0\",\"4.5\",\"move\",\"0\",\"0\",\"0.1\",\"0.2\",\"1000\",\"0\",\"true\",\"0\",\"0\",\"M10,20L30,40\"]</d></i>")
                .getDanmakus().items();
        assertEquals(2, items.size());
        Danmaku hi = (Danmaku) items.get(0);
        assertEquals(1500, hi.getTime());
        assertEquals(1, hi.getType());
        assertEquals(0xFFFFFFFF, hi.textColor);
        assertEquals("hi", hi.text);
        assertEquals(25 * 1.4f, hi.textSize, 0.001);
        MotionDanmaku move = (MotionDanmaku) items.get(1);
        assertEquals("move", move.text);
        // Type 7 is read as a motion item: the begin x of 0.5 comes out as 682, half of the 1364
        // width, and the "1-0" alpha pair comes out as 255 and 0.
        assertEquals(682, move.beginX, 0.01);
        assertEquals(255, move.beginAlpha);
        assertEquals(0, move.endAlpha);
        assertTrue(move.easeOut);
        assertEquals(60, move.linePath[1][0], 0.01);
        // Truncated XML yields no danmaku list at all, and not an empty one.
        assertNull(parser("<i><d p=").getDanmakus());
    }

    @Test
    public void liveOverlayShowsChatLinesInLandscapeWithTheSwitchOn() throws Exception {
        DanmakuView view = new DanmakuView(app, null);
        DanmuPresenter presenter = new DanmuPresenter(view);
        ShadowLooper.idleMainLooper();
        // The view becomes prepared only after the presenter's posted setup runs on the main
        // looper.
        assertTrue(view.isPrepared());
        EventBus.getDefault().post(new ChatMessageEvent("hello"));
        presenter.sendDanmaku("abcdefghijklmnopqrstuvwxyz", 0xFFFF0000);
        // The 26 letters are cut to the first 20 plus an ellipsis, and a posted chat line shows at
        // text size 16.
        assertEquals(List.of("hello", "abcdefghijklmnopqrst…"), texts(view));
        assertEquals(16, view.getDanmakus().get(0).textSize, 0.01);

        // Switching off pauses the view and clears it; after switching back on, a portrait
        // configuration still keeps lines off, as the class runs in landscape.
        presenter.setSwitch(false);
        EventBus.getDefault().post(new ChatMessageEvent("hidden"));
        assertTrue(view.isPaused());
        assertEquals(0, view.getDanmakus().size());
        presenter.setSwitch(true);
        RuntimeEnvironment.setQualifiers("port");
        EventBus.getDefault().post(new ChatMessageEvent("portrait"));
        assertEquals(0, view.getDanmakus().size());
        presenter.stop();
        // stop() hides the view and destroy() leaves it unprepared.
        assertEquals(View.INVISIBLE, view.getVisibility());
        presenter.destroy();
        assertTrue(!view.isPrepared());
    }

    @Test
    public void timelineLoadsSendsAndDispatchesAsPlaybackPasses() throws Exception {
        MovieConfig movie = new MovieConfig();
        movie.movieKey = "demo";
        movie.movieId = 7;
        movie.videoPathList.add(PATH);
        // The registered provider hands every presenter this movie, with key "demo", id 7 and one
        // video path.
        ProviderManager.getInstance().register(IDanmuManagerProvider.class, () -> movie);
        DanmakuView view = new DanmakuView(app, null);
        DanmuTimelinePresenter sender = new DanmuTimelinePresenter(view);
        // The time is in milliseconds, so "mine" sits at 1500; the backend then fails one
        // /danmu/send request, so the second send toasts the failure.
        sender.sendTaggedDanmaku("mine", 1500, "#E57373");
        await(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        backend.fail("/danmu/send", 1);
        sender.sendTaggedDanmaku("lost", 1600, "#E57373");
        await(() -> "发送失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        sender.destroy();

        view = new DanmakuView(app, null);
        DanmuTimelinePresenter timeline = new DanmuTimelinePresenter(view);
        EventBus.getDefault().post(new DanmuConfigUpdateEvent());
        timeline.request(0);
        // The server list plus the sent item give three entries in danmuByTime, which is keyed by
        // time, with "opening" at 1000.
        await(() -> timeline.danmuByTime.size() == 3);
        timeline.update(900);
        assertEquals(List.of(), texts(view));
        // Each update shows the entries whose time has passed: nothing at 900, and at 2600 all
        // three in time order.
        timeline.update(1100);
        timeline.update(2600);
        assertEquals(List.of("opening", "mine", "nice scene"), texts(view));

        // After a seek event the view is cleared and dispatch starts over, so update(1000) shows
        // "opening" alone and 1500 adds "mine".
        EventBus.getDefault().post(new SeekToEvent());
        timeline.update(1000);
        assertEquals(List.of("opening"), texts(view));
        timeline.update(1500);
        assertEquals(List.of("opening", "mine"), texts(view));
        timeline.destroy();
    }

    @Test
    public void aFailedPathRetriesTheNextOneAndDestroyReleasesTheWait() throws Exception {
        MovieConfig movie = new MovieConfig();
        movie.movieKey = "demo";
        movie.movieId = 7;
        // The missing file comes first, so loading must move on to the next path and still fill
        // danmuByTime.
        movie.videoPathList.add("/sdcard/Movies/missing.mp4");
        movie.videoPathList.add(PATH);
        ProviderManager.getInstance().register(IDanmuManagerProvider.class, () -> movie);
        DanmuTimelinePresenter timeline = new DanmuTimelinePresenter(new DanmakuView(app, null));
        timeline.request(0);
        Thread.sleep(500); // the failure and the server list are both in before the main thread takes them
        await(DanmakuTest::loaded);
        assertTrue(timeline.danmuByTime.containsKey(1000L));
        timeline.destroy();

        // Clearing the log makes loaded() wait for the new presenter; destroying right after
        // request must still reach the completion log, so a pending wait ends on destroy.
        ShadowLog.reset();
        DanmuTimelinePresenter closed = new DanmuTimelinePresenter(new DanmakuView(app, null));
        closed.request(0);
        closed.destroy();
        await(DanmakuTest::loaded);
    }

    @Test
    public void pausedPlayerScreenStaysPausedUntilResumed() throws Exception {
        Intent intent = new Intent(app, HorizontalPlayerActivity.class).putExtra("title", "demo").putExtra("path", PATH);
        ActivityController<HorizontalPlayerActivity> screen = Robolectric.buildActivity(HorizontalPlayerActivity.class, intent).setup();
        DanmakuView timeline = screen.get().findViewById(R.id.danmaku_timeline);
        await(DanmakuTest::loaded);
        screen.pause();
        // After pause, 300 ms of looper time must leave the timeline paused; after resume, a seek
        // to 1200 must show "opening" again.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(timeline.isPaused());
        screen.resume();
        ((VideoView) screen.get().findViewById(R.id.video_view)).seekTo(1200);
        await(() -> texts(timeline).contains("opening"));
    }

    @Test
    public void playerScreenShowsTheMoviesDanmakuAsThePositionMoves() throws Exception {
        Intent intent = new Intent(app, HorizontalPlayerActivity.class).putExtra("title", "demo").putExtra("path", PATH);
        HorizontalPlayerActivity player = Robolectric.buildActivity(HorizontalPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        DanmakuView timeline = player.findViewById(R.id.danmaku_timeline);
        // The player passes the "path" extra on to the VideoView.
        assertEquals(PATH, org.robolectric.Shadows.shadowOf(video).getVideoPath());
        await(DanmakuTest::loaded);
        // Seeking to 1200 passes the 1000 entry, and 2600 passes "nice scene".
        video.seekTo(1200);
        await(() -> texts(timeline).contains("opening"));
        video.seekTo(2600);
        await(() -> texts(timeline).contains("nice scene"));
    }
}
