/*
 * Static helpers for copying bundled assets into the engine's writable path, reading the
 * clipboard, opening a URL or the wireless settings, and reporting free external storage. They
 * also relay audio recording and playback to Media, and analytics calls to AdX, AppsFlyer and the
 * Facebook event logger. Most relayed calls are posted through runOnJavaMainThread of the static
 * DivineComedyMain instance and are skipped when that instance is null. Posted work runs later, so
 * those methods return before it has happened. Files are written either under
 * HLHelper.getWritablePath() or at the root of external storage.
 */
package com.belrevex.divinecomedy;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.AdX.tag.AdXConnect;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.belrevex.engine.HLGLSurfaceView;
import com.belrevex.engine.HLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainJniHelper {
	
	/**
	 * Written by the UI-thread runnable in getClipboardText and read on the calling thread; it
	 * keeps its last value between calls.
	 */
	private static String clipboardText = "";
	/**
	 * Returns a constant string literal, so the result changes only when this code changes; the
	 * println just traces the call.
	 */
	public static String getDBVersion()
	{
		System.out.println("getDBVersion");
		return "2.7.451";
	}
	
	/**
	 * Copies the asset dbfileNm to the same name under HLHelper.getWritablePath() in 8192-byte
	 * chunks, replacing any existing file. The output is opened before the asset, so a missing
	 * asset still leaves an empty file at the target. Errors are printed and both streams are
	 * closed.
	 */
	public static void copyDBFile(String dbfileNm)
	{
		FileOutputStream fos = null;
		InputStream is = null;
        try {

	    	fos = new FileOutputStream(HLHelper.getWritablePath()+dbfileNm);
			is = DivineComedyMain.getContext().getAssets().open(dbfileNm);
			byte[] buffer = new byte[8192];
			int len;
		
			// read returns -1 at the end of the asset; only the first len bytes of each read are
			// written, so a short final chunk adds no extra bytes.
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		
			is.close();
			fos.flush();
			fos.close();		
	
        }catch(Exception e){
                e.printStackTrace();
                try {
                	if (is != null) is.close();
                	if (fos != null) fos.close();
                } catch (IOException e2) {}
        }
	}
	
	/**
	 * The clipboard is read on the UI thread while this thread waits 500 ms, then returns whatever
	 * clipboardText holds. If the UI thread has not run yet, the text from an earlier call, or "", comes
	 * back. An empty clipboard leaves clipboardText unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String getClipboardText()
	{
		System.out.println("getClipboardText");
		// The read runs on the UI thread, and the text comes back only through the static
		// clipboardText field.
		DivineComedyMain.DivineComedyMainobj.runOnUiThread(new Runnable(){
	        @Override
	        public void run() {
				ClipboardManager cm = (ClipboardManager)DivineComedyMain.DivineComedyMainobj.getSystemService(Context.CLIPBOARD_SERVICE);
				if(cm != null){
					ClipData cd = cm.getPrimaryClip();
					
					if(cd != null && cd.getItemCount() > 0){
						ClipData.Item item = cd.getItemAt(0);
						
						if(item != null && item.getText() != null){
							clipboardText = item.getText().toString();
						}
					}
				}
	        }
	    });
		
		// give the UI thread time to read the clipboard
		try 
		{
			Thread.sleep(500);
		} 
		catch (InterruptedException e) 
		{
			// An interrupt ends the wait early, and whatever clipboardText holds at that moment is
			// returned.
			e.printStackTrace();
		}
		
		return clipboardText;
	}
	
	/**
	 * Returns the first line of the asset sLanguageF; an asset whose first line is v3 gives "v3".
	 * An empty asset gives null from readLine, and a missing asset gives "" because ret keeps its
	 * initial value.
	 */
	public static String getLanguageVersion(String sLanguageF)
	{
		String ret = "";
		InputStream is = null;
        try {

			is = DivineComedyMain.getContext().getAssets().open(sLanguageF);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);
			ret = bufReader.readLine();
        }catch(Exception e){
                e.printStackTrace();
        }finally{
                try {
                	if (is != null) is.close();
                } catch (IOException e2) {}
        }
		return ret;
	}
	
	/**
	 * Same copy as copyDBFile, for a language asset: the asset is written under its own name in
	 * HLHelper.getWritablePath().
	 */
	public static void copyLanguage(String sLanguageF)
	{
		FileOutputStream fos = null;
		InputStream is = null;
        try {

	    	fos = new FileOutputStream(HLHelper.getWritablePath()+sLanguageF);
			is = DivineComedyMain.getContext().getAssets().open(sLanguageF);
			byte[] buffer = new byte[8192];
			int len;
		
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		
			is.close();
			fos.flush();
			fos.close();		
	
        }catch(Exception e){
                e.printStackTrace();
                try {
                	if (is != null) is.close();
                	if (fos != null) fos.close();
                } catch (IOException e2) {}
        }
	}
	
	/**
	 * Hands the parsed URL to whichever app handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if no app does.
	 */
	public static void jOpenUrl(String sUrl)
	{
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
		DivineComedyMain.getContext().startActivity(it);
	}
	
	public static void openAndroidSettingWifi()
	{
		Intent it = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		DivineComedyMain.getContext().startActivity(it);
		
	}
	
	public static String getModel()
	{
		return Build.MODEL;
	}
	
	/**
	 * Returns 1 as soon as the start is posted, whether or not the instance exists or recording
	 * succeeds.
	 */
	private static int startRecordAndFile()
	{
		if (DivineComedyMain.DivineComedyMainobj != null) {
			DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
				public void run() {
					Media.getInstance().startRecordAndFile();
				}
			});
		}
		return 1;
	}
	/**
	 * Unlike the other Media calls here, this one runs on the calling thread and is not posted.
	 */
	private static int getMaxAmplitude(){
		return Media.getInstance().getMaxAmplitude();
	}
	private static void startPlayer(){
		if (DivineComedyMain.DivineComedyMainobj != null) {
			DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
				public void run() {
					Media.getInstance().startPlaying();
				}
			});
		}
	}
	private static void stopPlayer(){
		if (DivineComedyMain.DivineComedyMainobj != null) {
			DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
				public void run() {
					Media.getInstance().stopPlaying();
				}
			});
		}
	}
	private static void stopRecordAndFile(){
		if (DivineComedyMain.DivineComedyMainobj != null) {
			DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
				public void run() {
					Media.getInstance().stopRecordAndFile();
				}
			});
		}
	}
	private static String getAMRFilePath(){
		return Media.getAMRFilePath();
	}
	
	public static native void setMaxAmplitude(int amplitude);
	public static native void resumeBackground();
	
	/**
	 * Always returns null; the AdX call is only posted, and its outcome is not returned here.
	 */
	private static String getAdXReferral()
	{
		if (DivineComedyMain.DivineComedyMainobj != null) {
			DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
				public void run() {
					AdXConnect.getAdXReferral(DivineComedyMain.DivineComedyMainobj, 0);
				}
			});
		}
		
		return null;
	}
	
	/**
	 * Reports the free space of primary external storage as a number and a unit, both built by
	 * fileSize.
	 */
	public static String[] getExternCardFreeSize()
	{
		String [] available = null;
		String sta = Environment.getExternalStorageState();
		// For any other state the result is null.
		if (sta.equals(Environment.MEDIA_MOUNTED) || sta.equals(Environment.MEDIA_SHARED)) {
			File path = Environment.getExternalStorageDirectory(); 
			available = fileSize(path.getFreeSpace()); 
		}
		
		return available;
	}
	/**
	 * Divides by 1024 at most twice, so MB is the largest unit: 5242880 gives "5.0" and "MB", 2048
	 * gives "2.0" and "KB", 500 gives "500.0" with an empty unit, and 2147483648 gives "2048.0"
	 * and "MB". The byte count is taken as a float.
	 */
	public static String [] fileSize( float size ) { 
	    String str = "";
	    if (size >= 1024) { 
	        str = "KB"; 
	        size /=  1024; 
	        if (size >= 1024) { 
	            str = "MB"; 
	            size /= 1024;
	         } 
	    } 
	    
	    String result[] = new String[2]; 
	    result[0] = String.valueOf(size); 
	    result[1] = str; 
	    return result;         
	} 
	
	/**
	 * Deletes, recursively, a folder at the external storage root named after this app's package
	 * name.
	 */
	public static void deleteOldRecourceFolder( Context context)
	{
		String oldPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getApplicationInfo().packageName + File.separator; 
		File oldFile = new File( oldPath );
		deleteFile( oldFile );
	}

	/**
	 * Depth-first: every child is deleted before its directory, because File.delete removes a
	 * directory only when it is empty. A missing path just prints a message.
	 */
	public static void deleteFile(File file)
	{ 
	if(file.exists()==false)
	{ System.out.println("所删除的文件不存在！"+'\n'); } 
	else 
	{ if(file.isFile()) 
	{ file.delete(); 
	} 
	else if(file.isDirectory())
	{ File files[] = file.listFiles();
	for(int i=0;i<files.length;i++)
	{ 
	    deleteFile(files[i]); 
	}
	} 
	file.delete(); 
	} 
	}
	
	/**
	 * True when a file named pay_flag.txt exists at the external storage root; its content is
	 * never read.
	 */
	public static boolean hasPayFlag()
	{
		String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pay_flag.txt"; 
		File flag_file = new File(sd_path);
		return flag_file.exists();
	}
	/**
	 * Writes the static field on HLGLSurfaceView directly, on the calling thread.
	 */
	public static void setMultiTouchEnabled(boolean enabled)
	{
		HLGLSurfaceView.mMultiTouchEnabled = enabled;
	}

	/**
	 * Sets the key and then sends tracking inside one runnable, so the key is set before the send.
	 */
	public static void SEAFacebookIosBI_Port(){
		if (DivineComedyMain.DivineComedyMainobj != null) {
			DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
				public void run() {
					AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
					AppsFlyerLib.sendTracking(DivineComedyMain.DivineComedyMainobj.getApplicationContext());
				}
			});
		}
	}
	
	/**
	 * Sends a named event with a single value; this overload does not set the key itself.
	 */
	public static void SEAFacebookIosBI_Port(final String key,final String value){
		if (DivineComedyMain.DivineComedyMainobj != null) {
			DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
				public void run() {
					AppsFlyerLib.sendTrackingWithEvent(DivineComedyMain.DivineComedyMainobj.getApplicationContext(), key, value);
				}
			});
		}
	}
	
	/**
	 * The Facebook event methods read uiHelper's logger each time they run on the main thread;
	 * here the level is sent as a string, so level 7 gives fb_level "7".
	 */
	public static void  SEA_FBAppEventNameAchievedLevel(final int level){
			if (DivineComedyMain.DivineComedyMainobj != null) {
				DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
					public void run() {
						AppEventsLogger logger = DivineComedyMain.DivineComedyMainobj.uiHelper.getAppEventsLogger();
						Bundle parameters = new Bundle();
						parameters.putString("fb_level", String.valueOf(level));
						logger.logEvent("fb_mobile_level_achieved", parameters);
					}
				});
			}
	}
	
	public static void  SEA_FBAppEventNameActivatedApp(){
			if (DivineComedyMain.DivineComedyMainobj != null) {
				DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
					public void run() {
						AppEventsLogger logger = DivineComedyMain.DivineComedyMainobj.uiHelper.getAppEventsLogger();
						logger.logEvent("fb_mobile_activate_app");
					}
				});
			}
	}
	
	public static void  SEA_FBAppEventNameCompletedRegistration(final String RegistrationMethod){
			if (DivineComedyMain.DivineComedyMainobj != null) {
				DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
					public void run() {
						AppEventsLogger logger = DivineComedyMain.DivineComedyMainobj.uiHelper.getAppEventsLogger();
						Bundle parameters = new Bundle();

						parameters.putString("fb_registration_method", RegistrationMethod);
						logger.logEvent("fb_mobile_complete_registration", parameters);
					}
				});
			}
	}
	
	/**
	 * Completed is sent as an int, 1 for true and 0 for false.
	 */
	public static void  SEA_FBAppEventNameCompletedTutorial(final boolean Completed ,final String ContentID){
			if (DivineComedyMain.DivineComedyMainobj != null) {
				DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
					public void run() {
						AppEventsLogger logger = DivineComedyMain.DivineComedyMainobj.uiHelper.getAppEventsLogger();
						Bundle parameters = new Bundle();

						parameters.putInt("fb_success", Completed ?1:0);
						
						parameters.putString("fb_content_id", ContentID);
						logger.logEvent("fb_mobile_tutorial_completion", parameters);
					}
				});
			}
	}
	
	
	/**
	 * The bundle carries item count, content type, content id and currency; no amount is passed to
	 * logEvent.
	 */
	public static void  SEA_FBAppEventNamePurchased(final int NumItems ,final String ContentType,final String ContentID, final String Currency ){
			if (DivineComedyMain.DivineComedyMainobj != null) {
				DivineComedyMain.DivineComedyMainobj.runOnJavaMainThread(new Runnable() {
					public void run() {
						AppEventsLogger logger = DivineComedyMain.DivineComedyMainobj.uiHelper.getAppEventsLogger();
						Bundle parameters = new Bundle();
						parameters.putInt("fb_num_items", NumItems);
						
							parameters.putString("fb_content_type", ContentType);
							
							parameters.putString("fb_content_id",ContentID);
							
							parameters.putString("fb_currency", Currency);
							
						logger.logEvent("fb_mobile_purchase", parameters);
					}
				});
			}
	}
	
}
