/*
 * Hosts the Cocos2d-x game activity and exposes static methods that Lua calls through
 * Cocos2dxLuaJavaBridge. Each of these methods reaches the activity through s_instance and answers
 * by calling the given Lua function once and then releasing it. onCreate attaches the SDK floating
 * view and initialises the trackers, then either sets up the screen and s_instance or restarts the
 * process, depending on SDKHelper.isSDKInited. updateApk creates the UpdateManager that
 * getProgress and getApkSize later query, and the lifecycle callbacks forward resume, pause and
 * destroy to the Cmge SDK and Adjust.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.cmge.overseas.sdk.CmgeSdkManager;
import com.cmge.overseas.sdk.login.FloatControlView;
import com.ggplay.aot.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Main extends Cocos2dxActivity {
	/**
	 * Assigned only on the non-restart path of onCreate, and every static bridge method
	 * dereferences it, so they all assume that path has run.
	 */
	public static Main s_instance;

	static {
		System.loadLibrary("game");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure while attaching the floating view is only printed, so the SDK and screen
			// setup below still runs.
			FloatControlView floatView = new FloatControlView(this);
			ViewGroup.LayoutParams layoutParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ViewGroup dragonLayout = findViewById(android.R.id.content);
			dragonLayout.addView(floatView, layoutParms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GlobalApplication.getInstance().addActivity(this);
		SDKHelper.setContext(this);
		// Captured before initSDK because initSDK always sets the flag to true. The captured value
		// tells a fresh process, where the field starts true, from a re-created activity whose
		// onDestroy set it false.
		final boolean isSDKInited = SDKHelper.isSDKInited;
		System.out.println("Tank onIsSDKInited===" + isSDKInited);
		SDKHelper.initSDK();

		// When the SDK was not marked as initialised before initSDK, the process is relaunched
		// instead of setting up the game screen, and s_instance is not assigned on that path.
		if (!isSDKInited) {
			SDKHelper.restartGame(this);
		} else {
			System.out.println("Tank onCreate");
			s_instance = this;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			AndroidBug5497Workaround.assistActivity(this);
		}
	}

	/**
	 * Sends "packageName|versionCode" to Lua, so version 12 ends in "|12". If the lookup throws,
	 * packName has not been assigned yet and the callback gets "|0".
	 */
	public static void getPackageInfo(final int luaCallbackFunction) {
		int vercode = 0;
		String packName = "";
		try {
			vercode = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0).versionCode;
			packName = s_instance.getPackageName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, packName + "|" + String.valueOf(vercode));
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
	}

	/**
	 * Assigned only by updateApk, so getProgress and getApkSize need updateApk to have been called
	 * first. Each later call replaces the manager.
	 */
	private static UpdateManager updateManager;

	public static void updateApk(final String url) {
		System.out.println("APK!!!CALL:" + url);
		updateManager = new UpdateManager(s_instance);
		updateManager.downloadApk(url);
	}

	public static void getProgress(final int luaCallbackFunction) {
		int progress = updateManager.getProgress();
		System.out.println("APK!!!getProgress:" + progress);
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, String.valueOf(progress));
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
	}

	public static void getApkSize(final int luaCallbackFunction) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, String.valueOf(updateManager.getApkSize()));
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
	}

	/**
	 * The UUID's high 64 bits are androidId.hashCode() sign-extended. Its low 64 bits hold the
	 * device id hash in the upper half and the SIM serial hash in the lower half. Concatenating
	 * with "" turns a null into the text "null", so a hash is still taken.
	 */
	public static void getUUID(final int luaCallbackFunction) {
		final TelephonyManager tm = (TelephonyManager) s_instance.getBaseContext().getSystemService(Main.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(s_instance.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The mask stops sign extension: a serial hash of -1 becomes 0x00000000FFFFFFFF, so the OR
		// leaves the device hash in the upper 32 bits intact.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String deviceId = deviceUuid.toString();
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, deviceId);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
	}

	public static void showNotice(final String url) {
		// Dialogs have to be built on the UI thread, so creating and showing MyDialog with the URL
		// is posted there.
		s_instance.runOnUiThread(new Runnable() {
			public void run() {
				final Dialog dialog = new MyDialog(s_instance, R.style.MyDialog, url);
				dialog.setContentView(R.layout.mydialog);
				dialog.show();
			}
		});
	}

	public static void keyBack() {
		s_instance.runOnUiThread(new Runnable() {
			public void run() {
				final Dialog dialog = new ConfirmDialog(getContext(), R.style.ConfirmDialog);
				dialog.setContentView(R.layout.confirmdialog);
				dialog.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				System.out.println("Main on key down");
				// Back is consumed at once. After 500 ms a new Timer thread posts Lua's global
				// onBack onto the GL thread, where the Lua state is used, and then ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						timer.cancel();
						Main.this.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onBack", "");
							}
						});
					}
				}, 500);
				// Returning true keeps the framework's default back handling from running.
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		// The Cmge floating controller is shown here and hidden in onPause, and Adjust.onResume
		// and Adjust.onPause are paired the same way.
		CmgeSdkManager.getInstance().showDragonController(this, 0x00, 50);
		super.onResume();
		Adjust.onResume();
		System.out.println("Main onResume");
	}

	@Override
	public void onPause() {
		CmgeSdkManager.getInstance().hideDragonController(this);
		super.onPause();
		Adjust.onPause();
		System.out.println("Main onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("Main onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("Main onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("Main onRestart");
	}

	@Override
	protected void onDestroy() {
		// The Cmge SDK is notified before the superclass tears the activity down.
		CmgeSdkManager.getInstance().onGameQuit(this);
		super.onDestroy();
		SDKHelper.isSDKInited = false;
		System.out.println("Main onDestroy");
	}
}
