/*
 * Appends timestamped entries to a logging.txt file. The Log overloads that take a Context write
 * under the app's external Downloads directory. The other overloads, the device dump and the crash
 * handler write to Constants.AppFolder. When set as an uncaught exception handler, an instance
 * logs the crash, opens ErrorActivity from its stored activity and ends the process. Each write
 * opens the file in append mode, flushes, closes it, and swallows any failure.
 */
package com.norledor.nmc.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.norledor.nmc.smartnashik.ErrorActivity;
import com.norledor.nmc.smartnashik.R;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogging implements Thread.UncaughtExceptionHandler
{
	/**
	 * Used only by uncaughtException, to launch the error screen and finish itself, so it must be
	 * non-null for that handler.
	 */
	Activity activity;

	public AppLogging( Activity activity )
    {
        this.activity = activity;
    }

	/**
	 * Deletes only the app-folder log and leaves entries written by the Context overloads in
	 * external storage. The delete result is ignored, so a missing file raises nothing.
	 */
	public static void DeleteLogFile()
	{
		File file = new File( Constants.AppFolder, "logging.txt" );
		file.delete();
	}

	/**
	 * printStackTrace into a PrintWriter over a StringWriter turns the whole trace, causes
	 * included, into one string. That string goes into a single entry after the message and a
	 * yyyy-MM-dd HH:mm:ss timestamp.
	 */
	public static void Log( Context context, Exception exception )
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		exception.printStackTrace( pw );

		appendToExternalLog( context, "Exception Date Time: " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() ) + LINE_SEPARATOR
				+ "Exception: " + exception.getMessage() + LINE_SEPARATOR
				+ "Exception Stacktrace: " + sw.toString() + LINE_SEPARATOR
				+ "-----------------------------------------------------------------------------" + LINE_SEPARATOR );
	}

	public static void Log( Context context, String message )
	{
		appendToExternalLog( context, "Date Time: " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() ) + LINE_SEPARATOR
				+ "Message: " + message + LINE_SEPARATOR
				+ "-----------------------------------------------------------------------------" + LINE_SEPARATOR );
	}

	public static void Log( Exception exception )
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		exception.printStackTrace( pw );

		appendToAppFolderLog( "Exception Date Time: " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() ) + LINE_SEPARATOR
						+ "Exception: " + exception.getMessage() + LINE_SEPARATOR
						+ "Exception Stacktrace: " + sw.toString() + LINE_SEPARATOR
						+ "-----------------------------------------------------------------------------" + LINE_SEPARATOR );
	}

	public static void Log( String message )
	{
		appendToAppFolderLog( "Date Time: " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() ) + LINE_SEPARATOR
				+ "Message: " + message + LINE_SEPARATOR
				+ "-----------------------------------------------------------------------------" + LINE_SEPARATOR );
	}

	/**
	 * Dumps the Build brand, device, model, id, product and version fields, plus two values read
	 * from Settings.Secure.ANDROID_ID. It ends without the dashed separator that the other entries
	 * carry.
	 */
	public static void LogDeviceInformation( Context context )
	{
		appendToAppFolderLog( "Date Time: " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() ) + LINE_SEPARATOR

				+ "DEVICE INFORMATION" + LINE_SEPARATOR
				+ "Brand: " + Build.BRAND + LINE_SEPARATOR
				+ "Device: " + Build.DEVICE + LINE_SEPARATOR
				+ "Model: " + Build.MODEL + LINE_SEPARATOR
				+ "Id: " + Build.ID + LINE_SEPARATOR
				+ "Product: " + Build.PRODUCT + LINE_SEPARATOR + LINE_SEPARATOR

				+ "FIRMWARE" + LINE_SEPARATOR
				+ "SDK: " + Build.VERSION.SDK + LINE_SEPARATOR
				+ "Release: " + Build.VERSION.RELEASE + LINE_SEPARATOR
				+ "Incremental: " + Build.VERSION.INCREMENTAL + LINE_SEPARATOR

				+ "IMEI Number: " + Settings.Secure.getString( context.getContentResolver(),
				Settings.Secure.ANDROID_ID ) + LINE_SEPARATOR

				+ "Phone Number: " + Settings.Secure.getString( context.getContentResolver(),
				Settings.Secure.ANDROID_ID ) + LINE_SEPARATOR
		);
	}

	/**
	 * A bare newline separates every field, so entries have the same line endings on every device.
	 */
	private static final String LINE_SEPARATOR = "\n";

	/**
	 * Creates the Smart Nashik folder on demand and opens logging.txt for appending, so entries
	 * build up across calls and runs.
	 */
	static void appendToExternalLog( Context context, String text )
	{
		File logFolder = null;
		File logFile = null;
		FileWriter fileWriter;

		try
		{
            logFolder = new File( context.getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS ), "Smart Nashik" );

            if( !logFolder.exists() )
                logFolder.mkdirs();

			logFile = new File( logFolder, "logging.txt" );

			fileWriter = new FileWriter( logFile, true );
			fileWriter.append( text );
			fileWriter.flush();
			fileWriter.close();
		}
		catch ( Exception e )
		{
			// A failure to write the log is ignored; logging it here would recurse endlessly
		}
	}

	/**
	 * The AppFolder mkdirs call sits outside the try, so only the failures of opening and writing
	 * the file are swallowed.
	 */
	static void appendToAppFolderLog( String text )
	{
		if ( !Constants.AppFolder.exists() )
			Constants.AppFolder.mkdirs();

		File logFile = new File( Constants.AppFolder, "logging.txt" );

		try
		{
			FileWriter fileWriter = new FileWriter( logFile, true );
			fileWriter.append( text );
			fileWriter.flush();
			fileWriter.close();
		}
		catch ( Exception e )
		{
			// A failure to write the log is ignored
		}
	}

	/**
	 * Logs to the app folder first, because the process is killed at the end and nothing after
	 * that runs.
	 */
	@Override
	public void uncaughtException( Thread thread, Throwable exception )
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		exception.printStackTrace( pw );

		appendToAppFolderLog( "Exception Date Time: " + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() ) + LINE_SEPARATOR
				+ "Exception: " + exception.getMessage() + LINE_SEPARATOR
				+ "Exception Stacktrace: " + sw.toString() + LINE_SEPARATOR
				+ "-----------------------------------------------------------------------------" + LINE_SEPARATOR );

		Intent errorActivityIntent = new Intent( activity, ErrorActivity.class );

		activity.startActivity( errorActivityIntent );
		activity.overridePendingTransition( R.anim.slide_in, R.anim.slide_out );
		activity.finish();

		// Killing the process and then calling System.exit(0) means the exception is never passed
		// on to any previous handler.
		android.os.Process.killProcess( android.os.Process.myPid() );
		System.exit( 0 );
	}
}
