/*
 * Downloads an APK update through the system DownloadManager and opens the package installer once
 * the file is finished. The constructor restores the last download id from DBUtil storage, queries
 * its state once and registers both a completion broadcast receiver and a content observer on the
 * downloads provider. Each change re-queries bytes and status through DownloadManagerPro and posts
 * them to a main-looper handler, which feeds callbackByStatus; that method records downloadStatus
 * and notifies the DownloadListener. down() either installs a finished file or, after a non-WiFi
 * confirmation, runs realDown, which enqueues the request and persists id, URL and file name for
 * installApk to read back.
 */
package com.game.usdk.xutils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.game.usdk.xutils.permission.PermissionManager;
import com.game.usdk.xutils.tools.download.DownloadListener;
import com.game.usdk.xutils.tools.download.DownloadManagerPro;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.net.NetTipsDialog;
import com.game.usdk.xutils.tools.net.NetworkUtil;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;

import java.io.File;

public class Downloader {
    /**
     * Keys in one DBUtil store that keep the download id, URL and file name across instances, so a
     * new Downloader can resume tracking a download started earlier.
     */
    private String DB_DOWNLOAD = "sdk_db_download";
    private String KEY_DOWNLOAD_ID = "sdk_key_downloadId";
    private String KEY_DOWNLOAD_URL = "sdk_key_download_url";
    private String KEY_DOWNLOAD_NAME = "sdk_key_download_name";
    /**
     * Zero or less means no known download; updateView skips the query in that case.
     */
    private long downloadId = 0;
    private boolean isDownloading = false;
    private Context context;
    private Handler handler;
    private DownloadListener downloadListener;
    private String downloadUrl;
    private DownloadManagerPro downloadManagerPro;
    private DownloadManager downloadmanager = null;
    private long downloadSize;
    private long totalSize;
    private DownloadChangeObserver downloadObserver;
    //是否已经下载完成，下载完成的话，点击就直接调起安装页面
    private boolean isComplete = false;
    /**
     * Observed with notifyForDescendants set to true, so a change to any download row under this
     * URI triggers updateView.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private PermissionManager permissionManager;

    /**
     * Only a default: realDown replaces it with a timestamped name, and installApk reloads it from
     * storage before use.
     */
    private String download_file_name = "sdk_sq_update_temp.apk";
    /**
     * Starts as PENDING so down() takes the download branch until a handled status message reports
     * SUCCESSFUL.
     */
    private int downloadStatus = DownloadManager.STATUS_PENDING;

