/*
 * Lets an Android Unity game check whether other apps are installed, launch them, and pass them
 * data, and read that data back when it was itself launched this way. A launch adds two int extras
 * whose keys are the target's package name plus a suffix, so the receiving app finds them under
 * its own package name. getSourceGameID and getTargetSceneID default to -1 and 0, and
 * resetOpennedFromPortal writes those defaults back. Every launch goes through startActivity,
 * which returns false instead of throwing.
 */
package com.prisania.applinker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AppLinker {
	/**
	 * Appended to a package name to form an extra key, e.g. "com.x.y" gives "com.x.y.usedPortal".
	 */
	private static String UsedPortalString = ".usedPortal";
	private static String TargetSceneIDString = ".targetSceneID";
	
	public static boolean isAppInstalled(String appPackage) {
		boolean installed  = false;
	    PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
	    try{
	    	// An absent package throws NameNotFoundException here, so installed stays false.
	    	packageManager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
	        installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e){
	    	// We simply do nothing, as this notifies that the app is not installed 
	    }
	    catch (Exception e){
	        Log.e("Exception", "Could not verify if app " + appPackage + " is installed.");
	    }
	    return installed;
	}

	// Attempt to open another application
	public static boolean tryOpenApp(String appPackage, int anSourcePortalID, int anTargetSceneID) {
	    PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
	    // Null when the package is absent or has no launcher activity, so the extras are skipped
	    // and startActivity returns false.
	    Intent intent = packageManager.getLaunchIntentForPackage(appPackage);
	    
	    // Notify the app which portal was used and where it should go
	    if (intent != null){
	    	intent.putExtra(appPackage+UsedPortalString, anSourcePortalID);
	    	intent.putExtra(appPackage+TargetSceneIDString, anTargetSceneID);
	    }
	    
	    return startActivity(intent);
	}
	
	public static int getSourceGameID(){
		Intent intent = UnityPlayer.currentActivity.getIntent();
		String thisApp = UnityPlayer.currentActivity.getPackageName();
		
		// -1 means the app was not opened through a portal.
		return intent.getIntExtra(thisApp+UsedPortalString, -1);
	}
	
	public static int getTargetSceneID(){
		Intent intent = UnityPlayer.currentActivity.getIntent();
		String thisApp = UnityPlayer.currentActivity.getPackageName();
		
		return intent.getIntExtra(thisApp+TargetSceneIDString, 0);
	}
	
	public static void resetOpennedFromPortal(){
		Intent intent = UnityPlayer.currentActivity.getIntent();
		String thisApp = UnityPlayer.currentActivity.getPackageName();
		
		// Writes the getters' defaults into the held intent so later reads see a normal start.
		intent.putExtra(thisApp+UsedPortalString, -1);
		intent.putExtra(thisApp+TargetSceneIDString, 0);
	}
	
	public static void openGooglePlayStore(String appPackage){
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id="+appPackage));
	    startActivity(intent);
	}
	
	public static void openAmazonStore(String appPackage) {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+appPackage));
	    startActivity(intent);
	}
	
	// Helper function for starting apps
	private static boolean startActivity(Intent anIntent){
		boolean bStarted = false;
	    if (anIntent != null){
	    	// Opens the target in its own task rather than on top of the game's.
	    	anIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    	try{
	    		UnityPlayer.currentActivity.startActivity(anIntent);
	    		bStarted = true;
	    	}
	    	catch (ActivityNotFoundException e){
	    		// No app on the device handles this intent, such as a store link without the store.
	    	}
	    }
	    return bStarted;
	}
}
