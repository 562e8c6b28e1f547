package com.rentevan.text.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The root's first child is the download view, the second the brand view. */
	private static View screen(WelcomeSplashActivity activity, int index) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void launcherShowsDownloadViewWhenGameBoxAbsent() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(WelcomeSplashActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeSplashActivity activity = Robolectric.buildActivity(WelcomeSplashActivity.class, launch)
				.setup().get();
		assertEquals(View.VISIBLE, screen(activity, 0).getVisibility());
		assertEquals(View.GONE, screen(activity, 1).getVisibility());
	}
}
