/*
 * Queries the system DownloadManager for one download id and packs the row's byte counts and
 * status into a three-slot int array that callers read by position. The cursor is closed once it
 * has been opened, whether or not a row was found. A null cursor or an empty result returns the
 * defaults unchanged.
 */
package com.game.usdk.xutils.tools.download;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads a download's progress from the DownloadManager.
 */
public class DownloadManagerPro {

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * @return {bytes downloaded so far, total bytes, status}; -1, -1, 0 where there is no such download
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return bytesAndStatus;
        }
        try {
            // Filtering by a single id gives at most one row, so only the first row is read.
            if (cursor.moveToFirst()) {
                bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            cursor.close();
        }
        return bytesAndStatus;
    }
}
