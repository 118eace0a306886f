package com.fenraNo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An ImageView that shows a picture from the network, kept as a file.
 */
public class UrlImageView extends ImageView {

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A downloaded picture comes with obj = {savePath, bitmap}. It is shown only while the view's
	 * tag still equals that path, since a reused row may stand for another item by then.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Object[] result = (Object[]) msg.obj;
			if (result[1] != null && result[0].equals(getTag())) {
				setImageBitmap((Bitmap) result[1]);
			}
		}
	};

	/**
	 * Shows the file at savePath when it is there. Else shows defaultRes and downloads url on a
	 * background thread, keeping the file at savePath when save is true.
	 */
	public void setUrl(final String url, final String savePath, int defaultRes, final boolean save) {
		if (new File(savePath).exists()) {
			// decodeFile gives null for an unreadable file, and that clears the image.
			setImageBitmap(BitmapFactory.decodeFile(savePath));
			return;
		}
		// The default shows at once and replaces any picture a reused view still had.
		setImageResource(defaultRes);
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = HtmlRequest.getBytes(url);
				// A failed download leaves the default image.
				if (data == null) {
					return;
				}
				if (save) {
					try {
						File file = new File(savePath);
						file.getParentFile().mkdirs();
						// The picture goes to a temp file in the same folder and is then renamed,
						// so a half-written file never passes the exists check above.
						File tmp = File.createTempFile("icon", null, file.getParentFile());
						FileOutputStream out = new FileOutputStream(tmp);
						out.write(data);
						out.close();
						tmp.renameTo(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Decoded even when saving failed. A null bitmap is dropped by the handler.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				mHandler.obtainMessage(0, new Object[] { savePath, bitmap }).sendToTarget();
			}
		}).start();
	}
}
