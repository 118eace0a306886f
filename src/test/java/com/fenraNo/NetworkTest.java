/*
 * Tests New_Network_Activity's category list against the local RingServer: listing, use of the
 * cache, no network, a server that is down, cancelling the loading dialog, and moving the server
 * that answers to the front. Before each test, the memory and disk cache under the tests' key is
 * emptied and the server is started; after each test it is stopped. Rows are read as visible
 * ListView children once Device.waitFor has idled the main looper long enough for the loader
 * threads to finish.
 */
package com.fenraNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenraNo.util.MD5Util;
import com.fenraNo.util.RingClass;
import com.fenraNo.util.RingClassDataSet;
import com.fenraNo.util.RingClassList;
import com.fenraNo.util.ServerInfoList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private String md5;
	private New_Network_Activity activity;

	@Before
	public void setUp() throws Exception {
		// The key is the MD5 of the first server's URL followed by index1.xml, the same string the
		// cache is expected to use.
		md5 = MD5Util.getStringMd5(ServerInfoList.getFirstServer() + "index1.xml");
		// A null entry makes getRingClassList fall back to the file, and the next line deletes
		// every file, so the activity starts with no cache.
		RingClassDataSet.AddObjectData(null, md5);
		Device.delete(new File(RingClassDataSet.saveDirPath));
		Device.startServer();
	}

	@After
	public void tearDown() {
		Device.stopServer();
	}

	/**
	 * Builds and resumes a fresh activity, which begins loading at once, and keeps it for later
	 * lookups.
	 */
	private ListView launch() {
		activity = Robolectric.buildActivity(New_Network_Activity.class).setup().get();
		return (ListView) activity.findViewById(R.id.lvNetRingList);
	}

	/**
	 * The row is a visible child index, not an adapter position.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheServersCategoriesAndOpensOne() throws Exception {
		ListView list = launch();
		// Three rows are expected from the served index.
		Device.waitFor(() -> list.getChildCount() == 3);
		assertEquals("Classic Bells", text(list, 0, R.id.txt_ringname));
		assertEquals("3", text(list, 1, R.id.txt_ringnumber));
		// Icons are written to a temp file and renamed, so the file existing means the third row's
		// icon is complete.
		Device.waitFor(() -> new File(RingClassDataSet.saveDirPath, "Soft_Tones.png").exists());

		// Clicking row 1 opens that category's ring list and passes its raw name, underscores
		// included.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(New_Network_Rm_Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Digital_Beeps", opened.getStringExtra("RingClassBaseNameMarker"));
	}

	@Test
	public void aFreshCacheShowsWithoutFetchAndAStaleOneIsRefreshed() throws Exception {
		// With the server down, a cache stamped now, not yet a day old, has to be shown without
		// any fetch.
		Device.stopServer();
		RingClassList cached = new RingClassList(md5);
		RingClass ringClass = new RingClass();
		ringClass.ringClassName = "Cached_Only";
		ringClass.ringNumber = "9";
		cached.ringInfoList.add(ringClass);
		cached.setUpdateDate();
		RingClassDataSet.AddObjectData(cached, md5);
		ListView fresh = launch();
		Device.waitFor(() -> fresh.getChildCount() == 1);
		// Underscores in the cached name show as spaces.
		assertEquals("Cached Only", text(fresh, 0, R.id.txt_ringname));

		// Moving the stamp two days back makes isUpdate() true, because the age exceeds ONE_DAY,
		// so this launch should refetch.
		cached.updateDate -= 2 * 24 * 60 * 60 * 1000L;
		Device.startServer();
		ListView stale = launch();
		// The stale list still shows first while the refresh runs.
		Device.waitFor(() -> stale.getChildCount() == 1);
		// The refresh replaces the memory entry with the three served categories.
		Device.waitFor(() -> RingClassDataSet.getRingClassList(md5).ringInfoList.size() == 3);
		assertFalse(RingClassDataSet.getRingClassList(md5).isUpdate());
		// Clearing memory forces a file read, which shows that the refreshed list was also saved
		// to disk.
		RingClassDataSet.AddObjectData(null, md5);
		assertEquals("Soft_Tones", RingClassDataSet.getRingClassList(md5).ringInfoList.get(2).ringClassName);
	}

	@Test
	public void withNoNetworkItWarnsAndShowsTheEmptyFrame() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the toast and the empty frame appear during setup, so no wait is
		// needed.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		assertEquals(activity.getString(R.string.txt_network_status_info),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empyt_frame).getVisibility());
	}

	@Test
	public void aServerThatIsDownGivesAnErrorAndRetryLoadsOnceItIsUp() throws Exception {
		Device.stopServer();
		ListView list = launch();
		View empty = activity.findViewById(R.id.empyt_frame);
		// With nothing listening on the port, the fetch fails and the activity shows the empty
		// frame and an error toast.
		Device.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.netrequesterror), ShadowToast.getTextOfLatestToast());

		Device.startServer();
		// Retry reloads once the server is up, and the empty frame hides again.
		activity.findViewById(R.id.btn_try).performClick();
		Device.waitFor(() -> list.getChildCount() == 3);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void cancelInTheLoadingDialogClosesIt() throws Exception {
		Device.stopServer();
		// A bare ServerSocket takes connections but never replies, so the load stays pending and
		// its dialog stays up; try-with-resources closes the socket afterwards.
		try (ServerSocket silent = new ServerSocket(Uri.parse(ServerInfoList.getFirstServer()).getPort())) {
			launch();
			Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog loading = ShadowDialog.getLatestDialog();
			loading.findViewById(R.id.dialog_negative_button).performClick();
			// Runs whatever the click posted to the main looper before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void aConnectivityChangePutsTheFirstServerThatAnswersInFront() throws Exception {
		String live = ServerInfoList.getFirstServer();
		// Port 1 on localhost is expected to refuse connections, so this server never answers.
		String dead = "http://localhost:1/";
		// The dead server goes in front, so only the activity's reordering can bring the live one
		// back to the front.
		ServerInfoList.setFirstServer(dead);
		try {
			launch();
			// The connectivity broadcast should make the activity try the servers and put the
			// first one that answers in front.
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Device.waitFor(() -> live.equals(ServerInfoList.getFirstServer()));
		} finally {
			// The list is static and shared, so the dead entry has to be removed or later tests
			// would see it.
			ServerInfoList.getServerList().remove(dead);
		}
	}
}
