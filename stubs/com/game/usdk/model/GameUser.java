package com.game.usdk.model;

/** Part of the stand-in for the channel SDK (see GameUSDK): the account that logged in. */
public class GameUser {

    private final String token;

    public GameUser(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
