/*
 * Loads the URL through Glide for the given context, applies the request options and sets the
 * result into the view; each call builds a new request.
 */
package app.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image URL into a view through Glide with the given options.
 */
public class LoaderOptions {
    public void loadImage(Context context, ImageView view, String url, RequestOptions options) {
        Glide.with(context).load(url).apply(options).into(view);
    }
}
