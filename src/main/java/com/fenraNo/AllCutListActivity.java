/*
 * Lists the files of the MP3 and AMR cut folders as one list whose rows play, set a ringtone or
 * open the cut editor. onResume rebuilds mFiles, the parallel mStates and mDurations arrays and a
 * new CutAdapter, and resets the base activity's play and tool positions, since those are indices
 * into the old list. CutAdapter binds each row from these arrays and positions; RowListener
 * changes the positions and the shared RingPlayer, then calls notifyDataSetChanged so getView
 * redraws. getObjectState and setObjectState let New_Base_Activity read and write a row's state by
 * list position.
 */
package com.fenraNo;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenraNo.record.RingPlayer;
import com.fenraNo.util.RingtoneSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The cut list: the files of the cut folders, newest first, listed again on each resume. A row
 * plays and pauses through New_Base_Activity; its tools set the file as a ringtone or open it in
 * the cut editor.
 */
public class AllCutListActivity extends New_Base_Activity {
	/**
	 * Both folders are built from the base activity's MP3 and AMR values, one folder per value
	 * with a trailing slash; New_Cut_Edit_Activity and SoundRecorder write into them.
	 */
	private static final String cutDirPath = Environment.getExternalStorageDirectory().getPath()
			+ "/fenraNo/cut";
	// The cut folders of the recorder and the cut editor, one a format.
	public static final String MP3_DIR = cutDirPath + MP3 + "/";
	public static final String AMR_DIR = cutDirPath + AMR + "/";
	private final ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * One entry per file in mFiles, at the same index; a value of 1 makes the row show the pause
	 * icon. It is replaced together with mFiles on each resume.
	 */
	private int[] mStates = new int[0];
	/**
	 * Durations are read once per resume, so getView formats a stored number instead of calling
	 * getCurPlayerDuration on every bind.
	 */
	private int[] mDurations = new int[0];
	private ListView listView;
	private CutAdapter mAdapter;
	/**
	 * Path chosen with the contact tool, kept until onActivityResult applies it to the picked
	 * contact.
	 */
	private String mRingtonePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_list);
		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		listView = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFiles.clear();
		for (String dir : new String[] { MP3_DIR, AMR_DIR }) {
			// listFiles gives null when the folder is missing or unreadable, so a folder never
			// written to adds nothing.
			File[] files = new File(dir).listFiles();
			if (files != null) {
				mFiles.addAll(Arrays.asList(files));
			}
		}
		Collections.sort(mFiles, new sortByTime());
		// Fresh zeroed arrays sized to the new list; old states would belong to other positions.
		mStates = new int[mFiles.size()];
		mDurations = new int[mFiles.size()];
		for (int i = 0; i < mFiles.size(); i++) {
			mDurations[i] = getCurPlayerDuration(mFiles.get(i).getPath());
		}
		// Reset because the old positions pointed into the list just replaced; -1 means no row
		// playing and no tool footer open.
		currentPlayViewPos = -1;
		currentViewPos = -1;
		currentPlayProgress = 0;
		mAdapter = new CutAdapter();
		listView.setAdapter(mAdapter);
		changeViewState();
	}

	@Override
	public int getDataSourceSize() {
		return mFiles.size();
	}

	@Override
	public String getObjectSavePath(int viewPosition) {
		return mFiles.get(viewPosition).getPath();
	}

	@Override
	public int getObjectState(int viewPosition) {
		// Out-of-range positions, such as -1 when nothing plays, read as -1 instead of throwing.
		return viewPosition >= 0 && viewPosition < mStates.length ? mStates[viewPosition] : -1;
	}

	@Override
	public void setObjectState(int viewPosition, int state) {
		// Writes outside the list are ignored, which lets callers pass currentPlayViewPos while it
		// is still -1.
		if (viewPosition >= 0 && viewPosition < mStates.length) {
			mStates[viewPosition] = state;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 119 returns the picked contact's uri in data; a cancelled pick has no data and
		// changes nothing.
		if (requestCode == 119 && data != null) {
			RingtoneSetting.setContactRingtone(this, data.getData(), mRingtonePath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class CutAdapter extends BaseAdapter {

		public int getCount() {
			return mFiles.size();
		}

		public Object getItem(int position) {
			return mFiles.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows arrive with the previous row's icons, visibility and seek bar, so
			// every property below is set on each bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.new_network_rm_list_item, null);
			}
			View btnTitle = convertView.findViewById(R.id.btn_title);
			SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.play_seek_bar);
			String duration = getCurPlayerDurationFormat(mDurations[position]);
			((TextView) convertView.findViewById(R.id.tv_ringname)).setText(mFiles.get(position)
					.getName());
			((TextView) convertView.findViewById(R.id.tv_ringtime)).setText(duration);
			((TextView) convertView.findViewById(R.id.tv_totaltime)).setText(duration);
			convertView.findViewById(R.id.btn_tool).setBackgroundResource(R.drawable.xml_btn_set);
			btnTitle.setVisibility(View.VISIBLE);
			btnTitle.setBackgroundResource(mStates[position] == 1 ? R.drawable.btn_pause
					: R.drawable.btn_play);
			seekBar.setMax(SEEK_BAR_MAX);
			seekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
			// The playing row shows its seek bar and takes the player's updates.
			if (position == currentPlayViewPos) {
				seekBar.setProgress(currentPlayProgress);
				currentBtnTitle = btnTitle;
				currentPlaySeekBar = seekBar;
			}
			// Only the playing row shows its player frame and only the row at currentViewPos shows
			// its tool footer; every other row hides both.
			convertView.findViewById(R.id.main_frame3).setVisibility(
					position == currentPlayViewPos ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.footer).setVisibility(
					position == currentViewPos ? View.VISIBLE : View.GONE);
			// A new listener on each bind, because a recycled view may now stand for a different
			// position.
			RowListener listener = new RowListener(position, convertView);
			for (int id : new int[] { R.id.btn_title, R.id.btn_tool, R.id.btnCall, R.id.btnSms,
					R.id.btnContact, R.id.btnAlarm, R.id.btnCut }) {
				convertView.findViewById(id).setOnClickListener(listener);
			}
			return convertView;
		}
	}

	private class RowListener implements View.OnClickListener {
		private final int position;
		private final View row;

		RowListener(int position, View row) {
			this.position = position;
			this.row = row;
		}

		public void onClick(View view) {
			String path = getObjectSavePath(position);
			switch (view.getId()) {
			case R.id.btn_title:
				// Another row stops the last one and starts from the beginning.
				if (position != currentPlayViewPos) {
					// clear stops the shared player without a state callback, so the old row's
					// state is reset here. Example: row 2 playing, row 5 tapped: row 2 gets state
					// 0, progress becomes 0, currentPlayViewPos becomes 5, and playerClick then
					// starts row 5.
					RingPlayer.getShareRingPlayer().clear();
					setObjectState(currentPlayViewPos, 0);
					currentPlayProgress = 0;
					currentPlayViewPos = position;
					mAdapter.notifyDataSetChanged();
				}
				playerClick(position, view, row.findViewById(R.id.main_frame3),
						(SeekBar) row.findViewById(R.id.play_seek_bar));
				break;
			case R.id.btn_tool:
				// Toggles the footer: tapping the open row's tool closes it (-1), tapping another
				// row's tool moves it there.
				currentViewPos = currentViewPos == position ? -1 : position;
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.btnCall:
				RingtoneSetting.setRingtoneWithToast(AllCutListActivity.this,
						RingtoneManager.TYPE_RINGTONE, path);
				break;
			case R.id.btnSms:
				RingtoneSetting.setRingtoneWithToast(AllCutListActivity.this,
						RingtoneManager.TYPE_NOTIFICATION, path);
				break;
			case R.id.btnAlarm:
				RingtoneSetting.setRingtoneWithToast(AllCutListActivity.this,
						RingtoneManager.TYPE_ALARM, path);
				break;
			case R.id.btnContact:
				// Stored first because the contact pick answers later, in onActivityResult.
				mRingtonePath = path;
				RingtoneSetting.setRingtone(AllCutListActivity.this, 333, path);
				break;
			case R.id.btnCut:
				startRingdroidEditor(path);
				break;
			}
		}
	}
}
