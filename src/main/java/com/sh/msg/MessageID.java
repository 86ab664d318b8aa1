/*
 * String names of the messages that cross the bridge between this Android app and the game's
 * script runtime, where MessageManager registers callbacks for some and sends others. Only the
 * string value travels, so a value must match the script side exactly, even where it differs from
 * the field name.
 */
package com.sh.msg;

public class MessageID {

    /**
     * The three "@" names below are handled apart by MessageManager.handleMsg: they are only
     * logged and never passed to the IMessageHandler.
     */
    public final static String sendToNative = "sendToNative";
    public final static String onState = "@onState";
    public final static String onError = "@onError";
    public final static String onJSError = "@onJSError";

    public static final String ReqFixGame = "ReqFixGame";
    public static final String ResFixGame = "ResFixGame";
    public final static String ReqResourceUrlLog = "10001";
    public final static String ReqPrintResourceUrlLog = "10002";


    public static final String ReqGetUserData = "ReqGetUserData";
    public static final String ResGetUserData = "ResGetUserData";
    /**
     * The value ends in "2" although the field name does not; changing it breaks matching with the
     * script side.
     */
    public static final String ReqGetUserName = "ReqGetUserName2";
    public static final String ResGetUserName = "ResGetUserName2";
    public static final String ReqGetVersion = "ReqGetVersion";

    public static final String ResVersionFinish = "ResVersionFinish";
    public static final String ResVersionUpdate = "ResVersionUpdate";


    public static final String ResNeedLoadNewAPP = "ResNeedLoadNewAPP";
    public static final String ResReLoadGame = "ResReLoadGame";
    public static final String ReqExitGame = "ReqExitGame";
    public static final String ResExitGame = "ResExitGame";


    /**
     * These identifiers are numeric strings; a reordered or duplicated value would route two
     * actions to one callback.
     */
    public static final String Req_apiSelectServer = "1002";
    public static final String Req_apiCreateRole = "1004";
    public static final String Req_apiEnterGame = "1001";
    public static final String Req_apiLeaveGame = "1003";
    public static final String Req_apiPay = "1007";
    public static final String Req_apiEnterCreateRoleView = "Req_apiEnterCreateRoleView";
    public static final String Req_apiEnterCreateRoleView1 = "Req_apiEnterCreateRoleView1";
    public static final String Req_apiLevelUp = "1005";
    public static final String Req_apiLoginServer = "1006";
}
