// Stand-in for the support library's HTTP helper (com.support.utils.Support):
// post2 POSTs the JSON to the URL and gives the response code, -1 when it fails.
package com.support.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Support {
	public int post2(String url, JSONObject json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			return code;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
