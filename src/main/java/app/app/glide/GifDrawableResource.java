package app.glide;

import resource.DrawableResource;

import androidx.annotation.NonNull;

import pl.droidsonroids.gif.GifDrawable;

public class GifDrawableResource extends DrawableResource<GifDrawable> {
    public GifDrawableResource(GifDrawable drawable) {
        super(drawable);
    }

    @NonNull
    @Override
    public Class<GifDrawable> OooO0O0() {
        return GifDrawable.class;
    }

    @Override
    public int getSize() {

        // Glide uses getSize for cache size accounting, so this product must be in the same unit
        // as other resources' sizes.
        return drawable.OooO0o0() * drawable.OooO0o();
    }

    @Override
    public void initialize() {
        // prepareToDraw runs on the result of OooOO0O(0) before first display.
        drawable.OooOO0O(0).prepareToDraw();
    }

    @Override
    public void OooO00o() {
        drawable.stop();
        drawable.OooO0oo();
    }
}
