package com.ralderex.dqc;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {
	// 缓存文件目录
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/ralderex/BufferFiles/";
}
