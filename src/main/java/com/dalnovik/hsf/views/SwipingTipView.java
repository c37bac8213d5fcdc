/*
 * Shows a one-time swiping tip, driven by the "SwipeHelp" flag in the private
 * "SnnReportPreferences" store, which is read as true when missing. Initialize shows or hides the
 * tip from that flag, so it has to be called after construction, once init has set mContext.
 * Tapping the button stores false and hides the view, so later Initialize calls keep it hidden.
 */
package com.dalnovik.hsf.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnovik.hsf.R;

public class SwipingTipView extends LinearLayout {
    private Context mContext;

    private Button mGotIt;
    public SwipingTipView(Context context) {
        super(context);
        init(context);
    }

    public SwipingTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * context is final so that the click listener can use it. commit writes the flag synchronously
     * before the view is hidden.
     */
    public void init(final Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            View root = inflater.inflate(R.layout.view_swiping_tip, this);
            mGotIt = (Button) root.findViewById(R.id.btn_swipe_help);
            mGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = context.getSharedPreferences(
                            "SnnReportPreferences", Context.MODE_PRIVATE);

                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("SwipeHelp", false);
                    ed.commit();

                    setVisibility(GONE);
                }
            });
        }
    }

    /**
     * A missing key reads as true, so the tip shows until the button has been pressed once.
     */
    public void Initialize() {
        if (mContext==null) return;

        SharedPreferences prefs = mContext.getSharedPreferences(
                "SnnReportPreferences", Context.MODE_PRIVATE);

        boolean swipingHelp = prefs.getBoolean("SwipeHelp", true);
        if (swipingHelp) {
            setVisibility(VISIBLE);
        }
        else {
            setVisibility(GONE);
        }
    }

}
