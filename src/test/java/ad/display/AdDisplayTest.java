package ad.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.galvivo.MainTabActivity;
import com.galvivo.adv.ThirdAdvAdapter;
import com.galvivo.adv.model.AdvItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import admodel.AdGroup;
import app.glide.AppRequestOptions;
import app.glide.BitmapTarget;
import app.glide.GlideRequest;
import app.glide.GlideRequests;
import app.glide.StreamGifDecoder;
import backend.BackendServer;
import gif.GifDecodeOptions;

@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private String base;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(new File("stubs/backend/config.json"));
        base = backend.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", base).commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AdvItemModel item(int type, int source, String url) {
        AdvItemModel item = new AdvItemModel();
        item.setAdType(type);
        item.setAdSource(source);
        item.setAdUrl(url);
        return item;
    }

    @Test
    public void adImageFromTheServerLandsInTheView() throws Exception {
        ImageView view = new ImageView(app);
        view.setLayoutParams(new FrameLayout.LayoutParams(90, 160));
        AdImageLoader.load(view, "static/startup.png");
        await(() -> view.getDrawable() != null);
        AdImageLoader.load(view, "");
        assertNull(((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void glideHandsOutTheAppsRequestsAndTargets() throws Exception {
        GlideRequests requests = (GlideRequests) Glide.with(app);
        assertTrue(requests.load("x") instanceof GlideRequest);
        assertTrue(new AppRequestOptions().centerCrop().skipMemoryCache(true) instanceof AppRequestOptions);
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        requests.asBitmap().load(base + "static/startup.png").into(new BitmapTarget() {
            @Override
            public void onBitmapReady(Bitmap ready) {
                bitmap.set(ready);
            }
        });
        await(() -> bitmap.get() != null);
        assertEquals(90, bitmap.get().getWidth());
    }

    @Test
    public void gifDecoderClaimsGifStreamsOnlyWhenAskedTo() throws Exception {
        StreamGifDecoder decoder = new StreamGifDecoder(Glide.get(app).getRegistry().getImageHeaderParsers(),
                Glide.get(app).getArrayPool());
        byte[] gif = "GIF89a\u0001\u0000\u0001\u0000\u0000\u0000\u0000;".getBytes("ISO-8859-1");
        Options asked = new Options().set(GifDecodeOptions.DISABLE_DECODER, false);
        assertTrue(decoder.handles(new ByteArrayInputStream(gif), asked));
        assertEquals(false, decoder.handles(new ByteArrayInputStream(gif), new Options()));
        assertEquals(false, decoder.handles(new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}), asked));
    }

    @Test
    public void clicksOpenTheAdPageTheAppOrTheDownloadPage() {
        AdClickHandler.handleClick(app, item(0, 1, "https://example.org/ad"));
        assertEquals("https://example.org/ad", shadowOf(app).getNextStartedActivity().getDataString());

        app.getSharedPreferences("app_config", 0).edit()
                .putString("app.config.adv", "{\"downloadPageUrl\":\"static/download.html\"}").commit();
        AdClickHandler.handleClick(app, item(1, 1, "game.apk"));
        assertEquals(base + "static/download.html?downloadUrl=game.apk", shadowOf(app).getNextStartedActivity().getDataString());

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AdClickHandler.handleClick(activity, item(1, 1, "static/game.apk"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(base + "static/game.apk", opened.getDataString());
    }

    @Test
    public void downloadPageOpensOnTheServerWithTheAdUrlAsOneValue() {
        app.getSharedPreferences("app_config", 0).edit()
                .putString("app.config.adv", "{\"downloadPageUrl\":\"static/download.html\"}").commit();
        String apk = "https://cdn.example/g.apk?sig=ab&t=9";
        AdClickHandler.handleClick(app, item(1, 1, apk));
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        assertTrue(page.toString().startsWith(base + "static/download.html?"));
        assertEquals(apk, page.getQueryParameter("downloadUrl"));
    }

    @Test
    public void cachedAdGroupsComeBackWithTheirParents() {
        app.getSharedPreferences("app_config", 0).edit().putString("banner",
                "[{\"ads\":[{\"adSource\":1,\"adUrl\":\"a\"},{\"adSource\":1,\"adUrl\":\"b\"}]},{}]").commit();
        List<AdGroup> groups = AdLoader.loadAds("banner");
        assertEquals(2, groups.size());
        assertSame(groups.get(0), groups.get(0).getAds().get(1).getParentData());

        ShadowLog.clear();
        AdReporterHolder.getCallback().onGroupReport(groups.get(0));
        assertEquals("未实现广告上报", ShadowLog.getLogsForTag("Logger").get(0).msg);
    }

    @Test
    public void thirdPartyAdsGoToTheAdapterOfTheirSource() {
        FrameLayout place = new FrameLayout(app);
        assertNotNull(ThirdAdvAdapter.Companion.getInstance().createAdView(item(0, 1, "a"), place));
        assertNull(ThirdAdvAdapter.Companion.getInstance().createAdView(item(0, 9, "a"), place));
        ThirdAdvAdapter.Companion.getInstance().showAd(item(0, 1, "a"), place);
        assertEquals(1, place.getChildCount());
    }
}
