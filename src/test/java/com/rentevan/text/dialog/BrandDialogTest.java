/*
 * Tests BrandDialog against a local ImageServer. With a URL and a network, the dialog downloads
 * and shows the image off the main thread. setState swaps which of the description and the skip
 * hint is visible, and taps on the image and the hint reach the listener in order. With an empty
 * URL, or without a network, no request is made and the image stays empty.
 */
package com.rentevan.text.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentevan.text.ImageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrandDialogTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Children of the dialog's root: image, description, skip hint. */
	private static View child(BrandDialog dialog, int index) {
		// The dialog's root holds the image, the description and the skip hint as children 0, 1
		// and 2.
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void showsDownloadedImageSwitchesHintsAndForwardsTaps() throws Exception {
		List<String> taps = new ArrayList<>();
		try (ImageServer server = new ImageServer()) {
			BrandDialog dialog = new BrandDialog(context, "title", server.url("/image.png"));
			dialog.setOnBrandClickListener(new BrandDialog.OnBrandClickListener() {
				@Override
				public void onImageClick() {
					taps.add("image");
				}

				@Override
				public void onTextViewClick() {
					taps.add("hint");
				}
			});
			dialog.setState(true);
			dialog.show();
			ImageView image = (ImageView) child(dialog, 0);
			// The download finishes on a background thread, so the looper is run until the
			// drawable appears.
			assertTrue(ImageServer.await(() -> image.getDrawable() != null));
			assertEquals(View.INVISIBLE, child(dialog, 1).getVisibility());
			assertEquals(View.VISIBLE, child(dialog, 2).getVisibility());

			image.performClick();
			child(dialog, 2).performClick();
			assertEquals(List.of("image", "hint"), taps);

			// false reverses the visibility: the description shows and the hint hides.
			dialog.setState(false);
			assertEquals(View.VISIBLE, child(dialog, 1).getVisibility());
			assertEquals(View.INVISIBLE, child(dialog, 2).getVisibility());
		}
	}

	@Test
	public void noDownloadWithoutNetworkOrUrl() throws Exception {
		try (ImageServer server = new ImageServer()) {
			// This dialog is shown while the network is still up, so only its empty URL can stop
			// the download.
			BrandDialog withoutUrl = new BrandDialog(context, "title", "");
			withoutUrl.show();
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(connectivity).setActiveNetworkInfo(null);
			BrandDialog offline = new BrandDialog(context, "title", server.url("/image.png"));
			offline.show();
			// A condition that never holds runs the looper for the full five seconds, giving any
			// stray download time to arrive before the request count is read.
			ImageServer.await(() -> false);
			assertEquals(0, server.requests.get());
			assertNull(((ImageView) child(offline, 0)).getDrawable());
			assertNull(((ImageView) child(withoutUrl, 0)).getDrawable());
		}
	}
}
