package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret engine's player, which runs the game's JavaScript. It draws nothing:
 * its view is a plain solid placeholder. It keeps the channel callbacks that the app registers,
 * keeps in order every message that the app sends to the game, and sendFromGame plays the game
 * sending a message on a channel.
 */
public class EgretNativeAndroid {

    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> callbacks = new HashMap<>();
    private final List<String> sentToGame = new ArrayList<>();
    private boolean running = true;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.rgb(0x20, 0x40, 0x60));
        rootFrameLayout.addView(placeholder);
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public synchronized void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        callbacks.put(name, callback);
    }

    /**
     * Delivers a message to the game's side; kept as "name:message". Called from any thread.
     */
    public synchronized void callExternalInterface(String name, String message) {
        if (running) {
            sentToGame.add(name + ":" + message);
        }
    }

    public synchronized List<String> getSentToGame() {
        return new ArrayList<>(sentToGame);
    }

    /**
     * Plays the game's JavaScript sending message on the channel name; unregistered channels
     * are ignored, as the engine does.
     */
    public void sendFromGame(String name, String message) {
        INativePlayer.INativeInterface callback;
        synchronized (this) {
            callback = running ? callbacks.get(name) : null;
        }
        if (callback != null) {
            callback.callback(message);
        }
    }

    /**
     * Stops the player: no message reaches either side after it.
     */
    public synchronized void exitGame() {
        running = false;
    }
}
