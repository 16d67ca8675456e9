/*
 * Lists stored accounts for UserManager and handles switching between them. A row whose isauto is
 * 100 is an add-account entry that opens UserAdd. Any other row shows a login icon chosen by
 * comparing its username with the one cached in the userinfo preferences, and a click on it opens
 * a dialog to switch to, edit or delete that account. Switching runs sendMsg on an AsyncTask.
 * sendMsg leaves its outcome in error_msg and data, which onPostExecute reads on the UI thread
 * before updating the database and preferences and restarting at Home.
 */
package com.cn.nortalix.ui.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.Home;
import com.cn.nortalix.activity.UserAdd;
import com.cn.nortalix.activity.UserEdit;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapMain;
import com.cn.nortalix.data.UserManagerData;
import com.cn.nortalix.db.UserManagerDb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserManagerAdapter extends BaseAdapter {

	/**
	 * Holds the holder of the row bound last; it is reassigned on every getView call.
	 */
	ViewHolder viewHolder = null;
	private AsyncImageLoader asyncImageLoader;
	private List<UserManagerData> accounts;
	Drawable drawable = null;

	/**
	 * 1 means the last request had no failure; 404 means any failure, whether a non-200 status or
	 * an exception. Reset at the start of each sendMsg.
	 */
	private int error_msg = 1;
	/**
	 * Body of the last 200 response. A failed request leaves the earlier value in place, which is
	 * why error_msg is checked first.
	 */
	public String data;
	UserManager context;

	public UserManagerAdapter(UserManager context, List<UserManagerData> accounts) {
		this.accounts = accounts;
		this.context = context;
	}

	@Override
	public int getCount() {
		/* 若列表为null，则实际数量返回0 */
		return accounts == null ? 0 : accounts.size();
	}

	@Override
	public Object getItem(int position) {

		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	String source;

	public View getView(int position, View convertView, ViewGroup parent) {
		final UserManagerData account = (UserManagerData) this.getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_addaccount, null);
			viewHolder = new ViewHolder();

			viewHolder.account_image = (ImageView) convertView
					.findViewById(R.id.account_image);// 帐号图标
			viewHolder.account_username = (TextView) convertView
					.findViewById(R.id.account_username);// 帐号名
			viewHolder.account_del = (TextView) convertView
					.findViewById(R.id.account_del);// 删除

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		source = account.username;
		// Example: with a cached username "a", a row for "a" gets islogin and a row for "b" gets
		// unlogin. A missing preference yields "", so every row gets unlogin.
		if (account.isauto != 100) {
			SharedPreferences usersetting = context.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);
			String username = usersetting.getString("username", "");
			if (username.equals(account.username))
				viewHolder.account_image.setImageResource(R.drawable.islogin);
			else
				viewHolder.account_image.setImageResource(R.drawable.unlogin);
			viewHolder.account_username.setText(Html.fromHtml(source, null,
					null));
			// Set visible explicitly because a recycled row may come from the add entry, which
			// hides it.
			viewHolder.account_del.setVisibility(View.VISIBLE);
			viewHolder.account_del.setBackgroundResource(R.drawable.selector_4);
		} else {
			viewHolder.account_image.setImageResource(R.drawable.addaccount);
			viewHolder.account_username.setText("添加新帐号");
			viewHolder.account_del.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isauto 100 marks the add entry, so no dialog is built for it.
				if (account.isauto == 100) {
					// 添加新用户
					Intent mainIntent = new Intent();
					mainIntent.setClass(context, UserAdd.class);
					context.startActivityForResult(mainIntent, 0);
				} else {
					// 修改用户
					final AlertDialog editDialog = new AlertDialog.Builder(
							context).setTitle("请选择操作")
							.setView(
									LayoutInflater.from(context).inflate(
											R.layout.dialog_user_right, null))
							.create();
					// show() comes before findViewById because an AlertDialog installs its custom
					// view when first shown. Looked up earlier, change, edit and del would be
					// null.
					editDialog.show();
					final LinearLayout change = (LinearLayout) editDialog.findViewById(R.id.change);

					SharedPreferences usersetting = context.getSharedPreferences(
							"userinfo", Context.MODE_PRIVATE);
					String username = usersetting.getString("username", "");
					// The switch entry is hidden for the account already logged in and for an
					// account stored with an empty password.
					if (username.equals(account.username) || account.password.equals("")) {
						change.setVisibility(View.GONE);
					} else {
						change.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								change.setBackgroundResource(R.color.l_blue);
								editDialog.cancel();
								// The network call runs off the UI thread. doInBackground returns
								// null, and the result travels through error_msg and data instead.
								new AsyncTask<String, Integer, String>() {
									protected String doInBackground(String... strs) {
										sendMsg("http://www.bbs-site.example/m.php?m=member/login&get_string_hash=YOUR_STRING_HASH", account.username, account.password);
										return null;
									}

									protected void onPostExecute(String str) {
										if (error_msg == 404) {
											Toast.makeText(context,
													"登录失败，请检查帐号和密码", Toast.LENGTH_LONG)
													.show();
										} else {
											// A 200 response with an empty body also counts as a
											// failed login.
											if (data.equals("")) {
												Toast.makeText(context,
														"登录失败，请检查帐号和密码", Toast.LENGTH_LONG)
														.show();
											} else {// 密码和帐号是正确的。
												try {
													// The body must be a JSON object with auth, username
													// and uid. A missing key or a non-JSON body throws
													// and lands in the catch below, which shows the
													// request-failed message.
													JSONObject obj = new JSONObject(data);
													String auth = obj.getString("auth");
													String username = obj.getString("username");
													String uid = obj.getString("uid");
													// Empty auth or username counts as rejected
													// credentials, and nothing is written.
													if (auth.equals("") || username.equals("")) {
														Toast.makeText(context,
																"登录失败，请检查帐号和密码", Toast.LENGTH_LONG)
																.show();
														return;
													}

													UserManagerDb db = new UserManagerDb(context);
													db.open();
													db.updateIsauto();
													db.update(1, username, "", 1);										
													db.close();

													// 缓存用户信息
													SharedPreferences usersetting = context
															.getSharedPreferences(
																	"userinfo",
																	Context.MODE_PRIVATE);
													// commit writes synchronously, so the new username,
													// auth and uid are stored before the activities
													// below are finished and Home starts.
													SharedPreferences.Editor editor = usersetting
															.edit();
													editor.putString("username", username);
													editor.putString("auth", auth);										
													editor.putString("uid", uid);
													editor.commit();
													UserManagerAdapter.this
															.notifyDataSetChanged();
													Toast.makeText(context,
															"登录成功", Toast.LENGTH_LONG)
															.show();

													// Closes every activity registered in
													// MenuMapMain.arrActivity, then opens Home and
													// finishes this UserManager, so the app restarts
													// from Home as the new user.
													for (Activity act : MenuMapMain.arrActivity) {
														act.finish();
													}
													Intent mainIntent = new Intent();
													mainIntent.setClass(context,
															Home.class);
													context.startActivity(mainIntent);
													context.finish();
												} catch (Exception e) {
													Toast.makeText(context,
															"数据请求失败，请稍后再试！", Toast.LENGTH_LONG)
															.show();
												}
											}
										}
									}
								}.execute();
							}
						});

					}
					final LinearLayout edit = (LinearLayout) editDialog.findViewById(R.id.edit);
					final LinearLayout del = (LinearLayout) editDialog.findViewById(R.id.del);

					edit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							edit.setBackgroundResource(R.color.l_blue);
							editDialog.cancel();
							Intent mainIntent = new Intent();
							// UserEdit receives the row's username as the username extra and is
							// started with request code 0, the same code as the add path.
							mainIntent.putExtra("username", String.valueOf(account.username));
							mainIntent.setClass(context, UserEdit.class);
							context.startActivityForResult(mainIntent, 0);
						}
					});
					del.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							del.setBackgroundResource(R.color.l_blue);
							editDialog.cancel();
							// Deletion needs a second confirmation. The negative button does
							// nothing beyond closing the dialog.
							new AlertDialog.Builder(context)
									.setTitle("提示信息")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													UserManagerDb dbUtil = new UserManagerDb(context);
													dbUtil.open();
													Cursor cursor = dbUtil.fetchName(account.username);
													// The row id is read from column 0 of the cursor for
													// this username and parsed to an int for delete.
													dbUtil.delete(Integer.parseInt(cursor.getString(0)));
													cursor.close();
													dbUtil.close();
													// UserManager is started again and this instance
													// finished, so the list is rebuilt from the database
													// without the deleted account.
													Intent mainIntent = new Intent();
													mainIntent.setClass(context,
															UserManager.class);
													context.startActivityForResult(
															mainIntent, 0);
													context.finish();

												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).setMessage("您确定要删除吗？").show();

						}
					});

				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the three row views in the row's tag so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView account_image;
		TextView account_username;
		TextView account_del;
	}

	/**
	 * A blocking POST of the credentials, to be called only off the UI thread, as the switch task
	 * does. Results go into fields rather than a return value.
	 */
	public void sendMsg(String url_useradd, String user_name_value, String user_code_value) {
		// 每次请求前清除上次的失败标记
		error_msg = 1;
		HttpPost httppost = new HttpPost(url_useradd);

		List<NameValuePair> params = new ArrayList(); // 利用NameValuePair 来存储要传递的参数
		// Each value passes through GlobalConst.urlEncodeGB before UrlEncodedFormEntity
		// form-encodes the whole list as UTF-8.
		params.add(new BasicNameValuePair("username",GlobalConst.urlEncodeGB(user_name_value)));
		params.add(new BasicNameValuePair("password",GlobalConst.urlEncodeGB(user_code_value)));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
																			 
			// Turning off Expect: 100-continue sends the body together with the headers, without
			// waiting for an interim reply.
			httppost.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
		 
			// 设置连接超时和 Socket 超时
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			// Both limits are 10000 ms, so a stalled connect or read fails after 10 seconds and
			// sets error_msg to 404.
			defaultHttpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			defaultHttpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);

			HttpResponse httpResponse = defaultHttpClient.execute(httppost);
			// Only status 200 stores a body; any other status, for example 500, is recorded as
			// 404.
			if ((httpResponse.getStatusLine().getStatusCode() == 200)) {
				data = EntityUtils.toString(httpResponse.getEntity());
			} else
				error_msg = 404;

		} catch (ClientProtocolException e) {
			error_msg = 404;
		} catch (IOException e) {
			error_msg = 404;
		} catch (Exception e) {
			error_msg = 404;
		}

	}

}
