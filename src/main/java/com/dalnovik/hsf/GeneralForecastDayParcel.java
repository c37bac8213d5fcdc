/*
 * Carries one day of forecast between components as a Parcelable: a day number and label, four
 * DayDataParcel sections named north, east, south and west, and three wind strings. Each section
 * writes and reads its six strings in one fixed order, and the outer class nests the sections with
 * writeParcelable. The read order in each Parcel constructor must therefore match its
 * writeToParcel exactly. compareTo sorts days by dayNum ascending.
 */
package com.dalnovik.hsf;

import android.os.Parcel;
import android.os.Parcelable;

public class GeneralForecastDayParcel implements Comparable<GeneralForecastDayParcel>, Parcelable{
	public int dayNum;
	public String day;
	public DayDataParcel northData;
	public DayDataParcel eastData;
	public DayDataParcel southData;
	public DayDataParcel westData;
	public String windDirection;
	public String windSpeed;
	public String windNotes;
	
	public GeneralForecastDayParcel()
	{
		// A fresh instance gets an empty object for every section, so its fields can be filled
		// without null checks.
		northData = new DayDataParcel();
		eastData = new DayDataParcel();
		southData = new DayDataParcel();
		westData = new DayDataParcel();
		windDirection = null;
		windSpeed = null;
		windNotes = null;
	}
	
	@Override
	public int compareTo(GeneralForecastDayParcel other) {
		// Equal dayNum gives 0, otherwise -1 or 1, so day 2 compared with day 5 returns -1.
		return other.dayNum == dayNum ? 0 : (dayNum < other.dayNum ? -1 : 1);
	}
	
	public static class DayDataParcel implements Parcelable{
		public String side;
		public String swellDirection;
		public String swellTrend;
		public String swellHeightHaw;
		public String swellHeightFace;
		public String swellNotes;
		
		public DayDataParcel()
		{
			side = null;
			swellDirection = null;
			swellTrend = null;
			swellHeightHaw = null;
			swellHeightFace = null;
			swellNotes = null;
		}
		
		DayDataParcel(Parcel source)
		{
			// this() first nulls every field; each read below then fills one field, in
			// writeToParcel's order.
			this();
			side = source.readString();
			swellDirection = source.readString();
			swellTrend = source.readString();
			swellHeightHaw = source.readString();
			swellHeightFace = source.readString();
			swellNotes = source.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(side);
			dest.writeString(swellDirection);
			dest.writeString(swellTrend);
			dest.writeString(swellHeightHaw);
			dest.writeString(swellHeightFace);
			dest.writeString(swellNotes);
		}
		
		public static final Parcelable.Creator<DayDataParcel> CREATOR = new Parcelable.Creator<DayDataParcel>() {
			@Override
			public DayDataParcel createFromParcel(Parcel source) {
				return new DayDataParcel(source);
			}

			@Override
			public DayDataParcel[] newArray(int size) {
				return new DayDataParcel[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is dayNum, day, the four sections north to west, then wind; the Parcel
		// constructor reads in this same order.
		dest.writeInt(dayNum);
		dest.writeString(day);
		dest.writeParcelable(northData, flags);
		dest.writeParcelable(eastData, flags);
		dest.writeParcelable(southData, flags);
		dest.writeParcelable(westData, flags);
		dest.writeString(windDirection);
		dest.writeString(windSpeed);
		dest.writeString(windNotes);
	}
	
	public GeneralForecastDayParcel(Parcel source)
	{
		this();		
		dayNum = source.readInt();
		day = source.readString();
		// Passing the DayDataParcel class loader lets readParcelable locate that nested type's
		// CREATOR.
		northData = source.readParcelable(DayDataParcel.class.getClassLoader());
		eastData = source.readParcelable(DayDataParcel.class.getClassLoader());
		southData = source.readParcelable(DayDataParcel.class.getClassLoader());
		westData = source.readParcelable(DayDataParcel.class.getClassLoader());
		windDirection = source.readString();
		windSpeed = source.readString();
		windNotes = source.readString();
	}
	
	public static final Parcelable.Creator<GeneralForecastDayParcel> CREATOR = new Parcelable.Creator<GeneralForecastDayParcel>() {
		@Override
		public GeneralForecastDayParcel createFromParcel(Parcel source) {
			return new GeneralForecastDayParcel(source);
		}

		@Override
		public GeneralForecastDayParcel[] newArray(int size) {
			return new GeneralForecastDayParcel[size];
		}
	};
}
