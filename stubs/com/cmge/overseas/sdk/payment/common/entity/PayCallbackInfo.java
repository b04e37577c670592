// Stand-in for the CMGE overseas SDK's payment result.
package com.cmge.overseas.sdk.payment.common.entity;

public class PayCallbackInfo {
	/** The only code the stand-in answers: the payment was not made. */
	public static final int UNPAID = -1;

	public int statusCode;
}
