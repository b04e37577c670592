// Stand-in for the CMGE overseas SDK's payment listener.
package com.cmge.overseas.sdk.payment;

import com.cmge.overseas.sdk.payment.common.entity.PayCallbackInfo;

public interface CmgePayListener {
	void onPayFinish(PayCallbackInfo callback);
}
