/*
 * Gives the chat client the server settings read from the cached remote config and the token from
 * TokenManager.
 */
package com.galvivo.plugin.chat;

import com.galvivo.plugin.provider.IChatProvider;

import config.CacheManager;
import token.TokenManager;

/**
 * The app's chat provider: the chat server from the remote config ("app.config.chat") and the
 * session token the start obtained.
 */
public class ChatProvider implements IChatProvider {
    @Override
    public Configuration getConfiguration() {
        // With nothing cached, a new Configuration is returned, whose socketUrl is null.
        return CacheManager.getInstance().getObject("app.config.chat", Configuration.class, new Configuration());
    }

    @Override
    public String getToken() {
        return TokenManager.getInstance().getToken();
    }
}
