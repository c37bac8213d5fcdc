/*
 * A home-screen button that shows an image, a title and a subtitle. The values come from
 * constructor arguments, from the HomeButtons XML attributes, or later from setProperties. init
 * inflates the layout, finds the three child views and applies the stored values. setProperties
 * must run only after a successful inflate, since it uses those child views directly. Click and
 * long-click listeners go both to this view and to its inner highlight layout, so taps on either
 * reach the same listener.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovik.hsf.R;

public class HomeButtonView extends LinearLayout {
	
	protected final String TAG = "HomeButtonView";
	
	private View mHomeView;
	
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;

    //The primary button image
	public ImageView mButtonImage;

    private Drawable mBackgroundImage = null;
	private String mTitleString;
	private String mSubtitleString;

	public HomeButtonView(Context context) {
		// Delegates to the AttributeSet constructor with no attributes, so the title, subtitle and
		// image come back null.
		this(context, null);
	}
	
	public HomeButtonView(Context context, String titleString, String subtitleString, Drawable bmImage) {
		super(context);
		
		mTitleString = titleString;
		mSubtitleString = subtitleString;
		mBackgroundImage = bmImage;
		
		init(context);
	}
	
	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passes 0 as the default style attribute, whereas the three-argument constructor passes
		// defStyle.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeButtons, 0, 0);
	
		mTitleString = a.getString(R.styleable.HomeButtons_buttonTitle);
		mSubtitleString = a.getString(R.styleable.HomeButtons_buttonSubtitle);
		mBackgroundImage = a.getDrawable(R.styleable.HomeButtons_buttonImage);
		
		a.recycle();
		
		init(context);
	}
	
	public HomeButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		// Here defStyle is also the default style attribute for reading the attributes, so a theme
		// can supply the title, subtitle and image.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeButtons, defStyle, 0);
		
		mTitleString = a.getString(R.styleable.HomeButtons_buttonTitle);
		mSubtitleString = a.getString(R.styleable.HomeButtons_buttonSubtitle);
		mBackgroundImage = a.getDrawable(R.styleable.HomeButtons_buttonImage);
		
		a.recycle();
		
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
        	mHomeView = inflater.inflate(R.layout.view_home_button, this);

        	mTitleTextView = mHomeView.findViewById(R.id.home_btn_title);
            mSubtitleTextView = mHomeView.findViewById(R.id.home_btn_subtitle);
          	mButtonImage = mHomeView.findViewById(R.id.home_btn_image);

			if (mBackgroundImage != null) {
				// 255 is full opacity, so the image shows at full strength even if the drawable
				// was made translucent elsewhere.
				mBackgroundImage.setAlpha(255);
				mButtonImage.setImageDrawable(mBackgroundImage);
			}

	      	mTitleTextView.setText(mTitleString);
	      	mSubtitleTextView.setText(mSubtitleString);
        }
	}

	/**
	 * Requires init to have inflated the layout, since it writes straight to the child views. A
	 * null image keeps the image shown before.
	 */
	public void setProperties(String title, String subtitle, Drawable bmImage) {
		mTitleString = title;
		mSubtitleString = subtitle;
		mBackgroundImage = bmImage;

		if (mBackgroundImage != null) {
			mBackgroundImage.setAlpha(255);
			mButtonImage.setImageDrawable(mBackgroundImage);
		}

		mTitleTextView.setText(mTitleString);
		mSubtitleTextView.setText(mSubtitleString);
	}

	/**
	 * Measures with exact specs equal to the assigned bounds before laying out children, so they
	 * are placed against the final size; Math.abs keeps the size non-negative.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		//Measure self exactly to the given bounds
		measure(MeasureSpec.makeMeasureSpec(Math.abs(right - left), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.abs(bottom - top), MeasureSpec.EXACTLY));

		//Make the super perform layout
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The inner highlight layout takes the touches over its own area, so it needs the same
	 * listener as this view for those taps to count.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);

		//Set the on click listener for the button only
		mHomeView.findViewById(R.id.button_highlight_layout).setOnClickListener(l);
	}


	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);

		//Set the on long click listener for the button only
		mHomeView.findViewById(R.id.button_highlight_layout).setOnLongClickListener(l);
	}
}
