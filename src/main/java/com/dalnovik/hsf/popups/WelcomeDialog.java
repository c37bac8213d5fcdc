/*
 * Builds an AlertDialog once, in the constructor, that shows the welcome_message string in the
 * dialog_welcome layout under a fixed title. show displays that same dialog each time it is
 * called.
 */
package com.dalnovik.hsf.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovik.hsf.R;

public class WelcomeDialog
{
	private AlertDialog mAlertDialog;
	
	public WelcomeDialog(Activity activity)
	{	
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.dialog_welcome, (ViewGroup)activity.findViewById(R.id.welcome_root));
		// fill in any details dynamically here
		TextView text = (TextView)layout.findViewById(R.id.welcome_text);
		// The text is read from resources at construction time, not when show is called.
		text.setText(activity.getResources().getString(R.string.welcome_message));
		
		// build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					// Pressing OK needs no handling here, since AlertDialog dismisses itself after
					// a button click.
					public void onClick(DialogInterface dialog, int which) { }
				});
		mAlertDialog = builder.create();
		mAlertDialog.setTitle("Hawaii Surf Forecast");
	}
	
	public void show()
	{
		mAlertDialog.show();
	}
}
