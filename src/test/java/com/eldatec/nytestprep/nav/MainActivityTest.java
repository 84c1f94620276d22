/*
 * Checks MainActivity after a first launch: the bundled database is copied, every exam is listed,
 * the drawer filters the list by subject, and the settings item shows a toast. DownloadTest and
 * ViewerTest reuse the start and rows helpers.
 */
package com.eldatec.nytestprep.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.eldatec.nytestprep.R;
import com.eldatec.nytestprep.db.EventDataSQLHelperB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup takes the activity through create, start and resume. Idling the main looper then runs
	 * the work it posted, so the list is filled before a test reads it.
	 */
	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Builds each row afresh through the adapter and collects its title text, so the result
	 * follows the adapter's data in order.
	 */
	static List<String> rows(MainActivity activity) {
		ListView list = activity.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
		}
		return rows;
	}

	@Test
	public void freshInstallCopiesTheDatabaseAndListsEveryExam() {
		MainActivity activity = start();
		// The database file exists at path1 plus DATABASE_NAME, which shows the bundled copy was
		// made on first launch.
		assertTrue(new File(EventDataSQLHelperB.path1 + EventDataSQLHelperB.DATABASE_NAME).exists());
		// Titles read "Subject Month Year", listed in the order the exam table gives them.
		assertEquals(Arrays.asList("Algebra I June 2019", "Geometry August 2018", "Chemistry January 2019",
				"Living Environment June 2018", "English Language Arts June 2019", "Global History August 2018"),
				rows(activity));
	}

	@Test
	public void drawerFiltersBySubjectAndAllBringsEveryRowBack() {
		MainActivity activity = start();
		ListView drawer = activity.findViewById(R.id.navigation_drawer);
		// The drawer lists "ALL" first, then each distinct subject in ascending order.
		assertEquals(Arrays.asList("ALL", "ELA", "Math", "Science", "Social Studies"), MainActivity.subjects);

		// Position 3 is "Science", and only its two exams remain in the list.
		drawer.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Chemistry January 2019", "Living Environment June 2018"), rows(activity));

		// Position 0, "ALL", brings back all six rows.
		drawer.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, rows(activity).size());
	}

	@Test
	public void settingsShowsComingSoon() {
		MainActivity activity = start();
		// A PopupMenu supplies an empty Menu for onCreateOptionsMenu to inflate into, so that
		// R.id.action_settings can be found in it.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.container)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
	}
}
