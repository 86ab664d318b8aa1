package com.game.usdk.listener;

/** Part of the stand-in for the channel SDK (see GameUSDK). */
public interface GameULogoutListener {

    void logoutSuccess();

    void logoutFail(int errorCode, String msg);
}
