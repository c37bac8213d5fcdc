/*
 * Carries four text items (hazards, forecast, outlook, discussion) across Android Parcel
 * boundaries, each as a nested ItemData holding title, summary and datetime strings. Both classes
 * write their fields in a fixed order and read them back in that same order through a Parcel
 * constructor that their CREATOR calls.
 */
package com.dalnovik.hsf;

import android.os.Parcel;
import android.os.Parcelable;

public class NoaaGeneralParcel implements Parcelable {
	
	public ItemData hazardsData;
	public ItemData forecastData;
	public ItemData outlookData;
	public ItemData discussionData;
	
	/**
	 * Starts every item as empty strings, so a freshly built parcel never holds null items.
	 */
	public NoaaGeneralParcel() {
		this.hazardsData = new ItemData();
		this.forecastData = new ItemData();
		this.outlookData = new ItemData();
		this.discussionData = new ItemData();
	}
	
	public static final Parcelable.Creator<NoaaGeneralParcel> CREATOR = new Parcelable.Creator<NoaaGeneralParcel>() {
		public NoaaGeneralParcel createFromParcel(Parcel in) {
			return new NoaaGeneralParcel(in);
		}

		public NoaaGeneralParcel[] newArray(int size) {
			return new NoaaGeneralParcel[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Write order (hazards, forecast, outlook, discussion) must match the read order in
		// NoaaGeneralParcel(Parcel).
		dest.writeParcelable(hazardsData, flags);
		dest.writeParcelable(forecastData, flags);
		dest.writeParcelable(outlookData, flags);
		dest.writeParcelable(discussionData, flags);
	}
	
	/**
	 * Calls this() first, then overwrites each item with what readParcelable returns; the ItemData
	 * class loader is passed so the nested CREATOR can be found.
	 */
	public NoaaGeneralParcel(Parcel in) {
		this();
		hazardsData = in.readParcelable(ItemData.class.getClassLoader());
		forecastData = in.readParcelable(ItemData.class.getClassLoader());
		outlookData = in.readParcelable(ItemData.class.getClassLoader());
		discussionData = in.readParcelable(ItemData.class.getClassLoader());
	}
	
	public static class ItemData implements Parcelable {
		public String title;
		public String summary;
		public String datetime;
		
		public ItemData() {
			this.title = new String();
			this.summary = new String();
			this.datetime = new String();
		}
		
		public static final Parcelable.Creator<ItemData> CREATOR = new Parcelable.Creator<ItemData>() {
			public ItemData createFromParcel(Parcel in) {
				return new ItemData(in);
			}

			public ItemData[] newArray(int size) {
				return new ItemData[size];
			}
		};

		public int describeContents() {
			return 0;
		}

		/**
		 * Field order title, summary, datetime must match ItemData(Parcel) exactly; reordering one
		 * side would silently swap the values.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.title);
			dest.writeString(this.summary);
			dest.writeString(this.datetime);
		}
		
		public ItemData(Parcel in) {
			this();
			this.title = in.readString();
			this.summary = in.readString();
			this.datetime = in.readString();
		}
	}

}
