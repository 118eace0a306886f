package com.fenraNo.util;

import android.database.Cursor;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class MusicUtil {
	// Where downloaded rings are kept, on external storage.
	public static final String saveDirPath = Environment.getExternalStorageDirectory().getPath()
			+ "/fenraNo/download/";

	/**
	 * A RingInfo per row of a RingDictProvider cursor; server is the ring server's base URL.
	 */
	public static List<RingInfo> getRingInfos(Cursor cursor, String server) {
		List<RingInfo> list = new ArrayList<RingInfo>();
		// Reads from the cursor's current position to its end. The cursor is not closed here.
		while (cursor.moveToNext()) {
			RingInfo ring = new RingInfo();
			ring.strTitle = cursor.getString(cursor.getColumnIndex("name"));
			// The URL is server, then category, "/" and name, so server must end in "/" for the
			// parts to join.
			ring.ringUrl = server + cursor.getString(cursor.getColumnIndex("category")) + "/"
					+ ring.strTitle;
			ring.strDir = saveDirPath + ring.strTitle;
			ring.lFilesize = cursor.getLong(cursor.getColumnIndex("size"));
			ring.iDuration = cursor.getInt(cursor.getColumnIndex("duration"));
			list.add(ring);
		}
		return list;
	}
}
