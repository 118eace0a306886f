/*
 * Tests searching, the suggestion provider, online playback, downloads and setting rings as
 * ringtones, against the local RingServer with every media source lasting 3 s. Before each test
 * the download folder is emptied, so every ring starts out not downloaded. launch builds a screen
 * with its intent and waits for both a non-empty header and the expected number of rows.
 */
package com.fenraNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenraNo.record.RingPlayer;
import com.fenraNo.search.RingDictProvider;
import com.fenraNo.util.MusicUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import ringserver.RingServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Device.delete(new File(MusicUtil.saveDirPath));
		Device.startServer();
		Device.playsMedia();
	}

	@After
	public void tearDown() {
		Device.stopServer();
	}

	/**
	 * When rows is 0, the row count holds from the start, so it is the non-empty header text that
	 * shows the search has finished.
	 */
	private ListView launch(Class<? extends Activity> screen, Intent intent, int rows)
			throws Exception {
		activity = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		Device.waitFor(() -> text(R.id.text).length() > 0 && list.getChildCount() == rows);
		return list;
	}

	private ListView search(String query, int rows) throws Exception {
		return launch(New_Search_Activity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query), rows);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the background drawable was created from, which tells which button
	 * image a view shows.
	 */
	private static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Moves the main looper's clock ahead by ms and runs whatever falls due, so playback time
	 * passes without real waiting.
	 */
	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void findsDownloadsAndSetsARingAsTheRingtone() throws Exception {
		ListView list = search("beep", 3);
		// The header counts the results and quotes the query.
		assertEquals("3 rings found for \"beep\"", text(R.id.text));
		View row = list.getChildAt(0);
		assertEquals("Alarm Beep", text(row, R.id.tv_ringname));
		// A 2 s ring shows as 00:02, followed by its size.
		assertEquals("00:02  8KB", text(row, R.id.tv_ringtime));

		View tool = row.findViewById(R.id.btn_tool);
		// The first click on the tool button downloads the ring into the download folder under its
		// file name.
		tool.performClick();
		File download = new File(MusicUtil.saveDirPath, "Alarm_Beep.mp3");
		Device.waitFor(() -> "Downloaded: Alarm_Beep".equals(ShadowToast.getTextOfLatestToast()));
		byte[] served = Files.readAllBytes(new File(RingServer.FILES, "Digital_Beeps/Alarm_Beep.mp3").toPath());
		// The saved bytes must match the served file exactly.
		assertArrayEquals(served, Files.readAllBytes(download.toPath()));
		// Once downloaded, the tool button shows the set image.
		assertEquals(R.drawable.xml_btn_set, drawn(tool));

		// Clicking the button again opens the row's footer of set actions.
		tool.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.footer).getVisibility());
		// btnCall sets the ringtone and toasts success.
		row.findViewById(R.id.btnCall).performClick();
		assertEquals(activity.getString(R.string.call_set_success), ShadowToast.getTextOfLatestToast());
		// The default ringtone URI has to open to the same bytes as the served file.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		InputStream set = activity.getContentResolver().openInputStream(ringtone);
		assertArrayEquals(served, set.readAllBytes());
		set.close();
	}

	@Test
	public void aChosenSuggestionListsItsRing() throws Exception {
		// The provider is created directly and queried on its suggestion path for "bell"; exactly
		// one suggestion is expected.
		Cursor suggestions = Robolectric.buildContentProvider(RingDictProvider.class).create().get()
				.query(Uri.parse("content://" + RingDictProvider.AUTHORITY + "/"
						+ SearchManager.SUGGEST_URI_PATH_QUERY + "/bell"), null, null, null, null);
		assertEquals(1, suggestions.getCount());
		suggestions.moveToFirst();
		// The suggestion row's column 3 holds the ring's URI, and viewing that URI opens the
		// search screen on that one ring.
		Uri ring = Uri.parse(suggestions.getString(3));
		launch(New_Search_Activity.class, new Intent(Intent.ACTION_VIEW, ring), 1);
		// The query box shows the ring's file name, and the header uses the singular "ring" for
		// one result.
		assertEquals("Morning_Bell", text(R.id.search_edit));
		assertEquals("1 ring found for \"Morning_Bell\"", text(R.id.text));
	}

	@Test
	public void aQueryWithNoMatchSaysSo() throws Exception {
		// Zero rows: the header says no rings were found and the empty frame shows.
		search("zzz", 0);
		assertEquals("No rings found for \"zzz\"", text(R.id.text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	@Test
	public void playsOnlineToTheEndThenAnErrorResetsTheRow() throws Exception {
		ListView list = search("hum", 1);
		View row = list.getChildAt(0);
		View title = row.findViewById(R.id.btn_title);
		View loading = row.findViewById(R.id.onlineplay_layout);
		// Clicking the row starts online play, and the loading layout shows until the shadow
		// player is prepared.
		list.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// 500 ms lets preparation finish, after which the title button shows pause.
		idleFor(500);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(R.drawable.btn_pause, drawn(title));
		// Running the full 3 s ends playback: the player reports state 3 and the button goes back
		// to play.
		idleFor(Device.DURATION_MS);
		assertEquals(3, RingPlayer.getShareRingPlayer().state());
		assertEquals(R.drawable.btn_play, drawn(title));

		// The next source reports a server-died error 200 ms in, so clicking the title to play
		// again hits it.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(Device.DURATION_MS, 10);
		failing.scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> failing);
		title.performClick();
		idleFor(1000);
		// The error toasts a network error and resets the row, hiding the title button and showing
		// the time text again.
		assertEquals(activity.getString(R.string.netrequesterror), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_ringtime).getVisibility());
	}

	@Test
	public void aFailedDownloadCanBeTriedAgain() throws Exception {
		ListView list = search("chime", 1);
		// The server stops after the search, so the first download fails with the download_error
		// toast.
		Device.stopServer();
		View tool = list.getChildAt(0).findViewById(R.id.btn_tool);
		tool.performClick();
		Device.waitFor(() -> activity.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
		Device.startServer();
		// The same button retries once the server is back, and the file appears.
		tool.performClick();
		Device.waitFor(() -> new File(MusicUtil.saveDirPath, "Church_Chime.mp3").exists());
	}

	@Test
	public void thePickedContactGetsTheRing() throws Exception {
		// Copying the served file in first makes the ring already downloaded, so the tool click
		// opens the footer instead of downloading.
		new File(MusicUtil.saveDirPath).mkdirs();
		Files.copy(new File(RingServer.FILES, "Classic_Bells/Church_Chime.mp3").toPath(),
				new File(MusicUtil.saveDirPath, "Church_Chime.mp3").toPath());
		View row = search("chime", 1).getChildAt(0);
		row.findViewById(R.id.btn_tool).performClick();
		row.findViewById(R.id.btnContact).performClick();
		// The contact button starts an ACTION_PICK for a result.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The URI of contact id 42 is returned as the pick result.
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 42);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		// The result handler has to update that contact's CUSTOM_RINGTONE with a URI that a query
		// finds exactly one row for.
		ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver())
				.getUpdateStatements().get(0);
		assertEquals(contact, update.getUri());
		Uri ring = Uri.parse(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
		assertEquals(1, activity.getContentResolver().query(ring, null, null, null, null).getCount());
		assertEquals(activity.getString(R.string.custom_set_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCategoryOpensWithItsRings() throws Exception {
		// Given only the category name extra, the category screen lists its three rings and puts
		// the name in the search box.
		ListView list = launch(New_Network_Rm_Activity.class,
				new Intent().putExtra("RingClassBaseNameMarker", "Digital_Beeps"), 3);
		assertEquals("Short Beep", text(list.getChildAt(2), R.id.tv_ringname));
		assertEquals("Digital_Beeps", text(R.id.search_edit));
	}
}
