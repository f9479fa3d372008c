/*
 * Receives a POST's outcome: a message code and JSON on success, or error text on failure.
 */
package com.mibetra.entranceguard.http;

public interface HttpPostListener {
    public void onSucceed(int msgWhat, String json);

    public void onError(String errorMsg);
}
