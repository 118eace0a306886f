package com.fenraNo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The application. It keeps itself so that its static calls reach the app's context.
 */
public class RingtoneApp extends Application {
	/**
	 * Set in onCreate. runVibrator needs the application to have been created first.
	 */
	private static RingtoneApp mInstance;
	// New_Search_Activity hands this to the cut editor as "was_get_content_intent".
	public static boolean WasGetContentIntent = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static RingtoneApp getInstance() {
		return mInstance;
	}

	public static void runVibrator() {
		Vibrator vibrator = (Vibrator) mInstance.getSystemService(Context.VIBRATOR_SERVICE);
		// A 40 ms buzz.
		vibrator.vibrate(40);
	}

	/**
	 * A loading dialog on new_process_dialog whose cancel button cancels it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// The view is inflated without a parent, so the layout's root layout parameters are not
		// applied.
		View v = LayoutInflater.from(context).inflate(R.layout.new_process_dialog, null);
		// The dialog is final so that the button's listener can cancel it.
		final Dialog dialog = createLoadingDialog2(context, v, msg);
		v.findViewById(R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * A loading dialog on the view it is handed (new_process_dialog). The caller wires its cancel
	 * button.
	 */
	public static Dialog createLoadingDialog2(Context context, View v, String msg) {
		((TextView) v.findViewById(R.id.dialog_message)).setText(msg);
		Dialog dialog = new Dialog(context);
		// The feature must be requested before setContentView, or the window throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		return dialog;
	}
}
