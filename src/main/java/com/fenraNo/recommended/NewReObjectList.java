package com.fenraNo.recommended;

import android.os.Environment;

public class NewReObjectList {
	// Where the recommended-app pages are kept, on external storage.
	public static final String saveDirPath = Environment.getExternalStorageDirectory().getPath()
			+ "/fenraNo/recommended/";
}
