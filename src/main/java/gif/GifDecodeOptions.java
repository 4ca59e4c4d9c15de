/*
 * Holds one Glide option. Option.memory keeps it out of disk cache keys, so setting it on a
 * request does not change cached entries.
 */
package gif;

import com.bumptech.glide.load.Option;

/**
 * Glide options of the GIF stream decoder. With no value set the decoder leaves the stream alone;
 * set to false, it decodes GIFs.
 */
public final class GifDecodeOptions {
    public static final Option<Boolean> DISABLE_DECODER = Option.memory("app.glide.gif.DisableStreamDecoder");
}
