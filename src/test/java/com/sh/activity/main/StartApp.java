package com.sh.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sh.config.APPConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import gameserver.GameServer;

/**
 * The README's start command, not a test: starts the game's server stand-in, launches MainActivity
 * under Robolectric as Android's launcher would, runs its main looper until start-up, the SDK
 * login and the token check are done, and prints the log and every message sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        APPConfig.getInstance().load(RuntimeEnvironment.getApplication());
        GameServer.start(APPConfig.getInstance().getBaseConfig().getString("clientServer"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        List<String> sent = activity.getNativeAndroid().getSentToGame();
        while (sent.stream().filter(message -> message.startsWith("ResGetUserName2:")).count() < 2
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            sent = activity.getNativeAndroid().getSentToGame();
        }

        System.out.println("---- sent to the game ----");
        for (String message : sent) {
            System.out.println(message);
        }
    }
}
