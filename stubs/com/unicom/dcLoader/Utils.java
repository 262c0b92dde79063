// Stand-in for Unicom's billing SDK (com.unicom.dcLoader.Utils), which cannot be had here.
// It bills nothing and answers unpaid: pay flag 2, commands with result and resultCode "0".
package com.unicom.dcLoader;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static Utils instance = new Utils();

	public interface UnipayCommandResultListener {
		void CommandResult(String result);
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void customCommand(Context context, String command,
			UnipayCommandResultListener listener) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("command", new JSONObject(command).optString("command"));
			answer.put("result", "0");
			answer.put("resultCode", "0");
		} catch (JSONException e) {
		}
		listener.CommandResult(answer.toString());
	}

	public void pay(Context context, String paycode,
			UnipayPayResultListener listener) {
		listener.PayResult(paycode, 2, 0, "unpaid");
	}

	public void payByWobi(Context context, String paycode, String orderid,
			UnipayPayResultListener listener) {
		listener.PayResult(paycode, 2, 0, "unpaid");
	}
}
