/*
 * Shows a phone number with notes and lets the user act on it. init inflates the layout and wires
 * two gestures. A tap on the phone image or the number row opens the dialer, and a long press on
 * the row opens a menu to copy, dial or share the number. The listeners read the three string
 * fields only when they fire, so the setters may be called after init.
 */
package com.dalnovik.hsf.views;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.hsf.R;

public class PhoneNumberView extends LinearLayout {
	
	private ImageView mPhoneImage;
	private TextView mPhoneNumberView;
	private TextView mPhoneNotesView;
	/**
	 * Number used in the tel: URI and in the shared text. It is kept separate from
	 * mPhoneNumberDisplay, which holds the shown form and is what gets copied.
	 */
	private String mPhoneNumber;
	private String mPhoneNumberDisplay;
	/**
	 * Label placed in the shared text before the number.
	 */
	private String mPhoneNumberNotes;
	
	public PhoneNumberView(Context context) {
		super(context);
		this.init(context);
	}

	public PhoneNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public void init(final Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			
			final View root = inflater.inflate(R.layout.view_phone_number, this);
			
			mPhoneImage = (ImageView) root.findViewById(R.id.img_phone);
			mPhoneNumberView = (TextView) root.findViewById(R.id.phone_number);
			mPhoneNotesView = (TextView) root.findViewById(R.id.phone_notes);
			
			View phoneLayout = root.findViewById(R.id.phone_layout);
			
			// One listener serves both the image and the row, and it reads mPhoneNumber at tap
			// time.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather
					// than placing the call.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("tel:%s", mPhoneNumber)));
					root.getContext().startActivity(intent);
				}
			};

			mPhoneImage.setOnClickListener(onClickListener);

			phoneLayout.setOnClickListener(onClickListener);
			phoneLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					
					// The order of these items fixes the which index handled below: 0 copy, 1
					// dial, 2 share.
					final CharSequence[] items = {
							"Copy number to clipboard",
							"Open Dialer",
							"Share number"
							};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Phone Number");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if (which == 0) {
								// From API 11 the clip goes through
								// android.content.ClipboardManager as ClipData. Older releases
								// only offer the text-only android.text.ClipboardManager.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("Phone number", mPhoneNumberDisplay);
									clipboard.setPrimaryClip(clip);
								}
								else {
									android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(mPhoneNumberDisplay);
								}
								// Both branches copy the display form, not mPhoneNumber, and then
								// confirm with a short toast.
								Toast.makeText(context.getApplicationContext(), "Phone number copied", Toast.LENGTH_SHORT).show();
							} else if (which == 1) {
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("tel:%s", mPhoneNumber)));
								root.getContext().startActivity(intent);
							} else if (which == 2) {
								// The shared text names the notes and then the raw number. Notes
								// "North Shore" give "Surf forecast phone number for North Shore
								// is " followed by the number.
								String sharingText = String.format("Surf forecast phone number for %s is %s", mPhoneNumberNotes, mPhoneNumber);
								Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingText);
								// The chooser asks the user which app should receive the
								// plain-text share.
								context.startActivity(Intent.createChooser(sharingIntent, "Share number via"));
							}
							
						}
					});
					
					AlertDialog dialog = builder.create();
					dialog.show();
					
					// Returning true consumes the long press, so releasing it does not also
					// trigger the row's click listener.
					return true;
				}
			});
		}
	}

	public void setPhoneNumber(String value) {
		mPhoneNumber = value;
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public boolean setPhoneNumberDisplay(String value) {
		mPhoneNumberDisplay = value;
		return setTextViewText(mPhoneNumberView, value);
	}
	
	public String getPhoneNumberDisplay() {
		// Reads the text back from the view, so it returns null when the view was not found even
		// if the field was set.
		return getTextViewText(mPhoneNumberView);
	}

	public boolean setPhoneNotes(String value) {
		mPhoneNumberNotes = value;
		return setTextViewText(mPhoneNotesView, value);
	}
	
	public String getPhoneNotes() {
		return getTextViewText(mPhoneNotesView);
	}

	private boolean setTextViewText(TextView tv, String text) {
		if (tv == null)
			return false;
		tv.setText(text);
		return true;
	}

	private String getTextViewText(TextView tv) {
		return (tv != null) ? tv.getText().toString() : null;
	}
	

}
