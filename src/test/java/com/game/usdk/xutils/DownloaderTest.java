/*
 * Robolectric tests of Downloader driven through DownloadManager's shadow. Each test sets the
 * active network, grants or withholds storage permission, and calls down(). It then checks the
 * requests enqueued, the id, URL and file name kept in the sdk_db_download preferences, the Toasts
 * and dialogs shown, and the events the listener recorded. Progress is faked by setting a
 * request's status and sizes, notifying Downloader.CONTENT_URI and idling the main looper so the
 * change is handled before the assertions.
 */
package com.game.usdk.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.game.usdk.xutils.permission.PermissionManager;
import com.game.usdk.xutils.tools.download.DownloadListener;
import com.game.usdk.xutils.tools.utils.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private static final String URL = "https://127.0.0.1/game.apk";
    private Activity activity;
    private ShadowDownloadManager downloads;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it can show dialogs and
        // Toasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric counts download ids from 0, Android from 1: take 0 for another download
        manager.enqueue(new DownloadManager.Request(Uri.parse("https://127.0.0.1/other.apk")));
        // Every request count below includes the download enqueued above, so a count of 2 means
        // the downloader enqueued exactly one.
        downloads = shadowOf(manager);
    }

    /**
     * Makes a connected network of the given type the active one, so the downloader sees either
     * Wi-Fi or mobile data.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Downloader downloader(String url) {
        Downloader downloader = new Downloader(activity, url);
        // Records each callback as a string in events, with progress as downloaded/total, so
        // assertions can compare the exact sequence.
        downloader.setDownloadListener(new DownloadListener() {
            public void onStart() { events.add("start"); }
            public void onUpdate(long downloaded, long total) { events.add(downloaded + "/" + total); }
            public void onPause() { events.add("pause"); }
            public void onComplete() { events.add("complete"); }
            public void onError() { events.add("error"); }
        });
        return downloader;
    }

    /**
     * Sizes are fixed at 50 of 100 bytes, so a progress update appears in events as 50/100.
     */
    private void downloadChanged(long id, int status) {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(50);
        request.setTotalSize(100);
        // The change notification on the content URI is what the downloader reacts to; idling the
        // main looper delivers it before the next assertion.
        activity.getContentResolver().notifyChange(Downloader.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsOnWifiReportsProgressAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Downloader downloader = downloader(URL);

        // On Wi-Fi with permission, the first down() enqueues at once, stores the download's id,
        // URL and file name, and reports start.
        downloader.down();
        assertEquals(2, downloads.getRequestCount());
        long id = DBUtil.getLong(activity, "sdk_db_download", "sdk_key_downloadId");
        assertEquals(URL, shadowOf(downloads.getRequest(id)).getUri().toString());
        assertEquals(URL, DBUtil.getString(activity, "sdk_db_download", "sdk_key_download_url"));
        assertEquals(Arrays.asList("start"), events);

        // A second tap while that download is still known only shows the wait tip and enqueues
        // nothing.
        downloader.down();
        assertEquals("下载更新中，请耐心等待哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(2, downloads.getRequestCount());

        downloadChanged(id, DownloadManager.STATUS_RUNNING);
        assertEquals(Arrays.asList("start", "50/100"), events);

        downloadChanged(id, DownloadManager.STATUS_SUCCESSFUL);
        String name = DBUtil.getString(activity, "sdk_db_download", "sdk_key_download_name");
        // The test creates the file under the stored name, so the finished download is present on
        // disk.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).createNewFile());
        // The completion broadcast carries the download id. After it, the listener reports
        // complete and exactly one view activity is started with the APK mime type.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("complete"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the file is gone: a tap downloads it again
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).delete());
        // With the file deleted, down() starts a new download and the count reaches 3.
        downloader.down();
        assertEquals(3, downloads.getRequestCount());
    }

    @Test
    public void mobileDataAsksFirst_failureReachesOnError() {
        // On mobile data, down() only shows a warning dialog about data use; the positive button
        // is what starts the download.
        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Downloader downloader = downloader(URL);
        downloader.down();
        assertEquals(1, downloads.getRequestCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("下载将耗费流量"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, downloads.getRequestCount());

        // A failed status reaches the listener as an error.
        downloadChanged(DBUtil.getLong(activity, "sdk_db_download", "sdk_key_downloadId"), DownloadManager.STATUS_FAILED);
        assertTrue(events.contains("error"));

        downloader.down();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 here is setUp's download plus the new request. That count holds only if the failed
        // request was removed before the new one was enqueued.
        assertEquals(2, downloads.getRequestCount()); // the failed one was removed
    }

    @Test
    public void withoutStorageItAsksForIt_aUrlThatIsNotHttpIsRefused() {
        network(ConnectivityManager.TYPE_WIFI);

        // Without storage permission, down() shows a tip and requests the permission with the
        // download request code instead of enqueuing.
        downloader(URL).down();
        assertEquals("游戏更新需要存储权限，请授权后重试~", ShadowToast.getTextOfLatestToast());
        assertEquals(PermissionManager.PERMISSION_REQUEST_CODE_DOWNLOAD_STORE, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A URL that is not http is refused with a Toast even though the permission is granted.
        // Neither case in this test enqueues a download or calls the listener.
        downloader("ftp://127.0.0.1/game.apk").down();
        assertEquals("文件格式错误，请检查配置！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
        assertTrue(events.isEmpty());
    }
}
