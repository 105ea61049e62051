/*
 * Startup screen that prepares game data on external storage before launching DivineComedyMain.
 * onCreate checks that storage is mounted, builds the progress dialog and the package data folder,
 * then starts copy_resource on a worker thread. The worker may move the old data folder into the
 * app's external files folder once, recording success in preferences, and then copies font,
 * database and BGM assets there. It talks to the UI thread only through handler message codes for
 * progress, dialog, warning, error and done. Code 1000 closes the dialog and starts the main
 * activity. Fields cur, total and copy_error are shared by the worker and its helpers.
 */
package com.belrevex.divinecomedy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrevex.shenqusea.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

public class DivineComedyLogin extends Activity
{
	private LinearLayout main_linear_view;
	private VideoView videoView;
	/**
	 * Static reference to the latest instance, set in onCreate; the 4000 toast reads strings
	 * through it and both download methods pass it on.
	 */
	public static DivineComedyLogin myContext = null;
	
	public  static boolean isSandbox=false;
	public String sd_path = "";
	/**
	 * total is filled by getFolderNum before copyFolder runs, and cur counts copied files; both
	 * are doubles, so cur/total does not truncate to zero.
	 */
	int currpoint = 0;
	private double total = 0;
	private double cur = 0;
	/**
	 * Set by copyFolder when any file fails to copy, so the migration is neither marked complete
	 * nor followed by deleting the old folder.
	 */
	private boolean copy_error = false;
	ProgressDialog dialog = null;
	/**
	 * Message code for a missing external files folder; the handler answers with a dialog that
	 * ends the process.
	 */
	private final int SYS_ERROR_CODE=105;
	
	public String sPackageName;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		myContext = this;
		
		setContentView(R.layout.divinecomedy_login);
		main_linear_view = (LinearLayout) findViewById(R.id.main_linear_view);
		// Called directly so the dialog field is set at once. When message 3000 later calls
		// showDialog(0), Activity calls onCreateDialog on first use, and the field then holds the
		// instance actually shown.
		onCreateDialog(0) ;
		getString(R.string.facebook_app_id);

