/*
 * Carries one location's five-day forecast between components as a Parcelable, with each day held
 * as a DayDataParcel. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so any added field must go in the same place in both. toShareString turns the first
 * day into a short sentence for sharing.
 */
package com.dalnovik.hsf;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnovik.hsf.GeneralForecastDayParcel.DayDataParcel;

/**
 * Class to hold the location forecast data.
 */
public class LocationForecastParcel implements Comparable<LocationForecastParcel>, Parcelable {

  public String island;
  public String location;
  public DayDataParcel day1;
  public DayDataParcel day2;
  public DayDataParcel day3;
  public DayDataParcel day4;
  public DayDataParcel day5;

  public LocationForecastParcel() {}

  LocationForecastParcel(Parcel in) {
    island = in.readString();
    location = in.readString();
    // Each nested day is read with DayDataParcel's class loader so the object can be rebuilt, and
    // a day written as null reads back as null.
    day1 = in.readParcelable(DayDataParcel.class.getClassLoader());
    day2 = in.readParcelable(DayDataParcel.class.getClassLoader());
    day3 = in.readParcelable(DayDataParcel.class.getClassLoader());
    day4 = in.readParcelable(DayDataParcel.class.getClassLoader());
    day5 = in.readParcelable(DayDataParcel.class.getClassLoader());
  }

  @Override
  public int compareTo(LocationForecastParcel locationForecastParcel) {
    return 0;
  }

  public static final Parcelable.Creator<LocationForecastParcel> CREATOR = new Parcelable.Creator<LocationForecastParcel>() {
    public LocationForecastParcel createFromParcel(Parcel in) {
      return new LocationForecastParcel(in);
    }

    public LocationForecastParcel[] newArray(int size) {
      return new LocationForecastParcel[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(island);
    dest.writeString(location);
    dest.writeParcelable(day1, flags);
    dest.writeParcelable(day2, flags);
    dest.writeParcelable(day3, flags);
    dest.writeParcelable(day4, flags);
    dest.writeParcelable(day5, flags);
  }

  @Override
  public String toString() {
    return "LocationForecastParcel{" +
        "island='" + island + '\'' +
        ", location='" + location + '\'' +
        ", day1=" + day1 +
        ", day2=" + day2 +
        ", day3=" + day3 +
        ", day4=" + day4 +
        ", day5=" + day5 +
        '}';
  }

  public String toShareString() {
    // Only day1 is used; when it is missing, the text says the conditions are unknown and names
    // only the location and island.
    if (day1 == null)
      return "Unknown conditions for " + location + " on " + island;

    StringBuilder builder = new StringBuilder();
    // Example: location "Waimea", island "Oahu", direction "N", height "6-8" and notes "fair" give
    // "Waimea on Oahu has a N swell at 6-8 (HAW). Conditions are fair. ".
    builder.append(String.format("%s on %s has a %s swell at %s (HAW). Conditions are %s. ",
        location, island, day1.swellDirection, day1.swellHeightHaw, day1.swellNotes));
    return builder.toString();
  }


}
