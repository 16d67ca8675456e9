/*
 * Shows the signed-in user's profile screen. It loads profile data from the server on a worker
 * thread, fills the labels and avatar, and lets the user open their message, reminder, friend and
 * post lists, sign in for the day, and replace their avatar. Network work runs off the UI thread
 * and hands each view update back as a CallBack carried in a message sent to mainHandler. Avatar
 * replacement has a fixed order: EditPhotoListener fetches input and agent, the camera or gallery
 * returns a cropped bitmap to onActivityResult, and only then does UpLoadPhoto post three
 * hex-encoded sizes of it using those two values.
 */
package ui.user.xzt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.BbsPostList;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.cache.ImageGetForHttp;
import com.cn.nortalix.comm.MenuMapMain;
import com.cn.nortalix.comm.MyAsyncTask;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心UserCenter
 */
public class UserCenter extends MenuMapMain
{
	/**
	 * Request codes for startActivityForResult. The crop step is also started with
	 * PHOTO_PICKED_WITH_DATA, so both the camera route and the gallery route end in the same
	 * branch of onActivityResult.
	 */
	private final int CAMERA_WITH_DATA=0,PHOTO_PICKED_WITH_DATA=1;
	private ImageView my_head_iv;
	private TextView mySign,userInfo,myBl,myTx,myMsg,myFriend,myThread,myReply,myFavorite;
	/**
	 * Filled by UserData on its worker thread and read only inside the CallBack it posts, after
	 * every field has been parsed.
	 */
	private String my_name,my_level,my_head,my_tb,my_vw,my_sign,my_new_msg,my_new_tx;
	/**
	 * Set by EditPhotoListener from the avatar endpoint's JSON and concatenated into the upload
	 * URL by UpLoadPhoto, so an upload before they are set sends null values.
	 */
	public String agent,input;
	public static String url="http://www.site.example/m.php?m=forum/thread&get_string_hash=YOUR_STRING_HASH";
	private handler.user.xzt.MainHandler mainHandler=new handler.user.xzt.MainHandler();
	/**
	 * Sign-in button labels; SignOnClickListener compares against signTxt with equals, so the
	 * button state is carried by this text.
	 */
	private  String signTxt="签到",hasSignTxt="已签到";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)	
	{	
		// Starts true, so a Menu key press is reported as handled even though its branch does
		// nothing.
		boolean result=true;//是否已处理该按键
		// Only the first Back event counts; auto-repeats fall through to the super call. An open
		// pop menu is closed first, and the activity finishes only when no menu is showing.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(!pop.isShowing())//如果当前没有显示主菜单就退出
			{
				finish();
			}
			else
			{
				pop.dismiss();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
		}
		else
		{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // Runs before the login check, so the title bar is set up even when the activity is about
        // to finish.
        setBackLogin();
        // USER_NAME_STR is empty when nobody is logged in; the screen closes at once and starts no
        // request.
        if(USER_NAME_STR.equals(""))
        {
        	finish();
        	Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
        }
        else
        {
	        // The same dialog is passed to UserData, which cancels it on both success and failure.
	        final ProgressDialog pd=new ProgressDialog(this);
	        pd.setMessage(ConfigUserXzt.ONLOADING);
	        pd.show();
	        userInfo=(TextView)findViewById(R.id.userInfo);
	        mySign=(TextView)findViewById(R.id.my_sign);
	        //新短信
	        myMsg=(TextView)findViewById(R.id.my_msg);
	        myMsg.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
		    		startActivity(new Intent(UserCenter.this,MyMsgList.class));
				}
			});
	        //新提醒
	        myTx=(TextView)findViewById(R.id.my_tx);
	        myTx.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
		    		startActivity(new Intent(UserCenter.this,MyTxList.class));
				}
			});
	        //新朋友
	        myFriend=(TextView)findViewById(R.id.my_firend);
	        myFriend.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
		    		startActivity(new Intent(UserCenter.this,MyFirendList.class));
				}
			});
	        //我的爆料
	        myBl=(TextView)findViewById(R.id.mybl_userCenter);
	        myBl.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			    	Intent mainIntent = new Intent();
			    	mainIntent.setClass(UserCenter.this, BbsPostList.class);
			    	// All four list buttons open BbsPostList with the same extras and differ only
			    	// in title and endpoint; the url ends in "auth=" with no value appended here.
			    	mainIntent.putExtra("f_id", "null");
			    	mainIntent.putExtra("title", "我的爆料");
			    	mainIntent.putExtra("my_thread", "1");
			    	mainIntent.putExtra("url", "http://www.site.example/m.php?m=center/mybaoliao&auth=");
			    	startActivity(mainIntent);	
				}
			});
	        //我的贴子
	        myThread=(TextView)findViewById(R.id.myt_userCenter);
	        myThread.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			    	Intent mainIntent = new Intent();
			    	mainIntent.setClass(UserCenter.this, BbsPostList.class);
			    	mainIntent.putExtra("f_id", "null");
			    	mainIntent.putExtra("title", "我的帖子");
			    	mainIntent.putExtra("my_thread", "1");
			    	mainIntent.putExtra("url", "http://www.site.example/m.php?m=center/mythread&auth=");
			    	startActivity(mainIntent);	
				}
			});
	        // The second font tag is empty, so only the grey label shows.
	        myThread.setText(Html.fromHtml("<font color='#666666'>我的帖子</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#0099CC'></font>"));
	        //我的回复
	        myReply=(TextView)findViewById(R.id.myr_userCenter);
	        myReply.setText(Html.fromHtml("<font color='#666666'>我的回复</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#0099CC'></font>"));
	        myReply.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			    	Intent mainIntent = new Intent();
			    	mainIntent.setClass(UserCenter.this, BbsPostList.class);
			    	mainIntent.putExtra("f_id", "null");
			    	mainIntent.putExtra("title", "我的回复");
			    	mainIntent.putExtra("my_thread", "1");
			    	mainIntent.putExtra("url", "http://www.site.example/m.php?m=center/myreply&auth=");
			    	startActivity(mainIntent);	
				}
			});
	        //我的收藏
	        myFavorite=(TextView)findViewById(R.id.mym_userCenter);
	        myFavorite.setText(Html.fromHtml("<font color='#666666'>我的收藏</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#0099CC'></font>"));
	        myFavorite.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			    	Intent mainIntent = new Intent();
			    	mainIntent.setClass(UserCenter.this, BbsPostList.class);
			    	mainIntent.putExtra("f_id", "null");
			    	mainIntent.putExtra("title", "我的收藏");
			    	mainIntent.putExtra("my_thread", "1");
			    	mainIntent.putExtra("url", "http://www.site.example/m.php?m=center/myfavorites&auth=");
			    	startActivity(mainIntent);	
				}
			});
	        my_head_iv=(ImageView)findViewById(R.id.imageView1);
			// Shows an avatar cached on external storage at once, before the server copy arrives;
			// if no file exists, the layout's image stays until UserData replaces it.
			File imgFile = new File(Environment.getExternalStorageDirectory()+ConfigUserXzt.PHOTO_DIR, ConfigUserXzt.PHOTO_NAME);
	       	if(imgFile.isFile()) my_head_iv.setImageURI(Uri.fromFile(imgFile));
	       	my_head_iv.setOnClickListener(new EditPhotoListener());
	       	// Profile loading runs on a plain thread because it makes a blocking HTTP call.
	       	new Thread(new UserData(pd)).start();
        }
    }
    /**
     * 设置标题、返回和登录按钮
     */
    private void setBackLogin()
    {
		TextView tip=(TextView)findViewById(R.id.titlecenter_btn);tip.setText("用户资料");
		final TextView bbs_back=(TextView)findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				finish();
			}
		});
		final TextView bbs_login=(TextView)findViewById(R.id.titleright_btn);
    	// With no user, the right button opens UserManager for a result; otherwise it only shows
    	// the user name on a blank background.
    	if(USER_NAME_STR.equals("")) 
    	{
    		bbs_login.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
	    			Intent intent=new Intent();
	    			intent.setClass(UserCenter.this, UserManager.class);
	    			startActivityForResult(intent, 0);
				}
			});
		}
		else
		{
			bbs_login.setText(USER_NAME_STR);
			bbs_login.setBackgroundResource(R.drawable.blank);
		}
    }
    /**
     * 把文件内容转换成大写十六进制字符串，文件为空时返回null
     */
    public static String byte2HexStr(File file) throws Exception 
    { 
    	// The whole file is first copied into memory in 1024-byte chunks, so memory use grows with
    	// file size.
    	byte[] buff = new byte[1024];
		FileInputStream fileIn = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len=0;
		while((len=fileIn.read(buff)) != -1)
		{
			bos.write(buff, 0, len); 
		}
		fileIn.close();
		byte[] b = bos.toByteArray();
		
        StringBuilder sb = new StringBuilder(""); 
        // An empty file returns null rather than an empty string; UpLoadPhoto treats null as a
        // failed upload.
        if (b == null || b.length <= 0) { 
            return null; 
        } 
     
        String stmp; 
        for (int i = 0; i < b.length; i++) { 
            // Masking with 0xFF turns signed bytes into 0 to 255. For example, byte -1 becomes
            // 255, which gives "ff" and then "FF", and byte 10 gives "a", which is padded to "0a"
            // and becomes "0A".
            int v = b[i] & 0xFF; 
            stmp = Integer.toHexString(v); 
            if (stmp.length() < 2) { 
                sb.append(0); 
            } 
            sb.append(stmp); 
        } 
     
        return sb.toString().toUpperCase(); 
    } 
	/**
	 * The unit of UI work each background task hands to mainHandler as the message object.
	 */
	public interface CallBack
	{
		public void execute();
    }
	/**
	 * 图片上传
	 *
	 */
	class UpLoadPhoto extends Thread
	{
		Bitmap bitmap;
		ProgressDialog pd;
		String result;
		UpLoadPhoto(Bitmap bitmap,ProgressDialog pd)
		{
			this.bitmap=bitmap;
			this.pd=pd;
		}
		@Override
		public void run()
		{
			String url="http://uc.site.example/index.php?avatartype=virtual&m=user&inajax=1&a=rectavatar&appid=YOUR_APP_ID&input="+UserCenter.this.input+"&agent="+UserCenter.this.agent+"&ucapi=uc.site.example&uploadSize=2048";
			File file1,file2,file3;
			String avatar1 = null,avatar2 = null,avatar3=null;
			try
			{
				// All three sizes are written to the same temp file by tempPhoto, so each must be
				// hex-encoded before the next size overwrites it; reordering these lines would
				// encode the wrong image.
				file1 = tempPhoto(CommonUser.zoomImage(bitmap, 200, 200));
				avatar1 = byte2HexStr(file1);
				file2 = tempPhoto(CommonUser.zoomImage(bitmap,120, 120));
				avatar2 = byte2HexStr(file2);
				file3 = tempPhoto(CommonUser.zoomImage(bitmap,48, 48));
				avatar3 = byte2HexStr(file3);
			} catch (Exception e)
			{
			}
			HashMap<String, String> avatarParams=new HashMap<String, String>();
			avatarParams.put("avatar1", avatar1);//大
			avatarParams.put("avatar2", avatar2);//中
			avatarParams.put("avatar3", avatar3);//小
			// "netFail" is both the local failure marker and a value compared after posting, so a
			// post result equal to "netFail" also shows the failure toast.
			result = avatar1==null||avatar2==null||avatar3==null ? "netFail" : CommonUser.post(url, avatarParams,null);
			// arg1 2 tags the upload result; the callback closes the progress dialog and shows
			// success or failure.
			mainHandler.obtainMessage(0,2, 0, new CallBack()
	   		{   
	            public void execute()
	            {
	            	pd.cancel();
	            	String tipText=null;	
	            	if(result.equals("netFail")) tipText="上传失败"; 
	            	else tipText="上传成功"; 
	            	Toast.makeText(UserCenter.this, tipText, Toast.LENGTH_SHORT).show();
	            } 
	        }).sendToTarget(); 
		}
		
	}
    private class UserData implements Runnable
    {
    	Bitmap headBitmap;
    	ProgressDialog pd;
    	/**
    	 * Becomes true only after every field parsed and the head bitmap was obtained; the posted
    	 * callback uses it to choose between the error path and filling the views.
    	 */
    	boolean loaded;
    	UserData(ProgressDialog pd)
    	{
    		this.pd=pd;
    	}
		@Override
		public void run()
		{
			try
			{
				// AUTH_STR and USER_ID are appended as query parameters; the response must be a
				// JSON object.
				String result = CommonUser.sendGetRequest("http://www.site.example/m.php?m=center/base&auth="+AUTH_STR+"&uid="+USER_ID,null,"utf-8");
				System.out.println(result);
				JSONObject jo = new JSONObject(result);
				// getString throws when a key is missing, so all eight keys are required; any
				// missing key leaves loaded false.
				my_name=jo.getString("my_name");
				my_level=jo.getString("my_level");
				my_head=jo.getString("my_head");
				my_tb=jo.getString("my_tb");
				my_vw=jo.getString("my_vw");
				my_sign=jo.getString("my_sign");
				my_new_msg=jo.getString("my_new_msg");
				my_new_tx=jo.getString("my_new_tx");
				// "nopic" selects the bundled default image instead of a download.
				if(my_head.equals("nopic")) headBitmap=BitmapFactory.decodeResource(UserCenter.this.getResources(),R.drawable.defaulthead);
				else headBitmap=ImageGetForHttp.downloadBitmap(my_head);
				loaded=true;
				
			} catch (Exception e)
			{
				// The return does not skip the finally block, so the callback is still posted and
				// reports the network error.
				return;
			}
			finally 
			{
				// arg1 1 tags the profile result; posting from finally makes sure the progress
				// dialog is closed on every path.
				mainHandler.obtainMessage(0,1, 0, new CallBack()
		   		{   
		            public void execute()
		            {
	           			if(!loaded)
	           			{
	           				pd.cancel();
	           				CommonUser.showMsg(UserCenter.this, ConfigUserXzt.MSG_NET_ERROR);
	           				return;
	           			}
	           			// Server values are HTML-escaped before going into the Html markup, so
	           			// their tags or entities show as text.
	           			userInfo.setText(Html.fromHtml("<h2><font color='#0099CC'>"+TextUtils.htmlEncode(my_name)+"</font></h2><font color='#666666'>级别:"+TextUtils.htmlEncode(my_level)+"</font><br><font color='#666666'>通宝:"+TextUtils.htmlEncode(my_tb)+"</font><br><font color='#666666'>威望:"+TextUtils.htmlEncode(my_vw)+"</font>"));
	           			my_head_iv.setImageBitmap(headBitmap);
	           			// A my_sign of "1" means already signed; any other value leaves the button
	           			// able to sign.
	           			setSignBtn(my_sign.equals("1")?hasSignTxt:signTxt);
	           			String myMsgText=myMsg.getText().toString();
	           			// A count of "0" keeps the existing label text; any other value replaces
	           			// it with the count in red.
	           			if(!my_new_msg.equals("0")) myMsgText="新消息(<font color='red'>"+TextUtils.htmlEncode(my_new_msg)+"</font>)";
	           			myMsg.setText(Html.fromHtml(myMsgText));
	           			String myTxText=myTx.getText().toString();
	           			if(!my_new_tx.equals("0")) myTxText="新提醒(<font color='red'>"+TextUtils.htmlEncode(my_new_tx)+"</font>)";
	           			myTx.setText(Html.fromHtml(myTxText));
	           			pd.cancel();
		            } 
		        }).sendToTarget(); 
			}
		}

    }
    private class EditPhotoListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The avatar parameters come from a blocking request, so they are fetched on a new
			// thread each time the avatar is tapped.
			new Thread()
			{
				@Override
				public void run()
				{
					// input first holds the raw response; on success it is replaced below by the
					// JSON field of the same name.
					input=CommonUser.GetRequest("http://www.site.example/m.php?m=center/avatar&uid="+USER_ID+"&auth="+AUTH_STR);
					mainHandler.obtainMessage(0,3, 0, new CallBack()
					{
						public void execute()
						{
							// A literal "404" response closes the whole screen rather than showing
							// the chooser.
							if(input.equals("404"))
							{
								finish();
							}
							else
							{
								 try
									{
										JSONObject jo = new JSONObject(input);
										input=jo.getString("input");
										agent=jo.getString("agent");
									} 
									catch (JSONException e)
									{
										CommonUser.showErrorMsg(UserCenter.this, ConfigUserXzt.MSG_JSON_DECODE_ERROR);
										return;
									}
								new AlertDialog.Builder(UserCenter.this)
								.setTitle("选择头像")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setItems(new String[]{"拍照","相册"},
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													// Item 0 takes a new photo with the camera; item 1
													// picks from the gallery. Both end at
													// onActivityResult.
													switch(which)
													{
														case 0:getPicFromCapture();break;
														case 1:getPicFromContent();break;
													}
												}
											}
											)
								.setNegativeButton("取消",null)
								.show();
							}
						}
					}).sendToTarget();
				}
			}.start();
		}
	}
    /**活动返回时*/
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the avatar stays unchanged.
		if (resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				// The camera wrote the photo to the fixed path given in EXTRA_OUTPUT, so the file
				// is read from there and sent on to cropping.
				case CAMERA_WITH_DATA:doCropPhoto(new File("/sdcard/xzt/headXzt.jpg"));break;
				case PHOTO_PICKED_WITH_DATA:
					// Relies on the crop intent's "return-data" extra, which puts the cropped
					// bitmap in the "data" extra. The 80 by 80 crop is then scaled to 200 by 200
					// for display and upload.
					Bitmap bitmap=(Bitmap)data.getExtras().get("data");
					bitmap=CommonUser.zoomImage(bitmap, 200, 200);
					my_head_iv.setImageBitmap(bitmap);
					final ProgressDialog pd=new ProgressDialog(this);
			        pd.setMessage("请稍候,正在上传...");
			        new UpLoadPhoto(bitmap,pd).start();
			        pd.show();
					break;
			}
		}
	}
    /**临时存放文件*/
    private File  tempPhoto(Bitmap bitmap)
    {
    	// Creates the folder before writing, since FileOutputStream does not create parent
    	// directories.
    	File destDir = new File("/sdcard/xzt/"); 
		if (!destDir.exists()) {
			destDir.mkdirs(); 
		} 
		    	
		File imgFile = new File("/sdcard/xzt/headXzt.jpg");   	
		try {
			FileOutputStream outStream = new FileOutputStream(imgFile); 
			// Quality 100 keeps the JPEG as large as possible, which is then sent as hex.
			// Exceptions are only printed, so the same file is returned even when writing failed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgFile;
    }
    /**拍照取图*/
    private void getPicFromCapture()
	{
		String status = Environment.getExternalStorageState();
		// The camera writes to external storage, so without mounted media only a toast is shown.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File("/sdcard/xzt/");
			if (!f.isDirectory()) {
				f.mkdir();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					"/sdcard/xzt/headXzt.jpg")));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			Toast.makeText(this, "没有sd卡", Toast.LENGTH_LONG).show();
		}
	}
    /**从相册取图*/
    private void getPicFromContent()
	{
		try
		{
			Intent intent = getCropImageIntent(null);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e)
		{
			Log.i("getPicFromContent",e.toString());
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	
	}
    /**拍照后得到的图片剪裁*/
    private void  doCropPhoto(File f)
    {
    	try
    	{
	        Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		}	
    }
    /**得到剪裁Intent*/
    private Intent getCropImageIntent(Uri photoUri)
	{
		Intent intent;
		// A file URI means a camera photo to crop; null opens the gallery picker with the same
		// crop extras.
		if(photoUri!=null)//取拍照生成的图片文件得到图像
		{
			intent=new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri , "image/*");
		}
		else //从相册获取图像
		{
			intent = new Intent(Intent.ACTION_GET_CONTENT,null);
			intent.setType("image/*");
		}
		intent.putExtra("crop", "true");
		// Forces a square 1:1 crop of 80 by 80 pixels, returned inline as a bitmap.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;	
	}
    /**
     * 签到按钮
     */
    private void setSignBtn(String signText)
    {
    	mySign.setText(signText);
    	// Each call installs a new listener that keeps the given text, so the click behavior
    	// follows the label passed here.
    	mySign.setOnClickListener(new SignOnClickListener(signText));
    }
    private class SignOnClickListener implements OnClickListener
    {
    	String buttonText;
    	SignOnClickListener(String buttonText)
    	{
    		this.buttonText=buttonText;
    	}
    	@Override
    	public void onClick(View v)
    	{
    		// Only the unsigned label starts a request; any other label shows the already-signed
    		// message.
    		if(buttonText.equals(UserCenter.this.signTxt)) new GoToSign(UserCenter.this).execute();
    		else CommonUser.showMsg(UserCenter.this, "您今天已经签过到");
    	}
    }
   /**
    * 签到请求	
    */
   private class GoToSign extends MyAsyncTask
	{
		GoToSign(Activity context)
		{
			super(context);
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String result="";
			try
			{
				Random rand=new Random();
				// The random number, 0 to 999 in the usual case, only varies the query string
				// between calls.
				result=CommonUser.sendGetRequest("http://www.site.example/m.php?m=center/sign&auth="+AUTH_STR+"&uid="+USER_ID+"&rand="+Math.abs(rand.nextInt())%1000,null,"utf-8");
			} catch (Exception e){
				e.printStackTrace();
			}
			// On failure this is an empty string, which makes JSONObject throw in showSignRes, so
			// the user sees the decode error message.
			return result;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				showSignRes(result);
			} catch (Exception e){
				CommonUser.showMsg(UserCenter.this, ConfigUserXzt.MSG_JSON_DECODE_ERROR);
				e.printStackTrace();
			}
		}
	}
   /**
    * 显示签到结果
    */
   private void showSignRes(String jsonStr) throws Exception
   {
	  // Requires a JSON object with a "msg" key; otherwise it throws to onPostExecute before the
	  // label changes.
	  JSONObject jo=new JSONObject(jsonStr);
	  String Msg=jo.getString("msg");
	  mySign.setText("已签到");
	  CommonUser.showMsg(this, Msg);
   }
}
