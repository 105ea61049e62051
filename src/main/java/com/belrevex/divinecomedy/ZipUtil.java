/*
 * Reports free external-storage space in whole megabytes, casting to long before the multiply so
 * large block counts don't overflow an int.
 */
package com.belrevex.divinecomedy;

import android.os.Environment;
import android.os.StatFs;

public class ZipUtil
{
	/**
	 * Free space of the external storage in MB.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailaleSize()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024 / 1024;
	}
}
