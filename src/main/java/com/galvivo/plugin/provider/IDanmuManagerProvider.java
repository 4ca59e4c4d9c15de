/*
 * Lets the danmaku timeline get the movie now playing.
 */
package com.galvivo.plugin.provider;

import config.MovieConfig;

/**
 * Gives the danmaku timeline the movie that plays.
 */
public interface IDanmuManagerProvider {
    MovieConfig getConfig();
}
