/*
 * Tests the trial and registration flow in RestFulWebservice and ChkTimeService. Preference names
 * and values are stored as MCrypt-encrypted hex, and the store and stored helpers encrypt names
 * the same way the app does. The tests cover submitting the form to a local RegistrationServer, a
 * server that cannot be reached, an expired trial that sends the user to the store page, and the
 * hourly alarm that only moves the stored time forward.
 */
package com.eldatec.nytestprep.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.eldatec.nytestprep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import server.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {
	private final MCrypt mcrypt = new MCrypt();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// AsyncTask bodies run inline, so each network request completes before the main looper is
		// idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private String stored(String name) throws Exception {
		// MCrypt uses a fixed key and IV, so the same name always encrypts to the same hex. That
		// is what lets the helper look up the app's entry.
		return new String(mcrypt.decrypt(prefs.getString(MCrypt.bytesToHex(mcrypt.encrypt(name)), "")));
	}

	private void store(String name, long value) throws Exception {
		// commit writes synchronously, so the activity or service started next reads the value.
		prefs.edit().putString(MCrypt.bytesToHex(mcrypt.encrypt(name)), MCrypt.bytesToHex(mcrypt.encrypt("" + value))).commit();
	}

	private static RestFulWebservice register(String serverURL) {
		RestFulWebservice activity = Robolectric.buildActivity(RestFulWebservice.class).setup().get();
		// serverURL is changed after setup, so only the later form submission goes to the given
		// address.
		activity.serverURL = serverURL;
		((EditText) activity.findViewById(R.id.SchoolName)).setText("Central High");
		((EditText) activity.findViewById(R.id.Email)).setText("a@b.org");
		activity.findViewById(R.id.GetServerData).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void freshInstallShowsTheFormAndTheRefusingServerStoresNothing() throws Exception {
		RegistrationServer server = new RegistrationServer();
		try {
			RestFulWebservice activity = register(server.url());
			// After a refused registration, the prompt, both fields, the message view and the
			// button all stay visible.
			for (int id : new int[]{R.id.textView2, R.id.SchoolName, R.id.Email, R.id.jsonParsed, R.id.GetServerData})
				assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
			Map<String, String> form = server.lastForm;
			// The device id is sent encrypted, and decrypting it must give back getDeviceId.
			assertEquals(RestFulWebservice.getDeviceId(activity), new String(mcrypt.decrypt(form.get("id"))));
			assertEquals("Central High", form.get("SchoolName"));
			assertEquals("a@b.org", form.get("Email"));
			assertEquals("1", form.get("register"));
			// A refused registration writes no preference at all.
			assertTrue(prefs.getAll().isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerAsksForAConnection() throws Exception {
		int port;
		// Binding and then closing a socket yields a port with no listener, so the connection is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		RestFulWebservice activity = register("http://127.0.0.1:" + port + "/apps/appcom.php");
		assertTrue(((TextView) activity.findViewById(R.id.jsonParsed)).getText().toString()
				.startsWith("You will need an internet connection"));
	}

	@Test
	public void expiredTrialOpensTheStorePageAndCloses() throws Exception {
		// The expiry is in seconds, set 60 seconds in the past.
		store("expire", System.currentTimeMillis() / 1000 - 60);
		RestFulWebservice activity = Robolectric.buildActivity(RestFulWebservice.class).setup().get();
		assertTrue(((TextView) activity.findViewById(R.id.textView1)).getText().toString().startsWith("Sorry, App trial period has ended"));
		assertEquals(View.GONE, activity.findViewById(R.id.GetServerData).getVisibility());

		// Advancing the main looper's clock two seconds runs the delayed jump to the store page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("id=com.eldatec.nytestpreppd"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hourlyAlarmRunsTheTimeCheckWhichMovesTheStoredTimeOnlyForward() throws Exception {
		// RestFulWebservice.alarm is cleared before the launch, and the test expects that launch
		// to schedule an alarm.
		RestFulWebservice.alarm = null;
		Context context = Robolectric.buildActivity(RestFulWebservice.class).setup().get();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		// The alarm's saved intent is reused to start ChkTimeService directly.
		Intent check = shadowOf(alarm.operation).getSavedIntent();

		// A stored time of 1000 seconds is older than now, so the service must replace it.
		store("currentTime", 1000);
		ChkTimeService service = Robolectric.buildService(ChkTimeService.class, check).create().startCommand(0, 1).get();
		long now = System.currentTimeMillis() / 1000;
		// A margin of five seconds allows for time passing during the test.
		assertTrue(Math.abs(now - Long.parseLong(stored("currentTime"))) < 5);
		assertTrue(shadowOf(service).isStoppedBySelf());

		// A time 100000 seconds ahead is larger than now, so the service must keep it unchanged.
		store("currentTime", now + 100000);
		Robolectric.buildService(ChkTimeService.class, check).create().startCommand(0, 2);
		assertEquals("" + (now + 100000), stored("currentTime"));
	}
}
