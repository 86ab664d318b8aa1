package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/** Part of the stand-in for the channel SDK (see GameUSDK). */
public interface GameULoginListener {

    void loginSuccess(GameUser userInfo);

    void loginFail(int errorCode, String msg);
}
