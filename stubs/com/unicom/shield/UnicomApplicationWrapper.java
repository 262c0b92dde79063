// Stand-in for Unicom's application shell (com.unicom.shield.UnicomApplicationWrapper):
// the game's Application is named in mApplicationName and wrapped by this one.
package com.unicom.shield;

import android.app.Application;
import android.content.Context;

public class UnicomApplicationWrapper extends Application {
	public static Context ctx;
	public static Application mApplication;
	public static String mApplicationName = "android.app.Application";

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ctx = base;
	}
}
