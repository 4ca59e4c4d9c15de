/*
 * Holds one backend answer as plain public fields: a numeric code, a message and a string map of
 * data.
 */
package com.base.model.proto;

import java.util.Map;

/**
 * Results of the backend's API.
 */
public final class ApiResultProto {
    /**
     * One answer: code 200 is success, with its data.
     */
    public static final class ApiResult {
        public int code;
        public String msg;
        public Map<String, String> data;
    }
}
