/*
 * Reduces Glide's CustomTarget callbacks to two hooks. A successful load and a failed load both
 * arrive at onBitmapReady, with null meaning failure, and clearing the request calls
 * onPlaceholderShown. The three Glide callbacks are final, so subclasses override only the hooks,
 * which do nothing by default.
 */
package app.glide;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**存储Bitmap
 */
public abstract class BitmapTarget extends CustomTarget<Bitmap> {

    @Override
    public final void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        onBitmapReady(resource);
    }

    @Override
    public final void onLoadFailed(@Nullable Drawable errorDrawable) {
        onBitmapReady(null);
    }

    @Override
    public final void onLoadCleared(@Nullable Drawable placeholder) {
        onPlaceholderShown();
    }

    public void onPlaceholderShown() {
    }

    public void onBitmapReady(@Nullable Bitmap bitmap) {
    }
}
