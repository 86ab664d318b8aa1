/*
 * Hosts the game in an Android activity and connects it to GameUSDK for init, login, payment, role
 * reporting and exit. Once SDK init succeeds, it sets up crash reporting, the native layer and the
 * message manager, then fetches platform data from the client server with OkHttp and signals the
 * inherited handler. When the base activity asks for a user name, SDK login returns a token that
 * verifyToken checks with the server. On success the uid and an age class go into shared
 * singletons and the game is entered; each failure case it checks goes through logOut instead.
 * Game actions arriving in handleMsg become SDK orders or role data reports, and the lifecycle
 * overrides forward each event to the SDK after the superclass runs.
 */
package com.sh.activity.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.sh.activity.MainVersionActivity;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.config.APPConfig.APPConfigKey;
import com.sh.data.APPData;
import com.sh.log.LogUtil;
import com.sh.msg.MessageManager;
import com.sh.utils.GameTool;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends MainVersionActivity {

	/**
	 * The SDK receives onCreate with the activity and saved state before initSdk asks it to init.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameUSDK.getInstance().onCreate(this, savedInstanceState);

		initSdk();
	}

	/**
	 * Registers the account-switch listener first, then starts SDK init. Everything after that,
	 * including the base-version request, runs only from initSuccess; initFail shows a tip and
	 * does not retry.
	 */
	private void initSdk() {
		initListener();

		GameUSDK.getInstance().init(this, new GameUInitListener() {
			@Override
			public void initSuccess() {

				// Crash reporting, the native bridge and the message manager are set up in this
				// order, all after init has succeeded.
				CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
				LogUtil.i("测试啦啦啦");

				initNativeAndroid();
				MessageManager.getInstance().init(MainActivity.this);

				getCutoutInfo();

				//临时用户名
				APPData.getInstance().setUsername("ceshi");
				// Copies the SDK app id into the shared base config under gameId, so later readers
				// of that config see it.
				APPConfig.getInstance().getBaseConfig().add("gameId", GameUSDK.getInstance().getAppId());

				// 下载baseversion, 成功后进入游戏
				requestBaseVersion();

				// requestBaseVersion only queues the request and returns, so enterGame runs before
				// any response arrives.
				enterGame();
			}

			@Override
			public void initFail(int code, String msg) {
				LogUtil.tips("初始化失败,code:" + code + ",msg:"+ msg);
			}
		});
	}

	/**
	 * A successful account switch resets the username to the fixed default and re-enters the game,
	 * the same steps logOut takes on success; a failed switch only shows a tip.
	 */
	private void initListener() {
		// 注销
		GameUSDK.getInstance().setSwitchAccountListener(new GameUSwitchAccountListener() {
			@Override
			public void logoutSuccess() {
				// 账号切换成功, 重登游戏
				APPData.getInstance().setUsername("ceshi");
				enterGame();
			}

			@Override
			public void logoutFail(int errorCode, String msg) {
				LogUtil.tips("账号切换失败:" + errorCode + "," + msg);
			}
		});
	}

	/**
	 * Builds a GET query from base config values, SDK platform ids and the package name, then
	 * queues it. A network failure retries the whole method every 3000 ms with no limit. A body
	 * that does not parse as JSON is only tipped and is not retried.
	 */
	private void requestBaseVersion() {
		// Fallback package name, kept only if looking up this app's own package fails.
		String pkgName="com.sqw.ghz";
		PackageManager packageManager = getPackageManager();
		try {
			// 初始化参数：参数: getPackageName():网络游戏包名，0：获取包的基本信息， 返回值：包的信息
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			pkgName=packageInfo.packageName;
			LogUtil.i("自身包名为："+packageInfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		JSONConfig baseconfig = APPConfig.getInstance().getBaseConfig();
		// 初始化平台信息
		String uri = baseconfig.getString(APPConfigKey.clientServer.Value()) + "/15/login_native.php?"
				+ APPConfigKey.baseVersion.Value() 	+ "="+ baseconfig.getString(APPConfigKey.baseVersion.Value()) + "&"
				+ APPConfigKey.appVersion.Value() 	+ "="	+ baseconfig.getInt(APPConfigKey.appVersion.Value()) + "&"
				+ APPConfigKey.platform.Value() 	+ "="	+ baseconfig.getInt(APPConfigKey.platform.Value()) + "&"
				+ APPConfigKey.qudao.Value() 		+ "="	+ baseconfig.getString(APPConfigKey.qudao.Value()) + "&"
				+ APPConfigKey.channel.Value() 		+ "="	+ baseconfig.getString(APPConfigKey.channel.Value()) + "&"
				+ "platform_appid="       + GameUSDK.getInstance().getPlatformId() + "&"
				+ "childGameId="          + GameUSDK.getInstance().getChildGameId() + "&"
				+ "packageName="          + pkgName + "&"
				+ "client=1";

		LogUtil.i("初始化平台信息:" + uri);
		// A new OkHttpClient is built on each call. enqueue runs the request asynchronously, and
		// both callbacks run on an OkHttp worker thread, not the UI thread.
		OkHttpClient httpClient = new OkHttpClient();
		Request.Builder builder = new Request.Builder().url(uri).get();
		Call call = httpClient.newCall(builder.build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.tips("初始化失败:" + e.toString());
				// The retry is posted through msgHandler, so the next attempt starts on that
				// handler's looper thread 3 seconds later.
				msgHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestBaseVersion();
					}
				}, 3000);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				JSONConfig json = JSONConfig.parse(response.body().string());
				if (json == null) {
					LogUtil.tips("初始化失败:json解析失败:" + response);
					return;
				}

				// APPData is filled before message 1 is posted, so the handler sees the loaded
				// data.
				APPData.getInstance().initData(json);

				// 登录游戏
				Message.obtain(msgHandler, 1).sendToTarget();
			}
		});
	}

	/**
	 * Override hook that supplies a user name. It shows SDK login and, on success, passes the
	 * token to verifyToken together with the SDK's platform, app, client and child game ids. A
	 * login failure is only logged and tipped.
	 */
	@Override
	protected void onGetUserName() {
		// 显示账号登录界面
		GameUSDK.getInstance().login(this, new GameULoginListener() {
			@Override
			public void loginSuccess(GameUser userInfo) {
				String token = userInfo.getToken();
				verifyToken(GameUSDK.getInstance().getPlatformId(), GameUSDK.getInstance().getAppId(),
						GameUSDK.getInstance().getClientId(), token, GameUSDK.getInstance().getChildGameId());
			}

			@Override
			public void loginFail(int errorCode, String msg) {
				LogUtil.tips("登录失败:" + errorCode + "," + msg);
				LogUtil.e("登录失败:" + errorCode + "," + msg);
			}
		});
	}

	/**
	 * Sends the login token to the server's verify endpoint. A reply with code 1 and a data object
	 * is the only path that sets the real uid and enters the game. A network failure, unparsable
	 * JSON, missing data or any other code all end in logOut.
	 */
	private void verifyToken(String pid, String gameId, String clientId, String token, String childGameId) {
		JSONConfig baseconfig = APPConfig.getInstance().getBaseConfig();
		String uri = baseconfig.getString(APPConfigKey.clientServer.Value()) + "/15/php/verifyToken.php?"
				+ "clientid="  + clientId     + "&"
				+ "pid="       + pid          + "&"
				+ "game_id="   + gameId       + "&"
				+ "pst="       + token        + "&"
				+ "c_game_id=" + childGameId;
		OkHttpClient httpClient = new OkHttpClient();
		Request.Builder builder = new Request.Builder().url(uri).get();
		Call call = httpClient.newCall(builder.build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.tips("请求验签失败:" + e.toString());
				LogUtil.e("请求验签失败:" + e.toString());
				logOut();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				JSONConfig json = JSONConfig.parse(response.body().string());
				if (json == null) {
					LogUtil.tips("验签返回json解析失败:" + response);
					LogUtil.e("验签返回json解析失败:" + response);
					logOut();
					return;
				}

				int ret = json.getInt("code");
				String msg = json.getString("msg");
				if (ret == 1) {
					JSONConfig data = json.getJSONObject("data");
					if (data == null) {
						LogUtil.tips("验签返回json-data解析失败:" + response);
						LogUtil.e("验签返回json-data解析失败:" + response);
						logOut();
						return;
					}
					// 获取数据成功, 设置username, 登录游戏
					APPData.getInstance().setUsername("" + data.getString("uid"));

					// Maps age to the is_adult flag: 18 or more gives 1, 1 to 17 gives 2, and 0 or
					// less gives 0. For example, age 20 gives 1 and age 15 gives 2.
					int age = data.getInt("age");
					int isAdult = age >= 18 ? 1 : (age > 0 ? 2 : 0);
					// Stored in the shared base config, so the flag outlives this callback for
					// later readers.
					baseconfig.add("is_adult", isAdult);

					// Runs on the OkHttp worker thread, as logOut does in the failure branches.
					enterGame();
				} else {
					LogUtil.tips("验签失败:" + ret + "," + msg);
					LogUtil.e("验签失败:" + ret + "," + msg);
					logOut();
				}
			}
		});
	}

	/**
	 * Logs out of the SDK. On success it asks GameTool to request the base version through
	 * msgHandler, resets the username to the fixed default and enters the game again. A failed
	 * logout leaves the current state and only reports the error.
	 */
	private void logOut() {
		GameUSDK.getInstance().logout(this, new GameULogoutListener() {
			@Override
			public void logoutSuccess() {
				GameTool.getInstance().requestBaseVersion(msgHandler);

				// 退出, 重新登录
				APPData.getInstance().setUsername("ceshi");
				enterGame();
			}

			@Override
			public void logoutFail(int errorCode, String msg) {
				LogUtil.tips("退出登录失败:" + errorCode + "," + msg);
				LogUtil.e("退出登录失败:" + errorCode + "," + msg);
			}
		});
	}

	/**
	 * Base handling runs first, then the action code selects the SDK call. action must not be
	 * null, because equalsIgnoreCase is called on it, and unknown codes fall through with no
	 * effect. Role events map to SDK data types as follows: create role gives 1001, code 1004
	 * gives 1002, code 1001 gives 1003 and code 1005 gives 1004. Code 1002 sends nothing.
	 */
	@Override
	public void handleMsg(String action, String data) {
		super.handleMsg(action, data);

		if (action.equalsIgnoreCase("1003")) { // 退出
			LogUtil.i("测试啦啦啦:离开游戏");
			logOut();
		} else if (action.equalsIgnoreCase("1007")) { // 充值
			toPay(data);
		} else if (action.equalsIgnoreCase("Req_apiEnterCreateRoleView1")) { // 创建角色完成
			toUser(data, 1001);
		} else if (action.equalsIgnoreCase("1002")) { // 角色完整进入
			// 无需上报
		} else if (action.equalsIgnoreCase("1004")) { // 角色升级
			toUser(data, 1002);
		} else if (action.equalsIgnoreCase("1001")) { // 进入游戏
			toUser(data, 1003);
		} else if (action.equalsIgnoreCase("1005")) { // vip等级变化
			toUser(data, 1004);
		}
	}

	/**
	 * Reads the recharge settings and the ext1 order fields from the game's JSON and copies them
	 * into a GameUOrder for SDK payment. The order number, time and paySign are passed from ext1
	 * unchanged. The result callbacks only log.
	 */
	private void toPay(String data) {
		JSONConfig json = JSONConfig.parse(data);
		JSONConfig rechargeCfg = json.getJSONObject("rechargeCfg");

		int productId = rechargeCfg.getInt("id");
		String productName = rechargeCfg.getString("name");
		int rmb = rechargeCfg.getInt("rmb");
		int sid = json.getInt("sid");
		String serverName = json.getString("serverName");
		String roleId = json.getString("roleId");
		String roleName = json.getString("roleName");

		JSONConfig ext1 = json.getJSONObject("ext1");

		String orderNo = ext1.getString("orderNo");
		String time = ext1.getString("time");
		String sign = ext1.getString("paySign");
		int gameCoin = ext1.getInt("gameCoin");

		GameUOrder order = new GameUOrder();
		order.setCpOrderId(orderNo);
		order.setProductId(productId + "");
		order.setProductName(productName);
		order.setRealPayMoney(rmb);
		// setRadio always gets 100, whatever the product.
		order.setRadio(100);
		order.setGameCoin(gameCoin);
		order.setServerId(sid);
		order.setServerName(serverName);
		order.setRoleId(roleId);
		order.setRoleName(roleName);
		order.setOrderTime(time);
		order.setSign(sign);
		order.setChildGameId(GameUSDK.getInstance().getChildGameId());
		// The role id also goes into the ext field, so it travels with the order in addition to
		// setRoleId.
		order.setExt(roleId + "");

		GameUSDK.getInstance().pay(this, order, new GameUPayListener() {
			@Override
			public void paySuccess() {
				LogUtil.i("支付成功:" + orderNo);
			}

			@Override
			public void payFail(int errorCode, String msg) {
				LogUtil.tips("支付失败:" + errorCode + "," + msg);
				LogUtil.e("支付失败:" + errorCode + "," + msg);
			}
		});
	}

	/**
	 * Builds a role data report for the SDK from the game's JSON. Missing strings become empty and
	 * negative numbers become 0, so vip -1 is sent as "0". type is the SDK data type chosen in
	 * handleMsg.
	 */
	private void toUser(String data, int type) {
		JSONConfig json = JSONConfig.parse(data);

		int sid = json.getInt("sid");
		String serverName = json.getString("serverName");
		String roleId = json.getString("roleId");
		if (roleId == null) {
			roleId = "";
		}
		String roleName = json.getString("roleName");
		if (roleName == null) {
			roleName = "";
		}
		String unionName = json.getString("unionName");
		if (unionName == null) {
			unionName = "";
		}
		int vip = json.getInt("vip");
		if (vip < 0) {
			vip = 0;
		}
		int nowMoney = json.getInt("nowMoney");
		if (nowMoney < 0) {
			nowMoney = 0;
		}
		String roleProfession = json.getString("career");
		if (roleProfession == null) {
			roleProfession = "";
		}
		int roleLevel = json.getInt("level");
		if (roleLevel < 0) {
			roleLevel = 0;
		}
		int bronLevel = json.getInt("reinLevel");
		if (bronLevel < 0) {
			bronLevel = 0;
		}
		int power = json.getInt("power");
		if (power < 0) {
			power = 0;
		}
		int createTime = json.getInt("createTime");
		if (createTime < 0) {
			createTime = 0;
		}
		int totalRecharge = json.getInt("totalRecharge");
		if (totalRecharge < 0) {
			totalRecharge = 0;
		}

		GameUGameData cusGameData = new GameUGameData();
		cusGameData.setDataType(type);
		cusGameData.setZoneId(sid + "");
		cusGameData.setZoneName(serverName);
		cusGameData.setRoleId(roleId);
		cusGameData.setRoleName(roleName);
		cusGameData.setPartyName(unionName);
		cusGameData.setVipLevel(vip + "");
		cusGameData.setBalance(nowMoney);
		cusGameData.setRoleType(roleProfession);
		cusGameData.setRoleLevel(roleLevel);
		cusGameData.setRoleBronLevel(bronLevel + "");
		cusGameData.setPower(power);
		cusGameData.setRoleCTime(createTime + "");
		// 当前时间, 单位秒
		cusGameData.setRoleLevelMTime((type == 1004) ? (int) (System.currentTimeMillis() / 1000) + "" : -1 + "");
		cusGameData.setTotleCoin(totalRecharge + "");
		// Consumed coin is always reported as 0.
		cusGameData.setConsumeCoin("0");
		LogUtil.i("测试拉拉：" + type + "," + cusGameData.getRoleName());

		GameUSDK.getInstance().reportData(cusGameData);
	}

	/**
	 * Asks the SDK to run its exit flow. Only exitSuccess ends the app, by running the base
	 * exitGame, finishing the activity and then ending the process with System.exit(0).
	 */
	@Override
	public void onBackPressed() {
		GameUSDK.getInstance().exit(this, new GameUExitListener() {
			@Override
			public void exitSuccess() {
				exitGame();
				finish();
				System.exit(0);
			}
		});
	}

	/**
	 * Each lifecycle override from here on calls the superclass first, then forwards the same
	 * event to the SDK.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GameUSDK.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		GameUSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameUSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameUSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameUSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameUSDK.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameUSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		GameUSDK.getInstance().onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GameUSDK.getInstance().onConfigurationChanged(newConfig);
	}

	/**
	 * Permission results reach the SDK after the base activity has handled them.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GameUSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
