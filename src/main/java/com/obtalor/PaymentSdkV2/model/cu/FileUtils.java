/*
 * Helpers that read a whole asset as UTF-8 text and fetch the Wi-Fi MAC address, the line number
 * and a random UUID.
 */
package com.obtalor.PaymentSdkV2.model.cu;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class FileUtils {
	public static String readAsset(Context context, String name) {
		// Any failure, such as a missing asset, returns an empty string instead of throwing.
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop. Each chunk is at most
			// 1024 bytes.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding happens only after every byte is read. A multibyte UTF-8 character split
			// across two chunks therefore stays intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getpayinfo(Context context) {
		return readAsset(context, "payinfo.json");
	}

	public static String getMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getPhoneNum(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * Returns a new random UUID in its 36-character text form.
	 */
	public static String getMonth10UUID() {
		return UUID.randomUUID().toString();
	}
}
