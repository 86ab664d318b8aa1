package com.sh.data;

import com.sh.common.JSONConfig;

/**
 * The player's name for the game and the base data from the game's server.
 */
public class APPData {

	private static final APPData instance = new APPData();

	public static APPData getInstance() {
		return instance;
	}

	private volatile String username;
	private volatile JSONConfig baseData;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void initData(JSONConfig data) {
		baseData = data;
	}

	public JSONConfig getBaseData() {
		return baseData;
	}
}
