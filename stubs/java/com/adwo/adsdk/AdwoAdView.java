package com.adwo.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner, which is not rebuilt here: a plain view that shows the word
 * "AD" in the given colours, and hides itself when finalized.
 */
public class AdwoAdView extends TextView {
	public AdwoAdView(Context context, String pid, int backgroundColor, int textColor,
			boolean testMode, int refreshSeconds) {
		super(context);
		setText("AD");
		setBackgroundColor(Color.rgb(Color.red(backgroundColor), Color.green(backgroundColor),
				Color.blue(backgroundColor)));
		setTextColor(Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
	}

	public void finalize() {
		setVisibility(View.GONE);
	}
}
