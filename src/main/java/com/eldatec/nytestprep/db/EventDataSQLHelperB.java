package com.eldatec.nytestprep.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the exam database, which ships as an asset and is copied into the app's database folder
 * on first start.
 */
public class EventDataSQLHelperB {
	public static String path1;
	public static final String DATABASE_NAME = "regents.db";
	public static final String EXAMTABLE = "exam";

	private final Context myContext;
	private SQLiteDatabase myDataBase;

	public EventDataSQLHelperB(Context context) {
		myContext = context;
		path1 = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}

	/**
	 * Copies the bundled database to path1 + DATABASE_NAME; MainActivity calls it when that file
	 * is absent.
	 */
	public void createDataBase() throws IOException {
		File dbFile = new File(path1 + DATABASE_NAME);
		//noinspection ResultOfMethodCallIgnored
		dbFile.getParentFile().mkdirs();
		try (InputStream in = myContext.getAssets().open(DATABASE_NAME);
			 OutputStream out = new FileOutputStream(dbFile)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		}
	}

	public SQLiteDatabase getWritableDatabase(Context context) {
		myDataBase = SQLiteDatabase.openDatabase(path1 + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		return myDataBase;
	}

	public void close() {
		if (myDataBase != null)
			myDataBase.close();
	}
}
