/*
 * Loads image bytes for an ImageView on a background thread and decodes them into a bitmap. A path
 * starting with "http" goes through three tiers in order: an in-memory LruCache keyed by URL, a
 * file under external storage named by the MD5 hex of the URL, and then a network download. Each
 * hit is copied into the tiers above it. Any other path is opened as a media file and its embedded
 * picture is used. The bitmap is posted through a static Handler, so the ImageView is set on that
 * Handler's thread.
 */
package com.rentevan.text.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapUtils {

	private final Context context;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * loads this class. That must be the main thread for ShowRunnable to touch views.
	 */
	private static Handler sHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private static final int LRUCACHE_FILEMAX = 1 * 1024 * 1024;
	private static final int LRUCACHE_MAX = 10;

	LruCache<String, byte[]> mLruCache;

	File cacheDir;

	private final String TAG = "BitmapUtils";

	public BitmapUtils(Context context) {
		Runtime runtime = Runtime.getRuntime();
		long maxMemory = runtime.maxMemory();
		// The cache budget is in bytes because sizeOf returns each array's length. With a 256 MB
		// heap limit it is 256 / 8 = 32 MB.
		LRUCACHE_FILEMAX_TOPHONE = (int) (maxMemory / 8);
		mLruCache = new LruCache<String, byte[]>(LRUCACHE_FILEMAX_TOPHONE) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				return value.length;
			}
		};
		this.context = context;
		// The directory is BitmapCache/<package name> under external storage. mkdirs also returns
		// false when the directory already exists, and its result is not checked.
		cacheDir = new File(Environment.getExternalStorageDirectory(),
				"/BitmapCache/" + context.getPackageName());
		cacheDir.mkdirs();
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * Loads on a fresh thread per call and posts the bitmap back through sHandler. Uses loadImage,
	 * which takes an http path through getByte's memory and file caches.
	 */
	public void loadImageFileToImageView(final ImageView iv, final String path) {
		new Thread(new LoadImageRunnable(iv, path)).start();

	}

	private Bitmap getBitmap(byte[] bty) {
		return BitmapFactory.decodeByteArray(bty, 0, bty.length);
	}

	/**
	 * The memory tier is tried first. A file hit is copied into memory, and a download is written
	 * to file and then to memory. An exception from any tier goes to the caller, and nothing past
	 * that step is cached. LruCache is synchronized, so concurrent loader threads can share it.
	 */
	private byte[] getByte(final String url) throws Exception {
		byte[] btys = null;

		if ((btys = getMemory(url)) != null) {
			Log.d(TAG, "内存");

		} else if ((btys = getCarteSD(url)) != null) {
			writeMemory(url, btys);
			Log.d(TAG, "SD卡");
		} else {
			btys = getDownloadNET(url);
			writeCarteSD(url, btys);
			writeMemory(url, btys);
			Log.d(TAG, "PATH");
		}
		return btys;
	}

	/**
	 * 写出到SD卡
	 */
	private void writeCarteSD(final String url, final byte[] btys)
			throws IOException {
		File tagFile = getFile(url);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tagFile);
			fos.write(btys);
		} finally {
			closeStream(fos);

		}
	}

	/**
	 * Each URL maps to a 32-character hex name, so URLs with slashes or query strings still give
	 * one flat file name.
	 */
	private File getFile(String url) {
		return new File(cacheDir, md5(url));
	}

	/**
	 * 加载
	 */
	private byte[] loadImage(String path) throws Exception {
		byte img[] = null;
		// Any path starting with "http" is fetched through getByte; anything else is a media file
		// whose embedded picture is returned, or null if it has none.
		if (path.startsWith("http")) {
			img = getByte(path);
		} else {
			img = getSongMusicFile(path);
		}
		return img;
	}

	/**
	 * 网络下载
	 */
	private byte[] getDownloadNET(String path) throws Exception {
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;

		try {
			inputStream = new URL(path).openStream();
			outputStream = new ByteArrayOutputStream();
			copyStream(inputStream, outputStream);
		} finally {
			closeStream(inputStream);
			closeStream(outputStream);
		}

		// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after the
		// finally block.
		return outputStream.toByteArray();
	}

	private byte[] getSongMusicFile(String path) throws Exception {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// Any failure here, such as a missing file, is printed and becomes a null return.
			// LoadImageRunnable treats null as nothing to show.
			mmr.setDataSource(path);
			return mmr.getEmbeddedPicture();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				mmr.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	private void closeStream(Closeable c) {
		if (c != null)
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	private static void copyStream(InputStream is, ByteArrayOutputStream os)
			throws IOException {
		// Copies in 1 KB chunks until read returns -1. For example, a 2,500-byte stream is written
		// as 1024, 1024 and then 452 bytes.
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}

	/**
	 * 写出到内存
	 */
	private void writeMemory(String url, byte[] btys) {
		mLruCache.put(url, btys);
	}

	/**
	 * 从本地读取Bitmap
	 */
	private byte[] getCarteSD(String url) throws IOException {
		File file = getFile(url);
		// A missing file returns null, so getByte falls through to the network.
		if (!file.exists())
			return null;
		InputStream fis = null;
		ByteArrayOutputStream os = null;
		try {
			fis = new FileInputStream(file);
			os = new ByteArrayOutputStream();
			copyStream(fis, os);
			return os.toByteArray();
		} finally {
			closeStream(fis);
			closeStream(os);
		}
	}

	/**
	 * 内存取出
	 */
	private byte[] getMemory(String url) {
		return mLruCache.get(url);
	}

	/**
	 * 将图片名称md5
	 */
	public static String md5(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = digest.digest(url.getBytes());
			StringBuffer sb = new StringBuffer();
			// For example, byte 0x0A gives 0x100 + 0x0A = 0x10A, which is hex "10a", and
			// substring(1, 3) gives "0a". Each byte yields two characters, so 16 digest bytes make
			// 32.
			for (int i = 0; i < buffer.length; i++) {
				// 补位目的只是为了保证，流长一致，例如，某100和002，都会转为1002，避免串流
				sb.append(Integer.toHexString(0x0100 + (buffer[i] & 0x00FF))
						.substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		// Reached only when MD5 is unavailable.
		return null;
	}

	private class LoadImageRunnable implements Runnable {

		private final ImageView iv;
		private final String path;

		public LoadImageRunnable(ImageView iv, String path) {
			this.iv = iv;
			this.path = path;
		}

		@Override
		public void run() {
			// If loading throws or returns null, nothing is posted and the ImageView keeps its
			// current image.
			try {
				byte[] bty = loadImage(path);
				if (bty != null) {
					final Bitmap bitmap = getBitmap(bty);
					// Decoding happens here on the worker thread; only the setImageBitmap call is
					// handed to the Handler.
					sHandler.post(new ShowRunnable(iv, bitmap));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class ShowRunnable implements Runnable {

		private final ImageView iv;
		private final Bitmap bitmap;

		public ShowRunnable(ImageView iv, Bitmap bitmap) {
			this.iv = iv;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			iv.setImageBitmap(bitmap);
		}
	}

	Runtime runtime = Runtime.getRuntime();
	/**
	 * The byte budget for mLruCache, set in the constructor from the heap limit.
	 */
	private int LRUCACHE_FILEMAX_TOPHONE;
}
