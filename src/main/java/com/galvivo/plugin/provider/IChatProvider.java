/*
 * Lets the chat client get its server address and the user's token.
 */
package com.galvivo.plugin.provider;

/**
 * Gives the chat client its server and the user's token.
 */
public interface IChatProvider {
    /** Where the chat server is. */
    class Configuration {
        public String socketUrl;
    }

    Configuration getConfiguration();

    String getToken();
}
