/*
 * Checks under Robolectric that MainActivity's content area holds exactly one view, of the same
 * class as a freshly inflated ad_dialog_view root.
 */
package com.rentevan.text.activity;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.unity3d.ads.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsAdDialogView() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		// Classes are compared because the separately inflated view is a different instance.
		assertEquals(LayoutInflater.from(activity).inflate(R.layout.ad_dialog_view, null).getClass(),
				content.getChildAt(0).getClass());
	}
}
