/*
 * Loads an ad image URL into an ImageView through the app's shared Glide options holder, and
 * clears the view when the resolved URL is empty.
 */
package ad.display;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.net.URLDecoder;

import app.glide.OptionsHolder;

import net.UrlUtil;

public class AdImageLoader {
    public static void load(ImageView view, String url) {
        String nativeAdUrl = UrlUtil.resolve(url);
        if (TextUtils.isEmpty(nativeAdUrl)) {
            view.setImageBitmap(null);
            return;
        }
        // The resolved URL is percent-decoded before loading, so "%2F" becomes "/", and URLDecoder
        // also turns "+" into a space.
        nativeAdUrl = URLDecoder.decode(nativeAdUrl);

        // Memory caching is skipped and only the source data is kept on disk, so each display
        // decodes again from the cached download.
        OptionsHolder.getOptions().loadImage(
                view.getContext(),
                view,
                nativeAdUrl,
                new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .set(gif.GifDecodeOptions.DISABLE_DECODER, Boolean.FALSE)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.DATA));
    }
}
