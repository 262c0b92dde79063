/*
 * Writes debug and info messages to the Android log under one shared tag.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

public class FALog {
	private static final String TAG = "PaymentSdk";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
