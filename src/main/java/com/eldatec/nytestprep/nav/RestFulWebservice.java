/*
 * Serves as a splash and registration screen that enforces a trial period kept in the default
 * shared preferences under encrypted keys. On launch it schedules ChkTimeService roughly hourly,
 * once per process, and then looks for a stored encrypted expiry time. If one is found, the form
 * is hidden and after two seconds the user goes either to a store page, when the trial has ended,
 * or to MainActivity after the current time is recorded. Without a stored expiry the form stays
 * visible, and its button runs LongOperation to post the device id, school name and email and
 * store the start and end times the server returns. The static now, end, encNowStr and endStr
 * fields carry these values between onCreate and the task.
 */
package com.eldatec.nytestprep.nav;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldatec.nytestprep.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestFulWebservice extends Activity {

    String serverURL = "https://class.service.example/apps/appcom.php";

    /**
     * Delay in milliseconds before the splash screen moves on.
     */
    private static int SPLASH_TIME_OUT = 2000;
    public static MCrypt mcrypt;
    private static String encNowStr;
    private static String enclastCurrentTimeName;
    private static String endStr;
    private static int now = 0; // time in seconds since 1970
    private static int end = 0; // expiry time in seconds since 1970
    private static int current = 0;
    SharedPreferences prefs;  // android default shared preferences object to keep app info between launches

    public static AlarmManager alarm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.rest_ful_webservice);
        final Calendar calendar = Calendar.getInstance();
        Intent i=new Intent(RestFulWebservice.this, ChkTimeService.class);
        // Each alarm firing starts ChkTimeService through this PendingIntent.
        PendingIntent ser = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

        // The static alarm means the repeating alarm is registered only by the first instance
        // created in this process. It first fires about one hour after launch, then roughly
        // hourly, and can wake the device.
        if(alarm == null)
        {
            alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+ (AlarmManager.INTERVAL_HOUR), AlarmManager.INTERVAL_HOUR, ser);
        }

        mcrypt = new MCrypt();
        TextView exp = (TextView) findViewById(R.id.textView1);
        TextView label2 = (TextView) findViewById(R.id.textView2);
        EditText sn = (EditText) findViewById(R.id.SchoolName);
        EditText email = (EditText) findViewById(R.id.Email);
        TextView uiUpdate = (TextView) findViewById(R.id.output);
        TextView jsonParsed = (TextView) findViewById(R.id.jsonParsed);
        Button sendPost = (Button) findViewById(R.id.GetServerData);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Preference key names are stored as hex of their encrypted form. Here and in
        // onPostExecute they are recomputed the same way, so both places must encrypt identically
        // to find the same entries.
        String expiredInMS = "";
        try {
            expiredInMS = MCrypt.bytesToHex(mcrypt.encrypt("expire"));
            enclastCurrentTimeName = MCrypt.bytesToHex(mcrypt.encrypt("currentTime"));
            now =  (int) (System.currentTimeMillis() / 1000 ); // current time in seconds
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result means no expiry has been stored yet, so the registration form stays on
        // screen.
        String expireResult = prefs.getString(expiredInMS, ""); // check last stored date time for expired ..

        if( ! expireResult.equals("" ) ) {
            sn.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            uiUpdate.setVisibility(View.GONE);
            jsonParsed.setVisibility(View.GONE);
            sendPost.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            // If the stored value fails to decrypt or parse, end keeps its previous value, which
            // is 0 in a fresh process. Then now > end holds and the trial counts as ended.
            try {
                String exDate = new String( mcrypt.decrypt(expireResult));
                end = Integer.parseInt(exDate);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            now =  (int) (System.currentTimeMillis() / 1000 ); // current time in seconds
            // Both values are seconds since 1970; for example, end 1000000 and now 1000001 counts
            // as expired.
            if( now > end ) {
                exp.setText("Sorry, App trial period has ended. Please, try the paid version with more exam questions and answer analysis.");
                new Handler().postDelayed(new Runnable() {
                    // using handler to delay opening/leaving app
                    @Override
                    public void run() {
                        String url = "https://play.google.com/store/apps/details?id=com.eldatec.nytestpreppd";

                        // A market: link is preferred when some installed app can handle it;
                        // otherwise the https store page is opened.
                        if( hasMarketInstalled(getBaseContext()))
                            url = "market://search?q=pub:ExamplePublisher";

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                        finish();
                    }
                }, SPLASH_TIME_OUT);

            }
            else{
                exp.setText("Welcome to the NY Regents Prep App. ");
                // Last recorded run time, stored encrypted; a missing or unreadable value leaves
                // last at 0.
                String lastRuntime = prefs.getString(enclastCurrentTimeName, "");

                int last=0;
                try {
                    lastRuntime = new String( mcrypt.decrypt(lastRuntime));
                    last = Integer.parseInt(lastRuntime);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }  catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The stored time only ever moves forward: if the clock reads earlier than the
                // saved value, nothing is written.
                if( now > last ) {
                    try {
                        encNowStr = MCrypt.bytesToHex(mcrypt.encrypt("" + now));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(enclastCurrentTimeName, encNowStr);
                    edit.commit();
                }
                // Finishing after starting MainActivity keeps the back button from returning to
                // this splash screen.
                new Handler().postDelayed(new Runnable() {
                    // using handler to delay opening/leaving app
                    @Override
                    public void run() {
                        Intent i = new Intent(RestFulWebservice.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }

        // The button is visible only when no expiry is stored, because the registered path hides
        // it.
        sendPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new LongOperation().execute(serverURL);
            }
        });
    }
    /**
     * Probes with a placeholder market details URI and reports whether at least one installed
     * activity can handle market: links.
     */
    public static boolean hasMarketInstalled(Context context)
    {
        Intent intentMarketLaunch = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=dummy"));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intentMarketLaunch, 0);
        return list!=null && list.size() > 0;
    }
    /**
     * Its result is encrypted and sent as the registration id.
     */
    public static String getDeviceId (Context context){
        // falls back to the build serial when no Android ID is available
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String androidId;
        androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        if( androidId != null ) return androidId;
        return Build.SERIAL;
    }

    /**
     * Pins the requested orientation to the current one so that turning the device does not
     * recreate the activity while the request runs. Other orientation values leave the setting
     * unchanged.
     */
    public void mLockScreenRotation() {
        // Stop the screen orientation changing during an event

        switch (this.getResources().getConfiguration().orientation)

        {
            case Configuration.ORIENTATION_PORTRAIT:
                this.setRequestedOrientation
                        (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                this.setRequestedOrientation
                        (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

    }
    /**
     * onPreExecute builds the form body on the UI thread. doInBackground posts it and keeps the
     * reply in Content, or an exception message in Error. onPostExecute parses the reply back on
     * the UI thread. Views are looked up when the task is constructed, which is after
     * setContentView because the click handler creates it.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(RestFulWebservice.this);
        String data = "";
        int sizeData = 0;
        EditText schoolName = (EditText) findViewById(R.id.SchoolName);
        EditText email = (EditText) findViewById(R.id.Email);
        TextView uiUpdate = (TextView) findViewById(R.id.output);
        TextView jsonParsed = (TextView) findViewById(R.id.jsonParsed);
        String encrypted = "";


        protected void onPreExecute() {

            mLockScreenRotation();

            // NOTE: You can call UI Element here.

            // Start Progress Dialog (Message)

            Dialog.setMessage("Please wait..");
            Dialog.show();


            try {

                // The body looks like "&id=<hex>&SchoolName=...&Email=...&register=1", with a
                // leading '&'. The hex id is sent as is, while the form values are URL-encoded as
                // UTF-8.
                encrypted = MCrypt.bytesToHex(mcrypt.encrypt(getDeviceId(getBaseContext())));

                data += "&" + URLEncoder.encode("id", "UTF-8") + "="
                        + encrypted;

                data += "&" + URLEncoder.encode("SchoolName", "UTF-8") + "="
                        + URLEncoder.encode(schoolName.getText().toString(), "UTF-8");
                data += "&" + URLEncoder.encode("Email", "UTF-8") + "="
                        + URLEncoder.encode(email.getText().toString(), "UTF-8");
                data += "&" + URLEncoder.encode("register", "UTF-8")
                        + "=" + "1";

                new String(mcrypt.decrypt(encrypted));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(String... urls) {
            // method that accesses network

            BufferedReader reader = null;

            try {
                URL url = new URL(urls[0]);

                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                // The body is written before the response is read. For an error status
                // getInputStream throws, and the catch below turns that into Error.
                httpConn.setRequestMethod("POST");


                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                // Execute HTTP Post Request
                OutputStreamWriter wr = new OutputStreamWriter(
                        httpConn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Get the server response

                httpConn.connect();
                httpConn.getResponseCode();

                reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append("" + line);
                }

                // Append Server Response To Content String
                Content = sb.toString();
            } catch (Exception e) {
                Error = e.getMessage();
            } finally {


                try {

                    reader.close();
                } catch (Exception ex) {
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // NOTE: You can call UI Element here.

            // Close progress dialog
            Dialog.dismiss();

            // Any network failure shows this message, and no parsing is attempted.
            if (Error != null) {

                jsonParsed.setText("You will need an internet connection to register and download exams : ");

            } else {

                /****************** Start Parse Response JSON Data *************/

                String OutputData = "";
                JSONObject jsonObj;
                int count = 0;
                try {
                    jsonObj = new JSONObject(Content);


                    // The reply is expected to hold an "Android" array whose items carry encrypted
                    // "start", "end" and "id" strings. Each item overwrites now, end, endStr and
                    // encNowStr, so the last one wins. A missing array ends parsing in the catch
                    // below.
                    JSONArray records = jsonObj.optJSONArray("Android");
                    count = records.length();
                    for (int n = 0; n < count; ++n) {

                        final JSONObject nnn = records.getJSONObject(n);

                        final String start = nnn.optString("start").toString();
                        final String ttt = nnn.optString("end").toString();
                        final String id = nnn.optString("id").toString();
                        now = Integer.parseInt(new String( mcrypt.decrypt(start)));
                        end = Integer.parseInt(new String( mcrypt.decrypt(ttt)));
                        endStr = ttt;
                        encNowStr = start;
                        OutputData += " start           : "
                                + start + "  \r\n"
                                + "end      : " + end + "  \r\n"
                                + "id                : " + new String(mcrypt.decrypt(id))+ " \r\n "
                                + "----------------------------" + "\r\n";

                    }

                    /****************** End Parse Response JSON Data *************/

                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent i = getIntent();


            // Finishing here does not stop the rest of this method from running.
            if( now != 0 && end != 0 && end > now ){
                finish();
            }
            try {
                String expiredInMS = MCrypt.bytesToHex(mcrypt.encrypt("expire"));
                String expireResult = prefs.getString(expiredInMS, ""); // check last stored date time for expired ..

                // Expiry and start time are saved only when no expiry exists yet. The server's
                // encrypted strings are stored unchanged, matching the decrypt calls in onCreate.
                // The activity then restarts with its original intent, so onCreate takes the
                // registered path.
                if( end > 0 && expireResult.equals("") ) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(expiredInMS, endStr);
                    edit.putString(enclastCurrentTimeName, encNowStr);
                    edit.commit();
                    finish();
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
