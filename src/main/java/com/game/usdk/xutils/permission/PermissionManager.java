/*
 * Process-wide singleton that checks runtime permissions and asks for the missing ones one at a
 * time, each with a rationale dialog. requestPermissions gathers which entries of PERMISSIONS are
 * missing, skips asking if the last request was within 48 hours, and otherwise stores the time and
 * queues them in the static requestPermissions list. requestNextPermission pops one entry, shows
 * its dialog and asks the system; the host activity must pass onRequestPermissionsResult to
 * handlePermissionResult, which dismisses the dialog, reports results and pops the next, calling
 * onFinish once the queue is empty. getInstance replaces the static activity on every call, so
 * checks use the Activity passed most recently.
 */
package com.game.usdk.xutils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {

    /**
     * Checked in this order, and the order sets the sequence of rationale dialogs.
     */
    public static String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    //权限请求的判断标记
    public static final int PERMISSION_REQUEST_CODE_INIT = 190;
    /**
     * Used for the direct storage request; handlePermissionResult acts only on the INIT code, so
     * results with this code must be handled by the host.
     */
    public static final int PERMISSION_REQUEST_CODE_DOWNLOAD_STORE = 199;

    private static final String TAG = "PermissionManager";
    private static PermissionManager instance;
    private static Activity activity;
    /**
     * Static queue of permissions still to ask about in the current sequence;
     * requestNextPermission consumes it from the front.
     */
    private static final List<String> requestPermissions = new ArrayList<>();
    private boolean isForceRequestPermissions = false;

    /**
     * Refilled on each requestPermissions call after clearing, so repeated calls do not accumulate
     * entries.
     */
    private final ArrayList<String> PERMISSIONS_LACK = new ArrayList<>();
    private GameUSDKPermissionRationaleDialog rationaleDialog;
    /**
     * 48 h × 3600 s × 1000 ms = 172800000 ms.
     */
    public static final long PERMISSION_REQUEST_TIME_INTERVAL = 172800000;//48小时的间隔判断

    private PermissionManager(Activity act) {
        activity = act;
    }

    /**
     * Only the first call creates the instance; later calls just swap the static activity, so the
     * newest Activity is used for checks and dialogs.
     */
    public static PermissionManager getInstance(Activity act) {
        if (instance == null) {
            instance = new PermissionManager(act);
        }
        activity = act;
        return instance;
    }

    public boolean initPermissions() {
        return requestPermissions();
    }

    public boolean isForceRequestPermissions() {
        return isForceRequestPermissions;
    }

    public void setForceRequestPermissions(boolean forceRequestPermissions) {
        isForceRequestPermissions = forceRequestPermissions;
    }

    public boolean requestPermissions() {

        PERMISSIONS_LACK.clear();
        for (String permission : PERMISSIONS) {
            if (lacksPermission(permission)) {
                PERMISSIONS_LACK.add(permission);
            }
        }

        //不需要申请或者有规定时间限制（timeLimit:true）内就不进行权限申请了
        LoggerU.i("PERMISSIONS_LACK.size():" + PERMISSIONS_LACK.size());
        LoggerU.i("已经获取必要权限，直接上报权限结果事件，当前权限:" + PERMISSIONS_LACK.toString());
        // Returns true only when the dialog sequence actually starts; nothing missing, the time
        // limit or a null activity all give false.
        if (PERMISSIONS_LACK.size() > 0) {
            //如果规定时间范围内了，就不进行申请
            if (isTimeLimit()) {
                return false;
            } else {

                if (activity == null) {
                    return false;
                }

                LoggerU.i("写入权限申请时间戳：" + System.currentTimeMillis());
                // 写入开始申请权限的时间
                DBUtil.setLong(activity.getApplication(), "db_usdk_game", "key_first_request_permission_time", System.currentTimeMillis());

                requestRealPermissions(activity, PERMISSIONS_LACK.toArray(new String[PERMISSIONS_LACK.size()]), PERMISSION_REQUEST_CODE_INIT);
                return true;
            }

        }

        return false;
    }

    //读取是否在固定时间段内
    public boolean isTimeLimit() {

        // Without an Activity the storage cannot be read, so this is treated as limited and no
        // request is made.
        if (activity == null) {
            return true;
        }
        long firstRequestPermissionTime = DBUtil.getLong(activity.getApplication(), "db_usdk_game", "key_first_request_permission_time");
        // Example: a request stored 47 hours ago gives 169200000 ms, below the interval, so asking
        // is suppressed; at 49 hours it is allowed again.
        long permissionRequestTimeInterval = System.currentTimeMillis() - firstRequestPermissionTime;
        boolean timeLimit = permissionRequestTimeInterval < PERMISSION_REQUEST_TIME_INTERVAL;
        LoggerU.i("读取权限申请缓存时间戳间隔：" + permissionRequestTimeInterval + ",isTimeLimit:" + timeLimit);
        return timeLimit;
    }

    //检查权限授权结果
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // Any DENIED entry gives false; an empty array gives true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 是否缺少权限(全部都缺少时才会返回为 true)
     */
    public boolean lacksPermissions(String... permissions) {
        // Starts at true and ANDs each check, so one granted permission makes the result false,
        // and no arguments gives true.
        boolean lackPermission = true;
        for (String permission : permissions) {
            lackPermission = lackPermission && lacksPermission(permission);
        }
        return lackPermission;
    }

    /**
     * 判断是否缺少权限（只有为 PERMISSION_GRANTED 时才会因为返回为 false）
     */
    public boolean lacksPermission(String permission) {
        // Checks against the static activity set by getInstance.
        return !selfPermissionGranted(activity, permission);
    }


    /**
     * Computes the same value as lacksPermissions: true only when every given permission is
     * missing.
     */
    public boolean permissionsGrand(String... permissions) {
        boolean lackPermission = true;
        for (String permission : permissions) {
            lackPermission = lackPermission && lacksPermission(permission);
        }
        return lackPermission;
    }


    /**
     * @param context     上下文
     * @param permissions 需要请求的权限
     * @return 是否已经授权权限
     */
    public static boolean selfPermissionGranted(Context context, String permissions) {

        // For Android < Android M, self permissions are always granted.
        boolean result = true;
        // Below Android M runtime permissions do not exist, so the result stays true; on M and
        // above the app's targetSdkVersion decides which check is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = context.checkSelfPermission(permissions) == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permissions)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        LoggerU.i("permission：" + permissions + " granted: " + result);
        return result;
    }

    /**
     * Replaces the shared queue, so any sequence still pending is discarded before the new one
     * starts.
     */
    public void requestRealPermissions(Activity activity, String[] permissions, int requestCode) {
        requestPermissions.clear();
        requestPermissions.addAll(Arrays.asList(permissions));
        requestRealPermissions(activity, requestCode);
    }

    private void requestRealPermissions(Activity activity, int requestCode) {
        requestNextPermission(activity, requestCode, null);
    }

    /**
     * onFinish fires only when the queue is already empty on entry; the first call passes null, so
     * it can only come from a call made by handlePermissionResult.
     */
    private void requestNextPermission(Activity activity, int requestCode,
                                       final OnHandlePermissionResultCallback onHandlePermissionResultCallback) {
        if (requestPermissions.isEmpty()) {
            if (onHandlePermissionResultCallback != null) {
                onHandlePermissionResultCallback.onFinish();
            }
            return;
        }

        // Taken from the head of the queue, so each queued permission is asked once, in queue
        // order.
        String permission = requestPermissions.remove(0);
        String msgTitle = "", msgDesc = "";
        // Permissions other than these two get an empty title and description.
        if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, permission)) {
            msgTitle = "需要申请设备信息权限";
            msgDesc = "需要申请设备信息权限，读取Android-id、IMEI，目的为保护帐号安全。拒绝或取消授权不影响使用其他服务。";
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission)) {
            msgTitle = "需要申请储存权限";
            msgDesc = "需要申请储存权限，目的为实现帐号、图片的缓存和使用，图片保存与分享。拒绝或取消授权不影响使用其他服务。";
        }

        // A new dialog replaces the field each time, and handlePermissionResult dismisses only the
        // one held here.
        rationaleDialog = new GameUSDKPermissionRationaleDialog(activity);
        rationaleDialog.show();
        rationaleDialog.setTitle(msgTitle);
        rationaleDialog.setMessage(msgDesc);
        String[] permissionToRequest = new  String[]{};
        if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, permission)){
            permissionToRequest = new  String[]{Manifest.permission.READ_PHONE_STATE};
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission)) {
            // Storage also asks for READ_EXTERNAL_STORAGE, so its result arrives with two entries.
            permissionToRequest = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        ActivityCompat.requestPermissions(activity, permissionToRequest, requestCode);
    }

    /**
     * {@link Activity#onRequestPermissionsResult(int, String[], int[])} 或
     * {@link android.app.Fragment#onRequestPermissionsResult(int, String[], int[])}
     * 中调用
     *
     * @param requestCode                         请求码
     * @param permissions                         权限
     * @param grantResults                        权限授权结果
     * @param onHandlePermissionResultCallback 权限授权结果事件回调
     */
    public void handlePermissionResult(Activity activity,
                                        int requestCode,
                                        String[] permissions,
                                        int[] grantResults,
                                        OnHandlePermissionResultCallback onHandlePermissionResultCallback) {
        // A null or empty permissions array leaves the queue untouched, so no further permission
        // is asked.
        if (permissions != null && permissions.length != 0) {

            if (PERMISSION_REQUEST_CODE_INIT == requestCode) {
                if (rationaleDialog != null && rationaleDialog.isShowing()) {
                    rationaleDialog.dismiss();
                }
                // Branches on the first entry: phone state reports one result, while storage
                // reports every pair, such as WRITE then READ, before moving on.
                String permission = permissions[0];
                if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
                    if (onHandlePermissionResultCallback != null) {
                        onHandlePermissionResultCallback.onPermission(permission, grantResults[0]);
                    }
                    requestNextPermission(activity, requestCode, onHandlePermissionResultCallback);
                } else if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (onHandlePermissionResultCallback != null) {
                        for (int i = 0; i < permissions.length; i++) {
                            onHandlePermissionResultCallback.onPermission(permissions[i], grantResults[i]);
                        }
                    }
                    requestNextPermission(activity, requestCode, onHandlePermissionResultCallback);
                }
            }
        }
    }

    /**
     * 下载apk的存储权限申请
     * @param activity 请求的Activity
     * @param requestCode 请求码
     */
    public void requestStorePermissions(Activity activity, int requestCode){
        // Asks the system directly, with no rationale dialog and without touching the shared
        // queue.
        String[] permissionToRequest = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, permissionToRequest, requestCode);
    }

    /**
     * 权限授权结果事件回调接口
     */
    public interface OnHandlePermissionResultCallback {

        /**
         * Called once for each permission and result pair that handlePermissionResult reports.
         */
        void onPermission(String permission, int grantResult);

        /**
         * Called when the queue is empty as handlePermissionResult moves to the next permission.
         */
        void onFinish();
    }

}
