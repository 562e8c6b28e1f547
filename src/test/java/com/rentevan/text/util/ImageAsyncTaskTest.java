/*
 * Checks that ImageAsyncTask decodes a downloaded image into the ImageView, and that a failed
 * download leaves the view's existing drawable in place.
 */
package com.rentevan.text.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.rentevan.text.ImageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageAsyncTaskTest {

	private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

	@Test
	public void downloadedImageLandsOnView() throws Exception {
		try (ImageServer server = new ImageServer()) {
			// get blocks until the background work ends, and idling the main looper then runs the
			// step that sets the bitmap on the view.
			new ImageAsyncTask(server.url("/image.png"), view).execute().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server is already closed here, so the bitmap must have been set before then.
		BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
		assertEquals(ImageServer.WIDTH, drawable.getBitmap().getWidth());
		assertEquals(ImageServer.HEIGHT, drawable.getBitmap().getHeight());
	}

	@Test
	public void failedDownloadLeavesViewAsItWas() throws Exception {
		// assertSame then proves that this exact drawable was never replaced.
		Drawable before = new ColorDrawable(0xff00ff00);
		view.setImageDrawable(before);
		try (ImageServer server = new ImageServer()) {
			// No handler serves /missing.png, so the server answers 404.
			new ImageAsyncTask(server.url("/missing.png"), view).execute().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(before, view.getDrawable());
	}
}
