package com.game.usdk.listener;

/** Part of the stand-in for the channel SDK (see GameUSDK). */
public interface GameUPayListener {

    void paySuccess();

    void payFail(int errorCode, String msg);
}
