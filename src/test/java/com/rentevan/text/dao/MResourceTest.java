/*
 * Checks MResource lookups of R fields by resource type and name: getIdByName gives the matching
 * id, or 0 for an unknown name, and getIdsByName gives null both for a plain int field and for an
 * unknown name.
 */
package com.rentevan.text.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.unity3d.ads.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MResourceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getIdByNameFindsRFieldAndGivesZeroForUnknownName() {
		assertEquals(R.layout.ad_dialog_view, MResource.getIdByName(context, "layout", "ad_dialog_view"));
		assertEquals(0, MResource.getIdByName(context, "layout", "no_such_layout"));
	}

	@Test
	public void getIdsByNameGivesNullForNonArrayFieldAndUnknownName() {
		assertNull(MResource.getIdsByName(context, "layout", "ad_dialog_view"));
		assertNull(MResource.getIdsByName(context, "layout", "no_such_layout"));
	}
}
