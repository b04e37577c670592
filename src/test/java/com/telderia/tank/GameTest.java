/*
 * Base for the Robolectric tests. Before each test it mocks Adjust's static methods so that
 * trackEvent calls are recorded and not sent, marks the SDK as initialised, and launches Main
 * through setup as Android would. After each test it closes that static mock. Subclasses check
 * outcomes by reading log lines per tag with logged or awaitLogged, and by reading private fields
 * of the recorded Adjust events through reflection.
 */
package com.telderia.tank;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches Main as Android does, records the events that reach Adjust, and reads what reached Lua
 * and the SDK stand-ins from their log lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Tags that the Lua bridge, AppsFlyer and CMGE classes log under; each message is the call's
	 * name followed by its arguments.
	 */
	static final String LUA = "Cocos2dxLuaJavaBridge";
	static final String APPSFLYER = "AppsFlyer";
	static final String CMGE = "CmgeSdkManager";

	/**
	 * Filled in call order by the mock's answer, so index 0 is the first event tracked in a test;
	 * JUnit 4 builds a new instance for each test, so the list starts empty each time.
	 */
	final List<AdjustEvent> adjustEvents = new ArrayList<AdjustEvent>();
	MockedStatic<Adjust> adjust;
	ActivityController<Main> controller;
	Main main;

	@Before
	public void launchMain() {
		// This default answer serves every static call on Adjust: it keeps trackEvent's first
		// argument and returns null for all, so void calls like onCreate still do nothing yet can
		// be verified.
		adjust = mockStatic(Adjust.class, invocation -> {
			if (invocation.getMethod().getName().equals("trackEvent")) {
				adjustEvents.add(invocation.getArgument(0));
			}
			return null;
		});
		// Static state outlives a test in the same JVM, and lifecycleShowsHidesAndQuits leaves
		// this false, so it is reset before Main is built.
		SDKHelper.isSDKInited = true; // as in a new process
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	@After
	public void closeAdjust() {
		// Without closing, the static mock stays registered on this thread and the next test's
		// mockStatic of Adjust fails.
		adjust.close();
	}

	static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static void awaitLogged(String tag, String message) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about two seconds, for work done on other threads; on
		// failure the message lists everything logged under the tag.
		for (int i = 0; i < 100 && !logged(tag).contains(message); i++) {
			Thread.sleep(20);
		}
		assertTrue(logged(tag).toString(), logged(tag).contains(message));
	}

	/**
	 * getDeclaredField finds only fields declared on AdjustEvent itself, such as eventToken,
	 * revenue, currency or orderId.
	 */
	static Object field(AdjustEvent event, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = AdjustEvent.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(event);
	}

	List<String> adjustTokens() throws ReflectiveOperationException {
		List<String> tokens = new ArrayList<String>();
		for (AdjustEvent event : adjustEvents) {
			tokens.add((String) field(event, "eventToken"));
		}
		return tokens;
	}
}
