/*
 * Runs an app update. checkUpdateInfo shows the release notes with a download button and a later
 * button. Download opens a horizontal progress dialog and streams the package on a worker thread
 * to a fixed file on external storage. The worker reports only through mHandler messages. These
 * update or close the dialog on the handler's thread, and when the download finishes they open the
 * system installer on that file.
 */
package com.cn.nortalix.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cn.nortalix.activity.Home;

import common.user.xzt.CommonUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 版本更新：提示新版本，下载安装包并打开安装界面
 */
public class UpdateManager {
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	private Context mContext;
	private ProgressDialog progressDialog;
	// 安装包保存在 SD 卡上
	private File apkFile = new File(Environment.getExternalStorageDirectory(), "nortalix/nortalix.apk");

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs
	 * UpdateManager, so handleMessage runs there and that thread needs a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 carries the percentage computed by the download thread.
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				progressDialog.dismiss();
				CommonUser.showMsg(mContext, "下载失败，请稍后再试！");
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 显示新版本信息。isSplash 为 true 时（启动页），选择以后再说就进入首页并关闭启动页
	 */
	public void checkUpdateInfo(final String apkurl, String content, final boolean isSplash) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage(content)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(apkurl);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The cast requires the context to be an Activity whenever isSplash is
						// true.
						if (isSplash) {
							Intent intent = new Intent(mContext, Home.class);
							mContext.startActivity(intent);
							((Activity) mContext).finish();
						}
					}
				}).show();
	}

	private void showDownloadDialog(final String apkurl) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					HttpResponse httpResponse = httpClient.execute(new HttpGet(apkurl));
					// Any status other than 200 becomes an IOException, so the catch below sends
					// DOWN_FAIL.
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						throw new IOException("404");
					}
					HttpEntity entity = httpResponse.getEntity();
					// getContentLength is negative when the length is unknown; no progress
					// messages are then sent, and the bar stays unchanged until DOWN_OVER.
					long length = entity.getContentLength();
					apkFile.getParentFile().mkdirs();
					InputStream in = entity.getContent();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					long count = 0;
					int numread;
					while ((numread = in.read(buf)) != -1) {
						out.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// Percentage of bytes received so far: with length 2,000,000 and count
							// 500,000 the bar shows 25. count is a long, so count*100 does not
							// overflow on large files.
							mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100 / length), 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					// Sent only after both streams are closed, so the installer opens a complete
					// file.
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}.start();
	}

	// 打开系统的安装界面
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

}
