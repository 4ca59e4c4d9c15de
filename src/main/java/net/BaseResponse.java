/*
 * A generic envelope whose fields have only getters, so they are set by a deserialiser such as
 * Gson. RxTransformers unwraps it.
 */
package net;

/**
 * The server's answer: code 200 on success, a message, and the data.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
