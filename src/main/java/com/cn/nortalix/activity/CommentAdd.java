/*
 * Lets the user write a comment on the item named by the "t_id" extra and posts it on a background
 * PostTask. The edit text is turned into HTML, its paragraph tags are stripped, and it is sent
 * with the inherited AUTH_STR and USER_ID through CommonUser.PostRequest. After a post that throws
 * nothing, the "return_url" extra is downloaded and cached unless it is "no_url". The field
 * error_msg is shared between these steps: postData failures and getJson both write it, and
 * onPostExecute reads it to choose the toast.
 */
package com.cn.nortalix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.FilesFileCache;
import com.cn.nortalix.cache.FilesGetForHttp;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;

import common.user.xzt.CommonUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentAdd extends MenuMapIn
{
    EditText sendpost_editText_content;
    ImageButton sendpost_keyboard_btn;//键盘
    TextView sendpost_submit;//bbs发布按钮

    private TextView bbs_back;
    Button imgbutton;
    String formhash;
    /**
     * Only 404 counts as failure. It starts at 1, postData never changes it on success, and
     * getJson sets 200 for any reply other than "404".
     */
    private int error_msg = 1; // 判断获取数据返回
    Drawable drawable = null;
    Context context;
    TextView post_title;

    String content;//发表帖子的内容
    String t_id_str;
    String title_str;
    String time_str;
    String author_str;

    String t_id;
    String return_url_str;

    String from_str;
    boolean IS_WIFI;

    // 发本帖信息
    String url_t_id;
    String url_title;
    String url_f_id;
    String source;

    public ProgressDialog progressDialog = null;

    // 创建应用程序使用
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        Intent intent = getIntent();
        t_id_str = intent.getStringExtra("t_id");
        t_id = intent.getStringExtra("t_id");
        title_str = intent.getStringExtra("title");
        time_str = intent.getStringExtra("time");
        author_str = intent.getStringExtra("author");
        from_str = intent.getStringExtra("from");
        return_url_str = intent.getStringExtra("return_url");


        setContentView(R.layout.comment_add);

        sendpost_submit = (TextView) findViewById(R.id.sendpost_submit);
        sendpost_keyboard_btn = (ImageButton) findViewById(R.id.sendpost_keyboard_btn);
        sendpost_editText_content = (EditText) findViewById(R.id.sendpost_editText_content);

        sendpost_keyboard_btn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // 跳转到发帖提交
        sendpost_submit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The empty check runs on the trimmed HTML form of the text, not on the raw text.
                content = Html.toHtml(sendpost_editText_content.getText()).trim();
                if("".equals(content))
                {
                    Toast.makeText(CommentAdd.this, "请输入点什么内容吧", Toast.LENGTH_LONG).show();
                }
                else
                {
                    new PostTask().execute();
                }
            }
        });


        // Toggles the soft keyboard as soon as the screen opens; the keyboard button toggles it
        // again.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        bbs_back = (TextView) findViewById(R.id.back_btn);
        bbs_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
                finish();
            }
        });
    }

    // 获得json
    private String getJson(String url)
    {
        FilesFileCache fileCache = new FilesFileCache();
        FilesGetForHttp getForHttp = new FilesGetForHttp();

        // The body comes back as a string. The literal "404" is the only reply treated as failure,
        // and the body is then saved to the file cache keyed by the same URL.
        String ret = getForHttp.downloadFile(url);

        if(ret.equals("404"))
        {
            error_msg = Integer.parseInt(ret);
        }
        else
        {
            error_msg = 200;
        }

        if(ret != null)
        {
            fileCache.saveBmpToSd(ret, url);
        }

        return ret;
    }

    // 提交发帖数据
    private void postData() throws Exception
    {
        // For input such as "<p>hi</p>\n", the first pass removes "<p>" and "</p>\n" to give "hi".
        // The second pass removes any "</p>" left without a trailing newline.
        content = content.replaceAll("<p>|</p>\\n", "");
        content = content.replaceAll("</p>", "");
 
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The content is encoded by GlobalConst.urlEncodeGB before posting, and "operate" is
        // always sent as "2".
        params.add(new BasicNameValuePair("content", GlobalConst.urlEncodeGB(content)));
        params.add(new BasicNameValuePair("auth", AUTH_STR));
        params.add(new BasicNameValuePair("uid", USER_ID));
        params.add(new BasicNameValuePair("t_id", t_id));
        params.add(new BasicNameValuePair("operate", "2"));
        CommonUser.PostRequest("http://www.site.example/m.php?m=news/comment", params);
    }

    class PostTask extends AsyncTask<String, Integer, String>
    {
        protected void onPreExecute()
        {
           progressDialog = ProgressDialog.show(CommentAdd.this, "", "正在提交，请稍后...", true);
        }

        protected String doInBackground(String... params)
        {
            // Without a network nothing is sent and the attempt is reported as failed.
            if(CheckNetwork())
            {
                try
                {
                    postData();
                }
                catch(Exception e)
                {
                    // Any exception from postData marks failure and also skips the return-URL
                    // fetch below.
                    error_msg = 404;
                }

                // The return URL is fetched only after a post that threw nothing. Its reply then
                // decides the toast, so a "404" reply reports failure even though the post itself
                // went through.
                if(error_msg != 404 && !return_url_str.equals("no_url"))
                {
                    getJson(return_url_str);
                }

            }
            else
            {
                error_msg = 404;
            }

            return null;
        }

        protected void onPostExecute(String result)
        {
            progressDialog.dismiss();
            if(error_msg == 404)
            {
                Toast.makeText(CommentAdd.this, "发布失败，请稍后请求", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(CommentAdd.this, "发布成功！", Toast.LENGTH_LONG).show();
            }
            // RESULT_OK is set whether or not the post succeeded, so the calling list always
            // reloads on return.
            CommentAdd.this.setResult(RESULT_OK);
            finish();
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A first back press closes the screen at once; repeated key events go to the default
        // handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

}
