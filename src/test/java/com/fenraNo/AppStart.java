/*
 * Starts the RingServer and the shadowed media player, then builds each launcher activity found
 * for the app's package. For each one it waits two seconds, walks the view tree for visible text,
 * and draws the decor view into a bitmap before writing it out. The server is stopped after the
 * last screen.
 */
package com.fenraNo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, with the ring-server stand-in up. Each
 * launcher screen the manifest declares is launched; its text is printed and its picture saved
 * as target/screen-<name>.png. Not a test: `mvn -B test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.startServer();
		Device.playsMedia();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			// asSubclass throws ClassCastException if a resolved launcher class is not an
			// Activity.
			Class<? extends Activity> screen = Class.forName(info.activityInfo.name)
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			long until = System.currentTimeMillis() + 2000; // lets its threads load
			// The condition stays false for two seconds while waitFor keeps idling the main
			// looper, so results that background threads post get applied; this is well within
			// waitFor's 10 s limit.
			Device.waitFor(() -> System.currentTimeMillis() > until);
			View root = activity.getWindow().getDecorView();
			StringBuilder text = new StringBuilder();
			collectText(root, text);
			System.out.println("== " + screen.getSimpleName() + " (" + activity.getTitle() + ")"
					+ text);
			// The bitmap takes the decor view's laid-out size; createBitmap throws if either side
			// is zero.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File("target/screen-" + screen.getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   saved " + file);
		}
		Device.stopServer();
	}

	private static void collectText(View view, StringBuilder text) {
		// A hidden or gone view cuts off its whole subtree, so text inside a GONE container is
		// never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views add nothing; each hit goes on its own indented line under the screen's
		// heading.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
