// Stand-in for the CMGE overseas SDK's floating control: a plain View.
package com.cmge.overseas.sdk.login;

import android.content.Context;
import android.view.View;

public class FloatControlView extends View {
	public FloatControlView(Context context) {
		super(context);
	}
}