		// 检查sd卡可用性
		String sd_status = Environment.getExternalStorageState();
		if( sd_status.equals( Environment.MEDIA_MOUNTED ) )
		{
			// Only a warning here; the same threshold decides in copy_resource whether the old
			// folder is deleted or moved.
			if (ZipUtil.getAvailaleSize() < 800) {
				Toast.makeText(myContext, myContext.getString(R.string.tc_login_tip09), Toast.LENGTH_SHORT).show();
			}
			// 获取包名
			sPackageName = this.getApplicationInfo().packageName;

			String sFileDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + sPackageName + File.separator + "data" + File.separator;
			System.out.println( "sFileDirectory==" + sFileDirectory );
			File f = new File(sFileDirectory);
			// Created here so the folder exists before copy_resource checks it; sd_path below is
			// built to the same path.
			if (!f.exists()) {
				f.mkdirs();
			}

			sd_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getApplicationInfo().packageName
					+File.separator+"data"+File.separator;
			
			copy_resource();
		}// sd状态
		else
		{
			// Without mounted storage nothing is copied, and the only way out is the button, which
			// closes the screen.
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( getString(R.string.tc_login_tip01));
			builder.setTitle( getString(R.string.tc_login_tip02) );
			builder.setPositiveButton( getString(R.string.tc_login_tip03), new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int which )
				{
					dialog.dismiss();
					finish();
				}
			} );
			builder.create().show();
		}// else
	}// onCreate

	/**
	 * Builds a horizontal 0..100 progress bar. id is ignored, so every id gets the same dialog,
	 * which ignores outside touches but can be cancelled with Back.
	 */
	@Override   
	protected Dialog onCreateDialog(int id) {   
	       dialog = new ProgressDialog(DivineComedyLogin.this);   
	       dialog.setTitle(R.string.tc_login_tip02);   
	       dialog.setMessage(getString(R.string.loading_msg));   
	       dialog.setIndeterminate(false);   
	       dialog.setCanceledOnTouchOutside(false);
	       dialog.setMax(100);  
	       dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   
	       dialog.setCancelable(true);   
	       dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);  
	       return dialog;   
	}   
	/**
	 * path must end with a separator. Only existence is checked, so a file already present,
	 * whatever its size, is never rewritten; errors are printed and swallowed, and a partial copy
	 * is deleted so that the next start copies it again.
	 */
	private void copy_resource_to_sd(String path,String fileName)
	{
		// 复制asset中文件到sd卡
		File file = new File(path+fileName);
		boolean exists = file.exists();
		FileOutputStream fos = null;
		InputStream is = null;

		try
		{
			if( !exists )
			{
				fos = new FileOutputStream(file);
				is = getAssets().open(fileName);
				byte[] buffer = new byte[ 20480 ];
				int len;
				while( ( len = is.read( buffer ) ) != -1 )
				{
					fos.write( buffer, 0, len );
				}

				// On this path the streams are closed in order; on failure the catch closes them
				// and deletes the partial file.
				is.close();
				fos.flush();
				fos.close();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			try
			{
				if( is != null ) is.close();
				if( fos != null ) fos.close();
			}
			catch( IOException e2 ) {}
			file.delete();
		}
	}

	//查找文件夹中 文件总数
	public long getFolderNum(String path_des) {
		// Counts regular files under path_des recursively, not folders; a missing path gives 0. If
		// path_des is a plain file, list() returns null and the resulting exception is caught, so
		// the result is 0. An exception part way through returns the count so far.
		long count =0;
		try 
		{
	        File file_des = new File(path_des); 
	        if (!file_des.exists()) 
	        {
	        	return 0;
	        }
	        
            File temp = null;   
            String[] file = file_des.list();   
            int leng =file.length;
            for (int i = 0; i < leng; i++) 
            {   
                // Adds a separator only when path_des lacks one, since recursive calls pass
                // getAbsolutePath() without a trailing one.
                if (path_des.endsWith(File.separator)) 
                {   
                    temp = new File(path_des + file[i]);   
                }
                else 
                {   
                    temp = new File(path_des + File.separator + file[i]);   
                }   
                
                if (temp.isFile()) 
                {   
                    count +=1;
                }   
        	 	else if (temp.isDirectory()) 
                {
                	count+=getFolderNum(temp.getAbsolutePath());
                }
            }
		}
		catch(Exception e)
		{
			System.out.println("复制整个文件夹内容操作出错");   
            e.printStackTrace();
        }
		return count;
	}
	
	/**
	 * Mirrors oldPath into newPath recursively, creating target folders. An exception ends the
	 * loop only at the level where it is thrown and sets copy_error; the caller's level carries on
	 * with its next entry.
	 */
	public void copyFolder(String oldPath, String newPath) 
	{
		FileInputStream input = null;
		FileOutputStream output = null;
		try
		{
	        File file_old = new File(oldPath); 
	        if (!file_old.exists()) 
	        {
	        	return;
	        }
	        // Target folders are created level by level as the recursion descends.
	        File file_new = new File(newPath); 
            if (!file_new.exists()) 
            {
            	file_new.mkdirs(); 
            }
	       
	       	
            File temp = null;   
            String[] file = file_old.list();   
            for (int i = 0; i < file.length; i++) 
            {   
                if (oldPath.endsWith(File.separator)) 
                {   
                    temp = new File(oldPath + file[i]);   
                }
                else 
                {   
                    temp = new File(oldPath + File.separator + file[i]);   
                }   
                
                if (temp.isFile()) 
                {   
                    input = new FileInputStream(temp);   
                    // A file of the same name already in the target is overwritten.
                    output = new FileOutputStream(newPath + "/" + 
                    temp.getName());   
                    byte[] b = new byte[5120];   
                    int len;
                    while ((len = input.read(b)) != -1) 
                    {   
                        output.write(b, 0, len);   
                    } 
                    // cur is shared across all recursive calls, so the rate covers the whole tree:
                    // with total 250, the 50th file gives (int)(50/250*100) = 20.
                    cur +=1;
                    int rate =(int)( cur/total*100);
                    // A new Message for each file; the handler moves the bar only while the dialog
                    // is showing.
                    Message msg = new Message();
                	msg.what = 2000;
                	msg.obj = rate;
                	handler.sendMessage(msg);
                    output.flush();   
                    output.close();   
                    input.close();
                }   
        	 	else if (temp.isDirectory()) 
                {
        		 	copyFolder(oldPath+ "/"+ file[i], newPath+ "/"+ file[i]);
                }
            }
		}
		catch(Exception e)
		{
			System.out.println("复制整个文件夹内容操作出错");   
            e.printStackTrace();
            copy_error = true;
            try
            {
            	if (input != null) input.close();
            	if (output != null) output.close();
            }
            catch (IOException e2) {}
        }
	}
	
	/**
	 * Runs all copying off the UI thread. Unless the external files folder is unavailable, the
	 * worker ends by sending 1000 so the handler moves on to the main activity.
	 */
	private void copy_resource()
	{
		// 在后台线程中复制资源
		new Thread(new Runnable() {
			public void run() {
				File sd_Path_File = new File(sd_path);
				String new_path;
				
				// Checked again on the worker; if storage is not mounted, the old sd_path location
				// becomes the target instead.
				if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
				{
					//判断如果存储空间不够，直接删除之前版本的资源目录
					if(ZipUtil.getAvailaleSize() < 800)
					{
						if(sd_Path_File.exists())
						{
							// Toast first, then deletion of the old folder. With free space of
							// exactly 800, neither this branch nor the move below runs.
							handler.sendEmptyMessage(4000);
							MainJniHelper.deleteOldRecourceFolder(DivineComedyLogin.this);
						}
					}
					File file_dir = DivineComedyLogin.this.getExternalFilesDir(null);		//获取外部/sdcard/android/data/你的包名/files/文件
					// On null the worker stops without sending 1000, so the error dialog is the
					// only way out.
					if(file_dir == null )
					{
						Log.e("cxl","getExternalFilesDir(null) === " + file_dir);
						handler.sendEmptyMessage(SYS_ERROR_CODE);
						return;
					}
					new_path = file_dir.getAbsolutePath()+ File.separator + "data" + File.separator;	//需要存储的文件目录
					Log.d("cxl","getExternalFilesDir(null) ===" + file_dir.getAbsolutePath());
					if(sd_Path_File.exists() && ZipUtil.getAvailaleSize() > 800 )
					{

						//读取复制状态
						SharedPreferences settings = DivineComedyLogin.this.getSharedPreferences("dc_login",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();

						boolean IsLocalResourceCopyEnd = settings.getBoolean("is_rescouce_copy_end", false);
						// The flag is written only after an error-free copy, so a failed or
						// interrupted move is repeated from scratch on the next start.
						if(!IsLocalResourceCopyEnd)
						{
							File data_file = new File(new_path);
							// Leftovers from an earlier failed run are removed so the copy starts
							// from an empty target.
							if(data_file.exists())
							{
								MainJniHelper.deleteFile(data_file);
							}

							// 3000 shows the progress dialog before counting and copying start.
							handler.sendEmptyMessage(3000);
							// Must be set before copyFolder, which divides by it for each file.
							total =  getFolderNum(sd_path);
							copyFolder(sd_path,new_path);
							// Forces the bar to 100 even if the copy stopped early or the counts
							// differ.
							Message msg = new Message();
							msg.what = 2000;
							msg.obj = 100;
							handler.sendMessage(msg);

							// 复制完成，需要将状态写入本地，以供下次使用
							if(!copy_error)
							{
								editor.putBoolean("is_rescouce_copy_end", true);
								editor.commit();
							}
						}

						//将老版本的资源删除; after a failed copy it stays for the next start
						if(!copy_error)
							MainJniHelper.deleteOldRecourceFolder(DivineComedyLogin.this);
					}
				}
				else
				{
					// Unmounted storage skips the move and targets the old sd_path location
					// directly.
					new_path = sd_path;
				}
				// 复制字体和数据库
				File new_file = new File(new_path);
				if(!new_file.exists())
				{
					// mkdir creates only the last level, so its parent must already exist.
					new_file.mkdir();
				}
				// Each asset is copied only if absent, so an existing font or database file is
				// kept as it is.
				copy_resource_to_sd(new_path,"MSYH.hlf");
				copy_resource_to_sd(new_path,"sq_en.db");
				copy_resource_to_sd(new_path,"sq.db");
				
				File file3 = new File(new_path+"BGM");
				// With the BGM folder absent, none of the five files inside it can exist, so
				// reaching this branch always runs CopyAssets.
				if(!file3.exists())
				{  
				  	System.out.println("文件不存在");   
				  	File file1 = new File(new_path+"BGM/601.mp3");
				  	File file2 = new File(new_path+"BGM/farm.mp3");
				  	File file3_s = new File(new_path+"BGM/BGM000.mp3");
				  	File file4 = new File(new_path+"BGM/boss.mp3");
				  	File file5 = new File(new_path+"BGM/innercity.mp3");
				  	if(!file1.exists() || !file2.exists() || !file3_s.exists() || !file4.exists() || !file5.exists())
				  	{
						CopyAssets("BGM",new_path+"BGM");
						System.out.println("文件拷贝成功");
				  	}
				}
				//接着往下执行
				handler.sendEmptyMessage(1000);
			}
		}).start();
	}

	/**
	 * Copies an asset folder tree to dir, treating names that contain a dot as files and all
	 * others as subfolders to recurse into. Unlike copy_resource_to_sd, existing target files are
	 * deleted and rewritten. A failed listing returns quietly; a failure on one entry is printed
	 * and the loop goes on.
	 */
	private void CopyAssets(String assetDir, String dir)   
	{
	    
	  String[] files;   
	  try { files = this.getResources().getAssets().list(assetDir);   
	  } catch (IOException e1)
	  {
		  return; 
	  }  
	  File mWorkingPath = new File(dir);   
	  if(!mWorkingPath.exists())   
	  {
		  mWorkingPath.mkdirs(); 
	  }
	  for(int i = 0; i < files.length; i++)   
	  {   
		  try  
		  {   
			  String fileName = files[i];   
			  //we make sure file name not contains '.' to be a folder.   
			  if(fileName.contains("."))   
			  {   
		          File outFile = new File(mWorkingPath, fileName);
		          if(outFile.exists())   
		          {outFile.delete();}
		          
		          InputStream in;  
		          // An empty assetDir means the asset root, so the file is opened by its bare
		          // name.
		          if(0 != assetDir.length())
		          {in = this.getAssets().open(assetDir + "/" + fileName); } 
		          else
		          {in = this.getAssets().open(fileName); } 
		          
		          OutputStream out = new FileOutputStream(outFile);    
		          
		          byte[] buf = new byte[1024];    
		          int len;    
		          while((len = in.read(buf)) > 0)
		       	  {out.write(buf, 0, len); } 
		          in.close();
		          out.close();
			  }   
			  // We must have a folder   
			  else  
			  {   
				// Subfolder targets are built as dir + name + "/", with no separator added between
				// dir and name.
				if( 0 == assetDir.length())   
				{ CopyAssets(fileName,dir + fileName + "/"); }   
				else
				{ CopyAssets(assetDir + "/" + fileName,dir + fileName + "/"); }
			  }   
			}   
			catch (Exception e1)
			{	
				e1.printStackTrace(); 
			}   
		}
	}   
	
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		int action = event.getAction();

		// Every action just breaks, so the result equals the default handling.
		switch( action )
		{
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
			break;
		}// switch

		return super.onTouchEvent( event );
	}// onTouchEvent

	private void start_main_activity()
	{
		System.out.println("start_main_activity11");
		Intent intent = new Intent(this, DivineComedyMain.class);
		startActivity(intent);
		
		// 取消该页面，防止程序启动后再按返回键（或者手势）一直返回
		finish();
	}

	@Override
	public void onNewIntent( Intent intent )
	{
		intent.getExtras();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	/**
	 * Plays BGM/movie.mp4 from the old package data folder, not the external files folder used by
	 * copy_resource. The controller is attached but hidden, and playback completion starts the
	 * main activity.
	 */
	private void show_video()
	{
		Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+this.getApplicationInfo().packageName
							+File.separator+"data"+File.separator+"BGM/movie.mp4");
		videoView = new VideoView(this);
		MediaController mc = new MediaController(this);
		mc.setVisibility(View.INVISIBLE); 
		mc.setBackgroundColor(Color.TRANSPARENT);
		videoView.setMediaController(mc);
		//设置视频路径
		videoView.setVideoURI(uri);
		//开始播放视频
		videoView.start();
		videoView.requestFocus();
		main_linear_view.addView(videoView);
		//播放完成回调
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 @Override  
	        public void onCompletion(MediaPlayer mp) { 
				 start_main_activity();
	        } 
		});

	}
	
	/**
	 * The positive button downloads url as the data zip; the negative one finishes the screen and
	 * ends the process with System.exit(0).
	 */
	private void showDialog(final Context mcontext,String titles,String mess,final String url,final int type)
	{  	  
	  Dialog alertDialog = new AlertDialog.Builder(this).   
	      setTitle(titles).   
	      setMessage(mess)
	      .setPositiveButton(getString(R.string.tc_login_tip06), new DialogInterface.OnClickListener() {   
	         @Override   
	         public void onClick(DialogInterface dialog,int which)
	         {
		    	// 点击下载按钮，进入下载进度界面
        		downloadData(url);
	         }   
	      })   
	      .setNegativeButton(getString(R.string.tc_login_tip07), new DialogInterface.OnClickListener() {   
	            @Override   
	            public void onClick(DialogInterface dialog, int which) {   
					DivineComedyLogin.this.finish();
					System.exit(0);
	            }   
	      })
	      .create();
	      alertDialog.show();
	}  
	@Override
	protected void onDestroy()
	{
		System.out.println("login_ondestroy");
		super.onDestroy();
	}
	private void downloadData(final String url)
   {	 
      // The zip goes under the package folder on external storage with mode 0, and downloadAPK
      // uses 1 for the apk; both pass handler and myContext along.
      donwLoadApk.getDownLoader(handler, myContext).showdownLoad(url,Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+sPackageName+File.separator+"divineComedy_data.zip",0);
   }
	
	private void downloadAPK(final String url)
	{
	   donwLoadApk.getDownLoader(handler, myContext).showdownLoad(url,Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+sPackageName+File.separator+"divineComedy.apk",1);
	}
	private Timer timer;
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so messages
	 * sent from the copy thread are handled here on the UI thread.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch(msg.what)
			{
				case 1000:
				{
					if (dialog != null && dialog.isShowing())
				    {
						// Fills the bar before dismissing it, then leaves for the main activity
						// whether or not the dialog was showing.
						dialog.setProgress(100);
				   	 	dialog.dismiss();
				    }
					// 跳转到下一个画面
					start_main_activity();
				}
				break;
				case 0:
				{
					show_video();
				}
				break;
				case 2000:
					if (dialog != null && dialog.isShowing())
				    {
				   	 	 // obj must be an Integer, as the cast shows; copyFolder and copy_resource
				   	 	 // send values from 0 to 100.
				   	 	 dialog.setProgress((Integer) msg.obj);
				    }
					break;
				case 3000:
					// Activity's own showDialog(int), not the private five-argument one; it shows
					// the progress dialog from onCreateDialog.
					showDialog(0);
					break;
				case 4000:
					Toast.makeText(myContext, myContext.getString(R.string.tc_login_tip08), Toast.LENGTH_SHORT).show();
					break;
				case SYS_ERROR_CODE:
				{

					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DivineComedyLogin.this);
					alertBuilder.setMessage(getString(R.string.android_file_os_error));
					alertBuilder.setTitle(getString(R.string.tc_login_tip02));
					alertBuilder.setPositiveButton(getString(R.string.tc_login_tip03),new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// The button closes the screen and then ends the process.
							finish();
							System.exit(0);
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				}
					break;
			}
		}
		
	};
}
