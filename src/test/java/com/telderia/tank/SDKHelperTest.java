/*
 * Checks SDKHelper and TKGame, the entry points for sign-in, payment, player data and analytics.
 * Each test drives them with JSON strings and reads the outcome from the Lua bridge and CMGE log
 * lines and from the Adjust events the mock recorded. Login is also checked for waiting on the
 * single GL thread.
 */
package com.telderia.tank;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.AdjustEvent;
import com.cmge.overseas.sdk.CmgeSdkManager;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.Test;

public class SDKHelperTest extends GameTest {
	/**
	 * A complete order; the pay test removes one key by renaming amount to price.
	 */
	static final String ORDER = "{\"uid\":\"u9\",\"serverid\":\"s1\",\"rechargeId\":\"r3\",\"notifyUrl\":\"https://pay.test\",\"amount\":\"4.99\","
			+ "\"coin\":\"60\",\"iapId\":\"i1\",\"currencyType\":\"USD\",\"paymentType\":\"gp\",\"productName\":\"60 gold\",\"goodsCount\":\"1\",\"productId\":\"p1\"}";

	/**
	 * Role JSON where only the level varies between calls.
	 */
	static String user(int level) {
		return "{\"roleId\":7,\"roleName\":\"ace\",\"roleLevel\":" + level + ",\"zoneId\":1,\"zoneName\":\"s1\",\"vip\":0,\"coin\":60}";
	}

	@Test
	public void getTypeAnswersTheClientType() {
		SDKHelper.getType(4);
		assertEquals(asList("callLuaFunctionWithString 4 cmgeEn_client", "releaseLuaFunction 4"), logged(LUA));
	}

	@Test
	public void loginReachesLuaOnTheGLThreadOnlyOnCodeZero() throws Exception {
		// CmgeSdkManager passes loginResultCode to the callback; with 1 only the release is logged
		// and nothing is tracked. The manager is one shared instance, so the code is reset at
		// once.
		CmgeSdkManager.getInstance().loginResultCode = 1;
		SDKHelper.login(5);
		CmgeSdkManager.getInstance().loginResultCode = 0;
		assertEquals(asList("releaseLuaFunction 5"), logged(LUA));
		assertEquals(Collections.emptyList(), adjustTokens());

		// While the GL thread is busy, the login result waits for it.
		CountDownLatch glBusy = new CountDownLatch(1);
		// The GL thread is one executor thread, so this task blocks it, and all queued behind it,
		// until the latch opens or five seconds pass.
		main.runOnGLThread(new FutureTask<Boolean>(() -> glBusy.await(5, TimeUnit.SECONDS)));
		SDKHelper.login(5);
		// The handle is released at once while the call to Lua still waits on the blocked thread.
		assertEquals(asList("releaseLuaFunction 5", "releaseLuaFunction 5"), logged(LUA));
		glBusy.countDown();
		// Queued after the login callback on the same single thread, so once get returns the
		// callback has run.
		FutureTask<Void> glDone = new FutureTask<Void>(() -> {}, null);
		main.runOnGLThread(glDone);
		glDone.get();
		// The fields are joined by underscores: user id, seconds, the 32-hex MD5 sign from
		// CmgeSdkManager and a trailing 0.
		assertTrue(logged(LUA).get(2).matches("callLuaGlobalFunctionWithString doSdkLoginCallback .+_\\d+_[0-9a-f]{32}_0"));
		// One show comes from the launch's resume and one from the successful login; the failed
		// login showed nothing.
		assertEquals(asList("showDragonController", "showDragonController"), logged(CMGE));
		assertEquals(asList("2ewfyx"), adjustTokens());
		assertTrue(logged(APPSFLYER).contains("sendTrackingWithEvent login "));
	}

