/*
 * Per-URL image cache held through soft references. loadDrawable returns a cached drawable at
 * once. Otherwise it returns null and downloads on a new thread; on the main thread it then stores
 * the image and calls imageLoaded. Callers must handle the null return and wait for the callback.
 */
package com.cn.nortalix.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片：已缓存的直接返回，否则在后台下载，下载成功后在主线程回调
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector drop images when memory is low; a cleared entry is
	 * treated as a miss and the image is downloaded again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		Drawable cached = (softReference == null) ? null : softReference.get();
		if (cached != null) {
			return cached;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageGetForHttp.downloadBitmap(imageUrl);
				if (bitmap == null) {
					// A failed download never calls the callback and caches nothing.
					return;
				}
				final Drawable drawable = new BitmapDrawable(bitmap);
				handler.post(new Runnable() {
					public void run() {
						// The cache is written on the main thread through the handler, not on the
						// download thread.
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
