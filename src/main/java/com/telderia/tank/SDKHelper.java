/*
 * Bridges Lua calls to the Cmge login and payment SDK and to the AppsFlyer and Adjust trackers,
 * keeping shared state in static fields. setContext must run before the other methods, since they
 * post their work through context to the UI or GL thread. setUserInfo, userLevelUp and cteateRole
 * store the latest role JSON in userObj, which pay reads for role and zone. pay in turn leaves
 * orderId and amount for TKGame.onChargeSuccess to report. Results reach Lua through a Lua global
 * or through callbackOnGL on the GL thread.
 */
package com.telderia.tank;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.cmge.overseas.sdk.CmgeSdkManager;
import com.cmge.overseas.sdk.ILoginCallback;
import com.cmge.overseas.sdk.LoginResult;
import com.cmge.overseas.sdk.payment.CmgePayListener;
import com.cmge.overseas.sdk.payment.common.entity.PayCallbackInfo;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {

	public static Integer luaFunctionId_login;
	public static Integer luaFunctionId_pay;
	static Cocos2dxActivity context;
	static final String type = "cmgeEn_client";
	/**
	 * Holds the latest role data from setUserInfo, userLevelUp or cteateRole. pay reads roleId,
	 * roleName and zoneName from it, so one of those must have run before pay.
	 */
	static JSONObject userObj;

	/**
	 * Set by each pay and read by TKGame.onChargeSuccess, so the success report uses the most
	 * recent order. The same holds for amount.
	 */
	public static String orderId = null;
	/**
	 * Starts true so that the first onCreate in a process sets up the game. Main.onDestroy sets it
	 * false and initSDK sets it back to true.
	 */
	public static boolean isSDKInited = true;
	private static String AppsFlyer_devkey = "YOUR_APPSFLYER_DEV_KEY";
	public static String amount = null;
	private static String adToken = "YOUR_ADJUST_APP_TOKEN";
	/**
	 * Appended as the last part of both the login sid and each orderId.
	 */
	static String verCode = "0";

	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
	}

	public static void getType(final int luaFunctionId) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, type);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}

	/**
	 * Needs context to be set. It registers the AppsFlyer key, calls sendTracking and starts
	 * Adjust in production mode, and only then marks the SDK initialised.
	 */
	public static void initSDK() {
		AppsFlyerLib.setAppsFlyerKey(AppsFlyer_devkey);
		AppsFlyerLib.sendTracking(context.getApplicationContext());
		Adjust.onCreate(new AdjustConfig(context.getApplicationContext(), adToken, AdjustConfig.ENVIRONMENT_PRODUCTION));
		isSDKInited = true;
	}

	/**
	 * Starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP, calls GlobalApplication's
	 * AppExit and ends this process. Ending the process also drops static state such as
	 * isSDKInited.
	 */
	public static void restartGame(Activity activity) {

		Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		activity.startActivity(intent);

		GlobalApplication.getInstance().AppExit();
		Cocos2dxHelper.terminateProcess();
	}

	/**
	 * The login result reaches Lua through the global doSdkLoginCallback, on the GL thread, not
	 * through luaFunctionId, which is only released.
	 */
	public static void login(final int luaFunctionId) {
		SDKHelper.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CmgeSdkManager.getInstance().launchLoginActivity(SDKHelper.context, new ILoginCallback() {
					@Override
					public void callback(int resultCode, String resultDescription, LoginResult loginResult) {
						// result code 0 means a successful login
						if (resultCode == 0) {
							// The sid joins four parts with underscores: userId 42, timestamp 123,
							// sign ab and verCode "0" give "42_123_ab_0". A non-zero result code
							// sends nothing to Lua.
							final String sid = loginResult.userId + "_" + loginResult.timestamp + "_" + loginResult.sign + "_" + verCode;
							// Posted to the GL thread so the Lua global runs on the renderer's
							// thread, as in Main.onKeyDown.
							context.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("doSdkLoginCallback", sid);
								}
							});

							CmgeSdkManager.getInstance().showDragonController(context, 0x00, 50);

							AdjustEvent event = new AdjustEvent("2ewfyx");
							Adjust.trackEvent(event);

							AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "login", "");
						}
					}
				}, true);
			}
		});
		// Released as soon as the UI work is posted, without waiting for the login to finish.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}

	public static void switchAccount() {
		SDKHelper.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static void pay(final String jsonStr, final int luaFunctionId) {
		SDKHelper.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String roleId, roleName, zoneName;
				String uid, notifyUrl, serverid, rechargeId, iapId, coin, currencyType, paymentType, productName, productId;

				try {
					// A missing key here or in jsonStr raises JSONException. It is printed and
					// ends pay before any tracking event, order id or SDK call.
					roleId = String.valueOf(userObj.getInt("roleId"));
					roleName = userObj.getString("roleName");
					zoneName = userObj.getString("zoneName");

					JSONObject obj = new JSONObject(jsonStr);
					uid = obj.getString("uid");
					serverid = obj.getString("serverid");
					rechargeId = obj.getString("rechargeId");
					notifyUrl = obj.getString("notifyUrl");
					// Stored in the static field rather than a local so that
					// TKGame.onChargeSuccess can later report it as revenue.
					amount = obj.getString("amount");
					coin = obj.getString("coin");
					iapId = obj.getString("iapId");
					currencyType = obj.getString("currencyType");
					paymentType = obj.getString("paymentType");
					productName = obj.getString("productName");
					String goodsCount = obj.getString("goodsCount");
					productId = obj.getString("productId");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				Adjust.trackEvent(new AdjustEvent("cowkfw"));

				String payTime = Long.toString(new Date().getTime());
				// For example, serverid 5, uid 77, payTime 1000, rechargeId 3 and verCode "0" give
				// "5_77_1000_3_0_0". payTime is the current time in milliseconds.
				orderId = serverid + "_" + uid + "_" + payTime + "_" + rechargeId + "_" + "0" + "_" + verCode;

				CmgeSdkManager.getInstance().pay(context, serverid, zoneName, roleId, roleName, productId,
						productName, orderId, new CmgePayListener() {
							@Override
							public void onPayFinish(PayCallbackInfo callback) {
								int statusCode = callback.statusCode;
							}
						});

				// The same order is also passed to TKGame.onChargeRequest, with the amounts as
				// strings that it parses as doubles.
				try {
					JSONObject tkRechageObj = new JSONObject();
					tkRechageObj.put("orderId", orderId);
					tkRechageObj.put("iapId", iapId);
					tkRechageObj.put("currencyAmount", amount);
					tkRechageObj.put("currencyType", currencyType);
					tkRechageObj.put("virtualCurrencyAmount", coin);
					tkRechageObj.put("paymentType", paymentType);
					TKGame.onChargeRequest(tkRechageObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}

	/**
	 * userObj is replaced before the keys are read, so it changes even if a later key is missing.
	 * The Adjust event is sent only when all seven keys parse, and any exception is swallowed.
	 */
	public static void setUserInfo(final String userJsonStr) {
		SDKHelper.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userJsonStr);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int zoneId = userObj.getInt("zoneId");
					String zoneName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
					AdjustEvent event = new AdjustEvent("ee1fe8");
					Adjust.trackEvent(event);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void userLevelUp(final String userJsonStr) {
		SDKHelper.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userJsonStr);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int zoneId = userObj.getInt("zoneId");
					String zoneName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
					// Only levels 3, 9, 14 and 17 send an Adjust event, each with its own token;
					// level 10, for example, sends nothing.
					if (roleLevel == 3) {
						AdjustEvent event = new AdjustEvent("bx34qf");
						Adjust.trackEvent(event);
					} else if (roleLevel == 9) {
						AdjustEvent event = new AdjustEvent("nrdqdx");
						Adjust.trackEvent(event);
					} else if (roleLevel == 14) {
						AdjustEvent event = new AdjustEvent("7waoqk");
						Adjust.trackEvent(event);

					} else if (roleLevel == 17) {
						AdjustEvent event = new AdjustEvent("nuehzy");
						Adjust.trackEvent(event);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Stores the role as setUserInfo does and, when all keys parse, sends the AppsFlyer
	 * registration event.
	 */
	public static void cteateRole(final String userJsonStr) {
		SDKHelper.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					userObj = new JSONObject(userJsonStr);
					int roleId = userObj.getInt("roleId");
					String roleName = userObj.getString("roleName");
					int roleLevel = userObj.getInt("roleLevel");
					int zoneId = userObj.getInt("zoneId");
					String zoneName = userObj.getString("zoneName");
					int vip = userObj.getInt("vip");
					int coin = userObj.getInt("coin");
					AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "registration", "");
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Calls the Lua function with result on the GL thread and then releases it, so each id is
	 * answered once.
	 */
	public static void callbackOnGL(final int luaFunctionId, final String result) {
		SDKHelper.context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, result);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
			}
		});
	}

	public static void callbackOnGL_login(final int luaFunctionId, final String result) {
		SDKHelper.context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, result);
				// The retain balances the release that follows, so this id stays usable for
				// further calls.
				Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
			}
		});
	}
}
