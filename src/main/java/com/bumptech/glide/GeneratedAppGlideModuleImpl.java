/*
 * Configures Glide for the app. Decoding from an InputStream to a GifDrawable goes through
 * StreamGifDecoder, which gets the registry's header parsers and Glide's array pool. Manifest
 * module lookup is off and no modules are excluded. The request manager factory makes every
 * request manager a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import app.glide.GlideRequests;
import app.glide.StreamGifDecoder;
import pl.droidsonroids.gif.GifDrawable;

/**
 * The app's Glide module, found by Glide under this name: its request managers are GlideRequests,
 * and GIF streams decode to GifDrawable through StreamGifDecoder.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The context is not used.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Prepend puts this decoder ahead of decoders already registered for the same types, so
        // Glide tries it first for GIF streams.
        registry.prepend(InputStream.class, GifDrawable.class,
                new StreamGifDecoder(registry.getImageHeaderParsers(), glide.getArrayPool()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every manager Glide builds comes from here, so managers handed out by Glide are
        // GlideRequests instances.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
