// Stand-in for the BWC module (com.use.bwc.BwcModule): it turns every operator on
// and writes each report to the log.
package com.use.bwc;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class BwcModule {
	public static void setCallback(String type, BwcInitCallback callback) {
		callback.initOperator("1");
	}

	public static void logE(Context context, Map<String, String> map) {
		Log.e("BwcModule", String.valueOf(map));
	}
}
