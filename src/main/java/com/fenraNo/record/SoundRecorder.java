/*
 * Records microphone audio to AMR files in the cut list's AMR folder, toggled by one button. A
 * non-null mRecorder means a recording is running: the button starts one when it is null and stops
 * it otherwise, and onPause stops it so leaving the screen ends the recording.
 */
package com.fenraNo.record;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenraNo.AllCutListActivity;
import com.fenraNo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The recorder. Its button starts recording from the microphone to a new AMR file in the cut
 * list's AMR folder and, tapped again, stops and shows the saved file's name.
 */
public class SoundRecorder extends Activity {
	private MediaRecorder mRecorder = null;
	private File mFile;
	private Button btnRecord;
	private TextView mTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_recorder);
		mTextView = (TextView) findViewById(R.id.text);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecorder == null) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mRecorder != null) {
			stopRecording();
		}
	}

	private void startRecording() {
		File dir = new File(AllCutListActivity.AMR_DIR);
		dir.mkdirs();
		// Named by the current time to the second, so two recordings started in the same second
		// get the same name.
		mFile = new File(dir, "record_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".amr");
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFile.getPath());
			mRecorder.prepare();
			mRecorder.start();
			btnRecord.setText(R.string.stop);
			mTextView.setText("");
		} catch (Exception e) {
			Log.e("test", "recording not started: " + e);
			// A recorder that failed to start is released and dropped, so the next tap runs
			// startRecording again.
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void stopRecording() {
		try {
			// stop throws when no audio was captured, for example right after start; the recorder
			// is still released and the button reset.
			mRecorder.stop();
		} catch (RuntimeException e) {
			Log.e("test", "recording stopped with nothing recorded: " + e);
		}
		mRecorder.release();
		mRecorder = null;
		btnRecord.setText(R.string.record);
		mTextView.setText(getString(R.string.record_saved, mFile.getName()));
	}
}
