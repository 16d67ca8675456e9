/*
 * Lets the user re-enter the password for a stored account and log in again with it. The account
 * name arrives as the "username" intent extra. When UserManagerDb has a row for that name, the
 * field is filled and locked, and the password field is filled from column 2. The log in button
 * validates the fields and starts UserEditTask: sendMsg posts the credentials in the background,
 * and UpdateUI parses the reply, rewrites the local row, saves auth, uid and username to
 * preferences, and returns RESULT_OK to the caller.
 */
package com.cn.nortalix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.db.UserManagerDb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserEdit extends MenuMapIn {
	
	EditText user_name;
	CheckBox auto_log;
	EditText user_code;
	CheckBox rb_pw;
	String user_name_value;
	String user_code_value;
	private TextView bbs_back=null;
	private TextView bbs_login=null;
	
	/**
	 * Response body handed from sendMsg on the worker thread to UpdateUI on the UI thread; ""
	 * means no 200 reply was stored.
	 */
	private String data = "";

	
	private ProgressDialog progressDialog = null;
	/**
	 * 1 means no failure and 404 means the request or the parsing threw; only 404 triggers the
	 * retry toast.
	 */
	private int error_msg = 1;
	private int aulogin= 0;//是否自动登录
	private int save_pwd;//0-登录不保存密码，1-登录保存密码
	
	  @Override public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    // Reuses the login layout. The register button in that layout gets no listener here.
	    setContentView(R.layout.user_add);
	    
	    bbs_back=(TextView) super.findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				setResult(RESULT_OK);
				finish();

			}
		});
		user_name=(EditText)findViewById(R.id.user_name);
		user_code = (EditText)findViewById(R.id.user_code);
	    
	    Button log_in = (Button)findViewById(R.id.log_in);
	    
	    // If no row matches this name, both fields stay empty and editable, so the screen behaves
	    // like a plain login.
	    String username = this.getIntent().getStringExtra("username");
	    
	    UserManagerDb dbUtil = new UserManagerDb(this);
	    dbUtil.open();
	    Cursor cursor= dbUtil.fetchName(username);
	    if(cursor.getCount()>0){
	    	user_name.setText(username);
	    	
	    	//帐号名不可编辑
	    	user_name.setEnabled(false);
	    	user_name.setCursorVisible(false);//设置输入框中的光标不可见
	    	user_name.setFocusable(false);//无焦点
	    	user_name.setFocusableInTouchMode(false);
	        // Column 2 of the row is shown as the current password.
	        user_code.setText(cursor.getString(2));
	    }
	    cursor.close();
	    dbUtil.close();
	    
	    log_in.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// Values are trimmed before validation, so a field holding only spaces is rejected.
			user_name_value=user_name.getText().toString().trim();
			user_code_value=user_code.getText().toString().trim();
			
			if(user_name_value.equals("")){
				 Toast.makeText(UserEdit.this, "请输入帐号！",Toast.LENGTH_LONG).show();
			}else if(user_code_value.equals("")){
				Toast.makeText(UserEdit.this, "请输入密码！",Toast.LENGTH_LONG).show();
			}else{
				// Always 1 here, so a successful login stores the typed password and passes
				// aulogin 1 to the database.
				aulogin= 1;
				save_pwd= 1;
				new UserEditTask().execute();
				 }
     		}
		});
    }
	  


	  @Override
	  	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  		boolean result = true;
	  		// Back with repeat count 0 either closes with RESULT_OK or just dismisses pop if it is
	  		// showing. The menu key is consumed and returns true, and other keys go to the
	  		// superclass.
	  		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	  			if (!pop.isShowing()) {
	  				setResult(RESULT_OK);
	  				finish();
	  			} else
	  				pop.dismiss();
	  		}else if(keyCode != KeyEvent.KEYCODE_MENU){
	  			 result = super.onKeyDown(keyCode, event);
	  			}
	  		return result;
	  	}
	  
	/**
	  	 * 连接信息
	  	 */
	  	public void sendMsg() {
	  		// Reset at the start of each attempt so that only this request's failure is reported.
	  		error_msg = 1;
	  		HttpPost httppost = new HttpPost(
	  				"http://www.memberhub.example/m.php?m=member/login&get_string_hash=YOUR_HASH_KEY");

	  		List<NameValuePair> params = new ArrayList<NameValuePair>();
	  		//设置编码
	  		params.add(new BasicNameValuePair("username",  GlobalConst.urlEncodeGB(user_name_value)));
	  		// Both values pass through GlobalConst.urlEncodeGB before the entity form-encodes the
	  		// list as UTF-8.
	  		params.add(new BasicNameValuePair("password", GlobalConst.urlEncodeGB(user_code_value)));

	  		try {
	  			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	  			httppost.getParams().setBooleanParameter(
	  					"http.protocol.expect-continue", false);
	  			httppost.addHeader("Content-Type",
	  					"application/x-www-form-urlencoded");

	  			HttpClient httpClient = new DefaultHttpClient();
	  			// Connect and read timeouts are both 10000 ms; hitting either one ends in the
	  			// IOException catch with 404.
	  			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	  			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	  			
	  			HttpResponse response = httpClient.execute(httppost);
	  			if (response.getStatusLine().getStatusCode() == 200) {
	  				data= EntityUtils.toString(response.getEntity());
	  			}else{
	  				// sendMsg runs on the background thread, so the alert is posted to the UI
	  				// thread; data and error_msg are left unchanged.
	  				runOnUiThread(new Runnable() {
	  					public void run() {
	  						new AlertDialog.Builder(UserEdit.this).setTitle("提示信息").setPositiveButton("确定",
	  			    		new DialogInterface.OnClickListener() {
	  			    			public void onClick(DialogInterface dialog, int which) {

	  			    			}
	  			    		}).setMessage("登录失败！网络错误！").show();
	  					}
	  				});
	  			}
	  		} catch (ClientProtocolException e) {
	  			error_msg=404;
	  		} catch (IOException e) {
	  			error_msg=404;
	  		}catch (Exception e) {
	  			error_msg=404;
	  		}
	  	}
	  	
	  	/**
	  	 * 更新UI
	  	 * 
	  	 */
	  	private void UpdateUI() {
	  		if(data.equals("")){
	  			new AlertDialog.Builder(this).setTitle("提示信息").setPositiveButton("确定",
		    		new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {

		    			}
		    		}).setMessage("登录失败！请检查帐号或密码！").show();
	  		}else{
	  			try{
	  				// A missing auth, username or uid key makes getString throw. The catch sets
	  				// 404, which onPostExecute then reports.
	  				JSONObject obj = new JSONObject(data);
	  				String auth= obj.getString("auth");
	  				
	  				String username= obj.getString("username");
	  				String uid= obj.getString("uid");
	  				
	  				if(auth.equals("") || username.equals("")){
	  					Toast.makeText(this, "登录失败,用户名或密码错误",Toast.LENGTH_LONG).show();
	  				}else{
		  				UserManagerDb db = new UserManagerDb(this);
		  			    	db.open();
	  			    	// Unlike the preferences below, the database row is looked up and written
	  			    	// under the typed name, not the server-returned one.
	  			    	Cursor cursor= db.fetchName(user_name_value);
	  			    	if(cursor.getCount()>0){
		  			    	if(aulogin ==1){
	  			    		db.updateIsauto();
	  			    	}
	  			    	if(save_pwd ==1){
	  			    		db.update(Integer.parseInt(cursor.getString(0)), user_name_value, user_code_value, aulogin);
	  			    	}else{
	  			    		db.update(Integer.parseInt(cursor.getString(0)), user_name_value, "", aulogin);
	  			    	}
	  			    }else{
		  			    	if(aulogin ==1){
	  			    		db.updateIsauto();
	  			    	}
	  			    	if(save_pwd ==1){
	  			    		db.create(user_name_value, user_code_value, aulogin);
	  			    	}else{
	  			    		db.create(user_name_value, "", aulogin);
	  			    	}
		  			    
	  			    }
	  			    	cursor.close();
	  			      db.close();
	  			      
	  					// usersetting and the key names are inherited from MenuMapIn; commit
	  					// writes before the screen closes.
	  					usersetting = getSharedPreferences(USER_INFO, MODE_PRIVATE);
	  					SharedPreferences.Editor editor = usersetting.edit();
	  					editor.putString(USERNAME, username);
	  					editor.putString(AUTH, auth);
	  					editor.putString(UID, uid);
	  					editor.commit();
	  					
	  					// RESULT_OK lets the caller refresh; UserManager reloads its list when it
	  					// gets this code.
	  					setResult(RESULT_OK);
	  					finish();
	  					Toast.makeText(this, "登录成功",Toast.LENGTH_LONG).show();
	  				}
	  			}catch(Exception e){
	  				error_msg=404;
	  			}
	  		}
	  	}
	  	class UserEditTask extends AsyncTask<String, Integer, String>
		{
			// doInBackground方法内部执行后台任务,不可在此方法内修改UI
			@Override
			protected String doInBackground(String... params)
			{
				sendMsg();
				return null;
			}

			// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
			@Override
			protected void onPostExecute(String result)
			{
				// UpdateUI is called before error_msg is checked, so parsing failures it records
				// are also reported in the toast.
				UpdateUI();
				progressDialog.dismiss();
				if(error_msg==404){
					Toast.makeText(UserEdit.this, "数据请求失败，请稍后再试！",Toast.LENGTH_LONG).show();
				 }
			}

			// onPreExecute方法用于在执行后台任务前做一些UI操作
			@Override
			protected void onPreExecute()
			{
				// The indeterminate spinner is kept in progressDialog so onPostExecute can dismiss
				// it.
				progressDialog = ProgressDialog.show(UserEdit.this, "", "登录中...", true);
			}

			@Override
			protected void onProgressUpdate(Integer... progresses)
			{
			}

			// onCancelled方法用于在取消执行中的任务时更改UI
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}
		}
}
