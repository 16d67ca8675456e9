/*
 * Batches image downloads: addTask queues URL-to-view pairs, and doTask starts one thread per pair
 * and then empties the queue.
 */
package com.cn.nortalix.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台加载图片，加载完成时若 ImageView 的 tag 仍是该地址就显示出来
 */
public class LoadImage {
	private HashMap<String, ImageView> taskMap = new HashMap<String, ImageView>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public void addTask(String url, ImageView img) {
		// The map is keyed by URL, so queuing the same URL again replaces the earlier view.
		taskMap.put(url, img);
	}

	public void doTask() {
		for (Map.Entry<String, ImageView> task : taskMap.entrySet()) {
			final String url = task.getKey();
			final ImageView img = task.getValue();
			new Thread() {
				@Override
				public void run() {
					final Bitmap bitmap = ImageGetForHttp.downloadBitmap(url);
					handler.post(new Runnable() {
						public void run() {
							// The caller must set the view's tag to the URL; a view reused for
							// another URL in the meantime is left alone, and so is one whose
							// download failed.
							if (bitmap != null && url.equals(img.getTag())) {
								img.setImageBitmap(bitmap);
							}
						}
					});
				}
			}.start();
		}
		taskMap.clear();
	}
}
