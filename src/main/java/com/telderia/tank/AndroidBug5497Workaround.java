package com.telderia.tank;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen activity the content is not resized when the soft keyboard shows. On each
 * layout this sets the height of the content's first child to the visible part of the window
 * while the keyboard takes more than a quarter of the screen, and back to full height after.
 */
public class AndroidBug5497Workaround {
	private final View childOfContent;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect visible = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(visible);
		int usableHeightNow = visible.height();
		if (usableHeightNow != usableHeightPrevious) {
			int fullHeight = childOfContent.getRootView().getHeight();
			boolean keyboardShown = fullHeight - usableHeightNow > fullHeight / 4;
			childOfContent.getLayoutParams().height = keyboardShown ? usableHeightNow : fullHeight;
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
