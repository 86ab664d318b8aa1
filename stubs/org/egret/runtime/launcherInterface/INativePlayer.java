package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret engine's player interface: only the callback type that the app's
 * channels use.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
