/*
 * Cuts a stretch out of an audio file by byte proportion and offers the cut as a ringtone.
 * onCreate reads the file's duration with a MediaPlayer; save checks the typed range, copies the
 * matching bytes to a new file in the cut folder of its format and shows AfterSaveActionDialog
 * with a message for mHandler. mHandler applies the chosen ringtone type and closes the editor,
 * except for a contact, where onActivityResult closes it after the picker answers.
 */
package com.fenraNo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenraNo.util.RingtoneSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * The cut editor, started with ACTION_EDIT and the file's path as data. Save writes the part
 * between start and end, in seconds, as that proportion of the file's bytes, to the cut folder of
 * its format under a new name; then AfterSaveActionDialog asks what to do with the cut.
 */
public class New_Cut_Edit_Activity extends Activity {
	/**
	 * The text header an AMR file starts with; it is left out when measuring the audio body and
	 * written again at the front of each AMR cut.
	 */
	private static final String AMR_HEADER = "#!AMR\n";
	private File mFile;
	/**
	 * Stays 0 when the player cannot read the file.
	 */
	private int mDuration = 0; // ms
	private EditText mStart, mEnd;
	private String mCutPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_edit);
		mFile = new File(getIntent().getData().getPath());
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(mFile.getPath());
			player.prepare();
			mDuration = player.getDuration();
		} catch (Exception e) {
			Log.e("test", "no duration for " + mFile + ": " + e);
		}
		player.release();
		((TextView) findViewById(R.id.text)).setText(mFile.getName() + "  " + mDuration / 1000f
				+ " s");
		mStart = (EditText) findViewById(R.id.cut_start);
		mEnd = (EditText) findViewById(R.id.cut_end);
		findViewById(R.id.cut_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// A field that does not parse stops parsing and leaves its value 0; for example a start of
		// "abc" leaves start and end both 0, which the check below rejects.
		float start = 0, end = 0;
		try {
			start = Float.parseFloat(mStart.getText().toString());
			end = Float.parseFloat(mEnd.getText().toString());
		} catch (NumberFormatException e) {
			Log.e("test", "not a number: " + e);
		}
		// End must come after start and within the duration in ms; for a 30000 ms file an end of
		// 31 (31000 ms) is rejected.
		if (start >= end || end * 1000 > mDuration) {
			Toast.makeText(this, getString(R.string.cut_range_error), Toast.LENGTH_LONG).show();
			return;
		}
		String name = mFile.getName();
		boolean amr = name.toLowerCase().endsWith(".amr");
		int header = amr ? AMR_HEADER.length() : 0;
		long body = mFile.length() - header;
		// Seconds become byte offsets by proportion of the body. Example: an AMR file of 60006
		// bytes lasting 30000 ms, start 5, end 10: body 60000, from 6 + 10000 = 10006, to 6 +
		// 20000 = 20006, so 10000 bytes are copied.
		long from = header + (long) (body * start * 1000 / mDuration);
		long to = header + (long) (body * end * 1000 / mDuration);
		File dir = new File(amr ? AllCutListActivity.AMR_DIR : AllCutListActivity.MP3_DIR);
		int dot = name.lastIndexOf('.');
		File cut;
		int i = 1;
		// Tries name_cut1.ext, name_cut2.ext and so on until a name is free, so earlier cuts are
		// not overwritten; song.mp3 first becomes song_cut1.mp3.
		do {
			cut = new File(dir, name.substring(0, dot) + "_cut" + i++ + name.substring(dot));
		} while (cut.exists());
		try {
			dir.mkdirs();
			byte[] data = new byte[(int) (to - from)];
			RandomAccessFile in = new RandomAccessFile(mFile, "r");
			in.seek(from);
			in.readFully(data);
			in.close();
			FileOutputStream out = new FileOutputStream(cut);
			if (amr) {
				out.write(AMR_HEADER.getBytes("US-ASCII"));
			}
			out.write(data);
			out.close();
		} catch (Exception e) {
			Log.e("test", "cut not saved: " + e);
			Toast.makeText(this, getString(R.string.cut_save_error), Toast.LENGTH_LONG).show();
			return;
		}
		mCutPath = cut.getPath();
		// mCutPath is set before the dialog so that mHandler and onActivityResult act on this cut.
		new AfterSaveActionDialog(this, Message.obtain(mHandler)).show();
	}

	/**
	 * arg1 is the id of the dialog's button. The editor closes after the choice; for a contact,
	 * once the picker has answered.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case R.id.button_make_default:
				RingtoneSetting.setRingtoneWithToast(New_Cut_Edit_Activity.this,
						RingtoneManager.TYPE_RINGTONE, mCutPath);
				break;
			case R.id.button_choose_notication:
				RingtoneSetting.setRingtoneWithToast(New_Cut_Edit_Activity.this,
						RingtoneManager.TYPE_NOTIFICATION, mCutPath);
				break;
			case R.id.button_choose_alarm:
				RingtoneSetting.setRingtoneWithToast(New_Cut_Edit_Activity.this,
						RingtoneManager.TYPE_ALARM, mCutPath);
				break;
			case R.id.button_choose_contact:
				RingtoneSetting.setRingtone(New_Cut_Edit_Activity.this, 333, mCutPath);
				// Returns without finishing so the editor stays open until onActivityResult
				// receives the contact.
				return;
			}
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 119) {
			if (data != null) {
				RingtoneSetting.setContactRingtone(this, data.getData(), mCutPath);
			}
			// Closes even when the pick was cancelled.
			finish();
		}
	}
}
