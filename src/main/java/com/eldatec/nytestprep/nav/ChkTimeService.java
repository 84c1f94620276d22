package com.eldatec.nytestprep.nav;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Started by the hourly alarm: keeps the latest time seen under the encrypted "currentTime" key,
 * moving it only forward as RestFulWebservice does, then stops.
 */
public class ChkTimeService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		MCrypt mcrypt = new MCrypt();
		try {
			String currentTimeName = MCrypt.bytesToHex(mcrypt.encrypt("currentTime"));
			int now = (int) (System.currentTimeMillis() / 1000);
			int last = 0;
			try {
				last = Integer.parseInt(new String(mcrypt.decrypt(prefs.getString(currentTimeName, ""))));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (now > last) {
				prefs.edit().putString(currentTimeName, MCrypt.bytesToHex(mcrypt.encrypt("" + now))).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
