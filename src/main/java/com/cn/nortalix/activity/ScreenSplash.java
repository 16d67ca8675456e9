/*
 * Launch screen that draws a full-screen background, checks the server for a newer build, then
 * signs in silently before opening Home. onCreate reads versionCode and, if a network is present,
 * starts CheckTask. Its background step fetches the upgrade JSON into data, and its UI step either
 * hands a newer build to UpdateManager or starts MainTask. MainTask runs autoLogin off the UI
 * thread, which reads saved credentials and posts them through sendMsg, then opens Home and
 * finishes. Without a network a toast is shown and Home opens after five seconds.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.FilesGetForHttp;
import com.cn.nortalix.comm.UpdateManager;
import com.cn.nortalix.db.UserManagerDb;

import common.user.xzt.CommonUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSplash extends Activity {
    UpdateManager mUpdateManager;
    int appCode;
    String appVersion;
    String user_name_value;
    String user_code_value;
    String code;
    /**
     * Set to 404 when the upgrade reply cannot be parsed or the login request fails; any other
     * value counts as success.
     */
    private int error_msg = 1;
    /**
     * Becomes 1 only when the server's code exceeds appCode.
     */
    private int is_update = 0;
    /**
     * Raw response body; it holds the upgrade JSON after CheckTask and the login reply after
     * sendMsg.
     */
    private String data = "";
    String apkurl;
    String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager manager = this.getPackageManager();
        try {
            // If the package lookup fails, appCode stays 0, so any positive server code counts as
            // newer.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion = info.versionName; // 版本名
            appCode = info.versionCode; //版本号

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        View view = new SplashView(this);
        setContentView(view);
        if (CheckNetwork()) {
            new CheckTask().execute();
        } else {
            Toast.makeText(
                    ScreenSplash.this,
                    "网络连接错误，请连接网络后刷新！",
                    Toast.LENGTH_LONG).show();
            // 使用Handler的postDelayed(),五秒后跳转
            new Handler().postDelayed(new Runnable() {

                // Runs after 5000 ms on the main looper. Finishing right after startActivity keeps
                // the splash out of the back stack.
                public void run() {
                    Intent mainIntent = new Intent(
                            ScreenSplash.this, //当前活动 ( 最大活动 )
                            Home.class); // 返回活动（要打开的活动）
                    ScreenSplash.this.startActivity(mainIntent); // 启动另一个活动
                    ScreenSplash.this.finish();
                }
            }, 5000);
        }


    }

    //自动登录
    public void autoLogin() {
        //建立UserManagerDb对象
        UserManagerDb userDb = new UserManagerDb(this);
        //打开数据库
        userDb.open();
        //使用UserManagerDb对象查询数据
        Cursor cursor = userDb.fetchIsauto();
        //读取用户名
        if (cursor.getCount() > 0) {
            // The cursor from fetchIsauto supplies column 1 as the user name and column 2 as the
            // password; with no row, nothing is sent. sendMsg runs synchronously here on
            // MainTask's worker thread, so Home opens only after the login attempt ends.
            user_name_value = cursor.getString(1);
            //读取密码
            user_code_value = cursor.getString(2);
            //登录，获取用户uid
            sendMsg();
        }
        cursor.close();
        //关闭数据库
        userDb.close();
    }

    /**
     * Blocking download of the upgrade description; it is called only from
     * CheckTask.doInBackground, so the network call stays off the UI thread.
     */
    private String doGet() {
        String url = "http://www.forum.example/m.php?m=upgrade/upgrade&get_string_hash=HASH_PLACEHOLDER";
        FilesGetForHttp filesForHttp = new FilesGetForHttp();
        return filesForHttp.downloadFile(url);
    }

    /**
     * Posts the credentials as form pairs and, on HTTP 200 with a non-empty body, reads auth,
     * username and uid from the JSON. Both auth and username must be non-empty for the three
     * values to be saved in the "userinfo" preferences; otherwise a toast reports the failure.
     * Other statuses and any exception, including a missing JSON key, only set error_msg to 404.
     */
    public void sendMsg() {
        String url = "http://www.forum.example/m.php?m=member/login&get_string_hash=HASH_PLACEHOLDER";
        //参数列表
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", user_name_value));
        params.add(new BasicNameValuePair("password", user_code_value));

        try {
            //POST在地址url上发出登录请求
            HttpResponse httpResponse = CommonUser.PostRequest(url, params);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //解析结果

                data = EntityUtils.toString(httpResponse.getEntity());
                //判断抓取的数据是否为空
                if (!data.equals("")) {
                    //JSON数据
                    JSONObject jsonObject = new JSONObject(data);
                    String auth = jsonObject.getString("auth");
                    String username = jsonObject.getString("username");
                    String uid = jsonObject.getString("uid");
                    if (!auth.equals("") && !username.equals("")) {
                        //初始化SharedPreferences对象
                        SharedPreferences userinfo = this.getSharedPreferences("userinfo",
                                Context.MODE_PRIVATE);
                        //建立Editor对象
                        SharedPreferences.Editor editor = userinfo.edit();
                        //这里uid是用户的id
                        editor.putString("username", username);
                        editor.putString("auth", auth);
                        editor.putString("uid", uid);
                        //提交保存
                        editor.commit();
                    } else {
                        // 在后台线程中调用，提示需在主线程显示
                        runOnUiThread(new Runnable() {
                            // Posted to the UI thread because sendMsg runs on a background thread
                            // and a toast must be shown from the main thread.
                            public void run() {
                                Toast.makeText(ScreenSplash.this,
                                        "登录失败,用户名或密码错误",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } else {
                error_msg = 404;
            }
        } catch (Exception e) {
            error_msg = 404;
        }
    }

    //这里重写下网络判断方法
    private boolean CheckNetwork() {
        // Returns true only when an active network exists and reports itself available.
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null)
            flag = connectivityManager.getActiveNetworkInfo().isAvailable();
        return flag;
    }


    class CheckTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... strs) {
            data = doGet();

            return null;
        }

        /**
         * Runs on the UI thread with the body that doGet left in data. The server's code string is
         * compared numerically with versionCode, so "12" against 11 sets is_update. Any
         * JSONException, such as one from an empty body, sets error_msg to 404, and the flow
         * continues to MainTask as if no update existed.
         */
        protected void onPostExecute(String str) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                content = jsonObject.getString("content");
                content = "检测到新版本:" + jsonObject.getString("version") + "\n\n更新内容\n\n" + content;


                apkurl = jsonObject.getString("apkurl");
                code = jsonObject.getString("code");
                if (Integer.parseInt(code) > appCode) {
                    is_update = 1; //可以更新
                }
            } catch (JSONException e) {
                error_msg = 404;
            }
            //检测新版本
            if (error_msg != 404 && is_update == 1) {
                mUpdateManager = new UpdateManager(ScreenSplash.this);
                // UpdateManager takes over from here, so MainTask is not started on this branch.
                mUpdateManager.checkUpdateInfo(apkurl, content, true);
            } else {
                //无需更新时，自动登录后进入主页
                new MainTask().execute();


            }
        }
    }

    //加载进入主页
    class MainTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... strs) {
            //自动登录
            autoLogin();

            return null;
        }

        /**
         * Runs on the UI thread after autoLogin returns; finishing after startActivity keeps the
         * splash out of the back stack.
         */
        protected void onPostExecute(String str) {
            Intent mainIntent = new Intent(
                    ScreenSplash.this, // 当前活动 ( 最大活动 )
                    Home.class); // 返回活动( 要打开的活动)
            Intent intent = new Intent();
            ScreenSplash.this.startActivity(mainIntent); // 启动另一个活动
            ScreenSplash.this.finish();
        }
    }


    class SplashView extends View {
        public SplashView(Context context) {
            super(context); // 调用父类的构造函数
        }

        // 告诉视图该如何绘制其本身
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas); // 调用父类方法

            /**
             * R.drawable.bg2 : 资源id
             */
            Bitmap playingBackground = BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.bg2);

            // 将背景图缩放到屏幕大小
            int w = playingBackground.getWidth();
            // Width and height are scaled separately, so the background is stretched to fill the
            // display exactly: a 480×800 bitmap on a 720×1280 display gets factors 1.5 and 1.6.
            // The bitmap is decoded again on every draw.
            int h = playingBackground.getHeight();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int phoneWidth = dm.widthPixels;
            int phoneHeight = dm.heightPixels;
            float scaleWidth = (float) phoneWidth / w;
            float scaleHeight = (float) phoneHeight / h;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            canvas.drawBitmap(playingBackground, matrix, new Paint());
        }
    }


}
