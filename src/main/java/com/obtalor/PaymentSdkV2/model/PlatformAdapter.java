/*
 * This is the base for billing adapters. init stores the activity and config. startPay writes the
 * charge point into the shared payment map and then calls the subclass's pay, which can read the
 * point from that map. getConfig reads and parses payment_config.json from assets again on every
 * call.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.cu.FileUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformAdapter {
	private static final String CONFIG_FILE = "payment_config.json";
	private Activity mActivity;
	private JSONObject mPaymentConfig;
	/**
	 * startPay overwrites CHARGE_POINT on each call, so the map holds only the latest charge
	 * point.
	 */
	private HashMap<String, Object> mPaymentMap = new HashMap<String, Object>();

	public void init(Activity act, JSONObject paymentConfig) {
		mActivity = act;
		mPaymentConfig = paymentConfig;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public JSONObject getPaymentConfig() {
		return mPaymentConfig;
	}

	public HashMap<String, Object> getPaymentMap() {
		return mPaymentMap;
	}

	/**
	 * This does nothing here. PaymentJoy.init calls it after init, so an override can already use
	 * the activity and config.
	 */
	public void onCreate(PaymentCallback callback) {
	}

	public abstract void onPause();

	public abstract void onResume();

	protected abstract void pay(PaymentCallback callback);

	public void startPay(String chargePoint, PaymentCallback callback) {
		mPaymentMap.put("CHARGE_POINT", chargePoint);
		pay(callback);
	}

	public static JSONObject getConfig(Context context) {
		try {
			// readAsset gives an empty string when the asset is missing. An empty string fails to
			// parse, so that case also ends in an empty object.
			return new JSONObject(FileUtils.readAsset(context, CONFIG_FILE));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static String getDefaultConfig(Context context, String key) {
		return getConfig(context).optString(key);
	}
}
