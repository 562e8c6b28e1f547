/*
 * Downloads one image URL with an HTTP GET on AsyncTask's worker thread and shows the decoded
 * bitmap in the given ImageView on the UI thread. The URL and view are fixed at construction, and
 * the arguments passed to execute are ignored. Any failure leaves the view unchanged.
 */
package com.rentevan.text.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageAsyncTask extends AsyncTask<String, Integer, byte[]> {

	private final String mUrl;
	private final ImageView mImageView;

	public ImageAsyncTask(String url,ImageView imageView){
		this.mUrl=url;
		this.mImageView=imageView;
	}
	@Override
	protected byte[] doInBackground(String... params) {

		InputStream ism = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			URL url = new URL(mUrl);
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection();
			con.setRequestMethod("GET");
			con.setReadTimeout(10 * 1000);
			// The read timeout is 10,000 ms, and the connect timeout is 10 * 10000 = 100,000 ms.
			con.setConnectTimeout(10 * 10000);

			ism = con.getInputStream();
			int len = 0;
			// Reads one byte per call until the end of the stream.
			while ((len = ism.read()) != -1) {
				out.write(len);
			}
			return out.toByteArray();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ism != null)
					ism.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached after a malformed URL or an I/O error; onPostExecute skips a null result.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		// download failed
		if (result == null)
			return;
		// Runs on the UI thread. Bytes that do not decode give a null bitmap, which clears the
		// view.
		Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
				result.length);
		mImageView.setImageBitmap(bitmap);
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);
	}
}
