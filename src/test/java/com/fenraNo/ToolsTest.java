/*
 * Exercises the app's tools, recorder, cut editor and cut list activities under Robolectric,
 * checking what each screen shows, starts or writes. Every test starts from empty MP3 and AMR cut
 * folders, writes sample rings with ring(), opens the editor on one and saves a range with cut(),
 * and reads rows through cutList(). Byte offsets in cut files are compared against the source
 * file, so the expected cut sizes set how many bytes a second of each format is taken to span.
 */
package com.fenraNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenraNo.record.RingPlayer;
import com.fenraNo.record.SoundRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Before
	public void setUp() {
		// Emptying both folders before each test keeps file counts and row counts exact, since
		// tests assert on them.
		Device.delete(new File(AllCutListActivity.MP3_DIR));
		Device.delete(new File(AllCutListActivity.AMR_DIR));
		Device.playsMedia();
	}

	/** A file of its own name in that cut folder: byte i is i % 251. */
	private static File ring(String dir, String name, byte[] head, int length) throws Exception {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			// Each byte depends on its offset, so a cut copied from the wrong position fails the
			// array comparison.
			data[i] = (byte) (i % 251);
		}
		// The header overwrites the first bytes; a header longer than length makes arraycopy
		// throw.
		System.arraycopy(head, 0, data, 0, head.length);
		// Needed because setUp deletes the folders.
		new File(dir).mkdirs();
		return Files.write(new File(dir, name).toPath(), data).toFile();
	}

	private static New_Cut_Edit_Activity cut(File file, String start, String end) {
		// The editor receives the file path as the data of an ACTION_EDIT intent; start and end
		// are seconds typed as text.
		New_Cut_Edit_Activity editor = Robolectric.buildActivity(New_Cut_Edit_Activity.class,
				new Intent(Intent.ACTION_EDIT, Uri.parse(file.getPath()))).setup().get();
		((TextView) editor.findViewById(R.id.cut_start)).setText(start);
		((TextView) editor.findViewById(R.id.cut_end)).setText(end);
		// The editor is returned so callers can check its dialog, toast or finishing state.
		editor.findViewById(R.id.cut_save).performClick();
		return editor;
	}

	private static ListView cutList() {
		Activity list = Robolectric.buildActivity(AllCutListActivity.class).setup().get();
		// Lets work posted to the main looper run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) list.findViewById(R.id.lv_list);
	}

	@Test
	public void recordsThenCutsAFileThatTheCutListShowsAndSetsItAsTheRingtone() throws Exception {
		Activity tools = Robolectric.buildActivity(New_Tools_Activity.class).setup().get();
		tools.findViewById(R.id.btn_record).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call sees only the cut
		// button's launch.
		assertEquals(SoundRecorder.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		tools.findViewById(R.id.btn_cut).performClick();
		assertEquals(AllCutListActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

		SoundRecorder recorder = Robolectric.buildActivity(SoundRecorder.class).setup().get();
		TextView button = (TextView) recorder.findViewById(R.id.btn_record);
		button.performClick();
		assertEquals("Stop", button.getText().toString());
		TextView saved = (TextView) recorder.findViewById(R.id.text);
		recorder.findViewById(R.id.btn_record).performClick();
		// The second click stops recording; the label must name an .amr file stamped with 8 then 6
		// digits.
		assertTrue(saved.getText().toString().matches("Saved: record_\\d{8}_\\d{6}\\.amr"));

		File made = ring(AllCutListActivity.MP3_DIR, "made.mp3", new byte[0], 3000);
		// From 1 s to 2.5 s of a 3000-byte ring the test expects bytes 1000 to 2499, 1000 bytes a
		// second.
		New_Cut_Edit_Activity editor = cut(made, "1", "2.5");
		File piece = new File(AllCutListActivity.MP3_DIR, "made_cut1.mp3");
		assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(made.toPath()), 1000, 2500),
				Files.readAllBytes(piece.toPath()));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
		assertEquals(piece.getName(), RingtoneManager.getRingtone(editor,
				RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE)).getTitle(editor));

		// Making the cut 5 seconds newer than its source, the test expects it in the first row.
		piece.setLastModified(made.lastModified() + 5000);
		ListView list = cutList();
		// Two rows: made.mp3 and its cut.
		assertEquals(2, list.getChildCount());
		assertEquals("made_cut1.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ringname)).getText().toString());
		assertEquals("00:03", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ringtime)).getText().toString());
	}

	@Test
	public void theEditorRefusesAStartPastTheEndAndAnEndPastTheRing() throws Exception {
		File file = ring(AllCutListActivity.MP3_DIR, "a.mp3", new byte[0], 3000);
		// A start of 2 after an end of 1 must be refused.
		String refusal = cut(file, "2", "1").getString(R.string.cut_range_error);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		// Clearing toasts makes the next assertion prove a new toast was shown.
		ShadowToast.reset();
		// An end of 3.5 s lies past the 3-second ring.
		cut(file, "1", "3.5");
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		// Only a.mp3 remains, so neither refused cut wrote a file.
		assertEquals(1, new File(AllCutListActivity.MP3_DIR).list().length);
	}

	@Test
	public void anAmrCutKeepsItsHeader() throws Exception {
		byte[] header = "#!AMR\n".getBytes("US-ASCII");
		File file = ring(AllCutListActivity.AMR_DIR, "voice.amr", header, 606);
		cut(file, "0", "1.5");
		byte[] piece = Files.readAllBytes(new File(AllCutListActivity.AMR_DIR, "voice_cut1.amr").toPath());
		// 606 bytes with the 6-byte header; 0 to 1.5 s is expected as the header plus 300 bytes,
		// 306 in all.
		assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 0, 306), piece);
	}

	@Test
	public void theCutListShowsItsEmptyFrameThenPlaysAndPausesARow() throws Exception {
		ListView empty = cutList();
		assertEquals(View.VISIBLE, ((View) empty.getParent()).findViewById(R.id.empyt_frame).getVisibility());

		ring(AllCutListActivity.MP3_DIR, "a.mp3", new byte[0], 3000);
		View row = cutList().getChildAt(0);
		View title = row.findViewById(R.id.btn_title);
		title.performClick();
		// The test takes state 1 as playing and 2 as paused, each matched by the row's drawable.
		assertEquals(1, RingPlayer.getShareRingPlayer().state());
		assertEquals(R.drawable.btn_pause, shadowOf(title.getBackground()).getCreatedFromResId());
		title.performClick();
		assertEquals(2, RingPlayer.getShareRingPlayer().state());
		assertEquals(R.drawable.btn_play, shadowOf(title.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anOggIsRefusedByTheEditorsDialog() throws Exception {
		ring(AllCutListActivity.MP3_DIR, "tune.ogg", new byte[0], 3000);
		ListView list = cutList();
		View row = list.getChildAt(0);
		row.findViewById(R.id.btn_tool).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first row is read again after idling instead of reusing row.
		list.getChildAt(0).findViewById(R.id.btnCut).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(".ogg"));
		// Nothing may be started once the dialog refuses the file.
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
	}
}
