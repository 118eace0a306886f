/*
 * Shows a screen with two buttons that each vibrate and then open either SoundRecorder or
 * AllCutListActivity. Pressing Back starts ExitAdActivity and finishes this activity.
 */
package com.fenraNo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenraNo.et.ExitAdActivity;
import com.fenraNo.record.SoundRecorder;

public class New_Tools_Activity extends Activity {

	private Button btnRecord;
	private Button btnCut;

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Finishing after starting the exit screen removes this activity from the back stack.
	 */
	private void exit() {
		Intent intent = new Intent();
		intent.setClass(New_Tools_Activity.this, ExitAdActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);

		btnRecord = (Button) findViewById(R.id.btn_record);
		btnCut = (Button) findViewById(R.id.btn_cut);

		btnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception from vibrating or starting the recorder is printed instead of
				// crashing the screen; the cut button has no such guard.
				try {
					RingtoneApp.runVibrator();
					Intent intent = new Intent(New_Tools_Activity.this,
							SoundRecorder.class);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		btnCut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RingtoneApp.runVibrator();
				Intent intent = new Intent(New_Tools_Activity.this,
						AllCutListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
 	}
}
