/*
 * All helpers go through UnityPlayer.currentActivity, so a current Unity activity must exist
 * before any of them is called. The three declaration checks share one message pattern: the log
 * tag, Error or Warning according to isFatal, the missing item, an optional function name and a
 * hint about the menu command. The message is always logged at info level and is also shown as a
 * long toast when isFatal. Toasts are posted to the UI thread and are dropped entirely while
 * toastEnabled is false.
 */
package com.evvivan.u3d.plugins.madserve;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Helpers for reading manifest meta-data, checking manifest declarations
 * and showing debugging messages.
 */
public class MAdServeUtils {
	
	 private static final String		LOG_TAG        = "EvviVan-MAdServe-Ad";
	 /**
	  * When false, showToast drops every message, including those from logInfo and fatal checks,
	  * while logging still happens.
	  */
	 static boolean		toastEnabled = true;
		
	 /**
	  * Returns null when the application info, its meta-data bundle or the key is missing, or when
	  * the lookup throws; exceptions are printed and not rethrown. Bundle.getString also yields
	  * null for a key whose value is not a string.
	  */
	 static String getManifestMetaData(String key){
		 	String result = null;
	        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
	        try {
	            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
	            if (applicationInfo != null) {
	            	Bundle metaData = applicationInfo.metaData;
	            	if (metaData != null) {
	            		result = metaData.getString(key);
	            	}
	            }

	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	 }
	 /**
	  * Posts through runOnUiThread so the toast is created on the UI thread, whatever thread calls
	  * this.
	  */
	 private static void showToast(String text, int toastLength) {
		 
			
		if (MAdServeUtils.toastEnabled) {	
			
			UnityPlayer.currentActivity.runOnUiThread(new ToastRunnable(text,toastLength));
			
		}

	}
	 public static boolean checkPermissionDeclared(String permission, boolean isFatal, String functionName) {
		 
		 // Uses checkCallingOrSelfPermission, so the result reflects whether the permission is
		 // granted to this process or its caller, not only whether it is listed.
		 boolean ok = UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		if (!ok) {
			// Example: permission P, isFatal false and functionName init give the tag, then
			// "Warning: Permission "P" is not declared in AndroidManifest.xml, init." followed by
			// the hint sentence.
			String msg = LOG_TAG + " " + (isFatal ? "Error" : "Warning") + ": Permission \"" + permission + "\" is not declared in AndroidManifest.xml";
			if (null != functionName) msg += ", " + functionName + ".";
			else msg += ".";
			msg += " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";
			Log.i(LOG_TAG, msg);
			
			if (isFatal) {
				 showToast(msg,Toast.LENGTH_LONG);
			}
		}
		return ok;

			
	 
	 }
	 /**
	  * Class.forName also initializes the class, so static initializers run on a successful check.
	  * Any Exception counts as absent, but Errors such as ExceptionInInitializerError are not
	  * caught and propagate.
	  */
	 static boolean isClassAvailable(String className) {
		 boolean result;
		 try {
			Class.forName(className);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	 }
	 /**
	  * Only NameNotFoundException is caught, and it marks the activity as undeclared.
	  * ComponentName(Context, String) takes the string as the class name as given, so the name
	  * should be fully qualified.
	  */
	 public static boolean checkActivityDeclared(String activityName, boolean isFatal, String functionName) {

		 	PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		 	boolean ok; 
	        try {
	            packageManager.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, activityName), PackageManager.GET_META_DATA);
	            ok = true;

	        } catch (PackageManager.NameNotFoundException e) {
	        	
	        	String msg = LOG_TAG + " " + (isFatal ? "Error" : "Warning") + ": Activity \"" + activityName + "\" is not declared in AndroidManifest.xml";
	        	if (null != functionName) msg += ", " + functionName + ".";
	    		else msg += ".";
	    		msg += " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";
	    		Log.i(LOG_TAG, msg);
	    		
	    		if (isFatal) {
	    			 showToast(msg,Toast.LENGTH_LONG);
	    		}
	    		
	        	ok = false;
	        }
	        return ok;


	 }
	 /**
	  * Always logs; the toast still depends on toastEnabled.
	  */
	 public static void logInfo(String text){
			Log.i(LOG_TAG, text);
			showToast(text,Toast.LENGTH_LONG);
	 }
	 /**
	  * Follows the same flow as checkActivityDeclared, but looks the name up with getReceiverInfo,
	  * so it must match a receiver entry.
	  */
	 static boolean checkReceiverDeclared(String receiverName, boolean isFatal, String functionName) {

		 	PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		 	boolean ok; 
	        try {
	            packageManager.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, receiverName), PackageManager.GET_META_DATA);
	            ok = true;

	        } catch (PackageManager.NameNotFoundException e) {
	        	
	        	String msg = LOG_TAG + " " + (isFatal ? "Error" : "Warning") + ": Receiver \"" + receiverName + "\" is not declared in AndroidManifest.xml";
	        	if (null != functionName) msg += ", " + functionName + ".";
	    		else msg += ".";
	    		msg += " Did you forget to run \"Patch AndroidManifest\" from EvviVan Unity menu?";
	    		Log.i(LOG_TAG, msg);
	    		
	    		if (isFatal) {
	    			 showToast(msg,Toast.LENGTH_LONG);
	    		}
	    		
	        	ok = false;
	        } 
	        return ok;


	 }
}