	@Test
	public void payStartsOnlyWithEveryKeyAndChargeSuccessReportsIt() throws Exception {
		// The first pay follows user info without all keys and the second gets an order without
		// amount; neither starts a payment, so only the full setUserInfo's event is tracked.
		SDKHelper.setUserInfo("{\"roleId\":7,\"roleName\":\"ace\"}");
		SDKHelper.pay(ORDER, 6);
		SDKHelper.setUserInfo(user(5));
		SDKHelper.pay(ORDER.replace("\"amount\"", "\"price\""), 6);
		assertEquals(asList("ee1fe8"), adjustTokens());
		assertEquals(asList("showDragonController"), logged(CMGE));

		SDKHelper.pay(ORDER, 6);
		// Server id, uid, a varying number, rechargeId and two zeros joined by underscores, so
		// only the form is checked.
		assertTrue(SDKHelper.orderId.matches("s1_u9_\\d+_r3_0_0"));
		assertEquals(asList("ee1fe8", "cowkfw"), adjustTokens());
		assertTrue(logged(CMGE).contains("pay " + SDKHelper.orderId + " p1"));

		// The charge event carries the order's amount 4.99 as revenue, its currency and the kept
		// order id.
		TKGame.onChargeSuccess("{\"orderId\":\"" + SDKHelper.orderId + "\"}");
		AdjustEvent charge = adjustEvents.get(2);
		assertEquals(asList("l17ylr", 4.99, "USD", SDKHelper.orderId),
				asList(field(charge, "eventToken"), field(charge, "revenue"), field(charge, "currency"), field(charge, "orderId")));
		assertTrue(logged(APPSFLYER).contains("sendTrackingWithEvent purchase 4.99"));
	}

	@Test
	public void userInfoLevelUpAndRoleCreationSendTheirEvents() throws ReflectiveOperationException {
		// setUserInfo and role creation give the two events; neither level-up sends one.
		SDKHelper.setUserInfo(user(5));
		SDKHelper.userLevelUp(user(9));
		SDKHelper.userLevelUp(user(10));
		SDKHelper.cteateRole(user(1));
		assertEquals(asList("ee1fe8", "nrdqdx"), adjustTokens());
		assertTrue(logged(APPSFLYER).contains("sendTrackingWithEvent registration "));
	}

	@Test
	public void callbacksOnGLReachLuaAndReleaseTheirHandle() throws InterruptedException {
		// callbackOnGL_login also retains its id before the release; the whole order is checked
		// once the last release appears.
		SDKHelper.callbackOnGL(8, "ok");
		SDKHelper.callbackOnGL_login(9, "in");
		awaitLogged(LUA, "releaseLuaFunction 9");
		assertEquals(asList("callLuaFunctionWithString 8 ok", "releaseLuaFunction 8",
				"callLuaFunctionWithString 9 in", "retainLuaFunction 9", "releaseLuaFunction 9"), logged(LUA));
	}

	@Test
	public void tkGameEntryPointsParseTheirJsonAndOnlyTheGuideEndSendsAnEvent() throws Exception {
		// Of all these calls only the stage named Newbie Guide:180 sends an Adjust event;
		// completing 1-1 sends none.
		TKGame.onEvent("{\"event\":\"shop\",\"map\":{\"item\":\"shell\",\"count\":2}}");
		TKGame.setAccount("{\"account\":\"u9\"}");
		TKGame.setLevel("{}");
		TKGame.setAccountName("{}");
		TKGame.onReward("{\"amount\":5,\"origin\":\"quest\"}");
		TKGame.onPurchase("{\"item\":\"shell\",\"count\":2,\"price\":1.5}");
		TKGame.onUse("{\"item\":\"shell\",\"count\":1}");
		TKGame.onBegin("{\"stage\":\"1-1\"}");
		TKGame.onFailed("{\"stage\":\"1-1\",\"failInfo\":\"hit\"}");
		TKGame.onChargeRequest("{\"orderId\":\"o1\",\"iapId\":\"i1\",\"currencyAmount\":\"4.99\",\"currencyType\":\"USD\","
				+ "\"virtualCurrencyAmount\":\"60\",\"paymentType\":\"gp\"}");
		TKGame.onCompleted("{\"stage\":\"1-1\"}");
		TKGame.onCompleted("{\"stage\":\"Newbie Guide:180\"}");
		assertEquals(asList("h4ltx3"), adjustTokens());
	}

	@Test(expected = JSONException.class)
	public void tkGameEntryPointWithoutItsKeyThrows() throws JSONException {
		// Without origin, onReward throws JSONException to its caller.
		TKGame.onReward("{\"amount\":5}");
	}
}
