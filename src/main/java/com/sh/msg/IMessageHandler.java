package com.sh.msg;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Receives the channels that MessageManager registers, and holds the engine's player that they
 * are registered on.
 */
public interface IMessageHandler {

	void handleMsg(String action, String data);

	EgretNativeAndroid getNativeAndroid();
}
