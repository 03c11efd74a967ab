/*
 * Computes a screen y position from the window's visible display frame and the content view's top.
 * It uses the window given to the constructor or, failing that, the context's activity window.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Window;

public final class WindowHeightHelper {

	private Context context = null;
	private Window window = null;
	
	public WindowHeightHelper(Context context) {
		this.context = context;
	}
	
	public WindowHeightHelper(Context context, Window window) {
		this.context = context;
		this.window = window;
	}
	
	/**
	 * Returns the top of the content view, never above the top of the visible display frame.
	 */
	public final int getVisibleContentTop() {
		Rect frame = new Rect();
		if(null==this.window) {
			// Without a window, the context must be an Activity, or the cast throws
			// ClassCastException.
			this.window = ((Activity) this.context).getWindow();
		}
		
		this.window.getDecorView().getWindowVisibleDisplayFrame(frame);
		
		int contentTop = this.window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		int applicationTop = frame.top;
		
		// The result is the larger of frame.top and the content top. Frame top 63 with content top
		// 0 gives -63, clamped to 0, so 63 is returned. Content top 100 gives 37 and a result of
		// 100.
		int heightDifference = contentTop - applicationTop;
		
		if(heightDifference < 0) {
			heightDifference = 0;
		}
		int frameTop = frame.top + heightDifference;
		return frameTop;
	}
}
