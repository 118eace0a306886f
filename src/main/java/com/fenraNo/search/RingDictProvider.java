/*
 * Serves a read-only ring list, loaded once from a raw resource into mRings by onCreate. query
 * reads the path to pick the mode (search suggestions, one ring by id, or a text search over
 * selectionArgs[0]), filters mRings with one test and fills a MatrixCursor with suggestion or ring
 * columns. The write methods throw UnsupportedOperationException.
 */
package com.fenraNo.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.fenraNo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The ring dictionary: the rings of the ring server, one line each in res/raw/rings (category,
 * file name, size in KB, seconds). A ring's id is its line number.
 * <ul>
 * <li>CONTENT_URI with selectionArgs {q}: the rings whose name contains q or whose category is q;
 * <li>CONTENT_URI/&lt;id&gt;: that ring;
 * <li>search_suggest_query/q: suggestion rows whose intent data is CONTENT_URI/&lt;id&gt;.
 * </ul>
 * A query that matches nothing answers null.
 */
public class RingDictProvider extends ContentProvider {
	public static final String AUTHORITY = "com.fenraNo.search.RingDictProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rings");
	private static final String[] COLUMNS = { BaseColumns._ID, "category", "name", "size",
			"duration" };
	private static final String[] SUGGEST_COLUMNS = { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };
	private final List<String[]> mRings = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getContext()
					.getResources().openRawResource(R.raw.rings), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// Blank lines are skipped, so a ring's id is its 0-based index among the
					// non-blank lines; each line needs at least four comma-separated fields for
					// query.
					mRings.add(line.trim().split(","));
				}
			}
			reader.close();
			return true;
		} catch (IOException e) {
			Log.e("test", "ring dictionary not read: " + e);
			return false;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> segments = uri.getPathSegments();
		boolean suggest = SearchManager.SUGGEST_URI_PATH_QUERY.equals(segments.get(0));
		String query = null;
		int id = -1;
		if (suggest) {
			// A suggestion request without a query segment searches for "", which every name
			// contains, so all rings are suggested.
			query = segments.size() > 1 ? segments.get(1) : "";
		} else if (segments.size() > 1) {
			// An id that is not a number throws NumberFormatException.
			id = Integer.parseInt(segments.get(1));
		} else {
			query = selectionArgs[0];
		}
		MatrixCursor cursor = new MatrixCursor(suggest ? SUGGEST_COLUMNS : COLUMNS);
		for (int i = 0; i < mRings.size(); i++) {
			String[] ring = mRings.get(i);
			// Example: "happy_birthday.mp3" is shown and matched as "happy birthday"; a query of
			// "birthday" or "happy_b" matches it, since underscores in the query become spaces
			// too.
			String name = ring[1].replace(".mp3", "").replace("_", " ");
			// With no query only the ring at index id passes; otherwise a ring passes on a
			// case-insensitive category match or a name containing the query.
			if (query == null ? i != id : !(ring[0].equalsIgnoreCase(query) || name.toLowerCase()
					.contains(query.replace("_", " ").toLowerCase()))) {
				continue;
			}
			if (suggest) {
				cursor.addRow(new Object[] { i, name, ring[0].replace("_", " "),
						CONTENT_URI + "/" + i });
			} else {
				cursor.addRow(new Object[] { i, ring[0], ring[1], ring[2], ring[3] });
			}
		}
		// An empty result gives null instead of an empty cursor.
		return cursor.getCount() > 0 ? cursor : null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
