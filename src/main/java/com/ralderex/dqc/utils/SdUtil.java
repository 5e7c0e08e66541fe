/*
 * Static checks on external storage: whether it is mounted, and how much free space it has in
 * whole megabytes.
 */
package com.ralderex.dqc.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * sdcard工具类
 * 
 */
public class SdUtil {
	/**
	 * 判断SDCard是否存在
	 */
	public static boolean ExitSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SDCard的剩余空间
	 */
	public static long getSdFreeSize() {
		// 取得SDCard文件路径
		File path = Environment.getExternalStorageDirectory();
		// Integer division truncates, e.g. 1,572,864,000 bytes gives 1500, and anything under 1 MB
		// gives 0.
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		@SuppressWarnings("deprecation")
		long blocSize = stat.getBlockSize();
		// 空闲的数据块的数量
		@SuppressWarnings("deprecation")
		long availaBlock = stat.getAvailableBlocks();
		// 返回SDCard空闲大小
		return (availaBlock * blocSize) / 1024 / 1024; // 单位MB
	}
}
