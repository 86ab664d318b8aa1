package com.game.usdk.xutils.tools.download;

/**
 * Told how the Downloader's download goes.
 */
public interface DownloadListener {

    void onStart();

    void onUpdate(long downloaded, long total);

    void onPause();

    void onComplete();

    void onError();
}
