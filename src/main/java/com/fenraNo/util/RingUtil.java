package com.fenraNo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class RingUtil {

	/**
	 * 0 when no network is connected, 1 otherwise.
	 */
	public static int checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no network at all, so it is checked before
		// isConnected.
		return info != null && info.isConnected() ? 1 : 0;
	}

	/**
	 * One map a match: group 1 is the category's name, group 2 its ring count, and the category's
	 * path on the server is its name followed by "/".
	 */
	public static List<Map<String, String>> getRingPageInfos(Matcher m) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (m.find()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("RingClassBaseNameMarker", m.group(1));
			map.put("RingClassNumberMarker", m.group(2));
			// Only the path is trimmed. For example, " Soft_Tones " keeps its spaces as the name
			// but gives the path "Soft_Tones/".
			map.put("RingClassBaseUrlMarker", m.group(1).trim() + "/");
			list.add(map);
		}
		return list;
	}

	/**
	 * Whether the cut editor cuts this format: mp3 and amr.
	 */
	public static boolean isSupportFormat(String name) {
		// Lower-cased so ".MP3" or ".Amr" count too. A null name throws.
		String lower = name.toLowerCase();
		return lower.endsWith(".mp3") || lower.endsWith(".amr");
	}
}
