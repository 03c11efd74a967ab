/*
 * Activity that keeps a static result callback and request code, set together through
 * setFinishCallback, and turns off window transition animations when it pauses and resumes.
 */
package com.dream.magic.fido.authenticator;

import android.app.Activity;
import android.content.Intent;

public class ResultActivity extends Activity 
{
	public interface ResultCallback
	{		
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Static, so one registration is shared across the process and each new call replaces the
	 * previous one.
	 */
	public static ResultCallback finishCallback = null;
	public static int requestCode = 0;

	public static void setFinishCallback(int requestCode , ResultCallback callback)
	{
		ResultActivity.requestCode = requestCode;
		ResultActivity.finishCallback = callback;
	}	
	
	@Override
    public void onPause()
	{
		// Passing zero for both resource ids disables the enter and exit animations.
		overridePendingTransition(0, 0);	
    	super.onPause();
    }
    
	@Override
    public void onResume()
	{
		overridePendingTransition(0, 0);
    	super.onResume();
    }
}
