/*
 * Shows the forum's registration page in a WebView and lets its scripts call AndroidJs under the
 * name "android". ini must run before loadUrl: it builds the progress dialog the script callbacks
 * use, clears stored WebView cookies, and finds the WebView. When the page calls loginSuccess, the
 * username and password go back to the caller as extras with result code 1.
 */
package ui.user.xzt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapMain;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

public class Register extends MenuMapMain {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ini();

		// The interface is added before loading so scripts on the first page can already call it.
		regWv.addJavascriptInterface(new AndroidJs(), "android");
		regWv.loadUrl("http://www.forum.example/m.php?m=center/register");
	}

	// 初始化web视图
	private void iniWv() {
		regWv.getSettings().setJavaScriptEnabled(true);
		regWv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}
		});
	}

	private void ini() {
		// The sync manager is created before CookieManager is used.
		CookieSyncManager.createInstance(this);
		pd = new ProgressDialog(this);
		pd.setMessage(ConfigUserXzt.MSG_REGISTER);
		pd.setCancelable(true);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		setContentView(R.layout.register);

		this.setBackLogin(ConfigUserXzt.Title_Register, this);
		regWv = (WebView) this.findViewById(R.id.reg_wv);

		iniWv();
	}

	// js回调接口定义
	class AndroidJs {
		public void clickOnAndroid(String value) {
		}
		
		public void showTx(String str) {
			CommonUser.showMsg(Register.this, str);
		}

		public void loginSuccess(String un, String pw) {
			Intent intent = new Intent();
			intent.putExtra("username", un);
			intent.putExtra("password", pw);
			setResult(1, intent);
			finish();
		}

		public void showPd() {
			pd.show();
		}

		public void closePd() {
			// The page may call this when no dialog is showing, so it checks first.
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
		}
	}

	WebView regWv;
	ProgressDialog pd;
}
