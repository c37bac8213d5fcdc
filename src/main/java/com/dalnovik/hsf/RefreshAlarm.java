/*
 * Schedules RefreshDatabaseService to run repeatedly through AlarmManager, first at the next 8:00
 * or 20:00 in the GMT-10:00 zone and then about every four hours, and can cancel that schedule.
 * The constructor builds the PendingIntent once, and Set and Cancel both use it.
 */
package com.dalnovik.hsf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

public class RefreshAlarm {
	AlarmManager mManager = null;
	Intent mIntent = null;
	PendingIntent mPendingIntent = null;
	Context mContext = null;
	
	RefreshAlarm(Context context) {
		mContext = context;
		
		mManager = ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));

		mIntent = new Intent(mContext, RefreshDatabaseService.class);

		mPendingIntent = PendingIntent.getService(mContext, 0, mIntent, 0);
	}

	void Set() {
		Set(Calendar.getInstance(TimeZone.getTimeZone("GMT-10:00")));
	}

	/**
	 * Schedules from the given current time.
	 */
	void Set(Calendar cal) {
		if (mManager == null || mPendingIntent == null) return;
		
		// Before 8:00 the first run is 8:00 today; from 8:00 to 19:59 it is 20:00 today; from
		// 20:00 on it is 8:00 tomorrow. Example: 21:30 becomes 8:00 the next day.
		if (cal.get(Calendar.HOUR_OF_DAY) >= 8) {
			if (cal.get(Calendar.HOUR_OF_DAY) >= 20) {
				cal.add(Calendar.DAY_OF_YEAR, 1);
				cal.set(Calendar.HOUR_OF_DAY, 8);
				cal.set(Calendar.MINUTE, 00);		
				cal.set(Calendar.SECOND, 00);
				cal.set(Calendar.MILLISECOND, 00);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, 20);
				cal.set(Calendar.MINUTE, 00);		
				cal.set(Calendar.SECOND, 00);
				cal.set(Calendar.MILLISECOND, 00);
			}
		} else {
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 00);		
			cal.set(Calendar.SECOND, 00);
			cal.set(Calendar.MILLISECOND, 00);
		}

		cal.setTimeZone(TimeZone.getTimeZone("GMT-10:00"));

		// Inexact repeating please.
		mManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 4 * AlarmManager.INTERVAL_HOUR, mPendingIntent);
	}
	
	void Cancel() {
		if (mManager != null && mPendingIntent != null) {
			mManager.cancel(mPendingIntent);
			mPendingIntent.cancel();
		}
	}
	
}
