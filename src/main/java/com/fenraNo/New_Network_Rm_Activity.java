package com.fenraNo;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * One category's rings, opened with the extra RingClassBaseNameMarker: New_Search_Activity's
 * list and actions over the search of that category.
 */
public class New_Network_Rm_Activity extends New_Search_Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent is replaced before super.onCreate, so New_Search_Activity reads it as a
		// search for the category name.
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, getIntent().getStringExtra("RingClassBaseNameMarker"));
		setIntent(intent);
		super.onCreate(savedInstanceState);
	}
}
