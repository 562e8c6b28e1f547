package com.rentevan.text.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.text.ImageServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSplashActivityTest {

	/**
	 * GAME_BOX decides which screen shows, and GAME is the game the brand tap opens or asks for.
	 */
	private static final String GAME_BOX = "com.feiyou_gamebox_xxrjy";
	private static final String GAME = "com.shouyou.wjzb.yx6071";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Registering packages through the shadow lets tests make one appear installed without a real
	 * APK file.
	 */
	private final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());

	private void install(String packageName) {
		// A PackageInfo carrying only the package name is enough for a lookup by that name to
		// succeed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packageManager.installPackage(info);
	}

	/** The root's first child is the download view, the second the brand view. */
	private static ViewGroup screen(WelcomeSplashActivity activity, int index) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 0 of the content frame is the root set by setContentView, and index picks one of
		// its screens.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	private static View downloadImage(WelcomeSplashActivity activity) {
		return screen(activity, 0).getChildAt(0);
	}

	private static View brandImage(WelcomeSplashActivity activity) {
		return ((ViewGroup) screen(activity, 1).getChildAt(0)).getChildAt(0);
	}

	private static TextView startButton(WelcomeSplashActivity activity) {
		return (TextView) ((ViewGroup) screen(activity, 1).getChildAt(1)).getChildAt(0);
	}

	@Test
	public void launcherShowsDownloadViewWhenGameBoxAbsent() {
		// Resolving the app's launcher intent also proves the manifest names WelcomeSplashActivity
		// as the launch entry.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(WelcomeSplashActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeSplashActivity activity = Robolectric.buildActivity(WelcomeSplashActivity.class, launch)
				.setup().get();
		assertEquals(View.VISIBLE, screen(activity, 0).getVisibility());
		assertEquals(View.GONE, screen(activity, 1).getVisibility());
		assertNotNull(((ImageView) downloadImage(activity)).getDrawable());
	}

	@Test
	public void brandViewShownOnResumeOnceGameBoxInstalled() {
		ActivityController<WelcomeSplashActivity> controller =
				Robolectric.buildActivity(WelcomeSplashActivity.class).setup();
		WelcomeSplashActivity activity = controller.get();
		assertEquals(View.VISIBLE, screen(activity, 0).getVisibility());

		install(GAME_BOX);
		// Pausing and then resuming runs onResume again, so the screen switch shows the install
		// check is repeated on every resume, not only at creation.
		controller.pause().resume();
		assertEquals(View.GONE, screen(activity, 0).getVisibility());
		assertEquals(View.VISIBLE, screen(activity, 1).getVisibility());
		assertNotNull(((ImageView) brandImage(activity)).getDrawable());
		assertEquals("开始游戏", startButton(activity).getText().toString());
	}

	@Test
	public void downloadTapCopiesBundledApkAndStartsInstaller() throws Exception {
		// With storage unmounted the tap only toasts (see downloadTapWithoutStorageOnlyToasts), so
		// the state must be mounted for the copy to start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The copy goes to the app's own files folder, where no other app can replace it.
		File apk = new File(context.getFilesDir(), "xixi.apk");
		// The existing file is longer than the bundled asset, so the final byte comparison passes
		// only if the copy truncates and overwrites it instead of skipping or appending.
		Files.write(apk.toPath(), "an older copy, longer than the bundled placeholder file is".repeat(10).getBytes());
		WelcomeSplashActivity activity = Robolectric.setupActivity(WelcomeSplashActivity.class);

		downloadImage(activity).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Intent[] started = new Intent[1];
		// The installer start arrives later through the main looper, so await idles it until an
		// intent is recorded; the one-element array lets the lambda keep that intent.
		assertTrue(ImageServer.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));

		Intent install = started[0];
		// The progress dialog must already be dismissed by the time the installer intent is sent.
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream asset = context.getAssets().open("apk/xixi.apk")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void downloadTapWithoutStorageOnlyToasts() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		WelcomeSplashActivity activity = Robolectric.setupActivity(WelcomeSplashActivity.class);

		downloadImage(activity).performClick();
		assertEquals("安装前，请先挂载SD卡", ShadowToast.getTextOfLatestToast());
		// No dialog at all shows the copy never began.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void brandTapOpensInstalledGame() {
		install(GAME_BOX);
		install(GAME);
		ComponentName game = new ComponentName(GAME, GAME + ".MainActivity");
		// The game needs an activity with a MAIN/LAUNCHER filter, or no launch intent would
		// resolve for its package.
		packageManager.addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(game, launcher);
		WelcomeSplashActivity activity = Robolectric.setupActivity(WelcomeSplashActivity.class);

		brandImage(activity).performClick();
		assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void brandTapAsksGameBoxToDownloadAbsentGame() throws Exception {
		install(GAME_BOX);
		WelcomeSplashActivity activity = Robolectric.setupActivity(WelcomeSplashActivity.class);

		brandImage(activity).performClick();
		// GAME is not installed here, so the tap yields a view intent for the gamebox scheme
		// instead of a launch.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		String prefix = "gamebox://?act=DownloadActivity&data=";
		assertTrue(intent.getDataString().startsWith(prefix));
		// Everything after the prefix is Base64 of UTF-8 JSON carrying the fields packageName and
		// name, decoded with the standard decoder.
		JSONObject info = new JSONObject(new String(
				java.util.Base64.getDecoder().decode(intent.getDataString().substring(prefix.length())), "UTF-8"));
		assertEquals(GAME, info.getString("packageName"));
		assertEquals("无尽争霸", info.getString("name"));
	}

	@Test
	public void brandTapWithoutNetworkOnlyToasts() {
		install(GAME_BOX);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity check report no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WelcomeSplashActivity activity = Robolectric.setupActivity(WelcomeSplashActivity.class);

		brandImage(activity).performClick();
		assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startButtonOpensUnityPlayerAndFinishes() {
		install(GAME_BOX);
		WelcomeSplashActivity activity = Robolectric.setupActivity(WelcomeSplashActivity.class);

		startButton(activity).performClick();
		assertEquals("com.unity3d.player.UnityPlayerNativeActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself after handing over to the player activity.
		assertTrue(activity.isFinishing());
	}
}
