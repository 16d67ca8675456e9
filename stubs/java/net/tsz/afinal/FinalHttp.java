// Stand-in for the afinal library's FinalHttp, which no package registry serves: get(url,
// callBack) runs an HTTP GET on a background thread and, when it answers 200, passes the body
// (read as UTF-8) to callBack.onSuccess on the main thread. A failed request calls nothing.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	public void get(final String url, final AjaxCallBack<? super String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					final String body = new String(getBytes(url), "UTF-8");
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (IOException e) {
					// A failed request is only printed here, whereas afinal's FinalHttp reports
					// the failure to the callback's onFailure.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The body of a GET with 10-second timeouts; any status but 200 throws. */
	static byte[] getBytes(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
