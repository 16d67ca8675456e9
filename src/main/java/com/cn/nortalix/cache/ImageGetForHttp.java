/*
 * Downloads one image by HTTP GET with 10-second connect and read timeouts and decodes the bytes
 * into a Bitmap.
 */
package com.cn.nortalix.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 从网络下载图片
 */
public class ImageGetForHttp {

	// 返回图片，失败时返回 null
	public static Bitmap downloadBitmap(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				// Only a 200 response is decoded; decodeByteArray itself returns null for bytes
				// that are not an image, and any other status or any exception also gives null.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
