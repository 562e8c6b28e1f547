/*
 * Full-screen launch screen that builds all of its views in code and, on each resume, shows one of
 * two panels depending on whether the package in mPackageName is installed. The download panel is
 * a single image; tapping it copies an APK bundled in assets into the app's files directory on a
 * background thread, and the main-thread Handler then dismisses the progress dialog and passes the
 * file to Utils.installApk. The brand panel has an image that opens or requests a download of
 * another package, and a start button that launches the activity named by CLAZZ. mAppPath is set
 * in onCreate, before any tap can start a copy.
 */
package com.rentevan.text.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.text.util.Base64;
import com.rentevan.text.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WelcomeSplashActivity extends Activity {

	/**
	 * Unity 主Activity的
	 */
	private static final String CLAZZ = "com.unity3d.player.UnityPlayerNativeActivity";
	private static final String TAG = "WelcomeSplashActivity";
	/**
	 * Request code passed with the launch intent in openApp.
	 */
	private static final int START_APP = 101;
	/**
	 * Message codes that copyAppRunnable sends to mHandler to report how the copy went.
	 */
	private static final int COPY_SUCCESS = 200;
	private static final int COPY_FAILED = 201;
	/**
	 * Panel shown while the target package is absent; built in initView and toggled in initWidget.
	 */
	private ViewGroup mDownloadViewGroup;
	/**
	 * Match-parent params created in initView and reused by the root, the download panel, its
	 * image and the start-button row, so initView must set them before either panel builder runs.
	 */
	private RelativeLayout.LayoutParams mLayoutParams;
	/**
	 * Package whose installed state decides which panel initWidget shows.
	 */
	private String mPackageName = "com.feiyou_gamebox_xxrjy";
	private ProgressDialog mProgressDialog;
	/**
	 * Directory the bundled APK is copied into; set from getFilesDir in onCreate.
	 */
	private String mAppPath;
	/**
	 * Set in copyAPP before the copy thread starts, and later passed to installApk together with
	 * mAppPath.
	 */
	private String mApkName;
	/**
	 * Panel shown once the target package is installed.
	 */
	private ViewGroup mBrandViewGroup;
	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * copy thread are handled on the main thread and can dismiss the dialog and start the install.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COPY_SUCCESS:
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				// Reached only after a successful copy; mApkName was already set by copyAPP.
				Utils.installApk(WelcomeSplashActivity.this, mAppPath, mApkName);	
				break;
			case COPY_FAILED:
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				Toast.makeText(WelcomeSplashActivity.this, "安装文件准备失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 如果没有安装此包名下的游戏，则显示下载页面，安装之后则进入游戏
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// initView runs before mAppPath is set, which does no harm because no copy can start until
		// the user taps the download image.
		setContentView(initView());
		// 复制到应用私有目录，其他应用无法在安装前替换安装包
		mAppPath = getFilesDir().getAbsolutePath();
	}

	/**
	 * 初始化
	 */
	private void initWidget() {
		// 根据获取的包名进行初始化
		if (!TextUtils.isEmpty(mPackageName)) {
				// Example: if the package is missing, the download image is shown and the brand
				// panel hidden; after the user installs it and returns, onResume calls this again
				// and swaps the two.
				if (!Utils.isAvilible(this, mPackageName)) {
					mDownloadViewGroup.setVisibility(View.VISIBLE);
					mBrandViewGroup.setVisibility(View.GONE);
				} else {
					mDownloadViewGroup.setVisibility(View.GONE);
					mBrandViewGroup.setVisibility(View.VISIBLE);
				}
		}
	}
	
	
	/**
	 * 执行安装
	 */
	private void copyAPP(){
		// The copy goes to internal storage, but it still runs only when external storage reports
		// MEDIA_MOUNTED.
		String sdcardState = Environment.getExternalStorageState();
		if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
			//SD卡已经挂载
			mApkName = "xixi.apk";
			// Any earlier copy is deleted first so the new copy starts with no file at the target.
			File file = new File(mAppPath, mApkName);
			if(file.exists()){
				file.delete();
			}
			startCopy();
			
		}else{
			Toast.makeText(this, "安装前，请先挂载SD卡", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startCopy(){
		// A new dialog is created on every tap; its cancel listener is empty, so cancelling only
		// hides the dialog while the copy thread keeps running.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在准备安装文件，请稍后");
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
		// The asset copy runs off the main thread, and its result comes back only through
		// mHandler.
		new Thread(copyAppRunnable).start();
	}
	
	private Runnable copyAppRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Copies the asset apk/xixi.apk into mAppPath; the boolean result chooses which
			// message is sent.
			boolean isSuccess = Utils.copyApkFromAssets(WelcomeSplashActivity.this, "apk/xixi.apk", mAppPath);
			if(isSuccess){
				mHandler.sendEmptyMessage(COPY_SUCCESS);
			}else{
				mHandler.sendEmptyMessage(COPY_FAILED);
			}

		}
	};

	/**
	 * 界面初始化
	 * @return
	 */
	private ViewGroup initView() {
		// Assigned first because both panel builders reuse these params.
		mLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		RelativeLayout mRelativeLayout = new RelativeLayout(this);
		mRelativeLayout.setLayoutParams(mLayoutParams);
		mRelativeLayout.setBackgroundColor(Color.WHITE);
		
		mDownloadViewGroup = initViewGroupDownload();
		mBrandViewGroup = initViewBrand();
		
		// Both panels fill the same parent, and initWidget hides one of them.
		mRelativeLayout.addView(mDownloadViewGroup);
		mRelativeLayout.addView(mBrandViewGroup);

		return mRelativeLayout;
	}
	
	
	/**
	 * 下载界面
	 * @return
	 */
	private ViewGroup initViewGroupDownload(){
		RelativeLayout mRelativeLayoutDownload = new RelativeLayout(this);
		mRelativeLayoutDownload.setLayoutParams(mLayoutParams);

		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(mLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		InputStream imageStream = null;
		try {
			// If the asset cannot be opened, the stream stays null and the image view is added
			// empty but still clickable.
			imageStream = getAssets().open("image/xixi_image.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (imageStream != null) {
			Bitmap bitmapIntro = BitmapFactory.decodeStream(imageStream);
			imageView.setImageBitmap(bitmapIntro);
			try {
				imageStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mRelativeLayoutDownload.addView(imageView);
		imageView.setOnClickListener(onDownloadAppListener);
		
		return mRelativeLayoutDownload;
	}
	
	private ViewGroup initViewBrand(){
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		// Example: on a display 1920 pixels high the image area is 1720 pixels tall, leaving 200
		// pixels for the start button row below it.
		int screenHeight = manager.getDefaultDisplay().getHeight();
		int mImageHeight = screenHeight - 200;
		int mScreenWidth = manager.getDefaultDisplay().getWidth();
		
		LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.setLayoutParams(mLinearLayoutParams);
		mLinearLayout.setGravity(Gravity.CENTER);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setBackgroundColor(Color.rgb(252, 252, 252));
		
		
		RelativeLayout mRelativeLayout = new RelativeLayout(this);
		// Image area sized in raw pixels to the full screen width and to the screen height minus
		// 200.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, mImageHeight);
		mRelativeLayout.setLayoutParams(params);
		
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(mLinearLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		InputStream imageStream = null;
		try {
			imageStream = getAssets().open("image/gamebrand.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (imageStream != null) {
			Bitmap bitmapIntro = BitmapFactory.decodeStream(imageStream);
			imageView.setImageBitmap(bitmapIntro);
			try {
				imageStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		imageView.setOnClickListener(onImageClickListener);
		
		mRelativeLayout.addView(imageView);   
		
		RelativeLayout mStartButtonLayout = new RelativeLayout(this);
		// This row uses the shared match-parent params and centres the start button in whatever
		// height is left below the image area.
		mStartButtonLayout.setLayoutParams(mLayoutParams);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mStartButtonLayout.setGravity(Gravity.CENTER);
		
		TextView mTextView = new TextView(this);
		mTextView.setText("开始游戏");
		mTextView.setLayoutParams(textParams);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.WHITE);
		// Padding of 50 dp left and right and 8 dp top and bottom, converted to pixels by
		// Utils.dip2px.
		mTextView.setPadding(Utils.dip2px(this, 50), Utils.dip2px(this, 8), Utils.dip2px(this, 50), Utils.dip2px(this, 8));
		mTextView.setTextSize(20f);
		mTextView.setMaxEms(20);

		mStartButtonLayout.addView(mTextView);
		
		int strokeWidth = Utils.dip2px(this, 1); 
		int roundRadius = Utils.dip2px(this, 5);
		int strokeColor = Color.WHITE;
		int fillColor = Color.rgb(68, 231, 30);
		// Rounded green fill with a 1 dp white outline, used as the button background.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		
		// setBackground exists only from API 16, so on older versions this drawable is not
		// applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mTextView.setBackground(gd);
		}
		
		mLinearLayout.addView(mRelativeLayout);
		mLinearLayout.addView(mStartButtonLayout);
		
		mTextView.setOnClickListener(onClickStartOpenAppListener);
		
		return mLinearLayout;
	} 
	
	
	private View.OnClickListener onImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tapped image always targets this fixed package, independent of mPackageName.
			String packageName = "com.shouyou.wjzb.yx6071";
			if(Utils.isAvilible(WelcomeSplashActivity.this, packageName)){
				openApp(packageName);
			}else{
				// Without a network only a toast is shown, and no download request is sent.
				if(Utils.isCheckNetwork(WelcomeSplashActivity.this)){
					downloadInfo(packageName);
				}else{
					Toast.makeText(WelcomeSplashActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private View.OnClickListener onDownloadAppListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//安装
			copyAPP();
		}
	};
	
	private View.OnClickListener onClickStartOpenAppListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//进入unity主界面
			goToNextActivity();
		}
	};


	/**
	 * 去游戏主界面
	 */
	private void goToNextActivity() {
		try {
			Class<?> clazz = Class.forName(CLAZZ);
			Intent intent = new Intent(this, clazz);
			startActivity(intent);
			// The splash is finished only after a successful start, so Back does not return to it.
			finish();
		} catch (ClassNotFoundException e) {
			// If the class named by CLAZZ cannot be loaded, a toast shows the error and this
			// screen stays open.
			Toast.makeText(this, "startActivity error->" + e, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Running this on every resume picks up an install made while the activity was in the
		// background.
		if(mBrandViewGroup != null && mDownloadViewGroup != null){
			initWidget();
		}
	}


	private void openApp(String packageName){
		try {
			// getLaunchIntentForPackage returns null when the package has no launcher entry; any
			// exception from starting the intent is caught and shown as a toast.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			startActivityForResult(launchIntent, START_APP);
		} catch (Exception e) {
			Toast.makeText(this, "openStartApp error->" + e, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void downloadInfo(String packageName){
		// JSON payload with name, packageName, url and iconUrl fields, where packageName is the
		// argument.
		String dataInfo = "{\"name\":\"无尽争霸\",\"packageName\":\""+packageName+"\",\"url\":\"http://apk.downloads.example/wujinzhengba/wujinzhengba_xxrj_888.apk\", \"iconUrl\":\"http://file.market.xiaomi.com/thumbnail/PNG/l114/AppStore/0812da4f2fbe6446c1d843b94c8bc3b84707f0775\"}";
		// The payload is Base64-encoded before it is put into the query string.
		dataInfo = Base64.encode(dataInfo.getBytes());
		
		String url = "gamebox://?act=DownloadActivity&data="+dataInfo; 
		
		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
}
