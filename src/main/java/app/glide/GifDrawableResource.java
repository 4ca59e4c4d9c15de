/*
 * Wraps a GifDrawable as a Glide resource so the GIF decoder's output can be sized, prepared and
 * released by Glide.
 */
package app.glide;

import com.bumptech.glide.load.resource.drawable.DrawableResource;

import androidx.annotation.NonNull;

import pl.droidsonroids.gif.GifDrawable;

public class GifDrawableResource extends DrawableResource<GifDrawable> {
    public GifDrawableResource(GifDrawable drawable) {
        super(drawable);
    }

    @NonNull
    @Override
    public Class<GifDrawable> getResourceClass() {
        return GifDrawable.class;
    }

    @Override
    public int getSize() {

        // The reported size is one frame's bytes times the frame count; for example, 40,000 bytes
        // per frame and 10 frames report 400,000 bytes.
        return drawable.getFrameByteCount() * drawable.getNumberOfFrames();
    }

    @Override
    public void initialize() {
        // prepareToDraw runs on the first frame before first display.
        drawable.seekToFrameAndGet(0).prepareToDraw();
    }

    @Override
    public void recycle() {
        // Playback is stopped before recycle releases the drawable's frame data.
        drawable.stop();
        drawable.recycle();
    }
}
