/*
 * Lists exams read from a local SQLite database in a navigation-drawer screen, and downloads exam,
 * answer-key and reference PDFs into app storage. onCreate opens the database into the static db
 * field, and the static loadRegentsExamsList in PlaceholderFragment queries it to refill the
 * shared static examList and adapter. downloadFile checks connectivity and starts a
 * DownloadFileAsync for each requested file. Each task shows a progress dialog and locks rotation,
 * and it resumes a partial file with a Range header. It falls back to a mirror folder chosen from
 * keywords in the URL, and posts a notification when the percentage reaches 100. The static
 * cancelDownloads flag, set from a dialog's CANCEL button, stops the copy loop of every running
 * task.
 */
package com.eldatec.nytestprep.nav;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eldatec.nytestprep.R;
import com.eldatec.nytestprep.db.EventDataSQLHelperB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * Shared by every running download task: downloadFile resets it to false before starting, and
	 * either CANCEL button sets it to true, which makes each task's copy loop exit before writing
	 * its next buffer.
	 */
	public static boolean cancelDownloads;
	EventDataSQLHelperB eventsData;
	/**
	 * Static so that the static loadRegentsExamsList can query it without an activity reference;
	 * it is assigned in onCreate and closed in onDestroy.
	 */
	static SQLiteDatabase db;
	
	@Override
    protected void onDestroy() {
       super.onDestroy();
       // The static db is closed only when eventsData exists, which means onCreate has run.
       if(eventsData!= null){
    	   eventsData.close();
    	   if(db != null){
    		   db.close(); 
    	   }

       }

    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Fills the static dialog field; onCreateDialog replaces it when the download dialog id is
		// requested.
		dialog = new ProgressDialog(this);
		eventsData = new EventDataSQLHelperB(this);
		@SuppressWarnings("ConstantConditions")
		File dbFile = new File(EventDataSQLHelperB.path1 + EventDataSQLHelperB.DATABASE_NAME);
		// When no database file is present, createDataBase is asked to produce it before opening.
		// A failure in either step only shows a long toast and does not stop onCreate.
		if(!dbFile.exists()){
			try {
				eventsData.createDataBase();
			} catch (Exception e) {
				Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show(); 
			}
			try {
				db = eventsData.getWritableDatabase(getBaseContext());
			} catch (Exception e) {
				Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
			}

		}else{
			try {
				db = eventsData.getWritableDatabase(getBaseContext());
			} catch (Exception e) {
				Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
			}
		}

		// The drawer fragment comes from the layout, so it is looked up by id rather than created,
		// and setUp must follow setContentView so that both it and drawer_layout exist.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// restoreActionBar reapplies this title, and nothing else assigns mTitle, because
		// onSectionAttached is empty.
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				findViewById(R.id.drawer_layout));
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Drawer positions are zero-based while section numbers start at 1, so position 0 creates
		// a fragment with section number 1. Each selection replaces the container's fragment, but
		// every instance shows the same static exam list.
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
				.commit();
	}

	/**
	 * Called from PlaceholderFragment.onAttach with the section number; the body is empty, so the
	 * number is ignored.
	 */
	public void onSectionAttached(int number) {
	}

	public void restoreActionBar() {
		// The result is used without a null check, so the activity's theme must supply an action
		// bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open the activity's menu is not inflated and the title is left
		// alone. Otherwise returning true makes the inflated menu show.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			
			
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
				

		// Only the settings item is handled, with a short toast; any other id goes to the
		// superclass.
		if (id == R.id.action_settings) {
			Toast.makeText(this, "Coming Soon", Toast.LENGTH_SHORT).show();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Both fields are static, so all fragment instances and the download task's onPostExecute
		 * share one list and the most recently created adapter.
		 */
		public static MainListAdapter adapter;
		public static List<Exam>examList;
		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			// The list is created once and kept across fragment recreations.
			if(examList == null){
				examList = new ArrayList<>();
			}

			// A new adapter wrapping the same examList is built on each view creation, and it
			// replaces the static reference that loadRegentsExamsList notifies.
			adapter = new MainListAdapter(getActivity(), R.layout.list_item_icon_text, examList);
			ListView lv1 = rootView.findViewById(R.id.listView1);
			lv1.setAdapter(adapter);

			// The database is queried only while the list is empty, so a recreated view reuses
			// rows that are already loaded. This call must come after the adapter is assigned,
			// because loadRegentsExamsList ends by notifying it.
			if(examList.size()<1){
					loadRegentsExamsList("ALL");
			}


			// Returning false leaves the long press unconsumed.
			lv1.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,	View arg1, int position, long arg3) {
					return false;	
				}
		   });

			// The click handler is empty, so tapping a row does nothing here.
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
				@SuppressWarnings("EmptyMethod")
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

					
				}	
			});
			

			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// The host is cast to MainActivity, so this fragment can only attach to it, and the
			// arguments must carry the section number set by newInstance.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER));
		}
		
		
		/**
		 * Clears the shared list and refills it from EXAMTABLE in ascending _id order. "ALL" loads
		 * every row, and any other value keeps only the rows whose Subject equals it, passed as a
		 * bound parameter. The static db must be open and adapter must be non-null before this is
		 * called.
		 */
		public static void loadRegentsExamsList(String subject){
			examList.clear();
			Cursor cursor;
			if(subject.equals("ALL")){
				cursor = db.query(EventDataSQLHelperB.EXAMTABLE, null, 
						null, 
						null, 
						null, 
						null, 
						"_id ASC");
			}else{
				cursor = db.query(EventDataSQLHelperB.EXAMTABLE, null, 
						" Subject=? ",  
						new String[]{subject},
						null, 
						null, 
						"_id ASC");
			}

			// moveToFirst returns false on an empty result, which leaves the list empty. Otherwise
			// the loop runs getCount times and advances the cursor after each row.
			if (cursor.moveToFirst()) {
			   for(int i = 0; i < cursor.getCount(); i++){

					   Exam exam1 = new Exam();
					   exam1.Title = cursor.getString(cursor.getColumnIndex("Title"));
					   exam1.Subject = cursor.getString(cursor.getColumnIndex("Subject"));
					   // Year is read as a float and rounded, so a stored 2019.0 becomes 2019.
					   exam1.Year = Math.round(cursor.getFloat(cursor.getColumnIndex("Year")));
					   exam1.Month = cursor.getString(cursor.getColumnIndex("Month"));
					   exam1.Exam = cursor.getString(cursor.getColumnIndex("Exam"));
					   exam1.Key = cursor.getString(cursor.getColumnIndex("Key"));
					   exam1.refrence = cursor.getString(cursor.getColumnIndex("Refrence"));
					   exam1.attempts = cursor.getInt(cursor.getColumnIndex("attempts"));
					   examList.add(exam1);
				       cursor.moveToNext();
			   
			   }
			}
			cursor.close();
		   // Tells the shared adapter that the list changed, so its ListView redraws from the
		   // refilled rows.
		   adapter.notifyDataSetChanged();  
		}
	}

	
	
	/**
	 * Returns true when Wi-Fi is available and connected. Otherwise, when mobile data is
	 * connected, it returns true only if the mobile-data setting read by reflection is true. Each
	 * branch shows a long toast describing what it found.
	 */
	public static boolean isOnline(Context c) {

		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wlan = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if(wlan != null && wlan.isAvailable() && wlan.isConnected()){
			Toast.makeText(c, "Wifi", Toast.LENGTH_LONG).show();
			return true;
		}else{
			Toast.makeText(c, "Checking Wifi or Mobile network", Toast.LENGTH_LONG).show();
		}

		if(gprs != null && gprs.isAvailable() && gprs.isConnected()){
			boolean permitted = true;
			boolean mobileDataEnabled = false;
			try{

	            // getMobileDataEnabled is looked up on the manager's runtime class. If the lookup
	            // or the call throws, the exception is ignored and mobileDataEnabled stays false,
	            // so the mobile branch returns false.
	            final Class<?> conmanClass = Class.forName(cm.getClass().getName());
	            final Method mobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
	            mobileDataEnabledMethod.setAccessible(true);
	            mobileDataEnabled = (Boolean)mobileDataEnabledMethod.invoke(cm);

	        }catch(Exception ignored){

	        }
			if(!mobileDataEnabled){
				Toast.makeText(c, "Mobile NET not enabled", Toast.LENGTH_LONG).show();
				permitted = false;
			}
			return permitted;
		}else{
			Toast.makeText(c, "No Network Connection", Toast.LENGTH_LONG).show();
		}

		return false;
	}




	/**
	 * Pins the requested orientation to the current one; any other orientation value leaves the
	 * request unchanged. doInBackground calls this from the background thread, and onPostExecute
	 * resets it to UNSPECIFIED.
	 */
	public void mLockScreenRotation()
	{
	    // Lock the screen to its current orientation
	    switch (this.getResources().getConfiguration().orientation)
	    {
	    case Configuration.ORIENTATION_PORTRAIT:
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        break;
	    case Configuration.ORIENTATION_LANDSCAPE:
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        break;
	    }
	}
	
	/**
	 * This static dialog is separate from the final dialog field inside DownloadFileAsync, which
	 * is the one the tasks show.
	 */
	private static ProgressDialog dialog;
	private static final int dialog_download_file = 1;
	@Override
	protected Dialog onCreateDialog(int id ) {
		switch (id) {
		case dialog_download_file:
        dialog = new ProgressDialog(this);
        dialog.setTitle("Downloading..");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton("CANCEL",new Dialog.OnClickListener(){
        	@Override
        	public void onClick(DialogInterface d, int arg) {
        		cancelDownloads = true;
        		removeDialog(dialog_download_file);
        	}
        });
        
        return dialog;
        default:
            return super.onCreateDialog(id);
		}
	
	}
	

	
	/**
	 * Returns the app's internal files directory with a trailing slash, so a file name can be
	 * appended directly.
	 */
	public static String getBooksStoragePath(Context context) {
	         return context.getFilesDir() + "/";
	 }
	
    /**
     * Joins segments onto base: with a null base the first segment starts the path, and later null
     * segments are skipped. Example: buildPath(null, "a", null, "b") gives a/b.
     */
    private static File buildPath(File base, String ... segs) {
        File cur = base;
        for (String seg : segs) {
            if (cur == null) {
                cur = new File(seg);
            } else if (seg != null) {
                cur = new File(cur, seg);
            }
        }
        return cur;
    }
	
	
	
	/**
	 * Does nothing when isOnline returns false. File names join Title, Year, Month and fileType.
	 * "Exam" starts one task, and "Ref" downloads exam.refrence under the caller's refBook name.
	 * "Key" splits exam.Key on commas and starts one task per URL, numbering from 0. Example: Key
	 * "u1,u2", Title T, Year 2019, Month June gives T2019JuneKey0.pdf and T2019JuneKey1.pdf. Any
	 * other fileType starts nothing.
	 */
	public static void downloadFile(MainActivity activity, Exam exam, String fileType, String refBook) {
		String booksStoragePath = getBooksStoragePath(activity);

	    if (isOnline(activity)) {
	        cancelDownloads = false;
	        try {

	        	String[] keys = null;
	        	if(fileType.equals("Exam")){
	        		// Parameter positions matter: index 0 is unused, 1 is the source URL, 2 is the
	        		// target folder and 3 is the file name, and doInBackground reads them by these
	        		// indexes.
	        		activity.new DownloadFileAsync().execute("",
	        				exam.Exam,
	        				booksStoragePath,
		        			exam.Title +exam.Year +exam.Month +  fileType + ".pdf" );
	        	}
	        	else if(fileType.equals("Key")){
	        		keys = exam.Key.split(",");
	        		int i = 0;
	        		for(String s : keys){
		        		activity.new DownloadFileAsync().execute("",
		        				s,
		        				booksStoragePath,
			        			exam.Title +exam.Year +exam.Month +  fileType + i + ".pdf" );
		        		i++;
	        		}	
	        	}else if(fileType.equals("Ref")){
	        		
	        		activity.new DownloadFileAsync().execute("",
	        				exam.refrence,
	        				booksStoragePath,
		        			refBook );	        		
	        		
	        	}

	        } catch (Exception e) {
	        	Toast.makeText(activity, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
	        }

	    }
	}

	 /**
	  * Declared as an inner class so that it can reach the activity for dialogs, orientation,
	  * system services and notifications.
	  */
	 public class DownloadFileAsync extends AsyncTask<String, String, String> {
		 File folder;
		 File f1;
		 String path2;
		 Boolean error = false;
	     Boolean testConnect = false;
	    String bookName = "";
	    /**
	     * Each task owns its own progress dialog, which uses the activity as its context.
	     */
	    private final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
	    String path1 = "";
	    String bookFileName = "";

	    @Override
	    protected void onPreExecute() {
	       super.onPreExecute();
	       this.dialog.setTitle("Downloading..");
	       dialog.setIndeterminate(true);
	       dialog.setCancelable(false);
	       dialog.setCanceledOnTouchOutside(false);
	       dialog.setButton("CANCEL",new Dialog.OnClickListener(){
	           @Override
	           public void onClick(DialogInterface d, int arg) {
	               cancelDownloads = true;
	               removeDialog(dialog_download_file);
	           }
	       });

	       dialog.show();
	    }

	    @Override
	    protected String doInBackground(String... params) {
		    String primaryUrl;
			path1 = params[2];
			bookFileName = params[3];
			mLockScreenRotation();
            this.bookName = params[3];

	       // Each task takes the next id from the static counter, so completion notifications from
	       // different downloads do not replace one another.
	       int HELLO_ID = MainActivity.HELLO_ID++;
	       final NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	       long when = System.currentTimeMillis();

	       Intent bookNotificationIntent = new Intent(MainActivity.this, DownloadFileAsync.class );
	       PendingIntent appIntent = PendingIntent.getActivity(MainActivity.this, 0, bookNotificationIntent, PendingIntent.FLAG_IMMUTABLE);
	       String title = this.bookName;
	        NotificationCompat.Builder builder;
	        // On API 26 and later, a low-importance channel called "Regents Download" is created.
	        // The builder below must use the same channel id for its notifications to be posted.
	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            String NOTIFICATION_CHANNEL_ID = "Regents Download";

	            NotificationChannel notificationChannel;
	            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);

	            mgr.createNotificationChannel(notificationChannel);

	        }
	        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(getBaseContext())
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(" Download in progress")
                        .setWhen(when)
                        .setContentTitle(title)
                        .setAutoCancel(true);
                builder.build();
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(getBaseContext(), "Regents Download")
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(" Download in progress")
                        .setWhen(when)
                        .setContentTitle(title)
                        .setAutoCancel(true);
                builder.build();
            }



	       FileOutputStream f = null;
	       InputStream in = null;
	     try{
	            error = false;
	                folder = new File(path1);
	                if (!folder.exists()) {
	                    //noinspection ResultOfMethodCallIgnored
	                    folder.mkdirs();
	                }
	                // The path is a plain concatenation, so params[2] must end with a separator,
	                // which getBooksStoragePath provides. The file's current size decides whether
	                // to resume: a nonzero size sends Range "bytes=N-". For example, 40000 bytes
	                // on disk sends "bytes=40000-".
	                f1 = new File(path1 + bookFileName);
	                int lengthOfFile = (int) f1.length();
	                URL url = new URL(params[1]);
	                HttpURLConnection c = (HttpURLConnection) url.openConnection();
	                c.setRequestMethod("GET");
	                c.setConnectTimeout(3000);
	                c.setReadTimeout(5000);
	                if(lengthOfFile > 0){
	                    c.setRequestProperty("Range", "bytes=" + f1.length() + "-");
	                }

	                boolean connectFailed = false;
	                // A failed connect is recorded instead of thrown, so the mirror can still be
	                // tried.
	                try{
	                	c.connect();
	                }
	                catch(Exception ex1){
	                    connectFailed = true;
	                }
	                // Fall back to the mirror when the primary download fails or looks too small
	                if (c.getContentLength() < 8000 || connectFailed) {

	                	primaryUrl = params[1];
	                	String backupUrl;
	                	if (primaryUrl.contains("algebra") | primaryUrl.contains("algone") | primaryUrl.contains("Integrated")) {

	                        backupUrl = "https://files.example/regents/math/"; //Algebra folder

	                    } else if (primaryUrl.contains("a2trig") | primaryUrl.contains("algtwo")) {

	                        backupUrl = "https://files.example/regents/math/trig/";

	                    } else if (primaryUrl.toLowerCase().contains("geom")) {

	                        backupUrl = "https://files.example/regents/math/geometry/";

	                    } else if (primaryUrl.toLowerCase().contains("chem")) {

	                        backupUrl = "https://files.example/regents/chem/";

	                    } else if (primaryUrl.contains("Earth") | primaryUrl.contains("esci")) {

	                        backupUrl = "https://files.example/regents/es/";

	                    } else if (primaryUrl.contains("English" ) |
                                primaryUrl.contains("hsela")) {

	                        backupUrl = "https://files.example/regents/eng/";

	                    } else if (primaryUrl.contains("Living") | primaryUrl.contains("lenv")) {

	                        backupUrl = "https://files.example/regents/le/";

	                    } else if (primaryUrl.toLowerCase().contains("phys")) {

	                        backupUrl = "https://files.example/regents/physics/";

	                    } else if (primaryUrl.contains("USHistoryGov") | primaryUrl.contains("ushg")) {

	                        backupUrl = "https://files.example/regents/us/";

	                    } else if (primaryUrl.contains("Global") | primaryUrl.contains("glhg")) {

	                        backupUrl = "https://files.example/regents/global/";

	                    }else if (primaryUrl.contains("reftable")) {

	                        backupUrl = "https://files.example/regents/ref/";

	                    }
						else{
	                    	// With no keyword match, no file name is appended. new URL then throws
	                    	// on a string without a protocol, which ends the task through the
	                    	// outer catch.
	                    	backupUrl = "error";
	                    }

	                	if(!backupUrl.equals("error")){
	                		String[] urlPath = primaryUrl.split("/");
	                		backupUrl = backupUrl + urlPath[urlPath.length-1];
	                	}
	                	url = new URL(backupUrl);

	                	c = (HttpURLConnection) url.openConnection();
		                c.setRequestMethod("GET");
		                c.setConnectTimeout(3000);
		                c.setReadTimeout(5000);
		                if(lengthOfFile > 0){
		                    c.setRequestProperty("Range", "bytes=" + f1.length() + "-");
		                }
	                    // Failures here are not caught locally, so they reach the outer catch.
	                    c.connect();

	                }

	                // A server that honours Range replies with a Content-Range header. Without
	                // one, the body is the whole file, so any partial file is deleted and the byte
	                // count restarts at zero.
	                String contentRange = c.getHeaderField("content-range");
	                if(contentRange == null){
	                    if(f1.exists()){
	                        //noinspection ResultOfMethodCallIgnored
	                        f1.delete();
	                        f1 = new File(path1 + bookFileName);
	                    }
	                    lengthOfFile = 0;
	                }

	                int fileLength;
	                NumberFormat nf = new DecimalFormat("###,###,###");
	                // A fresh download truncates the file and takes the content length as the
	                // total. A resumed one appends and adds the bytes already on disk. Example:
	                // 40000 on disk and 60000 remaining give fileLength 100000.
	                if (lengthOfFile == 0 && contentRange == null) {
	                    f = new FileOutputStream(f1);
	                    fileLength = c.getContentLength();
	                } else {
	                    f = new FileOutputStream(f1, true);
	                    fileLength = lengthOfFile + c.getContentLength();
	                }

	                c.getResponseCode();
	                in = new BufferedInputStream(c.getInputStream());

	                byte[] buffer = new byte[1024];
	                long downloadedLength = lengthOfFile;
	                int length;
	                // Copies 1 KB chunks while read returns a positive count. The cancel check
	                // runs before the write, so the chunk just read is dropped.
	                while ((length = in.read(buffer)) > 0) {
	                    if(cancelDownloads)
	                        break;
	                    downloadedLength += length;

	                    // The percentage uses long arithmetic before the int cast: 50000 of 100000
	                    // gives 50. Exactly 100 posts the completion notification, with the size
	                    // formatted by the ###,###,### pattern, for example 100,000.
	                    publishProgress("" + (int) ((downloadedLength * 100L) / fileLength));
	                    if((int) ((downloadedLength * 100L) / fileLength)==100){
	                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	                        PendingIntent.getActivity(MainActivity.this, 0,intent, PendingIntent.FLAG_IMMUTABLE);
	                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
	                            builder = new NotificationCompat.Builder(getBaseContext())
	                                    .setSmallIcon(R.drawable.icon)
	                                    .setTicker(" Download in progress")
	                                    .setWhen(when)
	                                    .setContentTitle(title)
	                                    .setAutoCancel(true)
	                                    .setContentText("Download Complete File_size:" + nf.format(fileLength));
	                            mgr.notify(HELLO_ID, builder.build());
	                        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                            builder = new NotificationCompat.Builder(getBaseContext(), "Regents Download")
	                                    .setSmallIcon(R.drawable.icon)
	                                    .setTicker(" Download in progress")
	                                    .setWhen(when)
	                                    .setContentTitle(title)
	                                    .setAutoCancel(true)
	                                    .setContentText("Download Complete File_size:" + nf.format(fileLength));
	                            mgr.notify(HELLO_ID, builder.build());
	                        }

	                    }
	                    else if((int) ((downloadedLength * 100L) / fileLength)>= 10){
	                         if (((int) ((downloadedLength * 100L) / fileLength) % 5) == 0 && ((downloadedLength * 100) / fileLength) < 100) {
	                         }
	                    }

	                    f.write(buffer, 0, length);
	                }

	                // After a normal end or a cancel, both streams are closed and the same status
	                // string is returned. A file left partial by a cancel has a nonzero size, so
	                // the next request for it sends a Range header.
	                f.close();
	                in.close();
	                error = false;
	                return "Download Complete ";

	         }catch(Exception e){
	        		 // Any exception closes whichever streams were opened and deletes the target
	        		 // file, so the next attempt starts from zero. The exception text is returned
	        		 // but onPostExecute does not use it.
	        		 error = true;
	        		 try { if (f != null) f.close(); if (in != null) in.close(); } catch (IOException ignored) { }
	        		 f1.delete();
	        		 return e.toString();
	            }
	     }
	            

	    @Override
	    protected void onProgressUpdate(String... strings) {
	        // Each value is an integer percentage sent by publishProgress in doInBackground.
	        int value = Integer.parseInt(strings[0]);
	        this.dialog.setProgress(value);
	    }

	    @Override
	    protected void onPostExecute(String path) {

	        // The dialog is dismissed only if it is still showing. The orientation lock is then
	        // released and the shared adapter refreshed, which requires
	        // PlaceholderFragment.adapter to be non-null.
	        if (this.dialog != null && this.dialog.isShowing()) {
	            this.dialog.dismiss();

	         }	        
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                PlaceholderFragment.adapter.notifyDataSetChanged();
	     }
	    }

	    /**
	     * Static counter that supplies notification ids, starting at 0 and incremented once per
	     * task.
	     */
	    public static int HELLO_ID = 0;
	    public static List<String> subjects;


	
}
