/*
 * Sends form-encoded POST requests and returns the response body decoded as UTF-8. The public post
 * wraps the private doPost and turns any IOException into an empty string. doPost writes the
 * parameters, reads the whole body, and calls itself again with the same parameters when the
 * response code is 301.
 */
package com.garvidor.didi.openapi.http;

import android.text.TextUtils;

import com.garvidor.didi.openapi.utils.SdkLog;
import com.garvidor.didi.openapi.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
	/**
	 * Built once when the class loads: the system http.agent property, then the sdk marker, then
	 * the current version.
	 */
	public static final String userAgent = System.getProperty("http.agent") + " didi.sdk" + Utils.getCurrentVersion();

	public static String post(String url, Map<String, String> params) {
		String content = null;
		try {
			content = doPost(url, params);
		} catch (IOException e) {
			SdkLog.error("http", "doPost with " + url + " error");
			// On an I/O failure the caller receives "", which looks the same as an empty response
			// body.
			return "";
		}
		return content;
	}

	private static String doPost(String url, Map<String, String> params) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", userAgent);
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		boolean noFirst = false;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			// Entries with an empty or null name are skipped, and a null value is sent as empty,
			// so {a=null, b="x y"} is written as a=&b=x+y.
			if (TextUtils.isEmpty(name)) continue;
			if (value == null) value = "";
			// The ampersand is written only once a pair has already gone out, so a skipped first
			// entry never leaves a leading separator.
			if (noFirst) writer.write("&");
			writer.write(URLEncoder.encode(name, "UTF-8"));
			writer.write("=");
			writer.write(URLEncoder.encode(value, "UTF-8"));
			noFirst = true;
		}
		writer.flush();
		writer.close();

		BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		while (true) {
			int len = bis.read(buffer);
			if (len == -1) break;
			bao.write(buffer, 0, len);
			bao.flush();
		}
		String content = bao.toString("UTF-8");
		bao.close();
		bis.close();

		// The code checks for 301 only after the body has been read, then repeats the POST to the
		// Location header with the same parameters.
		if (conn.getResponseCode() == 301) {
			String location = conn.getHeaderField("Location");
			return doPost(location, params);
		}

		return content;
	}
}
