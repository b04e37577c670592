/*
 * Receives JSON strings describing game events, parses them and reads their fields. A malformed
 * string or a missing required key throws JSONException to the caller. Apart from onCompleted,
 * onChargeSuccess and the print in onChargeRequest, the methods have no effect beyond this
 * parsing. onCompleted sends an Adjust event for one stage name. onChargeSuccess reports a
 * purchase to Adjust and AppsFlyer using the amount and order id that SDKHelper.pay stored, so pay
 * must run earlier in the same process.
 */
package com.telderia.tank;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TKGame {

	public final static String TDGA_APP_ID = "YOUR_TALKINGDATA_APP_ID";
	
	/**
	 * Same text as SDKHelper.type.
	 */
	public final static String TDGA_CHANNEL_ID = "cmgeEn_client";

	public static void onEvent(String argJson) throws JSONException {
		String eventId;
		Map<String, String> kv;
		JSONObject resultJson = new JSONObject(argJson);
		// If the event key is missing, or further down the map key, the method returns without
		// reading anything more.
		if (resultJson.has("event")) {
			eventId = resultJson.getString("event");
		} else {
			return;
		}
		if (resultJson.has("map")) {
			// The map value is read as text and parsed again, and each entry is copied into kv as
			// a string, so {"lv":3} gives "lv" mapped to "3".
			JSONObject mapResultJson = new JSONObject(resultJson.getString("map"));
			kv = new HashMap<String, String>();
			Iterator<?> mapKeys = mapResultJson.keys();
			while (mapKeys.hasNext()) {
				String key = mapKeys.next().toString();
				String value = mapResultJson.getString(key);
				kv.put(key, value);
			}
		} else {
			return;
		}
	}

	public static void setAccount(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		String accountId = resultJson.getString("account");
	}

	public static void setLevel(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
	}

	public static void setAccountName(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
	}
	
	public static void onReward(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		resultJson.getInt("amount");
		resultJson.getString("origin");
	}
	
	public static void onPurchase(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		resultJson.getString("item");
		resultJson.getInt("count");
		resultJson.getDouble("price");
	}
	
	public static void onUse(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		resultJson.getString("item");
		resultJson.getInt("count");
	}
	
	public static void onBegin(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		resultJson.getString("stage");
	}

	public static void onCompleted(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		// Only the exact stage text "Newbie Guide:180" triggers the event, and a missing stage key
		// throws before the comparison.
		if (resultJson.getString("stage").equals("Newbie Guide:180")) {
			AdjustEvent event = new AdjustEvent("h4ltx3");
			Adjust.trackEvent(event);
		}
	}
	
	public static void onFailed(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		resultJson.getString("stage");
		resultJson.getString("failInfo");
	}
	
	public static void onChargeRequest(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		
		String orderId = resultJson.getString("orderId");
		String iapId = resultJson.getString("iapId");
		// The amounts arrive as strings, as pay builds them, and are parsed as doubles here, so
		// "4.99" gives 4.99.
		double currencyAmount = Double.parseDouble(resultJson.getString("currencyAmount"));
		String currencyType = resultJson.getString("currencyType");
		double virtualCurrencyAmount = Double.parseDouble(resultJson.getString("virtualCurrencyAmount"));
		String paymentType = resultJson.getString("paymentType");
		System.out.println("onChargeRequest====" + resultJson.toString());
	}
	
	public static void onChargeSuccess(String argJson) throws JSONException {
		JSONObject resultJson = new JSONObject(argJson);
		
		// The orderId key is still required here, but the Adjust event uses SDKHelper.orderId from
		// the latest pay.
		String orderId = resultJson.getString("orderId");
		System.out.println("onChargeSuccess====" + resultJson.toString());
		// Adjust
		AdjustEvent event = new AdjustEvent("l17ylr");
		// The revenue is SDKHelper.amount parsed as a double and reported in USD. AppsFlyer
		// receives the same amount as the unparsed string.
		event.setRevenue(Double.valueOf(SDKHelper.amount), "USD");
		event.setOrderId(SDKHelper.orderId);
		Adjust.trackEvent(event);
		// AppsFlyer
		AppsFlyerLib.setCurrencyCode("USD");
		// Needs Main.s_instance, which is set only on Main's normal startup path.
		AppsFlyerLib.sendTrackingWithEvent(Main.s_instance.getApplicationContext(), "purchase",SDKHelper.amount);
	}
	
}
