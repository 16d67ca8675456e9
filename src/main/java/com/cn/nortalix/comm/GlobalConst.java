/*
 * Static helpers: GBK URL encoding for form fields, and a check for a Wi-Fi connection.
 */
package com.cn.nortalix.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GlobalConst {

	// 按 GBK 编码做 URL 编码（空格写成 %20）
	public static String urlEncodeGB(String text) {
		try {
			// URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace touches
			// only spaces: "a b+c" becomes "a%20b%2Bc".
			return URLEncoder.encode(text, "GBK").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	// 当前网络是否为 WIFI
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

}
