/*
 * Shows a fixed list of phone lines as PhoneNumberView rows in a vertical layout, with an up
 * button that returns to the home grid. onCreate builds the PhoneData entries in code, then copies
 * each entry's dial string, display text and notes into a new view.
 */
package com.dalnovik.hsf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.dalnovik.hsf.views.PhoneNumberView;

import java.util.ArrayList;

public class PhoneActivity extends ActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_phone);
		
		// Set up the action bar
		initializeActionBar();
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.phone_fragment_layout);
		
		// List order is display order; each entry is the raw dial digits, then the short form
		// shown to the user, then a label.
		ArrayList<PhoneData> phoneArray = new ArrayList<PhoneData>();
		phoneArray.add(new PhoneData("18085967873", "596-SURF", "SNN General"));
		phoneArray.add(new PhoneData("18089222664", "922-BONG", "Bong Hotline"));
		phoneArray.add(new PhoneData("18086387874", "638-RUSH", "Cholo's Rush Line"));
		phoneArray.add(new PhoneData("18082417873", "241-SURF", "Kauai"));
		phoneArray.add(new PhoneData("18083247874", "324-RUSH", "Big Island"));
		
		for (PhoneData pd : phoneArray) {
			PhoneNumberView pnv = new PhoneNumberView(this);
			pnv.setPhoneNumber(pd.phoneNumber);
			pnv.setPhoneNumberDisplay(pd.phoneNumberDisplay);
			pnv.setPhoneNotes(pd.phoneNotes);
			// Horizontal padding only, 20 px on each side, so rows stay off the screen edges.
			pnv.setPadding(20, 0, 20, 0);
			ll.addView(pnv);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, HomeGridActivity.class);
			// CLEAR_TOP reuses an existing HomeGridActivity in the back stack and finishes the
			// activities above it, rather than stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	protected void initializeActionBar() {
		getActionBarHelper().setDisplayUseLogoEnabled(false);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.app_name));
	}
	
	/**
	 * Plain holder for one row; the fields default to empty strings, but the constructor replaces
	 * all three.
	 */
	private class PhoneData {
		public String phoneNumber = "";
		public String phoneNumberDisplay = "";
		public String phoneNotes = "";
		
		PhoneData(String phoneNumberParam, String phoneNumberDisplayParam, String phoneNotesParam) {
			phoneNumber = phoneNumberParam;
			phoneNumberDisplay = phoneNumberDisplayParam;
			phoneNotes = phoneNotesParam;
		}
	}
}
