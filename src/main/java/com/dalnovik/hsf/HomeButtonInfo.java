/*
 * Holds the string and drawable resource ids for one home button and the Intent its tap starts.
 */
package com.dalnovik.hsf;

import android.content.Intent;

public class HomeButtonInfo {
	public int titleId;
	public int subtitleId;
	public int backgroundId;
	public Intent intent;
	
	public HomeButtonInfo(int title, int subtitle, int background, Intent i)
	{
		titleId = title;
		subtitleId = subtitle;
		backgroundId = background;
		intent = i;
	}
}
