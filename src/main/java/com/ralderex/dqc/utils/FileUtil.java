/*
 * Holds file helpers that work on absolute paths: create or replace a file, make directories, copy
 * a stream to disk and measure free space with StatFs. Both isSdAvaliable overloads rely on
 * getAvailaleSize. The static helpers choose a cache directory, preferring external storage, and
 * delete a single file.
 */
package com.ralderex.dqc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.ralderex.dqc.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件的创建、删除、获取路径等的简单工具类
 * 
 * 
 */
public class FileUtil {
	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}

	public FileUtil() {
		// External storage root with a trailing slash; the other methods take full paths and do
		// not prefix it.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		// An existing file is deleted first, so the file returned is always new and empty.
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// path and fileName are joined with nothing between them, so path needs its trailing
			// separator, e.g. "/a/b/" + "c.jpg".
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1; the input stream is not closed here, so
			// the caller still owns it.
			byte buffer[] = new byte[4 * 1024];
			int temp;
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// 写入失败：删除不完整的文件
			if (file != null) {
				// After a failed write the partial file is removed, and null is returned to show
				// the failure.
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 判断是否存在空间是否为大于50MB
	 * 
	 * @return
	 */
	public boolean isSdAvaliable() {
		boolean result = false;
		// Creates the download directory if it is missing, and answers false when it still does
		// not exist afterwards.
		File packDirFile = new File(Constants.DOWNLOAD_PATH);
		if (!packDirFile.exists()) {
			packDirFile.mkdirs();
			// 是否创建成功
			if (!packDirFile.exists()) {
				return result;
			}
		}
		// 1024 * 50 * 1024 = 52,428,800 bytes, and the free space must be strictly greater than
		// that.
		if (getAvailaleSize(Constants.DOWNLOAD_PATH) > 1024 * 50 * 1024) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断SDCard上的空闲空间是否大于指定大小
	 * 
	 * @param reqSize
	 * @return
	 */
	public boolean isSdAvaliable(long reqSize) {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		long avaliable = getAvailaleSize(path.getPath());
		// Measures the external storage root in bytes, and equal space counts as not enough.
		return avaliable > reqSize ? true : false;
	}

	/**
	 * 判断SDCard上的空闲空间
	 * 
	 * @param destFilePath
	 * @return
	 */
	public long getAvailaleSize(String destFilePath) {
		StatFs stat = new StatFs(destFilePath);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product is computed in long, e.g. 1000 blocks * 4096 =
		// 4,096,000 bytes.
		return availableBlocks * blockSize;
	}

	/***
	 * 获取缓存路径(如果有外部sdcard，则首先使用)，否则使用/data/../cacheDir目录
	 * 
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	@SuppressLint("NewApi")
	public static File getDiskCacheDir(Context context, String uniqueName) {
		boolean externalStorageAvailable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// From GINGERBREAD on, external storage also counts when it is built in and cannot be
			// removed, even if it is not reported as mounted.
			externalStorageAvailable = Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable();
		} else {
			externalStorageAvailable = Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState());
		}
		String cachePath;
		if (externalStorageAvailable) {
			try {
				// getExternalCacheDir can return null, and the catch then rebuilds the usual app
				// cache path under external storage.
				cachePath = context.getExternalCacheDir().getPath();
			} catch (Exception e) {
				final String cacheDir = "/Android/data/"
						+ context.getPackageName() + "/cache/";
				cachePath = Environment.getExternalStorageDirectory().getPath()
						+ cacheDir;
			}
		} else {
			cachePath = context.getCacheDir().getPath();
		}

		// Returns only the path and does not create the directory.
		return new File(cachePath + File.separator + uniqueName);

	}

	/**
	 * 根据图片路径删除图片
	 * 
	 * @param thumbPath
	 */
	public static void deleteImage(String thumbPath) {
		// A null path or a missing file is ignored.
		if (null != thumbPath) {
			File file = new File(thumbPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

}
