/*
 * Shared static helpers. Every network call goes through getHttpClient, which builds a new client
 * per call with 10-second timeouts. sendGetRequest throws on failure, while GetRequest, post and
 * getFormHash turn failures into "404", "netFail" and "" respectively. PostRequest returns the raw
 * response without checking its status. The remaining methods show toasts and dialogs, open a
 * thread screen and scale bitmaps.
 */
package common.user.xzt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.cn.nortalix.activity.BbsPost;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 公用方法：网络请求、提示信息、打开帖子、图片缩放
 */
public class CommonUser {

	private static DefaultHttpClient getHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 设置连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		// Turns off the Expect: 100-continue handshake, so a POST body is sent at once instead of
		// waiting for an interim reply.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		return httpClient;
	}

	/**
	 * GET 请求，返回内容；params 附加在地址后面，失败时抛出异常
	 */
	public static String sendGetRequest(String url, Map<String, String> params, String encoding) throws Exception {
		StringBuilder path = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Every parameter is appended after '&', so url must already hold a query: url
				// "x?a=1" with params {q:"a b"} in UTF-8 gives "x?a=1&q=a+b".
				path.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encoding));
			}
		}
		HttpResponse httpResponse = getHttpClient().execute(new HttpGet(path.toString()));
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			throw new Exception("404");
		}
		// Only status 200 reaches this line, and the body is decoded with the same encoding used
		// for the parameters.
		return EntityUtils.toString(httpResponse.getEntity(), encoding);
	}

	// GET 请求，失败时返回 "404"
	public static String GetRequest(String url) {
		try {
			return sendGetRequest(url, null, HTTP.UTF_8);
		} catch (Exception e) {
			return "404";
		}
	}

	// 表单 POST 请求，返回 HttpResponse
	public static HttpResponse PostRequest(String url, List<NameValuePair> params) throws Exception {
		HttpPost httppost = new HttpPost(url);
		// The form is always encoded as UTF-8; callers check the status and read the entity
		// themselves.
		httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		return getHttpClient().execute(httppost);
	}

	/**
	 * 表单 POST 请求，返回内容，失败时返回 "netFail"；encoding 为 null 时用默认编码
	 */
	public static String post(String url, HashMap<String, String> params, String encoding) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(pairs, encoding));
			HttpResponse httpResponse = getHttpClient().execute(httppost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is decoded with the entity's own charset or the library default, not
				// with the encoding argument.
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on any non-200 status or any exception.
		return "netFail";
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorMsg(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	// 打开帖子
	public static void gotoThread(Context context, String t_id, String f_id, String title, String p_id) {
		Intent intent = new Intent(context, BbsPost.class);
		intent.putExtra("t_id", t_id);
		intent.putExtra("f_id", f_id);
		intent.putExtra("title", title);
		intent.putExtra("p_id", p_id);
		context.startActivity(intent);
	}

	// 把图片缩放到指定大小
	public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
		// Scales to exactly width by height, ignoring the aspect ratio; true turns on filtering.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// 取该登录的 formhash，失败时返回 ""
	public static String getFormHash(String auth) {
		try {
			// auth is appended as given; any failure, including a response without formhash,
			// returns "".
			String result = sendGetRequest("http://www.forum.example/m.php?m=center/formhash&auth=" + auth, null, HTTP.UTF_8);
			return new JSONObject(result).getString("formhash");
		} catch (Exception e) {
			return "";
		}
	}

}
