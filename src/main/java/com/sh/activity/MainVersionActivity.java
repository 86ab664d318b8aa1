/*
 * Base activity that hosts the game. onCreate sets up logging and loads the shared base config.
 * initNativeAndroid puts the Egret player's root layout on screen, and until it runs,
 * getNativeAndroid returns null. Login flows through onGetUserName, reached either from the game's
 * request or from msgHandler's message 1, and ends in enterGame, which sends the name held in
 * APPData. getCutoutInfo, getUserData and the version reply all read or write the same APPConfig
 * base config, so they depend on the load done in onCreate.
 */
package com.sh.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.config.APPConfig.APPConfigKey;
import com.sh.data.APPData;
import com.sh.log.LogUtil;
import com.sh.msg.IMessageHandler;
import com.sh.msg.MessageID;
import com.sh.msg.MessageManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Hosts the engine's player and answers the game's requests on their channels.
 */
public class MainVersionActivity extends Activity implements IMessageHandler {

	private EgretNativeAndroid nativeAndroid;

	/**
	 * Bound to the main looper, so a message posted from any thread runs the login step on the UI
	 * thread; any what other than 1 is dropped.
	 */
	protected final Handler msgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // 基础版本已获取
				LogUtil.i("登录游戏");
				onGetUserName();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LogUtil.tips needs this context before it can show a Toast, so LogUtil is set up first.
		LogUtil.init(this);
		APPConfig.getInstance().load(this);
	}

	protected void initNativeAndroid() {
		nativeAndroid = new EgretNativeAndroid(this);
		setContentView(nativeAndroid.getRootFrameLayout());
	}

	@Override
	public EgretNativeAndroid getNativeAndroid() {
		return nativeAndroid;
	}

	/**
	 * Puts the top inset of the display cutout into the base config: 0 where there is none.
	 */
	protected void getCutoutInfo() {
		int top = 0;
		// DisplayCutout exists only from API 28, so older devices keep top at 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Root insets are null while the decor view is not attached to a window, which also
			// leaves top at 0.
			WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
			if (cutout != null) {
				top = cutout.getSafeInsetTop();
			}
		}
		LogUtil.i("刘海高度:" + top);
		APPConfig.getInstance().getBaseConfig().add("cutout", top);
	}

	protected void onGetUserName() {
		enterGame();
	}

	protected void enterGame() {
		MessageManager.getInstance().sendMsg(MessageID.ResGetUserName, APPData.getInstance().getUsername());
	}

	protected void exitGame() {
		nativeAndroid.exitGame();
	}

	@Override
	public void handleMsg(String action, String data) {
		// Unknown actions are ignored. ReqExitGame goes through onBackPressed, so it takes the
		// same path as the back key.
		switch (action) {
			case MessageID.ReqGetUserName:
				onGetUserName();
				break;
			case MessageID.ReqGetUserData:
				MessageManager.getInstance().sendMsg(MessageID.ResGetUserData, getUserData());
				break;
			case MessageID.ReqGetVersion:
				MessageManager.getInstance().sendMsg(MessageID.ResVersionFinish,
						APPConfig.getInstance().getBaseConfig().getString(APPConfigKey.baseVersion.Value()));
				break;
			case MessageID.ReqExitGame:
				onBackPressed();
				break;
		}
	}

	/**
	 * The server's base data with the base config's entries over it.
	 */
	private String getUserData() {
		JSONConfig baseData = APPData.getInstance().getBaseData();
		try {
			// Parsing the text gives a separate object, so the config keys overwrite it without
			// changing APPData's copy. For example, base data {"qudao":"usdk","platform":15} and
			// config {"platform":16,"cutout":0} give {"qudao":"usdk","platform":16,"cutout":0}.
			// With no base data, only the config's entries are returned.
			JSONObject data = new JSONObject(baseData == null ? "{}" : baseData.toString());
			JSONObject config = new JSONObject(APPConfig.getInstance().getBaseConfig().toString());
			for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
				String key = keys.next();
				data.put(key, config.get(key));
			}
			return data.toString();
		} catch (JSONException e) {
			// Any parse failure returns an empty object, so the game still receives valid JSON.
			LogUtil.e("用户数据错误:" + e);
			return "{}";
		}
	}
}
