/*
 * Collects the class names of broadcast receivers that answer a set of actions, using the Context
 * the constructor stores in a static field, so an instance must be built before getReceivers is
 * called. Each action is rewritten by QuaviFenUtils and then queried through PackageManager. Names
 * are gathered in first-seen order, with no duplicates.
 */
package m.client.push.library;

import app.quavifen.QuaviFenUtils;


import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AndroidXMLDecompress {
	
	public static Context mContext;
	
	public AndroidXMLDecompress(Context context) {
		mContext = context;
	}
	
	public List<String> getReceivers(String[] pActions) {
		final PackageManager mPackageManager = mContext.getPackageManager();
		final ArrayList<String> mRxs = new ArrayList<String>();
		
		for ( String aAction : pActions ) {
			StringBuilder sb = new StringBuilder();
			// Each action is rewritten by QuaviFenUtils before it is queried.
			aAction = QuaviFenUtils.appendPackageName(mContext, sb, aAction);
			
			Intent mIntent = new Intent(aAction);
			List<ResolveInfo> mResolveInfoList = mPackageManager.queryBroadcastReceivers(mIntent, 0);
			
			Iterator<ResolveInfo> itr = mResolveInfoList.iterator();
			while( itr.hasNext() ) {
				ResolveInfo aResolveInfo = itr.next();
				ActivityInfo currentActivityInfo = aResolveInfo.activityInfo;
				
				// A receiver matched by several actions is listed once, and entries with no
				// activityInfo are skipped.
				if (currentActivityInfo != null && !mRxs.contains(currentActivityInfo.name) ) {
					mRxs.add(currentActivityInfo.name);
				}
			}
		}
		
		return mRxs;
	}
	
}
