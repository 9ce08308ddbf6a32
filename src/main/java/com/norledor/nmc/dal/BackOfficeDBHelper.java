package com.norledor.nmc.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norledor.nmc.common.AppLogging;
import com.norledor.nmc.common.Variables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BackOfficeDBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase myDB;

	public BackOfficeDBHelper(Context context) {
		super(context, "BackOffice.db3", null, 1);
	}

	/**
	 * Left empty because the tables come from the downloaded file, not from SQL here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Streams the remote database file in 5 KB chunks to a temporary file, which replaces the
	 * local one only once the download is complete; a failed download leaves the local one as it is.
	 */
	private void DownloadDataBase() {

		try {
			URL url = new URL(
					"https://municipal-services.example/webservices/get_new_db");

			URLConnection conn = url.openConnection();
			// Reads give up after 5 seconds without data; connecting may take up to 10 seconds.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(10000);

			InputStream inputStream = conn.getInputStream();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					inputStream, 5 * 1024);

			String fileName = Variables.DB_PATH + "BackOffice.db3";

			File tempFile = new File(fileName + ".tmp");
			OutputStream output = new FileOutputStream(tempFile);

			byte data[] = new byte[5 * 1024];
			int count;
			while ((count = bufferedInputStream.read(data)) > 0) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			bufferedInputStream.close();
			tempFile.renameTo(new File(fileName));

		} catch (Exception e) {
			// Failures are only logged, so callers get no signal that the download failed; the
			// database in place is kept.
			AppLogging.Log(e);
		}

	}

	/**
	 * Check if the database file already exists.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase() {
		String myPath = Variables.DB_PATH + "BackOffice.db3";

		File dbFile = new File(myPath);
		return dbFile.exists();
	}

	@Override
	public synchronized void close() {
		if (myDB != null)
			myDB.close();

		super.close();

	}

	public void createDataBase() {

		// By calling this method an empty database will be created into the
		// default system path (when none is there yet)
		// of your application so we are gonna be able to overwrite that
		// database with the downloaded one.
		this.getReadableDatabase();

		// Closes the helper's connection before the file under it is replaced.
		this.close();

		try {
			DownloadDataBase();
		} catch (Exception e) {
			AppLogging.Log(e);
		}

	}

}
