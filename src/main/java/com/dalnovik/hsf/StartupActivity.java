package com.dalnovik.hsf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Entry screen. On first boot it shows a setup layout and waits for a successful database refresh;
 * on later launches it forwards straight to HomeGridActivity.
 */
public class StartupActivity extends RefreshableActivity
{
	// Log tag
	private static final String TAG = "StartupActivity";

	// Settings for saving information
	SharedPreferences mSettings;

	// Button
	Button mButton;

	// Containing Context
	Context mContext;

	// Status Text
	TextView mStatus;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;

		// Restore preferences
		mSettings = getSharedPreferences("SnnReportPreferences", MODE_PRIVATE);

		// If this is first boot, launch different set of activities
		if (mSettings.getBoolean("FirstBoot", true))
		{
			// mButton and mStatus are assigned only on this branch, and the broadcast receiver
			// dereferences both.
			setContentView(R.layout.activity_first_boot);

			// Listen to the start button
			mButton = (Button) findViewById(R.id.first_boot_button);
			mStatus = (TextView) findViewById(R.id.first_boot_status_text);
		}
		else
		{
			// Move onto the home view
			Intent i = new Intent(this, HomeGridActivity.class);

			// Finish myself
			finish();

			// Start the home view
			startActivity(i);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setRecreateAfterRefresh(false);

		// register for receiving updates
		registerReceiver(broadcastReceiver, new IntentFilter("com.dalnovik.hsf.refreshdatabase"));

		// Start to get the database information
		startService(new Intent(mContext, RefreshDatabaseService.class));
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Registered again by the next onResume
		unregisterReceiver(broadcastReceiver);
	}

	// Intent from the download broadcast receiver
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Indicate a stop to refreshing
			getActionBarHelper().setRefreshActionItemState(false);

			// Get intent data
			String result = null;
			boolean success = false;

			try
			{
				// If an extra is missing, result stays null and success stays false, so the retry
				// path runs.
				result = intent.getStringExtra("Result");
				success = intent.getBooleanExtra("Success", false);
			}
			catch (Exception e)
			{

			}

			if (success)
			{
				// Set the initial boot preference to false
				SharedPreferences settings = getSharedPreferences("SnnReportPreferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("FirstBoot", false);
				// commit() writes synchronously, so FirstBoot is stored as false before the user
				// can continue, and the next launch skips setup.
				editor.commit();

				// Have the button move to the next view
				mButton.setText("Continue");
				mButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The on click listener for clicking on the button
						Intent i = new Intent(mContext, HomeGridActivity.class);

						// Finish
						finish();

						// Start the next activity
						startActivity(i);
					}
				});
				mButton.setVisibility(Button.VISIBLE);
				mButton.setEnabled(true);
			}
			else
			{
				// Have the button in case it fails
				mStatus.setText(String.format("%s\n", result));
				mButton.setText("Retry");
				mButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The on click listener for clicking on the button
						if (isOnline())
						{
							// disable the button
							mButton.setEnabled(false);

							startService(new Intent(mContext,
									RefreshDatabaseService.class));

							Toast.makeText(mContext, "Refreshing...",
									Toast.LENGTH_SHORT).show();

							// Indicate the refresh is happening
							getActionBarHelper().setRefreshActionItemState(
									true);
						}
						else
						{
							Toast.makeText(mContext, "No network connection available", Toast.LENGTH_SHORT).show();
						}
					}
				});
				mButton.setVisibility(Button.VISIBLE);
				mButton.setEnabled(true);
			}
		}
	};
}
