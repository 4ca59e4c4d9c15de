/*
 * Carries a chat failure's text, which ChatEvents passes on to listeners.
 */
package com.galvivo.plugin.chat;

/**
 * A chat failure with its message.
 */
public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