    public Downloader(Context con, String url) {
        context = con;
        // The context is cast to Activity here, so passing a non-Activity Context throws
        // ClassCastException before any later instanceof check is reached.
        permissionManager =  PermissionManager.getInstance((Activity)con);
        downloadUrl = url;
        downloadmanager = (DownloadManager) con.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadmanager);
        // Bound to the main looper so listener callbacks run on the UI thread even when onChange
        // arrives on another thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message layout mirrors updateView: arg1 is downloaded bytes, arg2 total
                // bytes, obj the boxed status.
                long downloadSize = msg.arg1;
                long totalSize = msg.arg2;
                int status = (Integer) msg.obj;
                LoggerU.d("downloadSize:" + downloadSize + ",totalSize:" + totalSize + ",status:" + status);
                callbackByStatus(status, downloadSize, totalSize);
            }

        };

        //读取上次保存的downloadId
        downloadId = DBUtil.getLong(con, DB_DOWNLOAD, KEY_DOWNLOAD_ID);

        // One query at construction lets a download from an earlier session report its state; a
        // SUCCESSFUL row sets isComplete, so the next down() installs directly.
        updateView();
        registerObserver();
    }

    /**
     * Built with a null Handler, so onChange runs on whatever thread the resolver notifies on;
     * updateView then hands the result to the main-looper handler.
     */
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }

    /**
     * The stored status is what down() uses to choose between installing and downloading.
     */
    private void callbackByStatus(int status, long downloadSize, long totalSize) {
        downloadStatus = status;

        switch (status) {
            case DownloadManager.STATUS_PENDING:
                Log.v("downloader", "STATUS_PENDING");
                break;
            case DownloadManager.STATUS_PAUSED:
                Log.v("downloader", "STATUS_PAUSED");
                downloadListener.onPause();
                break;
            case DownloadManager.STATUS_RUNNING:
                Log.v("downloader", "STATUS_RUNNING");
                // Running updates with an unchanged byte count are dropped; two notifications both
                // at 4096 bytes produce a single onUpdate.
                if (this.downloadSize == downloadSize)
                    return;

                this.downloadSize = downloadSize;
                this.totalSize = totalSize;
                downloadListener.onUpdate(downloadSize, totalSize);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:

                Log.v("downloader", "下载完成");
                // Marks the file as ready so the next down() installs instead of downloading
                // again.
                isComplete = true;
                isDownloading = false;
                downloadListener.onComplete();
                break;
            case DownloadManager.STATUS_FAILED:

                Log.v("downloader", "STATUS_FAILED");
                // Removing the failed entry and clearing isDownloading lets a later realDown
                // enqueue a fresh request.
                downloadmanager.remove(downloadId);
                isComplete = false;
                isDownloading = false;
                downloadListener.onError();
                break;
        }
    }

    public void down() {

        // SUCCESSFUL with isComplete still false falls through to registerObserver without
        // downloading or installing.
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            //已经下载好
            if (isComplete) {
                download_file_name = DBUtil.getString(context, DB_DOWNLOAD, KEY_DOWNLOAD_NAME);
                LoggerU.i("download file:" + download_file_name);
                installApk();
                return;
            }

        } else {
            // 联网数据监测
            if (NetworkUtil.getSimpleNetWorkType(context) != NetworkUtil.NETWORK_WIFI) {
                NetTipsDialog netTipsDialog = new NetTipsDialog((Activity) context, new NetTipsDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        realDown();
                    }
                });
                netTipsDialog.show();

                netTipsDialog.setMsg("当前处于2G/3G/4G网络，下载将耗费流量\r是否继续下载？");
            } else {
                realDown();
            }
        }


        // registerObserver checks downloadObserver first, so repeated down() calls register the
        // receiver and observer once.
        registerObserver();
    }

    private void realDown() {
        // 检查存储授权
        if (permissionManager.lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 没有存储权限时，进行权限申请
            CommonUtils.showToast(context, "游戏更新需要存储权限，请授权后重试~");
            // No download starts on this call even after permission is requested; down() has to be
            // called again once storage access is granted.
            if (context instanceof Activity){
                // 申请存储权限
                permissionManager.requestStorePermissions((Activity)context, PermissionManager.PERMISSION_REQUEST_CODE_DOWNLOAD_STORE);
            } else {
                LoggerU.e("context is not Activity, realDown fail !!!");
            }
        } else {
            // 有存储权限时，进行正常的下载
            if (isDownloading) {
                CommonUtils.showToast(context, "下载更新中，请耐心等待哦~");
                return;
            }

            Uri uri = Uri.parse(downloadUrl);
            String scheme = uri.getScheme();
            // Only http and https are accepted, the schemes DownloadManager.Request supports;
            // anything else ends here with a toast.
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                CommonUtils.showToast(context, "文件格式错误，请检查配置！");
                return;
            }

            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File destDir = new File(path);
            destDir.mkdir();

            // Produces names like <package>_<millis>.apk, so each enqueue writes a new file rather
            // than reusing an old one.
            download_file_name = context.getPackageName() + "_" + System.currentTimeMillis() + ".apk";
            LoggerU.i("开始下载操作:" + download_file_name);
            downloadId = downloadmanager.enqueue(new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, download_file_name));


            // The id, URL and name are persisted right after enqueue so the constructor and
            // installApk can find this download later.
            DBUtil.setLong(context, DB_DOWNLOAD, KEY_DOWNLOAD_ID, downloadId);
            DBUtil.setString(context, DB_DOWNLOAD, KEY_DOWNLOAD_URL, downloadUrl);
            DBUtil.setString(context, DB_DOWNLOAD, KEY_DOWNLOAD_NAME, download_file_name);
            downloadListener.onStart();

            isDownloading = true;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //判断是否下载完成的广播
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.e("downloader", "下载完成：" + id + ",action:" + intent.getAction());
            if (downloadListener != null) {
                downloadListener.onComplete();

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    installApk();
                }
                isComplete = true;
            }
        }

    };

    private void registerObserver() {

        if (downloadObserver == null) {
            //监听下载完成的广播再执行
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            //注册observer
            downloadObserver = new DownloadChangeObserver(null);
            context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
        }
    }

    private void updateView() {

        if (downloadId <= 0) {
            return;
        }

        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        // Packs bytesAndStatus as downloaded bytes, total bytes and status, in the order the
        // handler unpacks them.
        handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    //判断下载链接是否相同，相同就是旧的正在下载的链接
    private boolean isDownloadUrlDiff(String nurl) {
        // Compares the URL stored by realDown with nurl; the result is true when they differ.
        String lastUrl = DBUtil.getString(context, DB_DOWNLOAD, KEY_DOWNLOAD_URL);
        boolean ret = !lastUrl.equals(nurl);
        LoggerU.i("Downloader, isDownloadUrlDiff:" + ret + ",lastUrl:" + lastUrl + " = nurl:" + nurl);
        return ret;
    }

    private boolean isSameDownloadUrl(String nurl) {
        return !isDownloadUrlDiff(nurl);
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    private void installApk() {
        Log.i("downloader", "start installApk");

        // The name is read from storage rather than the field, so a download finished in an
        // earlier session can still be located.
        download_file_name = DBUtil.getString(context, DB_DOWNLOAD, KEY_DOWNLOAD_NAME);

        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + download_file_name;
        File file = new File(filePath);

        LoggerU.i("[downloader] installApk filePath:" + download_file_name);
        if (file.exists()) {
            try {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri contentUri = Uri.fromFile(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = downloadmanager.getUriForDownloadedFile(downloadId);
                }
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(install);
            }catch (Exception e){
                e.printStackTrace();

                CommonUtils.showToast(context,"更新已完成，请打开下载器安装最新游戏包！");
            }


        } else {
            Log.e("downloader", "file not exit ! download retry! ");

            CommonUtils.showToast(context,"文件不存在，将重新下载");
            //重新下载，重置数据
            isComplete = false;
            downloadStatus = DownloadManager.STATUS_PENDING;
            down();
        }
    }
}
