/*
 * Stand-in for the ad network's ad source adapter (ad service, not rebuilt): each view is the
 * plain placeholder (solid colour, the word AD) of BaseAdManager.
 */
package admanager;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvivo.adv.model.AdvItemModel;

import adsource.AdSourceAdapter;

public class CsjAdSourceAdapter implements AdSourceAdapter {
    public static final int SOURCE = 1;

    @Override
    public int getAdSource() {
        return SOURCE;
    }

    @Override
    public View createAdView(AdvItemModel itemModel, ViewGroup placeLayout) {
        TextView view = new TextView(placeLayout.getContext());
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF3949AB);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public View createNativeAdView(AdvItemModel itemModel, ViewGroup placeLayout) {
        return createAdView(itemModel, placeLayout);
    }

    @Override
    public View createBannerAdView(AdvItemModel itemModel, ViewGroup placeLayout) {
        return createAdView(itemModel, placeLayout);
    }

    @Override
    public void showAd(AdvItemModel itemModel, ViewGroup placeLayout) {
        placeLayout.addView(createAdView(itemModel, placeLayout));
    }
}
