/*
 * Carries one location's observed surf report as eight strings through a Parcel, and formats it as
 * a readable sentence in toString. The parcel constructor reads the fields in the same order
 * writeToParcel writes them, and the two must stay in step.
 */
package com.dalnovik.hsf;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Observation data for a single location.
 */
public class LocationObservationParcel implements Parcelable {

  public String island = null;
  public String location = null;
  public String swellDirection = null;
  public String swellHeightHaw = null;
  public String swellHeightFace = null;
  public String winds = null;
  public String conditions = null;
  public String comments = null;

  public LocationObservationParcel() {}

  public LocationObservationParcel(Parcel in) {
    this();
    island = in.readString();
    location = in.readString();
    swellDirection = in.readString();
    swellHeightHaw = in.readString();
    swellHeightFace = in.readString();
    winds = in.readString();
    conditions = in.readString();
    comments = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(island);
    dest.writeString(location);
    dest.writeString(swellDirection);
    dest.writeString(swellHeightHaw);
    dest.writeString(swellHeightFace);
    dest.writeString(winds);
    dest.writeString(conditions);
    dest.writeString(comments);
  }

  public static final Creator<LocationObservationParcel> CREATOR = new Creator<LocationObservationParcel>() {
    public LocationObservationParcel createFromParcel(Parcel in) {
      return new LocationObservationParcel(in);
    }

    public LocationObservationParcel[] newArray(int size) {
      return new LocationObservationParcel[size];
    }
  };

  @Override
  public String toString() {
    // A null field prints as "null" in the sentence. For example, Waimea, Oahu, N, 6-8, light and
    // fair give "Waimea on Oahu has a N swell at 6-8 (HAW) with light winds. Conditions are fair.
    // ".
    String str = String.format("%s on %s has a %s swell at %s (HAW) with %s winds. Conditions are %s. ", location,
        island, swellDirection, swellHeightHaw, winds, conditions);
    // Comments are appended after the trailing space only when they are non-empty.
    if (comments != null && comments.length() > 0)
      str = str.concat(String.format("Extra: %s", comments));
    return str;
  }

}
