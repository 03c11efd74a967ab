/*
 * Finds an installed FIDO UAF client and launches operations through UAFClient. findFidoClient
 * queries activities for the FIDO_OPERATION intent and keeps the first whose package suits
 * clientType and passes the permission check. startOperation targets that resolved package when
 * clientType % 1000 == 0, and this app's own UAFClientActivity otherwise. For external clients,
 * findFidoClient must therefore run on the same instance before startOperation. The chosen package
 * is kept in the static lastPackageName, and the built intent in lastIntent.
 */
package com.dream.magic.fido.rpsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dream.magic.fido.client.process.UAFClient;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.lib_fingerauth.util.CommonUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class FidoClientLauncher
{
  private final String DREAM_PACKAGE = "com.dream.magic.fido.client";
  private final String SAMSUNG_PACKAGE = "com.sec.android.fido.uaf.client";
  private final String CRUCIALSOFT_PACKAGE = "com.crucialsoft.fido.client";
  /**
   * Static, so it holds the package from the most recent startOperation across all instances.
   */
  private static String lastPackageName = null;
  private Intent lastIntent = null;
  private String resolvedPackage = null;
  private String resolvedActivity = null;

  private Context context = null;
  private int discoverKey = 0;

  private int clientType = 1001;
  private UAFClient.UAFClientFinishCallback finishCallback = null;
  
  public FidoClientLauncher(Context context, int clientType)
  {
    this.context = context;
    this.clientType = clientType;
    this.discoverKey = 0;
  }
  
  public FidoClientLauncher(Context context, int discoverKey, int clientType)
  {
    this.context = context;
    this.clientType = clientType;
    this.discoverKey = discoverKey;
  }
  
  private boolean hasFidoPermission(String packageName) throws PackageManager.NameNotFoundException{
      // From API level 21 the check always passes. Below that, the package must request the FIDO
      // client permission.
      if(CommonUtil.getAPIVersion() >= 21) return true;

    boolean hasFidoPermission = false;
    
    PackageManager pm = this.context.getPackageManager();
    PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
    String[] permissions = packInfo.requestedPermissions;
    for (String permission : permissions) {
      if (permission.matches("org.fidoalliance.uaf.permissions.FIDO_CLIENT")) {
        hasFidoPermission = true;
        break;
      }
    }
    return hasFidoPermission;
  }

	public static String getLastPackageName() {
		return lastPackageName;
	}

public final void startOperation(String type, String message, String channelBinding, int requestCode, String exclusiveData, UAFClient.UAFClientFinishCallback finish)
    throws RPException
  {
    String packageName = null;
    String activityName = null;

    Intent intent = null;

    // The external path reads resolvedPackage and resolvedActivity, which only findFidoClient
    // sets.
    if (clientType % 1000 == 0) {
		packageName = this.resolvedPackage;
	    activityName = this.resolvedActivity;
	    intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
	    intent.addCategory("android.intent.category.DEFAULT");
	    intent.setType("application/fido.uaf_client+json");
    } else {
		intent = new Intent();
		packageName = context.getPackageName();
		lastPackageName = context.getPackageName(); 
    	activityName = "com.dream.magic.fido.client.process.UAFClientActivity";

    }

	ComponentName identifier = new ComponentName(packageName, activityName);
	lastPackageName = packageName;
    intent.setComponent(identifier);
    intent.putExtra("UAFIntentType", type);
    // Each type adds its own extras, and a missing required argument throws RPException before
    // anything is launched. Any other type gets only UAFIntentType and divideAuthStep.
    if (type.equals("DISCOVER"))
    {
      	intent.putExtra("MagicDiscoverKey", discoverKey);
    }
    else if (type.equals("CHECK_POLICY"))
    {
      if (message == null) {
        throw new RPException("message is requried attribute");
      }
      intent.putExtra("message", message);
      intent.putExtra("origin", (String)null);
    }
    else if (type.equals("UAF_OPERATION"))
    {
      if (message == null) {
        throw new RPException("message is requried attribute");
      }
      DebugLog.debug("f", "[Intent Type]msg : " + message);
      intent.putExtra("message", message);

      if (channelBinding == null) {
        throw new RPException("channelbinding is requried attribute");
      }
      DebugLog.debug("f", "[Intent Type]cha : " + channelBinding);
      intent.putExtra("channelBindings", channelBinding);
		
      if(exclusiveData != null){
          DebugLog.debug("f", "[Intent Type]ExclusiveData : " + exclusiveData);
          intent.putExtra("kexclusiveData", exclusiveData);
      }
    }
    else if (type.equals("UAF_OPERATION_COMPLETION_STATUS"))
    {
      if (message == null) {
        throw new RPException("message is requried attribute");
      }
      DebugLog.debug("f", "msg : " + message);
      intent.putExtra("message", message);
      intent.putExtra("responseCode", (Serializable)null);
    }
	// Added for every type, so the client always receives the current flag value.
	intent.putExtra("divideAuthStep", divideAuthStep);
    this.lastIntent = intent;

    DebugLog.debug("f", "Package : " + packageName + "/ ActivityName : " + activityName);
	   UAFClient uafClient = new UAFClient(this.context);
	   // Registers the finish callback under requestCode before starting, so the result can be
	   // routed back to it.
	   uafClient.setUAFClientCallback(requestCode, finish);
	   uafClient.startUAFClient(intent);
  }
  
  private boolean divideAuthStep = false;
  public final void setDivideAuthStep(boolean flag) {
	  this.divideAuthStep = flag;
  }

  public final boolean findFidoClient()
    throws PackageManager.NameNotFoundException
  {
    boolean isFound = false;

    Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.setType("application/fido.uaf_client+json");
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> RI =
      pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
    // A null query result counts as found, even though resolvedPackage and resolvedActivity stay
    // unset.
    if (RI == null) return true;
    Iterator<ResolveInfo> itr = RI.iterator();

    while (itr.hasNext())
    {
      ResolveInfo ri = (ResolveInfo)itr.next();
      this.resolvedPackage = ri.activityInfo.packageName;
      // clientType 1000 accepts either of the two external packages and 2000 accepts only the
      // first. Any other type accepts only the DREAM_PACKAGE value. For example, clientType 1001
      // with only an external client installed finds nothing.
      if (((this.clientType == 1000) && ((this.resolvedPackage.equalsIgnoreCase("com.sec.android.fido.uaf.client")) || (this.resolvedPackage.equalsIgnoreCase("com.crucialsoft.fido.client")))) || ((this.clientType == 2000) && (this.resolvedPackage.equalsIgnoreCase("com.sec.android.fido.uaf.client"))) || ((this.clientType != 1000) && (this.clientType != 2000) && this.resolvedPackage.equalsIgnoreCase("com.dream.magic.fido.client")))
      {
        if (hasFidoPermission(this.resolvedPackage)) {
          this.resolvedActivity = ri.activityInfo.name;
          break;
        }
      }

      // Reached for every entry that does not qualify. Clearing both fields keeps a rejected
      // package from being reported once the loop ends.
      this.resolvedActivity = null;
      this.resolvedPackage = null;
    }

    // Both fields are non-null only after the break.
    if ((this.resolvedActivity != null) && (this.resolvedPackage != null)) {
      isFound = true;
    }
    return isFound;
  }

  public final Intent getIntent() {
    return this.lastIntent;
  }
}
