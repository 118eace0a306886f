/*
 * Fetches server + "index1.xml" in the background, matches it with the given regex and turns each
 * match map into a RingClass. Only a fetched page that yields at least one map replaces the list
 * for md5, in memory and on disk, with its update date set; otherwise the cached list stays as it
 * was.
 */
package com.fenraNo.asynctask;

import android.os.AsyncTask;

import com.fenraNo.util.HtmlRequest;
import com.fenraNo.util.RingClass;
import com.fenraNo.util.RingClassDataSet;
import com.fenraNo.util.RingClassList;
import com.fenraNo.util.RingUtil;

import java.util.List;
import java.util.Map;

/**
 * execute(md5, server, regex): fetches server + "index1.xml" and, when it parses, replaces the
 * cached list for md5, in memory and on disk, with a fresh date.
 */
public class RingInfoListAsyncTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		String md5 = params[0];
		// params are md5, server and regex, in that order.
		String page = HtmlRequest.getPage(params[1] + "index1.xml");
		if (page == null) {
			return null;
		}
		List<Map<String, String>> maps = RingUtil.getRingPageInfos(HtmlRequest.regMatch(page,
				params[2]));
		if (maps.isEmpty()) {
			return null;
		}
		RingClassList infoList = new RingClassList(md5);
		for (Map<String, String> map : maps) {
			RingClass ringClass = new RingClass();
			ringClass.ringClassUrl = map.get("RingClassBaseUrlMarker");
			ringClass.ringClassName = map.get("RingClassBaseNameMarker");
			ringClass.ringNumber = map.get("RingClassNumberMarker");
			infoList.ringInfoList.add(ringClass);
		}
		infoList.setUpdateDate();
		RingClassDataSet.AddObjectData(infoList, md5);
		RingClassDataSet.SaveObjectData(infoList, md5);
		return null;
	}
}
