package com.fenraNo.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.fenraNo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneSetting {

	/**
	 * For RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, adds the file to the
	 * media store and makes it that default, returning whether it did. Type 333 opens the contact
	 * picker, whose result comes back to the activity with request code 119.
	 */
	public static boolean setRingtone(Context context, int type, String path) {
		// 333 is not a RingtoneManager type. A contact's ringtone needs a picked contact first, so
		// true here only means the picker opened.
		if (type == 333) {
			// context must be an Activity here, or the cast throws.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			((Activity) context).startActivityForResult(intent, 119);
			return true;
		}
		Uri uri = insertDatabase(context, type, path);
		if (uri == null) {
			return false;
		}
		// Only reached with a Uri, so a missing file never changes the default.
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		return true;
	}

	/**
	 * Adds the file to the media store, flagged for its use (333: a contact's ringtone), and
	 * returns its Uri, or null when there is no such file or it could not be added.
	 */
	public static Uri insertDatabase(Context context, int type, String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		// Only an .amr name gets audio/amr; every other file is marked as mpeg audio.
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				path.toLowerCase().endsWith(".amr") ? "audio/amr" : "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_RINGTONE,
				type == RingtoneManager.TYPE_RINGTONE || type == 333);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
				type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		ContentResolver resolver = context.getContentResolver();
		// Before Android 10 the store points at the file by its path (DATA) and copies nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			return resolver.insert(
					MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
		}
		// From Android 10 on, the media store keeps its own copy, in the folder of its use.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.RELATIVE_PATH,
				type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
						: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
								: Environment.DIRECTORY_RINGTONES);
		// Inserting first gives the Uri to write into. The loop below fills it with the file's
		// bytes.
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		try {
			InputStream in = new FileInputStream(file);
			OutputStream out = resolver.openOutputStream(uri);
			// Copies in 8 KB pieces. n is the count of bytes this read gave, so a short last read
			// writes only those.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null uri throws here. setContactRingtone catches that, and then no success toast shows.
	 */
	public static void handleRingtonePicked(Context context, Uri uri, long contactId) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
		context.getContentResolver().update(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
				values, null, null);
	}

	/**
	 * setRingtone, then a toast that tells how it went; type 333 only opens the picker.
	 */
	public static void setRingtoneWithToast(Context context, int type, String path) {
		boolean done = setRingtone(context, type, path);
		// Type 333 matches none of these, so it shows no toast here.
		if (type == RingtoneManager.TYPE_RINGTONE) {
			toast(context, done ? R.string.call_set_success : R.string.call_set_error);
		} else if (type == RingtoneManager.TYPE_NOTIFICATION) {
			toast(context, done ? R.string.notification_set_success : R.string.notification_set_error);
		} else if (type == RingtoneManager.TYPE_ALARM) {
			toast(context, done ? R.string.alarm_set_success : R.string.alarm_set_error);
		}
	}

	/**
	 * The contact picker's answer (request code 119): the picked contact gets path as its ringtone.
	 */
	public static void setContactRingtone(Context context, Uri contactUri, String path) {
		try {
			// Type 333 flags the file as a ringtone, and from Android 10 it is kept under
			// Ringtones.
			handleRingtonePicked(context, insertDatabase(context, 333, path),
					ContentUris.parseId(contactUri));
			// Shown only when nothing above threw.
			toast(context, R.string.custom_set_success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void toast(Context context, int resId) {
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
	}
}
