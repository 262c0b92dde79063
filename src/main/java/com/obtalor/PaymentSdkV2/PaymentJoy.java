/*
 * This is a static entry point. init takes the IMSI and IMEI from the SIM, sets the operator to CU
 * when the IMSI has one of three prefixes, and copies cid, gameid, Showcj and CUopen out of the
 * asset config. It then builds the CU adapter and hands it the activity, the config and the
 * callback. pay only forwards to that adapter, so init must run before pay. All fields are static
 * and shared by every caller.
 */
package com.obtalor.PaymentSdkV2;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformCU;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentJoy {
	public static String mimsi;
	public static String mimei;
	public static String mOperatorName;
	public static String Showcj;
	public static JSONArray mCUopen;
	public static String Uid;
	private static String mcid;
	private static String mgameid;
	private static boolean mMonthlyStatus = false;
	static PlatformAdapter mAdapter;

	public static void init(Activity act, PaymentCallback callback) {
		TelephonyManager tm = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		// These reads need the phone-state permission. Without it the SecurityException is caught
		// and both fields keep their earlier values.
		try {
			mimsi = tm.getSubscriberId();
			mimei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		mOperatorName = null;
		// A null IMSI, or any other prefix, leaves the operator null.
		if (mimsi != null && (mimsi.startsWith("46001")
				|| mimsi.startsWith("46006") || mimsi.startsWith("46009"))) {
			mOperatorName = "CU";
		}
		// A missing or unparsable config gives an empty object. The opt calls then give empty
		// strings and a null CUopen.
		JSONObject config = PlatformAdapter.getConfig(act);
		mcid = config.optString("cid");
		mgameid = config.optString("gameid");
		Showcj = config.optString("Showcj");
		mCUopen = config.optJSONArray("CUopen");
		mAdapter = new PlatformCU();
		mAdapter.init(act, config);
		mAdapter.onCreate(callback);
	}

	public static void pay(String chargePoint, PaymentCallback callback) {
		mAdapter.startPay(chargePoint, callback);
	}

	public static void setMonthlyStatus(boolean status) {
		mMonthlyStatus = status;
	}

	public static boolean getMonthlyStatus() {
		return mMonthlyStatus;
	}

	public static String getcid() {
		return mcid;
	}

	public static String getgameid() {
		return mgameid;
	}
}
