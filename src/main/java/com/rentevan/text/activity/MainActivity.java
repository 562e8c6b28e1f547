/*
 * Activity that, when created, shows the ad_dialog_view layout from the imported R class and then
 * calls checkApp.
 */
package com.rentevan.text.activity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.ads.android.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_dialog_view);
		checkApp();
		
	}

	private void checkApp() {
	}

	
}
