/*
 * Refreshes the local forecast database in the background. Each start runs a worker thread that
 * does the following when a network is present: it broadcasts a start intent, runs one parser task
 * per data source on its own thread, waits for all of them, then broadcasts a result intent
 * carrying a success flag and a message. Parser tasks never throw; instead they append their
 * exception messages to a shared static string, which the worker checks after joining to decide
 * the outcome. The static IsRunning flag is raised in onCreate and lowered when the worker
 * finishes or the service is destroyed.
 */
package com.dalnovik.hsf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.dalnovik.hsf.parsers.GeneralForecastParserV4;
import com.dalnovik.hsf.parsers.IWebDataParser;
import com.dalnovik.hsf.parsers.NoaaBuoyParser;
import com.dalnovik.hsf.parsers.NoaaSurfParserV2;
import com.dalnovik.hsf.parsers.NoaaTideParserV2;

import java.util.ArrayList;
import java.util.List;

public class RefreshDatabaseService extends Service {
	public static final String BROADCAST_ACTION = "com.dalnovik.hsf.refreshdatabase";
	public static final String START_ACTION = "com.dalnovik.hsf.startrefresh";
	public static final String KEY_RESULT = "Result";
	public static final String KEY_SUCCESS = "Success";
	/**
	 * Static and unsynchronized; activities read it to decide whether to start the service and how
	 * to draw the refresh indicator.
	 */
	public static boolean IsRunning = false;
	
	private Intent mStartIntent;
	private NoaaSurfParserV2 mNoaaParser;
	private NoaaBuoyParser mBuoyParser;
	private NoaaTideParserV2 mTidesParser;
	private Runnable mSnnTask;
	private Runnable mNoaaTidesTask;
	private Runnable mNoaaGeneralTask;
	private Runnable mNoaaBuoyTask;
	private Runnable mAdsTask;
	
	/**
	 * Empty means every task succeeded. Messages are concatenated with no separator, so failures
	 * "a" and "b" leave "ab".
	 */
	private static volatile String ErrorMessage = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public RefreshDatabaseService() {
		// Built in the constructor, unlike the parser tasks made in onCreate. Its parser is only
		// created when the task runs, so getContentResolver is called on the task thread during a
		// refresh rather than while the service is being constructed.
		mSnnTask = new Runnable() {
			@Override
			public void run() {
				GeneralForecastParserV4 parser = new GeneralForecastParserV4(getContentResolver());
				
				long beginTime = System.currentTimeMillis();
				try {
					parser.getAndStoreWebData(null);
					long endTime = System.currentTimeMillis();
					LogDuration(beginTime, endTime, "SNN General", "Complete");
				} catch (Exception e) {
					// The failure is recorded instead of thrown, so the other tasks keep running
					// and the overall run reports it. One task appends at a time, so none is lost.
					synchronized (RefreshDatabaseService.class) {
						ErrorMessage += e.getMessage();
					}
					long endTime = System.currentTimeMillis();
					LogDuration(beginTime, endTime, "SNN General", "Error: " + e.getMessage());
				}
			}
		};
	}

	/**
	 * Runs on its own thread from onStart. Every path ends by sending the result broadcast,
	 * clearing IsRunning and stopping the service, whether the run succeeded, failed or found no
	 * network.
	 */
	private Runnable refreshDatabase = new Runnable() {
		@Override
		public void run() {
			long beginTime = System.currentTimeMillis();
			boolean success;
			String text;
			
			if (isOnline()) {
				try {
					sendBroadcast(mStartIntent);
					
					// Errors from an earlier refresh must not fail this one
					ErrorMessage = "";
					
					List<Thread> threads = new ArrayList<Thread>();
					threads.add(new Thread(mSnnTask));
					if (MainApplication.ENABLE_ADS)
						threads.add(new Thread(mAdsTask));
					threads.add(new Thread(mNoaaGeneralTask));
					threads.add(new Thread(mNoaaBuoyTask));
					threads.add(new Thread(mNoaaTidesTask));
					
					// All threads are started before any is joined, so the sources download
					// concurrently, and the join loop returns once the slowest has finished. An
					// interrupted join lands in the catch below and fails the run.
					for (Thread th : threads)
						th.start();
					for (Thread th : threads)
						th.join();

					// A task whose exception had a null message still appended the text "null", so
					// such a run is still reported as failed.
					if (ErrorMessage.length() > 0)
						throw new Exception(ErrorMessage);
					long endTime = System.currentTimeMillis();
					LogDuration(beginTime, endTime, "Total Complete", "Overall");
					
					success = true;
					text = "Finished Refresh!";
				} catch (Exception e) {
					long endTime = System.currentTimeMillis();
					LogDuration(beginTime, endTime, "Overall Error", e.getMessage());
					
					success = false;
					text = String.format("Failed Refresh: %s", e.getMessage());
				}
			} else {
				success = false;
				text = "No internet connection found";
			}
			
			Intent intent = new Intent(BROADCAST_ACTION);
			intent.putExtra(KEY_SUCCESS, success);
			intent.putExtra(KEY_RESULT, text);
			sendBroadcast(intent);
			
			IsRunning = false;
			stopSelf();
		}
	};

	/**
	 * Lets one parser run on its own thread, passing mParams (null unless given) to
	 * getAndStoreWebData. A null parser makes the task do nothing.
	 */
	private class ParserRunnable implements Runnable {
		String mName = null;
		IWebDataParser mParser = null;
		Object mParams = null;
		
		ParserRunnable(IWebDataParser parser, String name, Object params) {
			super();
			mParser = parser;
			mName = name;
			mParams = params;
		}
		
		ParserRunnable(IWebDataParser parser, String name) {
			this(parser, name, null);
		}

		@Override
		public void run() {
			if (mParser != null) {
				long beginTime = System.currentTimeMillis();
				try {
					mParser.getAndStoreWebData(mParams);
					long endTime = System.currentTimeMillis();
					LogDuration(beginTime, endTime, mName, "Complete");
				} catch (Exception e) {
					synchronized (RefreshDatabaseService.class) {
						ErrorMessage += e.getMessage();
					}
					long endTime = System.currentTimeMillis();
					LogDuration(beginTime, endTime, mName, "Error: " + e.getMessage());
				}
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		IsRunning = true;
		mStartIntent = new Intent(START_ACTION);
		mNoaaParser = new NoaaSurfParserV2(this);
		mBuoyParser = new NoaaBuoyParser(this);
		mTidesParser = new NoaaTideParserV2(this.getContentResolver());
		mNoaaTidesTask = new ParserRunnable(mTidesParser, "NOAA Tides");
		mNoaaGeneralTask = new ParserRunnable(mNoaaParser, "NOAA General");
		mNoaaBuoyTask = new ParserRunnable(mBuoyParser, "NOAA Buoy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start spawns a fresh worker thread, keeping network work off the main thread.
		// Overlapping runs are avoided only by callers checking IsRunning first.
		new Thread(refreshDatabase).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		IsRunning = false;
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	public void LogDuration(long beginTime, long endTime, String taskName, String outcome) {
	}
}
