/*
 * Shows a dialog that holds a full-size image under two red text overlays, and fills the image
 * from a URL in the background. The constructor builds the views, sizes the window, and then
 * starts a download only if the URL is non-empty and the Utils network check passes. setState
 * chooses which overlay is visible. Taps on the image or on the bottom text go to an
 * OnBrandClickListener when one is set. The inner task reads the URL on a worker thread and sets
 * the decoded bitmap on the UI thread.
 */
package com.rentevan.text.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevan.text.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BrandDialog extends Dialog {

	private ImageView mImageView;
	private TextView mTextViewDesp;
	private TextView mTextView;
	private boolean mState;
	private String mUrl;
	private final String mTitle;

	/**
	 * The constructor never calls updateDialog, so both overlays stay visible until the first
	 * call. After that, true shows only the bottom text and false shows only the description.
	 */
	public void setState(boolean state) {
		mState = state;
		updateDialog();
	}

	private OnBrandClickListener mOnBrandClickListener;
	private static final String TAG = "BrandDialog";

	private final Context mContext;

	public interface OnBrandClickListener {
		void onImageClick();

		void onTextViewClick();
	}

	/**
	 * Passing null turns both click callbacks into no-ops, because each view listener checks for
	 * null before forwarding.
	 */
	public void setOnBrandClickListener(OnBrandClickListener l) {
		this.mOnBrandClickListener = l;
	}

	public BrandDialog(Context context, String title, String url) {
		super(context, android.R.style.Theme_Holo_Light_Dialog);
		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		mContext = context;
		mUrl = url;
		mTitle = title;
		// Order matters here: initView creates the views that updateDialog and the image task
		// later touch, so it runs before loadImage.
		setContentView(initView());
		layoutLocation();
		loadImage();
	}

	private void loadImage() {
		if (!TextUtils.isEmpty(mUrl) && Utils.isCheckNetwork(mContext)) {

			new ImageAsyncTask().execute();
		}
	}

	private void layoutLocation() {

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		WindowManager windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		// Sizes are fixed pixel offsets from the screen size. A display 800 px tall or less leaves
		// no height, so the dialog then takes the full height; narrower than 200 px the width is
		// zero or negative.
		int height = windowManager.getDefaultDisplay().getHeight() - 800;
		// For example, a 1080 x 1920 display gives a height of 1920 - 800 = 1120 and a width of
		// 1080 - 200 = 880.
		lp.height = height > 0 ? height : WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = windowManager.getDefaultDisplay().getWidth() - 200;
		lp.gravity = Gravity.CENTER;
		// Taps outside the window do not dismiss the dialog, but the back key still cancels it, as
		// by default for Dialog.
		this.setCanceledOnTouchOutside(false);

	}

	private ViewGroup initView() {
		RelativeLayout vg;
		// The image and the bottom text share this one MATCH_PARENT params object, so both fill
		// the whole layout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		vg = new RelativeLayout(mContext);
		vg.setLayoutParams(lp);
		vg.setGravity(Gravity.CENTER);

		mImageView = new ImageView(mContext);

		mImageView.setLayoutParams(lp);
		mImageView.setPadding(20, 20, 20, 20);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		mTextViewDesp = new TextView(mContext);
		mTextViewDesp
				.setText("点击广告内任意内容，查看广告详情，完成任务后回来再次点击广告即可使用本软件");
		mTextViewDesp.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mTextViewDesp.setTextColor(Color.RED);
		mTextViewDesp.setPadding(10, 10, 10, 10);
		mTextViewDesp.setTextSize(15);
		mTextViewDesp.setGravity(Gravity.CENTER_HORIZONTAL);

		// The bottom text fills the layout and is added last, so it lies on top. While it is
		// visible it catches every tap. While it is INVISIBLE, taps pass through it and through
		// the non-clickable description to the image.
		mTextView = new TextView(mContext);
		mTextView.setLayoutParams(lp);
		mTextView.setTextColor(Color.RED);
		mTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		mTextView.setText("点击广告可跳过");
		mTextView.setPadding(20, 0, 0, 20);
		mTextView.setTextSize(20);

		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnBrandClickListener != null) {
					mOnBrandClickListener.onTextViewClick();
				}
			}
		});

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnBrandClickListener != null) {
					mOnBrandClickListener.onImageClick();
				}
			}
		});
		// The add order sets the drawing order: the image at the bottom, then the description,
		// then the bottom text on top.
		vg.addView(mImageView);
		vg.addView(mTextViewDesp);
		vg.addView(mTextView);

		return vg;
	}

	/**
	 * Exactly one overlay is visible after each call. INVISIBLE rather than GONE keeps the hidden
	 * view's place in the layout.
	 */
	private void updateDialog() {
		if (mState) {
			mTextViewDesp.setVisibility(View.INVISIBLE);
			mTextView.setVisibility(View.VISIBLE);
		} else {
			mTextViewDesp.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The task reads the enclosing dialog's mUrl; the arguments passed to execute are not used.
	 */
	public class ImageAsyncTask extends AsyncTask<String, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(String... params) {

			InputStream ism = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				URL url = new URL(mUrl);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setRequestMethod("GET");
				// The read timeout is 10 * 1000 = 10,000 ms, and the connect timeout is 10 * 10000
				// = 100,000 ms.
				con.setReadTimeout(10 * 1000);
				con.setConnectTimeout(10 * 10000);

				ism = con.getInputStream();
				int len = 0;
				// The stream is read one byte per call until it ends, so a 50,000-byte image takes
				// 50,000 read calls.
				while ((len = ism.read()) != -1) {
					out.write(len);
				}
				// The finally block still closes both streams after this array has been built.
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
			// Reached after a malformed URL or any I/O error; onPostExecute treats null as a
			// failed download and leaves the image alone.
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
			// Runs on the UI thread. decodeByteArray returns null for bytes that are not a
			// decodable image, and setImageBitmap(null) then clears the view.
			Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
					result.length);
			mImageView.setImageBitmap(bitmap);
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
