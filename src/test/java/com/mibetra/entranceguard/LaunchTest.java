/*
 * Finds the launch screen the way a home screen would, by asking the package manager for
 * MAIN/LAUNCHER activities in this package, then starts it under Robolectric. Its visible view
 * tree is printed as indented text, and that text is searched for the login title, both fields and
 * both buttons.
 */
package com.mibetra.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as a launcher would (the manifest's MAIN/LAUNCHER activity) and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsLoginScreen() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.mibetra.entranceguard");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one launcher activity must match; none, or a second one, fails here before
		// anything is built.
		assertEquals(1, found.size());
		Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through resume and makes its window visible, so the decor
		// view already holds the inflated layout.
		Activity activity = Robolectric.buildActivity(start, main).setup().get();
		StringBuilder screen = new StringBuilder();
		print(activity.getWindow().getDecorView(), "", screen);
		System.out.println("== " + start.getSimpleName() + " ==\n" + screen);
		String shown = screen.toString();
		assertTrue(shown, shown.contains("登录"));
		assertTrue(shown, shown.contains("EditText id/username") && shown.contains("EditText id/pasword"));
		assertTrue(shown, shown.contains("Button id/login") && shown.contains("Button id/send_code"));
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE is skipped with its whole subtree.
	 * Every visible TextView gets a line even when its text is empty, because text is then two
	 * quotes, e.g. EditText id/username "".
	 */
	private static void print(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : " id/" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
