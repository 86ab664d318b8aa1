/*
 * Singleton that holds the base config parsed from a bundled asset. load replaces it, and later
 * code reads and adds to that same JSONConfig through getBaseConfig.
 */
package com.sh.config;

import android.content.Context;

import com.sh.common.JSONConfig;
import com.sh.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The base config: the settings in assets/base_config.json, plus what the app adds at start-up.
 */
public class APPConfig {

	public enum APPConfigKey {
		clientServer, baseVersion, appVersion, platform, qudao, channel;

		/**
		 * Keys are the enum constant names, so baseVersion.Value() is "baseVersion".
		 */
		public String Value() {
			return name();
		}
	}

	private static final String BASE_CONFIG_FILE = "base_config.json";
	private static final APPConfig instance = new APPConfig();

	public static APPConfig getInstance() {
		return instance;
	}

	private JSONConfig baseConfig;

	/**
	 * Reads the base config anew from the assets.
	 */
	public void load(Context context) {
		try (InputStream in = context.getAssets().open(BASE_CONFIG_FILE)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// For a non-empty buffer, read returns -1 only at the end of the stream, so the loop
			// copies every chunk up to that point.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			// Decoding happens only after the whole file is read, so a multi-byte UTF-8 character
			// split across two chunks stays intact. Text that is not a JSON object leaves
			// baseConfig null.
			baseConfig = JSONConfig.parse(out.toString("UTF-8"));
		} catch (IOException e) {
			LogUtil.e("读取配置失败:" + e);
		}
	}

	public JSONConfig getBaseConfig() {
		return baseConfig;
	}
}
