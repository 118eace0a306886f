package com.fenraNo.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.fenraNo.util.HtmlRequest;
import com.fenraNo.util.ServerInfoList;

import java.util.ArrayList;

/**
 * Tries each server's index1.xml and puts the first that answers at the front of the list.
 */
public class ServerTestAsyncTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		// The loop runs over a copy, so it is unaffected if setFirstServer changes the list.
		for (String server : new ArrayList<String>(ServerInfoList.getServerList())) {
			if (HtmlRequest.getPage(server + "index1.xml") != null) {
				Log.e("test", "server answers: " + server);
				ServerInfoList.setFirstServer(server);
				// Only the first server that answers is moved. If none answers, the order stays as
				// it was.
				break;
			}
		}
		return null;
	}
}
