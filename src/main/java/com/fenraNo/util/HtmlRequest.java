/*
 * Fetches URLs over HttpURLConnection and matches text with regular expressions. getBytes does a
 * GET with 10-second timeouts, getPage decodes that body as UTF-8, and regMatch returns a fresh
 * Matcher for the caller to step through.
 */
package com.fenraNo.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlRequest {

	/**
	 * The body of a GET, or null when the request fails or does not answer 200.
	 */
	public static byte[] getBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("test", "request failed: " + url + " " + e);
			return null;
		} finally {
			// Runs on every path, including the early null for an answer other than 200.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getPage(String url) {
		byte[] data = getBytes(url);
		try {
			// A null from getBytes passes through as null.
			return data == null ? null : new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static Matcher regMatch(String text, String regex) {
		return Pattern.compile(regex).matcher(text);
	}
}
