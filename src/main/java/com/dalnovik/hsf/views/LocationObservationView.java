/*
 * Shows one location's surf observation: a picture, a heading, swell direction, swell height on
 * the Hawaiian and face scales, winds, conditions and optional comments. The constructors inflate
 * the layout and keep references to its child views. setIslandObservation copies a
 * LocationObservationParcel into them through the single-field setters, each of which returns
 * false when its view was not found. The getters read back the text currently shown, not a stored
 * copy.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovik.hsf.LocationObservationParcel;
import com.dalnovik.hsf.R;

import java.util.Locale;

public class LocationObservationView extends LinearLayout {
	
	private ImageView mLocationImage;
	
	private TextView mLocation;

	private TextView mSwellDirection;

	private TextView mSwellHeightHaw;

	private TextView mSwellHeightFace;
	
	private TextView mWinds;
	
	private TextView mConditions;
	
	private TextView mComments;
	
	private TextView mCommentsTitle;
	
	public LocationObservationView(Context context) {
		super(context);
		init(context);
	}

	public LocationObservationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Views are looked up only outside edit mode, so in a layout preview every field stays null.
	 */
	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			View root = inflater.inflate(R.layout.view_island_observation, this);
			if (!this.isInEditMode()) {
				mLocation = (TextView) root.findViewById(R.id.island_location);
				mLocationImage = (ImageView) root.findViewById(R.id.location_image);
				mSwellDirection = (TextView) root.findViewById(R.id.island_swell_direction);
				mSwellHeightHaw = (TextView) root.findViewById(R.id.swell_height_haw);
				mSwellHeightFace = (TextView) root.findViewById(R.id.swell_height_face);
				mWinds = (TextView) root.findViewById(R.id.winds);
				mConditions = (TextView) root.findViewById(R.id.conditions);
				mComments = (TextView) root.findViewById(R.id.comments);
				mCommentsTitle = (TextView) root.findViewById(R.id.comments_title);
			}
		}
	}
	
	public boolean setIslandObservation(LocationObservationParcel parcel) {

		// Fields are written in this order and the && chain stops at the first false. A missing
		// direction view, for example, leaves heights, winds, conditions and comments untouched.
		return setLocation(parcel.location)
		&& setSwellDirection(parcel.swellDirection)
		&& setSwellHeightHaw(parcel.swellHeightHaw)
		&& setSwellHeightFace(parcel.swellHeightFace)
		&& setWinds(parcel.winds)
		&& setConditions(parcel.conditions)
		&& setComments(parcel.comments)
		;

	}
	
	public boolean setLocation(String value) {
		// The picture is swapped only when a matching drawable exists. Its result is ignored, so
		// only the heading decides the return value.
		setImageView(mLocationImage, value);
		// The heading is the location followed by " Observations", upper-cased in the default
		// locale: "Oahu" shows as OAHU OBSERVATIONS.
		return setTextViewText(mLocation, String.format("%s Observations", value).toUpperCase());
	}
	
	public String getLocation() {
		return getTextViewText(mLocation);
	}
	
	public boolean setSwellDirection(String value) {
		return setTextViewText(mSwellDirection, value);
	}
	
	public String getSwellDirection() {
		return getTextViewText(mSwellDirection);
	}
	
	public boolean setSwellHeightHaw(String value) {
		return setTextViewText(mSwellHeightHaw, value);
	}
	
	public String getSwellHeightHaw() {
		return getTextViewText(mSwellHeightHaw);
	}
	
	public boolean setSwellHeightFace(String value) {
		return setTextViewText(mSwellHeightFace, value);
	}
	
	public String getSwellHeightFace() {
		return getTextViewText(mSwellHeightFace);
	}
	
	public boolean setWinds(String value) {
		return setTextViewText(mWinds, value);
	}
	
	public String getWinds() {
		return getTextViewText(mWinds);
	}
	
	public boolean setConditions(String value) {
		return setTextViewText(mConditions, value);
	}
	
	public String getConditions() {
		return getTextViewText(mConditions);
	}
	
	public boolean setComments(String value) {
		// Null and blank text both hide the comments and their title and return true without
		// setting the comments text. Any other value makes both visible before the text is set.
		if (value == null) {
			mComments.setVisibility(View.GONE);
			mCommentsTitle.setVisibility(View.GONE);
			return true;
		} else if (value.trim().length() == 0) {
			mComments.setVisibility(View.GONE);
			mCommentsTitle.setVisibility(View.GONE);
			return true;
		} else {
			mComments.setVisibility(View.VISIBLE);
			mCommentsTitle.setVisibility(View.VISIBLE);
		}
		return setTextViewText(mComments, value);
	}
	
	public String getComments() {
		return getTextViewText(mComments);
	}
	
	private boolean setTextViewText(TextView tv, String text) {
		if (tv == null)
			return false;
		tv.setText(text);
		return true;
	}

	private String getTextViewText(TextView tv) {
		// Returns null when the view was not found; otherwise returns the shown text as a String.
		return (tv != null) ? tv.getText().toString() : null;
	}
	

	private boolean setImageView(ImageView iv, String text) {
		
		// Name building matches the forecast view: trim, English lower-case, spaces to
		// underscores, non-word characters dropped, so "North Shore" gives location_north_shore.
		String location = String.format("location_%s", text.trim().toLowerCase(Locale.ENGLISH).replace(' ', '_').replaceAll("[\\W]", ""));
		
		// A result of 0 means no drawable has that name; false is returned and the current image
		// stays.
		int drawableId = getResources().getIdentifier(location, "drawable",  "com.dalnovik.hsf");
		
		if (drawableId != 0) {
			Drawable[] layers = new Drawable[2];
			layers[0] = getResources().getDrawable(R.drawable.location_unknown);
			layers[1] = getResources().getDrawable(drawableId);
			
			// The image fades from location_unknown to the location picture over 200 ms.
			TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
			iv.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(200);
		} else {
			return false;
		}
		return true;
	}

}
