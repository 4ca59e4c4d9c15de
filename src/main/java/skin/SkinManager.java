/*
 * Each lookup reloads the skin from CacheManager, falling back to an empty Skin, and keys it by
 * the resource's entry name. Example: with colours {"skin_detail_card_bg_color":"#FF102030"},
 * getColor on that colour resource returns 0xFF102030, while any other colour comes from the
 * context.
 */
package skin;

import android.content.Context;
import android.graphics.Color;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.drawable.AppContext;
import config.CacheManager;

/**
 * The app skin from the remote config ("app.config.skin"): colours, strings and gradient switches
 * by resource name. What the skin does not name comes from the resources.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    /**
     * Empty defaults make a skin that names nothing behave like no skin.
     */
    private static class Skin {
        Map<String, String> colors = Collections.emptyMap();
        Map<String, String> strings = Collections.emptyMap();
        List<String> gradients = Collections.emptyList();
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    private Skin skin() {
        return CacheManager.getInstance().getObject("app.config.skin", Skin.class, new Skin());
    }

    private static String name(int res) {
        return AppContext.getResources().getResourceEntryName(res);
    }

    public int getColor(Context context, int colorRes) {
        String color = skin().colors.get(name(colorRes));
        return color != null ? Color.parseColor(color) : context.getColor(colorRes);
    }

    public String getString(int key) {
        // Null when the skin has no string of that name; unlike getColor there is no resource
        // fallback.
        return skin().strings.get(name(key));
    }

    public boolean hasGradient(int key) {
        return skin().gradients.contains(name(key));
    }
}
