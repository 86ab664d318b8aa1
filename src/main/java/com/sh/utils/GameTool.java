/*
 * Re-fetches the platform's login data from the configured client server and stores it in APPData.
 * The request URL is built from base config values and GameUSDK ids, and it is sent asynchronously
 * with OkHttp. The caller's Handler gets message what == 1 once the data has been stored. On
 * failure it gets nothing, and the failure is only shown through LogUtil.tips.
 */
package com.sh.utils;

import android.os.Handler;
import android.os.Message;

import com.game.usdk.GameUSDK;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.config.APPConfig.APPConfigKey;
import com.sh.data.APPData;
import com.sh.log.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GameTool {

    /**
     * Holds no state; the singleton only gives callers one access point.
     */
    private static final GameTool instance = new GameTool();


    public static GameTool getInstance() {
        return instance;
    }

    /**
     * Fetches the base version again, as MainActivity does at start-up but without the package
     * name, which needs a Context; sends what == 1 to handler when it has arrived.
     */
    public void requestBaseVersion(final Handler handler) {
        JSONConfig baseconfig = APPConfig.getInstance().getBaseConfig();
        // The result is clientServer +
        // "/15/login_native.php?baseVersion=…&appVersion=…&…&client=1", with each key name taken
        // from APPConfigKey.Value().
        String uri = baseconfig.getString(APPConfigKey.clientServer.Value()) + "/15/login_native.php?"
                + APPConfigKey.baseVersion.Value() + "=" + baseconfig.getString(APPConfigKey.baseVersion.Value()) + "&"
                + APPConfigKey.appVersion.Value() + "=" + baseconfig.getInt(APPConfigKey.appVersion.Value()) + "&"
                + APPConfigKey.platform.Value() + "=" + baseconfig.getInt(APPConfigKey.platform.Value()) + "&"
                + APPConfigKey.qudao.Value() + "=" + baseconfig.getString(APPConfigKey.qudao.Value()) + "&"
                + APPConfigKey.channel.Value() + "=" + baseconfig.getString(APPConfigKey.channel.Value()) + "&"
                + "platform_appid=" + GameUSDK.getInstance().getPlatformId() + "&"
                + "childGameId=" + GameUSDK.getInstance().getChildGameId() + "&"
                + "client=1";

        LogUtil.i("重新获取平台信息:" + uri);
        Request request = new Request.Builder().url(uri).get().build();
        // A new client is built per call. The callbacks run on an OkHttp worker thread, not the
        // handler's thread, so the Message is how control gets back to the caller's thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The handler is not notified here, so a caller waiting for what == 1 keeps
                // waiting.
                LogUtil.tips("初始化失败:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully as text; JSONConfig.parse yields null when it cannot
                // parse, as the check below shows.
                JSONConfig json = JSONConfig.parse(response.body().string());
                if (json == null) {
                    LogUtil.tips("初始化失败:json解析失败:" + response);
                    return;
                }

                // Data is stored before the message is posted, so the handler reads the new values
                // when it handles what == 1.
                APPData.getInstance().initData(json);
                Message.obtain(handler, 1).sendToTarget();
            }
        });
    }
}
