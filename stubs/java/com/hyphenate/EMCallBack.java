package com.hyphenate;

/**
 * Stand-in for the chat service client's callback (the chat SDK can't be had here).
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
