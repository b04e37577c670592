package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ggplay.aot.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Asks whether to quit, with its layout, confirmdialog, set by the caller before show(). Confirm
 * finishes the activities and ends the process; cancel only dismisses the dialog.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				GlobalApplication.getInstance().AppExit();
				Cocos2dxHelper.terminateProcess();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
