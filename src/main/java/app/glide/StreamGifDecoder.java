/*
 * Decodes GIF streams for Glide into GifDrawable resources. handles() uses a decode option and the
 * stream header to decide whether this decoder applies. decode() then reads the whole stream into
 * memory, builds a GifDrawable from the bytes and wraps it as a GifDrawableResource, whose size is
 * reported to Glide.
 */
package app.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import gif.GifDecodeOptions;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {

    private final List<ImageHeaderParser> parsers;
    private final ArrayPool arrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options)
            throws IOException {
        Boolean disableStreamDecoder = options.get(GifDecodeOptions.DISABLE_DECODER);
        // The decoder is used only when DISABLE_DECODER is present and false. An unset option
        // yields null, and the method returns false before the header is read. Otherwise the
        // header parsers must identify the stream as a GIF.
        return disableStreamDecoder != null && !disableStreamDecoder
                && ImageHeaderParserUtils.getType(parsers, source, arrayPool)
                == ImageHeaderParser.ImageType.GIF;
    }

    @Override
    public Resource<GifDrawable> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        // The requested width and height are not used, so the GIF is decoded at its own size. A
        // read failure returns null instead of throwing.
        byte[] data = readStream(source);
        if (data == null) {
            return null;
        }
        GifDrawable gifDrawable = new GifDrawable(data);
        return new GifDrawableResource(gifDrawable);
    }


    private static byte[] readStream(InputStream is) {
        // Bytes are copied at most 16 KB per read until read returns -1. With full reads, a
        // 40,000-byte stream takes three reads: 16384, 16384 and 7232.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(16384);
        byte[] buffer = new byte[16384];
        try {
            int len;
            while ((len = is.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
            }
            byteStream.flush();
        } catch (IOException e) {
            // The warning is logged only when this tag is loggable at WARN; either way the caller
            // receives null.
            if (Log.isLoggable("MyStreamGifDecoder", Log.WARN)) {
                Log.w("MyStreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return byteStream.toByteArray();
    }
}
