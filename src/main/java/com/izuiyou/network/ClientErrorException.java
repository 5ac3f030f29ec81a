/*
 * Unchecked, so it passes through callers and reactive chains without being declared. The code and
 * data are fixed at construction.
 */
package com.izuiyou.network;

import org.json.JSONObject;

/**
 * The server answered a request with an error: its code, message and any data it sent along.
 */
public class ClientErrorException extends RuntimeException {
    private final int code;
    private final JSONObject data;

    public ClientErrorException(int code, String message, JSONObject data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public int errCode() {
        return code;
    }

    public String errMessage() {
        return getMessage();
    }

    public JSONObject errData() {
        // Returns whatever JSONObject the constructor received, possibly null.
        return data;
    }
}
