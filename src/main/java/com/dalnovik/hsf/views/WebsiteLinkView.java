/*
 * Shows a website's name and description taken from the websiteName and websiteDescription XML
 * attributes, and opens the address in the websiteLink attribute when the view is clicked. All
 * three values are read once in init, and the click handler uses the stored link.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovik.hsf.R;

public class WebsiteLinkView extends LinearLayout implements View.OnClickListener {

	final protected String TAG = "WebsiteLinkView";
	private String mWebsiteName;
	private String mWebsiteDescription;
	private String mWebsiteLink;

	private LinearLayout mLayoutView;

	private TextView mWebsiteNameTextView;
	private TextView mWebsiteDescriptionTextView;
	
	public WebsiteLinkView(Context context) {
		// Delegates with null attributes, so the name, description and link get nothing from XML.
		this(context, null);
	}

	public WebsiteLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public WebsiteLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Resolves the attributes against defStyle; getString gives null for any attribute that is
		// not set.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebsiteLink, defStyle, 0);

		mWebsiteName = a.getString(R.styleable.WebsiteLink_websiteName);
		mWebsiteDescription = a.getString(R.styleable.WebsiteLink_websiteDescription);
		mWebsiteLink = a.getString(R.styleable.WebsiteLink_websiteLink);

		// The TypedArray must be recycled once read, because Android reuses these arrays.
		a.recycle();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			// Inflating with this as root attaches the layout and returns this view, which the
			// cast to LinearLayout relies on.
			mLayoutView = (LinearLayout) inflater.inflate(R.layout.view_website_link, this);

			mWebsiteNameTextView = (TextView) mLayoutView.findViewById(R.id.website_name);
			mWebsiteDescriptionTextView = (TextView) mLayoutView.findViewById(R.id.website_description);

			mWebsiteNameTextView.setText(mWebsiteName);
			mWebsiteDescriptionTextView.setText(mWebsiteDescription);

			// The listener is this view itself, so a click anywhere on it reaches onClick.
			setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// ACTION_VIEW lets the system pick an app that handles the parsed address.
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mWebsiteLink));
		v.getContext().startActivity(i);
	}

}
