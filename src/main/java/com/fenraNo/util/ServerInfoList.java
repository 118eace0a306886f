/*
 * Holds one shared, lazily loaded list of server URLs in resource order, with every access
 * synchronized on the class.
 */
package com.fenraNo.util;

import com.fenraNo.R;
import com.fenraNo.RingtoneApp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's ring servers, base URLs ending in "/", from the setting ring_servers in res/values.
 */
public class ServerInfoList {
	private static ArrayList<String> mServers;

	public static synchronized ArrayList<String> getServerList() {
		if (mServers == null) {
			mServers = new ArrayList<String>(Arrays.asList(RingtoneApp.getInstance()
					.getResources().getStringArray(R.array.ring_servers)));
		}
		return mServers;
	}

	public static synchronized String getFirstServer() {
		return getServerList().get(0);
	}

	/**
	 * Removing first keeps the server listed once; a server not in the list is simply added, so
	 * the list grows.
	 */
	public static synchronized void setFirstServer(String server) {
		getServerList().remove(server);
		getServerList().add(0, server);
	}
}
