// Stand-in for the CMGE overseas SDK's payment result.
package com.cmge.overseas.sdk.payment.common.entity;

public class PayCallbackInfo {
	public int statusCode;
}
