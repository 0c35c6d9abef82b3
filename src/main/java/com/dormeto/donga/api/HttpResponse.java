package com.dormeto.donga.api;

/**
 * Answer of an HttpApi call, delivered on the main thread. Without a connection the code is not
 * 200 and the body is null.
 */
public interface HttpResponse {
    /**
     * resultCode is the HTTP status, or -1 when no response arrived.
     */
    void onResponse(int resultCode, String response);
}
