package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the chat service client (a sign-in service that can't be had here): no server;
 * login answers on another thread, with error 200 when that user is logged in already.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager mChatManager = new EMChatManager();
    private volatile String mCurrentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(final String user, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user.equals(mCurrentUser)) {
                    callback.onError(200, "User is already login");
                } else {
                    mCurrentUser = user;
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }
}
