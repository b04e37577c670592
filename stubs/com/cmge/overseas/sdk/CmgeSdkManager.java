// Stand-in for the CMGE overseas SDK (sign-in, billing, floating control), which is not served
// anywhere: sign-in answers a local guest, and payment always answers unpaid.
package com.cmge.overseas.sdk;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.cmge.overseas.sdk.payment.CmgePayListener;
import com.cmge.overseas.sdk.payment.common.entity.PayCallbackInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CmgeSdkManager {
	private static final String TAG = "CmgeSdkManager";
	private static final CmgeSdkManager instance = new CmgeSdkManager();

	/** The code that launchLoginActivity answers; 0 is a successful login. */
	public int loginResultCode = 0;

	public static CmgeSdkManager getInstance() {
		return instance;
	}

	public void showDragonController(Activity activity, int position, int y) {
		Log.i(TAG, "showDragonController");
	}

	public void hideDragonController(Activity activity) {
		Log.i(TAG, "hideDragonController");
	}

	public void onGameQuit(Activity activity) {
		Log.i(TAG, "onGameQuit");
	}

	/** Signs in a local guest: the device's ANDROID_ID, the time in seconds and an MD5 of both. */
	public void launchLoginActivity(Activity activity, ILoginCallback callback, boolean autoLogin) {
		LoginResult result = new LoginResult();
		result.userId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		result.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((result.userId + result.timestamp).getBytes(StandardCharsets.UTF_8));
			result.sign = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		callback.callback(loginResultCode, "guest login", result);
	}

	/** No billing here: every payment finishes unpaid. */
	public void pay(Activity activity, String serverId, String zoneName, String roleId, String roleName,
			String productId, String productName, String orderId, CmgePayListener listener) {
		Log.i(TAG, "pay " + orderId + " " + productId);
		PayCallbackInfo info = new PayCallbackInfo();
		info.statusCode = -1; // not paid: there is no billing here
		listener.onPayFinish(info);
	}
}
