/*
 * Tests the More screen's WebView page and what pressing back does on the top screens. The first
 * test writes a page under NewReObjectList.saveDirPath and checks that New_More_Activity loads it
 * and keeps file links in the WebView. It also checks that other links leave through ACTION_VIEW
 * and that the "Android" JavaScript bridge starts known packages, offers the market for unknown
 * ones and closes the screen. The second test checks that each top screen finishes into
 * ExitAdActivity, then checks that screen's banner and close button.
 */
package com.fenraNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenraNo.et.ExitAdActivity;
import com.fenraNo.recommended.NewReObjectList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void showsTheSavedPageAndFollowsItsLinksAndCalls() throws Exception {
		File page = new File(NewReObjectList.saveDirPath + "base/snooker/index1.html");
		page.getParentFile().mkdirs();
		// The page is written here rather than fetched; it only needs one relative link.
		Files.write(page.toPath(), "<a href=\"index2.html\">next</a>".getBytes("UTF-8"));
		New_More_Activity more = Robolectric.buildActivity(New_More_Activity.class).setup().get();
		WebView view = (WebView) more.findViewById(R.id.showWV);
		ShadowWebView web = shadowOf(view);
		assertEquals("file://" + page.getPath(), web.getLastLoadedUrl());

		String inPage = "file://" + page.getParent() + "/index2.html";
		// A true result means the client handled the URL itself, loading it in the same view, as
		// the next assertion shows.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, inPage));
		assertEquals(inPage, web.getLastLoadedUrl());
		// A URL outside the saved pages is handed to another app through an ACTION_VIEW intent.
		web.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/app");
		Intent outside = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("http://example.com/app"), outside.getData());

		New_More_Activity.WebAppInterface js = (New_More_Activity.WebAppInterface) web.getJavascriptInterface("Android");
		// com.fenraNo is the app's own package, which the environment knows, so the bridge starts
		// it directly.
		js.JSOnClick("com.fenraNo");
		assertEquals("com.fenraNo", shadowOf(more).getNextStartedActivity().getComponent().getPackageName());
		// The page calls the bridge on a thread of its own.
		Thread bridge = new Thread(() -> js.JSOnClick("com.example.missing"));
		// Joining the thread and then idling the main looper lets the dialog the bridge posted
		// exist before it is fetched.
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.txt_info_note), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.example.missing"), shadowOf(more).getNextStartedActivity().getData());
		// Closing through the bridge finishes the screen.
		js.JSOnClose();
		assertTrue(more.isFinishing());
	}

	@Test
	public void backOnATopScreenLeavesThroughTheExitScreen() {
		for (Class<? extends Activity> top : new Class[] { New_Network_Activity.class,
				New_Tools_Activity.class, New_More_Activity.class, AllCutListActivity.class }) {
			// Each screen is built fresh, so its next-started intent belongs to it alone.
			Activity screen = Robolectric.buildActivity(top).setup().get();
			screen.onBackPressed();
			// Back starts the exit screen and finishes the top screen.
			assertEquals(ExitAdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(top.getSimpleName(), screen.isFinishing());
		}
		Activity exit = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
		// The ad container's first child is expected to be a TextView holding the banner text.
		TextView banner = (TextView) ((ViewGroup) exit.findViewById(R.id.ad)).getChildAt(0);
		assertTrue(banner.getText().toString().startsWith("Ad banner"));
		exit.findViewById(R.id.btn_close).performClick();
		assertTrue(exit.isFinishing());
	}
}
