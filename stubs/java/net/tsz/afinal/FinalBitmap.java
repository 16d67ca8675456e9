// Stand-in for the afinal library's FinalBitmap, which no package registry serves:
// display(imageView, url) shows the configured loading image, downloads the image on a
// background thread (decoded no larger than the configured maximum width and height) and sets
// it on the main thread, unless the view has been given another url since.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private int maxWidth;
	private int maxHeight;
	private int loadingImage;

	public FinalBitmap(Context context) {
		this.context = context;
	}

	public FinalBitmap init() {
		return this;
	}

	public void configBitmapMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void configBitmapMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void configLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void display(final ImageView imageView, final String url) {
		if (loadingImage != 0) {
			imageView.setImageDrawable(context.getResources().getDrawable(loadingImage));
		}
		wanted.put(imageView, url);
		// Every call downloads and decodes the image again, whereas afinal's FinalBitmap serves
		// repeated urls from its memory and disk caches.
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = decode(FinalHttp.getBytes(url));
					handler.post(new Runnable() {
						public void run() {
							if (bitmap != null && url.equals(wanted.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while ((maxWidth > 0 && options.outWidth / sample > maxWidth)
				|| (maxHeight > 0 && options.outHeight / sample > maxHeight)) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
