/*
 * Drives the app under Robolectric and prints its screens for a person to read; it asserts
 * nothing. It opens the registration screen, fills in and submits the form to a local
 * RegistrationServer, and prints the screen again. It then starts MainActivity directly and lists
 * every exam row with the icon its button shows.
 */
package com.eldatec.nytestprep.nav;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.eldatec.nytestprep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.RegistrationServer;

/**
 * Starts the app under Robolectric and prints its screens (README: mvn test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// ListViews are not descended into because their children are adapter rows, and those rows
		// are printed separately at the end of start.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prints the view's resource entry name and its text. When the text is empty and a
			// hint exists, the hint is printed in brackets instead.
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ (text.getText().length() > 0 || text.getHint() == null ? text.getText() : "[" + text.getHint() + "]"));
		}
	}

	@Test
	public void start() throws Exception {
		// AsyncTask bodies run inline on the calling thread, so the registration request finishes
		// before the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RegistrationServer server = new RegistrationServer();
		RestFulWebservice start = Robolectric.buildActivity(RestFulWebservice.class).setup().get();
		System.out.println("Launcher RestFulWebservice:");
		print(start.findViewById(android.R.id.content));

		((EditText) start.findViewById(R.id.SchoolName)).setText("Central High");
		((EditText) start.findViewById(R.id.Email)).setText("teacher@school.example");
		// The registration server's stand-in (stubs/server) refuses every registration.
		start.serverURL = server.url();
		start.findViewById(R.id.GetServerData).performClick();
		// Idling the main looper delivers the request's result to the screen before it is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("After Register, the stand-in got " + server.lastForm.keySet() + "; the screen:");
		print(start.findViewById(android.R.id.content));
		server.stop();

		// The app is launched straight into MainActivity, so the trial check on the registration
		// screen is skipped.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("MainActivity (started directly, it lies behind the trial check): " + main.getTitle());
		ListView list = main.findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.text)).getText()
					+ " [" + (shadowOf(((ImageView) row.findViewById(R.id.button1)).getDrawable()).getCreatedFromResId() == R.drawable.start ? "start" : "down") + "]");
		}
	}
}
