/*
 * Checks Main on Robolectric: its set-up at launch, restart, the lifecycle, and the static entry
 * points for package info, UUID, back key, notice, quit prompt and APK update. Results are read
 * from the Lua bridge, AppsFlyer and CMGE log lines, from Robolectric shadows of the activity,
 * dialogs, WebView and process, and from verifications on the Adjust mock.
 */
package com.telderia.tank;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.cmge.overseas.sdk.login.FloatControlView;
import com.ggplay.aot.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class MainTest extends GameTest {

	@Test
	public void startSetsUpTheGame() {
		assertSame(main, Main.s_instance);
		ViewGroup content = main.findViewById(android.R.id.content);
		// Child 0 is the FrameLayout that Cocos2dxActivity.onCreate sets as content, so the
		// floating control is expected right after it.
		assertTrue(content.getChildAt(1) instanceof FloatControlView);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(logged(APPSFLYER).contains("sendTracking com.ggplay.aot"));
		adjust.verify(() -> Adjust.onCreate(any(AdjustConfig.class)));
		// AppExit only finishes registered activities, so Main finishing shows it registered
		// itself with GlobalApplication at start.
		GlobalApplication.getInstance().AppExit();
		assertTrue(main.isFinishing());
	}

	@Test
	public void restartGameRelaunchesAndEndsTheProcess() {
		// ShadowProcess records the kill instead of ending the test JVM, so the relaunch intent
		// and the finish can still be checked afterwards.
		SDKHelper.restartGame(main);
		Intent relaunch = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void getPackageInfoAnswersPackageAndVersion() {
		Main.getPackageInfo(7);
		// An answer to a Lua function id is followed by releasing that id; the value joins package
		// name and version with a bar.
		assertEquals(asList("callLuaFunctionWithString 7 com.ggplay.aot|1", "releaseLuaFunction 7"), logged(LUA));
	}

	@Test
	public void getUUIDAnswersTheDeviceUUID() {
		// Permission, device id, SIM serial and ANDROID_ID are all fixed, so the answered UUID is
		// the same on every run.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Main.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSimSerialNumber("89860000000000015838");
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Main.getUUID(3);
		assertEquals("callLuaFunctionWithString 3 ffffffff-9eaf-9658-b62a-a1f3619b9f88", logged(LUA).get(0));
	}

	@Test
	public void backKeyCallsLuaOnBackLater() throws InterruptedException {
		// The key is consumed with nothing sent to Lua yet; the call arrives later from another
		// thread, so it is awaited.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(logged(LUA).isEmpty());
		awaitLogged(LUA, "callLuaGlobalFunctionWithString onBack ");
	}

	@Test
	public void lifecycleShowsHidesAndQuits() {
		// setup already resumed once, so this chain gives two resumes and two pauses; each resume
		// shows the control, each pause hides it, and destroy reports the quit.
		controller.pause().resume().pause().stop().destroy();
		adjust.verify(Adjust::onResume, times(2));
		adjust.verify(Adjust::onPause, times(2));
		assertEquals(asList("showDragonController", "hideDragonController", "showDragonController", "hideDragonController", "onGameQuit"), logged(CMGE));
		// Destroy clears the flag that launchMain set to true.
		assertFalse(SDKHelper.isSDKInited);
		// A new Main in the same process relaunches it instead of starting the game.
		Main again = Robolectric.buildActivity(Main.class).setup().get();
		// s_instance keeps the first Main, and the second one starts Main again and records the
		// process kill.
		assertSame(main, Main.s_instance);
		assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void showNoticeLoadsTheUrl() {
		// The latest dialog Robolectric saw must be a showing MyDialog whose WebView loaded
		// exactly this URL.
		Main.showNotice("https://notice.test/today");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyDialog && dialog.isShowing());
		WebView webView = dialog.findViewById(R.id.webview);
		assertEquals("https://notice.test/today", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void keyBackCancelsOrQuits() {
		// Cancel only dismisses and leaves Main running; a second keyBack opens a new dialog,
		// taken again as the latest, whose confirm finishes Main and kills the process.
		Main.keyBack();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		Main.keyBack();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateApkDownloadsAndHandsTheFileToTheInstaller() throws Exception {
		// 5000 seeded random bytes give a known length and content; port 0 lets the system pick a
		// free port, which is read back for the URL.
		final byte[] apk = new byte[5000];
		new Random(1).nextBytes(apk);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tank.apk", exchange -> {
			// Giving the exact length sets Content-Length, so the download can report 5000 as its
			// size and reach 100 percent.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tank.apk";
		try {
			Main.updateApk(url);
			Intent install = null;
			// The download runs on its own thread; the install intent is polled for up to about
			// two seconds.
			for (int i = 0; i < 100 && install == null; i++) {
				Thread.sleep(20);
				install = shadowOf(main).getNextStartedActivity();
			}
			// After the last read progress is 5000 * 100 / 5000 = 100.
			Main.getProgress(1);
			Main.getApkSize(2);
			assertEquals(asList("callLuaFunctionWithString 1 100", "releaseLuaFunction 1",
					"callLuaFunctionWithString 2 5000", "releaseLuaFunction 2"), logged(LUA));
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file handed to the installer must hold exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		} finally {
			server.stop(0);
		}
		// The server is gone: the download fails and nothing reaches the installer.
		Main.updateApk(url);
		// A fixed wait instead of polling, because the check is that nothing starts at all.
		Thread.sleep(500);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
