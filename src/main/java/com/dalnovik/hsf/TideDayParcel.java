/*
 * Holds one location's tide readings for one day, plus sunrise and sunset strings, and travels
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the five fields in the same order. compareTo sorts by location, ignoring case, then by day
 * through DayComparator. equals and hashCode use all five fields.
 */
package com.dalnovik.hsf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TideDayParcel implements Comparable<TideDayParcel>, Parcelable
{
	public String location = null;
	public String day = null;
	public ArrayList<TideParcel> tides = null;
	public String sunrise = null;
	public String sunset = null;
	
	// Empty Tide
	public TideDayParcel()
	{
		// Allocate strings
		location = null;
		day = null;
		// Non-null so the Parcel constructor can fill this list through readTypedList.
		tides = new ArrayList<TideParcel>();
		sunrise = null;
		sunset = null;
	}
	
	// Parcel Creator
	public static final Parcelable.Creator<TideDayParcel> CREATOR = new Parcelable.Creator<TideDayParcel>() {
		@Override
		public TideDayParcel createFromParcel(Parcel source) 
		{
			return new TideDayParcel(source);
		}

		@Override
		public TideDayParcel[] newArray(int size) 
		{
			return new TideDayParcel[size];
		}
	};

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(location);
		dest.writeString(day);
		// The Parcel constructor reads the fields back in this order: location, day, tides,
		// sunrise, sunset.
		dest.writeTypedList(tides);
		dest.writeString(sunrise);
		dest.writeString(sunset);
	}

	public  TideDayParcel(Parcel in) 
	{
		// Runs the empty constructor first so tides exists before readTypedList appends to it.
		this();
		location = in.readString();
		day = in.readString();
		in.readTypedList(tides, TideParcel.CREATOR);
		sunrise = in.readString();
		sunset = in.readString();
	}

	@Override
	public int compareTo(TideDayParcel other) 
	{
		// A null other sorts after this object.
		if(other == null) return -1;
		if(other instanceof TideDayParcel)
		{
			// Create a day comparator
			DayComparator dc = new DayComparator();
			
			// Compare by location first, and then by day
			int loc = location.compareToIgnoreCase(other.location);
			// For example, "Harbor" against "harbor" gives loc 0, so the day strings decide the
			// order.
			return (loc == 0) ? dc.compare(day, other.day) : loc;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TideDayParcel that = (TideDayParcel) o;

		// Strings match exactly here, so two days whose locations differ only in case are unequal
		// even though compareTo returns 0 for them when their days compare equal.
		if (day != null ? !day.equals(that.day) : that.day != null) return false;
		if (location != null ? !location.equals(that.location) : that.location != null) return false;
		if (sunrise != null ? !sunrise.equals(that.sunrise) : that.sunrise != null) return false;
		if (sunset != null ? !sunset.equals(that.sunset) : that.sunset != null) return false;
		if (tides != null ? !tides.equals(that.tides) : that.tides != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = location != null ? location.hashCode() : 0;
		result = 31 * result + (day != null ? day.hashCode() : 0);
		result = 31 * result + (tides != null ? tides.hashCode() : 0);
		result = 31 * result + (sunrise != null ? sunrise.hashCode() : 0);
		result = 31 * result + (sunset != null ? sunset.hashCode() : 0);
		return result;
	}
}
