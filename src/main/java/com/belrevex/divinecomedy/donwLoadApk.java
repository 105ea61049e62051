/*
 * Each call starts its own thread. The thread streams the URL into savePath in 8 KB chunks,
 * creating missing parent folders, and sends progress to the handler as it goes. Any exception is
 * only printed. In that case the handler gets neither the done message nor an install screen, and
 * the progress dialog it was told to show is left as it is.
 */
package com.belrevex.divinecomedy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file on a background thread and reports to the login screen's handler: 3000 shows
 * the progress dialog, 2000 carries the percent; a finished data download (type 0) posts 1000, a
 * finished APK (type 1) is opened for installing.
 */
public class donwLoadApk
{
	private final Handler mHandler;
	private final Context mContext;

	private donwLoadApk(Handler handler, Context context)
	{
		mHandler = handler;
		mContext = context;
	}

	public static donwLoadApk getDownLoader(Handler handler, Context context)
	{
		return new donwLoadApk(handler, context);
	}

	public void showdownLoad(final String url, final String savePath, final int type)
	{
		// Sent from the caller's thread before the worker starts, so the dialog is asked for
		// before any progress message.
		mHandler.sendEmptyMessage(3000);
		new Thread(new Runnable() {
			public void run() {
				try
				{
					URLConnection conn = new URL(url).openConnection();
					// getContentLength gives -1 when no length is known; the check below then
					// sends no progress at all.
					long length = conn.getContentLength();
					File file = new File(savePath);
					file.getParentFile().mkdirs();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long count = 0;
					int len;
					while ((len = is.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len);
						count += len;
						// The percent is computed in long before the cast: 4,000,000 of 8,000,000
						// bytes gives 50, sent as the message's obj.
						if (length > 0)
							mHandler.obtainMessage(2000, (int) (count * 100 / length)).sendToTarget();
					}
					is.close();
					fos.close();
					if (type == 0)
					{
						mHandler.sendEmptyMessage(1000);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						// Starting an activity from a context that may not be an activity needs a
						// new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
}
