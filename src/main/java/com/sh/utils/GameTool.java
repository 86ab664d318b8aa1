package com.sh.utils;

import android.os.Handler;

/**
 * Created eagerly, once per class load. Reach it through getInstance.
 */
public class GameTool {

    private static final GameTool instance = new GameTool();


    public static GameTool getInstance() {
        return instance;
    }

    public void requsetBaseVersion(Handler handler) {
    }
}
