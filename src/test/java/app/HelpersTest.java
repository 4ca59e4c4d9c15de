/*
 * Robolectric tests of small helpers: skinned drawables, visibility setters, guide counters stored
 * in app_prefs, volume clamping, easing curves, particle spawn points and file name helpers. The
 * skin test writes into app_config and so changes what SkinManager returns later in the same test.
 */
package app;

import static app.drawable.DrawableFactoryKt.blendColors;
import static app.drawable.DrawableFactoryKt.createCardBackground;
import static app.drawable.DrawableFactoryKt.getGradientOrientation;
import static app.drawable.DrawableFactoryKt.setGradientBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;

import com.lxf.djyqljyxyx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.anim.easing.CubicEasing;
import app.audio.VolumeHelper;
import app.config.GuideConfig;
import app.particle.Particle;
import app.particle.ParticleConfig;
import app.util.FileUtils;
import app.util.NetUtils;
import app.view.ViewUtilsKt;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void skinnedDrawablesTakeTheSkinOverTheResources() {
        GradientDrawable card = (GradientDrawable) createCardBackground();
        assertEquals(app.getColor(R.color.skin_detail_card_bg_color), card.getColor().getDefaultColor());
        // Without a skin the card uses its resource colour and a 4 dp corner radius, converted by
        // the display density.
        assertEquals(4 * app.getResources().getDisplayMetrics().density, card.getCornerRadius(), 0.01);

        app.getSharedPreferences("app_config", 0).edit().putString("app.config.skin",
                "{\"colors\":{\"skin_detail_card_bg_color\":\"#FF102030\",\"skin_mine_vip_bg_gradient_end\":\"#FF00FF00\"},"
                        + "\"strings\":{\"dp_2\":\"left_to_right\"},\"gradients\":[\"dp_4\"]}").commit();
        // The skin is read again on each lookup, so the written colour applies at once.
        assertEquals(0xFF102030, ((GradientDrawable) createCardBackground()).getColor().getDefaultColor());
        // dp_2 is named in the skin's strings as left_to_right; dp_6 is not, so it falls back to
        // TOP_BOTTOM.
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, getGradientOrientation(R.dimen.dp_2));
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, getGradientOrientation(R.dimen.dp_6));

        View view = new View(app);
        setGradientBackground(view, R.dimen.dp_4, R.color.color_ff999999, R.dimen.dp_2,
                R.color.skin_mine_vip_bg_gradient_start, R.color.skin_mine_vip_bg_gradient_end);
        GradientDrawable gradient = (GradientDrawable) view.getBackground();
        // The skinned end colour replaces the resource end colour at index 1.
        assertEquals(0xFF00FF00, gradient.getColors()[1]);
        // Weight 0.25 goes to the first colour: red 255 × 0.25 = 63.75 becomes 0x3F and blue 255 ×
        // 0.75 = 191.25 becomes 0xBF, both truncated, with alpha FF.
        assertEquals(0xFF3F00BF, blendColors(0xFF0000, 0x0000FF, 0.25f));
    }

    @Test
    public void viewHelpersSetVisibility() {
        View view = new View(app);
        ViewUtilsKt.setVisibleOrGone(view, false);
        assertEquals(View.GONE, view.getVisibility());
        ViewUtilsKt.setVisibleOrInvisible(view, false);
        assertEquals(View.INVISIBLE, view.getVisibility());
        ViewUtilsKt.setVisibleOrGone(view, true);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void guideShownCountsAreKeptAsOneJsonList() {
        GuideConfig.recordShown("home");
        // The second record for "home" returns a count of 2, and "play" adds a second entry to the
        // one stored list.
        assertEquals(2, GuideConfig.recordShown("home").count);
        GuideConfig.recordShown("play");
        assertEquals(2, GuideConfig.loadConfigs().size());
        assertTrue(app.getSharedPreferences("app_prefs", 0).getString("GuideConfigData", "").startsWith("[{\"type\":\"home\",\"count\":2"));
    }

    @Test
    public void smallHelpers() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        VolumeHelper.setVolume(app, -3);
        // Volume is clamped to the range 0 through the stream maximum.
        assertEquals(0, VolumeHelper.getVolume(app));
        VolumeHelper.setVolume(app, max + 5);
        assertEquals(max, VolumeHelper.getVolume(app));

        CubicEasing easing = new CubicEasing();
        // With arguments time, start, change and duration, easeOut at the full duration gives 10 +
        // 20 = 30 and at time 0 gives the start, while easeInOut at half time gives the midpoint
        // 20.
        assertEquals(30, easing.easeOut(2, 10, 20, 2), 1e-9);
        assertEquals(10, easing.easeOut(0, 10, 20, 2), 1e-9);
        assertEquals(20, easing.easeInOut(1, 10, 20, 2), 1e-9);

        FrameLayout view = new FrameLayout(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        Particle particle = new Particle(view, new ParticleConfig(3, 0xFFFF0000, new Point(0, 0), 1f, 4));
        Point spawn = particle.randomPoint(view);
        // A 100 × 60 view centres at (50, 30); every spawn point must lie within 50 px of it.
        assertTrue(Math.hypot(spawn.x - 50, spawn.y - 30) <= 50);

        // The extension keeps its dot and is empty when the name has none.
        assertEquals(".png", FileUtils.getExtension("https://h/a/logo.png"));
        assertEquals("", FileUtils.getExtension("https://h/a/logo"));
        assertEquals("movie", NetUtils.getFileNameWithoutExt("/sdcard/movie.mp4"));
    }
}
