package com.game.usdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.permission.PermissionManager;
import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * Stand-in for the channel SDK (sign-in, billing, role reports), which can't be had here. It
 * signs in one local account whose token the game's server stand-in (gameserver.GameServer)
 * accepts, answers every payment unpaid unless a test's own call set it paid, keeps the last
 * order and role report, and confirms the exit in a plain dialog. Its start-up permission
 * requests go through the project's own PermissionManager. The lifecycle calls do nothing.
 */
public class GameUSDK {

    private static final GameUSDK instance = new GameUSDK();

    public static GameUSDK getInstance() {
        return instance;
    }

    private Activity activity;
    private GameUSwitchAccountListener switchAccountListener;
    private String uid = "10001";
    private int age = 20;
    private int nextLoginFailCode;
    private boolean refuseNextToken;
    private boolean paid;
    private volatile GameUOrder lastOrder;
    private volatile GameUGameData lastReport;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void init(Activity activity, GameUInitListener listener) {
        this.activity = activity;
        PermissionManager.getInstance(activity).initPermissions();
        listener.initSuccess();
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public String getAppId() {
        return "1001";
    }

    public String getPlatformId() {
        return "15";
    }

    public String getChildGameId() {
        return "2001";
    }

    public String getClientId() {
        return "3001";
    }

    /** The account that login signs in from now on. */
    public void setAccount(String uid, int age) {
        this.uid = uid;
        this.age = age;
    }

    /** The next login fails with this code. */
    public void failNextLogin(int code) {
        nextLoginFailCode = code;
    }

    /** The next login hands out a token that the game's server refuses. */
    public void refuseNextToken() {
        refuseNextToken = true;
    }

    public void login(Activity activity, GameULoginListener listener) {
        if (nextLoginFailCode != 0) {
            int code = nextLoginFailCode;
            nextLoginFailCode = 0;
            listener.loginFail(code, "登录取消");
            return;
        }
        String token = refuseNextToken ? "tk-expired" : "tk-" + uid + "-" + age;
        refuseNextToken = false;
        listener.loginSuccess(new GameUser(token));
    }

    public void logout(Activity activity, GameULogoutListener listener) {
        listener.logoutSuccess();
    }

    /** Plays the player switching accounts inside the SDK. */
    public void switchAccount() {
        switchAccountListener.logoutSuccess();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, GameUOrder order, GameUPayListener listener) {
        lastOrder = order;
        if (paid) {
            listener.paySuccess();
        } else {
            listener.payFail(-1, "未支付");
        }
    }

    public GameUOrder getLastOrder() {
        return lastOrder;
    }

    public void reportData(GameUGameData data) {
        lastReport = data;
        LoggerU.i("reportData:" + data.getDataType() + "," + data.getRoleName());
    }

    public GameUGameData getLastReport() {
        return lastReport;
    }

    public void exit(Activity activity, final GameUExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exitSuccess();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance(activity).handlePermissionResult(activity, requestCode, permissions, grantResults,
                new PermissionManager.OnHandlePermissionResultCallback() {
                    @Override
                    public void onPermission(String permission, int grantResult) {
                        LoggerU.i("权限结果:" + permission + "=" + grantResult);
                    }

                    @Override
                    public void onFinish() {
                        LoggerU.i("权限申请结束");
                    }
                });
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
