/*
 * Routes messages between the game's native player and one IMessageHandler. init stores the
 * handler and registers a callback per message name, and sendMsg pushes messages the other way.
 * Every incoming callback funnels into handleMsg, which logs state and error notices and forwards
 * everything else to the handler.
 */
package com.sh.msg;

import com.sh.log.LogUtil;

import org.egret.runtime.launcherInterface.INativePlayer;

public class MessageManager {
	/**
	 * One shared instance, so the handler set by init is seen by every caller.
	 */
	private static final MessageManager instance = new MessageManager();
	public static MessageManager getInstance() {
		return instance;
	}
	
	/**
	 * The anonymous callback captures msg, so the single handleMsg dispatcher still knows which
	 * registered name fired.
	 */
	public void addCallBack(final String msg){
		iMessageHandler.getNativeAndroid().setExternalInterface(msg, new INativePlayer.INativeInterface() {
			@Override
			public void callback(String s) {
				handleMsg(msg, s);
			}
		});
	}
	public void sendMsg(String msg){
		sendMsg(msg, null);
	}
	/**
	 * A null payload is sent as an empty string; sendMsg(msg) relies on this.
	 */
	public void sendMsg(String msg, String data){
		if(data == null) {
			data = "";
		}

		// Before init, sends are dropped without logging.
		if (iMessageHandler != null) {

			iMessageHandler.getNativeAndroid().callExternalInterface(msg, data);
			LogUtil.i("message:" + msg + ":" + data);
		}
	}
	
	private IMessageHandler iMessageHandler;
	/**
	 * The handler must be stored before the addCallBack calls, because each of them calls
	 * getNativeAndroid() on it.
	 */
	public void init(IMessageHandler imh){
		iMessageHandler = imh;
		addCallBack(MessageID.sendToNative);
		addCallBack(MessageID.onState);
		addCallBack(MessageID.onError);
		addCallBack(MessageID.onJSError);

		addCallBack(MessageID.ReqGetUserData);
		addCallBack(MessageID.ReqGetUserName);
		addCallBack(MessageID.ReqGetVersion);

		// 退出游戏
		addCallBack(MessageID.ReqExitGame);
		addCallBack(MessageID.ReqFixGame);

		addCallBack(MessageID.Req_apiLeaveGame);
		addCallBack(MessageID.Req_apiPay);
		addCallBack(MessageID.Req_apiSelectServer);
		addCallBack(MessageID.Req_apiCreateRole);
		addCallBack(MessageID.Req_apiEnterGame);
		addCallBack(MessageID.Req_apiLevelUp);
		addCallBack(MessageID.Req_apiEnterCreateRoleView);
		addCallBack(MessageID.Req_apiEnterCreateRoleView1);
		addCallBack(MessageID.Req_apiLoginServer);

		addCallBack(MessageID.ResExitGame);
	}
	
	/**
	 * For example, onJSError with "x" is logged as an error only, while ReqGetVersion reaches
	 * iMessageHandler.handleMsg.
	 */
	private void handleMsg(String msg, String result) {
		
		switch (msg) {
			case MessageID.onState:
				LogUtil.d("message:" + msg + ":" + result);
				break;
			case MessageID.onError:
			case MessageID.onJSError:
				LogUtil.e("message:" + msg + ":" + result);
				break;
			// sendToNative has no branch of its own and falls through to the forwarding default.
			case MessageID.sendToNative:
			default:
				iMessageHandler.handleMsg(msg, result);
				LogUtil.d("message:" + msg + ":" + result);
				break;
		}
	}
}
