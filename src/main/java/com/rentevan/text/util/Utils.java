/*
 * Static helpers over an Android Context: they check whether a package is installed, copy an APK
 * out of the bundled assets and hand it to the system installer, convert dp to pixels, and check
 * for a connected network. copyApkFromAssets writes the copy under the asset's last path segment,
 * so installApk finds it when given the same folder and that file name. No method keeps state
 * between calls.
 */
package com.rentevan.text.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * 判断此包名的应用是否已安装
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// A missing package is reported only through NameNotFoundException, which this method
		// turns into false.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装 folder + name 下的apk
	 */
	public static void installApk(Context context, String folder, String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(folder, name)),
				"application/vnd.android.package-archive");
		// Without this flag, starting an activity from a Context that is not an Activity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 将assets下的文件以原文件名复制到folder，目录不存在时创建，副本设为所有应用可读（安装器要读取）；成功返回true
	 */
	public static boolean copyApkFromAssets(Context context, String asset, String folder) {
		File dir = new File(folder);
		dir.mkdirs();
		// Only the asset's file name is kept, so "apk/xixi.apk" copies to folder/xixi.apk, and any
		// existing file there is truncated and overwritten.
		File target = new File(dir, new File(asset).getName());
		try (InputStream in = context.getAssets().open(asset);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int len;
			// A read can return fewer than 8192 bytes, so only len bytes are written each time.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			target.setReadable(true, false);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isCheckNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
