/*
 * Keeps category lists keyed by an md5 string, both in a synchronized in-memory map and as
 * serialized files named after that md5 under saveDirPath. Reads try memory first and fall back to
 * the file, caching whatever the file yields. AddObjectData only touches memory and SaveObjectData
 * only writes the file, so keeping a list in both places takes both calls.
 */
package com.fenraNo.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The cached category lists, in memory and as files under saveDirPath, which holds the category
 * icons too.
 */
public class RingClassDataSet {
	public static final String saveDirPath = Environment.getExternalStorageDirectory().getPath()
			+ "/fenraNo/ringclass";
	private static final HashMap<String, RingClassList> mLists = new HashMap<String, RingClassList>();

	public static synchronized RingClassList getRingClassList(String md5) {
		RingClassList list = mLists.get(md5);
		File file = new File(saveDirPath, md5);
		// A null map entry counts as a miss, so AddObjectData(null, md5) makes the next call
		// reread the file; with no entry and no file, the result is null.
		if (list != null || !file.exists()) {
			return list;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			list = (RingClassList) in.readObject();
			in.close();
			mLists.put(md5, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static synchronized void AddObjectData(RingClassList list, String md5) {
		mLists.put(md5, list);
	}

	public static synchronized void SaveObjectData(RingClassList list, String md5) {
		try {
			// Creates the folder on first save; the result is ignored because the folder may
			// already exist.
			new File(saveDirPath).mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(
					saveDirPath, md5)));
			out.writeObject(list);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
