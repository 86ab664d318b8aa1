/*
 * Robolectric end-to-end tests of MainActivity against a local GameServer and a GameUSDK whose
 * account, token check, login and payment results the tests set. Each test sets the account,
 * launches the activity and waits until the user's name reaches the game. It then sends messages
 * on the game's channels and checks what the player received, the Toasts, logs and dialogs, the
 * SDK's last order or report, and the shared base config. Checks on the config and base data read
 * the APPConfig and APPData singletons that the activity fills.
 */
package com.sh.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.data.APPData;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of every name reply. The player's record of sent messages joins each channel and its
     * data with a colon.
     */
    private static final String NAME = "ResGetUserName2:";
    /**
     * Static, so launch can start the server once and the first test can stop and restart it.
     */
    private static HttpServer server;
    private final GameUSDK sdk = GameUSDK.getInstance();
    private MainActivity activity;
    private EgretNativeAndroid game;

    /** Starts the game's server stand-in once, then MainActivity as the launcher does, until user reaches the game. */
    static MainActivity launch(String user) throws Exception {
        // The config is loaded before any activity exists, so the server can be bound to the
        // clientServer address it names.
        APPConfig.getInstance().load(RuntimeEnvironment.getApplication());
        try {
            // On BindException the field keeps the server from the earlier start.
            server = GameServer.start(APPConfig.getInstance().getBaseConfig().getString("clientServer"));
        } catch (BindException alreadyStarted) {
            // started by an earlier test
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launch counts as done only once this user's name has been sent, which can take several
        // looper turns.
        waitFor(() -> activity.getNativeAndroid().getSentToGame().contains(NAME + user));
        return activity;
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper on each pass so work posted
     * from other threads gets to run. The assertion fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() {
        // The SDK instance is shared, so each test resets the account it returns.
        sdk.setAccount("10001", 20);
    }

    private void start(String user) throws Exception {
        activity = launch(user);
        game = activity.getNativeAndroid();
    }

    /**
     * Counts exact matches, so a name sent again after a second request counts twice.
     */
    private long count(String message) {
        return game.getSentToGame().stream().filter(message::equals).count();
    }

    /**
     * Counts base-version requests by their log line under the sh tag, one line per attempt.
     */
    private static long baseVersionRequests() {
        return ShadowLog.getLogsForTag("sh").stream().filter(log -> log.msg.startsWith("初始化平台信息")).count();
    }

    /**
     * Delivers a message as if the game had sent it, then idles the main looper so the activity's
     * handling finishes before the assertions.
     */
    private void fromGame(String channel, String data) {
        game.sendFromGame(channel, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpLogsInAndTellsTheGame() throws Exception {
        start("10001");

        // Start-up sends the temporary name first and the real name once login completes. The base
        // data comes from the server, and gameId, is_adult and cutout from the config.
        assertEquals(Arrays.asList(NAME + "ceshi", NAME + "10001"), game.getSentToGame());
        JSONConfig baseData = APPData.getInstance().getBaseData();
        assertEquals("usdk", baseData.getString("qudao"));
        assertEquals(15, baseData.getInt("platform"));
        assertEquals("15", baseData.getString("platform_appid"));
        assertEquals("2001", baseData.getString("childGameId"));
        assertEquals("com.sqw.ghz", baseData.getString("packageName"));
        JSONConfig config = APPConfig.getInstance().getBaseConfig();
        assertEquals("1001", config.getString("gameId"));
        assertEquals(1, config.getInt("is_adult"));
        assertEquals(0, config.getInt("cutout"));

        // offline: one request and a tip, then the retry waits
        server.stop(0);
        try {
            // A second activity starts with the server down, so the count of 2 is the first
            // activity's request plus this one.
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("初始化失败:"));
            // The pause shows that no retry fires straight away.
            Thread.sleep(300);
            assertEquals(2, baseVersionRequests());
        } finally {
            // Restarted in finally, so later tests still have a server even if the checks above
            // fail.
            server = GameServer.start(config.getString("clientServer"));
        }
        // Advancing the main looper clock by 3 seconds lets the delayed retry run, which makes the
        // third request.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor(() -> baseVersionRequests() == 3);
    }

    @Test
    public void refusedTokenLogsOutAndLogsInAgain_failedLoginIsATip() throws Exception {
        // With the token refused, the test expects a tip, the temporary name sent again, and then
        // the real name after a second login.
        sdk.setAccount("10001", 15);
        sdk.refuseNextToken();
        start("10001");

        assertEquals("验签失败:0,token无效", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(NAME + "ceshi", NAME + "ceshi", NAME + "10001"), game.getSentToGame());
        assertEquals(2, APPConfig.getInstance().getBaseConfig().getInt("is_adult"));

        // A failed login after a new name request only shows a tip and sends no further name.
        sdk.failNextLogin(-2);
        fromGame("ReqGetUserName2", "");
        assertEquals("登录失败:-2,登录取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(NAME + "10001"));
    }

    @Test
    public void logoutFromTheGameLogsInAgain_switchAccountGoesBackToTheTemporaryName() throws Exception {
        sdk.setAccount("10001", 20);
        start("10001");
        // The account the SDK will return on the next login, which follows the logout triggered on
        // channel 1003.
        sdk.setAccount("10002", 0);

        // Channel 1003 sends the temporary name at once and logs in again; the later login
        // delivers 10002 and sets is_adult to 0.
        fromGame("1003", "");
        assertTrue(game.getSentToGame().contains(NAME + "ceshi"));
        waitFor(() -> game.getSentToGame().contains(NAME + "10002"));
        assertEquals(0, APPConfig.getInstance().getBaseConfig().getInt("is_adult"));

        // Switching accounts ends with the temporary name as the last message sent.
        sdk.switchAccount();
        List<String> sent = game.getSentToGame();
        assertEquals(NAME + "ceshi", sent.get(sent.size() - 1));
    }

    @Test
    public void payHandsTheOrderToTheSdk_unpaidIsATip() throws Exception {
        start("10001");
        // ext1 carries the order fields. The test expects orderNo to become the order id, rmb the
        // pay amount, sid the server id, and roleName the role name.
        String pay = "{\"rechargeCfg\":{\"id\":6,\"name\":\"60元宝\",\"rmb\":6},\"sid\":3,\"serverName\":\"三服\","
                + "\"roleId\":\"r1\",\"roleName\":\"张三\",\"ext1\":{\"orderNo\":\"o123\",\"time\":\"1700000000\",\"paySign\":\"s\",\"gameCoin\":60}}";

        fromGame("1007", pay);
        GameUOrder order = sdk.getLastOrder();
        assertEquals("o123", order.getCpOrderId());
        assertEquals(6, order.getRealPayMoney());
        assertEquals(3, order.getServerId());
        assertEquals("张三", order.getRoleName());
        assertEquals("支付失败:-1,未支付", ShadowToast.getTextOfLatestToast());

        // Reset in finally because the SDK is shared with the other tests.
        sdk.setPaid(true);
        try {
            fromGame("1007", pay);
        } finally {
            sdk.setPaid(false);
        }
        assertTrue(ShadowLog.getLogsForTag("sh").stream().anyMatch(log -> log.msg.equals("支付成功:o123")));
    }

    @Test
    public void roleReportsReachTheSdkWithDefaults() throws Exception {
        start("10001");
        // Each pair maps a game channel to the report type the SDK should receive.
        String[][] channels = {{"Req_apiEnterCreateRoleView1", "1001"}, {"1004", "1002"}, {"1001", "1003"}, {"1005", "1004"}};
        for (String[] channel : channels) {
            // vipLevel is absent from the data, so the report's "0" is a default, and
            // totalRecharge arrives as text in the coin total.
            fromGame(channel[0], "{\"sid\":3,\"roleName\":\"张三\",\"level\":12,\"totalRecharge\":30}");
            GameUGameData report = sdk.getLastReport();
            assertEquals(Integer.parseInt(channel[1]), report.getDataType());
            assertEquals("3", report.getZoneId());
            assertEquals("张三", report.getRoleName());
            assertEquals(12, report.getRoleLevel());
            assertEquals("0", report.getVipLevel());
            assertEquals("30", report.getTotleCoin());
        }
        GameUGameData last = sdk.getLastReport();
        // Channel 1002 sends no report, so the last report stays the same object.
        fromGame("1002", "{\"sid\":3}");
        assertEquals(last, sdk.getLastReport());
    }

    @Test
    public void theGamesRequestsAreAnsweredOnTheirChannels() throws Exception {
        start("10001");

        // Asking for the name again repeats the login path and sends the same name a second time.
        fromGame("ReqGetUserName2", "");
        waitFor(() -> count(NAME + "10001") == 2);

        // The user-data reply merges the server's base data with the config, so one reply holds
        // keys from both sources.
        fromGame("ReqGetUserData", "");
        List<String> sent = game.getSentToGame();
        String userData = sent.get(sent.size() - 1);
        assertTrue(userData, userData.startsWith("ResGetUserData:"));
        JSONConfig data = JSONConfig.parse(userData.substring("ResGetUserData:".length()));
        assertEquals("1001", data.getString("gameId"));
        assertEquals(1, data.getInt("is_adult"));
        assertEquals(0, data.getInt("cutout"));
        assertEquals("usdk", data.getString("channel"));
        assertEquals("com.sqw.ghz", data.getString("packageName"));

        // The version reply carries the config's baseVersion.
        fromGame("ReqGetVersion", "");
        sent = game.getSentToGame();
        assertEquals("ResVersionFinish:1", sent.get(sent.size() - 1));

        // Channels with no handling are only logged, and @onError is logged at error level.
        fromGame("@onError", "boom");
        assertTrue(ShadowLog.getLogsForTag("sh").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.equals("message:@onError:boom")));
        fromGame("1006", "{}");
        assertTrue(ShadowLog.getLogsForTag("sh").stream().anyMatch(log -> log.msg.equals("message:1006:{}")));

        // The exit request shows the same confirm dialog as the back key.
        fromGame("ReqExitGame", "");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backKeyAsksTheSdkToConfirmTheExit() throws Exception {
        start("10001");

        // The back key leaves the exit to the SDK, which shows a confirm dialog.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void startUpAsksForPermissionsOneAtATimeAndNotAgainWithin48Hours() throws Exception {
        start("10001");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int denied = PackageManager.PERMISSION_DENIED;

        // Both storage permissions are asked together under request code 190, while a rationale
        // dialog is shown.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(190, request.requestCode);
        assertEquals(Arrays.asList(storage), Arrays.asList(request.requestedPermissions));
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());

        // Denying both hides the rationale; phone state is then asked alone, with a new rationale
        // shown.
        activity.onRequestPermissionsResult(190, storage, new int[]{denied, denied});
        assertFalse(rationale.isShowing());
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After the last denial, each result and the end of the sequence are logged under the usdk
        // tag.
        activity.onRequestPermissionsResult(190, request.requestedPermissions, new int[]{denied});
        List<String> logs = ShadowLog.getLogsForTag("usdk").stream().map(log -> log.msg).collect(java.util.stream.Collectors.toList());
        assertTrue(logs.contains("权限结果:" + storage[1] + "=" + denied));
        assertTrue(logs.contains("权限结果:" + Manifest.permission.READ_PHONE_STATE + "=" + denied));
        assertTrue(logs.contains("权限申请结束"));

        // A fresh launch within 48 hours makes no permission request at all.
        MainActivity again = launch("10001");
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
