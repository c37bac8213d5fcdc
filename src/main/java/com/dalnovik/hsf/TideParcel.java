/*
 * Carries one tide reading through Android's Parcel: a high or low flag plus its time and height
 * as display strings. Readings are compared by value. writeToParcel and the Parcel constructor
 * must keep the same field order: the flag as an int, then time, then height.
 */
package com.dalnovik.hsf;

import android.os.Parcel;
import android.os.Parcelable;

public class TideParcel implements Parcelable{
    public boolean isHigh;
    public String time;
    public String height;

    public TideParcel(){
        this.isHigh = false;
        // Placeholder display values for a reading with no data.
        this.time = "--";
        this.height = "- ft";
    }

    public TideParcel(boolean isHigh, String time, String height){
        this.isHigh = isHigh;
        this.time = time;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as 1 for high and 0 for low.
        dest.writeInt(this.isHigh ? 1 : 0);
        dest.writeString(this.time);
        dest.writeString(this.height);
    }

    public TideParcel(Parcel in){
        // this() fills the placeholders first, and each is then overwritten from the parcel; only
        // a stored 1 reads back as high.
        this();
        this.isHigh = in.readInt() == 1;
        this.time = in.readString();
        this.height = in.readString();
    }

    public static final Parcelable.Creator<TideParcel> CREATOR = new Parcelable.Creator<TideParcel>() {
        @Override
        public TideParcel createFromParcel(Parcel source) {
            return new TideParcel(source);
        }

        @Override
        public TideParcel[] newArray(int size) {
            return new TideParcel[size];
        }
    };

    /**
     * Two readings are equal when flag, time and height all match, with a null field equal only to
     * null. hashCode combines the same three fields, so equal readings hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TideParcel that = (TideParcel) o;

        if (isHigh != that.isHigh) return false;
        if (height != null ? !height.equals(that.height) : that.height != null) return false;
        if (time != null ? !time.equals(that.time) : that.time != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = isHigh ? 1 : 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (height != null ? height.hashCode() : 0);
        return result;
    }
}
