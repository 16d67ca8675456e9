/*
 * Stores and reads text responses as files on external storage, one file per URL. saveBmpToSd
 * writes the text as UTF-8, getImage reads it back or returns null, and getNoDel turns a miss into
 * "404", the same value FilesGetForHttp returns on failure.
 */
package com.cn.nortalix.cache;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把下载的文本数据缓存到 SD 卡的 data/nortalix 目录（设置里可查看大小并清除）
 */
public class FilesFileCache {
	private static final String CACHE_DIR = "data/nortalix";

	private File getFile(String url) {
		// The file name is the URL's hashCode as a decimal string, which can be negative; two URLs
		// with equal hash codes share one file.
		return new File(new File(Environment.getExternalStorageDirectory(), CACHE_DIR), String.valueOf(url.hashCode()));
	}

	// 保存数据
	public void saveBmpToSd(String text, String url) {
		File file = getFile(url);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读取缓存，没有时返回 null
	public String getImage(String url) {
		File file = getFile(url);
		if (!file.exists()) {
			return null;
		}
		try {
			// The buffer is sized from the file length, and the loop repeats because a single read
			// may return fewer bytes than requested.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int count = 0;
			while (count < data.length) {
				count += in.read(data, count, data.length - count);
			}
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	// 读取缓存，没有时返回 "404"
	public String getNoDel(String url) {
		String text = getImage(url);
		return text == null ? "404" : text;
	}
}
