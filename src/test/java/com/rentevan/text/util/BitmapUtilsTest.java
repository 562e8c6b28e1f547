/*
 * Loads one image URL three times through BitmapUtils and counts server hits. The first load
 * downloads the image and writes a file named by md5(url) into the cache folder. A second load on
 * the same instance and a third on a new instance both leave the count at one, so later loads are
 * served from a cache.
 */
package com.rentevan.text.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.rentevan.text.ImageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static void load(BitmapUtils utils, String url) throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		utils.loadImageFileToImageView(view, url);
		assertTrue(ImageServer.await(() -> view.getDrawable() != null));
		// The width check shows that a real decoded bitmap reached the view.
		assertEquals(ImageServer.WIDTH, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void httpImageIsDownloadedOnceThenServedFromMemoryAndFile() throws Exception {
		try (ImageServer server = new ImageServer()) {
			String url = server.url("/image.png");
			BitmapUtils utils = new BitmapUtils(context);
			load(utils, url);
			assertEquals(1, server.requests.get());
			assertTrue(new File(utils.getCacheDir(), BitmapUtils.md5(url)).isFile());

			load(utils, url);
			// A new instance still makes no request, so the cached copy outlives the instance that
			// made it.
			load(new BitmapUtils(context), url);
			assertEquals(1, server.requests.get());
		}
	}
}
