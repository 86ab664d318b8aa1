package com.sh.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {

	private static final String TAG = "sh";
	private static Context context;

	/**
	 * Sets the context that tips shows its Toast on.
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Shows msg to the player. Safe from any thread: the Toast is posted to the main thread.
	 */
	public static void tips(final String msg) {
		i("tips:" + msg);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
